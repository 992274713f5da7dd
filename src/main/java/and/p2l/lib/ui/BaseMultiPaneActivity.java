package and.p2l.lib.ui;

/**
 * The base class for all the Activities that use multi-pane layout
 */
public abstract class BaseMultiPaneActivity extends BaseActivity {
}
