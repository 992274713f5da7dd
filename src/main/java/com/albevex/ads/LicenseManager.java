/*
 * Runs a license check and reports its outcome to an Android Handler. The single instance reads
 * and decrypts a stored key when it is built. init combines the device's ANDROID_ID and the
 * package name with the salt to build the checker. checkLicense then hands that checker a callback
 * whose methods a, b and c set licenseState to 2, 3 or 4 and post what 1, 2 or 3. init must run
 * before checkLicense or releaseChecker, because both use the checker it creates and the callback
 * posts to the handler it stores.
 */
package com.albevex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.google.android.a.a.m;
import com.albevex.core.util.AppInfo2;
import com.albevex.core.util.AppPreferences;
import com.albevex.core.util.ByteTable;
import com.albevex.core.util.ConfigKeys;
import com.albevex.libs.crypto.AesCipher;

public final class LicenseManager {
	// Modules instances
	private static final LicenseManager instance;
	// Placeholder salt; replace with the application's own values
	private final byte[] salt = new byte[]{
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0
	};
	private com.google.android.a.a.f callback;
	private com.google.android.a.a.e checker;
	public Context context;

	private String licenseKey;

	public static String permissionKey;
	public static String defaultKey;
	public int licenseState;
	public Handler handler;

	static {
		instance = new LicenseManager();

		permissionKey = "AppLicensePerm";
		defaultKey = "AppLicense";
	}

	/* Constructors */
	public LicenseManager() {
		super();
		// 1 means no outcome yet; only the callback moves it to 2, 3 or 4.
		licenseState = 1;

		callback = new LicenseCallback();

		ByteTable bt = ByteTable.getInstance();
		// The stored key is looked up by index, then decrypted; the decrypted form is what init
		// passes to the checker. The key is hidden here, so the lookup finds none.
		licenseKey = bt.lookupString(8);
		if (licenseKey != null) licenseKey = AesCipher.getInstance().decryptString(licenseKey);
	}

	public static LicenseManager getInstance() {
		return instance;
	}


	public final void init(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;

		String id = Settings.Secure.getString(this.context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		m ps = new m(this.context,
				new com.google.android.a.a.a_2(salt, this.context.getPackageName(), id));

		// Each init builds a new checker, so calling init again replaces the earlier checker.
		this.checker = new com.google.android.a.a.e(this.context, ps, this.licenseKey);
	}

	public static int getVersionCode() {
		return 291;
	}

	public final void releaseChecker() {

		this.checker.a();
	}

	public final void checkLicense() {
		checker.a(this.callback);
	}

	/**
	 * Example: with 3 install days this returns permissionKey, "AppLicensePerm"; with 0 or 1 it
	 * returns defaultKey, "AppLicense".
	 */
	public static String getLicenseType() {
		return AppInfo2.getInstallDays() > 1 ? LicenseManager.permissionKey : LicenseManager.defaultKey;
	}

	public static void applyLicenseConfig() {
		String[] keys = ConfigKeys.getKeys(LicenseManager.getLicenseType());
		// A null first entry writes nothing; otherwise keys[1] is stored under the preference name
		// keys[0].
		if (keys[0] != null) {
			AppPreferences.getInstance().putString(keys[0], keys[1]);
		}
	}

	/* Private classes */
	private final class LicenseCallback implements com.google.android.a.a.f {

		@Override
		public final void a(int i) {
			LicenseManager.this.licenseState = 2;

			this.sendStatus(1, i);
		}

		@Override
		public final void b(int i) {
			LicenseManager.this.licenseState = 3;

			this.sendStatus(2, i);
		}

		@Override
		public final void c(int i) {
			LicenseManager.this.licenseState = 4;

			this.sendStatus(3, i);
		}

		/**
		 * The result code goes into arg1 whatever the parameter is called; sendMessage delivers it
		 * on the thread of the handler stored by init.
		 */
		private void sendStatus(int what, int arg2) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg2;

			handler.sendMessage(msg);
		}
	}

}
