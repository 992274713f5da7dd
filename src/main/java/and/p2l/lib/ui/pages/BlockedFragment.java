/*
 * Shows the blocking screens as a tabbed pager: blocked numbers, blocked call logs and, only while
 * the app is the default SMS app, blocked SMS logs. The adapter fills three parallel arrays
 * (fragments, titles and tab icons), each sized by pageCount. Index 2 is filled only under the
 * same default-SMS check that makes the size 3, so the extra slot is always set when it exists.
 */
package and.p2l.lib.ui.pages;

import and.phone2location.R;
import and.p2l.lib.ui.BlockedLogsFragment;
import and.p2l.lib.ui.BlockedNumbersFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevex.base.ui.viewpager.ViewPagerFragment;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;

public final class BlockedFragment extends ViewPagerFragment {


    protected final class BlockedPagerAdapter extends ViewPagerFragment.TabPagerAdapter {
        public BlockedPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager, context);
        }

        private int pageCount() {
            // Two tabs normally, three when the app is the default SMS app.
            return !DefaultSmsHelper.getInstance().isDefaultSmsApp() ? 2 : 3;
        }

        @Override
        protected final void initTitles() {
            fragments = new Fragment[pageCount()];
            fragments[0] = new BlockedNumbersFragment();
            fragments[1] = new BlockedLogsFragment();
            Bundle bundle = new Bundle(1);
            // Both log tabs use BlockedLogsFragment, and the BlockedLogsType argument tells them
            // apart: 14 here, 15 for the SMS tab.
            bundle.putInt("BlockedLogsType", 14);
            fragments[1].setArguments(bundle);
            if (DefaultSmsHelper.getInstance().isDefaultSmsApp()) {
                fragments[2] = new BlockedLogsFragment();
                Bundle bundle1 = new Bundle(1);
                bundle1.putInt("BlockedLogsType", 15);
                fragments[2].setArguments(bundle1);
            }
        }

        @Override
        protected final void initWithContext(Context context) {
            // Titles follow the same order as the fragments, so tab n's title belongs to fragment
            // n.
            titles = new String[pageCount()];
            titles[0] = context.getString(R.string.title_blocked_numbers);
            titles[1] = context.getString(R.string.title_blocked_logs_call);
            if (DefaultSmsHelper.getInstance().isDefaultSmsApp())
                titles[2] = context.getString(R.string.title_blocked_logs_sms);
        }

        @Override
        protected final void onInitComplete() {
            tabIconIds = new int[pageCount()];
            tabIconIds[0] = R.drawable.ks_blocked_viewpager_numbers;
            tabIconIds[1] = R.drawable.ks_blocked_viewpager_call_log;
            // The SMS tab reuses the call-log icon.
            if (DefaultSmsHelper.getInstance().isDefaultSmsApp())
                tabIconIds[2] = R.drawable.ks_blocked_viewpager_call_log;
        }
    }

    @Override
    protected final ViewPagerFragment.TabPagerAdapter createAdapter() {
        adapter = new BlockedPagerAdapter(getActivity().getFragmentManager(), getActivity());
        return adapter;
    }

    @Override
    protected final int getStartPage() {
        // Always opens on the blocked numbers tab.
        return 0;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, container, savedInstanceState);
    }


}
