/*
 * Deletes a single SMS through ContactUtils and reports success with a message. When the caller is
 * a ServiceBase, that service then stops itself. The singleton instance holds no state, and all
 * methods are static.
 */
package and.p2l.lib.utils.actions;

import and.p2l.lib.app.ServiceBase;
import and.p2l.lib.utils.ContactUtils;

import android.content.Context;

import com.albevex.core.util.ActivityRegistry;

public final class SmsDeleter {
    
    private static SmsDeleter instance = new SmsDeleter();

    private SmsDeleter() {
        
    }
    
    public static SmsDeleter getInstance() {
        return instance;
    }

    /**
     * Hard-coded to false regardless of any setting.
     */
    public static boolean isEnabled() {
        return false;
    }
    
    public static void deleteSms(Context context, String number, String body) {
        // ContactUtils.deleteSms takes the body before the number, the reverse of this method's
        // own parameter order. On failure, nothing is shown and the service keeps running.
        if (ContactUtils.deleteSms(context, body, number)) {
            ActivityRegistry.showMessage(context, "Selected SMS deleted", false);
            if (context instanceof ServiceBase) {
                ((ServiceBase) context).stopSelf();
            }
        }
    }
}
