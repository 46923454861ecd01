/*
 * Extends the shared send-screen binding for text sends: the parent binder's fields are set first,
 * then the letter-count view and the text input, and unbind clears these two after the parent's.
 */
package com.elrovex.fling.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class SendTextFlingActivity$$ViewBinder<T extends SendTextFlingActivity> extends SendFlingActivity$$ViewBinder<T> {
  /**
   * findRequiredView throws if either id is absent from activity_send_text_fling.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.textViewNumberOfLetters, "field 'textViewNumberOfLetters'");
    target.textViewNumberOfLetters = finder.castView(view, R.id.textViewNumberOfLetters, "field 'textViewNumberOfLetters'");
    // The layout id editTextTextFlingToSend feeds the field editTextTextToSend; the quoted
    // description names the field, so a missing-id error names it rather than the id.
    view = finder.findRequiredView(source, R.id.editTextTextFlingToSend, "field 'editTextTextToSend'");
    target.editTextTextToSend = finder.castView(view, R.id.editTextTextFlingToSend, "field 'editTextTextToSend'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.textViewNumberOfLetters = null;
    target.editTextTextToSend = null;
  }
}
