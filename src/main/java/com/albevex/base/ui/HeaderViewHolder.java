/*
 * Holds the left, center and right text views of a header layout and fills them by splitting one
 * comma-separated string into three parts; null data clears all three.
 */
package com.albevex.base.ui;

import android.view.View;
import android.widget.TextView;

import com.albevex.base.R;

/**
 * caches a UI header view
 */
public final class HeaderViewHolder extends ListItemHolder {

    public TextView centerText;

    TextView leftText;

    TextView rightText;

    /**
     * @param view the header view
     */
    public HeaderViewHolder(View view) {

        // View type 0 is passed to the base holder; setView both stores the view and looks up the
        // three text views.
        super(0);
        setView(view);
    }

    @Override
    public final void setView(View view) {

        super.setView(view);
        leftText = (TextView) view.findViewById(R.id.header_left);
        centerText = (TextView) view.findViewById(R.id.header_center);
        rightText = (TextView) view.findViewById(R.id.header_right);
    }

    /*
     * expects a comma separated text with three parts
     */
    @Override
    public final void bind(Object data, int position) {

        if (data != null) {
            String sectionText = ((String) data);
            // -1 keeps an empty last part, so all three views are set.
            String[] elements = sectionText.split(",", -1);

            // Text with other than three parts, such as "a,b" or "a,b,c,d", leaves all views
            // unchanged; "x, y, z" sets left "x", center " y" and right " z", spaces kept.
            if (elements != null && elements.length == 3) {

                if (leftText != null) {
                    leftText.setText(elements[0]);
                }

                centerText.setText(elements[1]);

                if (rightText != null) {
                    rightText.setText(elements[2]);
                }
            }

        } else {

            if (leftText != null) {
                leftText.setText("");
            }

            centerText.setText("");

            if (rightText != null) {
                rightText.setText("");
            }
        }
    }
}
