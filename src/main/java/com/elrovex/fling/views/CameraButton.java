/*
 * Works as a shutter button: a short press takes a photo, and a press held for 350 ms starts video
 * recording until release. The touch listener moves modeFlag between idle, photo and video and
 * reports each step to a CameraButtonListener. onDraw colours the circle by the current mode.
 * Setup, including attaching the touch listener, happens on the first draw, so the button ignores
 * touches until it has been drawn once.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.ScreenUtils;

public class CameraButton extends View {
	private static final long START_VIDEO_DELAY = 350;
	private int height;
	Paint paint;
	private int colorRed;
	private int colorWhite;
	private int colorGrey;
	
	boolean lastVisibility = false;
	boolean setupDone = false;
	
	private CameraButtonListener listener;
	private long touchStarted;

    public static final int MODE_IDLE = 1;
    private static final int MODE_PHOTO = 2;
    private static final int MODE_VIDEO = 3;
	private int modeFlag = MODE_IDLE;


    public CameraButton(Context context) {
		super(context);
		initialize();
	}
	
	public CameraButton(Context context, AttributeSet attr) {
		super(context, attr);
		initialize();
	}
	
	public CameraButton(Context context, AttributeSet attr, int someInt) {
		super(context, attr, someInt);
		initialize();
		
	}
	
	@TargetApi(21)
	public CameraButton(Context context, AttributeSet attr, int someInt, int whatded) {
		super(context, attr, someInt, whatded);
		initialize();
	}

	private void initialize() {}

	@Override
	protected void onDraw(Canvas canvas) {
		// Colours, paint, radius and the touch listener are created here once, on the first draw.
		if(!setupDone){
			setup(canvas);
		}
		
			if(modeFlag == MODE_PHOTO){
			paint.setColor(colorGrey);
		}else if(modeFlag == MODE_VIDEO){
			paint.setColor(colorRed);
		}else if(modeFlag == MODE_IDLE){
			paint.setColor(colorWhite);
		}
		
		// The circle is centred horizontally, with its top at y = 0 and a 70 dp diameter, since
		// height holds the radius.
		canvas.drawCircle(canvas.getWidth() / 2, height, height, paint);
	}

	private void setup(Canvas canvas) {
		colorWhite = Color.WHITE;
		colorRed = ContextCompat.getColor(getContext(), R.color.red_secondary);
		colorGrey = ContextCompat.getColor(getContext(), R.color.grey_alt);
		paint = new Paint();
		paint.setColor(colorWhite);
		paint.setAntiAlias(true);
		setupDone = true;
		// Half of 70 dp, used both as the circle's radius and as its vertical centre.
		height = ScreenUtils.dpToPx(70) / 2;
		setOnTouchListener(touchListener);
		
		int yPos = canvas.getHeight() - height;
		int xPos = canvas.getHeight() / 2;
		
		if(lastVisibility){
			invalidate();
		}
	}
	
	private final OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					// Paging stays disabled for the whole press and is re-enabled on release or
					// cancel.
					listener.setPagingEnabled(false);
				}
				touchStarted = System.currentTimeMillis();
				modeFlag = MODE_PHOTO;

				// Switch to video mode if the button is still held after the delay
				postDelayed(new Runnable() {

					@Override
					public void run() {
						// Both checks are needed. A release before the delay sets idle. A new
						// press within 350 ms of an earlier one resets touchStarted, so the
						// earlier runnable finds less than 350 ms elapsed and does nothing.
						if (modeFlag == MODE_PHOTO && System.currentTimeMillis() - touchStarted >= START_VIDEO_DELAY) {
							modeFlag = MODE_VIDEO;
							if(listener != null){
								listener.startVideoRecording();
								
							}
							invalidate();
						}
					}
				}, START_VIDEO_DELAY);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null && modeFlag != MODE_IDLE) {
					listener.setPagingEnabled(true);
				}
				// A cancelled press in photo mode takes no picture, while a cancel in video mode
				// still stops recording.
				if (modeFlag == MODE_PHOTO && event.getAction() == MotionEvent.ACTION_UP) {
					if (listener != null) {
						listener.takePicture();
					}
					
				} else if (modeFlag == MODE_VIDEO) {
					if (listener != null) {
						listener.stopVideoRecording();
					}
				}
				modeFlag = MODE_IDLE;
			}
			invalidate();
			// Every event is consumed, so this view keeps receiving the rest of the gesture.
			return true;
		}
	};

	public void addListener(CameraButtonListener listener){
		this.listener = listener;
	}

	/**
	 * Sets the mode without redrawing; the new colour appears on the next draw.
	 */
	public void forceState(int state) {
		this.modeFlag = state;
	}
	
	public interface CameraButtonListener {
		void takePicture();
		void startVideoRecording();
		void stopVideoRecording();
        void setPagingEnabled(boolean enabled);
    }
}
