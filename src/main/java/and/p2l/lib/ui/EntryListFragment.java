/*
 * Base list of call log or contact entries, switched by the protected showAll flag that subclasses
 * set before onCreate. onCreate picks either an all-entries CallLogQuery with view type 1 or a
 * PhoneContactQuery with view type 2. It stores the chosen query in listController.query and
 * builds an EntryAdapter. One ContactToolbarController is shared by the fragment and every row:
 * rows register their profile picture with it, and a long press forwards that picture to its
 * onClick.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.provider.query.CallLogQuery;
import and.p2l.lib.provider.query.PhoneContactQuery;
import and.p2l.lib.provider.query.ProviderQuery;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.ui.helper.ContactRowHolder;
import and.p2l.lib.ui.helper.ContactToolbarController;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.albevex.base.ui.HeaderListFragment;

public class EntryListFragment extends BaseListFragment {

		protected boolean showAll;

		ContactToolbarController clickHandler = new ContactToolbarController();

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		int viewType;
		// showAll starts false, so the contacts query is used unless a subclass sets the flag
		// first.
		if (showAll) {
			viewType = 1;
			listController.query = new CallLogQuery(ProviderQuery.LogFilter.ALL);
		} else {
			viewType = 2;
			listController.query = new PhoneContactQuery();
		}
		// The adapter constructor writes fullMode back into showAll, so here the flag is re-set to
		// its current value.
		adapter = new EntryAdapter(getActivity(), showAll, viewType);
		applyIntentExtras();
		super.onCreate(savedInstanceState);

		// init toolbar controller
		clickHandler.inflateToolbar(getActivity());

	}

	/** {@inheritDoc} */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent,
		final View view, final int position, final long id) {

		// Display the buttons when the list item is long clicked
		if (view != null) {
			// A long press acts like a click on the row's profile picture; rows without one do
			// nothing, and the event is still consumed by returning true.
			View profilePic = view.findViewById(R.id.profile_pic);
			if (profilePic != null)
				clickHandler.onClick(profilePic);
		}
		return true;
	}

	public final class EntryAdapter extends HeaderListFragment.AdAwareCursorAdapter {

		private int viewType;

		/**
		 * Constructor
		 * 
		 * @param applicationContext
		 *            the activity where this adapter is used in
		 */
		public EntryAdapter(final Context applicationContext, boolean fullMode, int viewType) {
			super(applicationContext);
			showAll = fullMode;
			this.viewType = viewType;
		}


		/** {@inheritDoc} */
		@Override
		public View newItemView(final Cursor unusedCursor, final ViewGroup viewGroup) {
			final View result = getActivity().getLayoutInflater().inflate(
							R.layout.list_item_call_entry, viewGroup, false);
			ContactRowHolder holder = new ContactRowHolder(result, viewType, clickHandler);
			result.setTag(holder);
			// Each new row view registers its profile picture with the shared controller once,
			// when the view is created.
			clickHandler.bindClickTarget(holder.profilePic);
			return result;
		}


		/** {@inheritDoc} */
		@Override
		public void bindItemView(final View view, final Cursor cursor) {
			Object tag = view.getTag();
			if (tag instanceof ContactRowHolder) {
				ContactRowHolder holder = (ContactRowHolder) tag;
				if (holder != null) {
					// The query result is cast to CallEntry, so both queries must yield CallEntry
					// items; the holder is then re-attached to the picture because recycled views
					// receive new rows.
					holder.bind((CallEntry)listController.query.readItem(cursor), cursor.getPosition());
					ContactToolbarController.attachTag(holder.profilePic, holder);
				}
			}
		}

	}


}
