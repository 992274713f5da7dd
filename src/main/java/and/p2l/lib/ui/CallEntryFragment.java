/*
 * Builds the detail view for one phone number from the hosting activity's intent extras.
 * onCreateView decodes either a call entry ("CallEntryObject") or an SMS message ("SMSObject")
 * from JSON. It then caches a resolved-number record passed as "ResolvedCallEntry", or, if none is
 * passed, asks ResolveNumbersTask to resolve the number. The decoded object feeds both the contact
 * header holder and the action buttons holder. A background task cancels the default notification
 * when the notification setting is "calls". Without extras, only the recent-calls container is
 * shown.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.ui.helper.ContactActionsHolder;
import and.p2l.lib.ui.helper.ContactRowHolder;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.albevex.data.json.HasJson;
import com.albevex.base.ui.CursorListFragment;
import com.albevex.base.ui.widget.CustomButton;
import com.albevex.base.ui.widget.OptionalInt;
import com.albevex.base.notify.NotificationBuilder;
import com.albevex.core.libs.smsmanager.SmsMessageData;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

import org.json.JSONException;

/**
 * CallEntryFragment
 *
 */
public final class CallEntryFragment extends CursorListFragment {

  /** {@inheritDoc} */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  public final View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    ViewGroup viewGroup =
        (ViewGroup) inflater.inflate(R.layout.fragment_call_entry, null);

    //top split view contact header mode
    View headerRoot = viewGroup.findViewById(R.id.root_toolbar_contact);
    // The header toolbar and the recent-calls container are optional in the layout, so each is
    // null-checked before being made visible.
    if (headerRoot != null) {//make the contact name toolbar visible
      headerRoot.setVisibility(View.VISIBLE);
    }

    final Activity activity = getActivity();
    // Stays empty when neither JSON extra is present or decoding fails; the empty value is then
    // passed to resolveNumber.
    String phoneNumber = "";

    Bundle extras = activity.getIntent().getExtras();

    HasJson jsonWrapper = null;


    if (extras != null) {
      // If decoding throws, the exception is only printed, jsonWrapper stays null, phoneNumber
      // stays empty, and both holders below are bound with null.
      try {
        String json;
        json = extras.getString("CallEntryObject");
        // The call entry takes priority; the SMS extra is read only when no call entry JSON is
        // present.
        if (json != null) {
          CallEntry entry = new CallEntry(null);
          entry.fromJson(json);

          jsonWrapper = entry;
          phoneNumber = entry.phoneNumber;
        } else {
          json = extras.getString("SMSObject");
          if (json != null) {
            SmsMessageData sms = new SmsMessageData();
            sms.fromJson(json);

            jsonWrapper = sms;
            phoneNumber = sms.phoneNumber;
          }
        }
      } catch (Exception e) {e.printStackTrace();}


      String resolveresult;

      resolveresult = extras.getString("ResolvedCallEntry");
      ResolvedNumber resolvedContactInfo = null;
      // A passed-in resolution is parsed and cached; if parsing throws, cacheEntry is skipped and
      // no resolution is requested.
      if (resolveresult != null) {
        try {
          resolvedContactInfo = new ResolvedNumber();
          resolvedContactInfo.fromJson(resolveresult);
          ResolveNumbersTask.cacheEntry(resolvedContactInfo);
        } catch (JSONException e) {e.printStackTrace();}

      } else {
        ResolveNumbersTask.getInstance().resolveNumber(phoneNumber, false);
      }

      // The header and actions holders bind to the whole fragment view, with position -1 instead
      // of a list position.
      ContactRowHolder headerHolder = new ContactRowHolder(viewGroup, 4, null);

      headerHolder.bind(jsonWrapper, -1);

      //Profile photo action icons
      int color = UiUtils.getThemeColor(getActivity(), R.attr.colorPrimary);
      // The theme's colorPrimary is wrapped in an OptionalInt and handed to the actions holder,
      // which shows icon-only buttons.
      OptionalInt resolvedColor = new OptionalInt(color);
      ContactActionsHolder profileActionsHolder = new ContactActionsHolder(viewGroup, 4,
              getActivity(), null, CustomButton.ButtonLabelMode.ICON_ONLY, resolvedColor);

      profileActionsHolder.bind(jsonWrapper, -1);

      // The settings lookup and the notification cancel run off the main thread; getString must
      // not return null, since equals is called on its result.
      new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
            String notificationEnabledOption = DefaultSettings.get().getString("NOTIFICATION_TYPE2");
            if (notificationEnabledOption.equals("calls")) {
              NotificationBuilder.cancelDefault(activity);
            }
          return null;
        }
      }.execute();
    }


    // Made visible whether or not extras were present.
    LinearLayout scrollContainer = (LinearLayout)viewGroup.findViewById(R.id.container_phone_number_recent_calls);

    if (scrollContainer != null) {
      scrollContainer.setVisibility(View.VISIBLE);
    }

    return viewGroup;
  }

  /** {@inheritDoc} */
  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }
}
