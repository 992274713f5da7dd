/*
 * Builds the content URI of the blocked_numbers table from the provider's authority, which is read
 * once when this class is first initialized.
 */
package and.p2l.lib.provider;

import android.net.Uri;

public final class BlockedNumberUris {

    public final static String blockedNumbersUriString = "content://" + ContentProviderCommon.authority + "/blocked_numbers";

    public final static Uri blockedNumbersUri = Uri.parse(blockedNumbersUriString);
}
