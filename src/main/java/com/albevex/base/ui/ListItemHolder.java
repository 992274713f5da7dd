package com.albevex.base.ui;

import android.view.View;

/**
 * Holds a view together with the data and position last bound to it. viewType is only stored.
 */
public class ListItemHolder {

    protected int viewType;

    public View itemView;

    public Object itemData;

    public int itemPosition;

    public ListItemHolder(int viewType) {
        this.viewType = viewType;
    }

    /**
     * @param view the view held by this holder
     */
    public void setView(View view) {

        itemView = view;
    }

    /**
     * set the value
     *
     * @param data associated with header
     * @param position of item
     */
    public void bind(Object data, int position) {
        itemData = data;
        itemPosition = position;
    }
}
