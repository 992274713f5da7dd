/*
 * Row holder type for contact lists, built from a view type.
 */
package and.p2l.lib.ui.helper;

import com.albevex.base.ui.ListItemHolder;

public class ContactRowBase extends ListItemHolder {

	public ContactRowBase(int viewType) {
		super(viewType);
	}
}
