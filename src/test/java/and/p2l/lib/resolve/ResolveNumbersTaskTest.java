/*
 * Checks the lookup order of ResolveNumbersTask.resolveNumber: first the in-memory cache, then the
 * phone_details table, then the number resolver, whose answer is saved back. It also checks that a
 * full update run records no error when a source yields no cursor.
 */
package and.p2l.lib.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import and.p2l.lib.app.ApplicationMain;
import and.p2l.lib.provider.PhoneDetailDao;

import android.content.ContentResolver;

import com.albevex.core.task.BaseTask;
import com.albevex.libs.resolvenumbers.ResolvedNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolveNumbersTaskTest {

    @Test
    public void resolveNumberUsesCacheThenPhoneDetailsThenResolver() {
        ContentResolver cr = ApplicationMain.appContext.getContentResolver();
        ResolvedNumber stored = new ResolvedNumber();
        stored.number = "+15550100021";
        stored.city = "Springfield";
        // Saved only to phone_details, not to the in-memory cache.
        PhoneDetailDao.getInstance().savePhoneDetail(cr, stored);

        // Not in memory yet: a location-only lookup answers nothing.
        assertNull(ResolveNumbersTask.resolveNumber("+15550100021", true));
        ResolvedNumber fromDb = ResolveNumbersTask.resolveNumber("+15550100021", false);
        assertEquals("Springfield", fromDb.city);
        // The database lookup filled the cache, so the location-only lookup now returns that same
        // object.
        assertSame(fromDb, ResolveNumbersTask.resolveNumber("+15550100021", true));

        // Unknown to phone_details: NumberResolver answers and the result is stored.
        ResolvedNumber resolved = ResolveNumbersTask.resolveNumber("+15550100022", false);
        assertEquals("Unknown", resolved.country);
        // The resolver's answer was written to phone_details.
        assertEquals("Unknown", PhoneDetailDao.getInstance().findPhoneDetail(cr, "+15550100022").country);
    }

    @Test
    public void updateRunEndsWithoutErrorWhenASourceGivesNoCursor() {
        // No contacts provider here, so the contacts query gives no cursor.
        ResolveNumbersTask.getInstance().execute();
        assertNull(BaseTask.errorMessage);
    }
}
