/*
 * Plays a chat video with an optional caption bar over it. A full-size black cover view hides the
 * player until MediaPlayer reports it is prepared. setMediaAndCallback updates the caption at
 * once. After a 20 ms post it releases any old player, builds a ChatVideoView or, on fallback
 * devices, a FallbackVideoView, and re-adds the caption and cover above it. preparedListener then
 * hides the cover, starts playback, posts a PlaybackReadyEvent and notifies the per-call callback
 * and the displayer set by bindModel.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.events.PlaybackReadyEvent;
import com.elrovex.fling.utils.DeviceUtils;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.LogUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.flingDisplayer.FlingDisplayListener;

public class CustomVideoFlingRelativeLayout extends RelativeLayout{

    /**
     * Null whenever no player exists; setCaptionY and preparedListener check for that.
     */
    VideoPlayerView videoView;
    TextView captionView;
    View backgroundView;
    FlingDisplayListener displayer;
    private String captionText = null;
    Double captionY = null;
    int padding;
    private String mediaSource = null;
    boolean hasCaption = false;
    /**
     * Replaced on each setMediaAndCallback call; receives true when playback starts.
     */
    FlingDisplay playbackCallback = null;
    Context context;

    public CustomVideoFlingRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CustomVideoFlingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CustomVideoFlingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews(){
        padding = ScreenUtils.dpToPx( 5, context);
        createBackgroundView();
        createCaptionView();

        // Added in this order so the black cover draws above the caption until a video is
        // prepared.
        addView(captionView);
        addView(backgroundView);
    }

    private void createCaptionView(){
        captionView = new CustomFontTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        captionView.setLayoutParams(layoutParams);
        captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getDimension( context, R.dimen.caption_view_text_size));
        captionView.setPadding(padding, 0, padding, 0);
        // Bar height follows the text size, e.g. a 30px text size gives a 51px bar.
        captionView.getLayoutParams().height = (int)(captionView.getTextSize()*1.7f);
        captionView.setSingleLine(true);
        captionView.setTypeface(FontUtils.getTypeface( context, 2));
        captionView.setTextColor(context.getResources().getColor(android.R.color.white));
        captionView.setGravity(Gravity.CENTER);
        captionView.setHintTextColor(context.getResources().getColor(android.R.color.white));

        // Fallback devices get no caption background here, and setMediaAndCallback also clears it
        // when it builds a fallback player.
        if(!DeviceUtils.isFallbackDevice( context)){
            ScreenUtils.setBackground(captionView, getResources().getDrawable(R.drawable.my_caption_view_background));
        }

        if (captionText == null || captionText.isEmpty()) {
            captionView.setVisibility(View.GONE);
        }

        me.grantland.widget.AutofitHelper.create(captionView).setPrecision(0.01f);
    }

    private void createBackgroundView(){
        backgroundView = new View( context);
        LayoutParams layoutParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        backgroundView.setLayoutParams(layoutParams);
        backgroundView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        backgroundView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the caption visible even for empty text.
     */
    public void setCaptionText(String text){
        captionText = text;
        captionView.setText(text);
        captionView.setVisibility(View.VISIBLE);
    }

    /**
     * Positions the caption 10 ms later against the full screen height, not this view's height,
     * and aims the player's touch point at the caption's centre. Example: a mapped y of 960 with a
     * 51px caption gives a top of 935 (51/2 is 25 in integer division) and a touch y of 935 + 25.5
     * = 960.5.
     */
    final void setCaptionY(Double mediaY) {
        this.captionY = mediaY;
        captionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captionY != null) {
                    float y = (float) MathUtils.mapRange(captionY.floatValue(), -230, 230, 0, ScreenUtils.getScreenHeight(context));
                    int captionViewHeight = (int) (captionView.getTextSize() * 1.7f);
                    captionView.setY(y - captionView.getLayoutParams().height / 2);
                    captionView.getLayoutParams().height = captionViewHeight;
                    captionView.setVisibility(View.GONE);
                    captionView.setPadding(padding, 0, padding, 0);
                    if (videoView != null) {
                        videoView.setTouchY(captionView.getY() + captionView.getLayoutParams().height / 2.0f - ScreenUtils.dpToPx(0, context));
                        videoView.setDisplayBar(true);
                    }
                    captionView.setVisibility(View.VISIBLE);
                }
            }
        }, 10);
    }

    /**
     * Same as setMediaAndCallback with no playback callback.
     */
    public void setMedia(final String mediaSource, String mediaCaption, final Double mediaY) {
        setMediaAndCallback(mediaSource, mediaCaption, mediaY, null);
    }

    /**
     * The caption changes immediately, while the player is rebuilt in a posted runnable. The
     * callback and source fields are written right after posting, so the runnable and any later
     * onPrepared see this call's values.
     */
    public void setMediaAndCallback(final String mediaSource, String mediaCaption, final Double mediaY, FlingDisplay playbackCallback){

        String caption = null;
        if(mediaCaption!=null){
            caption = mediaCaption.trim();
        }

        // Emptiness is judged on the trimmed text, and the trimmed text is what gets shown.
        if (caption != null && !caption.isEmpty()) {
            hasCaption = true;
            setCaptionText(caption);
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setText("");
            captionView.setVisibility(View.GONE);
            hasCaption = false;
        }

        captionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // E.g. a 30px text size gives a 51px bar and 45px passed to the fallback player.
                final int captionViewHeight = (int) (captionView.getTextSize() * 1.7f);
                captionView.getLayoutParams().height = captionViewHeight;
                int videoViewHeight = (int) (captionViewHeight * 0.9);

                // Any previous player is removed and released before a new one is created, so at
                // most one player is attached.
                releaseVideoView();
                if( !DeviceUtils.isFallbackDevice( context))
                    videoView = new ChatVideoView( context, mediaSource, preparedListener);
                else {
                    videoView = new FallbackVideoView(getContext(), mediaSource, videoViewHeight, preparedListener);
                    ScreenUtils.setBackground( captionView, null);
                }


                // Removing and re-adding the caption and cover after the player restores the
                // stacking order player, caption, cover, so the cover keeps hiding the player
                // until it is prepared.
                if(mediaSource!=null) {
                    if(hasCaption) setCaptionY(mediaY);
                    addView((View) videoView);
                    removeView(captionView);
                    addView(captionView);
                    removeView(backgroundView);
                    addView(backgroundView);
                }else{
                    // With a null source the player just built is released again, leaving the
                    // cover in front.
                    releaseVideoView();
                }
            }
        }, 20);
        this.playbackCallback = playbackCallback;
        this.mediaSource = mediaSource;
    }



    /**
     * Works with no player attached; in every case the cover is made visible and brought to the
     * front, so nothing of a removed player shows.
     */
    public void releaseVideoView(){
        if(videoView!=null) {
            ((View) videoView).setVisibility(View.GONE);
            removeView((View) videoView);
            videoView.release();
            videoView = null;
        }
        backgroundView.setVisibility(View.VISIBLE);
        backgroundView.bringToFront();
    }

    /**
     * Runs when a player is prepared. The cover is hidden first, even when the player field has
     * already been released and only a log line follows.
     */
    final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            backgroundView.setVisibility(View.GONE);
            if(videoView==null && DeviceUtils.isFallbackDevice(getContext())){
                LogUtils.log("videoView null in fallback mode");
            }else
            if(videoView==null && !DeviceUtils.isFallbackDevice(getContext())){
                LogUtils.log("videoView null in non-fallback mode");
            }else{
                // Playback starts before the bus event and the two listeners are told.
                videoView.start();
                FlingApplication.getBus().post(new PlaybackReadyEvent());
                if (playbackCallback != null) playbackCallback.onDisplayShown(true);
                if(displayer!=null) displayer.onDisplayShown(false);
                // Player then caption go to the front, so the caption ends above the video.
                videoView.bringToFront();
                captionView.bringToFront();
            }
        }
    };

    /**
     * Brings this view to the top of its parent and shows it. Sent models play from their remote
     * URL and unsent ones from the offline path. The model must be non-null, and only the
     * displayer is notified, with false, since the callback is left null.
     */
    public void bindModel(FlingDbModel model, FlingDisplayListener flingDisplayListener){
        bringToFront();
        setVisibility(View.VISIBLE);
        displayer = flingDisplayListener;
        if(model.isSent()){
            setMediaAndCallback(model.getMediaUrl(), model.getMediaText(), model.getMediaY(), null);
        }else{
            setMediaAndCallback(model.getMediaPathWhenOffline(), model.getMediaText(), model.getMediaY(), null);
        }
    }

}
