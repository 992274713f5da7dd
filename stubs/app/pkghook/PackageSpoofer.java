package app.pkghook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Stand-in for a package-info hook: passes straight through to PackageManager.getPackageInfo. */
public final class PackageSpoofer {

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(packageName, flags);
    }
}
