/*
 * Builds the single-pane screen in onCreate. It requests the action-bar feature before
 * BaseActivity's setup, then inflates the layout, installs the custom action-bar view and title,
 * and sets up the SlidingMenu behind the content. On a fresh start it adds the subclass's
 * createFragment result to content_frame and a MenuFragment to menu_frame. The overrides c, d and
 * e call updateActionBarIcon: e passes true, and c and d pass false. ScreenTracker follows resume,
 * pause and destroy while trackingEnabled is true, and PurchaseMessageHandler restarts the app on
 * purchase codes 1 and 2.
 */
package and.p2l.lib.ui;

import and.common.tracking.ScreenTracker;
import and.common.tracking.TrackingState;
import and.common.util.analytics.EventTracker;
import and.p2l.lib.R;
import and.p2l.lib.utils.AlarmScheduler;
import and.p2l.lib.utils.ThemeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Method;

/**
 * The base class for all the Activities that use single-pane layout
 */
public abstract class BaseSinglePaneActivity extends BaseActivity implements SlidingMenu.b,
        SlidingMenu.c, SlidingMenu.d {
    /**
     * Set only on a fresh creation; after a restore it stays null because the fragment manager
     * brings back the fragments itself.
     */
    private Fragment contentFragment;
    /**
     * Created on the main thread in onCreate; the messages it receives must carry the Activity in
     * obj.
     */
    protected Handler purchaseHandler;
    /**
     * A subclass that clears this skips all ScreenTracker calls and gets TrackingState.update on
     * resume instead.
     */
    protected boolean trackingEnabled =  true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature((long) Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the superclass setup, no views or fragments
        // are built.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_single_pane);

        purchaseHandler = new PurchaseMessageHandler();
        setupActionBar();
        // Analytics
        if (getIntent().getBooleanExtra("isGCM", false)) {
            EventTracker.getInstance().trackEvent("GCM", "Stats", "Opened");
        }

        // Setting the title text view
        CharSequence title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        // The intent's EXTRA_TITLE wins; the activity's own title is the fallback.
        if (title == null) {
            title = this.getTitle();
        }
        if (title != null) {
            setTitleText(title.toString());
        }

        SlidingMenu slidingMenu = getSlidingMenu();
        int layoutViewId = R.id.menu_frame;
        // When the inflated layout already contains menu_frame, only an empty view goes behind.
        // Otherwise the menu_frame layout is inflated as the behind view, so menu_frame exists in
        // both cases for the MenuFragment.
        if (findViewById(layoutViewId) == null) {
            int layoutId = R.layout.menu_frame;
            setBehindContentView(getLayoutInflater().inflate(layoutId, null));

            slidingMenu.a(true);

        } else {
            // add an empty behind view
            setBehindContentView(new View(this));

            slidingMenu.a(false);
        }

        // customize the SlidingMenu
        slidingMenu.b(2);
        slidingMenu.a((SlidingMenu.b) this);
        slidingMenu.a((SlidingMenu.d) this);
        // 65% of the screen width
        double offset = 0.65d;
        // Example: on a 720-pixel-wide screen, (int) (0.65 × 720) = 468 is passed.
        slidingMenu.a((int) (offset * getScreenWidth()));
        // getDimension returns pixels as a float; the cast below drops the fraction.
        float shadowWidth = slidingMenu.getResources().getDimension(
                R.dimen.slidingmenu_shadow_width);
        slidingMenu.d((int) shadowWidth);
        slidingMenu.c(R.drawable.slidingmenu_shadow);
        slidingMenu.a(0.25f);
        slidingMenu.b(0.25f);

        n();

        // Only on a fresh start; after recreation the fragment manager restores the fragments, and
        // adding them again would duplicate them.
        if (savedInstanceState == null) {
            contentFragment = createFragment();
            // Returning here also skips the home-icon layout change at the end of onCreate.
            if (contentFragment == null) {
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // The fragment receives the intent's data under "_uri" along with all its extras,
            // through extrasFromIntent.
            contentFragment.setArguments(extrasFromIntent(getIntent()));
            ft.add(R.id.content_frame, contentFragment);
            ft.commit();

            // add the menu fragment
            ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.menu_frame, new MenuFragment());
            ft.commit();
        }

        int defAndroidActionBarId;
        // From API 11 the platform's home view id is used; earlier versions use the library's
        // home_icon. Either way the view is made to fill its FrameLayout parent with no margins.
        if (Build.VERSION.SDK_INT >= 11) {
            defAndroidActionBarId = android.R.id.home;
        } else {
            defAndroidActionBarId = R.id.home_icon;
        }
        ImageView homeIcon = (ImageView) findViewById(defAndroidActionBarId);
        if (homeIcon != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeIcon.getLayoutParams();

            params.bottomMargin = 0;
            params.topMargin = 0;
            params.rightMargin = 0;
            params.leftMargin = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            homeIcon.setLayoutParams(params);
        }
    }

    @SuppressWarnings("deprecation")
    private int getScreenWidth() {
        int screenWidth = 0;
        // Screen width (for use of sliding menu)
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        try {
            Class[] paramTypes = new Class[1];
            paramTypes[0] = Point.class;
            Point point = new Point();
            Method method = Display.class.getMethod("getSize", paramTypes);
            method.invoke(display, point);
            screenWidth = point.x;
        } catch (Exception e1) {
            screenWidth = display.getWidth();
        }

        return screenWidth;
    }

    /**
     * May return null, in which case no content or menu fragment is added.
     */
    protected abstract Fragment createFragment();

    @Override
    public void onResume() {
        super.onResume();
        // With tracking off, only TrackingState.update runs, and pause and destroy do nothing for
        // tracking.
        if (trackingEnabled) {
            ScreenTracker.getInstance();
            ScreenTracker.resume();
        } else {
            TrackingState.getInstance();
            TrackingState.update();
        }
    }

    @Override
    protected void onPause() {
        if (trackingEnabled) {
            ScreenTracker.getInstance();
            ScreenTracker.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (trackingEnabled) {
            ScreenTracker.getInstance();
            ScreenTracker.destroy();
        }

        super.onDestroy();
    }

    @Override
    public final void c() {
        updateActionBarIcon(false);
        SlidingMenu menu = getSlidingMenu();
        menu.a((SlidingMenu.b) this);
        menu.a((SlidingMenu.c) null);
    }

    @Override
    public final void d() {
        updateActionBarIcon(false);
    }

    @Override
    public final void e() {
        updateActionBarIcon(true);
    }

    /**
     * Updates the action bar icon and the up state depending on whether the
     * sliding menu is showing.
     */
    protected final void updateActionBarIcon(boolean isMenuShowing) {
        if (getSupportActionBar() != null) {
            int defaultIconResId = R.attr.homeIcon;
            int expandedIconResId = R.attr.homeIconMenuShowing;
            int iconResId = isMenuShowing ? expandedIconResId : defaultIconResId;
            int iconId = ThemeUtils.resolveResourceId(getTheme(), iconResId);
            getSupportActionBar().setIcon(iconId);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isMenuShowing);
        }
    }

    /**
     * onCreate calls this before setTitleText, which then looks up action_bar_title.
     */
    protected final void setupActionBar() {
        if (getSupportActionBar() != null) {
            // Show the action bar, in case it's hidden
            getSupportActionBar().show();

            int layoutId = R.layout.actionbar_custom;
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setCustomView(layoutId);
        }
    }

    /**
     * Sets the text of the title text view for the provided string
     */
    protected final void setTitleText(String title) {
        int textViewId = R.id.action_bar_title;
        TextView titleView = (TextView) findViewById(textViewId);
        // A missing view or a null title leaves the text unchanged.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }


    /**
     * Static, so it holds no activity; the Activity to restart comes from msg.obj. Codes 1 and 2
     * restart with their own message, and any other code does nothing.
     */
    public static class PurchaseMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            boolean toRestart = false;
            String message = "Restarting app..";
            switch (msg.what) {
                case 1:
                    message = "Purchase successful. Restarting app..";
                    toRestart = true;
                    break;

                case 2:
                    message = "Already purchased. Restarting app..";
                    toRestart = true;
                    break;
            }
            if (toRestart) {
                AlarmScheduler.restartApp((Activity) msg.obj, message);
            }
        }
    }
}
