package com.albevex.base.cursor;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.concurrent.ConcurrentSkipListSet;

/** A Cursor loader that decorates with header items */

public class HeaderCursorLoader extends CursorLoader
{
	/** interval between ads in the list **/
	private static int AD_INTERVAL = 20;

	// maximum number of ads inserted into the list
	private static int MAX_ADS = 3;

	protected CursorSource source;

	protected MatrixCursor resultCursor;

	protected int idColumnIndex;

	protected int headerColumnIndex;

	public ConcurrentSkipListSet<Integer> headerPositions;

	public ConcurrentSkipListSet<Integer> adPositions;

	private boolean hasHeader = false;

	private int adsShown = 0;
	private int rowId = 0;

	/**
	 * With a header set, two columns are appended after the given ones: original_ID at index n and
	 * headerString at n+1, e.g. 3 columns give indexes 3 and 4.
	 */
	public HeaderCursorLoader(Context context, String[] columnHeaders, CursorSource source, ConcurrentSkipListSet<Integer> headers, ConcurrentSkipListSet<Integer> adPositions)
	{
		super(context);
		this.source = source;
		this.adPositions =adPositions;

		if (headers != null)
		{
			this.hasHeader = true;
			this.headerPositions = headers;
			this.idColumnIndex = columnHeaders.length;
			this.headerColumnIndex = idColumnIndex + 1;
			columnHeaders = extendColumns(columnHeaders);
			columnHeaders[idColumnIndex] = "original_ID";
			columnHeaders[headerColumnIndex] = "headerString";
		}

		this.resultCursor = new MatrixCursor(columnHeaders);
	}

	/**
	 * Without headers the same array is returned, so writes to it change the caller's row.
	 */
	private String[] extendColumns(String[] row)
	{
		String[] extendedRow = row;
		if(hasHeader)
		{
			extendedRow = new String[row.length + 2];
			for (int i = 0; i < row.length; i++)
			{
				extendedRow[i] = row[i];
			}
			extendedRow[idColumnIndex] = "";
			extendedRow[headerColumnIndex] = "";
		}

		return extendedRow;
	}

	/**
	 * Column 0 always gets a running row id; with headers the source's id is kept in original_ID.
	 * A header row is added before its data row, from the same array.
	 */
	protected final void appendRow(String[] row, final String header)
	{
		final String[] original = row;
		row = extendColumns(row);

		final int count = resultCursor.getCount();
		if(hasHeader)
		{
			if (header != null)
			{
				headerPositions.add(count);
				row[headerColumnIndex] = header;
				row[0] = "" + (rowId++);
				this.resultCursor.addRow(row);
			}
			row[idColumnIndex] = original[0];
			row[headerColumnIndex] = null;
		}

		row[0] = "" + (rowId++);
		this.resultCursor.addRow(row);

		if (adPositions != null)
		{
			// Ad rows already added are still counted here. After the first data row nonHeaderRows is
			// 1, so 0 % 20 == 0 and an ad follows it; at most MAX_ADS ads are added.
			int nonHeaderRows = this.resultCursor.getCount();
			if(this.headerPositions !=null)
			{ // substracting number of header positions to get accurate Ad positions in the list
				nonHeaderRows -= this.headerPositions.size();
			}
			boolean newAd = false;
			if (adsShown < MAX_ADS)
			{
				nonHeaderRows--;
				if (nonHeaderRows % AD_INTERVAL == 0)
				{
					newAd = true;
				}
			}

			if (newAd)
			{
				adPositions.add(this.resultCursor.getCount());
				row[headerColumnIndex] = "ad";
				row[0] = "" + (rowId++);
				resultCursor.addRow(row);
				adsShown++;
			}
		}
	}

	/**
	 * Appends the rows of the single source in query order, with no headers.
	 */
	protected void fillFromSource()
	{
		if (this.source != null)
		{
			for (final String[] row : CursorSource.mergeCursors(false, null, null, this.source))
			{
				appendRow(row, null);
			}
		}
	}

	@Override
	public Cursor loadInBackground()
	{
		// Each load fills a new cursor from row id 0; the loader closes the one it delivered before.
		this.resultCursor = new MatrixCursor(this.resultCursor.getColumnNames());
		this.rowId = 0;
		this.adsShown = 0;

		// get row information from main source
		fillFromSource();

		return this.resultCursor;

	}
}
