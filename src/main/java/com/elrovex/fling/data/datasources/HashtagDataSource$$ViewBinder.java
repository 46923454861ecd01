/*
 * Binds HashtagDataSource's two view fields to views in the inflated overlay by id, failing if
 * either view is missing. On unbind it clears both fields so the target no longer holds the views.
 */
package com.elrovex.fling.data.datasources;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrovex.fling.R;

public class HashtagDataSource$$ViewBinder<T extends HashtagDataSource> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hashtag_story_intro_hashtag, "field 'hashtagTextView'");
    // castView casts the found view to the field's declared type, here a TextView.
    target.hashtagTextView = finder.castView(view, R.id.hashtag_story_intro_hashtag, "field 'hashtagTextView'");
    view = finder.findRequiredView(source, R.id.hashtag_story_intro_purple_hashtag, "field 'purpleHashtag'");
    target.purpleHashtag = finder.castView(view, R.id.hashtag_story_intro_purple_hashtag, "field 'purpleHashtag'");
  }

  @Override public void unbind(T target) {
    target.hashtagTextView = null;
    target.purpleHashtag = null;
  }
}
