/*
 * An image view that shows one of four states for a username check: hidden, a rotating loading
 * icon, a correct icon that pops in, or an error icon. setState acts only on a change of state. It
 * clears any running view animation, then sets the drawable and visibility for the new state. The
 * three drawables are loaded on first use and cached in fields.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimationUtils;

public class UsernameStateView extends ImageView {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_CORRECT = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Defaults to 0, which is STATE_HIDDEN, so setState(STATE_HIDDEN) on a new view does nothing
     * and the visibility set by the layout stays.
     */
    private int state;
    private Drawable loading;
    private Drawable correct;
    private Drawable error;

    public UsernameStateView(Context context) {
        super(context);
    }

    public UsernameStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        // Repeating the current state is ignored, so the loading rotation is not restarted.
        if (state != this.state) {
            this.state = state;
            // Stops the rotation started for the loading state before another state is shown.
            this.clearAnimation();
            switch (state) {
                case STATE_HIDDEN:
                    // INVISIBLE keeps the view's layout space. The last drawable stays set and
                    // simply is not shown.
                    setVisibility(INVISIBLE);
                    break;
                case STATE_LOADING:
                    setImageDrawable(getLoadingDrawable());
                    setVisibility(VISIBLE);
                    startAnimation(AnimationUtils.getInstance().getRotateAnimation(true));
                    break;
                case STATE_CORRECT:
                    // Scale starts at 0 and is animated to 1 over 150 ms with an overshoot tension
                    // of 4, so the icon grows past full size and then settles back.
                    setScaleX(0f);
                    setScaleY(0f);
                    animate() //TODO check if setting to 0 and then animating works
                            .scaleX(1f)
                            .setDuration(150)
                            .setInterpolator(new OvershootInterpolator(4f))
                            .start();
                    animate()
                            .scaleY(1f)
                            .setDuration(150)
                            .setInterpolator(new OvershootInterpolator(4f))
                            .start();
                    setImageDrawable(getCorrectDrawable());
                    setVisibility(VISIBLE);
                    break;
                // The error icon appears without animation. Values outside the four constants are
                // stored, but beyond clearAnimation they change nothing.
                case STATE_ERROR:
                    setImageDrawable(getErrorDrawable());
                    setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * The first call loads the drawable from resources; later calls return the cached instance.
     */
    private Drawable getErrorDrawable() {
        if (error == null) {
            error = ContextCompat.getDrawable(getContext(), R.drawable.username_state_error);
        }
        return error;
    }

    private Drawable getLoadingDrawable() {
        if (loading == null) {
            loading = ContextCompat.getDrawable(getContext(), R.drawable.username_state_loading);
        }
        return loading;
    }

    private Drawable getCorrectDrawable() {
        if (correct == null) {
            correct = ContextCompat.getDrawable(getContext(), R.drawable.username_state_correct);
        }
        return correct;
    }

}
