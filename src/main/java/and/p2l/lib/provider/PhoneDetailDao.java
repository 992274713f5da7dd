/*
 * Turns ResolvedNumber results into phone_details rows and reads them back, always through a
 * ContentResolver the caller supplies. Each row keeps the number, its JSON from toJson, the
 * location fields and a Y or N contact flag taken from ContactCache at save time. Batch saves go
 * through bulkInsert, and lookups parse the stored JSON back with fromJson. The synchronized
 * methods share the single instance's lock, while the static readers take no lock.
 */
package and.p2l.lib.provider;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.utils.ElapsedTimer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.albevex.core.util.Logger;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class PhoneDetailDao {

  private static final PhoneDetailDao INSTANCE = new PhoneDetailDao();

  private PhoneDetailDao() {
  }

  public static PhoneDetailDao getInstance() {
    return INSTANCE;
  }

  /**
   * A number whose JSON cannot be built is skipped without error. The provider's replace
   * overwrites any row already held for the number.
   */
  public synchronized void savePhoneDetail(final ContentResolver resolver, final ResolvedNumber resolvedNumber) {
    final ContentValues values = toContentValues(resolvedNumber);
    if (values != null) {
      resolver.insert(PhoneDetailUris.phoneDetailsUri, values);
    }
  }

  /**
   * Drops repeats within the batch, keeping the first occurrence, because bulkInsert's plain
   * INSERT would hit UNIQUE(phoneNumber) on a second copy and fall back to row-by-row writes. For
   * example, the numbers A, B, A send two rows. A number whose conversion fails still enters the
   * set, so its later copies are skipped too.
   */
  public synchronized void saveAllPhoneDetails(final ContentResolver resolver, final ArrayList<ResolvedNumber> numbers) {
    final HashSet<String> phoneNumbers = new HashSet<>();
    final ArrayList<ContentValues> valuesList = new ArrayList<>();
    int numValues = 0;
    for (ResolvedNumber number : numbers) {
      if (!phoneNumbers.contains(number.number)) {
        phoneNumbers.add(number.number);
        ContentValues values = toContentValues(number);
        if (values != null) {
          valuesList.add(values);
          numValues++;
        }
      }
    }
    if (numValues != 0) {
      ElapsedTimer.start("multi insert " + numValues + " entries");
      // numValues now holds the provider's returned count, which the stop label uses.
      numValues = resolver.bulkInsert(PhoneDetailUris.phoneDetailsUri, (valuesList.toArray(new ContentValues[valuesList.size()])));
      ElapsedTimer.stop("multi insert " + numValues + " entries");
    }
  }

  /**
   * Returns null when toJson throws. bulkInsert casts every value to String, so all puts here
   * must stay String-typed.
   */
  private static ContentValues toContentValues(ResolvedNumber resolvedNumber) {
    final ContentValues values = new ContentValues();
    String phoneDetail;
    try {
      phoneDetail = resolvedNumber.toJson().toString();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    values.put("phoneNumber", resolvedNumber.number);
    values.put("phoneDetail", phoneDetail);
    values.put("country", resolvedNumber.country);
    values.put("state", resolvedNumber.state);
    values.put("district", resolvedNumber.district);
    values.put("city", resolvedNumber.city);

    // getContactNumbers filters on this Y or N flag. Non-contacts get an empty name rather than
    // null.
    String isContactStr = "N";
    String contactNameStr = "";
    boolean isContact = ContactCache.hasContact(resolvedNumber.number);
    if (isContact) {
      isContactStr = "Y";
      contactNameStr = ContactCache.getRawContactName(resolvedNumber.number);
    }

    values.put("isContact", isContactStr);
    values.put("contactName", contactNameStr);

    return values;
  }

  /**
   * A true isContactFlag builds isContact='Y', and false builds isContact!='Y'. Rows with a NULL
   * flag match neither, since any comparison with NULL is not true in SQL. Rows written by
   * toContentValues always carry Y or N.
   */
  public static HashSet<String> getContactNumbers(final ContentResolver resolver, final boolean isContactFlag) {
    final HashSet<String> numbersFromCP = new HashSet<>();
    final String[] projection = {"phoneNumber"};
    final String whereClause = "isContact" + (isContactFlag ? "" : "!") + "='Y'";
    final Cursor cursor = resolver.query(PhoneDetailUris.phoneDetailsUri, projection, whereClause, null, null);
    if (cursor != null) {
      final int phoneNumberColIndex = cursor.getColumnIndex("phoneNumber");
      while (cursor.moveToNext()) {
        numbersFromCP.add(cursor.getString(phoneNumberColIndex));
      }
      cursor.close();
    }
    return numbersFromCP;
  }

  /**
   * Maps each stored number to its raw JSON without parsing it. phoneNumber is unique, so each key
   * appears once.
   */
  public static HashMap<String, String> getPhoneNumberDetails(final ContentResolver resolver) {
    final HashMap<String, String> numbersFromCP = new HashMap<>();
    final String[] projection = {"phoneNumber", "phoneDetail"};
    final Cursor cursor = resolver.query(PhoneDetailUris.phoneDetailsUri, projection, null, null, null);
    if (cursor != null) {
      final int phoneNumberColIndex = cursor.getColumnIndex("phoneNumber");
      final int phoneDetailColIndex = cursor.getColumnIndex("phoneDetail");
      while (cursor.moveToNext()) {
        numbersFromCP.put(cursor.getString(phoneNumberColIndex), cursor.getString(phoneDetailColIndex));
      }
      cursor.close();
    }
    return numbersFromCP;
  }

  /**
   * Returns null both when no row matches and when the stored JSON fails to parse, and parse
   * failures are also reported.
   */
  public synchronized ResolvedNumber findPhoneDetail(final ContentResolver resolver, final String phoneNumber) {
    ResolvedNumber number = null;
    final String[] projection = {"phoneDetail"};
    final Cursor cursor = resolver.query(PhoneDetailUris.phoneDetailsUri, projection, "phoneNumber=?", new String[]{phoneNumber}, null);
    if (cursor != null) {
      if (cursor.moveToNext()) {
        final String detailString = cursor.getString(cursor.getColumnIndex("phoneDetail"));
        number = new ResolvedNumber();
        try {
          number.fromJson(detailString);
        } catch (Exception e) {
          Crashlytics.getInstance().core.logException(e);
          e.printStackTrace();
          number = null;
        }
      }
      cursor.close();
    }
    return number;
  }

  /**
   * A null selection clears the whole table.
   */
  public synchronized void deleteAllPhoneDetails(final ContentResolver resolver) {
    final int deletedRecords = resolver.delete(PhoneDetailUris.phoneDetailsUri, null, null);
    Logger.debug("DELETED " + deletedRecords + " RECORDS FROM PHONE DETAILS DB");
  }

  public synchronized void deleteUnknownPhoneDetails(final ContentResolver resolver) {
    try {
      // Uses the same filter the database upgrade applies to rows with both fields UNKNOWN.
      final int deletedRecords = resolver.delete(PhoneDetailUris.phoneDetailsUri, "city = 'UNKNOWN' AND state = 'UNKNOWN'", null);
      Logger.debug("DELETED " + deletedRecords + " UNKNOWN RECORDS FROM PHONE DETAILS DB");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

}
