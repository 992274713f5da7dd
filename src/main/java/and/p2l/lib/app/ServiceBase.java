/*
 * Shows a caller popup as an overlay window filled from the number resolver and the contact cache.
 * Subclasses call showPopup from their start handling. The window lives in the popup field and is
 * removed through removePopup, either before a new one is added or in onDestroy, which the close
 * button reaches by stopping the service.
 */
package and.p2l.lib.app;

import and.phone2location.R;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.utils.UiUtils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.albevex.libs.resolvenumbers.ResolvedNumber;

/**
 * Base of the popup services: one window over other apps with the name, number and location of a
 * number and an optional text. The window goes when the service stops or its close button is
 * pressed.
 */
public abstract class ServiceBase extends Service {
	/**
	 * Null whenever no window is attached, so calling removePopup twice removes the window only
	 * once.
	 */
	private View popup;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the popup services are only started, never bound.
		return null;
	}

	protected final void showPopup(String phoneNumber, String text) {
		// From API 23 the window needs the overlay permission, which ENABLE_POPUP asks for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))
			return;
		// A second showPopup replaces the shown window instead of stacking a new one on top.
		removePopup();
		ResolvedNumber call = ResolveNumbersTask.resolveNumber(phoneNumber, false);
		popup = LayoutInflater.from(this).inflate(R.layout.popup_caller, null);
		((TextView) popup.findViewById(R.id.popup_name)).setText(ContactCache.getDisplayName(phoneNumber));
		((TextView) popup.findViewById(R.id.popup_number)).setText(phoneNumber);
		((TextView) popup.findViewById(R.id.popup_location)).setText(call == null ? "" : UiUtils.describeNumber(call));
		TextView textView = (TextView) popup.findViewById(R.id.popup_text);
		textView.setText(text);
		// Call popups pass null text, which hides this view entirely.
		textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		popup.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});
		// The window is full width, as tall as its content, and not focusable, so key input still
		// goes to the window behind it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP;
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(popup, params);
	}

	private void removePopup() {
		if (popup != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(popup);
			popup = null;
		}
	}

	@Override
	public void onDestroy() {
		removePopup();
		super.onDestroy();
	}
}
