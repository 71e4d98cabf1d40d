/*
 * Adapter base that tracks at most one open SwipeLayout row. getView builds a row only when the
 * list has none to recycle, and attaches a swipe listener once per built row. fillValues then
 * binds each row. The one-open-row rule applies only after setMode(Single); until then mode is
 * null and rows open independently.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows hold a SwipeLayout. A row is made by generateView and filled by
 * fillValues, which is told whether the view is new or recycled.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mode;
    /**
     * The row most recently reported open. It is cleared only when that same row closes, so a
     * close from another row does not reset it.
     */
    private SwipeLayout openLayout;

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView, boolean isNewCreate);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isNewCreate = convertView == null;
        if (isNewCreate) {
            convertView = generateView(position, parent);
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opening row B while row A is open closes A with animation. A's onClose then
                    // finds openLayout still pointing at A and clears it before B is stored.
                    if (mode == Attributes.Mode.Single && openLayout != null && openLayout != layout) {
                        openLayout.close(true);
                    }
                    openLayout = layout;
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    if (openLayout == layout) {
                        openLayout = null;
                    }
                }
            });
        }
        fillValues(position, convertView, isNewCreate);
        return convertView;
    }
}
