/*
 * Looks up contacts and messages by phone number through Android content providers. cacheContact
 * and findContact both query the PhoneLookup filter URI for the number: the first stores the id
 * and name in ContactCache, and the second returns them in a ContactInfo. latestContact runs a
 * call-log query and an SMS query for the number and returns whichever entry is newer. deleteSms
 * scans the SMS inbox for an exact body and address match.
 */
package and.p2l.lib.utils;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.query.LatestCallQuery;
import and.p2l.lib.provider.query.ProviderQuery;
import and.p2l.lib.provider.query.SmsAddressQuery;

import com.albevex.core.libs.smsmanager.SmsMessageData;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

public final class ContactUtils
{

    /**
     * The default constructor fills in empty strings and zero ids. The four-argument constructor
     * only assigns non-null arguments, so a null argument leaves that field null rather than
     * falling back to an empty value.
     */
    public static final class ContactInfo
    {
        public String number;
        public String displayName;
        public Long contactId;
        public Long photoId;

        public ContactInfo() {
            this.number = new String("");
            this.displayName = new String("");
            this.contactId = new Long(0);
            this.photoId = new Long(0);
        }

        public ContactInfo( String number, String displayName, Long contactId, Long photoId ) {
            if (number != null) { this.number = number; }
            if (displayName != null) { this.displayName = displayName; }
            if (contactId != null) { this.contactId = contactId; }
            if (photoId != null) { this.photoId = photoId; }
        }
    }

	/*
     * caches contact info, such as contact Id, into
	 * ContactCache
	 * */
    public static boolean cacheContact(Context mContext, String number) {

        // Uri.encode escapes reserved characters such as '+' or '#' so the number survives as one
        // path segment. The method caches only the first matching row and returns false when
        // nothing matches, the cursor is null, or the query throws SecurityException.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        //projection fields we need from contact table
        String [] projection = new String[] {
                PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME
        };

        //default is false
        boolean cached = false;

        Cursor cl = null;
        int colIdx;
        long ctID;
        String cname;

        try {
            cl = mContext.getContentResolver().query(uri, projection, null, null, null);
            if ( (cl != null) && (cl.moveToFirst()) ) {

                //get cursor
                colIdx = cl.getColumnIndex(PhoneLookup._ID);
                // Both columns are in the projection, so neither index is -1 here.
                int colIdx2 = cl.getColumnIndex(PhoneLookup.DISPLAY_NAME);

                ctID = cl.getLong(colIdx);
                cname = cl.getString(colIdx2);

                //put contactId and name into cache
                ContactCache.putContactId(number, ctID);
                // Both cache entries are keyed by the number exactly as passed in, not by the
                // matched contact's number.
                ContactCache.putContactName(number, cname);

                //Success
                cached = true;

            } //if
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            // close cursor!!
            if (cl != null) {
                cl.close();
            }
        }

        //return result
        return cached;
    }//cacheContact



    /**
     * A null number throws NullPointerException because equals is called on it. An empty number
     * returns the default empty ContactInfo without querying.
     */
    public static ContactInfo findContact(ContentResolver cr, String number) {

        ContactInfo ci = new ContactInfo();
        if (number.equals(""))
            return ci;

        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        String[] PROJECTION = new String[] {
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup._ID,
                PhoneLookup.PHOTO_ID
        };

        // Sorting by photo id descending puts the matching contact with the largest photo id
        // first, so when several contacts share the number, the one read below is the one with a
        // photo if any has one.
        String sort = PhoneLookup.PHOTO_ID + " COLLATE LOCALIZED DESC";

        Cursor cursor = null;
        int nameColumn;
        int idColumn;
        int photoIdColumn;

        try {
            cursor = cr.query(uri, PROJECTION, null, null, sort);
            if ( cursor != null ) {

                nameColumn = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                idColumn = cursor.getColumnIndex(PhoneLookup._ID);
                photoIdColumn = cursor.getColumnIndex(PhoneLookup.PHOTO_ID);

                if (cursor.moveToNext()) {
                    String dname = cursor.getString(nameColumn);
                    Long id = cursor.getLong(idColumn);
                    Long pid = cursor.getLong(photoIdColumn);

                    ci = new ContactInfo(number, dname, id, pid);
                } //if (cursor.moveToNext())
            } //if (cursor !=null)
        }
        catch( Exception e ) {
            e.printStackTrace();
            // A failure returns null, while no match returns the empty default ContactInfo, so
            // callers must handle both outcomes.
            ci = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        } //try-fin

        return ci;
    }

    // gets the latest contact information based on the phone
    // number given
    public static Object latestContact( String number ) {

        // The result is a CallEntry, an SmsMessageData or null, so callers must test its type, as
        // UiUtils.openDetail does.
        CallEntry ce = null;
        SmsMessageData sms = null;

        LatestCallQuery cq = new LatestCallQuery( ProviderQuery.LogFilter.ALL );
        SmsAddressQuery sq = new SmsAddressQuery();

        try
        {

            Cursor mCursor = null;

            cq.setSource(number);
            mCursor = cq.loadCursor();

            if (mCursor != null) {
                // Only the first row of each cursor is used.
                ce = (mCursor.moveToNext()) ? (CallEntry)cq.readItem(mCursor) : null ;
                mCursor.close();

            } //if (mCursor)


            sq.setSource(number);
            mCursor = sq.loadCursor();

            if (mCursor != null) {
                sms = (mCursor.moveToNext()) ? SmsAddressQuery.readSms(mCursor) : null ;
                mCursor.close();

            } //if



        } catch(Exception e) {
            // A failure in either query is only logged, and whatever was read before it is still
            // compared below.
            e.printStackTrace();
        }


        if ((sms !=null) && (ce != null)) {
            // Ties go to the SMS: with callTime 1000 and date 1000 the test is false and sms is
            // returned. Both values are compared directly, so they must be in the same unit.
            return ( ce.callTime > sms.date ) ? ce : sms;
        } else if (ce != null) {
            return ce ;
        } else if (sms != null) {
            return sms ;
        }

        return null;
    } //latestContact


    /**
     * Deletes at most the first inbox message whose body and address both equal the arguments
     * exactly. Returns true once the delete has been issued, whatever row count delete reports.
     */
    public static boolean deleteSms(Context c, String message, String number) {

        Cursor cur = null;
        try {

            Uri uriSms = Uri.parse("content://sms/inbox");

            cur = c.getContentResolver().query(uriSms, new String[]
                    {
                            "_id", "thread_id", "address",
                            "person", "date", "body"
                    }, null, null, null);

            if (cur != null) {
                if (cur.moveToFirst()) {

                    long messageId;

                    do {
                        // Indexes follow the projection order: 0 is _id, 2 is address and 5 is
                        // body.
                        messageId = cur.getLong(0);
                        String address = cur.getString(2);
                        // Calling equals on the arguments lets a row with a null body or address
                        // simply fail to match. A null argument throws instead, which is caught
                        // below and yields false.
                        if ((message.equals(cur.getString(5))) && (number.equals(address))) {
                            Uri messageUri = Uri.parse("content://sms/"+ messageId);
                            c.getContentResolver().delete(messageUri, null, null);
                            return true;
                        }
                    }
                    while (cur.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, including a failed delete.
            if (cur != null) {
                cur.close();
            }
        }

        return false;
    } //deleteSms


}
