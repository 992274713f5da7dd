package com.albevex.libs.resolvenumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.utils.DefaultSettings;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts through TestApplicationMain, whose initCoreLibs sets the data paths and the (empty) key. */
@RunWith(RobolectricTestRunner.class)
public class NumberLookupTest {

    @Test
    public void resolvesUnknownWithoutDataAndStoredTextWithOwnFixture() throws Exception {
        NumberResolver resolver = NumberResolver.getInstance();
        assertEquals("Unknown", resolver.resolve("02079460000", false).city);
        assertEquals("Unknown", resolver.resolve("+44 20 7946 0001", false).country);

        // A key of the test's own; the last two slots are any ciphertext of 16 bytes.
        byte[] block = "AAAAAAAAAAAAAAAAAAAAAA==".getBytes();
        CryptoHelper.getInstance().configure("test-key".getBytes(), "0123456789abcdef".getBytes(), block, block);
        AesCipher aes = AesCipher.getInstance();

        // Dictionary "0": home country GB -> dial code 44 (read as is), 44 -> encrypted country info.
        String info = "{\"name\":\"UK\",\"idd_country_code\":\"44\",\"minimum_length\":\"10\",\"maximum_length\":\"10\","
                + "\"supported\":\"1\",\"idd_access_code\":\"00\",\"ISO2\":\"GB\",\"ISO3\":\"GBR\",\"ndd_prefix\":\"0\","
                + "\"part_min_length\":\"2\",\"part_max_length\":\"2\"}";
        writeCdb(StoreConfig.basePath + CryptoHelper.shortKey("_data_0_8_1_.db"),
                new String[]{"GB", "44"}, new byte[][]{"44".getBytes(), aes.encryptString(info).getBytes()});

        // UK city index: record 20 (prefix "20") -> text record 1 -> "London".
        String data = StoreConfig.basePath + StoreRegistry.buildKey("44", "city", "data");
        IntStore.openWritable(data, 3); // 2-bit records: record 20 is byte 4, bits 6-7
        poke(data, 60 + 4, new byte[]{(byte) 0x80}); // value 1: low bit of the pair (bit 7)
        String text = StoreConfig.basePath + StoreRegistry.buildKey("44", "city", "string");
        byte[] london = aes.encryptString("London").getBytes();
        FileStore header = new FileStore(FileStore.AccessMode.WRITABLE, 1);
        header.open(text); // header: record count
        header.writeValue(Integer.valueOf(london.length)); // header: record size
        poke(text, 60, london);

        DefaultSettings.getInstance().putString("HOME_COUNTRY", "gb");
        CountryCodes.getInstance().setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        assertEquals("44", CountryCodes.getInstance().detectCountry());

        ResolvedNumber national = resolver.resolve("020 7946 0000", false);
        assertEquals("London", national.city);
        assertEquals("UK", national.country);
        assertEquals("landline", national.type);
        ResolvedNumber international = resolver.resolve("+44 20 7946 0001", false);
        assertEquals("London", international.city);
        assertEquals("+44 20 7946 0001", international.number);

        // Dialled from the UK: the access code stands for "+", the trunk prefix for "+44".
        assertEquals("+33123456789", ContactCache.normalizeNumber("0033 1 23 45 67 89"));
        assertEquals("+442079460002", ContactCache.normalizeNumber("020 7946 0002"));
    }

    @Test
    public void countryHelpersMapNamesCodesAndHomeCountry() {
        CountryCodes codes = CountryCodes.getInstance();
        assertEquals("91", codes.nameToDialCode.get("India"));
        assertEquals("UK", codes.dialCodeToName.get("44"));
        assertEquals("USA", codes.dialCodeToName.get("1"));
        assertEquals("gbr", codes.getAlpha3("UK"));
        assertTrue(codes.isKnownAlpha2("in"));
        assertFalse(codes.isKnownAlpha2("ot"));

        DefaultSettings.getInstance().putString("HOME_COUNTRY", "in");
        codes.setCountryCode(DefaultSettings.getInstance().getString("HOME_COUNTRY"));
        assertTrue(codes.matchesCountry("India"));
        assertFalse(codes.matchesCountry("UK"));
    }

    private static void poke(String path, long at, byte[] bytes) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.seek(at);
            f.write(bytes);
        }
    }

    /** Minimal CDB writer: 256 (pos, len) header pairs, records, then per-bucket hash tables. */
    private static void writeCdb(String path, String[] keys, byte[][] values) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        b.position(2048);
        List<int[]> slots = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            byte[] k = keys[i].getBytes();
            int h = 5381;
            for (byte c : k) h = (h * 33) ^ (c & 0xFF);
            slots.add(new int[]{h, b.position()});
            b.putInt(k.length).putInt(values[i].length).put(k).put(values[i]);
        }
        for (int t = 0; t < 256; t++) {
            List<int[]> in = new ArrayList<>();
            for (int[] s : slots) if ((s[0] & 0xFF) == t) in.add(s);
            int len = in.size() * 2;
            b.putInt(t * 8, b.position()).putInt(t * 8 + 4, len);
            int[] table = new int[len * 2];
            for (int[] s : in) {
                int j = (s[0] >>> 8) % len;
                while (table[j * 2 + 1] != 0) j = (j + 1) % len;
                table[j * 2] = s[0];
                table[j * 2 + 1] = s[1];
            }
            for (int x : table) b.putInt(x);
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.write(b.array(), 0, b.position());
        }
    }
}
