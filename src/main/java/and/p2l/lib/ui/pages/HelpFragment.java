/*
 * Runs the help wizard: a pager of help slides with a page indicator, a strip of hint views that
 * scrolls with the pager, and a skip button that can turn into Close. Page events reach this
 * fragment through the indicator, which updates the skip label and scrolls the hints. Touches on
 * the root layout are passed to the pager, so a swipe anywhere turns pages. The
 * HELP_WIZARD_COMPLETED setting decides first-run behaviour: before it is set, opening the wizard
 * starts the pending-task service and finishing sets the flag and opens HomeActivity. Afterwards,
 * finishing only closes the activity.
 */
package and.p2l.lib.ui.pages;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.app.ServiceExecutePendingTasks;
import and.p2l.lib.ui.HelpSlideFragment;
import and.p2l.lib.ui.HomeActivity;
import and.p2l.lib.utils.DefaultSettings;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.albevex.base.ui.viewpager.ViewPagerFragment;
import com.albevex.base.ui.widget.CustomButton;
import com.albevex.core.util.ServiceLauncher;
import com.viewpagerindicator.CirclePageIndicator;

public final class HelpFragment extends ViewPagerFragment implements View.OnTouchListener {

    protected final class HelpPagerAdapter extends ViewPagerFragment.TabPagerAdapter {
        public HelpPagerAdapter(FragmentManager fragmentManager,Context context)

        {
            super(fragmentManager,context);
        }
        @Override
        protected final void initTitles() {
            // getItem and getCount below do not read this array. Each page gets a fresh
            // HelpSlideFragment, and the page count follows HelpSlideFragment.slideImages.
            this.fragments=new Fragment[5];
        }

        @Override
        public final Fragment getItem(int index) {
            HelpSlideFragment helpSlideFragment = new HelpSlideFragment();
            Bundle bundle = new Bundle(1);
            // The slide learns which page it is from the position argument.
            bundle.putInt("position", index);
            helpSlideFragment.setArguments(bundle);
            return helpSlideFragment;
        }

        @Override
        public final int getCount() {
            return HelpSlideFragment.slideImages.length;
        }
    }

    /**
     * Hint views laid side by side. Found in onCreateView and scrolled in onPageScrolled.
     */
    LinearLayout helpHints;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected final ViewPagerFragment.TabPagerAdapter createAdapter() {
        adapter=new HelpPagerAdapter(getActivity().getFragmentManager(),getActivity());
        return adapter;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_viewpager_help;
    }

    @Override
    public final void setupTabs() {
        CirclePageIndicator indicatorController = (CirclePageIndicator) container.findViewById(R.id.indicator);
        indicatorController.setViewPager(pager);
        // The indicator becomes the pager's listener and forwards page changes to this fragment's
        // onPageSelected and onPageScrolled.
        indicatorController.setOnPageChangeListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container2, Bundle bundle) {
        super.onCreateView(layoutInflater, container2, bundle);
        // Uses the inherited container filled by super.onCreateView, not the container2 parameter.
        this.helpHints = (LinearLayout) container.findViewById(R.id.help_hints);
        final RelativeLayout rootLayout = (RelativeLayout) container.findViewById(R.id.help_root_layout);
        rootLayout.setOnTouchListener(this);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressLint({"NewApi"})
            public final void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, and older versions
                // need the older name. The listener is removed first so the width fix runs only
                // once, after the root width is known.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Each hint takes the full width of the root layout
                for (int i = 0; i < helpHints.getChildCount(); i++) {
                    helpHints.getChildAt(i).getLayoutParams().width = rootLayout.getWidth();
                }
                helpHints.requestLayout();
            }
        });
        // Page 0 shows the layout's label unless the wizard was already completed, in which case
        // Close shows from the start.
        updateSkipLabel(0);
        ((CustomButton) container.findViewById(R.id.skipButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finishWizard();
            }
        });
        // First run only: starts the pending-task service (with the last-sync-time check, as
        // HomeActivity's first start does) and sets pendingTasksStarted.
        if (!DefaultSettings.getInstance().getBoolean("HELP_WIZARD_COMPLETED")) {
            ServiceLauncher.startServiceWithExtras(ApplicationMain.appContext, ServiceExecutePendingTasks.class, "skipCheckLastSyncTime", Boolean.valueOf(false));
            ApplicationMain.pendingTasksStarted = true;
        }
        return container;
    }

    private void updateSkipLabel(int currentPage) {
        CustomButton skipButton = (CustomButton) container.findViewById(R.id.skipButton);
        // Example: with five slide images, reaching page 4 switches the label to Close. Nothing
        // sets it back, so paging backwards keeps Close.
        if (skipButton != null && (currentPage == HelpSlideFragment.slideImages.length - 1 || DefaultSettings.getInstance().getBoolean("HELP_WIZARD_COMPLETED"))) {
            skipButton.setText("Close");
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public final void onPageSelected(int i) {
        updateSkipLabel(i);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float offset, int offsetPixels) {
        // Scroll the hints in proportion to the pager
        int scrollX = (pager.getScrollX() * helpHints.getWidth()) / pager.getWidth();
        // Integer division drops any fraction. When the hints are as wide as the pager, they move
        // by exactly the pager's scroll offset.
        helpHints.scrollTo(scrollX, 0);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns whatever the pager returns, so the root layout consumes the touch only when the
        // pager does.
        return pager.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void onEdgeReached() {
        // Reaching the edge ends the wizard the same way the skip button does.
        finishWizard();
    }

    public final void finishWizard() {
        if (!DefaultSettings.getInstance().getBoolean("HELP_WIZARD_COMPLETED")) {
            DefaultSettings.getInstance().putBoolean("HELP_WIZARD_COMPLETED", true);
            // HomeActivity is opened only on the first finish. Later runs just close this
            // activity.
            startActivity(new Intent(getActivity(), HomeActivity.class));
        }
        getActivity().finish();
    }
}
