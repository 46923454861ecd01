/*
 * Lets the user lay a draggable one-line caption over an image or video, then uploads the media
 * and sends or saves it as a fling. The caption is shown, focused and moved in step with the
 * keyboard callbacks of SendFlingActivity, while the touch listener moves it and records its last
 * position in captionY. A text watcher enforces a 35-letter limit by recolouring the counter and
 * hiding the send button. uploadAndSend asks the API for an upload location, posts the file there
 * as a multipart form, and then either sends the fling, uploads a video's thumbnail in a second
 * pass, or saves the fling. The caption's vertical position is passed to MathUtils.mapRange along
 * with the ranges 0..screen height and -230..230, and the result goes with every send or save.
 */
package com.elrovex.fling.activities;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.events.MapClickedEvent;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.UploadsResponseModel;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;

import me.grantland.widget.AutofitHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public abstract class SendImageVideoFlingActivity extends SendFlingActivity {
    @Bind(R.id.captionViewNumberOfLetters)
    TextView captionViewNumberOfLetters;
    @Bind(R.id.editTextCaptionView)
    EditText editTextCaptionView;

    /**
     * Public location of the last upload, written on each upload pass and read by the upload
     * callbacks; a thumbnail pass overwrites the video's value.
     */
    String finalLocation;

    private Rect textBounds = new Rect();
    /**
     * Left and right caption padding in pixels, set to 20 dp in addScrollLayoutListener and
     * applied again after every text change.
     */
    int captionPadding;

    /**
     * True once a move in the current gesture passes touchSlop; it is cleared on ACTION_UP so a
     * drag that ends is not also handled as a tap.
     */
    boolean dragging = false;
    boolean touched = false;
    /**
     * Caption top y copied from the view at the start of each touch event, so it holds the
     * position before that event's move, and onKeyboardHidden can restore it.
     */
    float captionY = 0;

    /**
     * The letters left (35 minus length). It goes negative once the caption is over the limit.
     */
    protected int lettersLeft = 35;

    /**
     * Raw screen y of the last touch point, relative to which the next move delta is measured.
     */
    float lastCaptionTouchY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Until the caption has been touched once (the touch listener sets this flag), each resume
        // shows the empty caption with its hint, centred on screen.
        if (!PreferenceUtils.getBoolean(this, "caption_view_seen")) {
            setCaptionVisible(true);
            editTextCaptionView.setHint(getString(R.string.caption_view_hint));
            ScreenUtils.hideKeyboard(editTextCaptionView, this);
            // The caption is centred only after layout; the listener removes itself first so it
            // runs once per registration.
            editTextCaptionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16, so older devices use
                    // the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        editTextCaptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        editTextCaptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    setCaptionY(screenHeight / 2);
                }
            });
        }

        // The remaining-letter counter is visible only while the keyboard is up.
        captionViewNumberOfLetters.setVisibility(keyboardVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (keyboardVisible)
            ScreenUtils.hideKeyboard(editTextCaptionView, this);
    }

    protected void setCaptionVisible(boolean visible) {
        if (visible)
            editTextCaptionView.setVisibility(View.VISIBLE);
        else
            editTextCaptionView.setVisibility(View.GONE);
    }

    protected void setCaptionY(float y) {
        editTextCaptionView.setY(y);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        // An empty caption is hidden when the keyboard closes; a non-empty one stays where it is.
        setCaptionVisible(!editTextCaptionView.getText().toString().isEmpty());

        // If the caption has been touched, it goes back to the top y recorded at the last touch
        // event, undoing the lift made in onKeyboardShown.
        if (keyboardVisible) {
            if (touched) {
                setCaptionY(captionY);
            }
        }

        editTextCaptionView.clearFocus();
        editTextCaptionView.setCursorVisible(false);
        // With the caption over the limit, lettersLeft is negative, so the counter stays visible as
        // a warning.
        captionViewNumberOfLetters.setVisibility(lettersLeft >= 0 ? View.INVISIBLE : View.VISIBLE);

        // Counts as a caption entry each time the keyboard closes on non-empty text.
        if (!editTextCaptionView.getText().toString().isEmpty())
            AnalyticsTracker.trackCaptionEntered();
    }

    @Override
    protected void onKeyboardShown() {
        setCaptionVisible(true);
        editTextCaptionView.requestFocus();
        editTextCaptionView.setCursorVisible(true);
        // Posted so the caption has been measured; the bottom of the caption then meets the top of
        // the keyboard, e.g. screenHeight 1920, keyboardHeight 800 and height 120 give y = 1000.
        editTextCaptionView.post(new Runnable() {
            @Override
            public void run() {
                setCaptionY((screenHeight - (keyboardHeight + editTextCaptionView.getMeasuredHeight())));
            }
        });
        captionViewNumberOfLetters.setVisibility(View.VISIBLE);
        // Clears the first-use hint so it does not show behind typing.
        editTextCaptionView.setHint("");
    }

    @OnClick(R.id.buttonShowCaptionView)
    public void showCaptionViewOnClick() {
        // With an empty caption, the first use always opens the keyboard; after that, the button
        // toggles by whether the caption is on screen. With text, it toggles by keyboard state.
        if (editTextCaptionView.getText().toString().isEmpty()) {
            if (!PreferenceUtils.getBoolean(this,
                    "caption_view_seen")) {
                ScreenUtils.showKeyboard(this);
            } else if (editTextCaptionView.isShown()) {
                ScreenUtils.hideKeyboard(editTextCaptionView, this);
            } else {
                ScreenUtils.showKeyboard(this);
            }
        } else {
            if (keyboardVisible) {
                ScreenUtils.hideKeyboard(editTextCaptionView, this);
            } else {
                ScreenUtils.showKeyboard(this);
            }
        }
    }

    @OnClick(R.id.imageButtonDownloadMedia)
    public void onDownloadMediaClick() {
        // The file name has minute resolution, so two saves within the same minute get the same
        // name.
        SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
        String timeStamp = s.format(new Date());

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Media goes in a Fling folder at the root of external storage, created with any missing
        // parents before saveMedia runs.
        File f = new File(root + "/Fling");
        if (!f.exists()) {
            f.mkdirs();
        }

        saveMedia(timeStamp, f);
    }

    /**
     * Subclasses write their own media into the directory, using the timestamp as the file name.
     */
    protected abstract void saveMedia(String fileName, File directory);

    /**
     * Styles the caption, hooks up the touch and text listeners, and leaves the caption hidden at
     * mid-screen; it expects the bound views and screenHeight to be ready.
     */
    protected void addScrollLayoutListener () {
        // A tap anywhere on the media layout acts like the caption button.
        layoutBeforeSendingMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCaptionViewOnClick();
            }
        });

        captionPadding = ScreenUtils.dpToPx(20, SendImageVideoFlingActivity.this);
        editTextCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                ScreenUtils.getDimensionDp(this, R.dimen.caption_view_text_size));
        editTextCaptionView.setPadding(captionPadding, 0, captionPadding, 0);
        // The height is 1.7 times the text size in pixels, e.g. a 40 px text size gives 68 px; it
        // is set again after each edit as the text size changes.
        editTextCaptionView.getLayoutParams().height =
                (int) (editTextCaptionView.getTextSize() * 1.7f);
        editTextCaptionView.setSingleLine(true);
        editTextCaptionView.setTypeface(FontUtils.getTypeface(this, 2));
        editTextCaptionView.setTextColor(getResources().getColor(android.R.color.white));
        editTextCaptionView.setGravity(Gravity.CENTER);
        editTextCaptionView.setHintTextColor(getResources().getColor(android.R.color.white));
        ScreenUtils.setBackground(editTextCaptionView,
                getResources().getDrawable(R.drawable.my_caption_view_background));

        editTextCaptionView.setGravity(Gravity.CENTER);
        // The caption takes every touch event itself, which is how the listener below can both
        // drag it and place the cursor.
        editTextCaptionView.setOnTouchListener(touchListener);

        setCaptionY(screenHeight / 2);
        setCaptionVisible(false);
        editTextCaptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted in chars; e.g. 38 chars give -3, which turns the counter red
                // and hides the send button until the caption is 35 chars or fewer.
                int numOfLetters = 35 - s.toString().length();
                if (numOfLetters < 0) {
                    ScreenUtils.setBackground(editTextCaptionView, getResources().getDrawable(R.drawable
                            .my_caption_view_background_disabled));
                    captionViewNumberOfLetters.setTextColor(getResources().getColor(R.color
                            .text_fling_letters_error));
                    captionViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenUtils.getDimensionDp(SendImageVideoFlingActivity.this, R.dimen
                                    .send_fling_text_view_num_of_flings_error_hint));

                    buttonSendFling.setVisibility(View.GONE);
                } else {
                    ScreenUtils.setBackground(editTextCaptionView,
                            getResources().getDrawable(R.drawable.my_caption_view_background));
                    captionViewNumberOfLetters.setTextColor(getResources().getColor(android.R.color.white));
                    captionViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenUtils.getDimensionDp(SendImageVideoFlingActivity.this, R.dimen
                            .send_fling_num_letters_font_size));

                    buttonSendFling.setVisibility(View.VISIBLE);
                }

                captionViewNumberOfLetters.setText(String.valueOf(numOfLetters));
                // Stored so onKeyboardHidden can keep the counter visible while the caption is
                // over the limit.
                lettersLeft = numOfLetters;

                editTextCaptionView.getLayoutParams().height =
                        (int) (editTextCaptionView.getTextSize() * 1.7f);
                editTextCaptionView.setPadding(captionPadding, 0, captionPadding, 0);
            }
        });

        // Autofit shrinks the text to fit the caption's width as it grows, stepping in sizes of
        // 0.01.
        AutofitHelper.create(editTextCaptionView)
                .setPrecision(0.01f);
    }

    /**
     * Image path: one upload and no thumbnail, so the success callback sends the fling at once.
     */
    protected void sendMedia(String mediaType, final File mediaFile, final String mediaExtension) {
        uploadAndSend(mediaType, mediaFile, mediaExtension, null, null);
    }

    /**
     * The nulls in thumbnail and videoExtension decide what happens after the upload: both null
     * sends an image; a thumbnail starts a second pass for it; a videoExtension means this is that
     * second pass.
     */
    protected void uploadAndSend(String mediaType, final File mediaFile, final String mediaExtension,
                                 final File thumbnail, final String videoExtension) {
        ApiClient.requestUploadLocation(mediaType, new ApiCallback<UploadsResponseModel>(this, true) {
            @Override
            public void success(UploadsResponseModel responseModel, Response response) {
                // The true flag passed to ApiCallback is read by that class and has no effect in
                // this method.
                uploadMedia(responseModel, response);
            }

            public void uploadMedia(UploadsResponseModel uploadsResponseModel, Response response) {
                // Kept in the shared field because the nested upload callback reads it after the
                // upload ends.
                finalLocation = uploadsResponseModel.getUploads().getFinalLocation();

                TypedFile typedFile = new TypedFile("file", mediaFile);
                // Posts the file to the returned URL with the static fields the upload location
                // requires, with the media type fixed as multipart/form-data.
                ApiClient.uploadFile(uploadsResponseModel.getUploads().getUrl(),
                        new TypedString(uploadsResponseModel.getUploads().getStaticFields()
                                .getKey()),
                        new TypedString("multipart/form-data"),
                        new TypedString(uploadsResponseModel.getUploads().getStaticFields()
                                .getAcl()),
                        new TypedString(uploadsResponseModel.getUploads().getStaticFields()
                                .getAWSAccessKeyId()),
                        new TypedString(uploadsResponseModel.getUploads().getStaticFields()
                                .getPolicy()),
                        new TypedString(uploadsResponseModel.getUploads().getStaticFields()
                                .getSignature()),
                        typedFile, new Callback<Object>() {
                            @Override
                            public void success(Object o, Response response) {
                                // The caption's centre is passed, its top y plus half its height
                                // (an int division, so 121 gives 60).
                                if (thumbnail == null && videoExtension == null) {
                                    sendFling(mediaExtension, finalLocation, editTextCaptionView.getText().toString(),
                                            MathUtils.mapRange(editTextCaptionView.getY() +
                                                    (editTextCaptionView.getHeight()) / 2,
                                                    0, ScreenUtils.getScreenHeight(getApplicationContext()),
                                                    -230.0f,
                                                    230.0f));
                                } else if (thumbnail != null && videoExtension == null) {
                                    // Upload the video's thumbnail next, passing along the video location
                                    uploadAndSend(".jpg", thumbnail,
                                            "Image", null, finalLocation);
                                } else if (videoExtension != null) {

                                    // Here videoExtension holds the video's location and
                                    // finalLocation the thumbnail's.
                                    saveFling("Video", videoExtension, finalLocation,
                                            editTextCaptionView.getText().toString(),
                                            MathUtils.mapRange(editTextCaptionView.getY() +
                                                            (editTextCaptionView.getHeight()) / 2, 0,
                                                    ScreenUtils.getScreenHeight(getApplicationContext()),
                                                    -230.0f,
                                                    230.0f));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // The Retrofit error message is appended straight to the localised
                                // failure text.
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.toast_failure_uploading_media) +
                                                error.getMessage(), Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
            }

            // Runs when the upload location cannot be fetched: the media, thumbnail and caption
            // are saved through saveMediaFlings, the screen closes, and the map is shown again.
            @Override
            public String handleError(RetrofitError error) {
                // Unlike the success paths, this one passes the caption's top y, not its centre.
                saveMediaFlings(mediaFile, mediaExtension, thumbnail,
                        editTextCaptionView.getText().toString(),
                        MathUtils.mapRange(editTextCaptionView.getY(), 0,
                        ScreenUtils.getScreenHeight(getApplicationContext()), -230.0f,
                                230.0f));

                finish();
                bus.post(new MapClickedEvent(true));
                return super.handleError(error);
            }
        });
    }

    // Dragging moves the caption vertically; a tap places the cursor or opens the keyboard
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Any touch marks the caption as seen, so later resumes skip the centred hint.
            PreferenceUtils.putBoolean(SendImageVideoFlingActivity.this,
                    "caption_view_seen", true);
            editTextCaptionView.setHint("");

            captionY = editTextCaptionView.getY();

            touched = true;

            // Masking removes the pointer-index bits, so multi-touch down and up actions fall
            // through to no case.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastCaptionTouchY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release without a drag is a tap: with the keyboard closed it opens it and
                    // puts the cursor at the end; with it open it puts the cursor where the finger
                    // lifted.
                    if (!dragging) {
                        if (!keyboardVisible) {
                            ScreenUtils.showKeyboard(SendImageVideoFlingActivity.this);
                            editTextCaptionView.setSelection(
                                    editTextCaptionView.getText().length());
                        } else {
                            EditText widget = (EditText) v;
                            Layout layout = widget.getLayout();
                            if (layout != null) {
                                // The touch is in view coordinates, so the scroll offset is added
                                // before it is mapped to a character offset.
                                float x = event.getX() + editTextCaptionView.getScrollX();
                                float y = event.getY() + editTextCaptionView.getScrollY();

                                int line = layout.getLineForVertical((int) y);
                                int offset = layout.getOffsetForHorizontal(line, x);

                                editTextCaptionView.setSelection(offset);
                            }
                        }
                    }

                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // An empty caption cannot be dragged.
                    if (!editTextCaptionView.getText().toString().isEmpty()) {
                        float dragDeltaY = event.getRawY() - lastCaptionTouchY;
                        if (Math.abs(dragDeltaY) > touchSlop) {
                            dragging = true;
                        }

                        // Each move is applied only if the caption stays within 0..screenHeight.
                        // lastCaptionTouchY advances only on applied moves, so a blocked move
                        // adds to the next delta.
                        if (dragging &&
                                editTextCaptionView.getY() + dragDeltaY >= 0 &&
                                editTextCaptionView.getY() + dragDeltaY +
                                        editTextCaptionView.getHeight() <= screenHeight) {
                            // Dragging closes the keyboard so the caption can move freely over the
                            // media.
                            ScreenUtils.hideKeyboard(v, SendImageVideoFlingActivity.this);
                            // Moves the view through the nineoldandroids helper, by the delta
                            // since the last move that was applied.
                            com.nineoldandroids.view.ViewHelper.setY(editTextCaptionView, dragDeltaY + editTextCaptionView.getY());
                            lastCaptionTouchY = event.getRawY();
                        }
                    }
                    break;
            }
            // Redraws the media layout so it reflects the caption's new position.
            layoutBeforeSendingMedia.invalidate();
            // Consuming every event stops EditText's own touch handling, so cursor placement and
            // opening the keyboard are done here.
            return true;
        }
    };
}
