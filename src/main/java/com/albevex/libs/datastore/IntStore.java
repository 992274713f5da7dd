/*
 * Stores fixed-width bit fields, one per record number, after the FileStore header. The width is
 * derived from the record count when writing and kept as a second padded header int, which
 * readHeader loads into bitLayout when opening read-only. readInt locates the record through
 * bitLayout and builds the value bit by bit.
 */
package com.albevex.libs.datastore;

import java.io.IOException;

public final class IntStore extends FileStore {
	private BitLayout bitLayout;

	private IntStore(AccessMode mode, long recordCount) {
		super(mode, recordCount);
		if (recordCount > 0) {
			// floor(log2(recordCount)) + 1 bits, e.g. 9999 gives 14. A read-only store passes 0,
			// so bitLayout stays null until readHeader sets it.
			int bitCount = (int) ((Math.log(recordCount) / Math.log(2)) + 1);
			bitLayout = new BitLayout(bitCount);
		}
	}

	public static IntStore openReadOnly(String path) {
		IntStore store = new IntStore(AccessMode.READONLY, 0);
		/* always use default paddingCount */
		store.open(path);
		return store;
	}

	public static IntStore openWritable(String path, long recordCount) {
		IntStore store = new IntStore(AccessMode.WRITABLE, recordCount);
		store.open(path);
		return store;
	}

	public final long getSize() {
		// Size in bits for FileStore.open; e.g. 9999 records of 14 bits give 139986.
		return recordCount * bitLayout.bitCount;
	}

	protected final long recordOffset(long recordNumber) {
		return bitLayout.byteIndex;
	}

	protected final long headerSize() {
		/* room for the padded int that stores the bitCount */
		return super.headerSize() + (((paddingCount * 2) + 1) * 4);
	}

	public final void writeHeader() {
		super.writeHeader();
		writeValue(Integer.valueOf(bitLayout.bitCount));
	}

	public final void readHeader() {
		super.readHeader();
		Object value = readValue(false);
		if (value != null)
			bitLayout = new BitLayout((Integer) value);
	}

	protected final void seekRecord(long recordNumber) throws IOException {
		super.seekRecord(recordNumber);
	}

	/**
	 * Reads bitCount bits starting at the record's bit offset, the first
	 * bit being the most significant one.
	 */
	public final int readInt(long recordNumber) throws IOException {
		int result = 0;
		BitLayout layout = bitLayout;
		// Returns 0 when no layout is known, e.g. a read-only store whose header failed to read.
		if (layout != null) {
			layout.setRecordNumber(recordNumber);
			super.seekRecord(recordNumber); /* byteIndex in buffer */
			// Covers every byte the field touches; e.g. bitOffset 6 and bitCount 14 need (6 + 13)
			// / 8 + 1 = 3 bytes.
			int bytesLen = ((bitLayout.bitOffset + bitLayout.bitCount - 1) / 8) + 1;
			byte[] bytes = new byte[bytesLen];
			for (int i = 0; i < bytesLen; i++)
				bytes[i] = file.readByte();
			for (int i = 0; i < layout.bitCount; i++) {
				int bi = (layout.bitOffset + i) / 8;
				// Within a byte, position k is tested with (byte >> k) & 1, so offset 0 is the
				// byte's lowest bit.
				int bit = (layout.bitOffset + i) % 8;
				boolean set = (1 == ((bytes[bi] >> bit) & 1));
				if (set) {
					// The double from Math.pow is narrowed back to int by the compound assignment.
					result += Math.pow(2, (layout.bitCount - i - 1));
				}
			}
		}
		return result;
	}
}
