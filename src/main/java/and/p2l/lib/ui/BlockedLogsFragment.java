/*
 * Lists blocked call or SMS log entries, chosen by the integer passed in the fragment arguments
 * under "BlockedLogsType". onCreate reads that type and builds a TypedItemQuery for it.
 * onCreateLoader returns a HeaderCursorLoader that merges the query's rows and gives each one a
 * section label formatted from its creation date. The inner adapter binds each cursor row into a
 * ContactRowHolder. The same type value also picks the loader id, the empty message and the empty
 * icon: type 14 selects the call variants, and any other value selects the SMS ones.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.provider.query.TypedItemQuery;
import and.p2l.lib.ui.helper.ContactRowHolder;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.albevex.base.cursor.CursorSource;
import com.albevex.base.cursor.HeaderCursorLoader;
import com.albevex.base.ui.HeaderListFragment;

public final class BlockedLogsFragment extends BaseListFragment {

  int blockedLogsType;
  TypedItemQuery logProvider;

  /** {@inheritDoc} */
  @Override
  public final int getLoaderId() {
    // Type 14 maps to loader id 14 and every other type maps to 15, so the two log lists use
    // separate loaders; for example, type 3 gives 15.
    return blockedLogsType == 14 ? 14 : 15;
  }

  /** {@inheritDoc} */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    // getArguments must be non-null here, or getInt throws; a missing key yields 0, which picks
    // the SMS variants.
    Bundle args = getArguments();
    blockedLogsType = args.getInt("BlockedLogsType");
    logProvider = new TypedItemQuery(blockedLogsType);
    adapter = new BlockedLogsAdapter(getActivity());
    applyIntentExtras();
    super.onCreate(savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  protected final int getEmptyMessageResId() {
    return  (blockedLogsType == 14) ?
           R.string.no_entries_blocked_logs_call :R.string.no_entries_blocked_logs_sms;
  }

  @Override
  protected final int getEmptyIconResId() {
    return (blockedLogsType == 14) ?
           R.drawable.ks_empty_blocked_call_log :R.drawable.ic_textsms_black_48dp;
  }

  /** {@inheritDoc} */
  @Override
  public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    // A new adapter is built and set on every loader creation, replacing the one made in onCreate;
    // the section labels below use this new adapter.
    adapter = new BlockedLogsAdapter(getActivity());
    setListAdapter(adapter);
    return new HeaderCursorLoader(getActivity(),
                                  logProvider.getProjection(), null,
                                  headerPositions,
                                  getAdPositions()
    ) {
      @Override
      protected void fillFromSource() {
        // Column 2 of each merged row holds the creation date as a numeric string; a non-numeric
        // value makes parseLong throw and stops the fill.
        for (String[] row : CursorSource.mergeCursors(false, null, null, logProvider)) {
          long dateCreated = Long.parseLong(row[2]);
          String sectionLabel = ((HeaderListFragment.HeaderAwareAdapter) adapter).formatSectionLabel(dateCreated);

          appendRow(row, sectionLabel);
        }
      }
    };
  }


  public final class BlockedLogsAdapter
          extends HeaderListFragment.HeaderCursorAdapter {

    public BlockedLogsAdapter(final Context applicationContext) {
      super(applicationContext);
    }

    /** {@inheritDoc} */
    @Override
    public int getItemLayoutResId() {
      return R.layout.list_item_call_or_sms_entry;
    }

    /** {@inheritDoc} */
    @Override
    public void bindItemContent(final View view, final Cursor cursor) {
      Object tag = view.getTag();
      // Views whose tag is not a ContactRowHolder are left unbound.
      if (tag instanceof ContactRowHolder) {
        ContactRowHolder holder = (ContactRowHolder) tag;
        holder.bind(logProvider.readItem(cursor), cursor.getPosition());
      }
    }

    @Override
    public Object createViewTag(View view) {
      // Each row gets a ContactRowHolder built with 6 and no click handler; bindItemContent later
      // fills it through the tag.
      ContactRowHolder holder = new ContactRowHolder(view, 6, null);
      return holder;
    }

  }

}
