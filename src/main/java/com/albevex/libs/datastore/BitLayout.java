/*
 * Maps a 1-based record number to a byte index and a bit offset in a store of fixed-width records.
 */
package com.albevex.libs.datastore;

/**
 * BitPosition for records of bitCount bits each.
 */
public class BitLayout extends BitPosition {
	public int bitCount;

	public BitLayout(int bitCount) {
		this.bitCount = bitCount;
	}

	/**
	 * @param recordNumber
	 *            number of the layout 1 based
	 */
	@Override
	public void setRecordNumber(long recordNumber) {
		// Record 2 with 17 bits starts at bit 17: index 2, offset 1.
		long bit = (recordNumber - 1) * bitCount;
		byteIndex = bit / 8;
		// For records from 1 on, bit % 8 lies in 0..7, so the int cast loses nothing. Record 1
		// always starts at byte 0, offset 0.
		bitOffset = (int) (bit % 8);
	}
}
