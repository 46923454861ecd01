/*
 * Animates two eyes that blink twice in a row after a pause, drawn over whatever image the view
 * shows. Each onDraw recomputes the eye geometry as fixed fractions of the canvas size and
 * advances blinkState. It then derives the eye height for that frame, draws both eyes as ovals and
 * requests the next frame.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlinkingPlaneView extends ImageView {
    private final boolean valuesInitialized = false;
    private float blinkState = 0;
    private final float LENGTH_MULTIPLIER = 1.0f;

    private final float SLEEP_LENGTH = 50 * LENGTH_MULTIPLIER;
    private final float CHANGE_LENGTH = 6 * LENGTH_MULTIPLIER;
    /**
     * 50 frames open plus four 6-frame changes, so one cycle is 74 frames.
     */
    private final float ANIM_LENGTH = SLEEP_LENGTH + CHANGE_LENGTH * 4;

    private float leftEyeX;
    private float eyeW;
    private float eyeY;
    private float rightEyeX;
    private float maxHeight;
    private Paint paint;

    public BlinkingPlaneView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlinkingPlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlinkingPlaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public BlinkingPlaneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(paint == null){
            paint = new Paint();
            paint.setColor(Color.parseColor("#C21A4B"));
            paint.setAntiAlias(true);
        }

        initialzeValues(canvas);

        // The counter goes up before it is used and wraps when it reaches 74, so values run 0
        // through 73. Whole-number float steps keep the equality test exact.
        blinkState++;

        if(blinkState == ANIM_LENGTH){
            blinkState = 0;
        }

        float eyeHeight;
        if(blinkState < SLEEP_LENGTH){
            // SLEEP!
            eyeHeight = maxHeight;
        }else if(blinkState < SLEEP_LENGTH + CHANGE_LENGTH){
            // CLOSING
            float relativeTimeChange = (blinkState - SLEEP_LENGTH) / CHANGE_LENGTH;
            // Example: at state 53, (53 - 50) / 6 = 0.5, so the eyes are at half their full
            // height.
            eyeHeight = maxHeight * (1 - relativeTimeChange);
        }else if(blinkState < SLEEP_LENGTH + CHANGE_LENGTH * 2){
            // OPENING
            float relativeTimeChange = (blinkState - SLEEP_LENGTH - CHANGE_LENGTH) / CHANGE_LENGTH;
            // Opening starts from zero height at state 56 and reaches 5/6 of full at 61. Full
            // height returns when the next closing phase starts at 62.
            eyeHeight = maxHeight * relativeTimeChange;
        }else if(blinkState < SLEEP_LENGTH + CHANGE_LENGTH * 3){
            // CLOSING
            float relativeTimeChange = (blinkState - SLEEP_LENGTH - CHANGE_LENGTH * 2) / CHANGE_LENGTH;
            eyeHeight = maxHeight * (1 - relativeTimeChange);
        }else{
            // OPENING
            float relativeTimeChange = (blinkState - SLEEP_LENGTH - CHANGE_LENGTH * 3) / CHANGE_LENGTH;
            eyeHeight = maxHeight * relativeTimeChange;
        }

        drawEyes(canvas, eyeHeight);

        invalidate();
    }

    /**
     * Runs every frame, so the eyes follow any change in canvas size. Eye positions, width and
     * full height are fixed fractions of the canvas width and height.
     */
    private void initialzeValues(Canvas canvas) {
        leftEyeX = canvas.getWidth() * .41643837f;
        eyeY = canvas.getHeight() * .415011050f;
        eyeW = canvas.getWidth() * 0.028697573f;
        rightEyeX = canvas.getWidth() * .66027397f;
        maxHeight = canvas.getHeight() * 0.050772626f;
    }

    private void drawEyes(Canvas canvas, float currentHeight) {
        // Each oval is centred on its eye point, eyeW wide and currentHeight tall, so it shrinks
        // and grows about the same horizontal line.
        canvas.drawOval(new RectF(leftEyeX - eyeW / 2, eyeY - currentHeight / 2, leftEyeX + eyeW / 2, eyeY + currentHeight / 2), paint);
        canvas.drawOval(new RectF(rightEyeX - eyeW / 2, eyeY - currentHeight / 2, rightEyeX + eyeW / 2, eyeY + currentHeight / 2), paint);
    }

}
