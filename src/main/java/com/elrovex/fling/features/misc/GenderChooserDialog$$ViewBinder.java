/*
 * Wires a GenderChooserDialog to its layout. bind finds the female, male and confirm views by id,
 * stores them in the dialog's fields, and makes a click on the confirm view call confirmClick.
 * unbind clears the three fields. findRequiredView fails when an id is absent, so the layout must
 * hold all three views.
 */
package com.elrovex.fling.features.misc;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class GenderChooserDialog$$ViewBinder<T extends com.elrovex.fling.features.misc.GenderChooserDialog> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gender_dialog_female, "field 'femaleButton'");
    target.femaleButton = finder.castView(view, R.id.gender_dialog_female, "field 'femaleButton'");
    view = finder.findRequiredView(source, R.id.gender_dialog_male, "field 'maleButton'");
    target.maleButton = finder.castView(view, R.id.gender_dialog_male, "field 'maleButton'");
    view = finder.findRequiredView(source, R.id.gender_dialog_confirm, "field 'confirmButton' and method 'confirmClick'");
    target.confirmButton = finder.castView(view, R.id.gender_dialog_confirm, "field 'confirmButton'");
    // The listener is attached to the confirm view found just above. The debouncing base class
    // ignores taps that follow one another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.confirmClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.femaleButton = null;
    target.maleButton = null;
    target.confirmButton = null;
  }
}
