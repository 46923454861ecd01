/*
 * Draws a pull-to-refresh animation from two sprite sheets whose frame rectangles are read from
 * JSON resources with Gson. onStateChange stores the refresh state code and a pull amount, then
 * requests a redraw. draw picks a pull frame from that amount, or, while refreshing or complete,
 * steps through the loop frames and invalidates itself so the loop advances on every draw. If
 * decoding ran out of memory, a single fallback image is drawn instead; it grows horizontally
 * while pulling and pulses while refreshing.
 */
package com.elrovex.fling.views.refreshListView.headerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.google.gson.Gson;
import com.elrovex.fling.R;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.refreshListView.headerView.data.Frame;
import com.elrovex.fling.views.refreshListView.headerView.data.FrameRect;
import com.elrovex.fling.views.refreshListView.headerView.data.FramesContainer;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer;
import com.elrovex.fling.views.refreshListView.headerView.library.PullToRefreshContainer.State;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

public class PullToRefreshAnimationView extends View implements PullToRefreshContainer.CustomSwipeRefreshHeadLayout {

	private final Context context;
	/**
	 * Holds the latest refresh state code from onStateChange; draw and drawFallback both branch on
	 * it.
	 */
	private int state = 0;
	/**
	 * Determines how far we are drawn into the animation (capped at 2)
	 */
	private float touchPercent;
	/** Set when loading the sprite sheets ran out of memory; the fallback image is drawn then */
	private boolean outOfMemoryErrorOccured = false;

	private Paint paint;

	/**
	 * Each frame list holds source rectangles that index into its matching sheet: framesPull into
	 * pullSheet and framesLoop into loopSheet.
	 */
	private Bitmap pullSheet, loopSheet;
	private List<Frame> framesPull, framesLoop;

	private static final float TOUCH_CUT_OFF = 0.2f;
	public static final int SPRITE_DIM_IN_DP = 70;
	/**
	 * Pull frames before this index are not used for the pull animation.
	 */
	private static final int NUMBER_OF_IGNORED_PULL_FRAMES = 26;

	/**
	 * Position in framesLoop of the next loop frame. draw advances and wraps it, and onStateChange
	 * resets it to 0 on entering the refreshing state.
	 */
	private int frameIndex;

	private static final float PERCENT_DIVIDER = 1;
	private static final float PERCENT_SUBSCTRACT = 1;
	/**
	 * Side in pixels of the square that each sprite frame is scaled into, set from
	 * SPRITE_DIM_IN_DP.
	 */
	private int drawingWidth;

	// out of memory fallback
	private Bitmap fallbackImage;
	private int fallbackImageProgress = 0;
	private int fallbackLoopProgress = 0;
	/**
	 * Direction of the fallback pulse while refreshing: true shrinks the width, false grows it.
	 */
	private boolean isGoingDown = true;

	public PullToRefreshAnimationView(Context context) {
		super(context);
		this.context = context;
		
		// Any exception from init, such as a Gson parse error, is only printed, so the view is
		// still created with the fields init had not reached left null.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		
		try {
			pullSheet = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pull_animation);
			loopSheet = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.loop_animation);
	
			String pullJson = loadJson(context, R.raw.pull_animation);
			String loopJson = loadJson(context, R.raw.loop_animation);
	
			Gson gson = new Gson();
			FramesContainer pullContainer = gson.fromJson(pullJson,
					FramesContainer.class);
			FramesContainer loopContainer = gson.fromJson(loopJson,
					FramesContainer.class);
	
			framesPull = pullContainer.getFrames();
			framesLoop = loopContainer.getFrames();
			
		} catch (OutOfMemoryError e) {
			outOfMemoryErrorOccured = true;
			
			fallbackImage = BitmapFactory.decodeResource(getResources(),
					R.raw.refresh_anim_fallback);
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		drawingWidth = ScreenUtils.dpToPx(SPRITE_DIM_IN_DP);
	}

	/**
	 * Loads a raw text file into a String which can be used to convert it into
	 * an object using gson
	 */
	public static String loadJson(Context context, int resId)
			throws IOException {
		// Reads the resource in chunks of 1024 chars decoded as UTF-8. Read errors are printed and
		// the text read so far is returned. The finally block closes the stream, and a failure to
		// close propagates as IOException.
		InputStream is = context.getResources().openRawResource(resId);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			is.close();
		}

		return writer.toString();

	}

	public void onStateChange(PullToRefreshContainer.State incomingState, PullToRefreshContainer.State actualState) {
		int incomingstateCode = incomingState.getRefreshState();
		int lastStateCode = actualState.getRefreshState();

		state = incomingstateCode;

		// The container's percent minus 1: a reported 1.6 gives 0.6, and anything up to 1 gives 0
		// or less. The cap keeps the result at most 2.
		touchPercent = incomingState.getPercent() / PERCENT_DIVIDER
				- PERCENT_SUBSCTRACT;
		touchPercent = Math.min(2, touchPercent);
		
		// restart the loop animation when the refresh begins
		if (incomingstateCode == State.STATE_REFRESHING && lastStateCode != State.STATE_REFRESHING) {
			frameIndex = 0;
		}

		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (outOfMemoryErrorOccured) {
			drawFallback(canvas);
		} else {

			FrameRect f = null;
			Bitmap b = null;

			// Normal and ready use pull frames, and refreshing and complete use loop frames. Any
			// other code draws nothing.
			if (state == State.STATE_NORMAL || state == State.STATE_READY) {

				int frame;
				// Below TOUCH_CUT_OFF the first used pull frame is held; above it the remaining
				// frames are mapped linearly. Example with 60 pull frames and touchPercent 0.6:
				// (0.6 - 0.2) / 0.8 = 0.5, so frame = 26 + 34 * 0.5 = 43. From touchPercent 1.0
				// upward the result reaches 60 or more and is clamped to 59.
				if (touchPercent < TOUCH_CUT_OFF) {
					frame = NUMBER_OF_IGNORED_PULL_FRAMES;
				} else {
					float newPercent = ((touchPercent - TOUCH_CUT_OFF) / (1 - TOUCH_CUT_OFF));
					frame = (int) (NUMBER_OF_IGNORED_PULL_FRAMES
							+ (framesPull.size() - NUMBER_OF_IGNORED_PULL_FRAMES)
							* newPercent);
				}

				// These clamps keep the index inside the list when there are 26 or fewer frames or
				// newPercent exceeds 1.
				frame = Math.max(frame, 0);
				frame = Math.min(frame, framesPull.size() - 1);

				try {
					f = framesPull.get(frame).getFrame();
				} catch (Exception e) {
					e.printStackTrace();
				}
				b = pullSheet;

			} else if (state == State.STATE_REFRESHING || state == State.STATE_COMPLETE) {

				// Unlike the pull lookup this has no try/catch. frameIndex stays in range because
				// it wraps to 0 on reaching the list size.
				f = framesLoop.get(frameIndex).getFrame();
				b = loopSheet;

				frameIndex++;
				if (frameIndex == framesLoop.size()) {
					frameIndex = 0;
				}

				// Invalidating inside draw schedules another draw, so the loop moves one frame per
				// draw for as long as the state stays refreshing or complete.
				invalidate();

			}

			if (f != null && b != null) {

				Rect cutFrame = new Rect(f.getX(), f.getY(), f.getX()
						+ f.getW(), f.getY() + f.getH());

				// The frame is scaled into a drawingWidth square centred on the canvas, whatever
				// its source size.
				Rect dest = new Rect(canvas.getWidth() / 2 - drawingWidth / 2,
						canvas.getHeight() / 2 - drawingWidth / 2,
						canvas.getWidth() / 2 + drawingWidth / 2,
						canvas.getHeight() / 2 + drawingWidth / 2);

				canvas.drawBitmap(b, cutFrame, dest, paint);
			}
		}
	}

	/**
	 * Fallback solution for out of memory errors
	 */
	private void drawFallback(Canvas canvas) {
		// Trace for normal and ready starting from 0: the two increments give 2, 4, ... up to 100.
		// At 100 the next draw makes 102, and the cap returns it to 100, so the width grows to
		// full and holds there. Refreshing sets the counter to 0, so the next pull grows again
		// from the start.
		fallbackImageProgress++;

		float percent = 100;

		if (fallbackImageProgress == 100) {
			fallbackImageProgress = 0;
		}

		if (state == State.STATE_NORMAL || state == State.STATE_READY) {

			fallbackImageProgress++;
			isGoingDown = true;

			if (fallbackImageProgress >= 100) {
				fallbackImageProgress = 100;
			}

			fallbackLoopProgress = fallbackImageProgress;
			percent = fallbackImageProgress / 100f;

		} else if (state == State.STATE_REFRESHING || state == State.STATE_COMPLETE) {
			
			// The loop progress starts from the last pull value and moves by 5 per draw. It turns
			// up at 50 or below and turns down above 110. From 100 it runs 95 down to 50, then 55
			// up to 115, then back down.
			if(isGoingDown) {
				fallbackLoopProgress = fallbackLoopProgress - 5;
			} else {
				fallbackLoopProgress = fallbackLoopProgress + 5;
			}

			if (fallbackLoopProgress <= 50) {
				isGoingDown = false;
			} else if (fallbackLoopProgress > 110) {
				isGoingDown = true;
			}

			fallbackImageProgress = 0;
			percent = fallbackLoopProgress / 100f;
			
		}

		Rect src = new Rect(0, 0, fallbackImage.getWidth(),
				fallbackImage.getHeight());

		// percent scales only the half-width while the height stays drawingWidth. For example, a
		// 140 px square at percent 0.5 becomes 70 px wide.
		int width = (int) ((drawingWidth / 2) * percent);

		Rect dest = new Rect(canvas.getWidth() / 2 - width,
				canvas.getHeight() / 2 - drawingWidth / 2,
				canvas.getWidth() / 2 + width, canvas.getHeight() / 2
						+ drawingWidth / 2);

		canvas.drawBitmap(fallbackImage, src, dest, paint);

		// As in the loop branch of draw, this keeps the view redrawing on every frame while the
		// fallback is shown.
		invalidate();
	}

}
