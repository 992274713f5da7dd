/*
 * Home screen activity that shows one of three stacked containers: the main content, an update
 * progress panel or a licensing panel. It switches between them as update events arrive over the
 * event bus. onCreate replaces an expired or invalid theme setting, adds or reattaches the
 * progress and license fragments, and in the pro build checks a stored license key. It also starts
 * the pending-tasks service while the shared pendingTasksStarted flag is unset. An
 * UpdateStartedEvent shows the progress panel through TaskProgress on first runs, TaskEvent and
 * ProgressEvent update its status text and bars, and a sticky MessageEvent ends the task, shows
 * any error and returns to the main container.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.ads.AdManager;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.ServiceExecutePendingTasks;
import and.p2l.lib.event.MessageEvent;
import and.p2l.lib.event.CallLogShownEvent;
import and.p2l.lib.event.ProgressEvent;
import and.p2l.lib.event.TaskEvent;
import and.p2l.lib.event.UpdateStartedEvent;
import and.p2l.lib.resolve.UpdateManager;
import and.p2l.lib.sms.SenderActivity;
import and.p2l.lib.ui.helper.ThemeManager;
import and.p2l.lib.ui.pages.HomeFragment;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.albevex.ads.AdController;
import com.albevex.ads.AdHelper;
import com.albevex.ads.LicenseManager;
import com.albevex.ads.settings.AdStub;
import com.albevex.base.notify.RatingPrompt;
import com.albevex.base.ui.ListFragmentDelegate;
import com.albevex.core.util.ActivityRegistry;
import com.albevex.core.util.AppInfo2;
import com.albevex.core.util.AppPreferences;
import com.albevex.core.util.ConfigKeys;
import com.albevex.core.util.MarketLauncher;
import com.albevex.core.util.ServiceLauncher;
import com.albevex.core.util.ShareHelper;
import com.albevex.libs.resolvenumbers.CountryCodes;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseAppActivity {

    private static boolean initialized = false;
    /**
     * Static, so the upgrade hint is raised at most once while the class stays loaded, even when
     * the activity is recreated.
     */
    private static boolean firstRunShown = false;

    /**
     * Set in onCreate after an upgrade, read by the UpdateStartedEvent handler to force the
     * progress panel, and cleared when the MessageEvent handler ends the task.
     */
    public static boolean firstRunPending = false; // token to decide when to show first run message
    private ProgressFragment progressFragment = null;
    private LicenseFragment licensingFragment = null;
    /**
     * Created in createListHelper and null until then, so the menu and search callbacks check it
     * before use.
     */
    HomeFragment contentController;
    private TaskProgress taskProgress = new TaskProgress();
    /**
     * The latest critical error dialog; it is dismissed and cleared in onDestroy so it does not
     * outlive the activity window.
     */
    private AlertDialog errorDialog;
    /**
     * Registered in onResume and unregistered in onPause, both only when ApplicationMain.isPro is
     * false, so every registration is paired with an unregistration.
     */
    BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AdHelper();
        }
    };


    public final ProgressFragment getProgressFragment() {
        return progressFragment;
    }

    @Override
    public final boolean useActionBarElevation() {
        return true;
    }

    @Override
    protected final int getDrawerLayoutId() {
        return R.id.drawer_layout;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_template_content_home;
    }


    @Override
    protected final ListFragmentDelegate createListHelper() {
        // The fragment is kept in contentController so later callbacks can reach its pager
        // adapter, while its list controller is what the base class uses.
        contentController = new HomeFragment();
        return contentController.listController;
    }

    @Override
    public synchronized void onCreate(Bundle savedInstanceState) {
        /**
         * Check for theme
         */
        ThemeManager.getInstance();
        int status = ThemeManager.resolveThemeStatus(DefaultSettings.get().getString("THEME"));
        /*
            Treat as no theme applied
		 */
        if (status == ThemeManager.ThemeKind.EXPIRED || status == ThemeManager.ThemeKind.INVALID) {
            // Done before super.onCreate, so anything the base class reads during creation already
            // sees the replacement value.
            DefaultSettings.get().putString("THEME", "theme1");
        }

        super.onCreate(savedInstanceState);
        if (!initialized) {
            initialized = true;

        }

        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy, so the existing one is looked up by container id instead.
        if (savedInstanceState == null) { // first time creation of view
            progressFragment = new ProgressFragment();
            progressFragment.setArguments(bundleFromIntent(getIntent()));
            getFragmentManager().beginTransaction()
                    .add(R.id.container_fragment_secondary, progressFragment).commit();
        } else if (progressFragment == null) {
            Fragment frgt = getFragmentManager()
                    .findFragmentById(R.id.container_fragment_secondary);
            if (frgt != null) {
                progressFragment = (ProgressFragment) frgt;
            }
        }

        // Stays false in the free build, where the check on the main-content path passes through
        // the !isPro side instead.
        boolean validLicense = false;
        if (ApplicationMain.isPro) {
            LicenseManager mgr = LicenseManager.getInstance();
            // The returned array holds a preference key and the value it must hold; a missing
            // preference reads as "", and a null key leaves the license invalid.
            String[] keyVal = ConfigKeys.getKeys(LicenseManager.getLicenseType());
            if (keyVal[0] != null) {
                validLicense = AppPreferences.get()
                        .getStringOrDefault(keyVal[0], "")
                        .equals(keyVal[1]);
            }
            if (validLicense) {
                mgr.licenseState = 2;
            }

            // Pro build without a matching key: only the licensing container is shown, and the
            // first-run and pending-task steps below are skipped.
            if (!validLicense) {

                if (savedInstanceState == null) {
                    // first time creation of view
                    licensingFragment = new LicenseFragment();
                    licensingFragment.setArguments(bundleFromIntent(getIntent()));
                    getFragmentManager().beginTransaction()
                            .add(R.id.container_fragment_licensing, licensingFragment).commit();
                } else if (licensingFragment == null) {
                    Fragment frgt = getFragmentManager()
                            .findFragmentById(R.id.container_fragment_licensing);
                    if (frgt != null) {
                        licensingFragment = (LicenseFragment) frgt;
                    }
                }
                showContainer(3);
            }
        }


        // Main-content path, taken in the free build or in the pro build with a matching key.
        if (!ApplicationMain.isPro || validLicense) {

            showContainer(1);

        /* Check if this is the first run for a newer version */
            boolean isStartupHint = false;
            // appUpgraded is cleared later by the UpdateStartedEvent handler, and firstRunShown
            // keeps recreations before that from raising the hint again.
            if (ApplicationMain.appUpgraded && !firstRunShown) {
                firstRunShown = true;
                isStartupHint = true;
            }

            if (isStartupHint) {
                // This is a first run situation, set the flag.
                firstRunPending = true;
            }

            // pendingTasksStarted is set right after the service starts, so later creations of this
            // activity do not start the pending tasks again.
            if (!ApplicationMain.pendingTasksStarted) {
                ServiceLauncher.startServiceWithExtras(ApplicationMain.appContext,
                        ServiceExecutePendingTasks.class, "skipCheckLastSyncTime",
                        Boolean.valueOf(false));
                ApplicationMain.pendingTasksStarted = true;
            }
        }

        Intent launchIntent = getIntent();

		/*
         * Launch help interface if we run for the first time
		 */
        if (DefaultSettings.get().getBoolean("HELP_WIZARD_COMPLETED")) {
            // Only on first creation, so a rotation does not relaunch the activity named in the
            // intent.
            if (savedInstanceState == null) {
                String intentName = launchIntent
                        .getStringExtra("startActivityOnCreate");
                if (intentName != null) {
                    // The class name is the app package plus ".lib.ui." plus the extra; if the
                    // registry finds no class, nothing is started.
                    Class activityClass = ActivityRegistry
                            .findActivityClass(AppInfo2.getPackageName(this)
                                    + ".lib.ui." + intentName);
                    if (activityClass != null) {
                        startActivity(new Intent(this, activityClass));
                    }
                } else {
                    launchIntent.getBooleanExtra("skipInterstitial", false);
                }
            }
        } else {
            startActivity(new Intent(this, HelpActivity.class));
        }


        if (!ApplicationMain.isPro) {
            new AdHelper();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any exception from restoring state is printed and swallowed, so a failed restore leaves
        // default view state instead of ending the activity.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdStub event) {
        if (!UnlockPremiumActivity.unlocked) {
            UiUtils.toastAndGoHome(this, "Restarting as already purchased");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ApplicationMain.isPro) {
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // Sent by the store app, so from Android 14 on the receiver must be marked exported;
            // the flag is taken from API 26 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(purchaseReceiver, filter, Context.RECEIVER_EXPORTED);
            else registerReceiver(purchaseReceiver, filter);
        }
        // Brings the refresh indicator in line with an update that started or ended while the
        // activity was paused.
        setRefreshing(UpdateManager.getInstance().running);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!ApplicationMain.isPro) {
            unregisterReceiver(purchaseReceiver);
        }
    }

    /**
     * Container 1 is the main content, 2 the progress panel and 3 the licensing panel; exactly one
     * is visible for 1 to 3, and any other value hides all three.
     */
    public final void showContainer(int container) {

        View primary = findViewById(R.id.container_fragment_primary);
        View secondary = findViewById(R.id.container_fragment_secondary);
        View licensing = findViewById(R.id.container_fragment_licensing);
        primary.setVisibility(container == 1 ? View.VISIBLE : View.GONE);
        secondary.setVisibility(container == 2 ? View.VISIBLE : View.GONE);
        licensing.setVisibility(container == 3 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.disabled = false;
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        /** If drawer is open then close it */
        if (closeDrawerIfOpen()) {
            return;
        }

        /** Else close app after showing user ratings */
        if (!RatingPrompt.showRatingPrompt(this)) {
            AdController.showAd();
        }
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public final int getMenuResId() {
        return R.menu.home;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Syncs search and filter visibility to the current page once the menu exists, since
        // updateMenuState does nothing while optionsMenu is null.
        if (contentController != null) updateMenuState(contentController.getCurrentPage());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (itemId == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (itemId == R.id.menu_rate_app) {
            MarketLauncher.openMarket(this, null);
        } else if (itemId == R.id.menu_share_app) {
            ShareHelper.getInstance().share(this, ApplicationMain.storeUrl);
        } else if (itemId == R.id.menu_compose_sms) {
            Intent res = new Intent(this, SenderActivity.class);
            // CLEAR_TOP reuses a SenderActivity already in the task and finishes the activities
            // above it.
            res.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(res);
        } else if (itemId == R.id.menu_finance_app) {
            MarketLauncher.openMarket(this, "com.example.finance");
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public final void onSearchQueryChanged(String query) {
        // The query goes to the pager adapter's contact filter; the cast requires the adapter to
        // be a HomePagerAdapter.
        if (contentController != null && contentController.adapter != null)
            ((HomeFragment.HomePagerAdapter) contentController.adapter).filterContacts(query);
    }

    /**
     * Page 0 posts CallLogShownEvent and shows only the filter item, page 2 shows only search, and
     * any other id hides both.
     */
    public final void updateMenuState(int fragmentId) {

        if (optionsMenu != null) {
            if (fragmentId == 0) {
                eventBus.post(new CallLogShownEvent());
            }
            setMenuItemVisible(R.id.menu_search, fragmentId == 2);
            setMenuItemVisible(R.id.menu_filter, fragmentId == 0);

        }
    }


    /**
     * As a sticky subscriber it also receives an UpdateStartedEvent posted before this activity
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public synchronized void onEventMainThread(UpdateStartedEvent updateStartedEvent) {

        MessageEvent stickyEvent = eventBus.getStickyEvent(MessageEvent.class);
        // A sticky MessageEvent means the update already ended, so the progress setup below is
        // skipped.
        if (null == stickyEvent) { // check for error
            setRefreshing(true);
            // True until the first update completes or after an upgrade; only then does the
            // progress panel appear, and later updates only show the refresh indicator.
            boolean firstTime = !DefaultSettings.get().getBoolean("FIRST_UPDATE_COMPLETED") || firstRunPending;
            if (firstTime) {
                try {
                    taskProgress.startTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On the first run or after an upgrade, check the home country setting
            if (this != null && (DefaultSettings.get().getBoolean("UI_FIRST_RUN") ||
                    ApplicationMain.appUpgraded)) {

                // Cleared here so the home-country check runs once per upgrade.
                ApplicationMain.appUpgraded = false;
                String homeCountry = DefaultSettings.get().getString("HOME_COUNTRY");
                // Warns when the stored HOME_COUNTRY is not a known two-letter country code; the
                // flag below is cleared either way.
                if (!CountryCodes.getInstance().isKnownAlpha2(homeCountry)) {
                    ActivityRegistry.showMessageDialog(this, "Settings Error",
                            getResources().getString(R.string.settings_home_country_error));
                }
                DefaultSettings.get().putBoolean("UI_FIRST_RUN", false);
            }
        }
        // Runs whether or not an error was pending, so a stale sticky TaskEvent is not replayed
        // later.
        eventBus.removeStickyEvent(TaskEvent.class);
	}

    /**
     * Notifies of the status progress. A non-zero status is the string
     * resource id of the current task's status.
     *
     * @param taskEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEventMainThread(TaskEvent taskEvent) {
        int status = taskEvent.task.getStatusResId();
        // A zero status id carries no text, so the previous status line stays.
        if (status != 0) {
            taskProgress.updateStatus(status);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public synchronized void onEventMainThread(MessageEvent event) {
        // Runs for every MessageEvent, with or without a message, because it also marks the end of
        // the update.
        if (event.message != null) {
            // Only the latest error stays open, so onDestroy can dismiss it.
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
            errorDialog = ActivityRegistry.showMessageDialog(this, "Critical Error", event.message);
        }
        try {
            // Returns to the main container and resets the status id, so the next startTask shows
            // the initializing text again.
            taskProgress.finishTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setRefreshing(false);
        // Removed so a later creation of this activity does not replay the end of an update that
        // already finished.
        eventBus.removeStickyEvent(MessageEvent.class);
        // Cleared so the next update shows the progress panel only while FIRST_UPDATE_COMPLETED is
        // still unset.
        firstRunPending = false;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProgressEvent pe) {
        ProgressFragment fragment = progressFragment;
        if (fragment != null) {
            fragment.setProgress(pe.overallProgress);
            fragment.setSecondaryProgress(pe.itemProgress);
        }
    }


    /**
     * Helper class to track the status of all tasks that need to be done
     */
    public final class TaskProgress {

        /**
         *  String resource id of the status of the current task
         */
        private int statusResId = 0;


        /**
         * Shows the progress container and fills its headers, then sets the initializing status
         * only when no status was recorded since the last finishTask.
         */
        public final void startTask() {
            showContainer(2);
            ProgressFragment fragment = getProgressFragment();

            if (fragment != null) {
                // Unlike the caller's check, this ignores firstRunPending, so an upgrade run after
                // a completed first update gets the updating header.
                boolean firstTime = !DefaultSettings.get().getBoolean("FIRST_UPDATE_COMPLETED");
                fragment.setHeader(ApplicationMain.appContext.getResources().getString(
                                firstTime ? R.string.task_message_header_first_time : R.string.task_message_header_updating
                        )
                );
                fragment.setPrimaryHeader(ApplicationMain.appContext.getResources().getString(
                        R.string.task_status_overall_progress));
            }
            if (0 == statusResId) {
                updateStatus(R.string.task_status_initializing);
            }
        }

        public final void finishTask() {
            showContainer(1);
            statusResId = 0;
        }

        /**
         * Returns false and leaves statusResId unchanged when there is no progress fragment, so
         * startTask's zero check still applies.
         */
        public final boolean updateStatus(int resId) {
            boolean updated = false;
            ProgressFragment fragment = getProgressFragment();
            if (fragment != null) {
                String taskStatus = ApplicationMain.appContext.getResources().getString(resId);
                if (taskStatus != null) {
                    fragment.setSecondaryHeader(taskStatus);
                    statusResId = resId;
                    updated = true;
                }
            }
            return updated;
        }

    }


}
