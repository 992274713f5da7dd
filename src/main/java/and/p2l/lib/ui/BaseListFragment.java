package and.p2l.lib.ui;

import com.albevex.base.ui.HeaderListFragment;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * A {@link HeaderListFragment} that reserves no ad positions.
 */
public class BaseListFragment extends HeaderListFragment {
    /**
     * Null means no ad positions. Because this method is final, no subclass can reserve any.
     */
    @Override
    protected final ConcurrentSkipListSet<Integer> getAdPositions() {
        return null;
    }
}
