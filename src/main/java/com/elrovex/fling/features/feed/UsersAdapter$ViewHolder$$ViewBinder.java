/*
 * Fills a UsersAdapter row holder's view fields from an inflated row, and clears them again. bind
 * looks up each id in the source, requiring it to exist, and casts the view to the field's
 * declared type. unbind sets each of those fields back to null. ButterKnife.bind in the holder's
 * constructor is what routes into bind.
 */
package com.elrovex.fling.features.feed;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class UsersAdapter$ViewHolder$$ViewBinder<T extends UsersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each lookup names the target field, so a missing or wrongly typed view
   * produces an error that says which holder field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_search_tv_name, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.row_search_tv_name, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.row_search_tv_country, "field 'country'");
    target.country = finder.castView(view, R.id.row_search_tv_country, "field 'country'");
    view = finder.findRequiredView(source, R.id.row_search_tv_username, "field 'username'");
    target.username = finder.castView(view, R.id.row_search_tv_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.row_search_tv_follows_you, "field 'followsYou'");
    target.followsYou = finder.castView(view, R.id.row_search_tv_follows_you, "field 'followsYou'");
    view = finder.findRequiredView(source, R.id.helper1, "field 'countryHelper'");
    target.countryHelper = finder.castView(view, R.id.helper1, "field 'countryHelper'");
    view = finder.findRequiredView(source, R.id.helper2, "field 'usernamePrefix'");
    target.usernamePrefix = finder.castView(view, R.id.helper2, "field 'usernamePrefix'");
    view = finder.findRequiredView(source, R.id.new_follower_indicator, "field 'newFollowerIndicator'");
    target.newFollowerIndicator = finder.castView(view, R.id.new_follower_indicator, "field 'newFollowerIndicator'");
    // listDivider is declared as a plain View, so the found view is assigned directly with no
    // castView step.
    view = finder.findRequiredView(source, R.id.list_divider, "field 'listDivider'");
    target.listDivider = view;
    view = finder.findRequiredView(source, R.id.row_search_iv_follow, "field 'followIcon'");
    target.followIcon = finder.castView(view, R.id.row_search_iv_follow, "field 'followIcon'");
    view = finder.findRequiredView(source, R.id.row_search_iv_chat, "field 'chatIcon'");
    target.chatIcon = finder.castView(view, R.id.row_search_iv_chat, "field 'chatIcon'");
  }

  /**
   * After this the holder no longer points at the row's views and must be bound again before
   * getView can use it.
   */
  @Override public void unbind(T target) {
    target.firstName = null;
    target.country = null;
    target.username = null;
    target.followsYou = null;
    target.countryHelper = null;
    target.usernamePrefix = null;
    target.newFollowerIndicator = null;
    target.listDivider = null;
    target.followIcon = null;
    target.chatIcon = null;
  }
}
