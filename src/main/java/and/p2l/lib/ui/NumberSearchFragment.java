/*
 * Looks up details for a phone number as the user types it. The country spinner sets a dialing
 * prefix, and each edit of the number field runs afterTextChanged. That method joins the prefix
 * and the input, resolves the result through NumberResolver, and fills the location, operator and
 * type labels, with icons. onCreateView must run first, because it binds the views and registers
 * both listeners. lastNumber holds the last number that resolved with a description and an
 * operator, and it can suppress later lookups.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.ui.helper.OperatorIconProvider;
import and.p2l.lib.utils.UiUtils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.albevex.base.ui.CursorListFragment;
import com.albevex.base.ui.widget.CustomEditText;
import com.albevex.libs.resolvenumbers.CountryCodes;
import com.albevex.libs.resolvenumbers.NumberResolver;
import com.albevex.libs.resolvenumbers.PhoneNumbers;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

public final class NumberSearchFragment extends CursorListFragment implements TextWatcher, AdapterView.OnItemSelectedListener {

	private CustomEditText numberInput;
	private TextView locationView, operatorView, typeView, prefixView;

	/**
	 * dialingPrefix stays null until onItemSelected runs. An empty lastNumber turns off the skip
	 * check in afterTextChanged.
	 */
	private String dialingPrefix, lastNumber = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search, null);
		numberInput = (CustomEditText) rootView.findViewById(R.id.number);
		// The fragment is its own text watcher, so afterTextChanged runs after every edit of the
		// number field.
		numberInput.addTextChangedListener(this);

		locationView = (TextView) rootView.findViewById(R.id.location);
		operatorView = (TextView) rootView.findViewById(R.id.operator);
		typeView = (TextView) rootView.findViewById(R.id.ml);
		prefixView = (TextView) rootView.findViewById(R.id.number_prefix);

		Spinner countrySpinner = (Spinner) rootView.findViewById(R.id.country_spinner);

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.countries, R.layout.spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		countrySpinner.setAdapter(spinnerAdapter);
		// The listener is registered before the default selection below is made, so that selection
		// can reach onItemSelected, which sets dialingPrefix.
		countrySpinner.setOnItemSelectedListener(this);

		// Select the default country
		String defaultCountry = null;
		CountryCodes codeResolver = CountryCodes.getInstance();
		// Dial code "1" is mapped to "USA" directly; every other home code goes through the
		// dialCodeToName lookup, and a missing code leaves defaultCountry null.
		String prefix = codeResolver.getHomeDialCode();
		if (prefix != null && prefix.equals("1"))
			defaultCountry = "USA";
		else
			defaultCountry = codeResolver.dialCodeToName.get(prefix);

		String[] countries = getActivity().getResources().getStringArray(R.array.countries);
		String selectedCountry = null;
		// selectedCountry stops at the first entry whose text contains defaultCountry, a substring
		// match. If nothing matches, or defaultCountry is null, the loop leaves it on the last
		// entry of the array, so the spinner selects the last country.
		for (String country : countries) {
			selectedCountry = country;
			if ( (defaultCountry != null) && (country.contains(defaultCountry)))
				break;
		}

		countrySpinner.setSelection(spinnerAdapter.getPosition(selectedCountry));

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable currentText) {
		String text = this.numberInput.getText().toString();
		boolean hasText = !text.isEmpty();

		// When lastNumber is set and the raw input starts with it, hasText becomes false and no
		// lookup runs. Empty input never triggers a lookup, including the clear done by
		// onItemSelected.
		if (lastNumber.length() != 0) {
			if (text.length() >= lastNumber.length() && text.substring(0, lastNumber.length()).equals(lastNumber))
				hasText = false;
		}

		if (hasText) {
			// The spinner's prefix is joined to the raw digits: with dialingPrefix "+1" and input
			// "2025550100", the number resolved is "+12025550100".
			String phoneNumber = dialingPrefix + this.numberInput.getText().toString();
			if (!phoneNumber.isEmpty()) {
				ResolvedNumber resolved = NumberResolver.getInstance().resolve(phoneNumber, true);
				String desc = UiUtils.describeNumber(resolved);

				// lastNumber is kept only when both the description and the operator are
				// non-empty. Otherwise it is reset, so the next edit is resolved again.
				if (desc.equals("") || resolved.operator.equals(""))
					lastNumber = "";
				else
					lastNumber = phoneNumber;

				// The location label shows the resolved location with its country code removed by
				// CountryCodes.
				String location = CountryCodes.getInstance().stripCountryCode(resolved);
				UiUtils.setLabel(locationView, location, "Location : ");

				// The operator logo is attached only when setLabel returns true, and only when the
				// provider supplies a non-null logo.
				if (UiUtils.setLabel(operatorView, resolved.operator, "Operator : ")) {
					Drawable icon = new OperatorIconProvider(resolved).getOperatorLogo();
					if (icon != null)
						operatorView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				}

				// The checks run in order: "m" or "mobile" gives Mobile, "l" or "landline" gives
				// Landline, and the system-number test applies only when neither type matched.
				// Anything else stays Unknown.
				String type = "Unknown";
				if (resolved.type.equals("m") || resolved.type.equals("mobile"))
					type = "Mobile";
				else if (resolved.type.equals("l") || resolved.type.equals("landline"))
					type = "Landline";
				else if (PhoneNumbers.isSystemNumber(resolved.number))
					type = "System";

				if (UiUtils.setLabel(typeView, type, "Type : ")) {
					// The type icon's resource id comes from OperatorIconProvider and is loaded
					// through the application context, not the fragment's activity.
					int resId = new OperatorIconProvider(resolved).getIconResId();
					Drawable icon = ApplicationMain.appContext.getResources().getDrawable(resId);
					if (icon != null)
						typeView.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The country name maps to its dial code by an exact key lookup in nameToDialCode. A name
		// mapped to "1" gives dialingPrefix "+1", which is also shown in prefixView.
		String selectedCountry = (String) parent.getItemAtPosition(position);
		CountryCodes codeResolver = CountryCodes.getInstance();
		String prefix = null;
		if (selectedCountry != null) {
			prefix = codeResolver.nameToDialCode.get(selectedCountry);
		}

		dialingPrefix = "+" + prefix;
		prefixView.setText(this.dialingPrefix);
		// The input is cleared, so digits typed for the previous country are never resolved with
		// the new prefix. The resulting empty text skips the lookup.
		numberInput.setText("");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
