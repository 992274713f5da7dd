/*
 * Shared base for the app's screens: it takes the theme from ThemeManager, builds the template
 * layout and inflates a subclass's content layout into it, and shows ads once the help wizard is
 * done. The ad step runs in onCreate when AppConfig.shouldShowNewAds() is true and in onResume
 * otherwise, so exactly one of the two paths acts. Filter menu choices become sticky SourceEvents
 * on the event bus and a saved preference, while ToggleState events switch the refresh item's
 * spinner. Each instance that is not finishing is registered with FinishActivityHelper from
 * onCreate until onDestroy.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.ads.AdBanner;
import and.p2l.lib.ads.AdManager;
import and.p2l.lib.ads.actions.DrawOverAppsAction;
import and.p2l.lib.app.AppConfig;
import and.p2l.lib.event.SourceEvent;
import and.p2l.lib.provider.query.ProviderQuery.LogFilter;
import and.p2l.lib.ui.helper.FinishActivityHelper;
import and.p2l.lib.ui.helper.ThemeManager;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.albevex.ads.AdRegistry;
import com.albevex.ads.NativeAdController;
import com.albevex.base.flags.ToggleState;
import com.albevex.base.ui.BaseActivity;

import com.albevex.core.util.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppActivity extends BaseActivity {
    /**
     * When true, the ad step also waits for the HELP_WIZARD_COMPLETED preference; a subclass that
     * sets it false in its constructor skips the banner and native-ad step.
     */
    protected boolean showHelpWizard = true;

    protected boolean adsEnabled = true;

    @Override
    protected int getThemeRes() {
        return ThemeManager.getInstance().getCurrentThemeStyle();
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        AdRegistry.getInstance();
        ThemeManager.getInstance().getAdUnitId();
        AdRegistry.preload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdBanner.getInstance().initialize(this);

        // When the activity is already finishing, it is not registered and no ad work is done.
        if (!isFinishing()) {
            FinishActivityHelper.getInstance().register(this);

            /* Load Ad */
            if (AppConfig.shouldShowNewAds()) {
                if (showHelpWizard
                        && DefaultSettings.getPrefs().getBoolean(
                        "HELP_WIZARD_COMPLETED")) {
                    // The banner appears only when AdManager also agrees for this activity; the
                    // native ad, if its container is in the layout, is released and hidden whether
                    // or not the banner shows.
                    if (AdManager.shouldShowBanner(this)) AdBanner.getInstance().show(this);

                    final LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                    if (null != nativeAdContainer) {
                        NativeAdController.getInstance().release();
                        nativeAdContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the overlay permission screen: if permission is still not granted, the
        // pending overlay prompt is dismissed. Settings.canDrawOverlays exists only from API 23,
        // so the version check must come first.
        if (requestCode == DrawOverAppsAction.requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(this)
                    && AdManager.drawOverApps != null) {
                AdManager.drawOverApps.dismiss();
            }
        }
    }

    /**
     * Subclasses override this to choose the layout that initViews inflates into the template's
     * content container.
     */
    public int getContentLayoutId() {
        return R.layout.activity_template_content;
    }

    @Override
    public final void initViews() {
        // The content layout is attached to the container; a layout without contentContainer gets
        // no content inflated.
        final LinearLayout contentContainer = (LinearLayout) findViewById(R.id.contentContainer);
        if (null != contentContainer) {
            getLayoutInflater().inflate(getContentLayoutId(),
                    contentContainer, true);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_template;
    }

    @Override
    protected final int getContainerId() {
        return R.id.container_fragment_primary;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirror of the onCreate ad step, used only when new ads are off, so the banner is
        // reconsidered on every resume rather than once per creation.
        if (!AppConfig.shouldShowNewAds()) {
            if (showHelpWizard
                    && DefaultSettings.getPrefs().getBoolean(
                    "HELP_WIZARD_COMPLETED")) {
                if (AdManager.shouldShowBanner(this)) AdBanner.getInstance().show(this);

                final LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                if (null != nativeAdContainer) {
                    NativeAdController.getInstance().release();
                    nativeAdContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        FinishActivityHelper.getInstance().unregister(this);

        super.onDestroy();
    }

    /**
     * Delivered on the main thread through ThreadMode.MAIN, which setRefreshing needs because it
     * changes menu views.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleState stateEnabled) {
        setRefreshing(stateEnabled.enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The refresh item is consumed here with no action and the method returns true.
        if (id == R.id.menu_refresh) {
        } else {
            LogFilter filter = null;
            // For example, menu_filter_only_sms maps to LogFilter.ONLY_SMS; any id not listed
            // leaves filter null and is passed to the superclass.
            switch (id) {
                case R.id.menu_filter_all:
                    filter = LogFilter.ALL;
                    break;
                case R.id.menu_filter_only_calls:
                    filter = LogFilter.ONLY_CALLS;
                    break;
                case R.id.menu_filter_only_sms:
                    filter = LogFilter.ONLY_SMS;
                    break;
                case R.id.menu_filter_only_incoming_calls:
                    filter = LogFilter.ONLY_INCOMING_CALLS;
                    break;
                case R.id.menu_filter_only_outgoing_calls:
                    filter = LogFilter.ONLY_OUTGOING_CALLS;
                    break;
                case R.id.menu_filter_only_missed_calls:
                    filter = LogFilter.ONLY_MISSED_CALLS;
                    break;
            }

            if (null != filter) {
                // Posted sticky so subscribers that register later still receive the latest
                // filter; its label is saved under FILTER_RECENT_LOGS.
                eventBus.postSticky(new SourceEvent(filter));
                DefaultSettings.getPrefs().putString("FILTER_RECENT_LOGS", filter.getLabel());
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    public final int getFilterMenuResId() {
        return R.menu.filter_submenu;
    }

    /**
     * Does nothing until the options menu exists, or when it lacks menu_refresh. Enabled puts an
     * indeterminate progress view on the item and keeps it in the action bar; disabled removes the
     * view, sets it to never show as an action and hides it.
     */
    public final synchronized void setRefreshing(boolean enabled) {
        if (this.optionsMenu != null) {
            Logger.error("Refreshing Menu Item " + enabled);
            MenuItem refreshItem = this.optionsMenu
                    .findItem(R.id.menu_refresh);
            if (refreshItem != null) {
                if (enabled) {
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                    MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                    MenuItemCompat.setShowAsAction(refreshItem, MenuItem.SHOW_AS_ACTION_NEVER);
                }

                refreshItem.setVisible(enabled);
            }
        }
    }
}
