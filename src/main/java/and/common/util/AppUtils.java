/*
 * Both checks compare only the package name's suffix, so a package ending in neither gives false
 * from each.
 */
package and.common.util;

import android.content.Context;

/** Tells the build from its package: the pro and lite builds are published under their own packages. */
public final class AppUtils {

    public static boolean isProVersion(Context context) {
        return context.getPackageName().endsWith(".pro");
    }

    public static boolean isLiteVersion(Context context) {
        return context.getPackageName().endsWith(".lite");
    }
}
