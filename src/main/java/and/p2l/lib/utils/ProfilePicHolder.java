/*
 * Holds the default profile picture as a lazily created singleton, together with a static map from
 * Long keys to bitmaps.
 */
package and.p2l.lib.utils;

import and.phone2location.R;

import android.graphics.Bitmap;

import java.util.HashMap;

public final class ProfilePicHolder extends BitmapHolder
{

    protected static BitmapHolder instance;
    private static HashMap<Long, Bitmap> cache = new HashMap<Long, Bitmap>(200);

    public static BitmapHolder getInstance() {

        if (instance == null) {
            instance = new ProfilePicHolder();
            instance.load();
        }

        return instance;
    }

    @Override
    public final int getResourceId() {
        return R.drawable.js_profile_pic_blue;
    }


    @Override
    public final void recycle() {
        super.recycle();
        // recycle also empties the map. The next getBitmap call reloads the placeholder.
        cache.clear();
    } //recycle


} //class
