/*
 * Singleton launcher that places a call with ACTION_CALL on a tel: URI. Through the inherited
 * canHandle, it is offered only for non-null numbers without letters while AppConfig is enabled.
 */
package and.p2l.lib.utils.actions;

import and.p2l.lib.utils.UiUtils;

import android.content.Intent;

public final class DialAction extends IntentLauncher {
    
    private static DialAction instance = new DialAction();

    private DialAction() {
        this.uriPrefix = "tel:";
        this.action = Intent.ACTION_CALL;
    }
    
    public static DialAction getInstance() {
        return instance;
    }
    
    @Override
    public final boolean isAllowed(String number) {
        return !UiUtils.containsLetter(number);
    }
}
