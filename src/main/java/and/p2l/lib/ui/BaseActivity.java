/*
 * Gives every activity shared lifecycle, tracking and action-bar behaviour. onCreate applies the
 * theme before the superclass builds the window, and it registers a RefreshHandler for message
 * code 5 in HandlerRegistry; onDestroy unregisters it. On code 5, refreshMenuItem shows the
 * refresh item as a progress view while ApplicationPhone2Location.isRunning is set, and hides it
 * otherwise. onStart and onStop bracket session, activity and stats tracking, and
 * FinishActivityHelper holds each activity from creation to destruction. Menu taps, including taps
 * on action views, end up in onOptionsItemSelected.
 */
package and.p2l.lib.ui;

import and.common.util.AppLog;
import and.common.util.analytics.ActivityStatsTracker;
import and.common.util.analytics.ActivityTracker;
import and.common.util.analytics.SessionTracker;
import and.p2l.lib.R;
import and.p2l.lib.app.ApplicationPhone2Location;
import and.p2l.lib.core.HandlerRegistry;
import and.p2l.lib.core.RefreshManager;
import and.p2l.lib.settings.AppSettings;
import and.p2l.lib.ui.helper.ActionViewHelper;
import and.p2l.lib.ui.helper.FinishActivityHelper;
import and.p2l.lib.ui.helper.ThemeHelper;
import and.p2l.lib.ui.widget.HomeMenuAction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The base class for all Activities used.
 */
public abstract class BaseActivity extends SlidingFragmentActivity {

    /**
     * Built in onCreate on the main thread, so its handleMessage runs on the looper that owns the
     * menu.
     */
    protected RefreshHandler refreshHandler;
    /**
     * Static, so one AppSettings is shared by all activities, created by whichever onCreate runs
     * first.
     */
    static AppSettings appSettings = null;
    /**
     * -1 means take the theme from ThemeHelper. A subclass must set another style id before
     * BaseActivity.onCreate runs for setTheme to be used instead.
     */
    protected int themeResId = -1;
    /**
     * Stays null until onCreateOptionsMenu runs, and until then refreshMenuItem does nothing.
     */
    protected Menu optionsMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (refreshHandler == null) {
            refreshHandler = new RefreshHandler();
        }
        // Register for broadcast; message 5 refreshes the menu item
        HandlerRegistry.getInstance().register(5, refreshHandler);

        // The theme is chosen before super.onCreate below, because a theme applied after the
        // window's views exist would not affect them.
        if (themeResId == -1) {
            ThemeHelper.getInstance();
            ThemeHelper.applyTheme(this);
        } else {
            setTheme(themeResId);
        }
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        // Adds the home button to the actionbar
        if (getSupportActionBar() != null) {
            // Activating the icon for action activity to catch home item
            getSupportActionBar().setHomeButtonEnabled(true);
            // Enables home-button taps without showing the up arrow;
            // BaseSinglePaneActivity.updateActionBarIcon toggles the arrow later.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        super.onCreate(savedInstanceState);

        ActivityTracker.getInstance();
        ActivityTracker.init();

        // Activity monitoring
        FinishActivityHelper.getInstance().add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Activity monitoring
        FinishActivityHelper.getInstance().remove(this);

        // UnRegister for broadcast
        HandlerRegistry.getInstance().unregister(refreshHandler);
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        SessionTracker.getInstance();
        SessionTracker.startSession();

        ActivityTracker.getInstance();
        ActivityTracker.activityStart(this);

        ActivityStatsTracker.getInstance();
        ActivityStatsTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        SessionTracker.getInstance();
        SessionTracker.endSession();

        ActivityTracker.getInstance();
        ActivityTracker.activityStop(this);

        ActivityStatsTracker.getInstance();
        ActivityStatsTracker.activityStop(this);
    }

    /**
     * Return a {@link Bundle} representing the properties of an {@link Intent}:
     * its {@link Intent#getData()} under "_uri" and all of its
     * {@link Intent#getExtras()}.
     */
    public static Bundle extrasFromIntent(Intent intent) {
        // Never returns null: a null intent yields an empty bundle.
        Bundle arguments = new Bundle();

        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // putAll runs after "_uri" is stored, so an extra that is itself named "_uri" would
            // replace the data URI.
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
        getSupportMenuInflater().inflate(R.menu.main, menu);

        int menuItemLength = menu.size();
        // An item shown through an action view would not reach onOptionsItemSelected by itself.
        // This loop gives each such view a listener that calls performIdentifierAction with the
        // item's id.
        for (int menuCount = 0; menuCount < menuItemLength; menuCount++) {
            final MenuItem menuItem = menu.getItem(menuCount);
            final View actionView = menuItem.getActionView();
            if (actionView != null) {
                ActionViewHelper.setupTitleHint(actionView, menuItem.getTitle());
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        menu.performIdentifierAction(menuItem.getItemId(), 0);
                    }
                });
            }
        }

        // Always show the screen-specific item in the action bar
        if (this instanceof HomeActivity) {
            // Assumes R.menu.main defines this item, since findItem's result is used without a
            // null check.
            optionsMenu.findItem(R.id.menu_home_action).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            optionsMenu.findItem(R.id.menu_home_action).setVisible(true);
        } else if (this instanceof BlockedActivity) {
            optionsMenu.findItem(R.id.menu_blocked_action).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            optionsMenu.findItem(R.id.menu_blocked_action).setVisible(true);
        }

        boolean isPro = ApplicationPhone2Location.isPro;

        // Refresh menu item so that appropriate refresh button is shown
        refreshMenuItem();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean status = true;
        int itemId = item.getItemId();
        // On HomeActivity the home button calls m(). Elsewhere it starts HomeActivity with
        // CLEAR_TOP, which closes activities above an existing HomeActivity in the task, and
        // CallEntryActivity also finishes itself.
        if (itemId == android.R.id.home) {
            if (this instanceof HomeActivity) {
                m();
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (this instanceof CallEntryActivity) {
                    finish();
                }
            }
        } else if (itemId == R.id.menu_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_refresh) {
            // A tap while a refresh is running is ignored, so only one refresh starts at a time.
            if (!ApplicationPhone2Location.isRunning) {
                RefreshManager.getInstance().startRefresh();
            }
        } else if (itemId == R.id.menu_home_action) {
            HomeMenuAction.getInstance();
            HomeMenuAction.perform(this);
        } else {
            // if we got here, the user's action was not recognized. Invoke the
            // superclass to handle it.
            status = super.onOptionsItemSelected(item);
        }
        return status;
    }

    /**
     * Refresh the refresh item in the action bar depending on whether a refresh is running
     */
    public final void refreshMenuItem() {
        // Item state follows isRunning exactly: while running it shows the actionbar_progress view
        // and is always shown. Otherwise its action view is removed and it is set never to show
        // and hidden.
        boolean isRunning = ApplicationPhone2Location.isRunning;
        if (optionsMenu != null) {
            AppLog.log("Refreshing Menu Item " + isRunning);

            MenuItem item;
            item = optionsMenu.findItem(R.id.menu_refresh);
            if (item != null) {
                if (isRunning) {
                    item.setActionView(R.layout.actionbar_progress);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    item.setActionView(null);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                item.setVisible(isRunning);
            }
        }
    }

    /**
     * Inner class, so it holds its activity; the unregister in onDestroy releases it. Message
     * codes other than 5 are ignored.
     */
    protected final class RefreshHandler extends Handler {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 5:
                    refreshMenuItem();
                    break;
            }
        }
    }

}
