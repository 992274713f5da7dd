/*
 * Holds fixed-size encrypted string records after the FileStore header, whose second padded int
 * gives the record size. readString seeks to a record, reads recordSize bytes and decrypts them
 * with AesCipher, returning null when decryption gives null.
 */
package com.albevex.libs.datastore;

import com.albevex.libs.crypto.AesCipher;

import java.io.IOException;

public final class StringStore extends FileStore {
	private int recordSize;

	private StringStore(AccessMode mode) {
		super(mode, 0);
	}

	public static StringStore openReadOnly(String path) {
		StringStore store = new StringStore(AccessMode.READONLY);
		/* always use default paddingCount */
		store.open(path);
		return store;
	}

	public static StringStore openWritable(String path) {
		StringStore store = new StringStore(AccessMode.WRITABLE);
		store.recordSize = 0;
		store.open(path);
		return store;
	}

	public final long getSize() {
		// openWritable sets recordSize to 0, which makes this 0, so FileStore.open creates no file
		// and leaves file null.
		return (recordCount * 8) * recordSize;
	}

	protected final long recordOffset(long recordNumber) {
		// Records are numbered from 1; e.g. record 3 with 64-byte records starts 128 bytes after
		// the header.
		return (recordNumber - 1) * recordSize;
	}

	protected final long headerSize() {
		/* room for the padded int that stores the recordSize */
		return super.headerSize() + (((paddingCount * 2) + 1) * 4);
	}

	public final void writeHeader() {
		super.writeHeader();
		writeValue(Integer.valueOf(recordSize));
	}

	public final void readHeader() {
		super.readHeader();
		Object value = readValue(false);
		if (value != null)
			recordSize = (Integer) value;
	}

	public final String readString(long recordNumber) throws IOException {
		byte[] bytes = new byte[recordSize];
		seekRecord(recordNumber);
		file.read(bytes);
		byte[] descrypted = AesCipher.getInstance().decrypt(bytes);
		return descrypted == null ? null : new String(descrypted);
	}
}
