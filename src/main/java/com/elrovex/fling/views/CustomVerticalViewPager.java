/*
 * Wraps a vertical view pager so that touch paging can be switched off, and so that scale and
 * X-rotation changes are passed on to one registered listener. While paging is disabled, both
 * touch hooks return false, so the pager neither intercepts nor consumes gestures. Each scale or
 * rotation setter applies the value to this view first, then forwards the same value.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * VerticalViewPager which can disable page scrolling
 *
 */
public class CustomVerticalViewPager extends VerticalViewPager implements ViewPagerEnablingInterface {

  /**
   * Starts true, so paging works until setPagingEnabled(false) is called.
   */
  private boolean isPagingEnabled = true;
  public interface ScaleRotationListener {
    void setScaleX(float scaleX);

    void setScaleY(float scaleY);

    void setRotationX(float rotationX);
  }

  private ScaleRotationListener listener;

  public CustomVerticalViewPager(Context context) {
    super(context);
  }

  public CustomVerticalViewPager(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Short-circuit evaluation means super is not called while disabled, so the pager's own drag
    // tracking never sees these events.
    return this.isPagingEnabled && super.onTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return this.isPagingEnabled && super.onInterceptTouchEvent(event);
  }

  @Override
  public void setPagingEnabled(boolean b) {
    this.isPagingEnabled = b;
  }

  @Override
  public void setScaleX(float scaleX) {
    super.setScaleX(scaleX);
    if (listener != null) listener.setScaleX(scaleX);
  }

  @Override
  public void setScaleY(float scaleY) {
    super.setScaleY(scaleY);
    if (listener != null) listener.setScaleY(scaleY);
  }

  @Override
  public void setRotationX(float rotationX) {
    super.setRotationX(rotationX);

    if (listener != null) listener.setRotationX(rotationX);
  }

  /**
   * Only one listener is held. A new registration replaces the previous one, and passing null
   * stops forwarding.
   */
  public void registerScaleRotationListener(final ScaleRotationListener listener) {
    this.listener = listener;
  }
}
