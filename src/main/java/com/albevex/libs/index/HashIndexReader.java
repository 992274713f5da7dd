/*
 * Reads values by key from a read-only hash file. The constructor loads the 2048-byte header into
 * bucketTable as (offset, count) pairs. find hashes the key, picks one of 256 slot tables by the
 * hash's low byte, and probes that table's 8-byte slots linearly, wrapping around at the end. The
 * probe position lives in fields kept between calls, so repeated find calls with the same key
 * return successive matches. A new probe starts only when probeCursor is 0, which lookupFresh and
 * resetCursor set. All integers are little-endian.
 */
package com.albevex.libs.index;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Open-addressing hash index reader.
 * On-disk format: 256-bucket header of (slot offset, slot count) little-endian ints,
 * slots of (hash, record offset), records of (keyLen, valueLen, key, value).
 */
public final class HashIndexReader {

    private RandomAccessFile dataFile = null;
    private int[] bucketTable = null;

    /**
     * Counts the slots already probed for the current key. A value of 0 means the next find
     * recomputes the hash and starts over.
     */
    private int probeCursor = 0;
    private int currentHash = 0;
    private int currentBucketLen = 0;
    private int currentBucketOffset = 0;
    /**
     * Holds the file offset of the next slot to read, kept so that a later find resumes after the
     * last match.
     */
    private int filePos = 0;

    private static final int HEADER_BYTES = 256 * 2 * 4;
    private static final int BUCKET_ENTRY_BYTES = 4 + 4;   // hash(4) + offset(4)

    /**
     * If the header cannot be read, the file is closed, bucketTable stays null and every find
     * returns null.
     */
    public HashIndexReader(String filePath) throws IOException {
        this.dataFile = new RandomAccessFile(filePath, "r");

        try {
            byte[] headerRaw = new byte[HEADER_BYTES];
            // A file shorter than the header throws EOFException here, which leaves the reader
            // closed with a null table.
            dataFile.readFully(headerRaw);

            bucketTable = new int[512];
            for (int offset = 0, slot = 0; slot < 256; slot++) {
                int b0 = headerRaw[offset++] & 0xFF;
                int b1 = headerRaw[offset++] & 0xFF;
                int b2 = headerRaw[offset++] & 0xFF;
                int b3 = headerRaw[offset++] & 0xFF;
                int bucketOffset = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);

                b0 = headerRaw[offset++] & 0xFF;
                b1 = headerRaw[offset++] & 0xFF;
                b2 = headerRaw[offset++] & 0xFF;
                b3 = headerRaw[offset++] & 0xFF;
                int bucketCount = b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);

                // Entry 2*slot holds the slot table's offset, and entry 2*slot+1 holds its slot
                // count.
                bucketTable[slot << 1] = bucketOffset;
                bucketTable[(slot << 1) + 1] = bucketCount;
            }
        } catch (IOException e) {
            bucketTable = null;
            dataFile.close();
        }
    }

    public final void resetCursor() {
        probeCursor = 0;
    }

    public final synchronized byte[] lookupFresh(byte[] key) {
        probeCursor = 0;
        return find(key);
    }

    /**
     * A continued probe does not recompute the hash, so it must be given the same key the probe
     * started with.
     */
    public final synchronized byte[] find(byte[] key) {
        if (bucketTable == null) {
            return null;
        }

        if (probeCursor == 0) {
            // Computes h = (h * 33) ^ b over the unsigned key bytes to 32 bits. The long carries
            // only high bits that the final mask drops.
            long hash = 5381;
            for (int i = 0; i < key.length; i++) {
                hash += ((hash << 5) & 0xFFFFFFFFL) & 0xFFFFFFFFL;
                hash ^= (key[i] + 256) & 0xFF;
            }
            currentHash = (int) (hash & 0xFFFFFFFFL);

            int bucketIndex = currentHash & 0xFF;
            currentBucketLen = bucketTable[(bucketIndex << 1) + 1];

            if (currentBucketLen == 0) {
                return null;
            }

            currentBucketOffset = bucketTable[bucketIndex << 1];
            // For example, hash 0x00001234 selects bucket 0x34. With 4 slots it starts at 0x12 % 4
            // = 2, which is 16 bytes past the table offset.
            filePos = ((currentHash >>> 8) % currentBucketLen << 3) + currentBucketOffset;
        }

        try {
            while (probeCursor < currentBucketLen) {
                dataFile.seek(filePos);

                int hash = dataFile.readUnsignedByte();
                hash |= dataFile.readUnsignedByte() << 8;
                hash |= dataFile.readUnsignedByte() << 16;
                hash |= dataFile.readUnsignedByte() << 24;

                int dataOffset = dataFile.readUnsignedByte();
                dataOffset |= dataFile.readUnsignedByte() << 8;
                dataOffset |= dataFile.readUnsignedByte() << 16;
                dataOffset |= dataFile.readUnsignedByte() << 24;

                // A slot whose record offset is 0 is empty and ends the probe as a miss.
                if (dataOffset == 0) {
                    return null;
                }

                // The cursor advances before the record is checked, so a returned match is not
                // revisited on the next call.
                probeCursor++;
                filePos += BUCKET_ENTRY_BYTES;
                // Past the last slot the probe wraps back to the first one. The loop stops once
                // every slot has been visited.
                if (filePos == currentBucketOffset + (currentBucketLen << 3)) {
                    filePos = currentBucketOffset;
                }

                if (hash == currentHash) {
                    dataFile.seek(dataOffset);

                    int keyLen = dataFile.readUnsignedByte();
                    keyLen |= dataFile.readUnsignedByte() << 8;
                    keyLen |= dataFile.readUnsignedByte() << 16;
                    keyLen |= dataFile.readUnsignedByte() << 24;

                    if (keyLen != key.length) {
                        continue;
                    }

                    int valueLen = dataFile.readUnsignedByte();
                    valueLen |= dataFile.readUnsignedByte() << 8;
                    valueLen |= dataFile.readUnsignedByte() << 16;
                    valueLen |= dataFile.readUnsignedByte() << 24;

                    boolean match = true;
                    byte[] storedKey = new byte[keyLen];
                    dataFile.readFully(storedKey);

                    for (int i = 0; i < keyLen; i++) {
                        if (storedKey[i] != key[i]) {
                            match = false;
                            break;
                        }
                    }

                    if (match) {
                        byte[] value = new byte[valueLen];
                        dataFile.readFully(value);
                        return value;
                    }
                }
            }
        } catch (IOException e) {
            // read failures are reported as a miss
        }

        // Once probeCursor reaches the slot count, later calls miss here until the cursor is
        // reset.
        return null;
    }
}
