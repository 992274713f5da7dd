/*
 * Runs content-provider queries described by subclasses and returns them as a Cursor, as a Loader
 * for background loading, or merged into a row list. Subclasses set contentUri and projection and
 * override the get* hooks; every query builds a fresh QueryArgs from those hooks, so a changed
 * source or searchText takes effect on the next call. When getDistinctColumns returns a value,
 * rows are copied into a MatrixCursor and only the first row of each key is kept. setContext must
 * run before any query, because queryResolver returns null while appContext is unset.
 */
package com.albevex.base.cursor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public abstract class CursorSource
{
	/**
	 * Takes a snapshot of the overridable hooks for one query. Only getSelection and
	 * getDistinctColumns receive the source object.
	 */
	public final class QueryArgs
	{
		protected String selection;

		protected String[] selectionArgs;

		protected String sortOrder;

		protected String distinctColumns;

		QueryArgs(Object source)
		{
			this.selection = getSelection(source);
			this.selectionArgs = getSelectionArgs();
			this.sortOrder = getSortOrder();
			this.distinctColumns = getDistinctColumns(source);

		}

	}

	private static Context appContext;

	public static void setContext(final Context context)
	{
		appContext = context;
	}

	public String searchText = null;

	protected Uri contentUri = null;

	protected String[] projection = new String[]
	{};

	public final String[] getProjection()
	{
		return projection;
	}

	public int getIdColumn()
	{
		return 0;
	}

	protected String getSelection(Object source)
	{
		return null;
	}

	protected String getSortOrder()
	{
		return null;
	}

	protected String getDistinctColumns(Object source)
	{

		return null;
	}

	protected String[] getSelectionArgs()
	{

		return null;
	}

	public Object readItem(Cursor cursor)
	{
		return null;
	}

	/** Allows overriding this method to adjust values/fields per row */
	public String[] adjustRow(String[] values, int idColumn)
	{
		return null;
	}

	/**
	 * Doubles both kinds of quote, so O'Brien becomes O''Brien and a"b becomes a""b. Null input
	 * returns null.
	 */
	public static String escapeSql(String value)
	{
		if (value == null)
		{
			return null;
		}
		return value.replaceAll("'", "''").replaceAll("\"", "\"\"");
	}

	public Object source;

	public void setSource(Object source)
	{
		this.source = source;
	}

	/**
	 * A null distinct-columns value sends the query straight to a CursorLoader. Any other value
	 * goes through fillDistinct inside a HeaderCursorLoader.
	 */
	public final Loader<Cursor> createLoader()
	{
		final QueryArgs args = new QueryArgs(this.source);

		if (args.distinctColumns == null)
		{
			return new CursorLoader(appContext, this.contentUri, projection, args.selection, args.selectionArgs,
					args.sortOrder);
		}
		else
		{
			// With null headers and null ad positions, the loader adds no extra columns and no ad
			// rows. loadInBackground replaces resultCursor just before it calls fillFromSource, so
			// this override fills the new cursor.
			return new HeaderCursorLoader(appContext, projection, null, null, null)
			{

				@Override
				protected void fillFromSource()
				{
					fillDistinct(CursorSource.this.source, args.distinctColumns, this.resultCursor);
				}
			};
		}
	}

	public final Cursor loadCursor()
	{
		final QueryArgs args = new QueryArgs(source);
		Cursor result;
		if (args.distinctColumns == null)
		{
			result = queryResolver(source);
		}
		else
		{
			result = fillDistinct(source, args.distinctColumns, new MatrixCursor(projection));
		}
		return result;
	}

	/**
	 * Example: "name, number" becomes ["name","number"]. Two rows with the same name and number
	 * give one key, so only the first row is copied. A null query result returns the empty
	 * matrixCursor.
	 */
	private Cursor fillDistinct(Object source, String distinctColumns, MatrixCursor matrixCursor)
	{

		Cursor distinctCursor;
		String[] distinctKeys = distinctColumns.replace(" ", "").split(",");

		distinctCursor = queryResolver(source);

		if (distinctCursor != null)
		{
			Set<String> unique = new HashSet<String>();
			while (distinctCursor.moveToNext())
			{
				final String key = keyOf(distinctCursor, distinctKeys);
				if (!unique.contains(key))
				{
					final String[] row = readRow(distinctCursor);
					matrixCursor.addRow(row);
					unique.add(key);
				}
			}
			distinctCursor.close();
		}
		return matrixCursor;
	}

	/**
	 * Returns null when no context has been set or when the query throws. The exception is printed
	 * and not passed on.
	 */
	private Cursor queryResolver(Object source)
	{

		Cursor cursor = null;
		if (appContext != null)
		{
			ContentResolver resolver = appContext.getContentResolver();
			try
			{
				final QueryArgs args = new QueryArgs(source);
				cursor = resolver.query(contentUri, projection, args.selection, args.selectionArgs, args.sortOrder);
			}
			catch (Exception e)
			{

				e.printStackTrace();
			}
		}

		return cursor;
	}

	/**
	 * Example: for name Ann and number 5 the key is "_Ann_5". The leading separator keeps column
	 * values apart.
	 */
	private static String keyOf(final Cursor distinctCursor, final String[] distinctKeys)
	{
		String key = null;
		if (distinctKeys != null)
		{
			int i = 0;
			key = "";
			for (final int len = distinctKeys.length; i < len; ++i)
			{
				key += "_" + distinctCursor.getString(distinctCursor.getColumnIndex(distinctKeys[i]));
			}
		}

		return key;
	}

	public String[] readRow(final Cursor cur)
	{
		final int count = cur.getColumnCount();
		final String[] result = new String[count];
		for (int i = 0; i < count; ++i)
		{
			result[i] = cur.getString(i);
		}
		return result;
	}

	/**
	 * Sources are read in the given order and each cursor is closed when read. Each row is passed
	 * through rowAdjuster.adjustRow with its own source's id column. The list is sorted by
	 * comparer, then reversed if asked, so reversed with no comparer gives reverse source order.
	 */
	public static ArrayList<String[]> mergeCursors(boolean reversed, CursorSource rowAdjuster,
			final Comparator<String[]> comparer, final CursorSource... sources)
	{
		int i;
		int len;
		Cursor cur;
		final ArrayList<String[]> result = new ArrayList<String[]>();
		for (i = 0, len = sources.length; i < len; ++i)
		{
			final CursorSource src = sources[i];

			if (src != null)
			{
				cur = src.loadCursor();
				if (cur != null)
				{
					while (cur.moveToNext())
					{
						String[] row = src.readRow(cur);
						if (rowAdjuster != null)
						// adjust the row columns if necessary (for example if one cursor containing different fields
						// needs to be merged with another cursor)
						{
							row = rowAdjuster.adjustRow(row, src.getIdColumn());
						}
						result.add(row);
					}
					cur.close();
				}
			}
		}
		if (comparer != null)
		{
			Collections.sort(result, comparer);
		}
		if (reversed)
		{
			Collections.reverse(result);
		}

		return result;
	}

	/**
	 * buildInClause("id", 3) gives "id IN (?,?,?)". A count of 0 gives "id IN ()".
	 */
	public static String buildInClause(final String column, final int count)
	{
		final StringBuilder result = new StringBuilder();
		result.append(column + " IN (");
		for (int i = 0; i < count; ++i)
		{
			if (i != 0)
			{
				result.append(',');
			}
			result.append('?');
		}
		return result.append(")").toString();
	}

}
