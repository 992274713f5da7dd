/*
 * Navigation drawer list. A HeaderCursorLoader builds an in-memory cursor of rows (id, title, icon
 * resource id), some of them depending on build type, store and app config, and DrawerAdapter
 * inflates and binds header or item rows from it. The icon resource id in the third column
 * identifies each entry. Binding uses it to attach the theme switcher to the theme row, and clicks
 * dispatch on it to start activities, open the store, share or slide out the switcher. The drawer
 * view is sized to 65% of the screen width.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.utils.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.base.flags.StateHolder;
import com.albevex.base.notify.RatingPrompt;
import com.albevex.base.ui.HeaderListFragment.HeaderAwareAdapter;
import com.albevex.core.analytics.AnalyticsTracker;
import com.albevex.core.util.AppConfig;
import com.albevex.core.util.MarketLauncher;
import com.albevex.core.util.ShareHelper;

/**
 * Fragment presenting the entries of the navigation drawer and handling
 * clicks on them.
 */
public class NavigationDrawerFragment extends BaseListFragment {

    /**
     * Manages the theme switching entry of the drawer.
     */
    private ThemeSwitcher themeSwitcher;

    /**
     * The switcher is created here so it exists before onCreateView builds its buttons and before
     * any row binds to it.
     */
    public NavigationDrawerFragment() {
        super();
        themeSwitcher = new ThemeSwitcher();
    }

    public static interface Columns {
        /**
         * The adapter and click handler read columns by position: 1 is the title and 2 the icon
         * resource id, so this order must not change.
         */
        static final String[] COLUMNS = new String[]{
                "_id",
                "name",
                "icon"
        };


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HeaderCursorLoader(getActivity(), Columns.COLUMNS, null, headerPositions, null) {
            // Per loader instance, so each load numbers its rows from 1; for example, with blocked
            // numbers disabled, Search Number gets 1 and Settings 2.
            private int nextId = 0;

            @Override
            protected final void fillFromSource() {
                addItem("Search Number", R.drawable.ks_slider_search_number);
                if (AppConfig.getInstance().isBlockedEnabled()) {
                    addItem("Blocked Numbers", R.drawable.ks_slider_block);
                }
                addItem("Settings", R.drawable.ks_slider_settings);
                addItem("Switch Theme", R.drawable.ks_slider_switch_theme);
                // Unlock Premium appears only in the free build and only outside the amazon and
                // samsung markets.
                if (!ApplicationMain.isPro && !MarketLauncher.isMarket("amazon")
                        && !MarketLauncher.isMarket("samsung")) {
                    addItem("Unlock Premium", R.drawable.ks_slider_unlock_premium);
                }
                addItem("Help", R.drawable.ks_slider_help);
                addItem("About", R.drawable.ks_slider_info);
                // Rate App needs RatingPrompt.enabled as well as a market other than amazon or
                // samsung.
                if (!MarketLauncher.isMarket("amazon")
                        && !MarketLauncher.isMarket("samsung")
                        && RatingPrompt.enabled) {
                    addItem("Rate App", R.drawable.ks_slider_rate);
                }
            }

            private void addItem(String title, int resId) {
                // Every cell is a string, so the icon id is written as text and turned back into
                // an int with Integer.parseInt when binding and handling clicks.
                String[] parms = new String[Columns.COLUMNS.length];
                parms[0] = "" + (++nextId);
                parms[1] = title;
                parms[2] = String.valueOf(resId);
                appendRow(parms, null);
            }
        };

    }

    /**
     * Caches the title view found in newView; bindView gets it back from the view tag.
     */
    final static class DrawerItemHolder {
        TextView title;
    }

    @Override
    public final int getLoaderId() {
        // Identifies this fragment's loader in the loader manager, which keeps loaders apart by
        // id.
        return 101;
    }

    @Override
    protected final boolean shouldRemoveDividers() {
        return false;
    }

    public final class DrawerAdapter extends HeaderAwareAdapter {

        public DrawerAdapter(Context context) {
            super(context);
        }

        @Override
        public final synchronized void bindView(View view, Context context, Cursor cursor) {

            if (cursor != null) {

                if (isHeaderPosition(cursor)) {
                    TextView textView = (TextView) view.findViewById(R.id.titleNavDrawerHeader);
                    if (textView != null)
                        textView.setText(extractSectionText(cursor));
                } else {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof DrawerItemHolder) {
                        DrawerItemHolder holder = (DrawerItemHolder) tag;
                        if (holder != null) {
                            if ((holder.title != null)) {
                                holder.title.setText(cursor.getString(1));
                                // addItem always writes a numeric string here, so the parse
                                // succeeds for every row this loader builds.
                                int resId = Integer.parseInt(cursor.getString(2));
                                Drawable icon = NavigationDrawerFragment.this.getResources().getDrawable(resId);
                                holder.title.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                                // Rows are recycled between entries, so the switcher follows the
                                // theme entry and leaves a row rebound to another one.
                                if (resId == R.drawable.ks_slider_switch_theme) {
                                    themeSwitcher.attachTo((ViewGroup) view);
                                } else if (((ViewGroup) view).getChildCount() > 1) {
                                    ((ViewGroup) view).removeViewAt(1);
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Header and item rows use different layouts, so the header check decides both the
            // layout and whether a holder is attached.
            int contentId = 0;
            boolean isHeader = isHeaderPosition(cursor);
            if (isHeader) {
                contentId = R.layout.list_item_navigation_drawer_header;
            } else {
                contentId = R.layout.list_item_navigation_drawer;
            }

            LayoutInflater inflater = NavigationDrawerFragment.this.getActivity().getLayoutInflater();
            View view = inflater.inflate(contentId, parent, false);
            if (!isHeader) {

            /*
             * Manage theme view separately from regular menu items
			 */
                int resId = Integer.parseInt(cursor.getString(2));
                // Attached at creation too, so the theme row shows the switcher even before
                // bindView runs.
                if (resId == R.drawable.ks_slider_switch_theme) { // theme view
                    themeSwitcher.attachTo((ViewGroup) view);
                }
                // Only item rows get a holder; header rows have no tag, which matches bindView's
                // header branch.
                DrawerItemHolder holder = new DrawerItemHolder();
                holder.title = ((TextView) view.findViewById(R.id.title_navigation_drawer));
                view.setTag(holder);
            }
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call super after adapter setup
        adapter = new DrawerAdapter(getActivity());
        applyIntentExtras();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The background comes from the appColorBackground attribute of the current theme.
        root.setBackgroundColor(UiUtils.getThemeColor(getActivity(), R.attr.appColorBackground));
        LinearLayout belowList = (LinearLayout) root.findViewById(R.id.below_list);
        if (belowList != null) {
            belowList.setVisibility(View.GONE);
        }
        // The theme buttons are built with this inflater before the theme row is attached to them.
        themeSwitcher.buildThemeButtons(getActivity(), inflater);
        FrameLayout listTop = (FrameLayout) root.findViewById(R.id.list_top_layout);
        if (listTop != null) {
            // The drawer takes 65% of the screen width
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
            ViewGroup.LayoutParams layoutParams = listTop.getLayoutParams();
            // Fresh match-parent params are created when the list top has none, so the width can
            // still be set.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layoutParams.width = width;
            listTop.setLayoutParams(layoutParams);
            root.setLayoutParams(layoutParams);
        }
        return root;
    }

    /**
     * Clicks on header rows are ignored. The theme entry keeps the drawer open and slides out the
     * switcher. Every other entry ends with the CLOSE_DRAWER StateHolder step, and the clicked row is
     * marked checked.
     */
    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {
        boolean closeDrawer = true;
        if (!((DrawerAdapter) adapter).isHeaderPosition(position)) {
            Cursor cursor = (Cursor) adapter.getItem(position);
            // Entries are matched by icon resource id, not by title or row id, so each drawable
            // must stay unique to one entry.
            final int resId = Integer.parseInt(cursor.getString(2));
            if (getActivity() instanceof HomeActivity) {
                getActivity();
            }
            if (resId == R.drawable.ks_slider_search_number) {
                trackClick("Search");
                startActivity(new Intent(getActivity(), SearchActivity.class));
            } else if (resId == R.drawable.ks_slider_help) {
                trackClick("Help");
                startActivity(new Intent(getActivity(), HelpActivity.class));
            } else if (resId == R.drawable.ks_slider_block) {
                trackClick("Blocked");
                startActivity(new Intent(getActivity(), BlockedActivity.class));
            } else if (resId == R.drawable.ks_slider_rate) {
                trackClick("Rate App");
                MarketLauncher.openMarket(getActivity(),null);
            } else if (resId == R.drawable.ks_slider_unlock_premium) {
                trackClick("Unlock Premium");
                startActivity(new Intent(getActivity(), UnlockPremiumActivity.class));
            } else if (resId == R.drawable.ks_slider_settings) {
                trackClick("Settings");
                startActivity(new Intent(getActivity(), SettingsMainActivity.class));
            } else if (resId == R.drawable.ks_slider_info) {
                trackClick("About");
                startActivity(new Intent(getActivity(), AboutActivity.class));
            } else if (resId == R.drawable.ks_slider_switch_theme) { // theme view
                themeSwitcher.slideOut();
                closeDrawer = false; // dont close drawer
            } else if (resId == R.drawable.finance_app_small) {
                trackClick("Try New App");
                MarketLauncher.openMarket(getActivity(), "com.example.finance");

            } else if (resId == R.drawable.ks_slider_share) {
                trackClick("Share App");
                ShareHelper.getInstance().share(getActivity(), ApplicationMain.storeUrl);
            } else if (resId == R.drawable.ks_slider_invite_friends) {
                trackClick("Invite Friends");

            }
            if (closeDrawer) {
                eventBus.post(new StateHolder(StateHolder.ModeFlags.CLOSE_DRAWER));
            }
            // The clicked row is checked after the action, also for the theme row, whose click
            // keeps the drawer open.
            getListView().setItemChecked(position, true);
        }
    }

    private static void trackClick(String s) {
        // Logged with category "SlidingMenu", action "Clicked" and the entry name as label.
        AnalyticsTracker.getInstance().trackEvent("SlidingMenu", "Clicked", s);
    }


}
