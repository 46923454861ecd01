/*
 * Full-cover spinner overlay. It inflates a layout into itself, keeps the image that spins and the
 * rotation animation loaded from resources, and swallows every touch so nothing behind it reacts.
 * Making it visible fades it in and starts the spin, and any other visibility resets the spin.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrovex.fling.R;

public class MyProgressView extends FrameLayout {
    ImageView pictureView;
    Animation spinAnimation;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MyProgressView(Context context) {
        super(context);
        initView();
    }

    /**
     * Every constructor ends here, after the superclass is built. With attachToRoot true, inflate
     * returns this view itself, so the lookup and the touch listener below act on the whole
     * overlay.
     */
    private void initView() {
        View v = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.progress_plane, this, true);
        pictureView = (ImageView) v.findViewById(R.id.pictures);
        spinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotation);

        // Make sure touch event don't get delivered to ancestors.
        v.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Each call with VISIBLE restarts the 200 ms decelerating fade from alpha 0, even if the view
     * is already visible. The superclass call comes last, so alpha is already 0 when the view
     * appears.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            setAlpha(0);
            animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();

            pictureView.startAnimation(spinAnimation);
        } else {
            spinAnimation.reset();
        }

        super.setVisibility(visibility);
    }
}
