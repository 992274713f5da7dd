/*
 * Loads one drawable resource, chosen by the subclass through getResourceId, into a Bitmap and
 * records the drawable's minimum width and height. Subclasses use that size as the target size for
 * other images. getBitmap reloads the bitmap lazily after recycle has cleared the reference.
 * isCurrent compares by identity, so callers can tell this holder's bitmap from any other.
 */
package and.p2l.lib.utils;

import and.p2l.lib.app.ApplicationMain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapHolder
{
    protected Bitmap bitmap;
    public int width;
    public int height;

    /**
     * Calls the overridable load during construction, so a subclass's getResourceId override runs
     * before that subclass's own instance fields are initialized.
     */
    protected BitmapHolder() {
        load();
    } // <init>

    public void load() {
        loadBitmap();
    } // load

    private void loadBitmap() {
        Bitmap tbmp = null;
        int resId = getResourceId();

        Context mContext = ApplicationMain.appContext;

        Drawable d = mContext.getResources().getDrawable(resId);

        // The cast requires the resource to be a bitmap drawable; any other drawable type throws
        // ClassCastException here.
        tbmp = ((BitmapDrawable) d).getBitmap();
        width = d.getMinimumWidth();

        height = d.getMinimumHeight();

        this.bitmap = tbmp;
    } // loadBitmap

    public final synchronized Bitmap getBitmap() {

        if (bitmap == null) {
            loadBitmap();
        }

        return bitmap;
    } // getBitmap

    public final boolean isCurrent( Bitmap item ) {
        return item == bitmap;
    }

    public int getResourceId() {
        return -1;
    }

    public synchronized void recycle() {

        if (bitmap != null) {
            bitmap = null;
        }

    }//recycle

} //class
