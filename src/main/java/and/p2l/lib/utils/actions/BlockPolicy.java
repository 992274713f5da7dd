/*
 * Decides whether an action applies to a number: canHandle returns false for a null number or
 * while AppConfig is disabled, and otherwise returns the overridable isAllowed.
 */
package and.p2l.lib.utils.actions;

import com.albevex.core.util.AppConfig;

public class BlockPolicy {
    
    public boolean canHandle(String number) {
        boolean handle = false;
        if (number != null) {
            handle = AppConfig.getInstance().isEnabled() ? isAllowed(number) : false;
        }
        
        return handle;
    }
    
    protected boolean isAllowed(String number) {
        // The base rule repeats the enabled check, so an unoverridden policy allows every non-null
        // number while AppConfig is enabled.
        return AppConfig.getInstance().isEnabled();
    }

}
