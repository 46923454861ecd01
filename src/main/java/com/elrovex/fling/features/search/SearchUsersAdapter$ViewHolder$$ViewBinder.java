/*
 * Wires each view of a search result row into the matching field of SearchUsersAdapter.ViewHolder.
 * bind looks up nine views by id in the given source and assigns them, and unbind clears the same
 * nine fields.
 */
package com.elrovex.fling.features.search;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class SearchUsersAdapter$ViewHolder$$ViewBinder<T extends com.elrovex.fling.features.search.SearchUsersAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls. findRequiredView fails when the id is missing from source, using
   * the quoted field text to name what was not found. castView then converts the found View to the
   * field's declared type, such as CheckableImageView for follow.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_search_tv_name, "field 'name'");
    target.name = finder.castView(view, R.id.row_search_tv_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.row_search_tv_country, "field 'country'");
    target.country = finder.castView(view, R.id.row_search_tv_country, "field 'country'");
    view = finder.findRequiredView(source, R.id.row_search_tv_username, "field 'username'");
    target.username = finder.castView(view, R.id.row_search_tv_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.row_search_tv_follows_you, "field 'followsYou'");
    target.followsYou = finder.castView(view, R.id.row_search_tv_follows_you, "field 'followsYou'");
    view = finder.findRequiredView(source, R.id.row_search_iv_follow, "field 'follow'");
    target.follow = finder.castView(view, R.id.row_search_iv_follow, "field 'follow'");
    view = finder.findRequiredView(source, R.id.row_search_iv_blocked, "field 'blocked'");
    target.blocked = finder.castView(view, R.id.row_search_iv_blocked, "field 'blocked'");
    view = finder.findRequiredView(source, R.id.row_search_iv_chat, "field 'chatIcon'");
    target.chatIcon = finder.castView(view, R.id.row_search_iv_chat, "field 'chatIcon'");
    // The ids helper1 and helper2 map to usernameHelper and usernamePrefix, so a change to those
    // ids in the layout has to be matched here.
    view = finder.findRequiredView(source, R.id.helper1, "field 'usernameHelper'");
    target.usernameHelper = finder.castView(view, R.id.helper1, "field 'usernameHelper'");
    view = finder.findRequiredView(source, R.id.helper2, "field 'usernamePrefix'");
    target.usernamePrefix = finder.castView(view, R.id.helper2, "field 'usernamePrefix'");
  }

  /**
   * Sets every field that bind assigned back to null, so the holder no longer refers to the row's
   * views.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.country = null;
    target.username = null;
    target.followsYou = null;
    target.follow = null;
    target.blocked = null;
    target.chatIcon = null;
    target.usernameHelper = null;
    target.usernamePrefix = null;
  }
}
