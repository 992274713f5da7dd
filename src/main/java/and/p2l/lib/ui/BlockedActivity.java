/*
 * Screen listing blocked numbers and blocked-log entries in a paged BlockedFragment, with a remove
 * mode that shows a delete button on each row. The menu toggles that mode or, after confirmation,
 * clears every entry of the current page; row delete buttons call onClickEvent, which removes one
 * number or log entry. The static flag ContactRowHolder.deleteButtonsVisible tells rows whether to
 * show their button, and setRemoveMode refreshes every page so the rows redraw with it.
 */
package and.p2l.lib.ui;

import and.phone2location.R;
import and.p2l.lib.calls.CallBlocker;
import and.p2l.lib.provider.BlockedLogDao;
import and.p2l.lib.provider.BlockedNumberDao;
import and.p2l.lib.ui.helper.ContactRowHolder;
import and.p2l.lib.ui.pages.BlockedFragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albevex.base.ui.HeaderListFragment;
import com.albevex.base.ui.ListFragmentDelegate;
import com.albevex.core.util.ActivityRegistry;

public class BlockedActivity extends BaseAppActivity {
	
	/**
	 * Set by createListHelper and replaced from the fragment manager after recreation; page 0
	 * holds blocked numbers, the other pages blocked logs.
	 */
	BlockedFragment listFragment;

	@Override
	protected final ListFragmentDelegate createListHelper() {
		listFragment = new BlockedFragment();
		return listFragment.listController;
	}

	@Override
	public final boolean useActionBarElevation() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The flag is static, so it is cleared here and a new screen never starts in a remove mode
        // left over from an earlier one.
        ContactRowHolder.deleteButtonsVisible = false;

		// After recreation the restored fragment in the primary container replaces the reference,
		// so later calls reach the fragment on screen.
		if(null != savedInstanceState) {
			listFragment = (BlockedFragment) getFragmentManager().findFragmentById(R.id.container_fragment_primary);
		}
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public final int getMenuResId() {
		return R.menu.blocked;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_remove_btn) {
            /* Update flag
             */
			final ImageView deleteRowBtn = (ImageView) findViewById(R.id.btn_delete_row);
			// The mode flips according to the first delete button found: gone turns remove mode
			// on, visible turns it off. With no rows no button exists, the mode is left as it is
			// and the title resets to the remove label.
			boolean makeDeleteButtonVisible = false;
            if(null != deleteRowBtn) {
				if(deleteRowBtn.getVisibility() == View.GONE) {
					makeDeleteButtonVisible = true;
				} else {
					makeDeleteButtonVisible = false;
				}
				setRemoveMode(makeDeleteButtonVisible);
			}
            optionsMenu
                    .findItem(R.id.menu_remove_btn)
                    .setTitle(makeDeleteButtonVisible ? R.string.description_menu_cancel_remove_btn : R.string.description_menu_remove_btn);
        } else if (id == R.id.menu_remove_all_btn) {
            /* Remove all
             */
            ActivityRegistry.showConfirmDialog(BlockedActivity.this, R.string.msg_title_clear_all, R.string.msg_desc_clear_all, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case DialogInterface.BUTTON_POSITIVE:

                            // Page 0 removes every blocked number; pages 1 and 2 delete blocked
                            // logs of type "C" and "S"; any other page deletes nothing but is
                            // still reloaded.
                            int filterMode = listFragment.getCurrentPage();
                            if(filterMode == 0) {
                                BlockedNumberDao.getInstance().removeAllNumbers();
                            } else if(filterMode == 1) {
                                BlockedLogDao.getInstance().deleteLogsByType("C");
                            } else if(filterMode == 2) {
                                BlockedLogDao.getInstance().deleteLogsByType("S");
                            }
                            reloadCurrentPage();
                            Toast.makeText(BlockedActivity.this, "Removed all entries...", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setRemoveMode(boolean makeDeleteButtonVisible) {
		ContactRowHolder.deleteButtonsVisible = makeDeleteButtonVisible;

		// Page 0 only redraws its existing rows through notifyDataSetChanged, while other pages
		// restart their loaders to rebuild their rows under the new flag.
		if(null != listFragment && listFragment.adapter != null) {
			final int pageCount = listFragment.adapter.getCount();
			for (int i = 0; i < pageCount; i++) {
				final HeaderListFragment fragment = (HeaderListFragment) listFragment.adapter.getItem(i);
				if (null != fragment) {
					if (i == 0) {
						if (null != fragment.adapter) {
							fragment.adapter.notifyDataSetChanged();
						}
					} else {
						fragment.restartLoader();
					}
				}
			}
		}
	}

	/**
	 * Reloads the page shown, so that removed rows leave it.
	 */
	private void reloadCurrentPage() {
		if (null != listFragment && listFragment.adapter != null) {
			((HeaderListFragment) listFragment.adapter.getItem(listFragment.getCurrentPage())).restartLoader();
		}
	}

	public void onClickEvent(View view) {
        int viewId = view.getId();
        // The number or log id is read from a TextView in the clicked button's parent row, so the
        // row layout must keep those views together.
        if(viewId  == R.id.btn_delete_row) {
            /*
             * Get number
             */
            if(listFragment.getCurrentPage() == 0) {
                final ViewGroup parent = (ViewGroup) view.getParent();
                String num = ((TextView)parent.findViewById(R.id.number)).getText().toString();
                /*
                 * Remove from block list.
                 */
                CallBlocker.getInstance().unblock(num);
            } else {
                final ViewGroup parent = (ViewGroup) view.getParent();
                String logId = ((TextView)parent.findViewById(R.id.identifier)).getText().toString();
                /*
                 * Remove the blocked log entry.
                 */
                BlockedLogDao.getInstance().deleteLogById(logId);
            }

            // Remove mode is set again so every page keeps showing delete buttons, then the
            // current page reloads without the removed row.
            setRemoveMode(true);
            reloadCurrentPage();

        }
	}
}
