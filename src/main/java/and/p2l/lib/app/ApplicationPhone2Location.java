package and.p2l.lib.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.sender.HttpSender;

import and.common.core.StartupTasks;
import and.common.util.AppLog;
import and.common.util.AppNetwork;
import and.common.util.AppPrefs;
import and.common.util.AppUtils;
import and.common.util.analytics.AnalyticsInit;
import and.common.util.analytics.AnalyticsSettings;
import and.common.util.analytics.EventTracker;
import and.common.util.analytics.SessionTracker;
import and.p2l.lib.blocking.BlockingManager;
import and.p2l.lib.gcm.GcmRegistration;
import and.p2l.lib.provider.DataMigrator;
import and.p2l.lib.utils.CacheManager;
import and.p2l.lib.utils.Profiler;
import and.p2l.lib.utils.ResourceManager;

/**
 * Crash reports use this annotation's configuration; Pro builds get a different report URL in
 * onCreate.
 */
@org.acra.a.a_2(O = HttpSender.Method.PUT, P = HttpSender.Type.JSON, j = "", k = "http://acra.numberlookup.example/report.php", l = "android", m = "CREDENTIAL_PLACEHOLDER")
public class ApplicationPhone2Location extends Application {
    public static int previousVersionCode;
    public static int currentVersionCode;
    private static ApplicationPhone2Location instance;
    private static Context appContext;
    /**
     * Only five countries are known. A name or code outside them is simply absent from these maps.
     */
    private static final HashMap<String, String> countryIsoCodes = new HashMap<String, String>(10);
    private static final HashMap<String, String> countryDialingCodes = new HashMap<String, String>(20);
    public static final HashMap<String, String> countryIso3Codes = new HashMap<String, String>(10);
    public static boolean statusFlag = false;
    public static boolean delayedInitDone = false;
    public static boolean upgraded = false;
    public static boolean firstRun = false;
    public static boolean extraFlag = false;
    public static boolean isPro = false;
    public static boolean isLite = false;

    /**
     * Assigned only in the constructor, so this returns null only before the Application object
     * exists.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The country tables are filled when the Application is constructed, before onCreate and
     * before any component can read them.
     */
    public ApplicationPhone2Location() {
        super();
        appContext = this;
        instance = this;

        countryIso3Codes.put("India", "IND");
        countryIso3Codes.put("United States", "USA");
        countryIso3Codes.put("Canada", "CAN");
        countryIso3Codes.put("United Kingdom", "GBR");
        countryIso3Codes.put("China", "CHN");

        countryIsoCodes.put("India", "in");
        countryIsoCodes.put("United States", "us");
        countryIsoCodes.put("Canada", "ca");
        countryIsoCodes.put("United Kingdom", "gb");
        countryIsoCodes.put("China", "cn");
        // "USA" and "UK" are aliases, so either form of the name gives the same ISO code as the
        // full name.
        countryIsoCodes.put("USA", "us");
        countryIsoCodes.put("UK", "gb");

        countryDialingCodes.put("in", "91");
        countryDialingCodes.put("us", "1");
        // Canada and the United States share "1", so this map cannot be inverted to find one
        // country from a dialing code.
        countryDialingCodes.put("ca", "1");
        countryDialingCodes.put("gb", "44");
        countryDialingCodes.put("cn", "86");
    }

    public static HashMap<String, String> getCountryIsoCodes() {
        return countryIsoCodes;
    }

    public static HashMap<String, String> getDialingCodes() {
        return countryDialingCodes;
    }

    @Override
    public void onCreate() {
        Profiler.start("initApp");
        super.onCreate();
        isPro = AppUtils.isProVersion(this);
        isLite = AppUtils.isLiteVersion(this);

        ACRA.init(this);
        // Pro builds report crashes to a separate endpoint: "acra-p2l" in the configured URL
        // becomes "acra-p2l_pro". This runs after ACRA.init so it edits the config that init set
        // up.
        if (isPro) {
            org.acra.a_2 acraConfig = ACRA.getConfig();
            acraConfig.a(acraConfig.k().replace("acra-p2l", "acra-p2l_pro"));
            ACRA.setConfig(acraConfig);
        }
        com.a.a.d.a(this);

        if (Build.VERSION.SDK_INT <= 8) Config.legacyDevice = true;

        AppNetwork.getInstance().init(appContext);
        AppInitializer.getInstance();
        CountryDetector.getInstance();

        // Every step below reads or writes preferences, so this has to come before them.
        AppPrefs.getInstance().init(this, isPro);
        boolean appFirstRun = AppPrefs.getInstance().getBoolean("FIRST_RUN");

        // Get and store home country
        String homeCountryIso = AppPrefs.getInstance().getString("HOME_COUNTRY");
        // With forceIndia, "in" is written on every start and detection never runs. Otherwise the
        // country is detected on first run, or when the stored value is "ot" or empty.
        if (Config.forceIndia) {
            AppPrefs.getInstance().putString("HOME_COUNTRY", "in");
        } else if (appFirstRun || homeCountryIso.equals("ot") || homeCountryIso.equals("")) {
            AppPrefs preferences = AppPrefs.getInstance();
            CountryDetector.getInstance();
            preferences.putString("HOME_COUNTRY", CountryDetector.getHomeCountry());
        }

        // FIRST_RUN is cleared at once, so onFirstRun runs once per install. firstRun stays true
        // for this process so the events below can report it.
        if (appFirstRun) {
            AppPrefs.getInstance().putLong("INSTALL_TIME", System.currentTimeMillis());
            AppPrefs.getInstance().putBoolean("FIRST_RUN", false);

            StartupTasks.getInstance();
            StartupTasks.onFirstRun();
            firstRun = true;
        }

        AppLog.setLoggingEnabled(Config.debug);

        String localCountryIso = Config.defaultCountryIso;
        if (AppNetwork.getInstance().isAlternateNetwork()) {
            localCountryIso = Config.alternateCountryIso;
        }

        StartupTasks.getInstance();
        StartupTasks.runStartupTasks();

        previousVersionCode = AppPrefs.getInstance().getInt("LAST_APP_VERSION_CODE");
        currentVersionCode = AppUtils.getVersionCode(appContext);
        // Stored codes of 1 or less never count as an upgrade. Upgrades from below 26 take the
        // legacy migration path.
        if (currentVersionCode > previousVersionCode && previousVersionCode > 1) {
            upgraded = true;
            AppPrefs.getInstance().putBoolean("accepted_eula", true);
            AppLog.logInfo("Application upgraded");
            if (previousVersionCode < 26) {
                DataMigrator.getInstance().migrateLegacy(this.getContentResolver());
            } else {
                DataMigrator.getInstance().migrate(this.getContentResolver());
            }
        }
        // The stored code changes only after an upgrade or when it was 1. For example, stored 30
        // and current 31 runs migrate() and stores 31. A downgrade or an unchanged version leaves
        // it as is.
        if (upgraded || previousVersionCode == 1) {
            // First run or just upgraded
            AppPrefs.getInstance().putInt("LAST_APP_VERSION_CODE", currentVersionCode);
        }

        // Config.serverUrl is static and is rewritten in place, once per process, to point at the
        // pro host.
        if (isPro) {
            Config.serverUrl = Config.serverUrl.replace("numberlookup.example", "pro.numberlookup.example");
        }

        String appName = AppNetwork.getInstance().getAppName();
        if (appName != null) {
            com.a.a.d.d(appName);
        }

        // Analytics is set up here because the install and upgrade events below depend on it.
        AnalyticsInit.getInstance();
        AnalyticsInit.init(appContext, isPro);
        SessionTracker.getInstance().start(appContext);
        AnalyticsSettings.getInstance();
        AnalyticsSettings.setProUser(isPro);

        HashMap<String, Object> eventProps = new HashMap<String, Object>();
        eventProps.put("App Publisher", "androidMarket");
        eventProps.put("Home Country", AppPrefs.getInstance().getString("HOME_COUNTRY"));
        eventProps.put("Network Country", AppNetwork.getInstance().getNetworkCountry());
        eventProps.put("New Version", currentVersionCode);
        eventProps.put("First Run", firstRun);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yy");
        // This is the date of the current start, not INSTALL_TIME.
        eventProps.put("Date Installed", dateFormatter.format(cal.getTime()));

        // The install event is retried on each start until INSTALLED_REPORTED is stored, so an
        // install missed earlier is still reported once.
        if (firstRun || !AppPrefs.getInstance().getBoolean("INSTALLED_REPORTED")) {
            EventTracker.getInstance().trackEvent("App Install", eventProps);
            AppPrefs.getInstance().putBoolean("INSTALLED_REPORTED", true);
        }
        if (upgraded) {
            EventTracker.getInstance().trackEvent("Upgraded App", eventProps);
        }

        GcmRegistration.getInstance().register(appContext);

        Profiler.stop("initApp");
        AppLog.logNotice("ApplicationPhone2Location created");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Android calls onTerminate only in emulated processes, never on production devices, so these
     * releases cannot be relied on.
     */
    @Override
    public void onTerminate() {
        AppLog.log("ApplicationPhone2Location terminated");
        CacheManager.getInstance().release();
        ResourceManager.getInstance().release();
        BlockingManager.shutdown();
        super.onTerminate();
    }
}
