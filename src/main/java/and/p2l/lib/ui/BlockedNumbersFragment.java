/*
 * Shows the blocked phone numbers list with a header that prompts about the default SMS app.
 * onCreate installs a NumberQuery on the shared listController and creates a
 * BlockedNumbersAdapter. Both the adapter and the click handler read each row through that same
 * query and turn the returned key into a CallEntry. createHeaderHolder inflates the prompt and
 * keeps it in defaultAppPrompt. onActivityResult hides that prompt when request code 0 returns
 * RESULT_OK.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.provider.query.NumberQuery;
import and.p2l.lib.entry.CallEntry;
import and.p2l.lib.ui.helper.ContactRowHolder;
import and.p2l.lib.ui.helper.DefaultSmsHolder;
import and.p2l.lib.utils.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albevex.base.ui.HeaderListFragment;
import com.albevex.base.ui.ListItemHolder;
import com.albevex.core.libs.smsmanager.DefaultSmsHelper;

/**
 * BlockedNumbersFragment
 * 
 */
public final class BlockedNumbersFragment extends BaseListFragment {



	/** {@inheritDoc} */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// The query must be set before any row is bound or clicked, because bindItemView and
		// onListItemClick both read listController.query.
		listController.query = new NumberQuery();
		adapter = new BlockedNumbersAdapter(getActivity());

		applyIntentExtras();
		super.onCreate(savedInstanceState);

	}

	@Override
	protected final int getEmptyMessageResId() {
		return R.string.no_entries_blocked_numbers;
	}

	@Override
	protected final int getEmptyIconResId() {
		return R.drawable.ks_empty_blocked_numbers;
	}


	/** {@inheritDoc} */
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public final void onListItemClick(final ListView l, final View v,
																		final int position, final long id) {

		// A null item leaves the click unhandled; otherwise the row's key opens the detail screen.
		Cursor cursor = (Cursor) adapter.getItem(position);
		if (cursor != null) {

			// The query returns the row key as a String, which is used as the phone number of the
			// CallEntry.
			String key = (String) listController.query.readItem(cursor);
			CallEntry ce = new CallEntry(key);
			UiUtils.openDetail(getActivity(), ce);
		}
	}

	public final class BlockedNumbersAdapter extends HeaderListFragment.AdAwareCursorAdapter {


		/**
		 * Constructor
		 * 
		 * @param applicationContext
		 *            the activity where this adapter is used in
		 */
		public BlockedNumbersAdapter(final Context applicationContext) {
			super(applicationContext);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View newItemView(final Cursor unusedCursor, final ViewGroup viewGroup) {
			// The parent is passed with attachToRoot false, so the list's layout params apply
			// while the adapter does the attaching.
			final View view = getActivity().getLayoutInflater().inflate(
							R.layout.list_item_call_entry, viewGroup, false);

			ContactRowHolder viewHolder = new ContactRowHolder(view, 5, null);
			view.setTag(viewHolder);
			return view;
		}

		/** {@inheritDoc} */
		@Override
		public void bindItemView(final View view, final Cursor cursor) {

			// Expects the ContactRowHolder tag that newItemView sets on every view it creates.
			ContactRowHolder holder = (ContactRowHolder) view.getTag();

			String phoneNumber = (String) listController.query.readItem(cursor);

			CallEntry entry = new CallEntry(phoneNumber);
			holder.bind(entry, cursor.getPosition());
		}


	}

	/**
	 * Set only by createHeaderHolder; onActivityResult dereferences it, so the header must already
	 * exist when a result arrives.
	 */
	DefaultSmsHolder defaultAppPrompt;

	@Override
	protected final ListItemHolder createHeaderHolder() {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.not_default_app, null, false);
		defaultAppPrompt = new DefaultSmsHolder(view, this);
		return defaultAppPrompt;
	}


	@Override
	public final boolean hasRows(Cursor cursor) {
		// Reports false for every cursor, whatever it contains.
		return false;
	}


	@Override
	public final void onActivityResult(final int requestCode,
															 final int resultCode, final Intent intent) {
		// Only request code 0 is handled; results for any other code are ignored.
		switch (requestCode) {
			case 0:
				// RESULT_OK is taken to mean the app became the default SMS app; the helper check
				// below runs for either outcome.
				boolean isDefaultApp = (resultCode == Activity.RESULT_OK);
				DefaultSmsHelper.getInstance();
				getActivity();
				DefaultSmsHelper.checkDefaultSmsApp();
				if (isDefaultApp) {
					//success
					defaultAppPrompt.itemView.setVisibility(View.GONE);
					// On success the prompt is hidden and the user is sent home with a
					// confirmation toast.
					UiUtils.toastAndGoHome(getActivity(), "SMS Blocking enabled.");
				}
				break;
		}
	}

}
