/*
 * Copies the views of one feed row into the fields of a FeedItemViewHolder and clears them again.
 * bind looks up each view by its resource id inside the source. It checks that the view exists,
 * casts it to the field's declared type and stores it. unbind sets each of those same fields back
 * to null. Every lookup carries a text naming the field, which goes into the exception thrown when
 * the id is absent or the view has another type, so a layout that drops or retypes a view fails at
 * bind time with the field named.
 */
package com.elrovex.fling.features.feed;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

/**
 * T may be FeedItemViewHolder or a subclass, since only fields declared on FeedItemViewHolder are
 * touched; those fields are package-level, which is why this class sits in the same package.
 */
public class FeedItemViewHolder$$ViewBinder<T extends FeedItemViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view given to ButterKnife.bind, and finder decides how ids are looked up in
   * it. One local is reused for every lookup, and the order of assignments has no effect because
   * no step reads an earlier field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fields typed plain View, such as alpha here and userInfoContainer, delete, report and block
    // below, are stored straight from findRequiredView with no cast, since any found view fits.
    view = finder.findRequiredView(source, R.id.row_feed_alpha, "field 'alpha'");
    target.alpha = view;
    view = finder.findRequiredView(source, R.id.row_feed_user_info, "field 'userInfoContainer'");
    target.userInfoContainer = view;
    view = finder.findRequiredView(source, R.id.row_feed_tv_fling_header, "field 'flingHeader'");
    // For typed fields castView converts the found view to the field's type; if
    // row_feed_tv_fling_header were an ImageView in the layout, the cast would fail and the thrown
    // message would name flingHeader.
    target.flingHeader = finder.castView(view, R.id.row_feed_tv_fling_header, "field 'flingHeader'");
    view = finder.findRequiredView(source, R.id.row_feed_tv_author, "field 'author'");
    target.author = finder.castView(view, R.id.row_feed_tv_author, "field 'author'");
    view = finder.findRequiredView(source, R.id.authorHelper, "field 'authorHelper'");
    target.authorHelper = finder.castView(view, R.id.authorHelper, "field 'authorHelper'");
    view = finder.findRequiredView(source, R.id.helper_username_prefix, "field 'usernamePrefix'");
    target.usernamePrefix = finder.castView(view, R.id.helper_username_prefix, "field 'usernamePrefix'");
    view = finder.findRequiredView(source, R.id.row_feed_tv_username, "field 'username'");
    target.username = finder.castView(view, R.id.row_feed_tv_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.usernameHelper, "field 'usernameHelper'");
    target.usernameHelper = finder.castView(view, R.id.usernameHelper, "field 'usernameHelper'");
    view = finder.findRequiredView(source, R.id.row_feed_tv_country, "field 'country'");
    target.country = finder.castView(view, R.id.row_feed_tv_country, "field 'country'");
    view = finder.findRequiredView(source, R.id.countryHelper, "field 'countryHelper'");
    target.countryHelper = finder.castView(view, R.id.countryHelper, "field 'countryHelper'");
    view = finder.findRequiredView(source, R.id.row_feed_tv_time, "field 'time'");
    target.time = finder.castView(view, R.id.row_feed_tv_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.row_feed_hold_to_view, "field 'holdToView'");
    target.holdToView = finder.castView(view, R.id.row_feed_hold_to_view, "field 'holdToView'");
    // The id row_feed_doubletaptoreply feeds a field with a different name, doubleTapCoachmark;
    // the description text uses the field name, not the id.
    view = finder.findRequiredView(source, R.id.row_feed_doubletaptoreply, "field 'doubleTapCoachmark'");
    target.doubleTapCoachmark = finder.castView(view, R.id.row_feed_doubletaptoreply, "field 'doubleTapCoachmark'");
    view = finder.findRequiredView(source, R.id.row_feed_iv_fling_image, "field 'flingImage'");
    target.flingImage = finder.castView(view, R.id.row_feed_iv_fling_image, "field 'flingImage'");
    view = finder.findRequiredView(source, R.id.row_feed_iv_refling, "field 'refling'");
    target.refling = finder.castView(view, R.id.row_feed_iv_refling, "field 'refling'");
    view = finder.findRequiredView(source, R.id.row_feed_tv_refling_count, "field 'reflingCount'");
    target.reflingCount = finder.castView(view, R.id.row_feed_tv_refling_count, "field 'reflingCount'");
    view = finder.findRequiredView(source, R.id.row_feed_tv_reflung, "field 'reflung'");
    target.reflung = finder.castView(view, R.id.row_feed_tv_reflung, "field 'reflung'");
    view = finder.findRequiredView(source, R.id.feed_row_ll_side_menu, "field 'sideMenu'");
    target.sideMenu = finder.castView(view, R.id.feed_row_ll_side_menu, "field 'sideMenu'");
    view = finder.findRequiredView(source, R.id.feed_row_delete, "field 'delete'");
    target.delete = view;
    view = finder.findRequiredView(source, R.id.feed_row_report, "field 'report'");
    target.report = view;
    view = finder.findRequiredView(source, R.id.feed_row_block, "field 'block'");
    target.block = view;
    view = finder.findRequiredView(source, R.id.row_feed_main, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.row_feed_main, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.row_feed_iv_follow, "field 'follow'");
    target.follow = finder.castView(view, R.id.row_feed_iv_follow, "field 'follow'");
    view = finder.findRequiredView(source, R.id.row_feed_iv_chat, "field 'chat'");
    target.chat = finder.castView(view, R.id.row_feed_iv_chat, "field 'chat'");
    view = finder.findRequiredView(source, R.id.row_feed_iv_reflung_icon, "field 'reflungByIcon'");
    target.reflungByIcon = finder.castView(view, R.id.row_feed_iv_reflung_icon, "field 'reflungByIcon'");
    // reflungBy takes the message view and reflungByWrapper the enclosing row_feed_reflung_by
    // layout; both ids must exist in any row layout this holder is used with, or bind throws.
    view = finder.findRequiredView(source, R.id.row_feed_reflung_by_message, "field 'reflungBy'");
    target.reflungBy = finder.castView(view, R.id.row_feed_reflung_by_message, "field 'reflungBy'");
    view = finder.findRequiredView(source, R.id.row_feed_reflung_by, "field 'reflungByWrapper'");
    target.reflungByWrapper = finder.castView(view, R.id.row_feed_reflung_by, "field 'reflungByWrapper'");
  }

  /**
   * Drops every reference bind stored, so a holder kept after its row is discarded no longer keeps
   * those views reachable; any later use of the fields without another bind meets null.
   */
  @Override public void unbind(T target) {
    target.alpha = null;
    target.userInfoContainer = null;
    target.flingHeader = null;
    target.author = null;
    target.authorHelper = null;
    target.usernamePrefix = null;
    target.username = null;
    target.usernameHelper = null;
    target.country = null;
    target.countryHelper = null;
    target.time = null;
    target.holdToView = null;
    target.doubleTapCoachmark = null;
    target.flingImage = null;
    target.refling = null;
    target.reflingCount = null;
    target.reflung = null;
    target.sideMenu = null;
    target.delete = null;
    target.report = null;
    target.block = null;
    target.mainLayout = null;
    target.follow = null;
    target.chat = null;
    target.reflungByIcon = null;
    target.reflungBy = null;
    target.reflungByWrapper = null;
  }
}
