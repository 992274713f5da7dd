/*
 * Drawable for contact-style avatars that fills its bounds with a square or a circle whose color
 * is chosen from the key's hash. On top it draws the upper-cased first letter, or a person,
 * business or voicemail bitmap when the letter is not an ASCII letter. Colors, bitmaps, the font
 * and the paint used for the fill and the letter are static and loaded by the first instance
 * created. Callers set the letter, key, placeholder type, scale, offset and shape before the
 * drawable is drawn.
 */
package com.albevex.base.tile;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.albevex.base.R;
import com.albevex.base.ui.widget.FontManager;

import junit.framework.Assert;

/**
 * Drawable that renders either a letter tile or a placeholder icon.
 */
public class LetterTileDrawable extends Drawable {
    private final String tag = LetterTileDrawable.class.getSimpleName();

    /**
     * Shared by every instance, and reused for both the background fill and the letter during each
     * draw.
     */
    private static final Paint letterPaint = new Paint();
    private static final Rect letterBounds = new Rect();
    private static final char[] letterBuffer = new char[1];
    private static TypedArray colors;
    private static int defaultColor;

    private static Bitmap personBitmap;
    private static Bitmap businessBitmap;
    private static Bitmap voicemailBitmap;
    private static int fontColor;
    private static float letterToTileRatio;
    private final Paint paint = new Paint();
    // 1 = person, 2 = business, 3 = voicemail
    private int placeholderType = 1;
    private String letter;
    private String key;
    private float scale = 1f;
    /**
     * The offset is multiplied by the bounds' height at draw time, so 0.1 on a 100-pixel tile
     * moves the content down 10 pixels.
     */
    private float verticalOffset = 0f; /** Vertical offset of the letter/bitmap as a ratio of the size */
    private boolean circle = false;

    public LetterTileDrawable(Resources res) {
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // The shared resources are loaded only once, using the Resources passed to the first
        // constructor.
        if (colors == null) {
            Resources r = res;

            colors = r.obtainTypedArray(R.array.letter_tile_colors);
            defaultColor = r.getColor(R.color.letter_tile_default_color);
            fontColor = r.getColor(R.color.letter_tile_font_color);
            letterToTileRatio = r.getFraction(R.dimen.letter_to_tile_ratio, 1, 1);

            personBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_person_white_120dp);
            businessBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_business_white_120dp);
            voicemailBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_voicemail_avatar);

            // Falls back to the font family named in resources when FontManager supplies no
            // typeface.
            Typeface regular = FontManager.instance.loadRegularTypeface(res);
            if (regular == null) {
                letterPaint.setTypeface(Typeface.create(
                        r.getString(R.string.letter_tile_letter_font_family), Typeface.NORMAL));
            } else {
                letterPaint.setTypeface(regular);
            }
            letterPaint.setTextAlign(Paint.Align.CENTER);
            letterPaint.setAntiAlias(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        if (!isVisible() || bounds.isEmpty()) {
            return;
        }

        int color = 0;
        // Voicemail tiles always use the default color
        if (!TextUtils.isEmpty(key) && placeholderType != 3) {
            // The same key always maps to the same color. A key whose hash is 17 with 8 colors in
            // the array gets index 1.
            color = Math.abs(key.hashCode()) % colors.length();
            color = colors.getColor(color, defaultColor);
        } else {
            color = defaultColor;
        }

        letterPaint.setColor(color);
        // Carries the alpha set through setAlpha onto the background fill.
        letterPaint.setAlpha(paint.getAlpha());

        final int minEdge = Math.min(bounds.width(), bounds.height());

        // The circle's diameter is the shorter edge, so a 100x80 tile gets a circle of radius 40,
        // centred in the bounds.
        if (circle) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), minEdge / 2, letterPaint);
        } else {
            canvas.drawRect(bounds, letterPaint);
        }

        boolean drawLetter = false;
        if (!TextUtils.isEmpty(letter)) {
            final char firstChar = letter.charAt(0);
            // Only ASCII letters qualify; digits, symbols and other scripts fall back to the
            // placeholder bitmap.
            drawLetter = ('A' <= firstChar && firstChar <= 'Z') || ('a' <= firstChar && firstChar <= 'z');
        }

        if (drawLetter) {
            // Only draw character if it is a latin character
            letterBuffer[0] = Character.toUpperCase(letter.charAt(0));
            // Text size follows the shorter edge. With a 100-pixel edge, scale 1 and a ratio of
            // 0.5, the letter is 50 pixels.
            letterPaint.setTextSize(minEdge * (scale * letterToTileRatio));
            letterPaint.getTextBounds(letterBuffer, 0, 1, letterBounds);
            letterPaint.setColor(fontColor);
            // drawText places the baseline at the given y, so half the glyph's measured height is
            // added to centre the letter vertically before the offset is applied.
            canvas.drawText(letterBuffer, 0, 1, bounds.centerX(), bounds.centerY()
                    + verticalOffset * bounds.height() + letterBounds.height() / 2, letterPaint);
        } else {
            // Draw the default image
            Bitmap icon;
            switch (placeholderType) {
                case 3: // voicemail
                    icon = voicemailBitmap;
                    break;
                case 2: // business
                    icon = businessBitmap;
                    break;
                case 1: // person
                default:
                    icon = personBitmap;
                    break;
            }

            final int width = icon.getWidth();
            final int height = icon.getHeight();

            final Rect destRect = copyBounds();
            // Half of the scaled shorter edge. A 100x80 tile at scale 1 gives 40, so the bitmap is
            // drawn into an 80x80 square at the centre.
            final int size = (int) (scale * Math.min(destRect.width(), destRect.height()) / 2);
            // Both edges are shifted by the same offset times the height, so the square moves
            // without changing size.
            destRect.set(destRect.centerX() - size, (int) (destRect.centerY() - size + (verticalOffset * destRect.height())),
                    destRect.centerX() + size, (int) (destRect.centerY() + size + (verticalOffset * destRect.height())));
            // The shared rectangle is reused as the source rectangle, which covers the whole
            // bitmap.
            letterBounds.set(0, 0, width, height);
            canvas.drawBitmap(icon, letterBounds, destRect, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as opaque, whatever the alpha or shape.
        return PixelFormat.OPAQUE;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setVerticalOffset(float offset) {
        // Values outside -0.5 to 0.5 raise an assertion error instead of being clamped.
        Assert.assertTrue(offset >= -0.5f && offset <= 0.5f);
        verticalOffset = offset;
    }

    /**
     * The letter chooses what is drawn and the key chooses the color, so two tiles with the same
     * letter can still have different colors.
     */
    public final void setLetterAndKey(String letter, String key) {
        this.letter = letter;
        this.key = key;
    }

    public final void setPlaceholderType(int type) {
        placeholderType = type;
    }

    public final void setCircle(boolean enable) {
        circle = enable;
    }
}
