/*
 * Offers and carries out blocking and unblocking of one number through the CallBlocker singleton,
 * as a singleton BlockPolicy. isAllowed decides when a block action applies, and toggleBlock flips
 * the number's blocked state, updating an optional button's text and icon and showing a toast.
 * Blocking from an Activity first asks for confirmation; unblocking never does.
 */
package and.p2l.lib.utils.actions;

import and.phone2location.R;
import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.utils.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.albevex.base.ui.widget.CustomButton;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;
import com.albevex.core.util.ActivityRegistry;

public final class BlockToggle extends BlockPolicy {
    
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static BlockToggle instance = new BlockToggle();

    private BlockToggle() {
        
    }

    public static BlockToggle getInstance() {
        return instance;
    }

    @Override
    public final boolean isAllowed(String number) {
         // From KitKat on, numbers containing a letter are refused; already-blocked numbers are
         // always refused, so canHandle is true only for a number that can still be blocked.
         return (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !UiUtils.containsLetter(number))
                && !CallBlocker.getInstance().isBlocked(number);
    }
    
    /**
     * A null number does nothing. A null button is allowed and skips the icon update. The blocked
     * state is read again on each call, so two quick calls toggle twice.
     */
    public final void toggleBlock(final Context context, final String number,
            final CustomButton button) {
        if (number != null) {
            if (CallBlocker.getInstance().isBlocked(number)) {
                CallBlocker.getInstance().unblock(number);
                if (button != null) {
                    button.setTextAndIcon(context, R.string.btn_block, R.drawable.ks_home_toolbar_block);
                }
                Toast.makeText(context, number + " unblocked succesfully.", Toast.LENGTH_SHORT).show();
            } else {
                
                // A confirm dialog needs an Activity window, so other contexts, such as a service,
                // block at once without asking.
                if (context instanceof Activity) {
                    ActivityRegistry.showConfirmDialog(context, R.string.msg_title_block_number,
                            R.string.msg_desc_block_number, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button blocks; negative or any other
                                    // button leaves the number unblocked and shows no toast.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            blockNumber(context, number, button);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            });
                } else {
                    blockNumber(context, number, button);
                }
            }
        }
    }
    
    /**
     * Static so the dialog listener can call it. After blocking, the button switches to the
     * unblock text and icon, and a confirmation toast follows.
     */
    private static void blockNumber(final Context context, final String number, final CustomButton button) {
        CallBlocker.getInstance().block(number);
        if (button != null) {
            button.setTextAndIcon(context, R.string.btn_unblock, R.drawable.ks_home_toolbar_unblock);
        }
        DefaultSmsHelper.getInstance().isDefaultSmsApp();
        
        Toast.makeText(context, number + " blocked succesfully.", Toast.LENGTH_SHORT).show();
    }
    
    
}
