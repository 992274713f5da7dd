/*
 * Builds a fresh letter tile on every call and sets it on the view, replacing whatever image the
 * view had.
 */
package com.albevex.base.drawable.avatar.lettertile;

import android.text.TextUtils;
import android.widget.ImageView;

import com.albevex.base.tile.LetterTileDrawable;

/**
 * Puts a LetterTileDrawable for a request into an image view.
 */
public final class LetterTileLoader {

    private LetterTileLoader() {}

    /**
     * An empty name gives the placeholder icon instead of a letter.
     */
    public static void load(ImageView view, LetterTileRequest request) {
        LetterTileDrawable drawable = new LetterTileDrawable(view.getResources());
        // Both null and "" become null here; the identifier goes on unchanged as the key.
        drawable.setLetterAndKey(TextUtils.isEmpty(request.displayName) ? null : request.displayName,
                request.identifier);
        drawable.setCircle(request.isCircular);
        view.setImageDrawable(drawable);
    }
}
