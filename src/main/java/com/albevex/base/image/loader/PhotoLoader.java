/*
 * Shows a contact picture from a content URI, or a letter tile instead. One process-wide instance
 * keeps the context used to open the URI.
 */
package com.albevex.base.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.albevex.base.drawable.avatar.lettertile.LetterTileLoader;
import com.albevex.base.drawable.avatar.lettertile.LetterTileRequest;

import java.io.InputStream;

/**
 * Shows a contact's photo, or a letter tile when the contact has none.
 */
public final class PhotoLoader {

    /**
     * The letter tile with the person placeholder, LetterTileDrawable's default.
     */
    public static final int DEFAULT_AVATAR = 1;

    /**
     * Has the same fields as LetterTileRequest, so it can be handed straight to LetterTileLoader.
     */
    public static class TileInfo extends LetterTileRequest {
        public TileInfo(String displayName, String identifier, boolean isCircular) {
            super(displayName, identifier, isCircular);
        }
    }

    private static PhotoLoader instance;

    private final Context context;

    private PhotoLoader(Context context) {
        // Keeping the application context stops the singleton from holding the activity that first
        // asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot create two instances; any context passed after the first
     * call is ignored.
     */
    public static synchronized PhotoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoLoader(context);
        }
        return instance;
    }

    /**
     * A null or unreadable photo URI falls back to the default avatar built from tileInfo.
     */
    public void loadPhoto(ImageView view, Uri photoUri, TileInfo tileInfo, int defaultAvatar) {
        Bitmap photo = null;
        if (photoUri != null) {
            // try-with-resources closes the stream; a missing file or a failed read is caught and
            // leaves photo null.
            try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
                // decodeStream returns null for data it cannot decode, which also leads to the
                // letter tile.
                photo = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (photo != null) {
            view.setImageBitmap(photo);
        } else {
            LetterTileLoader.load(view, tileInfo);
        }
    }
}
