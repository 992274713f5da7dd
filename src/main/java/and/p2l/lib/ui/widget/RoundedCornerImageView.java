/*
 * Clips the image to a rectangle whose four corners each have their own radius, read from the
 * RoundedCornerImageView styleable attributes. onSizeChanged stores the bounds that onDraw uses to
 * build the clip path. The path is rewound after each draw so that contours do not pile up.
 * Clipping happens only below Honeycomb or from Jelly Bean on; in between, the image is drawn
 * without it.
 */
package and.p2l.lib.ui.widget;

import and.phone2location.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundedCornerImageView extends ImageView {

    private final Path clipPath = new Path();
    /**
     * Holds x,y radius pairs in the order Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float radii[] = new float[8];
    private RectF bounds;


    public RoundedCornerImageView(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.RoundedCornerImageView, defStyle, 0);


            // The attribute indexes map 0 to top-left, 1 to top-right, 3 to bottom-right and 2 to
            // bottom-left. Each x equals its y, so every corner is a circular arc. A missing
            // attribute gives 0, a square corner.
            radii[0] = a.getDimensionPixelSize(0, 0);
            radii[1] = radii[0];
            radii[2] = a.getDimensionPixelSize(1, 0);
            radii[3] = radii[2];

            radii[4] = a.getDimensionPixelSize(3, 0);
            radii[5] = radii[4];
            radii[6] = a.getDimensionPixelSize(2, 0);
            radii[7] = radii[6];


            a.recycle();
        }

        // The layer type is set once, at construction, and only on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // draw this view in a software layer
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // bounds is set only in onSizeChanged, so this needs a size change to have happened
            // before the first draw.
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }

        super.onDraw(canvas);

        // reset the path for the next draw
        clipPath.rewind();


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds start at the view's local origin, so the clip covers the whole view at its new
        // size.
        bounds = new RectF(0, 0, w, h);
    }

}
