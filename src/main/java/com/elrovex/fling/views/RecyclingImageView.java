package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elrovex.fling.utils.PictureDrawable;

/**
 * ImageView that flags each PictureDrawable it shows as in use, and clears that flag once the
 * drawable is replaced or the view is detached.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        // The old drawable must be read before super replaces it.
        final Drawable oldDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(newDrawable);

        // Set recycling to true for the new drawable
        setRecycling(newDrawable, true);
        // Set recycling to false for the old drawable
        setRecycling(oldDrawable, false);
    }

    /**
     * Recurses into every layer of a LayerDrawable. Any other drawable type, and null, is ignored.
     */
    private static void setRecycling(Drawable drawable, boolean recycling) {
        if (drawable instanceof PictureDrawable) {
            ((PictureDrawable) drawable).setInUse(recycling);
        } else if (drawable instanceof LayerDrawable) {
            // If the drawable is a LayerDrawable then we recurse through the layers
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                setRecycling(layerDrawable.getDrawable(i), recycling);
            }
        }
    }
}
