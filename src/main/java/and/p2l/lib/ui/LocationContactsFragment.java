/*
 * Lists the contacts of one location. The fragment builds a ContactLocationQuery, loads its rows
 * sorted by name through a HeaderCursorLoader and binds each row as a CallEntry. The title comes
 * from the query's source location when the view is created. Every row shares one
 * ContactToolbarController, and picture taps, row long clicks and the toolbar inflated in onCreate
 * all go through it; a plain row click opens the entry's details instead.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.entry.LocationEntry;
import and.p2l.lib.provider.query.ContactLocationQuery;
import and.p2l.lib.ui.helper.ContactRowHolder;
import and.p2l.lib.ui.helper.ContactToolbarController;
import and.p2l.lib.utils.UiUtils;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albevex.base.cursor.CursorSource;
import com.albevex.base.cursor.HeaderCursorLoader;

import java.util.ArrayList;

/**
 * A {@link android.app.ListFragment} for displaying the contacts of a location.
 */
public final class LocationContactsFragment extends BaseListFragment {
    /**
     * One controller serves every row: each profile picture is registered with it, and long clicks
     * are forwarded to it.
     */
    and.p2l.lib.ui.helper.ContactToolbarController clickHandler = new and.p2l.lib.ui.helper.ContactToolbarController();

    @Override
    public final int getLoaderId() {
        // This is 3, unlike the 7 used by CallLogFragment, so the two loaders stay separate.
        return 3;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The query and adapter are created, and the intent extras applied, before super.onCreate;
        // onCreateView later reads the query's source for the title.
        listController.query = new ContactLocationQuery();
        adapter = new CallEntryAdapter(getActivity());
        applyIntentExtras();

        super.onCreate(savedInstanceState);
        // The toolbar is inflated once per fragment, and all rows share it through clickHandler.
        clickHandler.inflateToolbar(this.getActivity());
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No header positions are passed, so this list has no section headers.
        return new HeaderCursorLoader(getActivity(), listController.query.getProjection(), null, null, getAdPositions()) {
            @Override
            protected final void fillFromSource() {
                // This single query is merged and ordered by name, with no extra provider.
                ArrayList<String[]> result = CursorSource.mergeCursors(false, null, ContactLocationQuery.BY_NAME, listController.query);
                for (String[] row : result) {
                    // Rows are appended in the merged name order, unchanged and without removing
                    // duplicates.
                    appendRow(row, null);
                }
            }
        };
    }


    @Override
    protected final int getEmptyMessageResId() {
        // The empty state uses this message and icon when the query returns no rows.
        return R.string.no_entries_location_contacts;
    }

    @Override
    protected final int getEmptyIconResId() {
        return R.drawable.ks_empty_contacts;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view; only the title is adjusted here.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // The title comes only from a source location. Without one, the activity keeps its current
        // title.
        if (listController.query != null && listController.query.source != null) {
            // The source must be a LocationEntry; any other type throws ClassCastException here.
            LocationEntry locObj = ((LocationEntry) listController.query.source);
            if (locObj != null) {
                String title = locObj.getLocationName();
                ((BaseAppActivity) getActivity()).setActionBarTitle(title);
            }
        }
        return rootView;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // The item is used as a Cursor and read through the same query that loaded it.
        Cursor cursor = (Cursor) adapter.getItem(position);
        UiUtils.showFromCursor(getActivity(), cursor, listController.query);
        final ListView listView;
        listView = getListView();
        // The clicked row stays checked so it remains highlighted after the detail view opens.
        listView.setItemChecked(position, true);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View v, int pos, long id) {
        // A long click acts like tapping the row's profile picture. Returning true consumes it, so
        // the list does not also deliver a normal item click.
        if (v != null) {
            View picView = v.findViewById(R.id.profile_pic);
            // Rows without a profile picture view ignore the long click but still consume it.
            if (picView != null) clickHandler.onClick(picView);
        }
        return true;
    }

    // ------------------------------------------------------
    // Adapters
    // ------------------------------------------------------

    public final class CallEntryAdapter extends AdAwareCursorAdapter {
        public CallEntryAdapter(Context context) {
            super(context);
        }

        @Override
        public final View newItemView(Cursor cursor, ViewGroup parent) {
            // The parent is passed for layout values, but the view is not attached, because the
            // list adds it itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_item_call_entry, parent, false);
            // The holder is stored as the view's tag so that bindItemView can find it on recycled
            // views.
            ContactRowHolder holder = new ContactRowHolder(view, 3, clickHandler);
            view.setTag(holder);
            // The picture is registered once, when the view is inflated. Later binds only replace
            // its tag.
            clickHandler.bindClickTarget(holder.profilePic);
            return view;
        }

        @Override
        public final synchronized void bindItemView(View view, Cursor cursor) {
            Object tag = view.getTag();
            if (tag instanceof ContactRowHolder) {
                ContactRowHolder holder = (ContactRowHolder) tag;
                if (holder != null) {
                    // The query reads the current cursor row into an entry, and the cast assumes
                    // that entry is a CallEntry.
                    CallEntry entry = (CallEntry) listController.query.readItem(cursor);
                    holder.bind(entry, cursor.getPosition());
                    // The holder is attached to the picture again on every bind, because recycled
                    // views show different entries over time.
                    ContactToolbarController.attachTag(holder.profilePic, holder);
                }
            }
        }
    }

}
