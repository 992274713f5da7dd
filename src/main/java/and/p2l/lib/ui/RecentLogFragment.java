/*
 * Shows recent calls and SMS, one row per number, filtered by a LogFilter from preferences. A
 * HeaderCursorLoader merges a call query and an SMS query by date and gives each row a date
 * section label. The list reloads when the throttled observer reports a call log change, or when a
 * SourceEvent picks another filter. When a filter other than ALL is loaded, the next
 * CallLogShownEvent shows a delayed message naming it. Row clicks open details, and long clicks go
 * to the shared contact toolbar controller.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.calls.ContactCache;
import and.p2l.lib.event.CallLogShownEvent;
import and.p2l.lib.event.SourceEvent;
import and.p2l.lib.provider.query.CallLogQuery;
import and.p2l.lib.provider.query.ProviderQuery.LogFilter;
import and.p2l.lib.provider.query.SmsQuery;
import and.p2l.lib.provider.query.UnifiedLogQuery;
import and.p2l.lib.ui.helper.ActivityContentObserver;
import and.p2l.lib.ui.helper.ContactRowHolder;
import and.p2l.lib.ui.helper.ContactToolbarController;
import and.p2l.lib.ui.helper.ThrottledContentObserver;
import and.p2l.lib.utils.DefaultSettings;
import and.p2l.lib.utils.UiUtils;

import com.albevex.base.cursor.CursorSource;
import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.base.ui.HeaderListFragment.HeaderAwareAdapter;
import com.albevex.base.ui.HeaderListFragment.HeaderCursorAdapter;
import com.albevex.core.util.ActivityRegistry;

import android.app.Activity;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Displays the list of recent Calls.
 */
public final class RecentLogFragment extends BaseListFragment implements ActivityContentObserver.ChangeListener {

	/** Set when a filter other than ALL is active, so it is announced once */
	static boolean showFilterToast = false;
	
	/**
	 * Created in onCreate and unregistered in onDestroy; it calls onContentChanged on this
	 * fragment.
	 */
	ThrottledContentObserver callLogObserver;

	/**
	 * Replaced from FILTER_RECENT_LOGS in onCreate and by each SourceEvent; the loader reads it
	 * when it fills.
	 */
	LogFilter filter = LogFilter.ALL;

	ContactToolbarController contactClickHandler = new ContactToolbarController ();

	/**
	 * Reads items from merged rows in bindItemContent and in clicks, and is also given to
	 * mergeCursors.
	 */
	UnifiedLogQuery callLogQuery = new UnifiedLogQuery();

	@Override
	protected int getEmptyIconResId() {
		return R.drawable.ks_empty_call_log;
	}

	@Override
	protected int getEmptyMessageResId() {
		return R.string.no_entries_recent_calls;
	}

	@Override
	public int getLoaderId () {
		// The loader id must not clash with other loaders in the same LoaderManager.
		return 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		callLogObserver = new ThrottledContentObserver(this, getActivity(), new Handler());
		this.adapter = new CallLogAdapter(getActivity ());
		setListAdapter(adapter);
		super.onCreate(savedInstanceState);
		// valueOf needs the stored string to be exactly a LogFilter constant name; any other value
		// throws IllegalArgumentException, and null throws NullPointerException.
		filter = LogFilter.valueOf(DefaultSettings.getInstance().getString("FILTER_RECENT_LOGS"));
		// The flag is static, so it outlives this fragment instance and is cleared by the first
		// CallLogShownEvent that shows the message.
		if (filter != LogFilter.ALL)
			showFilterToast = true;

		contactClickHandler.inflateToolbar(getActivity());
		// Only the call log URI is observed here, so this observer reloads the list on call log
		// changes alone.
		callLogObserver.registerUri(CallLog.Calls.CONTENT_URI);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CallLogShownEvent event) {
		if (showFilterToast) {
			// Cleared before posting, so repeated events show the message once.
			showFilterToast = false;
			// The message is posted 1500 ms later, so the activity is checked again when it runs.
			// isDestroyed exists only from API 17, so older versions check only isFinishing.
			new android.os.Handler().postDelayed(
				new Runnable() {
					public void run() {
						// The filter is read when the message runs, so a SourceEvent within those
						// 1500 ms changes the text.
						String message = "Displaying " + describeFilter(filter);
						Activity activity = getActivity ();
						if ( activity != null && !activity.isFinishing() )
						{
							if ( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) || !activity.isDestroyed() )
							{
								ActivityRegistry.showMessage ( activity, message, true );
							}
						}
					}
				}, 1500);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	};

	/**
	 * Returns an empty string for any filter not listed here.
	 */
	public static String describeFilter(LogFilter filter) {
		String s = "";
		if (filter == LogFilter.ALL)
			s = "All Calls & SMS";
		else if (filter == LogFilter.ONLY_CALLS)
			s = "Only Calls";
		else if (filter == LogFilter.ONLY_SMS)
			s = "Only SMS";
		else if (filter == LogFilter.ONLY_INCOMING_CALLS)
			s = "Only Incoming Calls";
		else if (filter == LogFilter.ONLY_OUTGOING_CALLS)
			s = "Only Outgoing Calls";
		else if (filter == LogFilter.ONLY_MISSED_CALLS)
			s = "Only Missed Calls";
		return s;
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the observer from restarting the loader after the fragment is gone.
		this.callLogObserver.unregisterObserver();

		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView parent, final View rootView, int position, long rowId) {
		// onCreate installs a CallLogAdapter, which this cast relies on.
		CallLogAdapter adapter = (CallLogAdapter) this.adapter;
		// Header rows are ignored, and only data rows open details and become checked.
		if ( !adapter.isHeaderPosition ( position ) )
		{
			Cursor cursor = (Cursor) this.adapter.getItem ( position );
			if ( cursor != null )
			{
				UiUtils.showFromCursor ( getActivity(), cursor, callLogQuery );
			}
			// The row is checked even when the cursor is null, so it still highlights.
			getListView().setItemChecked ( position, true );
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public synchronized void onEventMainThread(SourceEvent source) {
		// The loader restarts only when the filter really changes, so a repeated event does not
		// reload the list.
		if (filter != source.source) {
			filter = source.source;
			restartLoader();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (view != null) {
			View toolbar = view.findViewById(R.id.profile_pic);
			if (toolbar != null)
				contactClickHandler.onClick(toolbar);
		}
		// Returning true consumes the long click, so no normal click follows it.
		return true;
	}

	@Override
	public synchronized Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// headerPositions is passed here, and each appended row carries a section label.
		return new HeaderCursorLoader(getActivity(), UnifiedLogQuery.PROJECTION, null, headerPositions, getAdPositions()) {
			@Override
			protected void fillFromSource() {
				// Only the first merged row for each normalized number is kept, so the list shows
				// one entry per number, in merge order.
				Set<String> unique = new HashSet<String>();

				CallLogQuery callquery = null;
				// Calls are queried for every filter except ONLY_SMS, while SMS are queried only
				// for ALL and ONLY_SMS, so the incoming, outgoing and missed filters show calls
				// alone.
				if (filter != LogFilter.ONLY_SMS)
					callquery = new CallLogQuery(filter);

				SmsQuery smsquery = null;
				if (filter == LogFilter.ALL || filter == LogFilter.ONLY_SMS)
					smsquery = new SmsQuery();

				// A query left null is passed as null, so only the chosen sources are merged.
				ArrayList<String[]> rows = CursorSource.mergeCursors(true, callLogQuery, UnifiedLogQuery.BY_DATE, callquery, smsquery);

				// If the adapter is not header aware, no rows are appended and the list stays
				// empty.
				if (adapter != null && adapter instanceof HeaderAwareAdapter) {
					HeaderAwareAdapter headerAdapter = (HeaderAwareAdapter) adapter;

					for (String[] row : rows) {
						// Column 1 holds the numeric type id that tells call rows from SMS rows.
						int type = Integer.parseInt(row[1]);
						String rawNumber = null, label = null;

						// Call rows and SMS rows keep number and date in different columns
						if (callquery != null && type == callquery.getIdColumn()) {
							// Call rows hold the number and date in columns 2 and 3, and SMS rows
							// hold them in columns 6 and 7.
							rawNumber = row[2];
							label = row[3];
						} else if (smsquery != null && type == smsquery.getIdColumn()) {
							rawNumber = row[6];
							label = row[7];
						}

						rawNumber = ContactCache.normalizeNumber(rawNumber);

						if (!unique.contains(rawNumber)) {
							// The label column holds a date in milliseconds, which is turned into
							// a section header label.
							label = headerAdapter.formatSectionLabel(Long.parseLong(label));
							unique.add(rawNumber);
							appendRow(row, label);
						}
					}
				}
			}
		};
	}

	@Override
	public void onContentChanged() {
		// Any observed change reloads the whole list with the current filter.
		restartLoader();
	}

	/**
	 * Inner class, so it can use the fragment's callLogQuery and contactClickHandler.
	 */
	public final class CallLogAdapter extends HeaderCursorAdapter {
		public CallLogAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemLayoutResId() {
			return R.layout.list_item_call_entry;
		}

		@Override
		public void bindItemContent(View view, Cursor cursor) {
			Object tag = view.getTag();

			if (tag instanceof ContactRowHolder) {
				ContactRowHolder holder = (ContactRowHolder) tag;
				if (holder != null) {
					// The same callLogQuery that fills the loader reads the row here, and the
					// holder is reattached to the picture because recycled views show different
					// entries.
					holder.bind ( callLogQuery.readItem(cursor), cursor.getPosition() );
					ContactToolbarController.attachTag(holder.profilePic, holder);
				}
			}
		}

		@Override
		public Object createViewTag(View view) {
			// The picture is registered with the shared controller when the holder is made; later
			// binds only reattach the holder.
			ContactRowHolder holder = new ContactRowHolder(view, 1, contactClickHandler);
			contactClickHandler.bindClickTarget(holder.profilePic);
			return holder;
		}
	}
}
