/*
 * Shared UI helpers: restarting an activity or returning home, opening the detail screen for a
 * call or SMS entry, setting labels, reading theme colors, and turning a resolved number's
 * location parts into a comma-separated description. buildDescription does the main work. For
 * Chinese locales it translates the parts first. It then appends city, district and state,
 * skipping duplicates and the placeholder texts that hasValue rejects. Finally it decides whether
 * to add the country.
 */
package and.p2l.lib.utils;

import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.ui.CallEntryActivity;
import and.p2l.lib.ui.HomeActivity;
import and.p2l.lib.ui.helper.FinishActivityHelper;
import and.p2l.lib.ui.helper.ThemeManager;

import com.albevex.base.cursor.CursorSource;
import com.albevex.core.libs.smsmanager.SmsMessageData;
import com.albevex.libs.resolvenumbers.CountryCodes;
import com.albevex.libs.resolvenumbers.DictionaryRegistry;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public final class UiUtils
{

    public static boolean containsLetter(String number) {
        // matches needs the whole string to match, hence the surrounding .*. For example,
        // "555-CALL" gives true and "+1 555" gives false.
        return (number != null) && (number.matches(".*[a-zA-Z]+.*"));
    }

    public static void toastAndRestart(final Activity a, final String message) {

        Toast.makeText(a, message, Toast.LENGTH_SHORT).show();

        Handler handler = new Handler();
        // Handler() binds to the calling thread's Looper, so this must run on a thread with one,
        // normally the UI thread. finish is called right away, and the restart with the same class
        // runs 5 ms later.
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(a, a.getClass());
                a.startActivity(intent);
            }
        }, 5);
        a.finish();
    }

    public static void toastAndGoHome(final Context c, final String s) {

        if (s != null) Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
        FinishActivityHelper.getInstance();
        // Activities listening for the finish broadcast close first, and HomeActivity is started
        // half a second later. NEW_TASK is required because c may not be an Activity. The toast
        // text travels along as "startActivityOnCreate" only when it is non-null.
        FinishActivityHelper.sendFinishBroadcast(c);

        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable()
                {
                    public void run()
                    {
                        final Intent intent = new Intent(c, HomeActivity.class);
                        intent.putExtra("skipInterstitial", true);

                        if (s !=null) intent.putExtra("startActivityOnCreate", s);

                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        c.startActivity(intent);
                    }
                }, 500);

    } //toastAndGoHome

    public static void showFromCursor(Context c, Cursor mCursor, CursorSource mCS) {

        if ((c == null) || (mCS == null) || (mCursor == null)) return;

        // readItem reads the row at the cursor's current position, so the caller positions the
        // cursor first.
        openDetail(c, mCS.readItem(mCursor));
    } //showFromCursor


    public static void openDetail(Context c, Object key) {

        try {

            if ((c != null) && (key != null)) {
                Intent dIntent = new Intent(Intent.ACTION_VIEW);
                dIntent.setClass(c, CallEntryActivity.class);

                // Only SmsMessageData and CallEntry open the detail screen, passing the object as
                // JSON text under a type-specific extra with the phone number as the title. Any
                // other key returns without starting anything.
                if (key instanceof SmsMessageData) {

                    SmsMessageData sms = (SmsMessageData)key;
                    dIntent.putExtra("SMSObject", sms.toJson().toString());
                    dIntent.putExtra(android.content.Intent.EXTRA_TITLE, sms.phoneNumber );

                } else if (key instanceof CallEntry) {

                    CallEntry ce = (CallEntry)key;
                    dIntent.putExtra("CallEntryObject", ce.toJson().toString());
                    dIntent.putExtra(android.content.Intent.EXTRA_TITLE, ce.phoneNumber );

                } else {
                    return;
                }

                c.startActivity(dIntent);
            }

        } catch (Exception e) {
            // Failures, including a failed startActivity, are logged and not rethrown.
            e.printStackTrace();
        }

    } //openDetail

    /**
     * Returns true only when s has a value; for example, tag "Tel: " with "123" shows "Tel: 123".
     * Otherwise only the tag is set and the view becomes INVISIBLE, so it keeps its layout space.
     */
    public static boolean setLabel(TextView tv, String s, String tag)
    {
        boolean b = false;

        if (tv !=null)
        {
            if (UiUtils.hasValue(s))
            {
                tv.setText(tag +s);
                tv.setVisibility(View.VISIBLE);
                b =true;
            } else {
                tv.setText(tag);
                tv.setVisibility(View.INVISIBLE);
            }

        } //if (tv !=null)

        return b;
    }


    public static String describeNumber(ResolvedNumber rn ) {
        return buildDescription( rn.country, rn.state, rn.district, rn.city );
    }

    public static String buildDescription(String country, String state, String district, String city)
    {
        //en/default
        String countryEN = country;
        String stateEN = state;
        String districtEN = district;
        String cityEN = city;


        String rDesc = "";
        boolean empty = true;
        boolean bResolved = false;

        Locale locale = Locale.getDefault();
        String lCode = locale.getLanguage();

        // Only languages starting with "zh" get translated parts; all others use the parts as
        // given.
        if (lCode.startsWith("zh")) {
            countryEN = translate(country);
            stateEN = translate(state);
            districtEN = translate(district);
            cityEN = translate(city);
        }

        // Without a city, neither district nor state is added, so at most the country can appear.
        if ((cityEN !=null)) {

            if (UiUtils.hasValue(cityEN)) {
                rDesc += appendPart(rDesc, cityEN, "");
                empty = false;
            } else {
                empty = true;
            }

            //append district to desc if not equal to city
            if (!cityEN.equals(districtEN) && (UiUtils.hasValue(districtEN))) {
                rDesc += appendPart(rDesc, districtEN, "");
                empty = false;
            }

             //append province/state to desc if not equal to cityEN
            if (!cityEN.equals(stateEN) && (districtEN == null || !districtEN.equals(stateEN)))  {
                stateEN = stripParentheses(stateEN);
                if (UiUtils.hasValue(stateEN)) {
                    rDesc += appendPart(rDesc, stateEN, "");
                    empty = false;
                } //if
            }//if

        }

        //check if the code is supported
        boolean codeSupport = CountryCodes.getInstance().matchesCountry(country);

        // country is appended unless a supported code already produced a non-empty description
        if (codeSupport && (hasValue(cityEN)	|| hasValue(districtEN) || hasValue(stateEN)) && !country.equalsIgnoreCase("UNKNOWN") ) { bResolved = !empty; }
        else { bResolved = false; }
        // Trace: city "Paris" with a supported country sets empty to false, so the line above
        // gives true and this negation gives false, and the result stays "Paris". With an
        // unsupported country the value ends up true, giving "Paris, France".
        bResolved = !bResolved;


        if (bResolved) {
            if (UiUtils.hasValue(country)) {
                //append country to description
                rDesc += appendPart(rDesc, countryEN, "");
            } else if (country.equalsIgnoreCase("UNKNOWN")) {

                rDesc += appendPart(rDesc, "Unknown", "");
            }

        }

        return rDesc;
    }


    /**
     * Removes the first "(includes ...)" and the first "(excludes ...)" group, each with the one
     * character before it, then trims. For example, "Texas (includes X)" becomes "Texas". A null
     * source is returned as null.
     */
    private static String stripParentheses(String source)
    {
        String[] open = {"(includes", "(excludes"};
        String[] close = {")", ")"};
        String findOpen = null;
        String findClose = null;
        String returnString = source;
        int bPos;
        int ePos;


        for(int i=0; i<open.length; i++) {
            findOpen = open[i];
            findClose = close[i];

            if (returnString!=null) {
                int numChars = returnString.length();
                bPos = returnString.indexOf(findOpen);
                if (bPos >=0) {
                    ePos = returnString.indexOf(findClose, bPos+1);
                    if (ePos>=0)
                    {
                        // bPos-1 drops the character, normally a space, in front of the
                        // parenthesis. Math.max keeps the index at 0 when the group starts the
                        // string.
                        returnString =  returnString.substring(0, Math.max(bPos-1, 0)) + returnString.substring(ePos+1, numChars);
                    }
                }
            }

        }


        if (returnString !=null)
        {
            returnString = returnString.trim();
        }

        return returnString;
    }

    /**
     * Returns only the piece to add, not the joined string. For example, ("Paris", "France", "")
     * gives ", France". The separator is added only when initial is non-empty, and an empty part
     * gives "".
     */
    private static String appendPart(String initial, String partToAppend, String prepend)
    {
        String sInternal = "";

        if (!partToAppend.equals(""))
        {
            if (!initial.equals(""))
            {
                if (!prepend.equals(""))
                {
                    sInternal += ", " +prepend;
                } else {
                    sInternal += ", ";
                }
            }

            sInternal += partToAppend;
        } // if(!localPart.equals

        return sInternal;
    }


    /**
     * The comparison ignores case. Null, empty and the four listed placeholder texts all count as
     * having no value.
     */
    public static boolean hasValue(String s)
    {
        boolean bValue = false;

        if (s != null) {

            if ((!s.equalsIgnoreCase("")) &&
                    (!s.equalsIgnoreCase("UNKNOWN")) &&
                    (!s.equalsIgnoreCase("NOT SUPPORTED YET")) &&
                    (!s.equalsIgnoreCase("COUNTRY CODE NOT VALID")) &&
                    (!s.equalsIgnoreCase("INVALID INPUT")))
                bValue = true;
        }

        return bValue;
    } //hasValue


    private static String translate(String s) {

        // The lookup uses the string's bytes in the platform default charset, and its result is
        // decoded the same way. A null result leaves s unchanged.
        byte[] bo = (s == null) ? null : DictionaryRegistry.getInstance().lookup("en_zh", s.getBytes());
        if (bo !=null) {
            s = new String(bo);
        }

        return s;
    }

    public static int getThemeColor(Context context, int attrColor) {
        Resources.Theme theme = context.getTheme();
        int themeStyle = ThemeManager.getInstance().getCurrentThemeStyle();
        // The attribute is resolved against ThemeManager's current style rather than the context's
        // own theme. BLACK is returned when the style does not define the attribute, and the
        // TypedArray is recycled after reading.
        TypedArray arr = theme.obtainStyledAttributes(themeStyle, new int[] { attrColor });
        int color = arr.getColor(0, Color.BLACK);
        arr.recycle();
        return color;
    }

}
