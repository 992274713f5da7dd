/*
 * Keeps blocked numbers in BlockedNumberDao and can end the ongoing call. The eager singleton's
 * constructor moves numbers stored in the BLOCKED_NUMBERS setting into the DAO, then deletes that
 * setting. block and unblock each notify BlockObserver's observers after changing the DAO. endCall
 * resolves an ITelephony handle once by reflection and reuses it.
 */
package and.p2l.lib.calls;

import and.p2l.lib.provider.BlockedNumberDao;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.Observable;
import java.util.regex.Pattern;

import app.pkghook.ReflectionHook;

public final class CallBlocker {

	/** Telephony interface used to end calls. */
	private ITelephony telephony = null;

	private static final CallBlocker INSTANCE = new CallBlocker();

	/**
	 * Instance field initializers run before the constructor body, so the observer already exists
	 * when loadBlockedNumbers calls block.
	 */
	BlockObserver observer = new BlockObserver();

	public static CallBlocker getInstance() {
		return INSTANCE;
	}

	private CallBlocker() {
		loadBlockedNumbers();
	}

	public void block(String number) {
		if (number != null) {
			BlockedNumberDao.getInstance().addNumber(number);
			if (observer != null) {
				observer.notifyChanged();
			}
		}
	}

	public void unblock(String number) {
		if (number != null) {
			BlockedNumberDao.getInstance().removeNumber(number);
			if (observer != null) {
				observer.notifyChanged();
			}
		}
	}

	/**
	 * A null number counts as not blocked and never reaches the DAO.
	 */
	public static boolean isBlocked(String number) {
		return number != null ? BlockedNumberDao.getInstance().containsNumber(number) : false;
	}

	private void loadBlockedNumbers() {
		String blocked = DefaultSettings.getInstance().getStringOrDefault("BLOCKED_NUMBERS", "");

		if (!blocked.equals("")) {
			// Pattern.quote is needed because '$' is special in a regex; for example "111#$@222"
			// splits into "111" and "222".
			String[] numbers = blocked.split(Pattern.quote("#$@"));
			for (String number : numbers) {
				if (!number.equals("")) {
					block(number);
				}
			}
			// The setting is removed after the move, so numbers are copied into the DAO only once.
			DefaultSettings.getInstance().removeKey("BLOCKED_NUMBERS");
		}
	}

	public void endCall(Context context) {
		// Set up telephony to be used to disconnect calls
		if (this.telephony == null) {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// getDeclaredMethod finds only methods declared on the manager's runtime class
				// itself; if the lookup or call fails, telephony stays null and the next endCall
				// tries again.
				Method m = Class.forName(tel.getClass().getName()).getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				this.telephony = (ITelephony) ReflectionHook.dispatchInvoke(m, tel, new Object[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// End the current call
		if (this.telephony != null) {
			try {
				this.telephony.endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final class BlockObserver extends Observable {

		public void notifyChanged() {
			// Observable.notifyObservers does nothing unless the changed flag is set first.
			setChanged();
			notifyObservers();
		}

	}
}
