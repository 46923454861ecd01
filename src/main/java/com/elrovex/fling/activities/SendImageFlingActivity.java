/*
 * Shows an image the user is about to send, with a caption field the user can drag vertically over
 * it, and keeps a gradient bar centred on that caption. The image is decoded from the private file
 * "media_file" during onCreate and handed to the mask view, after the base class has configured
 * the shared views. Drag moves and text edits both end in setCaptionY, which repositions the bar.
 * When the fling animation ends, the same private file is sent as a JPEG, and saveMedia copies it
 * out through SaveImageTask.
 */
package com.elrovex.fling.activities;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.PictureDrawable;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.ViewWithImageMaskAndGradientBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import me.grantland.widget.AutofitHelper;

public class SendImageFlingActivity extends SendImageVideoFlingActivity {

    @Bind(R.id.layoutForDownloadingImage)
    RelativeLayout layoutForDownloadingImage;
    @Bind(R.id.viewWithImageAndGradientBar)
    ViewWithImageMaskAndGradientBar viewWithImageAndGradientBar;

    /**
     * Decoded copy of the private "media_file" image, filled by initSensor and read in onCreate to
     * build the mask.
     */
    private PictureDrawable mediaBitmapDrawable;

    /**
     * Read from the launching intent's "is_user_favourite" extra, false when the extra is absent.
     */
    boolean isUserFavourite;
    /**
     * External-storage path composed by saveMedia.
     */
    String imageFilePath;

    private int initialValue = 52;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife binds, and the bound views must exist before
        // configureViews and addScrollLayoutListener touch them; initSensor must run before
        // setMaskAndBar, which reads the bitmap it loads.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_image_fling);
        ButterKnife.bind(this);
        configureViews();
        addScrollLayoutListener();
        initSensor();

        isUserFavourite = getIntent().getBooleanExtra("is_user_favourite", false);
        // The bar is 80dp tall and starts at half the screen height, matching the caption's
        // starting Y set in addScrollLayoutListener.
        viewWithImageAndGradientBar.setMaskAndBar(mediaBitmapDrawable.getBitmap(), R.drawable.fling_gradient,
                ScreenUtils.getScreenWidth(this), ScreenUtils.dpToPx(80, this), ScreenUtils.getScreenHeight(SendImageFlingActivity.this) / 2);

        editTextCaptionView.setOnTouchListener(new View.OnTouchListener() {

            // Offset between the caption's top and the finger's raw Y, captured on ACTION_DOWN so
            // the caption keeps its grab point while moving.
            float dY;
            boolean dragging = true;

            final SendImageFlingActivity activity = SendImageFlingActivity.this;

            // A confirmed single tap opens the keyboard and puts the cursor after the last
            // character, so a tap edits while a drag moves.
            final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(final MotionEvent event) {
                    ScreenUtils.showKeyboard(activity);
                    editTextCaptionView.setSelection(editTextCaptionView.getText().length());

                    return false;
                }
            };

            final GestureDetector gestureDetector = new GestureDetector(activity, gestureListener);

            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                // Every event goes to the detector first so taps are still recognised, even though
                // onTouch consumes all events by returning true.
                gestureDetector.onTouchEvent(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PreferenceUtils.putBoolean(activity, "caption_view_seen", true);
                    dragging = true;
                    // Example: caption top at 500 and finger at raw Y 520 gives dY = -20; moving
                    // the finger to 620 then places the top at 600.
                    dY = editTextCaptionView.getY() - event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragging = false;
                }


                if (dragging && event.getRawY() > dY) {
                    float firstEditTextPosition = event.getRawY() + dY;

                    // Rejects positions that would put any part of the caption above the top or
                    // below the bottom of the screen.
                    if (firstEditTextPosition > 0.0f && firstEditTextPosition < screenHeight - editTextCaptionView.getHeight()) {

                        float linearEditTextTopY = event.getRawY() + dY;
                        float editTextMiddleY = linearEditTextTopY + (editTextCaptionView.getHeight() / 2.0f);

                        // The caption's middle is mapped from 0..screen height onto -230..230, and
                        // the move is applied only when the result lies within ±200, keeping the
                        // caption out of a band at each end.
                        float positionOfMiddle = (float) MathUtils.mapRange(editTextMiddleY, 0, ScreenUtils.getScreenHeight(activity.getApplicationContext()), -230, 230);

                        if (positionOfMiddle <= 200 && positionOfMiddle >= -200) {
                            activity.setCaptionY(event.getRawY() + dY);
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void setCaptionY(float y) {
        super.setCaptionY(y);

        // Screens taller than 1200 pixels take a different path: the bar centre is taken from an
        // adjusted top rather than from y directly.
        if (ScreenUtils.getScreenHeight(getApplicationContext()) > 1200) {
            // on tall screens the caption top is shifted before placing the gradient bar
            float editTextTopY = y - (float) MathUtils.mapRange(-196, -200, 200, 0, ScreenUtils.getScreenHeight(getApplicationContext()));

            //now is time to correct gradient bar
            float editTextMiddleY = editTextTopY + (editTextCaptionView.getHeight() / 2.0f);
            viewWithImageAndGradientBar.setCenterY(editTextMiddleY);
            // The bar is 90% of the caption height, truncated to int; for example, a 60px caption
            // gives a 54px bar.
            viewWithImageAndGradientBar.setBarHeight((int) (editTextCaptionView.getHeight() * 0.9));
        } else {
            float editTextMiddleY = y + (editTextCaptionView.getHeight() / 2.0f);
            viewWithImageAndGradientBar.setCenterY(editTextMiddleY);
            viewWithImageAndGradientBar.setBarHeight((int) (editTextCaptionView.getHeight() * 0.9));
        }
    }

    @Override
    protected void setCaptionVisible(boolean visible) {
        super.setCaptionVisible(visible);

        // The gradient bar is drawn only while the caption is visible.
        viewWithImageAndGradientBar.setDrawGradientBar(visible);
    }


    @Override
    protected void addScrollLayoutListener() {

        // Tapping the layout shown before sending brings the caption view up.
        layoutBeforeSendingMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCaptionViewOnClick();
            }
        });

        editTextCaptionView.setY(ScreenUtils.getScreenHeight(this) / 2);
        viewWithImageAndGradientBar.setCenterY(editTextCaptionView.getY() + editTextCaptionView.getHeight());
        editTextCaptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getDimensionDp(this, R.dimen.caption_view_text_size));
        // The field height is 1.7 times the text size; for example, 20px text gives a 34px field.
        editTextCaptionView.getLayoutParams().height = (int) (editTextCaptionView.getTextSize() * 1.7f);
        editTextCaptionView.setSingleLine(true);
        editTextCaptionView.setBackgroundColor(Color.TRANSPARENT);
        editTextCaptionView.setTypeface(FontUtils.getTypeface(this, 2));
        editTextCaptionView.setTextColor(getResources().getColor(android.R.color.white));
        editTextCaptionView.setHintTextColor(getResources().getColor(android.R.color.white));
        editTextCaptionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        editTextCaptionView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // letters left of the 35-letter caption limit
                int lettersNum = 35 - s.toString().length();

                if (lettersNum < 0) {
                    captionViewNumberOfLetters
                            .setTextColor(getResources().getColor(R.color.text_fling_letters_error));
                    captionViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenUtils.getDimensionDp(SendImageFlingActivity.this,
                                    R.dimen.send_fling_text_view_num_of_flings_error_hint));
                    buttonSendFling.setVisibility(View.GONE);
                } else {
                    captionViewNumberOfLetters.setTextColor(getResources().getColor(android.R.color.white));
                    captionViewNumberOfLetters.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenUtils.getDimensionDp(SendImageFlingActivity.this, R.dimen.send_fling_num_letters_font_size));
                    buttonSendFling.setVisibility(View.VISIBLE);
                }

                captionViewNumberOfLetters.setText(String.valueOf(lettersNum));
                // lettersLeft can be negative.
                lettersLeft = lettersNum;

                // The height is recomputed after each edit because AutofitHelper can shrink the
                // text size. setCaptionY then re-centres the bar on the resized field.
                editTextCaptionView.getLayoutParams().height = (int) (editTextCaptionView.getTextSize() * 1.7f);
                setCaptionY(editTextCaptionView.getY());
            }
        });

        // Autofit shrinks the single-line caption text to fit its width, stepping in 0.01
        // increments.
        AutofitHelper.create(editTextCaptionView).setPrecision(0.01f);
    }

    @Override
    protected int getMediaType() {

        return 1;
    }

    @Override
    protected void onSwipeReset() {
    }

    @Override
    protected void onSwipeCancelled() {
    }

    @Override
    protected void onFlingAnimationEnd() {
        // Both analytics calls run before the send begins.
        AnalyticsTracker.trackEvent("setDiscarded", null, false);

        AnalyticsTracker.onFlingFinished();
        // The image sent is the same private file that initSensor decoded.
        final File fileTosave = getFileStreamPath("media_file");
        sendMedia(".jpg", fileTosave, "Image");
    }

    @Override
    protected void saveMedia(String mediaExt, File fileFrom) {
        String storageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // mediaExt goes into the name; for example, "abc" gives "Image_abc.jpg".
        String fileName = "Image_" + mediaExt + ".jpg";
        imageFilePath = storageDirectory
                + "/Fling/" + fileName;
        // The target file is created inside fileFrom, while imageFilePath points under the
        // external "Fling" folder.
        File fileTo = new File(fileFrom, fileName);

        // The copy runs asynchronously through SaveImageTask.
        new SaveImageTask(this).execute(fileTo);
    }

    private void initSensor() {
        try {
            // Decodes the whole private "media_file" into a bitmap. On an IOException the stack
            // trace is printed and the drawable is left unset.
            final FileInputStream inStream = openFileInput("media_file");
            this.mediaBitmapDrawable = new PictureDrawable(getResources(), BitmapFactory.decodeStream(inStream));
            inStream.getFD().sync();
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addImageToMediaStore(String imagePath) {
        // Inserts a row into the external images MediaStore, stamped with the current time as the
        // date taken, the JPEG MIME type, and the given path in the DATA column.
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, imagePath);

        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
