/*
 * Draws a pill-shaped follow button that moves through three states (follow, following, chat),
 * each with its own text, background, border, text colour, width and right padding, all taken from
 * the arrays below indexed by state. animateTo starts a 0-to-1 animator and onDraw reads its
 * fraction to blend colours and slide the background's left edge between the old and new widths.
 * onDraw keeps redrawing itself until the animator stops, then restores the text colour and
 * padding and releases any held-back layout. Callers must pass only states 0 to 2, since every
 * array holds three entries.
 */
package com.elrovex.fling.views;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.ScreenUtils;

public class MyThreeStateAnimatedButton extends TextViewWithFont  {
    public static final int STATE_FOLLOW = 0;
    public static final int STATE_FOLLOWING = 1;
    public static final int STATE_CHAT = 2;

    /**
     * Colours for both paints are reset on every draw from the interpolated state colours.
     */
    Paint backgroundPaint;
    Paint borderPaint;

    private int borderWidth;
    int cornerRadius;

    int state = STATE_FOLLOW;

    private int preChangeWidth;
    private int postChangeWidth;

    ValueAnimator animator;

    boolean shouldDelayRelayout = false;

    ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    int[] bckgColors = new int[] { Color.TRANSPARENT, Color.parseColor("#3955A8"), Color.parseColor("#21D381") };
    int[] textColors = new int[] { Color.parseColor("#3955A8"), Color.WHITE, Color.WHITE };
    int[] borderColors = new int[] { Color.parseColor("#3955A8"), Color.TRANSPARENT ,Color.TRANSPARENT };
    int[] texts = new int[] { R.string.follow, R.string.following, R.string.chat };

    /**
     * Target widths per state; the background is right-aligned, so these set how far its left edge
     * sits from the right side.
     */
    int[] viewWidth = new int[] { ScreenUtils.dpToPx(67), ScreenUtils.dpToPx(84), ScreenUtils.dpToPx(67) };
    int[] paddingRight = new int[] { ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(20) };

    public MyThreeStateAnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyThreeStateAnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyThreeStateAnimatedButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Without this onDraw would not run, and all backgrounds, borders and animation steps are
        // drawn there.
        setWillNotDraw(false);

        // The animator has no update listener; its fraction is only sampled by onDraw, which keeps
        // invalidating while it runs.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);

        cornerRadius = ScreenUtils.dpToPx(18);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.RED);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        borderWidth = ScreenUtils.dpToPx(1);
        borderPaint.setStrokeWidth(borderWidth);

        setText(texts[state]);

        invalidate();
    }

    public int getState() {
        return state;
    }

    /**
     * Jumps straight to a state: cancels any pending chained step and running animation, and
     * clears the layout hold so requestLayout goes through at once.
     */
    public void setState(int state) {
        this.state = state;
        shouldDelayRelayout = false;
        animateToNext = false;
        removeCallbacks(animateToNextRunnable);
        animator.cancel();
        setText(texts[state]);
        preChangeWidth = getWidth();
        postChangeWidth = viewWidth[state];
        requestLayout();
        invalidate();
    }

    boolean animateToNext = false;
    /**
     * Initialised from state's initial value, so the first draw blends from follow to follow.
     */
    int prevState = state;

    /**
     * Starts the animated change to changeTo; with animateToNextAfterDelay, onDraw schedules one
     * further step 2000 ms after this animation ends.
     */
    public void animateTo(int changeTo, boolean animateToNextAfterDelay) {
        removeCallbacks(animateToNextRunnable);

        prevState = state;

        animateToNext = animateToNextAfterDelay;
        state = changeTo;

        String newText = getResources().getString(texts[changeTo]);

        // For a shorter text, layout is held back so the view keeps its old size while the
        // background shrinks inside it.
        if(newText.length() < getText().length()) {
            shouldDelayRelayout = true;
        }

        setText(newText);

        // For example 67dp to 84dp: the background's left edge slides 17dp further left during the
        // 200 ms.
        preChangeWidth = getWidth();
        postChangeWidth = viewWidth[state];

        animator.cancel();
        animator.start();

        // Text stays hidden until onDraw sees the animator stopped and sets the target text
        // colour.
        setTextColor(Color.TRANSPARENT);

        if(state == STATE_CHAT) {
            AnimatorSet set = new AnimatorSet();

            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.3f, 1.0f).setDuration(200);
            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.3f, 1.0f).setDuration(200);

            set.playTogether(scaleAnimX,scaleAnimY);
            set.start();
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When the animator is idle the fraction is forced to 1, so colours and widths show the
        // final state.
        float animatedFraction = animator.getAnimatedFraction();
        if(!animator.isRunning())
            animatedFraction = 1;

        if(preChangeWidth == 0)
            preChangeWidth = getWidth();

        if(postChangeWidth == 0)
            postChangeWidth = getWidth();

        int canvasW = canvas.getWidth();

        int backgColor = (Integer) argbEvaluator.evaluate(animatedFraction, bckgColors[prevState], bckgColors[state]);
        backgroundPaint.setColor(backgColor);

        int borderColor = (Integer) argbEvaluator.evaluate(animatedFraction, borderColors[prevState], borderColors[state]);
        borderPaint.setColor(borderColor);

        // Chat skips the width slide and border and cancels the animator, so the rest of this same
        // draw treats the change as finished.
        if(state == STATE_CHAT) {
            canvas.drawRoundRect(new RectF(canvasW - viewWidth[STATE_CHAT], 0, canvasW, canvas.getHeight()), cornerRadius, cornerRadius, backgroundPaint);
            animator.cancel();
        } else {
            float canvasH = canvas.getHeight();

            // With pre 67dp, post 84dp and fraction 0.5, left = width − 67dp − 8.5dp = width −
            // 75.5dp.
            float leftAnimated = canvasW - preChangeWidth - (postChangeWidth - preChangeWidth) * animatedFraction;
            canvas.drawRoundRect(new RectF(leftAnimated, 0, canvasW, canvasH), cornerRadius, cornerRadius, backgroundPaint);
            // The stroke is centred on its path, so the rect is inset by half its width to keep it
            // within the view; the halving is integer division.
            canvas.drawRoundRect(new RectF(leftAnimated + borderWidth / 2, borderWidth / 2, canvasW - borderWidth / 2, canvasH - borderWidth / 2), cornerRadius, cornerRadius, borderPaint);
        }

        super.onDraw(canvas);

        if(animator.isRunning()) {
            invalidate();
        } else {
            if(shouldDelayRelayout) {
                shouldDelayRelayout = false;
                requestLayout();
            }

            setTextColor(textColors[state]);
            // Padding is applied only once the animation has ended, so text position changes
            // together with the final colour.
            setPadding(0, ScreenUtils.dpToPx(10), paddingRight[state], ScreenUtils.dpToPx(10));

            if(animateToNext) {
                animateToNext = false;
                postDelayed(animateToNextRunnable, 2000);
            }
        }
    }

    // Layout is held back while shrinking to a shorter text until the animation ends
    @Override
    public void requestLayout() {
        // While the flag is set calls are dropped, not queued; onDraw issues one request after the
        // animation ends.
        if (!shouldDelayRelayout)
            super.requestLayout();
    }

    private Runnable animateToNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes false so the chain advances only one state, e.g. following after 2s becomes
            // chat and then stops.
            animateTo((state + 1) % 3, false);
        }
    };

}
