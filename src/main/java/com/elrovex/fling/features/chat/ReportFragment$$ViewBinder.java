/*
 * Wires a ReportFragment to its view: each required view is found by id and cast into the
 * fragment's field. The back button and the report button also get debounced click listeners that
 * call closeReportFling and reportButtonClicked. The description strings name the field or method,
 * so a missing view is reported against it. unbind nulls the five view fields and leaves the
 * listeners in place.
 */
package com.elrovex.fling.features.chat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

public class ReportFragment$$ViewBinder<T extends com.elrovex.fling.features.chat.ReportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    // One lookup serves both the toolbarBack field and its click handler, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'closeReportFling'");
    target.toolbarBack = finder.castView(view, R.id.toolbar_back, "field 'toolbarBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View view) {
        target.closeReportFling();
      }
    });
    view = finder.findRequiredView(source, R.id.report_title, "field 'reportTitle'");
    target.reportTitle = finder.castView(view, R.id.report_title, "field 'reportTitle'");
    view = finder.findRequiredView(source, R.id.fragment_report_lv_reasons, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_report_lv_reasons, "field 'listView'");
    view = finder.findRequiredView(source, R.id.fragment_report_bn_report, "field 'reportButton' and method 'reportButtonClicked'");
    target.reportButton = finder.castView(view, R.id.fragment_report_bn_report, "field 'reportButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View view) {
        target.reportButtonClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.toolbarBack = null;
    target.reportTitle = null;
    target.listView = null;
    target.reportButton = null;
  }
}
