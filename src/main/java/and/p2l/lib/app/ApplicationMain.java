/*
 * Starts the process-wide setup. The constructor fills the country lookup tables, and initCoreLibs
 * wires the shared libraries to the application context. onCreate then detects the build, tablet
 * size and home country, sends crash reports through ACRA, records install and upgrade state in
 * preferences and sends analytics events. Its results are kept in public static fields that other
 * components read once onCreate has run. initCoreLibs can be reached earlier from the content
 * provider, and its guard turns the later call from onCreate into a no-op, so the libraries are
 * set up once per process.
 */
package and.p2l.lib.app;

import android.content.Context;
import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import and.common.util.AppUtils;
import and.p2l.lib.entry.IconCache;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.ElapsedTimer;
import and.phone2location.R;

import com.albevex.base.app.ApplicationBase;
import com.albevex.base.app.BroadcastReceiverAlarm;
import com.albevex.base.app.DailyAlarmTask;
import com.albevex.base.gcm.GcmRegistrar;
import com.albevex.core.analytics.AnalyticsTracker;
import com.albevex.core.libs.callmanager.CallManager;
import com.albevex.core.libs.smsmanager.BroadcastReceiverSMS;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;
import com.albevex.core.util.AppConfig;
import com.albevex.core.util.Logger;
import com.albevex.core.util.PackageVersions;
import com.albevex.libs.crypto.CryptoHelper;
import com.albevex.libs.datastore.StoreConfig;
import com.albevex.libs.resolvenumbers.CountryCodes;
import com.albevex.libs.resolvenumbers.DictionaryRegistry;

/**
 * Crash reports use this annotation's configuration; Pro builds get a different report URL in
 * onCreate.
 */
@ReportsCrashes(httpMethod = HttpSender.Method.PUT, reportType = HttpSender.Type.JSON, formKey = "", formUri = "http://acra.numberlookup.example/report.php", formUriBasicAuthLogin = "android", formUriBasicAuthPassword = "CREDENTIAL_PLACEHOLDER")
public class ApplicationMain extends ApplicationBase {
    /**
     * Read from LAST_APP_VERSION_CODE and from the installed package in onCreate; both stay 0
     * until then.
     */
    public static int previousVersionCode;
    public static int currentVersionCode;
    private static ApplicationMain instance;
    /**
     * Application context that initCoreLibs last set up; it is compared by reference so that
     * repeat calls return early.
     */
    private static Context coreLibsContext;
    /**
     * Only five countries are known. A name or code outside them is simply absent from these maps.
     */
    private static final HashMap<String, String> countryIsoCodes = new HashMap<String, String>(10);
    /**
     * Keyed by the lowercase ISO codes stored in countryIsoCodes, so a name is looked up in two
     * steps, for example "Canada" to "ca" to "1".
     */
    private static final HashMap<String, String> countryDialingCodes = new HashMap<String, String>(20);
    /**
     * Keyed by full country name only; the USA and UK aliases are not in this map.
     */
    public static final HashMap<String, String> countryIso3Codes = new HashMap<String, String>(10);
    public static boolean statusFlag = false;
    public static boolean delayedInitDone = false;
    /**
     * Set together with appUpgraded in onCreate and never cleared within the process.
     */
    public static boolean upgraded = false;
    public static boolean firstRun = false;
    public static boolean extraFlag = false;
    /**
     * isPro and isLite follow the package suffix checks and stay false until onCreate runs.
     */
    public static boolean isPro = false;
    public static boolean isLite = false;
    public static boolean isTablet = false;
    public static boolean pendingTasksStarted = false;
    public static boolean appUpgraded = false;
    /**
     * Null until onCreate builds it from the package name.
     */
    public static String storeUrl;

    /**
     * Assigned in the constructor, so this returns null only before the Application object
     * exists.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The country tables are filled when the Application is constructed, before onCreate and
     * before any component can read them.
     */
    public ApplicationMain() {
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

    /**
     * This and getDialingCodes return the shared maps themselves, so a caller's changes are seen
     * by every other reader.
     */
    public static HashMap<String, String> getCountryIsoCodes() {
        return countryIsoCodes;
    }

    public static HashMap<String, String> getDialingCodes() {
        return countryDialingCodes;
    }

    /**
     * Sets up what the core libraries need before any component runs. The content provider is
     * created before the Application's onCreate, so it calls this first; later calls for the same
     * application do nothing.
     */
    public static synchronized void initCoreLibs(Context context) {
        // The application context is compared by reference, so a context from any component of the
        // same app counts as the same call.
        if (coreLibsContext == context.getApplicationContext()) return;
        coreLibsContext = context.getApplicationContext();
        appContext = context.getApplicationContext();
        com.albevex.base.cursor.CursorSource.setContext(appContext);
        // Every step below reads or writes preferences, so this has to come before them.
        DefaultSettings.putDefaults();
        new and.p2l.lib.app.AppConfig();
        String dataPath = appContext.getFilesDir().getAbsolutePath() + "/";
        StoreConfig.basePath = dataPath;
        DictionaryRegistry.getInstance().setBasePath(dataPath);
        IconCache keys = IconCache.getInstance();
        CryptoHelper.getInstance().configure(keys.getEntry(1), keys.getEntry(2), keys.getEntry(3), keys.getEntry(4));
        DefaultSmsHelper.getInstance().init(appContext);
        // The call handler bound here is released by the unbind in onTerminate.
        CallManager.getInstance().bind(appContext, new CallBlockHandler());
        BroadcastReceiverSMS.setHandler(new SmsBlockHandler());
        // Reads HOME_COUNTRY after putDefaults, so a fresh install applies the default value;
        // onCreate may replace it once the country is detected.
        CountryCodes.getInstance().setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
    }

    @Override
    public void onCreate() {
        // Paired with the stop at the end of onCreate, so the measured span covers all of this
        // startup work.
        ElapsedTimer.start("initApp");
        super.onCreate();
        // The build flags are set first because the crash report setup below depends on isPro.
        isPro = AppUtils.isProVersion(this);
        isLite = AppUtils.isLiteVersion(this);
        initCoreLibs(this);
        // Screen sizes are ordered small, normal, large, xlarge, so >= LARGE counts both large and
        // xlarge screens as tablets.
        isTablet = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Built from the running package, so the pro and lite builds each link to their own store
        // listing.
        storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

        ACRA.init(this);
        // Pro builds report crashes to a separate endpoint: "acra-p2l" in the configured URL
        // becomes "acra-p2l_pro". This runs after ACRA.init so it edits the config that init set
        // up.
        if (isPro) {
            ACRAConfiguration acraConfig = ACRA.getConfig();
            acraConfig.setFormUri(acraConfig.formUri().replace("acra-p2l", "acra-p2l_pro"));
            ACRA.setConfig(acraConfig);
        }
        com.a.a.d.a(this);

        // Read before the preference is cleared below, so both the country check and the first-run
        // block see the original value.
        boolean appFirstRun = DefaultSettings.getInstance().getBoolean("FIRST_RUN");

        // Get and store home country
        String homeCountryIso = DefaultSettings.getInstance().getString("HOME_COUNTRY");
        // The country is detected on first run, or when the stored value is "ot" or empty.
        if (appFirstRun || homeCountryIso.equals("ot") || homeCountryIso.equals("")) {
            String detected = CountryCodes.pickCountry(AppConfig.getInstance().getCountryIso().toLowerCase(), homeCountryIso);
            DefaultSettings.getInstance().putString("HOME_COUNTRY", detected);
            // initCoreLibs already applied the old stored value, so the detected one is applied
            // here as well as saved.
            CountryCodes.getInstance().setCountryCode(detected);
        }

        // FIRST_RUN is cleared at once, so this runs once per install. firstRun stays true
        // for this process so the events below can report it.
        if (appFirstRun) {
            DefaultSettings.getInstance().putLong("INSTALL_TIME", System.currentTimeMillis());
            DefaultSettings.getInstance().putBoolean("FIRST_RUN", false);
            firstRun = true;
        }

        // Trace: stored 5 with installed 7 counts as an upgrade and stores 7. Stored 1 with
        // installed 7 stores 7 without an upgrade. Stored 0 leaves the stored value at 0.
        previousVersionCode = DefaultSettings.getInstance().getInt("LAST_APP_VERSION_CODE");
        currentVersionCode = PackageVersions.getVersionCodeForPackage(appContext, getPackageName());
        // Stored codes of 1 or less never count as an upgrade.
        if (currentVersionCode > previousVersionCode && previousVersionCode > 1) {
            upgraded = appUpgraded = true;
            DefaultSettings.getInstance().putBoolean("accepted_eula", true);
            Logger.log("Application upgraded");
        }
        // The stored code changes only after an upgrade or when it was 1. A downgrade or an
        // unchanged version leaves it as is.
        if (upgraded || previousVersionCode == 1) {
            // First run or just upgraded
            DefaultSettings.getInstance().putInt("LAST_APP_VERSION_CODE", currentVersionCode);
        }

        // One property map serves both the install and the upgrade event, and each event sends the
        // map's toString text.
        HashMap<String, Object> eventProps = new HashMap<String, Object>();
        eventProps.put("Home Country", DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        eventProps.put("New Version", currentVersionCode);
        eventProps.put("First Run", firstRun);
        Calendar cal = Calendar.getInstance();
        // The pattern gives a two-digit day, an abbreviated month name and a two-digit year, with
        // month names in the device's default locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yy");
        // This is the date of the current start, not INSTALL_TIME.
        eventProps.put("Date Installed", dateFormatter.format(cal.getTime()));

        // The install event is retried on each start until INSTALLED_REPORTED is stored, so an
        // install missed earlier is still reported once.
        if (firstRun || !DefaultSettings.getInstance().getBoolean("INSTALLED_REPORTED")) {
            AnalyticsTracker.getInstance().trackEvent("App", "Install", eventProps.toString());
            DefaultSettings.getInstance().putBoolean("INSTALLED_REPORTED", true);
        }
        // Sent on every start where upgraded was set, which is once per version change because the
        // stored code is updated in the same start.
        if (upgraded) {
            AnalyticsTracker.getInstance().trackEvent("App", "Upgraded", eventProps.toString());
        }

        // The daily task refreshes the remote configuration; first run 10 s after the start.
        BroadcastReceiverAlarm.schedule(new DailyAlarmTask("daily"), this, 10 * 1000);

        // Registration uses the server URL and sender id from the app's string resources.
        GcmRegistrar.getInstance().register(appContext, getString(R.string.server_url), getString(R.string.gcm_sender_id));

        ElapsedTimer.stop("initApp");
        Logger.log("ApplicationMain created");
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
        Logger.log("ApplicationMain terminated");
        // Releases the binding made by initCoreLibs.
        CallManager.getInstance().unbind(appContext);
        super.onTerminate();
    }
}
