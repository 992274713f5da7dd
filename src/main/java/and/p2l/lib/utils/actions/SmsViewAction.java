/*
 * Singleton launcher that opens the default SMS view for an sms: URI. It is offered only for
 * numbers without letters whose resolved type is not "landline".
 */
package and.p2l.lib.utils.actions;

import and.p2l.lib.resolve.ResolveNumbersTask;
import and.p2l.lib.utils.UiUtils;

import android.content.Intent;

import com.albevex.libs.resolvenumbers.ResolvedNumber;

public final class SmsViewAction extends IntentLauncher {
    
    private static SmsViewAction instance = new SmsViewAction();

    private SmsViewAction() {
        this.uriPrefix = "sms:";
        this.action = Intent.ACTION_VIEW;
    }
    
    public static SmsViewAction getInstance() {
        return instance;
    }
    
    @Override
    public final boolean isAllowed(String number) {
        boolean allowed = false;
        // Numbers with letters are refused before any lookup, so resolveNumber runs only for
        // numeric-looking input.
        if (!UiUtils.containsLetter(number)) {
            ResolvedNumber rv = ResolveNumbersTask.getInstance().resolveNumber(number, false);
            // A null type counts as allowed: only an exact "landline" match refuses, so a number
            // the resolver cannot classify can still be messaged.
            allowed = rv.type == null || !rv.type.equals("landline");
        }

        return allowed;
    }
}
