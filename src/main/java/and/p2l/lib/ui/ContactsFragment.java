/*
 * Contacts list screen built on EntryListFragment: it clears showAll so the parent uses the phone
 * contact query with view type 2. Clicking a row opens that item through UiUtils.showFromCursor
 * with the list's query, then marks the row as checked.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.utils.UiUtils;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ContactsFragment
 * 
 *
 */
public final class ContactsFragment extends EntryListFragment {

  /** {@inheritDoc} */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
	  // Must be assigned before super.onCreate, because the parent reads showAll there to pick the
	  // query, the view type and the adapter.
	  showAll = false;
		super.onCreate(savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  public final View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  protected final int getEmptyMessageResId() {
    return R.string.no_entries_contacts;
  }

  @Override
  protected final int getEmptyIconResId() {
    return R.drawable.ks_empty_contacts;
  }

  /** {@inheritDoc} */
  @Override
  public final void onListItemClick(final ListView l, final View v,
      final int position, final long id) {
	  Cursor cursor = (Cursor)adapter.getItem(position);
	  UiUtils.showFromCursor(getActivity(),
			  cursor, listController.query);

    // Marks the clicked position as checked in the list view after the item has been opened.
    getListView().setItemChecked(position, true);
  }

}
