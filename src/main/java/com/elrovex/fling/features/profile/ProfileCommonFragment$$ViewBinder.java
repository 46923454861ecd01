/*
 * Connects ProfileCommonFragment's view fields to the views of an inflated layout and later
 * detaches them. bind looks up each field's id in source through the Finder, casts the view to the
 * field's type and stores it on the target. unbind sets the same fields back to null. bind must
 * run before the fragment reads any of these fields, and after unbind every one of them is null
 * again, so the target no longer holds its views.
 */
package com.elrovex.fling.features.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class ProfileCommonFragment$$ViewBinder<T extends com.elrovex.fling.features.profile.ProfileCommonFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required views use findRequiredView, which ButterKnife reports as an error when the id is
    // missing from source; the quoted text names the field in that message. Eleven fields are
    // bound this way: the nine from here down to firstNameTextView, plus the two loading views at
    // the end.
    view = finder.findRequiredView(source, R.id.profile_pull_container, "field 'pullToRefreshContainer'");
    // castView checks the found view against the field's declared type, so a layout that uses a
    // different widget under this id fails during binding rather than at first use.
    target.pullToRefreshContainer = finder.castView(view, R.id.profile_pull_container, "field 'pullToRefreshContainer'");
    view = finder.findRequiredView(source, R.id.profile_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.profile_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.profile_settings, "field 'settings'");
    target.settings = finder.castView(view, R.id.profile_settings, "field 'settings'");
    view = finder.findRequiredView(source, R.id.profile_dopeboard_followers_count, "field 'followersCountTextView'");
    target.followersCountTextView = finder.castView(view, R.id.profile_dopeboard_followers_count, "field 'followersCountTextView'");
    view = finder.findRequiredView(source, R.id.profile_dopeboard_reflings_count, "field 'reflingsCountTextView'");
    target.reflingsCountTextView = finder.castView(view, R.id.profile_dopeboard_reflings_count, "field 'reflingsCountTextView'");
    view = finder.findRequiredView(source, R.id.profile_dopeboard_views_count, "field 'viewsCountTextView'");
    target.viewsCountTextView = finder.castView(view, R.id.profile_dopeboard_views_count, "field 'viewsCountTextView'");
    view = finder.findRequiredView(source, R.id.profile_country, "field 'countryTextView'");
    target.countryTextView = finder.castView(view, R.id.profile_country, "field 'countryTextView'");
    view = finder.findRequiredView(source, R.id.profile_username, "field 'usernameTextView'");
    target.usernameTextView = finder.castView(view, R.id.profile_username, "field 'usernameTextView'");
    view = finder.findRequiredView(source, R.id.profile_name, "field 'firstNameTextView'");
    target.firstNameTextView = finder.castView(view, R.id.profile_name, "field 'firstNameTextView'");
    // The header-action and monkey views from here on use findOptionalView with no description,
    // because a layout does not have to contain them. The fields are marked @Nullable in the
    // fragment, so code touching chatButton, followBtn, closeProfile or the monkey views has to
    // check for null first.
    view = finder.findOptionalView(source, R.id.profile_username_prefix, null);
    target.profileUsernamePrefix = finder.castView(view, R.id.profile_username_prefix, "field 'profileUsernamePrefix'");
    view = finder.findOptionalView(source, R.id.profile_separator_country_username, null);
    target.profileUsernameCountrySeperator = finder.castView(view, R.id.profile_separator_country_username, "field 'profileUsernameCountrySeperator'");
    view = finder.findOptionalView(source, R.id.other_profile_header_chat_btn, null);
    target.chatButton = finder.castView(view, R.id.other_profile_header_chat_btn, "field 'chatButton'");
    view = finder.findOptionalView(source, R.id.other_profile_header_follows_you_tv, null);
    target.profileFollowsYouText = finder.castView(view, R.id.other_profile_header_follows_you_tv, "field 'profileFollowsYouText'");
    view = finder.findOptionalView(source, R.id.profile_follow_btn, null);
    target.followBtn = finder.castView(view, R.id.profile_follow_btn, "field 'followBtn'");
    view = finder.findOptionalView(source, R.id.other_profile_header_iv_back_option, null);
    target.closeProfile = finder.castView(view, R.id.other_profile_header_iv_back_option, "field 'closeProfile'");
    view = finder.findOptionalView(source, R.id.profile_monkey, null);
    target.profileMonkey = finder.castView(view, R.id.profile_monkey, "field 'profileMonkey'");
    view = finder.findOptionalView(source, R.id.profile_monkey_speech_bubble, null);
    target.profileMonkeySpeechBubble = finder.castView(view, R.id.profile_monkey_speech_bubble, "field 'profileMonkeySpeechBubble'");
    view = finder.findOptionalView(source, R.id.profile_monkey_speech_bubble_title, null);
    target.speechBubbleTitle = finder.castView(view, R.id.profile_monkey_speech_bubble_title, "field 'speechBubbleTitle'");
    view = finder.findOptionalView(source, R.id.profile_monkey_speech_bubble_subtitle, null);
    target.speechBubbleSubtitle = finder.castView(view, R.id.profile_monkey_speech_bubble_subtitle, "field 'speechBubbleSubtitle'");
    view = finder.findOptionalView(source, R.id.profile_monkey_speech_bubble_arrow, null);
    target.speechBubbleArrow = finder.castView(view, R.id.profile_monkey_speech_bubble_arrow, "field 'speechBubbleArrow'");
    view = finder.findOptionalView(source, R.id.profile_monkey_tap_text, null);
    target.profileMonkeyTapText = finder.castView(view, R.id.profile_monkey_tap_text, "field 'profileMonkeyTapText'");
    view = finder.findRequiredView(source, R.id.profile_first_loading_container, "field 'loadingListDataContainer'");
    // There is no castView here because the field is declared as a plain View, so the found view
    // is stored as is.
    target.loadingListDataContainer = view;
    view = finder.findRequiredView(source, R.id.profile_first_loading_spinner, "field 'loadingListDataSpinner'");
    target.loadingListDataSpinner = finder.castView(view, R.id.profile_first_loading_spinner, "field 'loadingListDataSpinner'");
  }

  /**
   * Clears every field that bind assigned, required and optional alike, so a torn-down view
   * hierarchy is not held through the target; any read of these fields after this sees null.
   */
  @Override public void unbind(T target) {
    target.pullToRefreshContainer = null;
    target.listView = null;
    target.settings = null;
    target.followersCountTextView = null;
    target.reflingsCountTextView = null;
    target.viewsCountTextView = null;
    target.countryTextView = null;
    target.usernameTextView = null;
    target.firstNameTextView = null;
    target.profileUsernamePrefix = null;
    target.profileUsernameCountrySeperator = null;
    target.chatButton = null;
    target.profileFollowsYouText = null;
    target.followBtn = null;
    target.closeProfile = null;
    target.profileMonkey = null;
    target.profileMonkeySpeechBubble = null;
    target.speechBubbleTitle = null;
    target.speechBubbleSubtitle = null;
    target.speechBubbleArrow = null;
    target.profileMonkeyTapText = null;
    target.loadingListDataContainer = null;
    target.loadingListDataSpinner = null;
  }
}
