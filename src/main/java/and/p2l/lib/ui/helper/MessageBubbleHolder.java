package and.p2l.lib.ui.helper;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.utils.UiUtils;

import com.albevex.core.libs.smsmanager.SmsMessageData;
import com.albevex.core.util.DateFormatter;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one call or SMS as a chat bubble with a type icon and a date line.
 */
public final class MessageBubbleHolder extends ContactRowBase {

	TextView bodyView, dateTimeView;
	ImageView typeIcon;

	public MessageBubbleHolder(View view) {
		super(0);

		setView(view);
	}

	@Override
	public void setView(View view) {
		super.setView(view);

		bodyView = (TextView) view.findViewById(R.id.body);
		dateTimeView = (TextView) view.findViewById(R.id.date_time_for_number);
		typeIcon = (ImageView) view.findViewById(R.id.type_icon);
		// itemView is pointed at the root layout, so hiding on empty text hides the whole
		// bubble.
		itemView = (LinearLayout) view.findViewById(R.id.root);
	}

	@Override
	public void bind(Object item, int position) {
		super.bind(item, position);

		if (item == null)
			return;

		String text = null;
		String dateTime = null;
		// Items of neither type keep time -1 and icon 0, and icon 0 makes the icon invisible.
		long time = -1;
		int icon = 0;

		if (item instanceof CallEntry) {
			final CallEntry callEntry = (CallEntry) item;
			icon = callEntry.getTypeIcon();
			time = callEntry.callTime;
			// call types: 1 incoming, 2 outgoing, 3 missed, 5 blocked
			if (callEntry.callType == 3)
				text = "Missed";
			else if (callEntry.callType == 5) {
				text = "Blocked";
			} else {
				// The duration string is converted from seconds to milliseconds, so "75" becomes
				// 75000. Text that is not a number throws NumberFormatException.
				text = "Duration : "
						+ DateFormatter.formatDuration(
								Long.parseLong(callEntry.duration) * 1000, 2);
			}
			// Every call type uses the plain left-aligned style, without bubble background or
			// padding.
			switch (callEntry.callType) {
			case 1:
			case 3:
			case 5:
				styleBubble(true, false);
				break;
			case 2:
				styleBubble(true, false);
				break;
			}
		} else if (item instanceof SmsMessageData) {
			final SmsMessageData smsMessage = (SmsMessageData) item;
			icon = smsMessage.getIconResource();
			time = smsMessage.date;
			text = smsMessage.body;
			// message types: 1 received, 2 sent
			switch (smsMessage.type) {
			// Received messages sit on the left with msg_left, and sent messages sit on the right
			// with msg_right.
			case 1:
				styleBubble(true, true);
				break;
			case 2:
				styleBubble(false, true);
				break;
			}

		}

		dateTime = DateFormatter.formatDate(time,
				DateFormatter.SHORT_FORMAT, DateFormatter.SHORT_FORMAT,
				DateFormatter.SHORT_FORMAT,
				DateFormatter.FULL_FORMAT);

		dateTimeView.setText(dateTime);

		if (icon != 0) {
			typeIcon.setImageResource(icon);
			typeIcon.setVisibility(View.VISIBLE);
		} else {
			typeIcon.setVisibility(View.INVISIBLE);
		}

		// Empty text, for example an empty SMS body, hides the whole bubble; a recycled row shows
		// again for the next item with text.
		if (TextUtils.isEmpty(text))
			itemView.setVisibility(View.GONE);
		else {
			bodyView.setText(text);
			bodyView.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * alignLeft picks left alignment (true) or right alignment (false). bubble picks the bubble look
	 * with padding and black text, or the plain look with the theme text color.
	 */
	private void styleBubble(boolean alignLeft, boolean bubble) {
		if (bubble) {
			// The padding is 20dp on each side and scales with screen density.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20F, ApplicationMain.appContext
					.getResources().getDisplayMetrics());
			bodyView.setPadding(padding, padding, padding, padding);
			bodyView.setTextColor(Color.BLACK);
		} else {
			bodyView.setPadding(0, 0, 0, 0);
			int textColor = UiUtils.getThemeColor(bodyView.getContext(),
					R.attr.appTextColorHeader2);
			bodyView.setTextColor(textColor);
		}
		if (alignLeft) {
			if (bubble)
				bodyView.setBackgroundResource(R.drawable.msg_left);
			else
				bodyView.setBackgroundResource(0);
			// The 60px right margin keeps left bubbles off the far edge.
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams.setMargins(0, 0, 60, 0);
			layoutparams.gravity = Gravity.LEFT;
			bodyView.setLayoutParams(layoutparams);
		} else {
			if (bubble)
				bodyView.setBackgroundResource(R.drawable.msg_right);
			else
				bodyView.setBackgroundResource(0);
			LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutparams1.setMargins(60, 0, 0, 0);
			layoutparams1.gravity = Gravity.RIGHT;
			bodyView.setLayoutParams(layoutparams1);
		}
	}

}
