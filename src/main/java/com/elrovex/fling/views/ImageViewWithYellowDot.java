/*
 * An image view that switches between two image resources for its active and inactive states and
 * draws a small filled dot up and to the right of its centre, animated frame by frame. Each onDraw
 * draws one animation frame sized from circleState, then invalidates and increments the counter
 * until the animation ends, so the animation advances per redraw rather than per unit of time.
 * setDrawDot resets the counter and chooses whether the following draws run the grow-and-settle
 * entry or the shrink-to-zero exit. dotDisplayed tracks whether a dot is showing, so the exit
 * plays only after an entry.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.ScreenUtils;

/**
 * Container which holds information whether container is active or not. Also it draws active/inactive image
 * respective to active state.
 *
 */
public class ImageViewWithYellowDot extends ImageView {
    /**
     * Length of the entry animation in frames, where one frame is one onDraw call, not a span of
     * time.
     */
    private static final float ANIM_LENGTH = 60;

    /**
     * Frame at which bounce starts animation
     */
    private static final float BOUNCE_POINT = 48f;

    /**
     * Length of exit animation (when exiting we just shrink the dot to size 0)
     */
    private static final float EXIT_ANIM_LENGTH = 30;

    /**
     * Converted from dp to pixels once, when the class is loaded; the overgrow radius is 1.18
     * times the resting radius, about 5.3dp.
     */
    private static final float DOT_RADIUS = ScreenUtils.dpToPxFloat(4.5f);
    private static final float DOT_OVERGROW_SIZE = DOT_RADIUS * 1.18f;

    // region fields
    private int activeResId;
    private int inactiveResId;
    private boolean isActive;
    private Paint paint;
    /**
     * The horizontal and vertical distance of the center of the dot to the center of this container
     */
    private int distFromCenter;
    private boolean drawDot = true;
    private boolean dotDisplayed;
    /**
     * Frame counter shared by the entry and exit animations; setDrawDot resets it to 0.
     */
    private int circleState;
    // endregion

    public ImageViewWithYellowDot(final Context context) {
        super(context);
        init(context, null);
    }

    public ImageViewWithYellowDot(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageViewWithYellowDot(final Context context, final AttributeSet attrs,
                                  final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageViewWithYellowDot(final Context context, final AttributeSet attrs,
                                  final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        setWillNotDraw(false);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ImageViewWithYellowDot, 0, 0);

        try {
            // Indices 0 and 1 follow the order of the attributes in the styleable; 0 is the
            // default when an attribute is absent.
            activeResId = a.getResourceId(0, 0);
            inactiveResId = a.getResourceId(1, 0);
        } finally {
            a.recycle();
        }
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blue_indicator_dot));
        distFromCenter = ScreenUtils.dpToPx(8);
    }

    /**
     * Enable/disable the drawing of yellow dot
     * @param isVisible whether the dot is drawn
     */
    public void setDrawDot(boolean isVisible) {
        this.drawDot = isVisible;
        if(drawDot) {
            setDotDisplayed(true);
        }
        // Restarts whichever animation applies from frame 0, so calling setDrawDot(true) again
        // replays the entry.
        circleState = 0;
        invalidate();
    }

    public void setActive(boolean active) {
        this.isActive = active;
        if (isActive) {
            setImageResource(activeResId);
        } else {
            setImageResource(inactiveResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawDot) {
            setDotDisplayed(true);
            enterAnimation(canvas, circleState);
        } else if(isDotDisplayed()) {
            exitAnimation(canvas, circleState);
        }
    }

    /**
     * The parameter shadows the field: the frame is read from the argument and the field is
     * incremented. Frames 0 to 48 ease the radius up toward the overgrow size over 48 frames.
     * Frames 49 to 60 subtract a second curve spanning overgrow minus radius over 12 frames, so
     * the dot settles back.
     */
    private void enterAnimation(final Canvas canvas, final int circleState) {
        float circleRadius;
        if (circleState <= BOUNCE_POINT) {
            circleRadius = AnimationUtils.getInstance().easeInQuadratic(circleState, 0,
                    DOT_OVERGROW_SIZE, BOUNCE_POINT);
        } else {
            circleRadius = DOT_OVERGROW_SIZE
                    - AnimationUtils.getInstance().easeInQuadratic(circleState - BOUNCE_POINT, 0,
                    DOT_OVERGROW_SIZE - DOT_RADIUS, ANIM_LENGTH - BOUNCE_POINT);
        }

        // Canvas y grows downward, so subtracting distFromCenter places the dot above the centre
        // and adding it places the dot to the right.
        canvas.drawCircle(canvas.getWidth() / 2 + distFromCenter, canvas.getHeight() / 2
                - distFromCenter, circleRadius, paint);

        // At frame 60, invalidation stops and the counter stays at 60, so later redraws repeat the
        // settled dot.
        if (circleState < ANIM_LENGTH) {
            invalidate();
            this.circleState++;
        }
    }

    private void exitAnimation(final Canvas canvas, final int circleState) {
        // Shrinks linearly: radius R at frame 0, R/2 at frame 15 and 0 at frame 30.
        float circleRadius = (DOT_RADIUS -
                ((float) (circleState) / EXIT_ANIM_LENGTH) * DOT_RADIUS);

        canvas.drawCircle(canvas.getWidth() / 2 + distFromCenter, canvas.getHeight() / 2
                - distFromCenter, circleRadius, paint);

        if (circleState < EXIT_ANIM_LENGTH) {
            invalidate();
            this.circleState++;
        } else {
            // From here on, onDraw draws no dot until drawDot becomes true again.
            setDotDisplayed(false);
        }
    }

    public boolean isDotDisplayed() {
        return dotDisplayed;
    }

    private void setDotDisplayed(final boolean dotDisplayed) {
        this.dotDisplayed = dotDisplayed;
    }
}
