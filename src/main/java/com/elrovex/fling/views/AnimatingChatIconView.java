/*
 * Draws three dots that swell and shrink in turn, moving one step per frame. onDraw works out the
 * current phase from circleState and updates the radius of each dot active in that phase through
 * calculateRadiusDelta. It then calls drawThreeCircles and requests another frame, so the
 * animation runs for as long as the view is drawn. Radii are kept in dp and converted to pixels
 * only when drawn.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrovex.fling.utils.ScreenUtils;

public class AnimatingChatIconView extends ImageView {

    private Paint paint;


    /**
     * Circles one and two keep a radius of 0 (the field default) until the first cycle reaches
     * CHECKPOINT_1 and CHECKPOINT_2. Circle three starts at the minimum.
     */
    private float circleOneRadius;
    private float circleOneXPos;
    private final float MIN_CIRCLE_RADIUS = 3;
    private final float MAX_CIRCLE_RADIUS = 5;
    private final float CIRCLE_RADIUS_RANGE = MAX_CIRCLE_RADIUS - MIN_CIRCLE_RADIUS;

    private float circleTwoRadius;
    private float circleTwoXPos;
    private float circleThreeRadius = MIN_CIRCLE_RADIUS;
    private float circleThreeXPos;
    
    private float centerYPos;

    /**
     * Frame counter, from 0 to 90. From 0 to 44 nothing changes, so each dot keeps its last
     * radius. From 45 circle one grows; from 56.25 it shrinks as two grows; from 67.5 two shrinks
     * as three grows; from 78.75 three shrinks.
     */
    private int circleState;
    private final float ANIM_LENGTH = 90;

    private final float CHECKPOINT_1 = ANIM_LENGTH * .5f;
    private final float CHECKPOINT_2 = ANIM_LENGTH * .625f;
    private final float CHECKPOINT_3 = ANIM_LENGTH * .75f;
    private final float CHECKPOINT_4 = ANIM_LENGTH * .875f;
    // Length of one growing or shrinking section between checkpoints.
    private final float SECTION_SIZE = ANIM_LENGTH * .125f;
    
    
    public AnimatingChatIconView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public AnimatingChatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AnimatingChatIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public AnimatingChatIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(paint == null){
            paint = new Paint();
            paint.setColor(Color.parseColor("#0C9333"));
            paint.setAntiAlias(true);
        }

        // The counter resets only after it passes ANIM_LENGTH, so a cycle has 91 frames, 0 through
        // 90.
        if(circleState > ANIM_LENGTH){
            circleState = 0;
        }
        
        if(circleState >= CHECKPOINT_4){
            // Circle three is shrinking
            circleThreeRadius = MAX_CIRCLE_RADIUS - calculateRadiusDelta(CHECKPOINT_4);
        }else if(circleState >= CHECKPOINT_3){
            // Circle three is growing
            circleThreeRadius = MIN_CIRCLE_RADIUS + calculateRadiusDelta(CHECKPOINT_3);
            
            // Circle two is shrinking
            circleTwoRadius = MAX_CIRCLE_RADIUS - calculateRadiusDelta(CHECKPOINT_3);
        }else if(circleState >= CHECKPOINT_2){
            // Circle one is shrinking
            circleOneRadius = MAX_CIRCLE_RADIUS - calculateRadiusDelta(CHECKPOINT_2);

            // Circle two is growing
            circleTwoRadius = MIN_CIRCLE_RADIUS + calculateRadiusDelta(CHECKPOINT_2);
        }else if(circleState >= CHECKPOINT_1){
            // Circle one is growing
            circleOneRadius = MIN_CIRCLE_RADIUS + calculateRadiusDelta(CHECKPOINT_1);
        }
        
        drawThreeCircles(canvas);

        circleState++;
        // Requesting a redraw from inside onDraw keeps frames coming, so the speed follows the
        // frame rate rather than a clock.
        invalidate();
    }

    private float calculateRadiusDelta(float startingCheckpoint) {
        // Fraction of the 11.25-frame section elapsed, times the 2 dp range. Example: at state 50
        // in the CHECKPOINT_1 section, (50 - 45) / 11.25 * 2 ≈ 0.89, so circle one is about 3.89
        // dp.
        float relativeAmountOfChange = (circleState - startingCheckpoint) / SECTION_SIZE;
        return relativeAmountOfChange * CIRCLE_RADIUS_RANGE;
    }

    /**
     * Set after the first draw, so positions come from that canvas size only and later size
     * changes do not move the dots.
     */
    private boolean initializedValues = false;
    private void drawThreeCircles(Canvas canvas) {
        if(!initializedValues){
            // The dots sit 8 dp apart, at center minus 11 dp, minus 3 dp and plus 5 dp, all on the
            // vertical middle.
            circleOneXPos = canvas.getWidth() / 2 - ScreenUtils.dpToPx(11);
            circleTwoXPos = canvas.getWidth() / 2 - ScreenUtils.dpToPx(3);
            circleThreeXPos = canvas.getWidth() / 2 + ScreenUtils.dpToPx(5);
            centerYPos = canvas.getHeight() / 2;
            initializedValues = true;
        }

        canvas.drawCircle(circleOneXPos, centerYPos, ScreenUtils.dpToPxFloat(circleOneRadius), paint);
        canvas.drawCircle(circleTwoXPos, centerYPos, ScreenUtils.dpToPxFloat(circleTwoRadius), paint);
        canvas.drawCircle(circleThreeXPos, centerYPos, ScreenUtils.dpToPxFloat(circleThreeRadius), paint);
    }
}
