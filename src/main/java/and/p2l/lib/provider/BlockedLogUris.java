/*
 * Builds the content URI of the blocked_logs table from the provider's authority, which is read
 * once when this class is first initialized.
 */
package and.p2l.lib.provider;

import android.net.Uri;

public final class BlockedLogUris {

    public final static String blockedLogsUriString = "content://" + ContentProviderCommon.authority + "/blocked_logs";

    public final static Uri blockedLogsUri = Uri.parse(blockedLogsUriString);
}
