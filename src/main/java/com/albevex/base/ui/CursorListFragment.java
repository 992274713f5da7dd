/*
 * A fragment whose delegate is built during field initialization, passing the fragment itself,
 * ready to hand to BaseActivity.
 */
package com.albevex.base.ui;

import android.app.Fragment;

/**
 * Fragment that a BaseActivity shows through its delegate. Subclasses build their own views.
 */
public class CursorListFragment extends Fragment {

    public ListFragmentDelegate listController = new ListFragmentDelegate(this);
}
