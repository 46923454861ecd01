/*
 * Looks up the test screen's two text fields and its button, casts them into the target's fields,
 * and sends button clicks through a debouncing listener to onButtonClick; unbind clears the same
 * three fields.
 */
package com.elrovex.fling.test;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class TestActivity$$ViewBinder<T extends TestActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editText1, "field 'mEditText1'");
    target.mEditText1 = finder.castView(view, R.id.editText1, "field 'mEditText1'");
    view = finder.findRequiredView(source, R.id.editText2, "field 'mEditText2'");
    target.mEditText2 = finder.castView(view, R.id.editText2, "field 'mEditText2'");
    // The description names both the field and the click method, so a missing view's error reports
    // both.
    view = finder.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    // The listener is set on the found view, which is the same object as mButton.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onButtonClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listener stays on the button.
   */
  @Override public void unbind(T target) {
    target.mEditText1 = null;
    target.mEditText2 = null;
    target.mButton = null;
  }
}
