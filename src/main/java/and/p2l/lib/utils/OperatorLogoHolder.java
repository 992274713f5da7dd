/*
 * Supplies operator logo bitmaps by country code and operator name, backed by a static map. The
 * inherited placeholder is an empty logo, and its size becomes the target size for every logo.
 * getLogo builds a drawable name from the lowercased alpha-3 code and the key from
 * OperatorResolver, then decodes and scales that drawable on first use. When no such drawable
 * exists, the placeholder is cached under that name instead, so later requests skip the lookup.
 */
package and.p2l.lib.utils;

import and.phone2location.R;
import and.p2l.lib.app.ApplicationMain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public final class OperatorLogoHolder extends BitmapHolder
{

    private static OperatorLogoHolder instance = null;
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>(200);

    public static OperatorLogoHolder getInstance() {

        if (instance == null) {
            instance = new OperatorLogoHolder();
            instance.load();

        }

        return instance;
    }

    @Override
    public final void load() {
        super.load();
        // cache is static, so it already exists when the BitmapHolder constructor calls this
        // override. The placeholder is stored under the empty key.
        cache.put("", getBitmap() );
    } // load

    @Override
    public final int getResourceId() {
        return R.drawable.operator_logo_empty;
    }

    public final synchronized Bitmap getLogo(String countryAlpha3, String name)
    {

        // For example, "DEU" with an operator key "x" gives the name "logo_deu_x".
        name = "logo_" + countryAlpha3.toLowerCase() + "_" + OperatorResolver.getInstance().getOperatorKey(countryAlpha3, name);

        Bitmap tbmp = cache.get(name);

        if (tbmp == null) {
            // Missing drawables, undecodable resources and a non-positive placeholder size all
            // fall back to the placeholder bitmap.
            if ((tbmp = loadScaled(name, width, height)) == null) {
                tbmp = getBitmap();
            }
            cache.put(name, tbmp);
        }

        return tbmp;
    }


    private synchronized Bitmap loadScaled( String name , int minWidth, int height)
    {
        Bitmap preBitmap = null;
        Bitmap returnBitmap  = null;
        Context mContext = ApplicationMain.appContext;

        //retrieve the resources mapping for the current resources
        int identifier = mContext.getResources().getIdentifier( name, "drawable", mContext.getPackageName() );

        if (identifier != 0) {
            preBitmap = BitmapFactory.decodeResource(mContext.getResources(), identifier);

            if (preBitmap != null) {

                // The copy is scaled to the placeholder's exact size without keeping the aspect
                // ratio, and the false filter flag disables bilinear filtering.
                if ((minWidth > 0) && (height > 0))
                    returnBitmap = Bitmap.createScaledBitmap(preBitmap, minWidth, height, false);

            } //if (tmp !=null)
        } //if (ident)

        return returnBitmap;
    } //loadScalled( String name , int minWidth, int height)


    /**
     * Returns 0 when the package has no drawable with that name, which is the same test loadScaled
     * uses.
     */
    public static int resourceIdFor( String name ) {

        Context mContext = ApplicationMain.appContext;
        return mContext.getResources().getIdentifier( name, "drawable", mContext.getPackageName() );

    }


} //class
