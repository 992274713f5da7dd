/*
 * Robolectric tests of number lookup. With no data files, NumberResolver answers "Unknown". The
 * first test then writes its own encrypted fixtures under StoreConfig.basePath: a CDB country
 * dictionary through writeCdb, and per-country text indexes through textIndex and poke. It then
 * checks the city, country, type and operator of resolved numbers and the normalized form of
 * numbers. The other tests check description formatting and the CountryCodes maps. All tests share
 * app-wide singletons; each time, the home country is stored in DefaultSettings and the stored
 * value is then passed to CountryCodes.setCountryCode.
 */
package com.albevex.libs.resolvenumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;

import com.albevex.libs.crypto.AesCipher;
import com.albevex.libs.crypto.CryptoHelper;
import com.albevex.libs.datastore.FileStore;
import com.albevex.libs.datastore.IntStore;
import com.albevex.libs.datastore.StoreConfig;
import com.albevex.libs.datastore.StoreRegistry;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts through TestApplicationMain, whose initCoreLibs sets the data paths and the (empty) key. */
@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {

    @Test
    public void resolvesUnknownWithoutDataAndStoredTextWithOwnFixture() throws Exception {
        // The first asserts run before any fixture file exists, so both the national and the
        // international form resolve to "Unknown".
        NumberResolver resolver = NumberResolver.getInstance();
        assertEquals("Unknown", resolver.resolve("02079460000", false).city);
        assertEquals("Unknown", resolver.resolve("+44 20 7946 0001", false).country);
        // A hidden caller's number is not looked up.
        assertEquals("", resolver.resolve(null, false).city);
        // "-1" is handled like null: an empty city rather than "Unknown".
        assertEquals("", resolver.resolve("-1", false).city);

        // A key of the test's own; the last two slots are any ciphertext of 16 bytes.
        byte[] block = "AAAAAAAAAAAAAAAAAAAAAA==".getBytes();
        // This is configured before any fixture below is encrypted or named through
        // CryptoHelper.shortKey; the same 16-byte array is passed for both last slots.
        CryptoHelper.getInstance().configure("test-key".getBytes(), "0123456789abcdef".getBytes(), block, block);

        // Dictionary "0": home countries GB and IN -> dial codes (read as is), dial code -> encrypted
        // country info; dial code 998 has six records.
        byte[] uz = info("Uzbekistan", "998");
        // Keys and values are paired by index, so the arrays must have equal length. The six equal
        // "998" keys share one hash, so writeCdb places them in one bucket table at successive
        // free slots.
        writeCdb(StoreConfig.basePath + CryptoHelper.shortKey("_data_0_8_1_.db"),
                new String[]{"GB", "44", "IN", "91", "998", "998", "998", "998", "998", "998"},
                new byte[][]{"44".getBytes(), info("UK", "44"), "91".getBytes(), info("India", "91"), uz, uz, uz, uz, uz, uz});
        assertEquals("Uzbekistan", CountryCodes.getInstance().resolveCountryName("998"));

        // UK city index: entry 20 (prefix "20") -> "London".
        textIndex("44", "city", 20, "London");
        // A writable store whose folder is missing opens without a file.
        IntStore.openWritable(StoreConfig.basePath + "missing/store", 3);

        DefaultSettings.getInstance().putString("HOME_COUNTRY", "gb");
        // The stored setting is read back and handed on, which is the same two-step switch used
        // each time the home country changes below.
        CountryCodes.getInstance().setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        assertEquals("44", CountryCodes.getInstance().getHomeDialCode());

        // With the fixture's trunk prefix "0" and two-digit parts, the test expects "020 7946
        // 0000" to drop the 0 and look up entry 20, giving "London".
        ResolvedNumber national = resolver.resolve("020 7946 0000", false);
        assertEquals("London", national.city);
        assertEquals("UK", national.country);
        assertEquals("landline", national.type);
        ResolvedNumber international = resolver.resolve("+44 20 7946 0001", false);
        assertEquals("London", international.city);
        // The number field keeps the input exactly as given, spaces and "+" included.
        assertEquals("+44 20 7946 0001", international.number);

        // Dialled from the UK: the access code stands for "+", the trunk prefix for "+44".
        assertEquals("+33123456789", ContactCache.normalizeNumber("0033 1 23 45 67 89"));
        // The spaces go, and the leading trunk 0 becomes +44: "020 7946 0002" gives
        // "+442079460002".
        assertEquals("+442079460002", ContactCache.normalizeNumber("020 7946 0002"));

        // India: prefix "11" is a Delhi landline; the digit after the prefix picks the operator, and
        // a '5' outside Punjab and Rajasthan keeps the index's operator (none here).
        textIndex("91", "state", 11, "Delhi");
        textIndex("91", "ml", 11, "landline");
        DefaultSettings.getInstance().putString("HOME_COUNTRY", "in");
        CountryCodes.getInstance().setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        // In "011 2345 6789" the prefix after the trunk 0 is "11", and the next digit "2" gives
        // the operator "Mtnl".
        ResolvedNumber first = resolver.resolve("011 2345 6789", false);
        assertEquals("Mtnl", first.operator);
        // Editing a returned result must not leak into the next lookup; the second result's state
        // is still "Delhi".
        first.state = "changed by the caller";
        // Here the digit after "11" is 5 and Delhi is neither Punjab nor Rajasthan, so the index's
        // empty operator is kept.
        ResolvedNumber second = resolver.resolve("011 5345 6789", false);
        assertEquals("", second.operator);
        assertEquals("Delhi", second.state);
    }

    @Test
    public void descriptionsDropNotesAndMissingParts() {
        DefaultSettings.getInstance().putString("HOME_COUNTRY", "in");
        CountryCodes.getInstance().setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        // A note inside the state name goes with its parentheses; the rest of the name stays.
        assertEquals("Ludhiana, Punjab West", UiUtils.buildDescription("India", "Punjab (includes Chandigarh) West", "", "Ludhiana"));
        ResolvedNumber number = new ResolvedNumber();
        number.country = "India";
        number.city = "Ludhiana";
        number.state = "Punjab (includes Chandigarh) West";
        // A ResolvedNumber with the same parts, and its operator and district left unset, must
        // give the same text as buildDescription.
        assertEquals("Ludhiana, Punjab West", number.formatAddress());
        // A note at the start, and a location without a district, also in Chinese.
        assertEquals("Ludhiana, Punjab", UiUtils.buildDescription("India", "(excludes Mohali) Punjab", null, "Ludhiana"));
        // The locale is saved and restored in finally, so the later tests in the JVM run under the
        // default locale; under Chinese the same comma-separated text is expected.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINESE);
        try {
            assertEquals("Ludhiana, Punjab", UiUtils.buildDescription("India", "Punjab", null, "Ludhiana"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * The country record is JSON with both lengths 10, access code "00", trunk prefix "0" and
     * two-digit parts. The name and code are pasted in unescaped, so they must not contain quotes.
     */
    private static byte[] info(String name, String code) {
        String json = "{\"name\":\"" + name + "\",\"idd_country_code\":\"" + code + "\",\"minimum_length\":\"10\","
                + "\"maximum_length\":\"10\",\"supported\":\"1\",\"idd_access_code\":\"00\",\"ISO2\":\"\",\"ISO3\":\"\","
                + "\"ndd_prefix\":\"0\",\"part_min_length\":\"2\",\"part_max_length\":\"2\"}";
        return AesCipher.getInstance().encryptString(json).getBytes();
    }

    /** Text index of a country: entry -> text record 1 -> the encrypted text. */
    private static void textIndex(String country, String type, int entry, String text) throws IOException {
        String data = StoreConfig.basePath + StoreRegistry.buildKey(country, type, "data");
        IntStore.openWritable(data, 3); // 2-bit entries after the 60-byte header; entry 20 is byte 4, bits 6-7
        // Entries are counted from 1. For entry 20, bit = 39, which is byte 60 + 4 with mask 1 <<
        // 7; for entry 11, bit = 21, which is byte 62 with mask 1 << 5.
        int bit = (entry - 1) * 2 + 1; // value 1: the low bit of the entry
        // The whole byte is overwritten, so any other entry that shares the byte becomes 0.
        poke(data, 60 + bit / 8, new byte[]{(byte) (1 << (bit % 8))});
        String path = StoreConfig.basePath + StoreRegistry.buildKey(country, type, "string");
        byte[] bytes = AesCipher.getInstance().encryptString(text).getBytes();
        FileStore header = new FileStore(FileStore.AccessMode.WRITABLE, 1);
        header.open(path); // header: record count
        header.writeValue(Integer.valueOf(bytes.length)); // header: record size
        // Record 1 starts right after the 60-byte header, the same header size the data store
        // uses.
        poke(path, 60, bytes);
    }

    @Test
    public void countryHelpersMapNamesCodesAndHomeCountry() {
        CountryCodes codes = CountryCodes.getInstance();
        assertEquals("91", codes.nameToDialCode.get("India"));
        assertEquals("UK", codes.dialCodeToName.get("44"));
        assertEquals("USA", codes.dialCodeToName.get("1"));
        // The country name "UK" maps to the lower-case alpha-3 code; alpha-2 checks also take
        // lower case.
        assertEquals("gbr", codes.getAlpha3("UK"));
        assertTrue(codes.isKnownAlpha2("in"));
        assertFalse(codes.isKnownAlpha2("ot"));

        DefaultSettings.getInstance().putString("HOME_COUNTRY", "in");
        codes.setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        // With India as the home country, only the name "India" matches.
        assertTrue(codes.matchesCountry("India"));
        assertFalse(codes.matchesCountry("UK"));
    }

    private static void poke(String path, long at, byte[] bytes) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            // "rw" creates a missing file, and seeking past the end is allowed: the write extends
            // the file.
            f.seek(at);
            f.write(bytes);
        }
    }

    /** Minimal CDB writer: 256 (pos, len) header pairs, records, then per-bucket hash tables. */
    private static void writeCdb(String path, String[] keys, byte[][] values) throws IOException {
        // Little-endian with a fixed 8192 bytes; larger fixtures would overflow the buffer and
        // throw.
        ByteBuffer b = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        // Records start after the header of 256 pairs × 8 bytes = 2048.
        b.position(2048);
        List<int[]> slots = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            byte[] k = keys[i].getBytes();
            // h = h * 33 ^ byte from 5381, with int overflow wrapping to 32 bits.
            int h = 5381;
            for (byte c : k) h = (h * 33) ^ (c & 0xFF);
            // Each slot holds the key's hash and its record's offset, which the hash tables below
            // point to.
            slots.add(new int[]{h, b.position()});
            // The record layout is key length, value length, key bytes, value bytes.
            b.putInt(k.length).putInt(values[i].length).put(k).put(values[i]);
        }
        // Bucket t takes the keys whose hash has t as its low byte.
        for (int t = 0; t < 256; t++) {
            List<int[]> in = new ArrayList<>();
            for (int[] s : slots) if ((s[0] & 0xFF) == t) in.add(s);
            // Each table has twice as many slots as entries, so probing always finds a free one.
            // An empty bucket has length 0 and its loop never runs, so the modulo by 0 is never
            // reached.
            int len = in.size() * 2;
            // The (offset, length) pair is written into the header by absolute index, leaving the
            // write position at this table's start.
            b.putInt(t * 8, b.position()).putInt(t * 8 + 4, len);
            int[] table = new int[len * 2];
            for (int[] s : in) {
                // Probing starts at the hash without its low byte, modulo the length; >>> keeps it
                // non-negative. A slot is free while its offset is 0, which no record has, since
                // records start at 2048.
                int j = (s[0] >>> 8) % len;
                while (table[j * 2 + 1] != 0) j = (j + 1) % len;
                table[j * 2] = s[0];
                table[j * 2 + 1] = s[1];
            }
            // The table follows its records as (hash, offset) pairs, and empty slots are written
            // as zeros.
            for (int x : table) b.putInt(x);
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            // Only the bytes up to the buffer's position are written, not the full 8192.
            f.write(b.array(), 0, b.position());
        }
    }
}
