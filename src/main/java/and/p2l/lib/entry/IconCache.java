/*
 * Holds one shared byte cache whose entries map is preloaded with keys 1 to 4, each mapped to an
 * empty byte array.
 */
package and.p2l.lib.entry;

import com.albevex.libs.crypto.ByteCache;

public final class IconCache extends ByteCache {
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static final IconCache instance = new IconCache();

    public static IconCache getInstance() {
        return instance;
    }

    private IconCache() {
        super();

        entries.put(1, new byte[0]);
        entries.put(2, new byte[0]);
        entries.put(3, new byte[0]);
        entries.put(4, new byte[0]);
    }

}
