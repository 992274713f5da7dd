/*
 * Long-click listener that shows its stored text as a short Toast near the pressed view,
 * horizontally centred on it, below the view when the view sits near the top of the screen and
 * above it otherwise. Empty or null text shows nothing and returns false, leaving the long press
 * unhandled.
 */
package com.albevex.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class TooltipHelper implements View.OnLongClickListener {
    final CharSequence text;
    TooltipHelper(CharSequence text) {
        this.text = text;
    }

    @Override
    public final boolean onLongClick(View v) {
        CharSequence contentDesc = text;
        boolean tooltipDisplayed = false;
        if (!TextUtils.isEmpty(contentDesc)) {
            final int[] screenPos = new int[2];
            final Rect displayFrame = new Rect();
            v.getLocationOnScreen(screenPos);
            v.getWindowVisibleDisplayFrame(displayFrame);

            final Context context = v.getContext();
            final int width = v.getWidth();
            final int height = v.getHeight();
            // Toast offsets with CENTER_HORIZONTAL count from the screen's horizontal centre; a
            // view centred at x 300 on a 1080-pixel-wide screen gives 300 - 540 = -240, moving the
            // toast left.
            final int centerX = screenPos[0] + width / 2;
            final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int referenceX = centerX - screenWidth / 2;
            // 48 density-independent pixels converted to pixels, e.g. 96 at density 2; a view
            // whose top is closer than that to the screen top gets its toast below it.
            int statusHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
            Toast cheatSheet = Toast.makeText(context, contentDesc, Toast.LENGTH_SHORT);
            boolean showBelow = screenPos[1] < statusHeight;
            if (showBelow) {
                // Show below
                // Offsets are relative to the visible display frame (e.g. below the status bar)
                int referenceY = screenPos[1] - displayFrame.top + height;
                cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, referenceX, referenceY);
            } else {
                // Show above
                int referenceY = screenPos[1] - displayFrame.top - statusHeight;
                cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, referenceX, referenceY);
            }
            cheatSheet.show();

            tooltipDisplayed = true;
        }
        return tooltipDisplayed;
    }
}
