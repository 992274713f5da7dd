/*
 * Registers the common content provider under the package-prefixed authority before the real
 * application's start-up runs, so each Robolectric test finds it ready.
 */
package and.p2l.lib.app;

import and.p2l.lib.provider.ContentProviderCommon;

import org.robolectric.Robolectric;

/**
 * Robolectric creates this in place of ApplicationMain (its Test-name rule). Android creates the
 * app's content provider before the Application's onCreate; Robolectric creates providers only on
 * first use, so this creates it first, as Android does. Each test's application is a new process
 * on a device, so the provider's authority starts from its unprefixed value.
 */
public class TestApplicationMain extends ApplicationMain {
    @Override
    public void onCreate() {
        // The static field outlives one test's application, so it is reset before each setup.
        ContentProviderCommon.authority = ".db.ContentProviderCommon";
        Robolectric.setupContentProvider(ContentProviderCommon.class, getPackageName() + ".db.ContentProviderCommon");
        super.onCreate();
    }
}
