package com.albevex.libs.datastore;

public class BitPosition {
	public long byteIndex;
	public int bitOffset;

	/**
	 * @param recordNumber
	 *            number of the layout 1 based
	 */
	public void setRecordNumber(long recordNumber) {
		// Converts a 1-based record number into a byte index and bit offset: record 10 gives index
		// 1, offset 1.
		byteIndex = ((recordNumber - 1) / 8);
		bitOffset = (int) ((recordNumber - 1) % 8);
	}

}
