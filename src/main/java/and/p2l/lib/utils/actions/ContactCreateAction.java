/*
 * Singleton launcher that opens Android's show-or-create contact screen for a tel: URI built from
 * the number. It is offered only for numbers that ContactCache has no name for.
 */
package and.p2l.lib.utils.actions;

import and.p2l.lib.calls.ContactCache;

import android.content.Intent;
import android.provider.ContactsContract.Intents;

public final class ContactCreateAction extends IntentLauncher {

    private static ContactCreateAction instance = new ContactCreateAction();

    private ContactCreateAction() {
        this.uriPrefix = "tel:";
        this.action = Intents.SHOW_OR_CREATE_CONTACT;
    }

    public static ContactCreateAction getInstance() {
        return instance;
    }
    
    /**
     * Replaces the inherited check entirely, so neither the null test nor the AppConfig enabled
     * test applies here.
     */
    @Override
    public final boolean canHandle(String number) {
        return !ContactCache.hasName(number);
    }

    @Override
    public final Intent customize(Intent intent) {
        // Asks the contacts app to create a new contact without first prompting when no match is
        // found.
        intent.putExtra(Intents.EXTRA_FORCE_CREATE, true);

        return intent;
    }
}
