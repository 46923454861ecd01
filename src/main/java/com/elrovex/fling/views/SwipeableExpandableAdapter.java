/*
 * Base expandable-list adapter whose child-row and child-count callbacks are final and forward
 * unchanged to two abstract methods.
 */
package com.elrovex.fling.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Adapter of an AnimatedExpandableListView. Subclasses give their child rows and counts through
 * getRealChildView and getRealChildrenCount.
 */
public abstract class SwipeableExpandableAdapter extends BaseExpandableListAdapter {

    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    public abstract int getRealChildrenCount(int groupPosition);

    /**
     * Final, so a subclass cannot replace the row lookup directly; the arguments pass through
     * unchanged.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * Also final; the count comes only from getRealChildrenCount.
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
