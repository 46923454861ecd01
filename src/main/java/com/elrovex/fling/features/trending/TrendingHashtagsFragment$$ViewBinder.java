/*
 * Copies views out of an inflated layout into the package-visible fields of a
 * TrendingHashtagsFragment, and clears them again. bind looks each view up by resource id through
 * the ButterKnife Finder, casts it to the field's declared type and stores it on the target, while
 * unbind sets those fields to null. Both methods walk the same 35 fields in the same order, so a
 * field added to one needs adding to the other. Code on the target may read these fields only
 * between bind and unbind.
 */
package com.elrovex.fling.features.trending;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

/**
 * Typed on T so the binder also fits subclasses of the fragment; ButterKnife calls it through the
 * ViewBinder interface.
 */
public class TrendingHashtagsFragment$$ViewBinder<T extends com.elrovex.fling.features.trending.TrendingHashtagsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view the fragment passes to ButterKnife.bind. Lookups run one by one, so
   * the first missing or mistyped view throws, leaving every later field unset while earlier ones
   * stay assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup; it only carries the raw View from
    // findRequiredView to castView.
    View view;
    // The quoted field name only feeds the exception message raised when this id is absent from
    // the layout.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_fl_container, "field 'layoutContainer'");
    // castView takes its type from the field it is assigned to, so a layout element that is not a
    // FrameLayout fails here rather than at first use.
    target.layoutContainer = finder.castView(view, R.id.fragment_trending_hashtags_fl_container, "field 'layoutContainer'");
    // The coachmark views are required like the rest, so the layout must contain them even while
    // the coachmark is hidden.
    view = finder.findRequiredView(source, R.id.coachmark, "field 'coachmark'");
    target.coachmark = finder.castView(view, R.id.coachmark, "field 'coachmark'");
    view = finder.findRequiredView(source, R.id.coachmark_text, "field 'coachmarkText'");
    target.coachmarkText = finder.castView(view, R.id.coachmark_text, "field 'coachmarkText'");
    // coachmarkDismiss receives the click listener in the fragment that hides the coachmark.
    view = finder.findRequiredView(source, R.id.coachmark_dismiss, "field 'coachmarkDismiss'");
    target.coachmarkDismiss = finder.castView(view, R.id.coachmark_dismiss, "field 'coachmarkDismiss'");
    // Each of the seven rows takes four lookups in the same order: the row container, its name,
    // its view count and its prefix. The fragment indexes these as parallel arrays, so all four
    // fields of row n must come from the same row in the layout.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_1, "field 'hashtag1'");
    target.hashtag1 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_1, "field 'hashtag1'");
    // hashtag1Name receives the hashtag's name, while hashtag1 itself only carries the fragment's
    // click and long-click listeners.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag1, "field 'hashtag1Name'");
    target.hashtag1Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag1, "field 'hashtag1Name'");
    // The view-count field shows a number already formatted by the fragment, not the raw count.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag1_view_count, "field 'hashtag1ViewCount'");
    target.hashtag1ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag1_view_count, "field 'hashtag1ViewCount'");
    // The fragment hides the prefix view on rows with no hashtag, while name and count get null
    // text.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag1_prefix, "field 'hashtag1prefix'");
    target.hashtag1prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag1_prefix, "field 'hashtag1prefix'");
    // Row 2's container position is also read by the fragment to place the floating coachmark.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_2, "field 'hashtag2'");
    target.hashtag2 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_2, "field 'hashtag2'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag2, "field 'hashtag2Name'");
    target.hashtag2Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag2, "field 'hashtag2Name'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag2_view_count, "field 'hashtag2ViewCount'");
    target.hashtag2ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag2_view_count, "field 'hashtag2ViewCount'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag2_prefix, "field 'hashtag2prefix'");
    target.hashtag2prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag2_prefix, "field 'hashtag2prefix'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_3, "field 'hashtag3'");
    target.hashtag3 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_3, "field 'hashtag3'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag3, "field 'hashtag3Name'");
    target.hashtag3Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag3, "field 'hashtag3Name'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag3_view_count, "field 'hashtag3ViewCount'");
    target.hashtag3ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag3_view_count, "field 'hashtag3ViewCount'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag3_prefix, "field 'hashtag3prefix'");
    target.hashtag3prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag3_prefix, "field 'hashtag3prefix'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_4, "field 'hashtag4'");
    target.hashtag4 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_4, "field 'hashtag4'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag4, "field 'hashtag4Name'");
    target.hashtag4Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag4, "field 'hashtag4Name'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag4_view_count, "field 'hashtag4ViewCount'");
    target.hashtag4ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag4_view_count, "field 'hashtag4ViewCount'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag4_prefix, "field 'hashtag4prefix'");
    target.hashtag4prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag4_prefix, "field 'hashtag4prefix'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_5, "field 'hashtag5'");
    target.hashtag5 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_5, "field 'hashtag5'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag5, "field 'hashtag5Name'");
    target.hashtag5Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag5, "field 'hashtag5Name'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag5_view_count, "field 'hashtag5ViewCount'");
    target.hashtag5ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag5_view_count, "field 'hashtag5ViewCount'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag5_prefix, "field 'hashtag5prefix'");
    target.hashtag5prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag5_prefix, "field 'hashtag5prefix'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_6, "field 'hashtag6'");
    target.hashtag6 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_6, "field 'hashtag6'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag6, "field 'hashtag6Name'");
    target.hashtag6Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag6, "field 'hashtag6Name'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag6_view_count, "field 'hashtag6ViewCount'");
    target.hashtag6ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag6_view_count, "field 'hashtag6ViewCount'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag6_prefix, "field 'hashtag6prefix'");
    target.hashtag6prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag6_prefix, "field 'hashtag6prefix'");
    // Row 7 is the last one bound, and the fragment's ROWS constant of 7 must match the number of
    // rows bound here.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_rl_hashtag_7, "field 'hashtag7'");
    target.hashtag7 = finder.castView(view, R.id.fragment_trending_hashtags_rl_hashtag_7, "field 'hashtag7'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag7, "field 'hashtag7Name'");
    target.hashtag7Name = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag7, "field 'hashtag7Name'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag7_view_count, "field 'hashtag7ViewCount'");
    target.hashtag7ViewCount = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag7_view_count, "field 'hashtag7ViewCount'");
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_tv_hashtag7_prefix, "field 'hashtag7prefix'");
    target.hashtag7prefix = finder.castView(view, R.id.fragment_trending_hashtags_tv_hashtag7_prefix, "field 'hashtag7prefix'");
    // The header's measured height is read by the fragment when it places the floating coachmark.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_iv_header, "field 'header'");
    target.header = finder.castView(view, R.id.fragment_trending_hashtags_iv_header, "field 'header'");
    // The fragment shows either hashtagsContainer or progressBar, hiding the other.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_ll_hashtags_container, "field 'hashtagsContainer'");
    target.hashtagsContainer = finder.castView(view, R.id.fragment_trending_hashtags_ll_hashtags_container, "field 'hashtagsContainer'");
    // This is an ImageView, not a progress widget; the fragment spins it with a rotate animation.
    view = finder.findRequiredView(source, R.id.fragment_trending_hashtags_iv_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.fragment_trending_hashtags_iv_progress_bar, "field 'progressBar'");
  }

  /**
   * Drops every reference bind stored, so the target no longer holds this view hierarchy;
   * listeners already set on those views are left in place.
   */
  @Override public void unbind(T target) {
    // Same order as bind, so comparing the two lists side by side shows a field missing from
    // either.
    target.layoutContainer = null;
    target.coachmark = null;
    target.coachmarkText = null;
    target.coachmarkDismiss = null;
    target.hashtag1 = null;
    target.hashtag1Name = null;
    target.hashtag1ViewCount = null;
    target.hashtag1prefix = null;
    target.hashtag2 = null;
    target.hashtag2Name = null;
    target.hashtag2ViewCount = null;
    target.hashtag2prefix = null;
    target.hashtag3 = null;
    target.hashtag3Name = null;
    target.hashtag3ViewCount = null;
    target.hashtag3prefix = null;
    target.hashtag4 = null;
    target.hashtag4Name = null;
    target.hashtag4ViewCount = null;
    target.hashtag4prefix = null;
    target.hashtag5 = null;
    target.hashtag5Name = null;
    target.hashtag5ViewCount = null;
    target.hashtag5prefix = null;
    target.hashtag6 = null;
    target.hashtag6Name = null;
    target.hashtag6ViewCount = null;
    target.hashtag6prefix = null;
    target.hashtag7 = null;
    target.hashtag7Name = null;
    target.hashtag7ViewCount = null;
    target.hashtag7prefix = null;
    // These three stay null, like the rest, until bind runs again on a new view.
    target.header = null;
    target.hashtagsContainer = null;
    target.progressBar = null;
  }
}
