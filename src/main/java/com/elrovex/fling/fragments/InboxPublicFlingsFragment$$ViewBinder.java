/*
 * Binds InboxPublicFlingsFragment's public flings list, hints view and swipe-refresh widget by id
 * with ButterKnife. Its unbind sets the same three fields back to null.
 */
package com.elrovex.fling.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class InboxPublicFlingsFragment$$ViewBinder<T extends InboxPublicFlingsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The field name differs from the id, and the quoted name is what a missing-view error
        // reports: 'listViewPublicFlings' when R.id.listViewFlings is absent.
        view = finder.findRequiredView(source, R.id.listViewFlings, "field 'listViewPublicFlings'");
        target.listViewPublicFlings = finder.castView(view, R.id.listViewFlings, "field 'listViewPublicFlings'");
        view = finder.findRequiredView(source, R.id.hints, "field 'mHints'");
        target.mHints = finder.castView(view, R.id.hints, "field 'mHints'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_widget, "field 'mSwipeRefreshWidget'");
        target.mSwipeRefreshWidget = finder.castView(view, R.id.swipe_refresh_widget, "field 'mSwipeRefreshWidget'");
    }

    @Override public void unbind(T target) {
        target.listViewPublicFlings = null;
        target.mHints = null;
        target.mSwipeRefreshWidget = null;
    }
}
