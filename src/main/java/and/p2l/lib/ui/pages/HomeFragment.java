/*
 * Hosts the home screen pager, with a locations tab, a contacts tab and, when CoreConfig enables
 * recent calls, a recent calls tab in front of them. The selected tab is saved in settings for the
 * next start and reported to HomeActivity. While the fragment exists it watches the contacts
 * provider through a throttled observer. On each change it drops cached contacts and profile
 * pictures, starts the pending-task service and restarts the loader of every page so the lists
 * reload.
 */
package and.p2l.lib.ui.pages;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.ServiceExecutePendingTasks;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.ui.BaseAppActivity;
import and.p2l.lib.ui.RecentLogFragment;
import and.p2l.lib.ui.ContactsFragment;
import and.p2l.lib.ui.HomeActivity;
import and.p2l.lib.ui.LocationsFragment;
import and.p2l.lib.ui.helper.ActivityContentObserver;
import and.p2l.lib.ui.helper.ThrottledContentObserver;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.ProfilePicHolder;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.albevex.base.ui.HeaderListFragment;
import com.albevex.base.ui.ListFragmentDelegate;
import com.albevex.base.ui.viewpager.ViewPagerFragment;
import com.albevex.core.util.CoreConfig;
import com.albevex.core.util.ServiceLauncher;

public final class HomeFragment extends ViewPagerFragment implements ActivityContentObserver.ChangeListener {
    private ThrottledContentObserver contactsObserver;
    private HomeActivity homeActivity;

    public final class HomePagerAdapter extends ViewPagerFragment.TabPagerAdapter {
        /**
         * Set by initFragments. The other init methods and filterContacts use it to shift every
         * later index by one.
         */
        boolean hasRecentTab;

        public HomePagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager, context);
        }

        @Override
        public final void tabSelected(View view) {
            super.tabSelected(view);
        }

        @Override
        protected final void initFragments() {
            // tabCount and hasRecentTab set here decide the array sizes in initTitles,
            // initWithContext and onInitComplete, and the slots they fill.
            tabCount = 2;
            if (CoreConfig.getInstance().isRecentCallsEnabled()) {
                tabCount++;
                this.hasRecentTab = true;
            }
        }

        @Override
        protected final void initTitles() {
            int i = 0;
            this.fragments = new Fragment[this.tabCount];
            if (this.hasRecentTab) {
                this.fragments[0] = new RecentLogFragment();
                i = 1;
            }
            // Example: with recent calls enabled the tabs are Recent, Locations and Contacts at 0,
            // 1 and 2. Without it, Locations and Contacts sit at 0 and 1.
            this.fragments[i] = new LocationsFragment();
            this.fragments[i + 1] = new ContactsFragment();
        }

        @Override
        protected final void initWithContext(Context context) {
            int i = 0;
            this.titles = new String[this.tabCount];
            if (this.hasRecentTab) {
                this.titles[0] = context.getString(R.string.title_recent_calls);
                i = 1;
            }
            this.titles[i] = context.getString(R.string.title_locations);
            this.titles[i + 1] = context.getString(R.string.title_contacts);
        }

        @Override
        protected final void onInitComplete() {
            int i = 0;
            this.tabIconIds = new int[this.tabCount];
            if (this.hasRecentTab) {
                this.tabIconIds[0] = R.drawable.ks_home_viewpager_recent;
                i = 1;
            }
            this.tabIconIds[i] = R.drawable.ks_home_viewpager_locations;
            this.tabIconIds[i + 1] = R.drawable.ks_home_viewpager_contacts;
        }

        public final void filterContacts(String token) {
            if (this.fragments != null) {
                int i = this.hasRecentTab ? 2 : 1;
                // Skipped when the fragments are not built yet or the slot is not a
                // ContactsFragment, so filtering too early does nothing.
                if (this.fragments.length > i && this.fragments[i] != null && (this.fragments[i] instanceof ContactsFragment)) {
                    ((ContactsFragment) this.fragments[i]).setFilter(token);
                }
            }
        }
    }

    @Override
    protected final ViewPagerFragment.TabPagerAdapter createAdapter() {
        this.adapter = new HomePagerAdapter(getActivity().getFragmentManager(), getActivity());
        return adapter;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.homeActivity = (HomeActivity) getActivity();
        // The Handler is bound to the thread running onCreate, and this fragment is the change
        // listener. The registration is undone in onDestroy.
        this.contactsObserver = new ThrottledContentObserver(this, getActivity(), new Handler());
        this.contactsObserver.registerUri(ContactsContract.Contacts.CONTENT_URI);
    }

    @Override
    public final void onDestroy() {
        this.contactsObserver.unregisterObserver();
        super.onDestroy();
    }

    @Override
    public final int getStartPage() {
        // HOME_TAB must hold a decimal integer string, or Integer.parseInt throws. Example: "3"
        // with HOME_TAB_LAST_OPEN 2 gives 2, while "5", or a saved value of -1, falls back to 1.
        int page = Integer.parseInt(DefaultSettings.getInstance().getString("HOME_TAB"));
        // 3 means "last opened tab"
        if (page == 3) {
            page = DefaultSettings.getInstance().getInt("HOME_TAB_LAST_OPEN");
        }
        if (page < 0 || page > 2) {
            return 1;
        }
        return page;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, container, savedInstanceState);
    }

    @Override
    public final void onPageSelected(int i) {
        // Saved on every page change so a HOME_TAB of 3 can reopen this page on the next start.
        DefaultSettings.getInstance().putInt("HOME_TAB_LAST_OPEN", i);
        this.homeActivity.updateMenuState(i);
        super.onPageSelected(i);
    }

    @Override
    public final void onContentChanged() {
        ContactCache.clearContacts();
        ProfilePicHolder.getInstance().recycle();
        ServiceLauncher.startServiceWithExtras(ApplicationMain.appContext, ServiceExecutePendingTasks.class, "skipCheckLastSyncTime", Boolean.valueOf(false));
        if (this.adapter != null) {
            Fragment[] fragments = adapter.fragments;
            for (int i = 0; i < fragments.length; i++) {
                // Every page is treated as a HeaderListFragment. Empty slots, and a call made
                // while no activity is attached, are skipped.
                HeaderListFragment headerListFragment = (HeaderListFragment) fragments[i];

                BaseAppActivity baseAppFragmentActivity = ((BaseAppActivity) getActivity());
                if (headerListFragment != null && baseAppFragmentActivity != null) {
                    ListFragmentDelegate listControllerNotifier = headerListFragment.listController;
                    int loaderId = listControllerNotifier.getLoaderId();
                    LoaderManager loaderManager = headerListFragment.getLoaderManager();
                    // Pages whose loader id is 0 are skipped. The others restart with the fragment
                    // itself as the loader callbacks and no arguments.
                    if (null != loaderManager && 0 != loaderId) {
                        // Caught for each page so that one failed restart is printed and reported
                        // to Crashlytics without stopping the rest.
                        try {
                            loaderManager.restartLoader(loaderId, null, headerListFragment);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }
                }
            }
        }
    }
}
