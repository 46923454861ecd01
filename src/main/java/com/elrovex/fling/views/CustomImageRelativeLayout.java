/*
 * Shows a chat media thumbnail in a fixed-size gradient image view, with an optional single-line
 * caption drawn over it. setMedia chooses between two images. With no URL it shows a shared
 * default video thumbnail. Otherwise it starts a Glide bitmap load from a remote URL or a local
 * path, and applies the bitmap and caption in a posted runnable so measured sizes are available.
 * The newest Glide target is kept in a field, so each call cancels the previous load and a late
 * result from an older load is dropped. Two static flags change the behaviour of every instance at
 * once.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.ChatActivity;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.utils.AttributeUtils;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.MathUtils;
import com.elrovex.fling.utils.ScreenUtils;

public class CustomImageRelativeLayout extends RelativeLayout {

    /**
     * Static, so setting it affects every instance; when true, setMedia does not put the default
     * thumbnail in place before a URL load starts.
     */
    public static boolean defaultThumbnailMode = false;
    /**
     * Static switch read by setMedia: when false, a non-null URL loads nothing and only the
     * caption is hidden.
     */
    public static boolean loadEnabled = true;

    ChatViewState gradientImage;
    TextView captionView;
    FlingDbModel model;
    int padding;
    Double captionY = null;
    private String captionText = null;
    private Context context;
    private int layoutStyle;
    FlingPreviewListener loadListener = null;
    /**
     * Target of the newest Glide load, or null; setMedia clears it before reassigning it, and the
     * success callback compares against it to ignore superseded results.
     */
    private SimpleTarget<Bitmap> imageTarget = null;

    /**
     * The one-argument constructor leaves layoutStyle at 0, so these instances get the black
     * background and the fixed caption text size.
     */
    public CustomImageRelativeLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CustomImageRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        layoutStyle = AttributeUtils.getLayoutStyle(context, attrs);
        initViews();
    }

    public CustomImageRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        layoutStyle = AttributeUtils.getLayoutStyle(context, attrs);
        initViews();
    }

    private void initViews(){
        // Caption side padding; createCaptionView replaces this 3dp value with 5dp for any layout
        // style other than 0, and setCaptionY reapplies whichever value is left.
        padding = ScreenUtils.dpToPx(3, context);
        if(layoutStyle == 0){
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }
        // Both views must exist before they are added; the caption is added second so it draws
        // above the image.
        createGradientImage();
        createCaptionView();
        addView(gradientImage);
        addView(captionView);
    }

    private void createGradientImage(){
        gradientImage = new ChatViewState(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dpToPx(125, context),  ScreenUtils.dpToPx(184, context));
        gradientImage.setLayoutParams(layoutParams);
    }

    // Maps the stored caption position (-230..230) onto the image height
    final float computeCaptionOffset(Double captionY){
        // Subtracting half the caption height centres the caption on the mapped point, e.g. a
        // mapped point of 200px with a 51px caption gives a top of 175px (51/2 is 25 in integer
        // division). The measured height is 0 until the image has been laid out, which is why
        // callers defer this call.
        return (float) MathUtils.mapRange(captionY.floatValue(), -230,230, 0, gradientImage.getMeasuredHeight()) - captionView.getLayoutParams().height/2;
    }

    private void createCaptionView(){
        captionView = new CustomFontTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dpToPx(122, context),  ScreenUtils.dpToPx(182, context));
        captionView.setLayoutParams(layoutParams);
        if(layoutStyle == 0) {
            captionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.getDimension(context, R.dimen.caption_view_text_size));
            captionView.setPadding(padding,0,padding,0);
        }else{
            padding = ScreenUtils.dpToPx(5, context);
            captionView.setPadding(padding,0,padding,0);
        }
        // The bar height follows the text size, e.g. a 30px text size gives a 51px bar; setMedia
        // later derives the gradient height and centre from this value.
        captionView.getLayoutParams().height = (int) (captionView.getTextSize()*1.7f);
        captionView.setSingleLine(true);
        captionView.setTypeface(FontUtils.getTypeface(context, 2));
        captionView.setTextColor(context.getResources().getColor(android.R.color.white));
        captionView.setGravity(Gravity.CENTER);
        captionView.setHintTextColor(context.getResources().getColor(android.R.color.white));
        // captionText is still null during construction, so the caption always starts hidden.
        if (captionText == null || captionText.isEmpty()) {
            captionView.setVisibility(View.GONE);
        }
        me.grantland.widget.AutofitHelper.create(captionView).setPrecision(0.01f);
    }

    /**
     * Makes the caption visible even for empty text; callers that want it hidden must set GONE
     * afterwards.
     */
    public void setCaptionText(String text){
        captionText = text;
        captionView.setText(text);
        captionView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores y in the field and positions the caption after a 5 ms post, once the image has a
     * measured height. The runnable reads the field, so a later call changes the value a pending
     * runnable uses. The caption is left GONE here and is shown again by the load-success
     * runnable.
     */
    private void setCaptionY(final Double y) {
        captionY = y;
        captionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (captionY != null) {
                    captionView.setY(computeCaptionOffset(captionY));
                }

                captionView.getLayoutParams().height = (int) (captionView.getTextSize()*1.7f);
                captionView.setVisibility(View.GONE);
                captionView.setPadding(padding,0,padding,0);

            }
        }, 5);
    }

    /**
     * The cropped default bitmap is cached in a static field of ChatActivity and shared by all
     * instances; only a call made while that cache is empty decodes the resource and crops it to
     * 125x185 dp.
     */
    private Bitmap getDefaultThumbnail(){
        Bitmap defaultThumbnailBitmap;
        if(ChatActivity.videoThumbnailBitmap!=null){
            defaultThumbnailBitmap = ChatActivity.videoThumbnailBitmap;
        }else {
            defaultThumbnailBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fling_video_default_thumbnail);
            ChatActivity.videoThumbnailBitmap = centerCrop(defaultThumbnailBitmap, ScreenUtils.dpToPx(185, context), ScreenUtils.dpToPx(125, context));
            defaultThumbnailBitmap = ChatActivity.videoThumbnailBitmap;
        }
        return defaultThumbnailBitmap;
    }


    /**
     * Scales the source by the larger of the two ratios so it covers the target, then centres it
     * and crops the overflow. Example: a 100x200 source into width 125 and height 185 gives scales
     * 1.25 and 0.925. The 1.25 scale yields 125x250, with left 0 and top -32.5, cutting 32.5px
     * from top and bottom. Height comes before width in the parameters.
     */
    public Bitmap centerCrop(Bitmap bitmap, int newHeight, int newWidth) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, null, targetRect, null);

        return dest;
    }

    public void setMedia(boolean preview, String mediaUrl, String mediaCaption, Double mediaY){
        // Glide target size in pixels, converted from 120x180 dp.
        int thumbnailWidth = ScreenUtils.dpToPx(120,context);
        int thumbnailHeight = ScreenUtils.dpToPx(180,context);
        String caption = null;
        // The trimmed caption only decides whether a caption bar is shown; setCaptionText receives
        // the untrimmed text.
        if(mediaCaption!=null && !mediaCaption.isEmpty()){
            caption = mediaCaption.trim();
        }


        // Hidden up front; in the URL branch it becomes visible again only in the load-success
        // runnable.
        captionView.setVisibility(GONE);
        if (mediaUrl == null) {
            // Cancelling the pending load keeps a late bitmap for an earlier URL from replacing
            // the default thumbnail.
            if (imageTarget != null) Glide.clear(imageTarget);
            imageTarget = null;
            gradientImage.setDrawGradientBarChat(false);
            captionView.setText("");
            captionView.setVisibility(View.GONE);
            // The gradient is 90% of the caption bar height, e.g. 45px for a 51px bar, and is
            // centred on the caption's vertical midpoint.
            gradientImage.setGradientHeight((int) (captionView.getLayoutParams().height * 0.9));
            gradientImage.setThumbnail(getDefaultThumbnail());
            gradientImage.setCenterY(captionView.getY() + captionView.getLayoutParams().height / 2);
        }else if(loadEnabled) {
            // Unless default-thumbnail mode is on, the default thumbnail stands in as a
            // placeholder until the real bitmap arrives.
            if(!defaultThumbnailMode){
                gradientImage.setGradientHeight(1);
                gradientImage.setThumbnail(getDefaultThumbnail());
                gradientImage.setVisibility(View.VISIBLE);
            }
            String source = mediaUrl;
            if(!mediaUrl.startsWith("http"))//if we request file from path (offline)
                source = "file://"+mediaUrl;

            if (caption != null && !caption.isEmpty()) {
                gradientImage.setDrawGradientBarChat(true);
                setCaptionText(mediaCaption);
                setCaptionY(mediaY);
            } else {
                captionView.setText("");
                captionView.setVisibility(View.GONE);
                gradientImage.setDrawGradientBarChat(false);
            }
            // onFlingDismissed is only called from the success callback below.
            if(loadListener!=null) loadListener.onPreviewHidden();
            // Clearing the previous target cancels its request before the field is replaced by the
            // new one.
            if (imageTarget != null) Glide.clear(imageTarget);
            imageTarget = Glide.with(context)
                    .load(source)
                    .asBitmap()
                    .dontAnimate()
                    .into(new SimpleTarget<Bitmap>(thumbnailWidth,thumbnailHeight) {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            final SimpleTarget<Bitmap> self = this;
                            gradientImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A newer setMedia call has reassigned imageTarget, so this
                                    // older bitmap is dropped.
                                    if (imageTarget != self) return;
                                    // This runs 10 ms after load success, later than the 5 ms
                                    // caption positioning posted earlier, so the caption's Y is
                                    // already set when the centre is read.
                                    gradientImage.setGradientHeight((int) (captionView.getLayoutParams().height * 0.9));
                                    gradientImage.setThumbnail(bitmap);
                                    gradientImage.setCenterY(captionView.getY() + captionView.getLayoutParams().height / 2);
                                    captionView.setVisibility(View.VISIBLE);
                                }
                            }, 10);
                            // Called synchronously on success, before the posted runnable applies
                            // the bitmap.
                            if(loadListener!=null) loadListener.onFlingDismissed(model);
                            // The whole layout becomes visible once any bitmap has loaded.
                            setVisibility(View.VISIBLE);
                        }
                    });


        }
    }
}
