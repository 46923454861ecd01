/*
 * Connects ChatFragment's view fields and handlers to the inflated chat layout. bind looks up each
 * id through the Finder in the given source, casts it to the field's declared type and stores it
 * on the target. It then attaches click listeners that call the fragment's click methods, and a
 * text watcher that calls messageChange. ChatFragment calls this through ButterKnife.bind in
 * onCreateView, so every field is set before setupView reads them. unbind later clears the field
 * references that bind set.
 */
package com.elrovex.fling.features.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;

/**
 * Typed on T so that subclasses of ChatFragment can be bound with the same lookups.
 */
public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception that quotes the field and method description if the
    // id is absent from the source, so a layout missing any of these ids cannot bind partially.
    // castView likewise fails if the view is not of the field's type.
    view = finder.findRequiredView(source, R.id.conversations_main_layout, "field 'mainLayout' and method 'mainLayoutClick'");
    target.mainLayout = finder.castView(view, R.id.conversations_main_layout, "field 'mainLayout'");
    // DebouncingOnClickListener drops further clicks that arrive in quick succession after one has
    // been handled, so a double tap calls mainLayoutClick once. Every click handler in bind uses
    // the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mainLayoutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_name, "field 'name' and method 'nameClick'");
    target.name = finder.castView(view, R.id.toolbar_name, "field 'name'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nameClick();
      }
    });
    // Views with no handler are only looked up and stored. The shared local view is reused for
    // each lookup, so every listener must be attached before view is reassigned.
    view = finder.findRequiredView(source, R.id.toolbar_country, "field 'country'");
    target.country = finder.castView(view, R.id.toolbar_country, "field 'country'");
    view = finder.findRequiredView(source, R.id.helper_username_country, "field 'usernameCountryHelper'");
    target.usernameCountryHelper = finder.castView(view, R.id.helper_username_country, "field 'usernameCountryHelper'");
    view = finder.findRequiredView(source, R.id.helper_username_prefix, "field 'usernamePrefix'");
    target.usernamePrefix = finder.castView(view, R.id.helper_username_prefix, "field 'usernamePrefix'");
    view = finder.findRequiredView(source, R.id.toolbar_username, "field 'username'");
    target.username = finder.castView(view, R.id.toolbar_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.toolbar_menu, "field 'menu' and method 'menuClick'");
    target.menu = finder.castView(view, R.id.toolbar_menu, "field 'menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.menuClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_write_message, "field 'message' and method 'messageChange'");
    target.message = finder.castView(view, R.id.chat_write_message, "field 'message'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged forwards to the fragment. messageChange may itself call setText to
      // truncate, which fires this watcher again with the shortened text.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.messageChange();
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.chat_write_send, "field 'sendBtn' and method 'sendClick'");
    target.sendBtn = finder.castView(view, R.id.chat_write_send, "field 'sendBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_write_disabled, "field 'disabled'");
    target.disabled = finder.castView(view, R.id.chat_write_disabled, "field 'disabled'");
    view = finder.findRequiredView(source, R.id.chat_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.chat_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.chat_listview_empty, "field 'emptyView'");
    // emptyView is declared as a plain View, so the found view is stored without a cast.
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.chat_listview_loader, "field 'emptyListViewLoader'");
    target.emptyListViewLoader = finder.castView(view, R.id.chat_listview_loader, "field 'emptyListViewLoader'");
    view = finder.findRequiredView(source, R.id.chat_tooltip_background, "field 'tooltipBackground'");
    target.tooltipBackground = finder.castView(view, R.id.chat_tooltip_background, "field 'tooltipBackground'");
    view = finder.findRequiredView(source, R.id.chat_tooltip_text, "field 'tooltipText'");
    target.tooltipText = finder.castView(view, R.id.chat_tooltip_text, "field 'tooltipText'");
    view = finder.findRequiredView(source, R.id.chat_tooltip_button, "field 'tooltipBtn' and method 'tooltipButtonClick'");
    target.tooltipBtn = finder.castView(view, R.id.chat_tooltip_button, "field 'tooltipBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tooltipButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_tooltip_button_text, "field 'tooltipBtnText'");
    target.tooltipBtnText = finder.castView(view, R.id.chat_tooltip_button_text, "field 'tooltipBtnText'");
    view = finder.findRequiredView(source, R.id.chat_tooltip_button_icon, "field 'tooltipBtnIcon'");
    target.tooltipBtnIcon = finder.castView(view, R.id.chat_tooltip_button_icon, "field 'tooltipBtnIcon'");
    // The cancel button has a click handler but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.toolbar_cancel, "method 'cancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelClick();
      }
    });
  }

  /**
   * Clears only the field references, so the fragment stops holding the views. The listeners set
   * in bind stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mainLayout = null;
    target.name = null;
    target.country = null;
    target.usernameCountryHelper = null;
    target.usernamePrefix = null;
    target.username = null;
    target.menu = null;
    target.message = null;
    target.sendBtn = null;
    target.disabled = null;
    target.listView = null;
    target.emptyView = null;
    target.emptyListViewLoader = null;
    target.tooltipBackground = null;
    target.tooltipText = null;
    target.tooltipBtn = null;
    target.tooltipBtnText = null;
    target.tooltipBtnIcon = null;
  }
}
