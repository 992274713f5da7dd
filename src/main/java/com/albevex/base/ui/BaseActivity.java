/*
 * Template for screens. onCreate calls the hooks in a fixed order: theme, layout, initViews,
 * action bar, drawer, title, list fragment, receiver. The menu callback then adds the filter
 * submenu and the search listener. The menu and the drawer are kept in fields so the helper
 * methods can reach them later. Bus events arrive only between onStart and onStop, and the
 * receiver lives from onCreate to onDestroy.
 */
package com.albevex.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.albevex.base.R;
import com.albevex.base.flags.StateHolder;
import com.albevex.base.flags.ToggleState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens: theme, layout, the fragment of the list helper in the container,
 * options menu with filter submenu and search, an optional drawer, broadcast receivers and the
 * event bus. Subclasses override the hooks; a hook returning 0 or null turns its part off.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Null until onCreateOptionsMenu runs; setMenuItemVisible depends on that check.
     */
    protected Menu optionsMenu;

    /**
     * The process-wide default bus, so a post from any component reaches every started screen.
     */
    protected EventBus eventBus = EventBus.getDefault();

    protected ListFragmentDelegate listHelper;

    protected DrawerLayout drawerLayout;


    /**
     * Registered in onCreate and unregistered in onDestroy. It stays null when getReceiverActions
     * gives null, so onDestroy skips it.
     */
    private BroadcastReceiver receiver;

    /**
     * Copies an intent's data URI (under "_uri") and its extras into a new Bundle. A null intent
     * gives an empty Bundle.
     */
    public static Bundle bundleFromIntent(Intent intent) {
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
            // Extras go in after the URI, so an extra that is itself named "_uri" replaces the
            // intent's data.
            arguments.putAll(extras);
        }

        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate creates the window.
        applyTheme();
        super.onCreate(savedInstanceState);

        // 0 leaves the content view to the subclass. The hook is called twice, so it must return
        // the same value both times.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        initViews();

        final ActionBar actionBar = getSupportActionBar();
        // Removes the action bar shadow unless the screen asks for it; screens without an action
        // bar are skipped.
        if (actionBar != null && !useActionBarElevation()) {
            actionBar.setElevation(0);
        }

        if (getDrawerLayoutId() != 0) {
            drawerLayout = (DrawerLayout) findViewById(getDrawerLayoutId());
        }

        // EXTRA_TITLE from the intent overrides the activity label.
        final String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // Built before the container check, so listHelper is set even when getContainerId is 0 and
        // no fragment is added.
        listHelper = createListHelper();
        // After recreation the helper's fragment takes the place of the one the framework restored.
        if (listHelper != null && getContainerId() != 0) {
            // replace drops whatever fragment the container held; commit only schedules the
            // change.
            getFragmentManager().beginTransaction()
                    .replace(getContainerId(), listHelper.fragment).commit();
            if (savedInstanceState != null) {
                // On recreation the transaction runs at once instead of later, so the new fragment
                // is in place by the end of onCreate.
                getFragmentManager().executePendingTransactions();
            }
        }

        final String[] actions = getReceiverActions();
        if (actions != null) {
            final IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every listed action ends in the same hook, which is not told which action
                    // arrived.
                    onBroadcastReceived();
                }
            };
            // From Android 13 on, the receiver is registered as not exported, so broadcasts from
            // other apps do not reach it. Older versions take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop. EventBus rejects a second register of the same
        // subscriber and needs @Subscribe methods, which this class declares.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws for a receiver that was never registered, hence the null
        // check.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Sets the theme from getThemeRes; 0 keeps the manifest theme.
     */
    protected void applyTheme() {
        final int themeResId = getThemeRes();
        if (themeResId != 0) {
            setTheme(themeResId);
        }
    }

    protected int getThemeRes() {
        return 0;
    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Runs right after the layout is set.
     */
    public void initViews() {
    }

    /**
     * Id of the view the list helper's fragment is added to.
     */
    protected int getContainerId() {
        // 0 here, or null from createListHelper, means no fragment is added.
        return 0;
    }

    protected int getDrawerLayoutId() {
        return 0;
    }

    protected ListFragmentDelegate createListHelper() {
        return null;
    }

    /**
     * 0 means no menu resource is inflated, but the filter and search lookups still run on
     * whatever the menu holds.
     */
    public int getMenuResId() {
        return 0;
    }

    /**
     * Menu put into the submenu of the menu_filter item, when the screen's menu has one.
     */
    public int getFilterMenuResId() {
        return 0;
    }

    public boolean useActionBarElevation() {
        return false;
    }

    protected String[] getReceiverActions() {
        return null;
    }

    /**
     * Called when one of the getReceiverActions broadcasts arrives.
     */
    protected void onBroadcastReceived() {
    }

    /**
     * Called with the text of the menu_search view whenever it changes.
     */
    public void onSearchQueryChanged(String query) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Stored before inflating, so setMenuItemVisible can use it once this returns.
        optionsMenu = menu;
        if (getMenuResId() != 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }

        final MenuItem filterItem = menu.findItem(R.id.menu_filter);
        // Only an item that already has a submenu gets the filter entries; a plain menu_filter
        // item is left alone.
        if (filterItem != null && filterItem.hasSubMenu() && getFilterMenuResId() != 0) {
            getMenuInflater().inflate(getFilterMenuResId(), filterItem.getSubMenu());
        }

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The instanceof check skips a search item whose action view is missing or of another
        // type.
        if (searchItem != null && MenuItemCompat.getActionView(searchItem) instanceof SearchView) {
            ((SearchView) MenuItemCompat.getActionView(searchItem)).setOnQueryTextListener(
                    new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Submit and change both go to the same hook. Returning true marks the
                            // event as handled, so the search view takes no further action.
                            onSearchQueryChanged(query);
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            onSearchQueryChanged(newText);
                            return true;
                        }
                    });
        }
        return true;
    }

    /**
     * Does nothing until the options menu exists or when it has no such item.
     */
    protected final void setMenuItemVisible(int itemId, boolean visible) {
        if (optionsMenu != null) {
            final MenuItem item = optionsMenu.findItem(itemId);
            if (item != null) {
                item.setVisible(visible);
            }
        }
    }

    /**
     * @return true when the drawer was open and is now closing
     */
    protected final boolean closeDrawerIfOpen() {
        // Only the drawer on the start edge is checked; a drawer on the end edge is ignored.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public final void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Posted by the drawer's rows: CLOSE_DRAWER closes the drawer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateHolder state) {
        // value is tested as a bit set, so CLOSE_DRAWER still closes the drawer when combined with
        // other flags. MAIN delivery runs this on the UI thread, as view calls require.
        if ((state.value & StateHolder.ModeFlags.CLOSE_DRAWER) != 0) {
            closeDrawerIfOpen();
        }
    }

    /**
     * Posted to show or hide the refresh indicator; BaseAppActivity shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleState state) {
    }
}
