/*
 * Binds BaseActivity's view fields from a layout: bind looks up each id through the ButterKnife
 * finder and casts it to the field's type, and unbind nulls the same four fields. The loading view
 * is required, while the three connection-status views are optional.
 */
package com.elrovex.fling.features.shared;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.LoadingView;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
        target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
        // Optional lookups leave the field null when the layout has no such id, which is why
        // BaseActivity checks before using the banner.
        view = finder.findOptionalView(source, R.id.connection_status_wrapper, null);
        target.connectionBackground = finder.castView(view, R.id.connection_status_wrapper, "field 'connectionBackground'");
        view = finder.findOptionalView(source, R.id.connection_status_loader, null);
        target.connectionLoader = finder.castView(view, R.id.connection_status_loader, "field 'connectionLoader'");
        view = finder.findOptionalView(source, R.id.connection_status_label, null);
        target.connectionLabel = finder.castView(view, R.id.connection_status_label, "field 'connectionLabel'");
    }

    @Override public void unbind(T target) {
        target.loadingView = null;
        target.connectionBackground = null;
        target.connectionLoader = null;
        target.connectionLabel = null;
    }
}
