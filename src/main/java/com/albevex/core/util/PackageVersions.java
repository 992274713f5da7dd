/*
 * Looks up the installed version code of any package, or of this app when the name is null,
 * through the package manager.
 */
package com.albevex.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageVersions {

    /** The installed version code of the package (null is this app); 0 when not installed. */
    public static int getVersionCodeForPackage(Context context, String packageName) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        try {
            // A missing package raises NameNotFoundException, caught below. A caller therefore
            // cannot tell a missing package from one whose version code is 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
