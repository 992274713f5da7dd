/*
 * Builds a panel of theme buttons for the sliding menu, one for each theme except the current one,
 * and applies a theme when its button is clicked. buildThemeButtons must run first, because it
 * stores the context and the inflated panel that the click listener, slideOut and attachTo all
 * use. Each button carries its theme index as a tag. The shared click listener reads that tag back
 * to find the theme name and check its status, then saves and applies the theme when allowed.
 * After its first layout the panel shifts itself out of view and is set to GONE.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.ui.helper.ThemeManager;
import and.p2l.lib.utils.DefaultSettings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albevex.core.analytics.AnalyticsTracker;
import com.albevex.core.util.AppInfo;

public final class ThemeSwitcher {
    /**
     * Set by buildThemeButtons; the click listener uses it to show messages and apply themes.
     */
    private Context context;
    private LinearLayout themeButtonsLayout;

    /**
     * Shared by every theme button, and it expects the view's tag to be the Integer theme index
     * set in buildThemeButtons.
     */
    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            AnalyticsTracker.getInstance().trackEvent("SlidingMenu", "Clicked", "Switch Theme");
            int themeId = ((Integer) view.getTag()).intValue();
            String newTheme = ThemeManager.themeNames[themeId];

            ThemeManager.getInstance();
            int purchasedState = ThemeManager.getThemeStatus(newTheme);
            ThemeManager.getInstance();
            // The message is shown for every status. Only the two states checked below also save
            // the theme under THEME and apply it, so any other status leaves the current theme in
            // place.
            ThemeManager.showThemeMessage(context, purchasedState);
            if (purchasedState == ThemeManager.ThemeKind.APPLYING || purchasedState == ThemeManager.ThemeKind.TRIAL) {
                DefaultSettings.getInstance().putString("THEME", newTheme);
                ThemeManager.getInstance();
                ThemeManager.applyTheme(context, newTheme);
            }
        }
    };

    public final void buildThemeButtons(Context context, LayoutInflater layoutInflater) {
        this.context = context;
        this.themeButtonsLayout = (LinearLayout) layoutInflater
                .inflate(R.layout.navdrawer_theme_buttons, null, false);
        String currentTheme = DefaultSettings.getInstance().getString("THEME");
        ThemeManager.getInstance();
        int currentIndex = ThemeManager.indexOfTheme(currentTheme);
        // i walks every theme while buttonIndex counts only the buttons added. After the current
        // theme is skipped, buttonIndex is one less than i.
        for (int i = 0, buttonIndex = 0; i < ThemeManager.themeCount; i++) {
            if (i != currentIndex) {
                int colorId = this.context.getResources().getColor(ThemeManager.themeColors[i]);
                int backgroundColorResId = ThemeManager.themeSliderDrawables[i];
                ThemeManager.getInstance();
                boolean isBasic = ThemeManager.isBasicTheme(ThemeManager.themeNames[i]);
                ThemeManager.getInstance();
                boolean isDark = ThemeManager.usesSecondaryStyle(ThemeManager.themeNames[i]);
                ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.navdrawer_theme_button, null, false);
                LinearLayout logoInnerLayout = (LinearLayout) viewGroup.findViewById(R.id.theme_logo_inner);
                // The inner logo box is square, two pixels larger than what AppInfo.dpToPx returns
                // for 16.
                int logoInnerSize = AppInfo.dpToPx(16) + 2;
                logoInnerLayout.setLayoutParams(new LinearLayout.LayoutParams(logoInnerSize, logoInnerSize));
                viewGroup.findViewById(R.id.theme_color).setBackgroundResource(backgroundColorResId);
                viewGroup.findViewById(R.id.theme_shade_type)
                        .setBackgroundResource(isDark ? R.drawable.slider_theme_shade_bg_dark
                                : R.drawable.slider_theme_shade_bg_light);
                TextView nameTextView = (TextView) viewGroup.findViewById(R.id.theme_name);
                nameTextView.setText(this.context.getResources().getString(ThemeManager.themeLabels[i]));
                nameTextView.setTextColor(colorId);
                ((TextView) viewGroup.findViewById(R.id.theme_type)).setText(isBasic ? "Free" : "Premium");
                viewGroup.setOnClickListener(this.themeClickListener);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // The current theme is skipped, so the last button has index themeCount - 2
                if (buttonIndex == ThemeManager.themeCount - 2) {
                    // Example: with five themes and the current one at index 2, themes 0, 1, 3 and
                    // 4 get buttonIndex 0 to 3. Only the last of these (buttonIndex 3 = 5 - 2) has
                    // no bottom gap.
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, AppInfo.dpToPx(1));
                }
                this.themeButtonsLayout.addView(viewGroup, layoutParams);
                // The tag is the theme index i, not buttonIndex, so the listener finds the right
                // theme even though the current one has no button.
                viewGroup.setTag(i);
                buttonIndex++;
            }
        }
        // The panel's height is known only after layout, so this runs then. The cast below needs
        // the panel's parent to use LinearLayout.LayoutParams.
        this.themeButtonsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        // Hide the panel by shifting it down by its own height
                        ((LinearLayout.LayoutParams) themeButtonsLayout.getLayoutParams()).bottomMargin = -themeButtonsLayout
                                .getHeight();
                        // Removed at once so later layouts do not shift the margin again.
                        themeButtonsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        themeButtonsLayout.setVisibility(View.GONE);
                    }
                });
    }

    public final void slideOut() {
        // Needs buildThemeButtons to have run, since the panel it created is the view that gets
        // animated.
        SlideAnimation slideAnimation = new SlideAnimation(this.themeButtonsLayout);
        this.themeButtonsLayout.startAnimation(slideAnimation);
    }

    public final void attachTo(ViewGroup viewGroup) {
        // A view can have only one parent, so the panel is first removed from its current
        // LinearLayout. On the first attach it has no parent, and the removal is skipped.
        LinearLayout linearLayout = (LinearLayout) this.themeButtonsLayout.getParent();
        if (linearLayout != null) {
            linearLayout.removeView(this.themeButtonsLayout);
        }
        viewGroup.addView(this.themeButtonsLayout);
    }
}
