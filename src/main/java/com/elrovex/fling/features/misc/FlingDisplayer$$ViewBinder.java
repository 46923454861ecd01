/*
 * Wires each view field of a FlingDisplayer to the view with the matching resource ID inside a
 * source, and clears those fields again. bind looks up every ID through the Finder and assigns the
 * result to the matching field, in the order the fields are declared. unbind sets the same
 * nineteen fields back to null, so the target no longer holds the views. bind has to run before
 * any code on the target reads these fields, and after unbind they must be bound again before use.
 */
package com.elrovex.fling.features.misc;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

/**
 * The bound T lets one binder serve FlingDisplayer and any subclass, because every assignment goes
 * through fields declared on FlingDisplayer.
 */
public class FlingDisplayer$$ViewBinder<T extends FlingDisplayer> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup pairs findRequiredView with castView. findRequiredView fails with an exception
   * that carries the quoted field description when the ID is absent from source. castView fails
   * the same way when the found view is not of the field's type. The first failure ends binding,
   * so the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_info_top_left_wrap, "field 'topLeftWrapper'");
    target.topLeftWrapper = finder.castView(view, R.id.user_info_top_left_wrap, "field 'topLeftWrapper'");
    view = finder.findRequiredView(source, R.id.user_info_name, "field 'userInfoName'");
    target.userInfoName = finder.castView(view, R.id.user_info_name, "field 'userInfoName'");
    view = finder.findRequiredView(source, R.id.user_info_username, "field 'userInfoUsername'");
    target.userInfoUsername = finder.castView(view, R.id.user_info_username, "field 'userInfoUsername'");
    view = finder.findRequiredView(source, R.id.helper1, "field 'atSymbol'");
    target.atSymbol = finder.castView(view, R.id.helper1, "field 'atSymbol'");
    view = finder.findRequiredView(source, R.id.helper2, "field 'topTextWrapper'");
    target.topTextWrapper = finder.castView(view, R.id.helper2, "field 'topTextWrapper'");
    view = finder.findRequiredView(source, R.id.user_info_country, "field 'userInfoCountry'");
    target.userInfoCountry = finder.castView(view, R.id.user_info_country, "field 'userInfoCountry'");
    view = finder.findRequiredView(source, R.id.user_info_menu, "field 'userInfoMenu'");
    target.userInfoMenu = finder.castView(view, R.id.user_info_menu, "field 'userInfoMenu'");
    view = finder.findRequiredView(source, R.id.user_info_follow, "field 'userInfoFollow'");
    target.userInfoFollow = finder.castView(view, R.id.user_info_follow, "field 'userInfoFollow'");
    view = finder.findRequiredView(source, R.id.user_info_follows_you, "field 'userInfoFollowsYou'");
    target.userInfoFollowsYou = finder.castView(view, R.id.user_info_follows_you, "field 'userInfoFollowsYou'");
    view = finder.findRequiredView(source, R.id.user_info_i_follow_him_icon, "field 'userInfoIFollowHim'");
    target.userInfoIFollowHim = finder.castView(view, R.id.user_info_i_follow_him_icon, "field 'userInfoIFollowHim'");
    view = finder.findRequiredView(source, R.id.animated_chat_icon_iv, "field 'userInfoChat'");
    target.userInfoChat = finder.castView(view, R.id.animated_chat_icon_iv, "field 'userInfoChat'");
    view = finder.findRequiredView(source, R.id.animated_chat_icon_dots, "field 'userInfoChatDots'");
    target.userInfoChatDots = finder.castView(view, R.id.animated_chat_icon_dots, "field 'userInfoChatDots'");
    view = finder.findRequiredView(source, R.id.user_info_reactions_counter, "field 'reactionsCounter'");
    target.reactionsCounter = finder.castView(view, R.id.user_info_reactions_counter, "field 'reactionsCounter'");
    view = finder.findRequiredView(source, R.id.reaction_counter_grey_loading, "field 'reactionsCounterGreyLoading'");
    // This field and menuTriangle are declared as plain View, so the found view is assigned
    // directly with no cast step.
    target.reactionsCounterGreyLoading = view;
    view = finder.findRequiredView(source, R.id.user_info_refling_icon, "field 'userInfoRefling'");
    target.userInfoRefling = finder.castView(view, R.id.user_info_refling_icon, "field 'userInfoRefling'");
    view = finder.findRequiredView(source, R.id.user_info_menu_popup, "field 'menuPopupLayout'");
    target.menuPopupLayout = finder.castView(view, R.id.user_info_menu_popup, "field 'menuPopupLayout'");
    view = finder.findRequiredView(source, R.id.user_info_menu_block, "field 'menuBlock'");
    target.menuBlock = finder.castView(view, R.id.user_info_menu_block, "field 'menuBlock'");
    view = finder.findRequiredView(source, R.id.user_info_menu_report, "field 'menuReport'");
    target.menuReport = finder.castView(view, R.id.user_info_menu_report, "field 'menuReport'");
    view = finder.findRequiredView(source, R.id.user_info_menu_triangle, "field 'menuTriangle'");
    target.menuTriangle = view;
  }

  /**
   * Nulls every field that bind set, in the same order; it touches no views, so listeners already
   * attached to them stay in place.
   */
  @Override public void unbind(T target) {
    target.topLeftWrapper = null;
    target.userInfoName = null;
    target.userInfoUsername = null;
    target.atSymbol = null;
    target.topTextWrapper = null;
    target.userInfoCountry = null;
    target.userInfoMenu = null;
    target.userInfoFollow = null;
    target.userInfoFollowsYou = null;
    target.userInfoIFollowHim = null;
    target.userInfoChat = null;
    target.userInfoChatDots = null;
    target.reactionsCounter = null;
    target.reactionsCounterGreyLoading = null;
    target.userInfoRefling = null;
    target.menuPopupLayout = null;
    target.menuBlock = null;
    target.menuReport = null;
    target.menuTriangle = null;
  }
}
