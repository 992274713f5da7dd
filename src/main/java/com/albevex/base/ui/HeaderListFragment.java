/*
 * Shows cursor rows in a list where date-group header rows and ad rows sit at positions kept in
 * two sorted sets, with a floating header pinned above the list showing the section of the nearest
 * header above the top row. A delegate builds the views and starts the loader; onCreateLoader
 * hands the query and the ad set to a HeaderCursorLoader, and onLoadFinished swaps the cursor into
 * the adapter and resets the header, empty-message and progress views. RefreshEvent posts and
 * setFilter both go through restartLoader, which clears both sets and the adapter's cached scroll
 * state before reloading. The nested adapters build on each other: ad skipping, then sticky
 * headers, then header and item inflation and binding.
 */
package com.albevex.base.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.albevex.base.R;
import com.albevex.base.flags.RefreshEvent;
import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.core.util.DateFormatter;

import java.util.concurrent.ConcurrentSkipListSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ListFragment supporting sticky header
 */
public class HeaderListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemLongClickListener {

    /**
     * Cursor positions of ad rows; getItemViewType returns type 1 for them, and newView and
     * bindView skip them. Cleared on restart and reset, and saved across view recreation.
     */
    protected ConcurrentSkipListSet<Integer> adPositions = new ConcurrentSkipListSet<Integer>();

    /**
     * Cursor positions of header rows, kept sorted so findHeaderAtOrBefore can ask for the
     * greatest entry below a position.
     */
    protected ConcurrentSkipListSet<Integer> headerPositions = new ConcurrentSkipListSet<Integer>();

    /**
     * Holder of the floating header view; null when the adapter is not a HeaderCursorAdapter,
     * which turns off every sticky header step.
     */
    protected ListItemHolder headerHolder;

    public ListFragmentDelegate listController = new ListFragmentDelegate(this);

    /**
     * Not assigned in this class; createHeaderHolder checks its type when onCreateView runs, so
     * the sticky header exists only if a HeaderCursorAdapter is set by then.
     */
    public AdAwareCursorAdapter adapter;

    protected EventBus eventBus = EventBus.getDefault();

    /**
     * Runs for each finished load: the adapter is re-attached to the list view and then given the
     * new cursor, after which the header, empty-message and progress views are reset. A null
     * cursor leaves the adapter's old cursor in place.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        Cursor cursor = (Cursor) data;

        listController.onDataLoaded();

        // reset adapter
        if (listController.listView != null) {
            listController.listView.setAdapter(adapter);
        }

        if (adapter != null && cursor != null) {
            // swap in the new data
            adapter.swapCursor(cursor);
            adapter.notifyDataSetChanged();
        }

        // Every step below needs the delegate's root view, so none of them runs before the view
        // exists.
        if (listController.rootView == null) {
            return;
        }
        // reset list header
        final LinearLayout floatingHeader = (LinearLayout) listController.rootView
                .findViewById(R.id.floating_header);

        if (floatingHeader != null) {
            // The floating header shows only when the cursor has at least one row and a header
            // holder exists; an empty result hides it so no stale section stays pinned.
            if (hasRows(cursor) && headerHolder != null) {
                floatingHeader.setVisibility(View.VISIBLE);
            } else {
                floatingHeader.setVisibility(View.GONE);
            }
        }

        // init empty text
        final TextView empty = (TextView) listController.rootView
                .findViewById(R.id.empty_message);

        if (empty != null) {
            empty.setText(getResources().getString(getEmptyMessageResId()));

            // Zero means no icon; a non-zero id is drawn above the message text, since it goes in
            // the top slot of setCompoundDrawablesWithIntrinsicBounds.
            int drawableResId = getEmptyIconResId();
            if (drawableResId != 0) {
                empty.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                        .getDrawable(drawableResId), null, null);
            }
        }

        // hide loading progress bar
        listController.rootView.findViewById(R.id.empty_progress).setVisibility(
                View.GONE);

        // Fast scroll reads the adapter's SectionIndexer methods, which fall back to section 0 and
        // an empty section array when no indexer is set.
        if (listController.listView != null) {
            listController.listView.setFastScrollEnabled(true);
            listController.listView.setScrollingCacheEnabled(true);
        }

        // Recomputes the pinned section for the new rows; restartLoader and onCreateView reset the
        // adapter's cached positions so this call is not skipped.
        if (headerHolder != null) {
            adapter.onHeaderRefresh();
        }

        if (shouldRemoveDividers()) {
            // remove dividers; items may draw their own custom divider
            listController.listView.setDividerHeight(0);
        }

    }

    /**
     * restartLoader asks the delegate for its loader id rather than calling this method.
     */
    public int getLoaderId() {
        return 0;
    }

    protected int getEmptyMessageResId() {
        return R.string.no_entries_default;
    }

    /**
     * Zero, the default, tells onLoadFinished to show the empty message without an icon.
     */
    protected int getEmptyIconResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, so RefreshEvent posts reach the fragment for
        // its whole lifetime, even while its view is destroyed.
        eventBus.register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // the same bundle is stored under both keys
        Bundle bundle = new Bundle();
        // Because both entries point to one bundle holding both sets, onCreateView finds each set
        // under its own key in either bundle.
        bundle.putSerializable("headerPositions", headerPositions);
        outState.putBundle("headerPositions", bundle);

        bundle.putSerializable("adPositions", adPositions);
        outState.putBundle("adPositions", bundle);
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Both position sets describe the old cursor, so they are emptied along with dropping the
        // adapter's cursor.
        headerPositions.clear();
        adPositions.clear();

        if (adapter != null) {
            adapter.swapCursor(null);
        }

    }

    /**
     * reload when a refresh event is posted
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Runs on the main thread as the Subscribe annotation requests, so resetting adapter
        // fields and restarting the loader happen on the UI thread.
        restartLoader();
    }

    /**
     * Builds the view through the delegate, restores the two position sets saved by
     * onSaveInstanceState, then attaches the header holder's view to the floating header
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View root = listController.createView(inflater, container);

        if (savedInstanceState != null) {
            final Bundle headersBundle = savedInstanceState.getBundle("headerPositions");
            if (headersBundle != null) {
                // Replaces the field with the restored instance; since onCreateLoader passes the
                // current ad set, a loader created afterward uses this new set.
                headerPositions =
                        (ConcurrentSkipListSet<Integer>) headersBundle
                                .getSerializable("headerPositions");
            }

            final Bundle adsBundle = savedInstanceState.getBundle("adPositions");
            if (adsBundle != null) {
                adPositions =
                        (ConcurrentSkipListSet<Integer>) adsBundle
                                .getSerializable("adPositions");
            }
        }

        // Built again on each view creation, so the floating header always gets a fresh view
        // rather than one still attached to an old layout.
        headerHolder = createHeaderHolder();

        // show sticky header view
        if (headerHolder != null) {
            // The reset to INVALID_POSITION keeps onHeaderRefresh from skipping
            // the first refresh after the view is recreated.
            if (adapter instanceof HeaderAwareAdapter) {
                ((HeaderAwareAdapter) adapter).lastFirstVisible = ListView.INVALID_POSITION;
                ((HeaderAwareAdapter) adapter).lastHeaderPosition = ListView.INVALID_POSITION;
            }

            final LinearLayout floatingHeader = (LinearLayout) listController.rootView
                    .findViewById(R.id.floating_header);

            if (floatingHeader != null) {
                // setup the sticky header
                final LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                // Full width and wrapped height, so the pinned header sizes like a list row.
                floatingHeader.addView(headerHolder.itemView, params);
            }
        }

        listController.listView.setOnItemLongClickListener(this);

        return root;
    }

    /**
     * Returning true marks every long press on a row as handled, so AdapterView does not go on to
     * other long-press handling such as a context menu.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader starts only once the activity exists, since onCreateLoader reads the activity
        // through the delegate.
        listController.initLoader();
    }

    /**
     * When true, list dividers are removed
     */
    protected boolean shouldRemoveDividers() {
        return true;
    }

    /**
     * define if fragment has content
     */
    public boolean hasRows(Cursor cursor) {

        // Counts every row, ad and header rows included, so a cursor holding only such rows still
        // counts as having content.
        return cursor.getCount() > 0;
    }

    /**
     * passes the activity's intent extras to the cursor source
     */
    public final void applyIntentExtras() {
        // Reads the host activity's launch intent; nothing changes unless the intent has extras
        // and the delegate has a query.
        Intent intent = listController.fragment.getActivity().getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && listController.query != null) {
                listController.query.setSource(extras);
            }
        }
    }

    protected ListItemHolder createHeaderHolder() {

        // Only a HeaderCursorAdapter gets a sticky header holder; other adapters get null and the
        // floating header stays unused.
        HeaderViewHolder headerHolder = null;

        if (adapter instanceof HeaderCursorAdapter) {
            // Inflated without a parent; onCreateView gives it layout params when adding it to the
            // floating header.
            View header = getActivity().getLayoutInflater().inflate(R.layout.list_item_header, null, false);
            headerHolder = new HeaderViewHolder(header);
        }

        return headerHolder;
    }

    /**
     * clears the cached positions and restarts the loader
     */
    public final void restartLoader() {

        // The old sets describe the previous cursor; clearing them first keeps the adapter from
        // treating new rows at those positions as headers or ads.
        headerPositions.clear();
        adPositions.clear();
        if (adapter instanceof HeaderAwareAdapter) {
            // The new rows start again with the first date header, and the sticky header rebinds.
            ((HeaderAwareAdapter) adapter).lastSection = "";
            ((HeaderAwareAdapter) adapter).lastFirstVisible = ListView.INVALID_POSITION;
            ((HeaderAwareAdapter) adapter).lastHeaderPosition = ListView.INVALID_POSITION;
        }

        // The host must be a BaseActivity. When detached, only the position sets are cleared.
        // The fragment's own manager holds the loader that initLoader started.
        final BaseActivity activity = ((BaseActivity) getActivity());
        if (activity != null) {
            LoaderManager loaderManager = getLoaderManager();

            if (loaderManager != null) {
                // restartLoader drops any running load with that id and calls onCreateLoader
                // again, here with no arguments bundle.
                loaderManager.restartLoader(listController.getLoaderId(), null, this);
            }
        }
    }

    public final void setFilter(String filter) {
        if (listController != null && listController.query != null) {
            // The search text is stored in the shared query that onCreateLoader passes to the
            // loader; with no query nothing changes and no reload happens.
            listController.query.searchText = filter;

            restartLoader();
        }
    }

    /**
     * Subclasses can override this to hand the loader another set; by default the loader gets the
     * same set the adapters read.
     */
    protected ConcurrentSkipListSet<Integer> getAdPositions() {
        return adPositions;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // With no query in the delegate no loader is created; otherwise the loader gets the
        // query's projection, the query itself, a null fourth argument and the ad set.
        return listController.query != null
                ? new HeaderCursorLoader(listController.fragment.getActivity(), listController.query.getProjection(),
                        listController.query, null, getAdPositions())
                : null;
    }

    /**
     * cursor based list item adapter
     */
    public class AdAwareCursorAdapter extends CursorAdapter implements SectionIndexer {

        /**
         * AlphabetIndexer whose compare turns a null word into an empty string, so a null section
         * value never reaches the base comparison.
         */
        public final class AlphabetSectionIndexer extends AlphabetIndexer {

            /*
             * Avoid NullPointerException
             */
            @Override
            protected final int compare(String word, String letter) {

                return super.compare(word != null ? word : "", letter);
            }

            protected AlphabetSectionIndexer() {
                // Built with no cursor, column 0 and no alphabet.
                super(null, 0, null);
            }
        }

        /**
         * Stays null unless set elsewhere; each SectionIndexer method below then reports section 0
         * or no sections.
         */
        AlphabetSectionIndexer indexer;

        /**
         * @param context The context
         */
        protected AdAwareCursorAdapter(Context context) {
            super(context, null, 0);
        }

        /**
         * Type 0 is an ordinary row and type 1 an ad row; the count must exceed the highest type
         * getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
            // allows extended classes to declare more view types
            return 2;
        }

        /**
         * Reads the cursor's current row, which CursorAdapter moves to the row being built or
         * bound before calling newView or bindView.
         */
        private boolean isAdPosition(Cursor cursor) {

            if (cursor == null) {
                return false;
            }
            int position = cursor.getPosition();

            return adPositions.contains(position);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // don't inflate ads
            if (isAdPosition(cursor)) {
                // Ad rows get no inflated view from this adapter.
                return null;
            }

            return newItemView(cursor, parent);
        }

        /**
         * Hook for subclasses; the default gives no view.
         */
        public View newItemView(Cursor cursor, ViewGroup parent) {

            return null;
        }

        /**
         * default impl.
         */
        public void onHeaderRefresh() {
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the list position, which equals the cursor position since every row here comes
            // from the cursor.
            boolean isAd = adPositions.contains(position);
            return isAd ? 1 : 0;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Ad rows get no binding.
            if (isAdPosition(cursor)) {
                return; // nothing to do here
            }

            bindItemView(view, cursor);
        }

        public void bindItemView(View view, Cursor cursor) {

        }

        @Override
        public Cursor swapCursor(Cursor c) {
            return super.swapCursor(c);
        }

        @Override
        public int getPositionForSection(int section) {
            // With no indexer, every section maps to position 0 and every position to section 0.
            return indexer == null ? 0 : indexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {

            return indexer == null ? 0 : indexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {

            Object[] sections = null;

            if (indexer != null) {
                sections = indexer.getSections();
            }

            // Never returns null; an empty array means no fast-scroll sections.
            return sections != null ? sections : new String[0];
        }
    }

    /**
     * adapter supporting sticky headers
     */
    public class HeaderAwareAdapter extends AdAwareCursorAdapter {

        /**
         * First visible position last handled by onHeaderRefresh; INVALID_POSITION forces the next
         * call to recompute.
         */
        public int lastFirstVisible;

        /**
         * Header position last bound into the floating header; when the lookup finds the same one
         * again, the rebind is skipped.
         */
        public int lastHeaderPosition;

        /**
         * Date group of the last label produced by formatSectionLabel; restartLoader sets it back
         * to empty.
         */
        private String lastSection = "";

        protected HeaderAwareAdapter(Context context) {
            super(context);
            lastFirstVisible = ListView.INVALID_POSITION;
            lastHeaderPosition = ListView.INVALID_POSITION;
        }

        /**
         * Types: 0 ordinary row, 1 ad row, 2 header row.
         */
        @Override
        public int getViewTypeCount() {
            // one more because of header
            return 3;
        }

        @Override
        public int getItemViewType(int position) {

            // The header check comes first, so a position in both sets is drawn as a header.
            return headerPositions.contains(position) ? 2
                    : super.getItemViewType(position);
        }

        /**
         * checks if a position is header
         */
        public final boolean isHeaderPosition(int position) {
            return headerPositions.contains(position);
        }

        public final boolean isHeaderPosition(Cursor cursor) {
            if (cursor == null) {
                return false;
            }

            return isHeaderPosition(cursor.getPosition());
        }

        /**
         * retrieves section from section cursor, assuming it is the last column
         */
        public String extractSectionText(Cursor cursor) {

            // Empty string is returned when the cursor is null, has no columns, or reading the
            // last column throws.
            String sectionText = "";
            if (cursor != null) {
                // The column count minus one is the index of the last column, where the section
                // text is read; with 0 columns nothing is read.
                final int sectionColumnIndex = cursor.getColumnCount();
                if (sectionColumnIndex > 0) {
                    try {
                        sectionText = cursor.getString(sectionColumnIndex - 1);
                    } catch (CursorIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }

            return sectionText;
        }

        // returns null while the date group is unchanged
        public final String formatSectionLabel(long time) {
            // Consecutive calls whose times fall in the same SECTION_STYLE group return null after
            // the first, which records the group and returns " , <group>, <label>". The leading "
            // , " makes three comma parts for HeaderViewHolder.bind, the first a single space,
            // provided neither formatted string contains a comma.
            StringBuilder formattedDate = new StringBuilder();

            String date =
                    DateFormatter.formatDate(time, null, null, null,
                            DateFormatter.SECTION_STYLE);

            if (!lastSection.equals(date)) {

                // update recent headers
                lastSection = date;

                String label =
                        DateFormatter.formatDate(time, DateFormatter.DEFAULT_FORMAT,
                                DateFormatter.DEFAULT_FORMAT,
                                DateFormatter.DEFAULT_FORMAT,
                                DateFormatter.LABEL_STYLE);
                formattedDate.append(" , ").append(date).append(", ").append(label);
                return formattedDate.toString();
            }

            return null;
        }

        /**
         * handles sticky header
         */
        @Override
        public final void onHeaderRefresh() {

            // Leaves early when there is no holder or the first visible position has not moved
            // since the last handled call.
            if (headerHolder == null) {
                return;
            }

            int firstVisible = listController.listView.getFirstVisiblePosition();
            if (lastFirstVisible == firstVisible) {
                return;
            }

            // look one position ahead at the top of the list or when
            // a header scrolls into the first visible place
            boolean lookAhead = firstVisible == 0
                    || (firstVisible > lastFirstVisible && isHeaderPosition(firstVisible));
            // Example with headers at 0 and 5: at the top, firstVisible 0 gives index 1 and
            // lower(1) finds 0; scrolling down from 3 to 5 gives index 6 and header 5; scrolling
            // back up from 6 to 5 gives index 5 and header 0, since lower excludes 5.
            int lookAheadCount = lookAhead ? 1 : 0;
            int contentViewIndex = firstVisible + lookAheadCount;
            int headerPos = findHeaderAtOrBefore(contentViewIndex);
            // With no header above, or the same header as before, nothing is rebound and
            // lastFirstVisible stays as it was, so the next call searches again.
            if (headerPos == ListView.INVALID_POSITION || lastHeaderPosition == headerPos) {
                return;
            }

            // getItem moves the adapter's cursor to headerPos and returns it, so the last column
            // read next belongs to the header row.
            Cursor cursor = (Cursor) getItem(headerPos);
            final String sectionText = extractSectionText(cursor);
            if (sectionText != null) {
                headerHolder.bind(sectionText, headerPos);
            }
            // Both caches are updated only after a header was bound.
            lastHeaderPosition = headerPos;
            lastFirstVisible = firstVisible;
        }

        /**
         * returns closest header position before given position
         *
         * @param pos position before which header will be returned
         * @return position of the header
         */
        private int findHeaderAtOrBefore(int pos) {
            if (headerPositions == null) {
                return ListView.INVALID_POSITION;
            }

            Integer appropriateHeaderPosition = null;
            try {
                // lower gives the greatest position strictly below pos, or null when there is
                // none.
                appropriateHeaderPosition = headerPositions.lower(pos);
            } catch (NoSuchMethodError e) {
                // fallback when lower() is not available
                for (Integer headerPosition : headerPositions) {
                    if (headerPosition < pos) {
                        appropriateHeaderPosition = headerPosition;
                    } else {
                        break;
                    }
                }
            }

            return appropriateHeaderPosition == null ? ListView.INVALID_POSITION
                    : appropriateHeaderPosition;
        }
    }

    /**
     * Header rows are inflated from list_item_header with a HeaderViewHolder tag; other rows use a
     * subclass-supplied layout and optional tag, and every bind ends with a sticky header refresh.
     */
    public class HeaderCursorAdapter extends HeaderAwareAdapter {

        /**
         * @param context The context
         */
        public HeaderCursorAdapter(Context context) {
            super(context);
        }

        @Override
        public final synchronized View newItemView(Cursor cursor, ViewGroup parent) {
            boolean isHeader = isHeaderPosition(cursor);
            int layoutId;
            if (isHeader) {
                layoutId = R.layout.list_item_header;
            } else {
                layoutId = getItemLayoutResId();
                // With the default layout id of 0, ordinary rows get no view.
                if (layoutId == 0) {
                    return null;
                }
            }

            // Inflated against the list parent without attaching, so the layout's params apply
            // while ListView adds the view itself.
            View view = getActivity().getLayoutInflater().inflate(layoutId, parent, false);

            if (isHeader) {
                view.setTag(new HeaderViewHolder(view));
            } else {
                // Subclass hook for a row holder; a null tag leaves the view untagged, and
                // bindItemView then skips all binding for that row.
                Object tag = createViewTag(view);
                if (tag != null) {
                    view.setTag(tag);
                }
            }

            return view;
        }

        public int getItemLayoutResId() {
            return 0;
        }

        public void bindItemContent(View view, Cursor cursor) {

        }

        public Object createViewTag(View view) {

            return null;
        }

        @Override
        public final synchronized void bindItemView(View view, Cursor cursor) {
            // The tag set in newItemView decides how to bind; an untagged view is not bound, but
            // the sticky header still refreshes at the end.
            final Object holder = view.getTag();

            if (holder != null) {
                if (isHeaderPosition(cursor)) {
                    if (holder instanceof HeaderViewHolder) {
                        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                        if (headerHolder != null) {

                            // formatted header information
                            String label = extractSectionText(cursor);
                            // The header row's last column, such as "x, y, z", is split by
                            // HeaderViewHolder.bind into its three text views.
                            headerHolder.bind(label, cursor.getPosition());
                        }
                    } else {
                        // A header row whose view carries another kind of tag is only logged
                        // through Crashlytics and left as it was.
                        Crashlytics.getInstance().core
                                .log("not an instance of ViewHolderHeader");
                    }
                } else {

                    bindItemContent(view, cursor);

                    // hide divider when the next position is a header
                    View divider = view.findViewById(R.id.custom_divider);
                    // Hides this row's custom divider when the next position is a header, e.g.
                    // with a header at 5, row 4 hides its divider, so no line is drawn just above
                    // a header.
                    if (divider != null) {
                        // find next position
                        int position = cursor.getPosition();
                        divider.setVisibility(
                                headerPositions != null
                                        && headerPositions
                                        .contains(position + 1) ? View.GONE
                                        : View.VISIBLE);
                    }
                }
            }
            // Runs after every bind, so binding rows while scrolling also updates the pinned
            // header; the cached first visible position makes repeated calls at the same scroll
            // position return early.
            onHeaderRefresh();
        }

    }
}
