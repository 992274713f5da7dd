package com.albevex.libs.datastore;

public class BitPosition {
	public long recordIndex;
	public int offset;

	/**
	 * @param recordNumber
	 *            number of the layout 1 based
	 */
	public void setRecordNumber(long recordNumber) {
		// Converts a 1-based record number into a byte index and bit offset: record 10 gives index
		// 1, offset 1.
		recordIndex = ((recordNumber - 1) / 8);
		offset = (int) ((recordNumber - 1) % 8);
	}

}
