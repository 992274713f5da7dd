/*
 * Screen for one call entry: its list comes from CallEntryFragment, and on first creation it may
 * add a CallLogFragment of recent calls and show an interstitial ad when opened from a
 * notification. An SMS-sent broadcast reloads the recent-calls list, and pressing back after
 * arriving from a notification shows a rating prompt.
 */
package and.p2l.lib.ui;

import and.phone2location.R;

import android.app.FragmentManager;
import android.os.Bundle;

import com.albevex.ads.AdController;
import com.albevex.base.notify.RatingPrompt;
import com.albevex.base.ui.HeaderListFragment;
import com.albevex.base.ui.ListFragmentDelegate;
import com.albevex.core.util.CoreConfig;

public class CallEntryActivity extends BaseAppActivity {
    HeaderListFragment entryFragment;

    boolean fromNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Check if user comes from noti
         */
        boolean canShowAd = false;
        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            String isNoti = bundle.getString("isNotification");
            // Only the extra value "yes" counts; a missing bundle or extra leaves both the ad and
            // the rating prompt off.
            canShowAd = isNoti != null && isNoti.equals("yes");
        }

        this.fromNotification = canShowAd;

        // On recreation the fragment manager restores the added fragment, so it is not added
        // twice; entryFragment then stays null and broadcasts do not reload it.
        if(null == savedInstanceState) {

            if(CoreConfig.getInstance().isRecentCallsEnabled()) {

                this.entryFragment = new CallLogFragment();
                final Bundle extras = BaseAppActivity.bundleFromIntent(getIntent());
                this.entryFragment.setArguments(extras);

                final FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .add(R.id.container_phone_number_recent_calls,
                                this.entryFragment)
                        .commit();

            }

            /* Show Ad
             */
            if(canShowAd) {
                AdController.getInstance().interstitialAd.show();
            }
        }
    }

    @Override
    protected final ListFragmentDelegate createListHelper() {
        return new CallEntryFragment().listController;
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed and consumes the press; only otherwise can the rating prompt
        // appear before normal back navigation.
        if(closeDrawerIfOpen()) {

        } else {
            if(fromNotification) {
                RatingPrompt.showRatingPrompt(this);
            }

            /* Follow backstack
             */
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final int getMenuResId() {
        return R.menu.filter;
    }

    @Override
    protected final String[] getReceiverActions() {
        // Receiving this action calls onBroadcastReceived, which restarts the recent-calls loader
        // when that fragment exists.
        return new String[]{
                "ACTION_SMS_SENT_SUCCESS",
        };
    }

    @Override
    protected final void onBroadcastReceived() {
        if (this.entryFragment != null) {
            this.entryFragment.restartLoader();
        }
    }

}
