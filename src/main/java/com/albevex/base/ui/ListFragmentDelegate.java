/*
 * Pairs a fragment with the list state a screen needs. createView fills rootView and listView,
 * initLoader starts the fragment's loader, and onDataLoaded reveals the empty message after the
 * first load.
 */
package com.albevex.base.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albevex.base.R;
import com.albevex.base.cursor.CursorSource;

/**
 * Holds the fragment a screen shows, and for list fragments their cursor source, root view and
 * list view. BaseActivity adds the fragment to the screen's container.
 */
public class ListFragmentDelegate {

    public final Fragment fragment;

    /**
     * Rows of the list; set by the list fragment before its loader starts.
     */
    public CursorSource query;

    public View rootView;

    public ListView listView;

    public ListFragmentDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Inflates the list layout: floating header, the list, and the empty view with its progress
     * and message.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment's
        // host attaches the view.
        rootView = inflater.inflate(R.layout.fragment_header_list, container, false);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;
    }

    /**
     * Loader id of a HeaderListFragment, 0 for other fragments.
     */
    public int getLoaderId() {
        // A HeaderListFragment answers for itself; every other fragment shares id 0.
        return fragment instanceof HeaderListFragment ? ((HeaderListFragment) fragment).getLoaderId() : 0;
    }

    public void initLoader() {
        // The fragment must implement LoaderCallbacks, or this cast throws ClassCastException.
        fragment.getLoaderManager().initLoader(getLoaderId(), null,
                (LoaderManager.LoaderCallbacks) fragment);
    }

    /**
     * The empty message stays hidden until the first load ends; the progress shows until then.
     */
    public void onDataLoaded() {
        // Before createView there is no root view, so the call does nothing.
        if (rootView != null) {
            rootView.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
        }
    }
}
