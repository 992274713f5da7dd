/*
 * Singleton launcher for the show-or-create contact screen that forces creation, like
 * ContactCreateAction, except canHandle is always false.
 */
package and.p2l.lib.utils.actions;

import android.content.Intent;
import android.provider.ContactsContract.Intents;

public final class ForcedContactAction extends IntentLauncher {

    private static ForcedContactAction instance = new ForcedContactAction();

    private ForcedContactAction() {
        this.uriPrefix = "tel:";
        this.action = Intents.SHOW_OR_CREATE_CONTACT;
    }

    public static ForcedContactAction getInstance() {
        return instance;
    }

    /**
     * Always false, so any caller gating on canHandle never offers this action; it runs only when
     * launch or buildIntent is called directly.
     */
    @Override
    public final boolean canHandle(String number) {
        return false;
    }

    @Override
    public final Intent customize(Intent intent) {
        intent.putExtra(Intents.EXTRA_FORCE_CREATE, true);

        return intent;
    }
}
