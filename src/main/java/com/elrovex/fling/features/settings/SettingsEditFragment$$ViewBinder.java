/*
 * Connects SettingsEditFragment to its layout. Five views are stored on the fragment, and clicks
 * on the field, save button and back arrow go to its handlers. Every text change in the field or
 * the repeat field calls fieldChanged or repeatFieldChanged. Views are looked up in order, so
 * binding stops at the first id the layout lacks. unbind nulls the five view fields but leaves the
 * listeners attached to the views.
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
 * Binds the fields and listeners of SettingsEditFragment. A missing id fails at bind time, not at
 * first use.
 */
public class SettingsEditFragment$$ViewBinder<T extends SettingsEditFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    // The field takes a text watcher and a click, which opens the date picker for the birthday.
    view = finder.findRequiredView(source, R.id.settings_edit_field, "field 'field', method 'fieldClick', and method 'fieldChanged'");
    target.field = finder.castView(view, R.id.settings_edit_field, "field 'field'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fieldClick();
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged forwards, and it runs once the new text is in the buffer, so
      // fieldChanged reads the edited value through field.getText(). It also fires on setText, for
      // example when the date picker fills in the birthday.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.fieldChanged();
      }

      // The other two callbacks are empty; TextWatcher requires all three.
      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // The repeat field is looked up for every type, though only the password type shows it, so the
    // id must exist in the layout in all cases.
    view = finder.findRequiredView(source, R.id.settings_edit_field_repeat, "field 'repeatField' and method 'repeatFieldChanged'");
    target.repeatField = finder.castView(view, R.id.settings_edit_field_repeat, "field 'repeatField'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.repeatFieldChanged();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    // The warning is stored so that fieldChanged can hide it and showWarning can fill it in.
    view = finder.findRequiredView(source, R.id.settings_edit_warning, "field 'warning'");
    target.warning = finder.castView(view, R.id.settings_edit_warning, "field 'warning'");
    // saveBtn is stored as well as clicked, because fieldChanged enables it from isValueValid on
    // every edit.
    view = finder.findRequiredView(source, R.id.settings_edit_save_btn, "field 'saveBtn' and method 'saveClick'");
    target.saveBtn = finder.castView(view, R.id.settings_edit_save_btn, "field 'saveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.saveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_back, "method 'backClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backClick();
      }
    });
  }

  /**
   * From here the view fields are null, so fieldChanged and the other handlers must not run again
   * before the next bind.
   */
  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.field = null;
    target.repeatField = null;
    target.warning = null;
    target.saveBtn = null;
  }
}
