/*
 * Resolves every phone number found in contacts, and with full access also in the call log and
 * SMS, into ResolvedNumber records. Each number is looked up first in a static in-memory map, then
 * in the stored phone-detail table, and only then through NumberResolver; freshly resolved ones
 * are saved in one batch per source. While it works it reports progress through updateProgress.
 * After the contacts pass it brings the stored isContact flags in line with the current contact
 * list.
 */
package and.p2l.lib.resolve;

import and.phone2location.R;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.PhoneDetailDao;
import and.p2l.lib.provider.PhoneDetailUris;
import and.p2l.lib.provider.query.CallLogQuery;
import and.p2l.lib.provider.query.PhoneContactQuery;
import and.p2l.lib.provider.query.ProviderQuery;
import and.p2l.lib.provider.query.SmsQuery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.albevex.base.cursor.CursorSource;
import com.albevex.core.task.BaseTask;
import com.albevex.core.libs.smsmanager.SmsMessageData;
import com.albevex.core.util.AppConfig;
import com.albevex.core.util.Logger;
import com.albevex.libs.resolvenumbers.NumberResolver;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;

public final class ResolveNumbersTask extends BaseTask {
    /**
     * Each code is the index of the source's cursor in the cursors array of doWork, so codes must
     * stay 0 to 2 and distinct.
     */
    public enum Source {
        CONTACTS(0),
        RECENT_CALLS(1),
        SMS(2);

        private int code;

        private Source(int c) {
            code = c;
        }

        public final int getCode() {
            return code;
        }
    }

    private static final ResolveNumbersTask instance = new ResolveNumbersTask();

    /**
     * Shared across all instances and calls, keyed by number; it is emptied only by clearCache.
     */
    private static final HashMap<String, ResolvedNumber> resolvedCache = new HashMap<String, ResolvedNumber>(200);

    /**
     * Clears both the in-memory map and every stored phone detail, so the next lookups must
     * resolve from scratch.
     */
    public static void clearCache() {
        resolvedCache.clear();

        ContentResolver cr = ApplicationMain.appContext.getContentResolver();

        PhoneDetailDao dao = PhoneDetailDao.getInstance();
        dao.deleteAllPhoneDetails(cr);
    }

    @Override
    public final int getStatusResId() {
        return R.string.task_status_resolving;
    }

    /**
     * With locationOnly true, only the in-memory map is consulted and null is returned on a miss.
     * Otherwise a miss falls back to the stored table, then to NumberResolver. A failure while
     * saving is only printed, and the resolved result is still cached and returned.
     */
    public static ResolvedNumber resolveNumber(String number, boolean locationOnly) {
        ResolvedNumber result = getCachedEntry(number);
        if (!locationOnly && result == null) {
            ContentResolver cr = ApplicationMain.appContext.getContentResolver();

            PhoneDetailDao dao = PhoneDetailDao.getInstance();
            result = dao.findPhoneDetail(cr, number);
            if (result == null) {
                NumberResolver resolver = NumberResolver.getInstance();
                result = resolver.resolve(number, false);
                try {
                    dao.savePhoneDetail(cr, result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result != null) {
                cacheEntry(result);
            }
        }

        return result;
    }

    /**
     * Keeps the first entry stored for a number: a later entry for the same number is ignored
     * rather than replacing it.
     */
    public static void cacheEntry(ResolvedNumber entry) {
        if (entry != null) {
            String phone = entry.number;
            if (!resolvedCache.containsKey(phone)) {
                resolvedCache.put(phone, entry);
            }
        }
    }

    private static ResolvedNumber getCachedEntry(String phone) {
        return resolvedCache.get(phone);
    }

    public static ResolveNumbersTask getInstance() {
        return instance;
    }

    @Override
    public final void doWork() {
        Context context = ApplicationMain.appContext;
        if (context != null) {
            Logger.debug("Resolving Entries");
            ContentResolver cr = context.getContentResolver();

            HashSet<String> contactNumbers = new HashSet<String>();
            // The old contact and non-contact sets are read before any cursor is consumed, so the
            // reconciliation after the contacts pass compares against the table as it was at the
            // start.
            HashSet<String> oldContactNumbers = PhoneDetailDao.getInstance().getContactNumbers(cr, true);
            HashSet<String> oldNonContactNumbers = PhoneDetailDao.getInstance().getContactNumbers(cr, false);

            HashMap<String, String> detailsMap = PhoneDetailDao.getInstance().getPhoneNumberDetails(cr);

            Source allSources[] = {
                    Source.CONTACTS,
                    Source.RECENT_CALLS,
                    Source.SMS
            };

            Source contactSources[] = {
                    Source.CONTACTS
            };

            // Indexed by Source.getCode; a slot stays null when that source is skipped or its
            // query returns no cursor.
            int pos = 0;
            Cursor cursors[] = new Cursor[3];
            // Without full access only contacts are scanned; the call log and SMS are left
            // untouched.
            Source sources[] = AppConfig.getInstance().hasFullAccess() ? allSources : contactSources;

            int max = 0;
            CursorSource query = null;
            Cursor cursor = null;
            // This first pass only opens the cursors and sums their row counts into max, which is
            // the denominator for all progress reports. For example, 300 contacts, 500 calls and
            // 200 messages give max 1000.
            for (Source source : sources) {
                if (source == Source.RECENT_CALLS) {
                    query = new CallLogQuery(ProviderQuery.LogFilter.ALL);

                } else if (source == Source.SMS) {
                    query = new SmsQuery();

                } else {
                    query = new PhoneContactQuery();
                }

                cursor = query.loadCursor();
                if (cursor != null) {
                    max += cursor.getCount();
                    cursors[source.getCode()] = cursor;
                }
            }

            ArrayList<String> uncachedNumbers = new ArrayList<String>();
            boolean matched;
            String phone = null;
            ArrayList<String> phones = new ArrayList<String>();
            ArrayList<ResolvedNumber> data = new ArrayList<ResolvedNumber>();
            int count = 0;
            // At most 20000 rows are read from each source; the check runs before pos is
            // increased, so row 20001 stops the loop.
            int cursorLimit = 20000;

            NumberResolver resolver = NumberResolver.getInstance();
            for (Source source : sources) {
                data.clear();
                uncachedNumbers.clear();

                if (source == Source.RECENT_CALLS) {
                    // A fresh query object is built only to decode rows through readItem; the
                    // cursor itself is the one opened in the first pass.
                    query = new CallLogQuery(ProviderQuery.LogFilter.ALL);

                } else if (source == Source.SMS) {
                    query = new SmsQuery();

                } else {
                    query = new PhoneContactQuery();
                }

                pos = 0;
                cursor = cursors[source.getCode()];
                // A source whose query failed has no cursor and adds no numbers.
                while (cursor != null && cursor.moveToNext()) {
                    if (pos == cursorLimit) {
                        break;
                    }
                    pos++;

                    if (source == Source.SMS) {
                        phone = ((SmsMessageData) query.readItem(cursor)).phoneNumber;
                    } else {
                        phone = ((CallEntry) query.readItem(cursor)).phoneNumber;
                    }
                    if (source == Source.CONTACTS) {
                        contactNumbers.add(phone);
                    }
                    ContactCache.addToPhoneGroup(phone);

                    // A number already in the map counts toward progress at once; the others are
                    // gathered and resolved after the cursor is closed.
                    matched = getCachedEntry(phone) != null;

                    if (matched) {
                        count++;
                        updateProgress(count, max);
                    } else {
                        uncachedNumbers.add(phone);
                    }
                } //while

                if (cursor != null) {
                    cursor.close();
                }
                if (source == Source.CONTACTS) {
                    // Set only after the contacts cursor has been read and closed, and it is never
                    // reset in this method.
                    ContactCache.dbLookupDisabled = true;
                }

                for (String number : uncachedNumbers) {
                    // A stored JSON record is reused instead of resolving again. If parsing fails
                    // the error is only printed and the partly filled record is still cached.
                    // Stored records are not added to data, so they are not saved a second time.
                    if (detailsMap.containsKey(number)) {
                        ResolvedNumber stored = new ResolvedNumber();
                        try {
                            stored.fromJson(detailsMap.get(number));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cacheEntry(stored);
                    } else {
                        ResolvedNumber resolved = resolver.resolve(number, false);
                        cacheEntry(resolved);
                        data.add(resolved);
                    }
                    count++;
                    updateProgress(count, max);
                }

                //insert in db
                if (data.size() > 0) {
                    PhoneDetailDao.getInstance().saveAllPhoneDetails(cr, data);
                }

                if (source == Source.CONTACTS) {
                    // The same ContentValues is reused: first with isContact "" for dropped
                    // contacts, then with isContact "Y" and a contactName overwritten per number.
                    ContentValues cv = new ContentValues();
                    cv.put("isContact", "");

                    // Numbers that were contacts before but are not in the current list get their
                    // flag cleared. For example, old contacts {A, B} and current {B, C} clear A
                    // only.
                    HashSet<String> formerContacts = new HashSet<String>(oldContactNumbers);
                    formerContacts.removeAll(contactNumbers);

                    for (String formerContact : formerContacts) {
                        cr.update(PhoneDetailUris.phoneDetailsUri, cv, "phoneNumber=?",
                                new String[]{formerContact});
                    }

                    // Numbers stored as non-contacts that now appear in the contact list are
                    // flagged and named. With old non-contacts {C, D} and current {B, C}, only C
                    // is updated.
                    HashSet<String> newContacts = new HashSet<String>(oldNonContactNumbers);
                    newContacts.retainAll(contactNumbers);
                    cv.put("isContact", "Y");
                    for (String newContact : newContacts) {
                        cv.put("contactName", ContactCache.getContactName(newContact));
                        cr.update(PhoneDetailUris.phoneDetailsUri, cv, "phoneNumber=?",
                                new String[]{newContact});
                    }

                }
            }
            // Runs once after every source has been processed, not per source.
            NumberResolver.getInstance().clearCache();
        } //if (context != null)
    } //doWork()
} //class ResolveNumbersTask
