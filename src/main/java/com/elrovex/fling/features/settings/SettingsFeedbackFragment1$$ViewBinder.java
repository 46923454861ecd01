/*
 * Connects the first feedback step to its layout. bind finds and casts the title, the email field
 * and the continue button into the target. It calls emailFieldChange on each text change and
 * routes debounced clicks on continue and the toolbar back view to continueClick and backClick.
 * unbind clears the three fields. The back view is held in no field, so there is nothing to clear
 * for it.
 */
package com.elrovex.fling.features.settings;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;
import com.elrovex.fling.views.TextViewWithFont;

public class SettingsFeedbackFragment1$$ViewBinder<T extends SettingsFeedbackFragment1> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.settings_feedback_email, "field 'emailField' and method 'emailFieldChange'");
    target.emailField = finder.castView(view, R.id.settings_feedback_email, "field 'emailField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged forwards to the target, and the other two callbacks are empty, so
      // validation runs once per edit.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.emailFieldChange();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // Debouncing drops taps that come in quick succession, so a burst of taps moves to the next
    // step only once.
    view = finder.findRequiredView(source, R.id.settings_feedback_continue_btn, "field 'continueBtn' and method 'continueClick'");
    target.continueBtn = finder.castView(view, R.id.settings_feedback_continue_btn, "field 'continueBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.continueClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_back, "method 'backClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.emailField = null;
    target.continueBtn = null;
  }
}
