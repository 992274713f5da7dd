/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field, starts OneSignal with a handler for opened notifications, and installs an
 * uncaught-exception handler that wraps whichever handler was installed before it.
 */
package com.albevex.base.app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.albevex.base.gcm.OneSignalOpenHandler;
import com.onesignal.OneSignal;

public class ApplicationBase extends Application {
	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();

		appContext = this.getApplicationContext();

		// Initialise OneSignal
		OneSignal.startInit(this).setNotificationOpenedHandler(new OneSignalOpenHandler())
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).init();

		// Set uncaught exception handler
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread thread, final Throwable cause) {

				// An exception on a thread whose name starts with AdWorker is only logged and
				// never reaches the earlier handler.
				if (thread.getName().startsWith("AdWorker")) {
					Log.w("ADMOB", "AdWorker thread thrown an exception.", cause);
				} else {
					// With no earlier handler to delegate to, the cause is wrapped in a
					// RuntimeException and rethrown.
					if (defaultHandler == null) {
						throw new RuntimeException("No default uncaught exception handler.", cause);
					}

					defaultHandler.uncaughtException(thread, cause);
				}
			}
		};
		// This is installed only after defaultHandler was read, so delegation reaches the earlier
		// handler and not this wrapper.
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
