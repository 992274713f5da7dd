/*
 * Maps a resolved phone number to drawables: getIconResId picks an icon for the number type, and
 * getOperatorLogo finds an operator logo resource by a name built from country and operator. Both
 * read the ResolvedNumber given to the constructor.
 */
package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.utils.OperatorLogoHolder;
import and.p2l.lib.utils.OperatorResolver;
import and.p2l.lib.utils.UiUtils;

import android.graphics.drawable.Drawable;

import com.albevex.libs.resolvenumbers.CountryCodes;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

public final class OperatorIconProvider {

	ResolvedNumber resolvedNumber;
	
	
	public OperatorIconProvider(ResolvedNumber resolvedNumber) {
		this.resolvedNumber = resolvedNumber;
	}
	
	public final int getIconResId() {
		// A null type, or a type other than "mobile" or "landline" with a letter-free number,
		// gives the blank icon; for example type "tollfree" with digits only returns ks_empty_48.
		if(resolvedNumber.type != null) {
			if(resolvedNumber.type.equals("mobile")) {
				return R.drawable.ks_home_numtype_mobile;
			} else if(resolvedNumber.type.equals("landline")) {
				return R.drawable.ks_home_numtype_landline;				
			}
			if(UiUtils.containsLetter(resolvedNumber.number)) {
				return R.drawable.ks_home_numtype_system;				
			}
		}
		return R.drawable.ks_empty_48;
	}


	public final Drawable getOperatorLogo() {
		String countryAlpha3 = CountryCodes.getInstance().getAlpha3(resolvedNumber.country).toUpperCase();
		String operator = resolvedNumber.operator;
		
		//Lookup bitmap for resource name to find corresponding bitmap drawable
		String bitmapName = "logo_" + countryAlpha3.toLowerCase() + "_" + OperatorResolver.getInstance().getOperatorKey(countryAlpha3, operator);
		OperatorLogoHolder.getInstance();
		int resId = OperatorLogoHolder.resourceIdFor(bitmapName);
		
		// A result of 0 means no resource has that name, so the empty logo is used instead.
		if(resId == 0) {
			resId = R.drawable.operator_logo_empty;
		}

		return ApplicationMain.appContext.getResources().getDrawable(resId);
	}

}
