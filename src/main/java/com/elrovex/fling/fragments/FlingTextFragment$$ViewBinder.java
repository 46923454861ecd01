/*
 * Binds FlingTextFragment's letter-count label and its text input by id with ButterKnife, and
 * routes clicks on the send background to backgroundTextFlingSendOnClick. Its unbind clears only
 * the two fields.
 */
package com.elrovex.fling.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class FlingTextFragment$$ViewBinder<T extends FlingTextFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks the id, and the quoted field name goes into that
    // error. castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.textViewNumberOfLetters, "field 'textViewNumberOfLetters'");
    target.textViewNumberOfLetters = finder.castView(view, R.id.textViewNumberOfLetters, "field 'textViewNumberOfLetters'");
    view = finder.findRequiredView(source, R.id.editTextTextFlingToSend, "field 'editTextTextToSend'");
    target.editTextTextToSend = finder.castView(view, R.id.editTextTextFlingToSend, "field 'editTextTextToSend'");
    view = finder.findRequiredView(source, R.id.backgroundTextFlingSend, "method 'backgroundTextFlingSendOnClick'");
    // Clicks are debounced, so a quick double tap reaches the handler once. No field keeps this
    // view.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.backgroundTextFlingSendOnClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.textViewNumberOfLetters = null;
    target.editTextTextToSend = null;
  }
}
