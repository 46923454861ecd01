/*
 * Shows a GIF fling in an ImageView that the displayer owns. display hands the source to Glide
 * with a target that loops the GIF forever, and the listener is told once Glide delivers the
 * drawable. hide stops the animation and hides the view but leaves the drawable in it.
 */
package com.elrovex.fling.views.flingDisplayer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.elrovex.fling.db.models.FlingDbModel;

/**
 * Shows a GIF fling full screen, playing in a loop. The caption is drawn without a bar.
 */
public class GifFlingDisplayer extends FlingDisplayer {

    private final ImageView imageView;

    public GifFlingDisplayer(Activity activity) {
        super(activity);
        imageView = new ImageView(activity);
        // CENTER_CROP fills the whole view and crops the GIF's edges when its aspect ratio differs
        // from the view's.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void display(FlingDbModel fling, final FlingDisplayListener listener) {
        Glide.with(activity)
                .load(getSource(fling))
                .into(new GlideDrawableImageViewTarget(imageView, GifDrawable.LOOP_FOREVER) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        // The super call puts the drawable into the view and starts its looping,
                        // so the listener hears only after the GIF is set.
                        super.onResourceReady(resource, animation);
                        listener.onDisplayShown(true);
                    }
                });
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void hide() {
        Drawable drawable = imageView.getDrawable();
        // Only a GIF drawable can be stopped. A null drawable fails instanceof, so an empty view
        // skips this step.
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).stop();
        }
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * A GIF has no bar, so bar height and centre are ignored.
     */
    @Override
    public void setBarHeight(int barHeight) {
    }

    @Override
    public void setCenterY(float centerY) {
    }
}
