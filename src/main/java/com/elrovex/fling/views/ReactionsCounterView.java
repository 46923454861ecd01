/*
 * Shows a count inside a small circle and animates it downward one step per decrement call.
 * onFinishInflate builds the three child views (circle image, text container, text), so
 * setInitialValues and decrement need inflation to have finished first. setInitialValues stores
 * the total and unseen counts, shows the total and picks a red circle when anything is unseen.
 * Each later decrement lowers the shown number, turns the circle dark once the unseen part is used
 * up, and plays a text slide with a circle pulse.
 */
package com.elrovex.fling.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.NumberUtil;
import com.elrovex.fling.utils.ScreenUtils;

public class ReactionsCounterView extends FrameLayout {

    private TextView text;
    private ImageView background;
    private FrameLayout textContainer;
    private int totalReactions;
    private int unSeenReactions;

    private static final int HALF_ANIM_TIME = 200;
    private static final int WIDTH_IN_DP = 30;

    private int widthPx;
    /**
     * Kept one above totalReactions by setInitialValues, so the first decrement only brings it
     * back to the number already on screen.
     */
    private int number = 0;
    /**
     * True while the text slide runs; decrements arriving then change the number but start no new
     * animation.
     */
    private volatile boolean isAnimating;


    public ReactionsCounterView(Context context) {
        super(context);
        init();
    }

    public ReactionsCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReactionsCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Example: setInitialValues(5, 2) shows "5" on a red circle and sets number to 6.
     */
    public void setInitialValues(int totalReactions, int unSeenReactions) {
        number = totalReactions + 1;
        this.totalReactions = totalReactions;
        this.unSeenReactions = unSeenReactions;
        text.setText(NumberUtil.convertToStringRepresentation(totalReactions));
        if (unSeenReactions > 0) {
            background.setImageResource(R.drawable.background_circle_red);
        } else {
            background.setImageResource(R.drawable.background_circle_black_transparent);
        }
    }

    public void decrement() {
        // First call after setInitialValues: the text already shows totalReactions, so only the
        // counter moves and nothing animates.
        if (number == totalReactions + 1) {
            number--;
        } else {
            number--;
            // The circle turns dark when the count drops past the unseen part: with 5 total and 2
            // unseen this happens when number reaches 3.
            if (number == totalReactions - unSeenReactions) {
                background.setImageResource(R.drawable.background_circle_black_transparent);
            }

            // A decrement during a running slide is not lost: the second half's end handler
            // redraws the text with the latest number.
            if (!isAnimating) {

                isAnimating = true;

                // First half: slides the text down until its top sits at the container's bottom
                // edge, then hides it.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(text, "y", textContainer.getHeight());
                animator1.setDuration(HALF_ANIM_TIME);
                animator1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        text.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                });

                // Second half: enters from just above the container and stops centred; with a 36
                // px container and 14 px text the end y is 18 - 7 = 11 (integer division).
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(text, "y", -text.getHeight(), textContainer.getHeight() / 2 - text.getHeight() / 2);
                animator2.setDuration(HALF_ANIM_TIME);
                animator2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        // The new number is set as the text reappears, since it was hidden and
                        // still showed the old value.
                        text.setText(NumberUtil.convertToStringRepresentation(number));
                        text.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        text.setText(NumberUtil.convertToStringRepresentation(number));
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                });

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(animator1, animator2);
                animatorSet.start();

                // The circle pulses to 1.35 times its size and back over the same 400 ms as the
                // text slide, running alongside it.
                ObjectAnimator scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(background,
                        PropertyValuesHolder.ofFloat("scaleX", 1.35f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.35f));

                scaleUpAnimator.setDuration(HALF_ANIM_TIME);

                ObjectAnimator scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(background,
                        PropertyValuesHolder.ofFloat("scaleX", 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f));

                scaleDownAnimator.setDuration(HALF_ANIM_TIME);

                AnimatorSet scaleUpAnimatorSet = new AnimatorSet();
                scaleUpAnimatorSet.playSequentially(scaleUpAnimator, scaleDownAnimator);
                scaleUpAnimatorSet.start();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are built here rather than in init, so text and background stay null until
        // inflation finishes.
        widthPx = ScreenUtils.dpToPx(WIDTH_IN_DP);

        background = new ImageView(getContext());
        LayoutParams backgroundParams = new LayoutParams(widthPx, widthPx);
        backgroundParams.gravity = Gravity.CENTER;
        background.setLayoutParams(backgroundParams);
        addView(background);

        textContainer = new FrameLayout(getContext());
        // Spans the full width and is 1.2 times the circle's size tall (30 dp gives 36 dp);
        // decrement uses its height as the slide distance.
        LayoutParams textContainerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(widthPx * 1.2f));
        textContainerParams.gravity = Gravity.CENTER;
        textContainer.setLayoutParams(textContainerParams);
        addView(textContainer);

        text = new TextViewWithFont(getContext(), "ProximaNovaAlt-Reg.ttf");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        text.setTextColor(Color.WHITE);
        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        text.setLayoutParams(params);
        // Shows number, which is still 0 until setInitialValues replaces it through NumberUtil.
        text.setText(String.format("%d", number));
        text.setTextColor(Color.WHITE);
        textContainer.addView(text);

    }
}
