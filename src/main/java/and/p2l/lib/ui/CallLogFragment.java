/*
 * Lists the calls and SMS messages exchanged with one phone number, newest first, under date
 * section headers. onCreateView takes the number from a JSON extra that holds either a call entry
 * or an SMS message. When this app is the default SMS app, it also marks that number's inbox
 * messages read in the background. The loader merges a call query and an SMS query for that
 * number, chosen by the current LogFilter, which a SourceEvent can change to trigger a reload. The
 * adapter turns each merged row back into an entry through callLogProvider and hands it to a
 * MessageBubbleHolder.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.event.SourceEvent;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.provider.query.CallNumberQuery;
import and.p2l.lib.provider.query.ProviderQuery.LogFilter;
import and.p2l.lib.provider.query.SmsAddressQuery;
import and.p2l.lib.provider.query.UnifiedLogQuery;
import and.p2l.lib.ui.helper.MessageBubbleHolder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albevex.base.cursor.CursorSource;
import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;
import com.albevex.core.libs.smsmanager.SmsMessageData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * A ListFragment for displaying the recent calls and messages of one phone number.
 */
public final class CallLogFragment extends BaseListFragment {
    /**
     * Reads merged rows back into entries for the adapter, and is also the first source passed to
     * mergeCursors.
     */
    UnifiedLogQuery callLogProvider = new UnifiedLogQuery();
    /**
     * Selects which log sources the loader includes; it is read each time the loader fills, so a
     * change shows only after restartLoader.
     */
    LogFilter filter = LogFilter.ALL;
    /**
     * The phone number whose log is shown, held as Object and cast to String for the SMS update;
     * it stays null when the intent carries no extras.
     */
    Object address;

    @Override
    public final int getLoaderId() {
        // This is 7, distinct from LocationContactsFragment's 3.
        return 7;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The adapter and the intent extras are both set before super.onCreate runs.
        adapter = new CallLogAdapter(getActivity());
        applyIntentExtras();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final int getEmptyMessageResId() {
        return R.string.no_entries_phone_number;
    }

    @Override
    protected final int getEmptyIconResId() {
        return R.drawable.ks_empty_call_log;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        adapter.getItem(position);

        final ListView listView;
        listView = getListView();
        // Marks the tapped row checked in the list; no other screen is opened.
        listView.setItemChecked(position, true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        Intent intent = getActivity().getIntent();

        String _address = "";//The caller could have sent nothing. This is just another fallback.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the first extra present is used, and "CallEntryObject" wins over "SMSObject";
            // if parsing throws, the number stays the empty string rather than null.
            try {
                String response = null;
                if ((response = extras.getString("CallEntryObject")) != null) {
                    CallEntry entry = new CallEntry(null);
                    entry.fromJson(response);
                    _address = entry.phoneNumber;
                } else if ((response = extras.getString("SMSObject")) != null) {
                    SmsMessageData sms = new SmsMessageData();
                    sms.fromJson(response);
                    _address = sms.phoneNumber;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Assigned only inside the extras check, so an intent without extras leaves address
            // null and the mark-read task skips its update.
            address = _address;

            // Mark the messages from this address read, if this is the default SMS app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, only the default SMS app may write to the SMS provider, so the
                // update is attempted only in that case; on older versions it never runs.
                if (DefaultSmsHelper.getInstance().isDefaultSmsApp()) {
                    new MarkSmsReadTask().execute();
                }
            }
        }

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final synchronized void onEventMainThread(SourceEvent event) {
        // Reloads only when the filter actually changes; a repeated event for the current filter
        // is ignored.
        if (filter != event.source) {
            filter = event.source;
            restartLoader();
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HeaderCursorLoader(getActivity(), UnifiedLogQuery.PROJECTION, null, headerPositions, getAdPositions()) {
            @Override
            protected final void fillFromSource() {
                // Worked cases: ALL merges both queries, ONLY_SMS passes a null call query, and
                // any other filter passes a null SMS query.
                SmsAddressQuery smsCursorSource = null;
                // SmsAddressQuery rows are included only for ALL and ONLY_SMS.
                if (filter == LogFilter.ALL || filter == LogFilter.ONLY_SMS) {
                    SmsAddressQuery smsQuery = new SmsAddressQuery();
                    //Filter and associate it with the list.
                    smsQuery.setSource(address);
                    smsCursorSource = smsQuery;
                }

                CallNumberQuery query = null;
                // CallNumberQuery is built with the current filter, for every filter except
                // ONLY_SMS.
                if (filter != LogFilter.ONLY_SMS) {
                    query = new CallNumberQuery(filter);
                    query.setSource(address);
                }

                // Rows from the included queries are merged into one list ordered by
                // UnifiedLogQuery.BY_DATE; a query that the filter excludes is passed as null.
                ArrayList<String[]> result = CursorSource.mergeCursors(true, callLogProvider, UnifiedLogQuery.BY_DATE, query, smsCursorSource);
                for (String[] row : result) {
                    // Column 1 holds the row type, which selects the time column: 3 for
                    // CallNumberQuery rows and 7 for SmsAddressQuery rows. Any other type uses
                    // "0", the epoch start.
                    int type = Integer.parseInt(row[1]);
                    String sectionLabelTime = "0";
                    // The type is matched against each query's getIdColumn; a query excluded by
                    // the filter is null, so its branch is skipped.
                    if (query != null && type == query.getIdColumn()) {
                        sectionLabelTime = row[3];
                    } else if (smsCursorSource != null && type == smsCursorSource.getIdColumn()) {
                        sectionLabelTime = row[7];
                    }

                    // Long.parseLong throws on a non-numeric time column, which stops the fill.
                    long timeMillis = Long.parseLong(sectionLabelTime);
                    // The adapter must be a HeaderAwareAdapter for this cast; a label is computed
                    // and passed with every row, not only the first row of a section.
                    final String sectionLabel = ((HeaderAwareAdapter) adapter).formatSectionLabel(timeMillis);
                    appendRow(row, sectionLabel);
                }
            }
        };
    }

    // ------------------------------------------------------
    // AsyncTask
    // ------------------------------------------------------

    private final class MarkSmsReadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... arg0) {
            // Runs off the main thread and sets read on every inbox row whose address column
            // equals address exactly, so the same number stored in another format is not matched.
            if (address != null) {
                ContentValues values = new ContentValues();
                values.put("read", true);
                ContentResolver cr = getActivity().getContentResolver();
                Uri uri = Uri.parse("content://sms/inbox");

                cr.update(uri, values, "address=?", new String[]{(String) address});
            }

            return null;
        }
    }

    // ------------------------------------------------------
    // Adapters
    // ------------------------------------------------------

    public final class CallLogAdapter extends HeaderCursorAdapter {
        public CallLogAdapter(Context context) {
            super(context);
        }

        @Override
        public final int getItemLayoutResId() {
            return R.layout.list_item_recent_log_for_number;
        }

        @Override
        public final void bindItemContent(View view, Cursor cursor) {
            // The tag comes from createViewTag; a view whose tag is not a MessageBubbleHolder is
            // left unbound.
            Object tag = view.getTag();
            if (tag instanceof MessageBubbleHolder) {
                MessageBubbleHolder holder = (MessageBubbleHolder) tag;
                holder.bind(callLogProvider.readItem(cursor), cursor.getPosition());
            }
        }

        @Override
        public final Object createViewTag(View view) {
            return new MessageBubbleHolder(view);
        }
    }

}
