/*
 * Binds the reason field and the report button of a ReportFragment2 from its inflated view, and
 * routes button clicks to reportButtonClicked. Unbind nulls both fields. ButterKnife's
 * findRequiredView fails with the quoted field description if either id is missing from the
 * layout.
 */
package com.elrovex.fling.features.chat;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;
import com.elrovex.fling.views.MaterialEditTextWithFont;

public class ReportFragment2$$ViewBinder<T extends ReportFragment2> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_report2_et_reason_text, "field 'reasonText'");
    target.reasonText = finder.castView(view, R.id.fragment_report2_et_reason_text, "field 'reasonText'");
    view = finder.findRequiredView(source, R.id.fragment_report_bn_report2, "field 'reportButton' and method 'reportButtonClicked'");
    target.reportButton = finder.castView(view, R.id.fragment_report_bn_report2, "field 'reportButton'");
    // The debouncing listener ignores clicks that follow one another within the same frame, so a
    // fast double tap calls reportButtonClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.reportButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.reasonText = null;
    target.reportButton = null;
  }
}
