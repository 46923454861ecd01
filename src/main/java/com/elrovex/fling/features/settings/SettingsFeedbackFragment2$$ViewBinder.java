/*
 * Connects SettingsFeedbackFragment2 to its layout. The title, message field and send button are
 * stored on the fragment, and each edit of the message calls messageFieldChange. The send button
 * and back arrow call sendClick and backClick. It looks up the settings edit toolbar's ids, so
 * that toolbar must be part of the feedback layout. unbind clears the three stored view fields.
 */
package com.elrovex.fling.features.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Binds the fields and listeners of SettingsFeedbackFragment2. A missing id fails at bind time,
 * not at first use.
 */
public class SettingsFeedbackFragment2$$ViewBinder<T extends SettingsFeedbackFragment2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.settings_feedback_message, "field 'messageField' and method 'messageFieldChange'");
    target.messageField = finder.castView(view, R.id.settings_feedback_message, "field 'messageField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Runs on every change, including setText, so the send button's state follows the message as
      // it is edited.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.messageFieldChange();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // Debounced, so a double tap sends the feedback once.
    view = finder.findRequiredView(source, R.id.settings_feedback_send_btn, "field 'sendBtn' and method 'sendClick'");
    target.sendBtn = finder.castView(view, R.id.settings_feedback_send_btn, "field 'sendBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendClick();
      }
    });
    // The back arrow pops only this step, while send pops both feedback steps.
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_back, "method 'backClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.messageField = null;
    target.sendBtn = null;
  }
}
