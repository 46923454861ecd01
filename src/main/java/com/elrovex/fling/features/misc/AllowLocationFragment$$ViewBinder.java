/*
 * Attaches AllowLocationFragment's two text views and its go button. bind looks up each view by
 * id, stores the labels on the target and forwards debounced button clicks to enableLocationClick;
 * unbind sets the labels back to null.
 */
package com.elrovex.fling.features.misc;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

// Generated code from Butter Knife. Do not modify!
public class AllowLocationFragment$$ViewBinder<T extends AllowLocationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.allow_location_subtext, "field 'subtext'");
    target.subtext = finder.castView(view, R.id.allow_location_subtext, "field 'subtext'");
    view = finder.findRequiredView(source, R.id.allow_location_bottom_text, "field 'bottomText'");
    target.bottomText = finder.castView(view, R.id.allow_location_bottom_text, "field 'bottomText'");
    // The button is looked up but not stored, so unbind has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.allow_location_btn_go, "method 'enableLocationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.enableLocationClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.subtext = null;
    target.bottomText = null;
  }
}
