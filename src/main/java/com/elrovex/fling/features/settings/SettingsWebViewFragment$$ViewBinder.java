/*
 * Binds SettingsWebViewFragment's title label and WebView fields to their views by id, routes
 * back-button clicks to backClick through a debouncing listener, and clears both fields in unbind.
 */
package com.elrovex.fling.features.settings;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;
import com.elrovex.fling.views.TextViewWithFont;

public class SettingsWebViewFragment$$ViewBinder<T extends SettingsWebViewFragment> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_settings_edit_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.settings_webview_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.settings_webview_webview, "field 'webView'");
    // The back button is bound only for its click method, so unbind has no field to clear for it.
    view = finder.findRequiredView(source, R.id.toolbar_settings_edit_back, "method 'backClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.backClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.toolbarTitle = null;
    target.webView = null;
  }
}
