/*
 * Forwards debounced clicks on BanDialog's guidelines view to guidelinesClick; BanDialog keeps no
 * bound fields, so unbind does nothing.
 */
package com.elrovex.fling.features.misc;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

// Generated code from Butter Knife. Do not modify!
public class BanDialog$$ViewBinder<T extends BanDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A layout without this id makes bind throw at once.
    view = finder.findRequiredView(source, R.id.dialog_ban_guidelines, "method 'guidelinesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.guidelinesClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
