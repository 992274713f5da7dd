/*
 * Builds and posts three kinds of status-bar notification through NotificationBuilder. A call
 * notification shows a resolved number, an app-update notice opens the market page, and an admin
 * message opens HomeActivity. The call path resolves the number and looks up the contact name. It
 * then formats the location and number type into an inbox-style layout, and adds save, text and
 * call actions when each action can handle the number. The three kinds post with ids 0, 1 and 2,
 * so they never replace one another, while a new call notification replaces the previous one.
 */
package and.p2l.lib.app;

import and.phone2location.R;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.query.NonOutgoingCallQuery;
import and.p2l.lib.provider.query.ProviderQuery;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.resolve.UpdateManager;
import and.p2l.lib.ui.CallEntryActivity;
import and.p2l.lib.ui.HomeActivity;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;
import and.p2l.lib.utils.actions.BlockToggle;
import and.p2l.lib.utils.actions.ContactCreateAction;
import and.p2l.lib.utils.actions.DialAction;
import and.p2l.lib.utils.actions.IntentLauncher;
import and.p2l.lib.utils.actions.SmsViewAction;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.albevex.base.notify.NotificationBuilder;
import com.albevex.base.notify.NotificationBuilder.NotificationFlags;
import com.albevex.core.util.ActivityRegistry;
import com.albevex.core.util.AppInfo2;
import com.albevex.core.util.CoreConfig;
import com.albevex.model.CallRecord;
import com.albevex.libs.resolvenumbers.NumberResolver;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

/**
 * Shows the call notification, the application update notification and the
 * admin message notification.
 */
public final class CallNotifier {
	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	private static final CallNotifier instance = new CallNotifier();
	private static String blockNumberKey = "BLOCK_NUMBER";

	public static CallNotifier getInstance() {
		return instance;
	}

	private CallNotifier() {
	}

	/**
	 * Only the exact value "always" passes true; any other value passes false, which posts nothing
	 * and leaves an existing notification as it is.
	 */
	public final void applyNotificationSetting() {
		String notificationSetting = DefaultSettings.getInstance().getString(
				"NOTIFICATION_TYPE2");
		boolean isAlwaysOn = notificationSetting.equals("always");
		showLastCallNotification(isAlwaysOn);
	}

	public final void showLastCallNotification(boolean show) {
		// A disabled call notification in the core config overrides the caller's request.
		if (!CoreConfig.getInstance().isCallNotificationEnabled())
			show = false;

		if (show) {
			NonOutgoingCallQuery query = new NonOutgoingCallQuery(
					ProviderQuery.LogFilter.ALL);
			// Takes the first row of the non-outgoing call log; an empty or null cursor posts
			// nothing.
			Cursor cursor = query.loadCursor();
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					try {
						// Wait until the running update has finished
						while (UpdateManager.getInstance().running) {
							ActivityRegistry.sleep(200);
						}
						CallEntry entry = (CallEntry) query.readItem(cursor);
						ResolvedNumber call = ResolveNumbersTask.getInstance().resolveNumber(
								entry.phoneNumber, false);
						// Posted as active and not a logged miss, so it is ongoing and has no
						// ticker.
						showCallNotification(true, false, false, call,
								entry.callTime);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Reached after the catch too, so the cursor is closed even when reading or
				// resolving fails.
				cursor.close();

			}

		}
	}

	/**
	 * Toggles the block state of the "phoneNumber" extra and unregisters itself so it fires once.
	 * It then reposts the last-call notification to reflect the change. An intent with no extras
	 * is ignored and leaves the receiver registered.
	 */
	private BroadcastReceiver phoneNumberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String phone = extras.getString("phoneNumber");
				BlockToggle.getInstance().toggleBlock(context, phone,null);
				context.unregisterReceiver(this);
				showLastCallNotification(true);
			}

		}
	};

	/**
	 * Per-call holder for the resolved number and the strings shown in one notification;
	 * formattedNumber stays null when no number was resolved.
	 */
	private final class CallDetails {

		ResolvedNumber callEntry;
		public String contactName;
		public String location;
		public String formattedNumber;
		public CharSequence title;

		CallDetails(ResolvedNumber _callEntry) {
			callEntry = _callEntry;
			if (callEntry == null) {
				formattedNumber = null;
			} else {
				formattedNumber = UiUtils.describeNumber(_callEntry);
			}
		}

		/*
		 * Create a Pending Intent of CallEntryActivity. Will be launched on
		 * pressing Notification body
		 */
		public final PendingIntent createDetailsIntent(Context context) {
			Intent resultIntent = new Intent(context, CallEntryActivity.class);
			resultIntent.putExtra("entryDetailsType", "notification");

			CallRecord call = new CallEntry(callEntry.number);
			try {
				resultIntent.putExtra("CallEntryObject", call.toJson()
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			resultIntent.putExtra(Intent.EXTRA_TITLE, callEntry.number);
			resultIntent.putExtra("isNotification", "yes");
			if (callEntry != null) {
				try {
					resultIntent.putExtra("ResolvedCallEntry", callEntry
							.toJson().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			resultIntent.putExtra("notificationType", 0);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(CallEntryActivity.class);

			// Adds the Intent that starts the Activity to the top of the stack
			stackBuilder.addNextIntent(resultIntent);
			// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so the
			// details screen receives the extras of the latest call.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_CANCEL_CURRENT);
			return resultPendingIntent;
		}

	}

	/**
	 * Posts nothing when the app context or resolved number is missing. For a call that is neither
	 * active nor missed, it also posts nothing when the number is empty or unknown. Beyond that,
	 * it posts only if the contact cache yields a non-empty display name. object must be a
	 * ResolvedNumber or the cast throws.
	 */
	public final void showCallNotification(boolean isActive,
			boolean isMissedCall, boolean isLogMissed, Object object,
			long callDate) {
		Context context = ApplicationMain.appContext;
		if (context == null) {
			return;
		}
		ResolvedNumber callEntry = (ResolvedNumber) object;

		CallDetails details = new CallDetails(callEntry);
		boolean show = false;
		if (details.callEntry == null)
			show = false;
		else if (!isActive && !isMissedCall
				&& (details.formattedNumber == null
						|| details.formattedNumber.equals("")
						|| NumberResolver.isUnknownNumber(details.callEntry.number)))
			show = false;
		else {
			details.contactName = ContactCache
					.getDisplayName(details.callEntry.number);
			if ((details.contactName != null)
					&& (!details.contactName.equals(""))) {
				// Location starts as the operator, then the number type is appended unless it is
				// "OTHER".
				if (UiUtils.hasValue(details.callEntry.operator))
					details.location = details.callEntry.operator;
				String type = details.callEntry.getNumberType();
				if (!type.equals("OTHER")) {
					int strLen = type.length();
					if (strLen == 0)
						type = "";
					else {
						// Capitalize the first letter of every word
						StringBuffer buffer = new StringBuffer(strLen);
						boolean capitalizeNext = true;
						for (int k = 0; k < strLen; k++) {
							char ch = type.charAt(k);
							if (Character.isWhitespace(ch)) {
								buffer.append(ch);
								capitalizeNext = true;
							} else if (capitalizeNext) {
								buffer.append(Character.toTitleCase(ch));
								capitalizeNext = false;
							} else {
								buffer.append(Character.toLowerCase(ch));
							}
						}
						type = buffer.toString();
					}
					if (details.location == null)
						details.location = type;
					else
						details.location = details.location + " , " + type;
				}
				show = true;
			} else {
				show = false;
			}
		}
		if (!show)
			return;

		// The ticker reads the missed-call or call label plus the number; an active call that is
		// not a logged miss gets no ticker.
		details.title = context.getText(isMissedCall ? R.string.missed_call_from_label : R.string.call_from_label).toString() + " "
				+ details.formattedNumber;

		if (isActive && !isLogMissed) {
			details.title = null;
		}
		NotificationBuilder notification = new NotificationBuilder(context);

		// A zero or negative date leaves the builder's default time.
		if (callDate > 0) {
			notification.setWhen(callDate);
		}
		PendingIntent detailspendingIntent = details.createDetailsIntent(context);
		// Active calls stay ongoing; others clear when tapped.
		if (isActive) {
			notification.applyIntent(NotificationFlags.ONGOING,
					detailspendingIntent);
		}
		else {
			notification.applyIntent(NotificationFlags.AUTO_CANCEL,
					detailspendingIntent);
		}
		
		notification.setSmallIcon(getNotificationIcon());
		notification.setTicker(details.title);
		String title = details.contactName;
		// title is the contact name, known non-empty here, with a suffix added for missed calls.
		if (isMissedCall)
			title += " (Missed Call)";
		notification.setTitleAndText(title, details.formattedNumber);

		// Expanded view: the number in bold, the location at 80% size if set, and a footer at 70%
		// size.
		NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

		style.setBigContentTitle(title);
		Spannable sb = new SpannableString(details.formattedNumber);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0,
				details.formattedNumber.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		style.addLine(sb);

		if (details.location != null && !details.location.equals("")) {
			String info = details.location;
			sb = new SpannableString(info);
			sb.setSpan(new RelativeSizeSpan(0.8f), 0, info.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			style.addLine(sb);
		}
		sb = new SpannableString("View details - Phone2Location");
		sb.setSpan(new RelativeSizeSpan(0.7f), 0, sb.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		style.addLine(sb);
		notification.setStyle(style);

		// Each action button is added only if that action can handle the number.
		if (ContactCreateAction.getInstance().canHandle(callEntry.number)) {
			PendingIntent pIntent = createContentIntent(context,
					callEntry.number, ContactCreateAction.getInstance());
			notification.addAction(R.drawable.btn_menu_save_contact, "SAVE",
					pIntent);
		}
		if (SmsViewAction.getInstance().canHandle(callEntry.number)) {
			PendingIntent pIntent = createContentIntent(context,
					callEntry.number, SmsViewAction.getInstance());
			notification.addAction(R.drawable.btn_menu_sms, "TEXT", pIntent);
		}

		if (DialAction.getInstance().canHandle(callEntry.number)) {
			PendingIntent pIntent = createContentIntent(context,
					callEntry.number, DialAction.getInstance());
			notification.addAction(R.drawable.btn_menu_call, "CALL", pIntent);
		}
		// Blocks the calling thread for 250 ms before posting; an interrupt is only printed.
		try {
			Thread.sleep(250);
		} catch (InterruptedException ignored) {
			ignored.printStackTrace();
		}
		// Fixed id 0, so each call notification replaces the previous one.
		int notifId = 0;
		notification.notifyWithId(notifId);
	}

	/**
	 * Lollipop and later use app_notification_icon, earlier versions the launcher icon.
	 */
	private static int getNotificationIcon() {
		boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.app_notification_icon
				: R.drawable.ic_launcher;
	}

	/**
	 * Wraps the action's own intent for this number in an activity pending intent with request
	 * code 0.
	 */
	private static PendingIntent createContentIntent(Context context,
			String phoneNumber, IntentLauncher action) {
		return PendingIntent.getActivity(context, 0,
				action.buildIntent(context, phoneNumber),
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Opens this app's market page, and the update message serves as both ticker and body. Id 1
	 * and request code 1 keep it apart from the call and admin notifications.
	 */
	public static void showAppUpdateNotification(CharSequence updateMessage) {
		Context context = ApplicationMain.appContext;
		String notificationTitle = "Application Update";
		String updateurl = "market://details?id=" + AppInfo2.getPackageName(context);
		Uri uricall = Uri.parse(updateurl);

		Intent marketIntent = new Intent(Intent.ACTION_VIEW, uricall);
		marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		marketIntent.putExtra("notificationType", 1);

		PendingIntent pIntent = PendingIntent.getActivity(context,
				1,
				marketIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationBuilder notification = new NotificationBuilder(context);
		notification.applyIntent(NotificationFlags.AUTO_CANCEL, pIntent)
		.setSmallIcon(getNotificationIcon())
		.setTicker(updateMessage)
		.setTitleAndText(notificationTitle, updateMessage);

		notification
		.notifyWithId(1);
	}

	/**
	 * message is used as both ticker and body text. Id 2 and request code 2 keep this
	 * notification separate.
	 */
	public static void showAdminMessageNotification(CharSequence message) {
		Class notifiedActivity = HomeActivity.class;

		Context context = ApplicationMain.appContext;
		String notificationTitle = "Message from Admin";
		Intent homeIntent = new Intent(context, notifiedActivity);
		// notificationType 2 follows the 0 and 1 used by the call and update intents.
		homeIntent.putExtra("notificationType", 2);
		homeIntent.putExtra("notification",
				"messageFromAdmin");
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(context,
				2,
				homeIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationBuilder notification = new NotificationBuilder(context);
		notification.applyIntent(NotificationFlags.AUTO_CANCEL, pIntent)
		.setSmallIcon(getNotificationIcon())
		.setTicker(message)
		.setTitleAndText(notificationTitle, message);

		notification
		.notifyWithId(2);

	}
}
