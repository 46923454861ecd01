/*
 * Draws its own circle and plane bitmap on the canvas and animates between two states when a
 * compose-visibility event arrives on the EventBus. The first onDraw runs setup, which sizes every
 * animator from the canvas, so events that come earlier only record the wanted state. A visible
 * event starts the "Down" animators and cancels the "Up" ones; a hidden event does the opposite.
 * onDraw reads the running set's values, or fixed end values after setAnimState, and keeps
 * invalidating itself while a circle Y animator runs. Touches are ignored while the visible state
 * is wanted.
 */
package com.elrovex.fling.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elrovex.fling.R;
import com.elrovex.fling.app.events.ComposeFragmentVisibilityChanged;
import com.elrovex.fling.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

public class SendFlingAnimatedButton extends ImageView {

    /**
     * Shared duration in milliseconds for every animator, so keyframes at the same fraction line
     * up in time.
     */
    public final static long ANIM_LENGTH = 650l;

    private Paint paintCircle;
    private Paint paintPlane;
    private Bitmap redBitmap;
    private int bitmapW;
    private int bitmapH;
    private ValueAnimator circleYAnimatorDown;
    private ValueAnimator circleYAnimatorUp;
    /**
     * Circle centre y at rest (half the canvas height); centerLow is the lowered centre used in
     * the visible state.
     */
    private int center;
    private int canvasW;
    ValueAnimator circleRadiusAnimatorDown;
    private ValueAnimator circleRadiusAnimatorUp;
    private int circleRadiusMax;
    private int canvasH;
    private int centerLow;
    private ValueAnimator circleColorAnimatorDown;
    private ValueAnimator circleColorAnimatorUp;
    private int colorRed;
    private int colorWhite;
    private ValueAnimator planeColorAnimatorDown;
    private ValueAnimator planeColorAnimatorUp;
    private ValueAnimator planeSizeAnimatorDown;
    private ValueAnimator planeSizeAnimatorUp;
    private ValueAnimator planeXAnimatorDown;
    private ValueAnimator planeXAnimatorUp;
    private ValueAnimator planeYAnimatorDown;
    private ValueAnimator planeYAnimatorUp;
    private Rect sourceRect;
    /**
     * Reused every frame; onDraw overwrites it with the plane's position and size before drawing.
     */
    private RectF targetRect;

    /** Represents the boolean that we would like the view to set itself to.
     * It is worth noting that the view doesn't change state immediately. This is
     * to allow the animations to take effect. Also, when changing the visibility
     * but the view is still animating back and forth, we need to know what is the
     * visible state of the view in the moment it begins the first animation.
     */
    boolean desiredVisibility = false;
    /** Tells if the view has been already setup. It's false until the view gets
     *  it's first onDraw. This is almost like using onFinishInflating, but this way
     *  we don't need to know in advance the view size.
     */
    boolean setupDone = false;
    /** Used in the very first onDraw invocation to establish immediately the visibility. */
    boolean changeStateImmediately = false;

    public SendFlingAnimatedButton(Context context) {
        super(context);
        init();
    }

    public SendFlingAnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendFlingAnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // ImageView can skip onDraw otherwise; this view does all its drawing there.
        setWillNotDraw(false);
        // Registration happens at construction and again on re-attach; unregistration happens on
        // detach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration may already exist from the constructor; this re-registers only after a
        // detach removed it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // while the compose fragment is visible (desiredVisibility == true)
        // don't handle touches, so they reach the view below
        return !desiredVisibility && super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register in onAttachedToWindow, so a reattached view gets events again.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before setup only desiredVisibility is stored; setup later applies it instantly through
     * setAnimState.
     */
    public void onEventMainThread(ComposeFragmentVisibilityChanged event) {
        desiredVisibility = event.visible;
        if (setupDone) {
            if (event.visible) {
                circleColorAnimatorDown.start();
                circleYAnimatorDown.start();
                circleRadiusAnimatorDown.start();
                circleRadiusAnimatorUp.cancel();

                planeColorAnimatorDown.start();
                planeSizeAnimatorDown.start();
                planeXAnimatorDown.start();
                planeYAnimatorDown.start();

                circleYAnimatorUp.cancel();
                circleColorAnimatorUp.cancel();
                planeSizeAnimatorUp.cancel();
                planeColorAnimatorUp.cancel();
                planeXAnimatorUp.cancel();
                planeYAnimatorUp.cancel();

                // Switches onDraw from fixed end values to the animators; invalidate starts the
                // redraw loop that continues while circleYAnimatorDown runs.
                changeStateImmediately = false;
                invalidate();
            } else {
                circleRadiusAnimatorDown.cancel();
                circleRadiusAnimatorUp.start();
                circleYAnimatorUp.start();
                planeColorAnimatorUp.start();
                planeSizeAnimatorUp.start();
                planeXAnimatorUp.start();
                planeYAnimatorUp.start();

                circleColorAnimatorUp.start();

                circleYAnimatorDown.cancel();
                circleColorAnimatorDown.cancel();
                planeColorAnimatorDown.cancel();
                planeSizeAnimatorDown.cancel();
                planeXAnimatorDown.cancel();
                planeYAnimatorDown.cancel();

                // Same switch as the visible branch, now reading the Up set, whose animators were
                // just started.
                changeStateImmediately = false;
                invalidate();
            }
        }
    }

    private void setup(Canvas canvas) {

        // setupDone is set right after decoding so later onDraw calls skip setup.
        redBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.send_fling);
        setupDone = true;

        canvasW = canvas.getWidth();
        canvasH = canvas.getHeight();
        bitmapW = redBitmap.getWidth();
        bitmapH = redBitmap.getHeight();

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircle.setShadowLayer(ScreenUtils.dpToPx(4), 0.0f, ScreenUtils.dpToPx(2), Color.parseColor("#54000000"));
        // Software layer so the circle's shadow layer is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, paintCircle);

        colorWhite = Color.WHITE;
        colorRed = getResources().getColor(R.color.red_secondary);
        int colorWhiteTransparent = Color.argb(0, 255, 255, 255);
        // Eight keyframes give seven steps of about 93 ms: red fades to transparent in the first
        // step, stays transparent, then turns white between 4/7 and 5/7.
        circleColorAnimatorDown = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorRed, colorWhiteTransparent, colorWhiteTransparent, colorWhiteTransparent, colorWhiteTransparent,
                colorWhite, colorWhite, colorWhite);
        circleColorAnimatorDown.setDuration(ANIM_LENGTH);

        // Four steps of about 162 ms: white for the first step, red by 325 ms, then held.
        circleColorAnimatorUp = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorWhite, colorWhite, colorRed, colorRed, colorRed);
        circleColorAnimatorUp.setDuration(ANIM_LENGTH);

        // Integer maths: a 100 px canvas gives (int)79.0 / 2 = 39.
        circleRadiusMax = (int) (canvasH * 0.790) / 2;
        // Shrinks from 39 / 1.3 (about 30) to 0 within the first of six steps, about 108 ms, then
        // stays at 0.
        circleRadiusAnimatorDown = ValueAnimator.ofFloat(circleRadiusMax / 1.3f,
                0, 0, 0, 0,  0, 0);
        circleRadiusAnimatorDown.setDuration(ANIM_LENGTH);

        // Zero for the first quarter, full radius by the halfway point (325 ms).
        circleRadiusAnimatorUp = ValueAnimator.ofFloat(0, 0,
                circleRadiusMax, circleRadiusMax, circleRadiusMax);
        circleRadiusAnimatorUp.setDuration(ANIM_LENGTH);

        center = canvasH / 2;
        // A 100 px canvas gives center 50 and centerLow 72; the circle holds for a quarter and
        // reaches the new y by halfway.
        centerLow = (int) (canvasH * 0.722);
        circleYAnimatorDown = ValueAnimator.ofInt(center, center, centerLow, centerLow, centerLow);
        circleYAnimatorDown.setDuration(ANIM_LENGTH);
        circleYAnimatorUp = ValueAnimator.ofInt(centerLow, centerLow, center, center, center);
        circleYAnimatorUp.setDuration(ANIM_LENGTH);

        //prepare bitmap drawing
        float scaleW = (float)canvasW / (float) (bitmapW);
        float scaleH = (float)canvasH / (float) (bitmapH);
        // The larger ratio makes the bitmap cover the canvas: a 100x100 canvas and 50x40 bitmap
        // give scale 2.5, 125x100, offsetX -12.5.
        float scale = Math.max(scaleW, scaleH);
        float bitmapScaledW = bitmapW * scale;
        float bitmapScaledH = bitmapH * scale;
        float offsetX = (canvasW - bitmapScaledW) / 2.0f;
        float offsetY = (canvasH - bitmapScaledH) / 2.0f;

        targetRect = new RectF(offsetX, offsetY, offsetX + bitmapScaledW, offsetY + bitmapScaledH);
        sourceRect = new Rect(0, 0, bitmapW, bitmapH);
        paintPlane = new Paint();
        setLayerType(View.LAYER_TYPE_SOFTWARE, paintPlane);


        // Three steps of about 217 ms: hidden for the first third, red by two thirds.
        planeColorAnimatorDown = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorWhiteTransparent, colorWhiteTransparent, colorRed, colorRed);
        planeColorAnimatorDown.setDuration(ANIM_LENGTH);

        // Red fades out in the first quarter, stays hidden to halfway, white by three quarters.
        planeColorAnimatorUp = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorRed, colorWhiteTransparent, colorWhiteTransparent, colorWhite, colorWhite);
        planeColorAnimatorUp.setDuration(ANIM_LENGTH);

        // A scale on the bitmap's own pixel size: shrinks to 0 in the first quarter, grows to
        // 0.766 by three quarters.
        planeSizeAnimatorDown = ValueAnimator.ofFloat(1f, 0f, 0f, 0.766f, 0.766f);
        planeSizeAnimatorDown.setDuration(ANIM_LENGTH);
        planeSizeAnimatorUp = ValueAnimator.ofFloat(0.766f, 0f, 0f, 1f, 1f);
        planeSizeAnimatorUp.setDuration(ANIM_LENGTH);

        // Overshoot offset of 5% of width; a 100 px canvas gives 5, and 6 where multiplied by 1.2.
        int underX = (int) (canvasW * 0.05f);
        // With a 100 px width the x keyframes are 50, 0, 55, 50: off to the left, then back past
        // centre before settling.
        planeXAnimatorDown = ValueAnimator.ofFloat(canvasW / 2, 0, canvasW / 2 + underX, canvasW / 2);
        planeXAnimatorDown.setDuration(ANIM_LENGTH);
        planeXAnimatorUp = ValueAnimator.ofFloat(canvasW / 2, canvasW, 0, canvasW / 2 + underX * 1.2f, canvasW / 2);
        planeXAnimatorUp.setDuration(ANIM_LENGTH);

        // Paired with the x keyframes, the plane leaves toward the bottom-left, reappears just
        // above centerLow and settles there.
        planeYAnimatorDown = ValueAnimator.ofFloat(canvasH / 2, canvasH, centerLow - underX, centerLow);
        planeYAnimatorDown.setDuration(ANIM_LENGTH);
        // Reverse path: via the top edge to the bottom, then up to 6 px above the middle before
        // settling at canvasH / 2.
        planeYAnimatorUp = ValueAnimator.ofFloat(centerLow, 0, canvasH, canvasH / 2 - underX * 1.2f, canvasH / 2);
        planeYAnimatorUp.setDuration(ANIM_LENGTH);

        // Applies any state recorded before setup without animating.
        setAnimState(desiredVisibility);
    }

    /**
     * Jumps to the final look of the given state: onDraw uses fixed values and stops its redraw
     * loop until the next event.
     */
    public void setAnimState(boolean visible) {
        changeStateImmediately = true;
        desiredVisibility = visible;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Setup waits for the first draw because the animators need the canvas size.
        if (!setupDone) {
            setup(canvas);
        }

        int circleColorValue;
        int planeColorValue;
        int circleYValue;
        float circleRadiusValue;
        float planeSizeValue;
        float planeXValue;
        float planeYValue;

        if(!changeStateImmediately){
            if (desiredVisibility) {
                circleColorValue = (Integer) circleColorAnimatorDown.getAnimatedValue();
                planeColorValue = (Integer) planeColorAnimatorDown.getAnimatedValue();
                circleYValue = (Integer) circleYAnimatorDown.getAnimatedValue();
                circleRadiusValue = (Float) circleRadiusAnimatorDown.getAnimatedValue();
                planeSizeValue = (Float)planeSizeAnimatorDown.getAnimatedValue();
                planeXValue = (Float)planeXAnimatorDown.getAnimatedValue();
                planeYValue = (Float)planeYAnimatorDown.getAnimatedValue();
            } else {
                circleColorValue = (Integer) circleColorAnimatorUp.getAnimatedValue();
                planeColorValue = (Integer) planeColorAnimatorUp.getAnimatedValue();
                circleYValue = (Integer)circleYAnimatorUp.getAnimatedValue();
                circleRadiusValue = (Float)circleRadiusAnimatorUp.getAnimatedValue();
                planeSizeValue = (Float)planeSizeAnimatorUp.getAnimatedValue();
                planeXValue = (Float)planeXAnimatorUp.getAnimatedValue();
                planeYValue = (Float)planeYAnimatorUp.getAnimatedValue();
            }
        } else {
            // These fixed values match the last keyframe of each animator set, so a jump and a
            // finished animation look the same.
            if(desiredVisibility){
                circleColorValue = 0; //shouldn't be relevant
                planeColorValue = colorRed;
                circleYValue = centerLow;
                circleRadiusValue = 0f;
                planeSizeValue = 0.766f;
                planeXValue = canvasW / 2;
                planeYValue = centerLow;
            } else {
                circleColorValue = colorRed;
                planeColorValue = colorWhite;
                circleYValue = center;
                circleRadiusValue = circleRadiusMax;
                planeSizeValue = 1f;
                planeXValue = canvasW / 2;
                planeYValue = canvasH / 2;
            }
        }


        paintCircle.setColor(circleColorValue);

        //draw circle
        canvas.drawCircle(canvasW / 2, circleYValue,
                circleRadiusValue, paintCircle);

        // Keeps the colour's RGB with full alpha as the multiplier; alpha goes on the paint
        // instead, so transparent white gives filter 0xFFFFFFFF and paint alpha 0.
        int planeColorFilterColor = 0xFF000000 | (planeColorValue & 0x00FFFFFF);

        //draw plane bitmap
        LightingColorFilter filter = new LightingColorFilter(planeColorFilterColor, 1);
        paintPlane.setColorFilter(filter);
        paintPlane.setAlpha(Color.alpha(planeColorValue));
        // Centres the plane on (planeX, planeY): a 60x40 bitmap at size 0.766 covers about 46x31
        // px.
        targetRect.set(planeXValue - ((bitmapW * planeSizeValue) / 2.0f),
                planeYValue - ((bitmapH * planeSizeValue) / 2.0f),
                (bitmapW * planeSizeValue) / 2.0f + planeXValue,
                (bitmapH * planeSizeValue) / 2.0f + planeYValue);
        // Skips the bitmap when alpha is 10 or less out of 255.
        if (Color.alpha(planeColorValue) > 10) {
            canvas.drawBitmap(redBitmap, sourceRect, targetRect, paintPlane);
        }

        if (!changeStateImmediately){
            // Every animator shares ANIM_LENGTH and starts together, so the circle Y animators
            // cover the whole transition; nothing else schedules redraws.
            if (circleYAnimatorDown.isRunning() || circleYAnimatorUp.isRunning()) {//if is animating, keep doing it
                invalidate();
            }
        }
    }

}
