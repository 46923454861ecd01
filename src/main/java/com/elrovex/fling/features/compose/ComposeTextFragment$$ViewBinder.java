/*
 * Connects the compose-text fragment's layout views to its fields and listeners, and releases them
 * again. bind looks up each required view in the source by id, casts it to the field's type and
 * stores it on the target. It also attaches a click listener to the cancel button and a touch
 * listener to the send button. unbind later nulls the same six fields so the fragment stops
 * holding its views. The quoted descriptions name the field or method in ButterKnife's error when
 * a view is missing or has the wrong type.
 */
package com.elrovex.fling.features.compose;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elrovex.fling.R;
import com.elrovex.fling.views.MaterialEditTextWithFont;
import com.elrovex.fling.views.TextViewWithFont;

/**
 * The target must be a ComposeTextFragment, because the fields it assigns and the two methods it
 * calls are declared there.
 */
public class ComposeTextFragment$$ViewBinder<T extends ComposeTextFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The cancel button is both stored as a field and used as the click source for
    // resetToOriginal.
    view = finder.findRequiredView(source, R.id.fragment_text_compose_iv_cancel_button, "field 'cancelButton' and method 'resetToOriginal'");
    target.cancelButton = finder.castView(view, R.id.fragment_text_compose_iv_cancel_button, "field 'cancelButton'");
    // The debouncing listener ignores repeated taps that arrive in quick succession, so one burst
    // of taps runs the reset once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.resetToOriginal();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_text_compose_tv_character_counter, "field 'characterCount'");
    target.characterCount = finder.castView(view, R.id.fragment_text_compose_tv_character_counter, "field 'characterCount'");
    view = finder.findRequiredView(source, R.id.fragment_text_compose_et_fling_text, "field 'flingText'");
    target.flingText = finder.castView(view, R.id.fragment_text_compose_et_fling_text, "field 'flingText'");
    view = finder.findRequiredView(source, R.id.fragment_text_compose_btn_send_fling, "field 'sendFlingBtn' and method 'moveFlingOntouch'");
    target.sendFlingBtn = finder.castView(view, R.id.fragment_text_compose_btn_send_fling, "field 'sendFlingBtn'");
    // The boolean that moveFlingOntouch returns tells Android whether the touch was consumed; with
    // false, later events of the gesture may not reach this view.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressWarnings("unchecked")
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.moveFlingOntouch(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_text_compose_tv_send_fling_help, "field 'sendFlingHelpText'");
    target.sendFlingHelpText = finder.castView(view, R.id.fragment_text_compose_tv_send_fling_help, "field 'sendFlingHelpText'");
    view = finder.findRequiredView(source, R.id.hashtag_coachmark_text_fling, "field 'coachmarkHashtag'");
    target.coachmarkHashtag = finder.castView(view, R.id.hashtag_coachmark_text_fling, "field 'coachmarkHashtag'");
  }

  /**
   * Must cover the same fields that bind assigns, or the fragment keeps references to views from a
   * destroyed layout.
   */
  @Override public void unbind(T target) {
    target.cancelButton = null;
    target.characterCount = null;
    target.flingText = null;
    target.sendFlingBtn = null;
    target.sendFlingHelpText = null;
    target.coachmarkHashtag = null;
  }
}
