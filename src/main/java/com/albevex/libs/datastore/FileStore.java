/*
 * Base for record files read through RandomAccessFile, laid out as a header of padded values
 * followed by record data located by record number. In writable mode open sizes and creates the
 * file from getSize with a dd command and writes the header; in read-only mode it reads the
 * header. Subclasses override getSize, headerSize, recordOffset and the header methods. Each
 * header value sits between paddingCount padding values on each side, and readValue skips the same
 * number, so writer and reader must agree on paddingCount and on the order of values.
 */
package com.albevex.libs.datastore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileStore {
	protected RandomAccessFile file;
	protected String path;
	protected AccessMode mode;
	protected long recordCount;
	protected BitPosition position = new BitPosition();
	protected static int paddingCount = 2;

	public enum AccessMode {
		READONLY("readonly"), WRITABLE("writable");
		public final String label;

		private AccessMode(String label) {
			this.label = label;
		}

		public String toString() {
			return this.label;
		}
	}

	public FileStore(AccessMode mode, long recordCount) {
		this.mode = mode;
		this.recordCount = recordCount;
	}

	/**
	 * In writable mode a getSize of zero or less leaves file unopened and writes no header. dd
	 * runs only when path is missing or is a directory; an existing file is reused, but its header
	 * is still written.
	 */
	public final void open(String path) {
		boolean create = true;
		if (mode == AccessMode.WRITABLE) {
			long sizeToAllocate = getSize();
			if (sizeToAllocate > 0) {
				/* File size is in Bits and DD in KBytes */
				long blocks = ((sizeToAllocate / 8192) + 1);
				File file = new File(path);
				if (!file.exists() || file.isDirectory()) {
					String result = StoreUtils.runCommand("dd if=/dev/zero of="
							+ path + " bs=1024 count=" + blocks);
					System.out.println(result);
				} else
					System.out.println("Skipping dd command");
			} else
				create = false;
		}

		this.path = path;
		if (create) {
			try {
				file = new RandomAccessFile(path,
						mode == AccessMode.READONLY ? "r" : "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (mode == AccessMode.WRITABLE) {
			if (create && file != null) {
				writeHeader();
			}
		} else if (mode == AccessMode.READONLY) {
			if (file != null)
				readHeader();
		}
	}

	public long getSize() {
		return recordCount;
	}

	/**
	 * With paddingCount 2 this is 5 longs, 40 bytes.
	 */
	protected long headerSize() {
		// For each field 2 guard fields are added as padding
		return ((paddingCount * 2) + 1) * 8;
	}

	public void writeHeader() {
		// Writes at the current position, which is 0 right after open.
		writeValue(Long.valueOf(recordCount));
	}

	public void readHeader() {
		try {
			// Values are read back in the order writeHeader wrote them; subclasses read their own
			// value right after this.
			file.seek(0);
			Long value = (Long) readValue(true);
			if (value != null)
				this.recordCount = value;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void writeValue(Object value) {
		try {
			for (int i = 0; i < paddingCount; i++) {
				// Padding width follows the value's type: 8 bytes for a Long, 4 for an Integer.
				if (value instanceof Long)
					file.writeLong(StoreUtils.paddingValue(Long.MAX_VALUE - 1));
				else
					file.writeInt((int) StoreUtils.paddingValue(Integer.MAX_VALUE - 1));
			}
			if (value instanceof Long)
				file.writeLong((Long) value);
			else
				file.writeInt((Integer) value);

			for (int i = 0; i < paddingCount; i++) {
				if (value instanceof Long)
					file.writeLong(StoreUtils.paddingValue(Long.MAX_VALUE - 1));
				else
					file.writeInt((int) StoreUtils.paddingValue(Integer.MAX_VALUE - 1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if any read throws IOException, such as at end of file.
	 */
	public final Object readValue(boolean isLong) {
		Object value = null;
		try {
			for (int i = 0; i < paddingCount; i++)
				if (isLong)
					file.readLong();
				else
					file.readInt();
			if (isLong)
				value = Long.valueOf(file.readLong());
			else
				value = file.readInt();
			for (int i = 0; i < paddingCount; i++)
				if (isLong)
					file.readLong();
				else
					file.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	protected long recordOffset(long recordNumber) {
		// recordNumber is not used; byteIndex comes from position.setRecordNumber in seekRecord,
		// e.g. record 17 gives byte 2.
		return position.byteIndex;
	}

	protected void seekRecord(long recordNumber) throws IOException {
		position.setRecordNumber(recordNumber);
		file.seek(headerSize() + recordOffset(recordNumber));
	}
}
