/*
 * Draws the button's top compound drawable and its text as one block centered both ways. onDraw
 * briefly clears the text and drawables so the superclass paints only the background, then
 * restores them and draws the bitmap and text itself. The top drawable must be a BitmapDrawable,
 * or a StateListDrawable whose current drawable is one; otherwise the cast or getBitmap fails.
 */
package and.p2l.lib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CenterImageTextButton extends Button {

	private Paint textPaint;
	private String text;
	private float textSize;

	public CenterImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.textPaint = new Paint();

		this.text = null;
		this.textSize = 0;
	}

	public CenterImageTextButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		this.textPaint = new Paint();

		this.text = null;
		this.textSize = 0;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		text = getText().toString();
		textSize = getTextSize();

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(getCurrentTextColor());

		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the top
		// drawable.
		Drawable graphicDrawable = getCompoundDrawables()[1];

		Drawable currentDrawable = graphicDrawable;
		// A StateListDrawable is replaced by the drawable for its current state, so pressed and
		// normal states draw different bitmaps.
		if (graphicDrawable instanceof StateListDrawable) {
			currentDrawable = ((StateListDrawable) graphicDrawable)
					.getCurrent();
		}

		final Bitmap graphicBitmap = ((BitmapDrawable) currentDrawable)
				.getBitmap();

		// Let the superclass draw without text and icon; both are drawn
		// centered below.
		setText("");
		setCompoundDrawables(null, null, null, null);
		super.onDraw(canvas);
		setText(text);
		// Restoring here keeps getText and the compound drawables correct for the next onDraw and
		// for other readers.
		setCompoundDrawables(null, graphicDrawable, null, null);

		int buttonWidth = this.getMeasuredWidth();
		int buttonHeight = this.getMeasuredHeight();

		final int graphicWidth = graphicBitmap.getWidth();
		final int graphicHeight = graphicBitmap.getHeight();

		textPaint.setTextSize(textSize);

		final float textWidth = textPaint.measureText(text);
		final float textHeight = textSize;

		// drawText takes a baseline, so the text's baseline sits textSize below the bitmap's
		// bottom. Example: a 200x100 button, a 48x48 bitmap and text size 20 give a block height
		// of 68. The bitmap is then drawn at x=76, y=16, and the baseline falls at 16+20+48=84.
		float blockHeight = graphicHeight + textHeight;
		canvas.drawBitmap(graphicBitmap,
				(buttonWidth - graphicWidth) / 2,
				((buttonHeight - blockHeight) / 2),
				null);
		canvas.drawText(text, (buttonWidth - textWidth) / 2,
				((buttonHeight - blockHeight) / 2) + textSize + graphicHeight,
				this.textPaint);
	}
}
