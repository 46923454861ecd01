/*
 * Shows a preview of the recorded video in the app-private file "media_file" with a one-line
 * caption over it, then sends or saves it. onCreate picks a player view to suit the device, wires
 * caption dragging, and calls addScrollLayoutListener, which styles the caption and enforces a
 * 35-character limit. Every caption move goes through setCaptionY, which also tells the player
 * where to draw its bar. Playback starts on resume and after a swipe reset or cancel, pauses on
 * pause, the exit dialog and frame capture, and stops on back, destroy and the end of the fling
 * animation. At that end the file is sent directly in mode 0, or otherwise uploaded together with
 * the thumbnail that captureView writes in mode 1.
 */
package com.elrovex.fling.activities;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.events.ReloadEvent;
import com.elrovex.fling.utils.DeviceUtils;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.ChatVideoView;
import com.elrovex.fling.views.FallbackVideoView;
import com.elrovex.fling.views.VideoPlayerView;

import me.grantland.widget.AutofitHelper;

import de.halfbit.tinybus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Implements ExitDialogListener through showExitDialog, which pauses playback before asking
 * whether to leave.
 */
public class SendVideoFlingActivity extends SendImageVideoFlingActivity implements ExitDialogListener {


    @Bind(R.id.videoViewHolder)
    RelativeLayout videoViewHolder;


    /**
     * Holds either a ChatVideoView or a FallbackVideoView, chosen in onCreate; both are cast to
     * View, so each implementation must also be a View.
     */
    VideoPlayerView videoView;

    /**
     * Read from the "is_user_favourite" intent extra in onCreate and false when the extra is
     * absent.
     */
    boolean isUserFavourite;
    private int videoFlags = 0;

    /**
     * Set by saveMedia to the external-storage path of the saved video.
     */
    String videoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video_fling);
        ButterKnife.bind(this);
        configureViews();
        isUserFavourite = getIntent().getBooleanExtra("is_user_favourite",false);

        // Modern devices get ChatVideoView; others get FallbackVideoView, which takes an extra 80
        // dp size converted to pixels for this screen.
        if (DeviceUtils.isModernDevice(this)) {
            videoView = new ChatVideoView(this, getFileStreamPath("media_file").getAbsolutePath(), null);

        } else {
            videoView = new FallbackVideoView(this, getFileStreamPath("media_file").getAbsolutePath(), ScreenUtils.dpToPx(80, this), null);
        }

        // Runs after videoView is assigned, because the text watcher it installs calls
        // setCaptionY, which uses videoView.
        addScrollLayoutListener();

        videoView.setIsFromSendActivity(true);

        videoViewHolder.addView((View) videoView);
        // touch handling
        editTextCaptionView.setOnTouchListener(new View.OnTouchListener() {
            boolean touchActive = true;
            // Vertical distance from the caption's top to the finger at ACTION_DOWN, so the
            // grabbed point stays under the finger while dragging.
            float dragOffset;

            GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(final MotionEvent e) {
                    ScreenUtils.showKeyboard(SendVideoFlingActivity.this);
                    editTextCaptionView.setSelection(editTextCaptionView.getText().length());
                    return false;
                }
            };
            GestureDetector gestureDetector = new GestureDetector(SendVideoFlingActivity.this, gestureListener);

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Every event is passed to the detector first, so taps are still recognised even
                // though this listener moves the caption on every event.
                gestureDetector.onTouchEvent(event);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Marks the caption as seen, so the first-launch placement at the end of
                    // onCreate is skipped on later launches.
                    PreferenceUtils.putBoolean(SendVideoFlingActivity.this, "caption_view_seen", true);
                    touchActive = true;
                    dragOffset = editTextCaptionView.getY() - event.getRawY();

                }


                float newTargetY = event.getRawY() + dragOffset;


                // The move is accepted only while the caption stays fully on screen: its top below
                // 0 and its bottom above the screen height.
                if (newTargetY > 0 && newTargetY < (screenHeight - editTextCaptionView.getHeight())) {
                    // The caption's vertical centre is mapped from the range 0 to screen height
                    // onto -230 to 230, and the caption only moves while that value is within
                    // ±200, which keeps it out of a band at the top and bottom of the screen.
                    float newTargetSampleY = event.getRawY() + dragOffset + (editTextCaptionView.getHeight() / 2f);
                    float coordY = (float) MathUtils.mapRange(newTargetSampleY, 0.0f, ScreenUtils.getScreenHeight(getApplicationContext()),
                            -230.0f, 230.0f);
                    if (coordY<= 200 && coordY >= -200)
                        setCaptionY(newTargetY);
                }

                // Returning true consumes every touch, so the EditText's own touch handling never
                // runs.
                return true;
            }

        });

        // On first launch only, the current Y is passed through setCaptionY under the same
        // centre-band check as dragging, so the video bar matches the caption's starting place.
        if (!PreferenceUtils.getBoolean(this, "caption_view_seen")) {
            float newTargetY = editTextCaptionView.getY();

            float newTargetSampleY = newTargetY + (editTextCaptionView.getHeight() / 2f);
            float coordY = (float) MathUtils.mapRange(newTargetSampleY, 0.0f, (float) ScreenUtils.getScreenHeight(getApplicationContext()),
                    -230.0f, 230.0f);
            if (coordY<= 200 && coordY >= -200)
                setCaptionY(newTargetY);
        }


    }

    @Override
    protected void setCaptionY(float y) {
        // After the base class moves the caption, the player gets the caption's vertical centre
        // and a bar 90% as tall as the caption, e.g. a 60 px caption at y 500 gives touch Y 530
        // and bar height 54.
        super.setCaptionY(y);
        videoView.setTouchY(y + editTextCaptionView.getHeight() / 2f);
        videoView.setBarHeight((float) (editTextCaptionView.getHeight() * 0.9));
    }

    @Override
    protected void setCaptionVisible(boolean isVisible) {
        super.setCaptionVisible(isVisible);
        // The player's bar is shown only while the caption is visible.
        videoView.setDisplayBar(isVisible);
    }


    @Override
    protected void addScrollLayoutListener() {

        // Tapping the area in front of the media shows the caption view.
        layoutBeforeSendingMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCaptionViewOnClick();

            }
        });


        // The caption starts at the vertical middle of the screen.
        editTextCaptionView.setY(ScreenUtils.getScreenHeight(this) / 2);
        editTextCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimensionSp(SendVideoFlingActivity.this, R.dimen.caption_view_text_size));
        // The height is 1.7 times the text size, e.g. 51 px for 30 px text; afterTextChanged
        // recomputes it because the autofit helper can shrink the text.
        editTextCaptionView.getLayoutParams().height = (int) (editTextCaptionView.getTextSize() * 1.7f);


        editTextCaptionView.setSingleLine(true);
        // Modern devices get the drawable background; older ones get a transparent background.
        if (DeviceUtils.isModernDevice(this)) {
            ScreenUtils.setBackground(editTextCaptionView, getResources().getDrawable(R.drawable.my_caption_view_background));
        } else {
            editTextCaptionView.setBackgroundColor(Color.TRANSPARENT);
        }
        editTextCaptionView.setTypeface(FontUtils.getTypeface(this, 2));
        editTextCaptionView.setTextColor(getResources().getColor(android.R.color.white));
        editTextCaptionView.setHintTextColor(getResources().getColor(android.R.color.white));
        editTextCaptionView.setGravity(Gravity.CENTER);

        editTextCaptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // currently not necessary
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // currently not necessary
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows 35 minus the text length: 35 characters gives 0 and keeps the
                // send button, while 40 gives -5, turns the counter to the error colour and size,
                // and hides the send button.
                int maxCharacters = 35;
                int length = maxCharacters - s.toString().length();
                if (length <0){
                    captionViewNumberOfLetters.setTextColor(getResources().getColor(R.color.text_fling_letters_error));
                    captionViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            ScreenUtils.getDimensionSp(SendVideoFlingActivity.this, R.dimen.send_fling_text_view_num_of_flings_error_hint));
                    buttonSendFling.setVisibility(View.GONE);
                }else {
                    captionViewNumberOfLetters.setTextColor(getResources().getColor(android.R.color.white));
                    captionViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            ScreenUtils.getDimensionSp(SendVideoFlingActivity.this, R.dimen.send_fling_num_letters_font_size));
                    buttonSendFling.setVisibility(View.VISIBLE);
                }
                captionViewNumberOfLetters.setText(String.valueOf(length));
                // lettersLeft is negative while over the limit.
                lettersLeft = length;

                // move caption view after its height changed
                editTextCaptionView.getLayoutParams().height = (int) (editTextCaptionView.getTextSize() * 1.7f);
                // Re-applying the current Y resizes the player's bar to the recomputed caption
                // height.
                setCaptionY(editTextCaptionView.getY());
            }
        });

        // single line hack
        AutofitHelper.create(editTextCaptionView).setPrecision(0.01f);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Playback restarts each time the activity returns to the foreground.
        initSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused, not stopped, so onResume can start it again.
        recordDiscard();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base class tears the activity down.
        stopVideo();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        stopVideo();
        super.onBackPressed();
    }


    @Override
    protected void onFlingAnimationEnd() {

        // The analytics event is flushed right away, before the video is stopped and sent.
        AnalyticsTracker.trackEvent("setDiscarded", null, false);
        AnalyticsTracker.flush();
        stopVideo();
        // Mode 0 sends the file directly; any other mode uploads it along with "thumbnail_file",
        // which captureView writes only in mode 1.
        if (MediaPreferences.getMode() == 0) {
            sendMedia(".mov", getFileStreamPath("media_file"), "Video");
        }else {
            uploadAndSend(".mov", getFileStreamPath("media_file"), "Video",
                    getFileStreamPath("thumbnail_file"), null);
        }
    }

    @Override
    protected int getMediaType(){
        return 2;
    }

    @Override
    protected void onSwipeReset() {
        // Restarts playback after a swipe returns to its start position.
        initSensor();
    }


    @Override
    protected void onSwipeCancelled() {
        // Restarts playback after a swipe is cancelled.
        initSensor();
    }



    @Override
    protected void saveMedia(String saveFileName, File mediaFile) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A name such as "abc" becomes "Video_abc.mp4"; the task gets that name inside the
        // mediaFile directory, while videoPath points into the Fling folder on external storage.
        saveFileName = "Video_" + saveFileName + ".mp4";
        videoPath = path + "/Fling/" + saveFileName;
        File recordingFile = new File(mediaFile, saveFileName);
        new SaveVideoTask(this).execute(recordingFile);
    }

    @Override
    protected Bitmap captureView(final View view) {
        //retrieving frame is a blocking operation
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            m.setDataSource(getFileStreamPath("media_file").getAbsolutePath());
            // The single-argument getFrameAtTime returns a sync frame near the given time, not
            // necessarily the exact frame on screen.
            bitmap = m.getFrameAtTime(videoView.getMediaPlayer().getCurrentPosition() * 1000);// position in milliseconds, frame time in microseconds
        } finally {
            // The retriever is released in finally, so it is freed even if setDataSource throws;
            // release errors are printed and ignored.
            try {
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The frame is stretched to the full screen size without filtering, so its aspect ratio is
        // not kept.
        bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this), false);
        // Playback pauses once the frame has been grabbed.
        recordDiscard();
        int height = bitmap.getHeight();
        //limit the image height to 1280 px
        if (height > 1280){
            // Width and height are scaled together, e.g. 1080×1920 becomes 720×1280 with a ratio
            // of about 0.667.
            float imageRatio = 1280f/height;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (imageRatio * bitmap.getWidth()), (int) (imageRatio * bitmap.getHeight()), false);

        }
        // In mode 1 the frame is written as a quality-70 JPEG to "thumbnail_file" and synced to
        // disk before closing; write errors are printed and the bitmap is still returned.
        if(MediaPreferences.getMode() == 1) {
            try {

                FileOutputStream fileOutputStream = openFileOutput("thumbnail_file", Context.MODE_PRIVATE);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Makes the player visible again, undoing the hide on ReloadEvent, and starts playback.
     */
    private void initSensor() {
        ((View) videoView).setVisibility(View.VISIBLE);
        videoView.start();
    }

    private void recordDiscard() {

        videoView.pause();
    }

    private void stopVideo() {
        videoView.stopPlayback();
    }

    private void insertVideoIntoGallery(String path) {
        // Registers the file at path in MediaStore as an MP4, with the current time as its capture
        // date.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * On a ReloadEvent from the bus the player is hidden until initSensor shows it again.
     */
    @Subscribe
    public void onSetVisibilityVideoView(ReloadEvent reloadEvent) {
        ((View) videoView).setVisibility(View.GONE);
    }

    @Override
    public void showExitDialog() {
        // Playback pauses while the exit confirmation is shown.
        recordDiscard();

        ExitConfirmDialog e = new ExitConfirmDialog();
        e.show(getFragmentManager(), "exitDialog");
    }
}
