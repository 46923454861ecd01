/*
 * An ImageView that, once it has a drawable, takes the height it is offered and sets its width to
 * that height times 1.496875, rounded; e.g. 320px tall gives 479px wide. Without a drawable it
 * measures as usual.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MapView extends ImageView {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();

        if (d != null) {
            int expHeight = MeasureSpec.getSize(heightMeasureSpec);
            int expWidth = (int)Math.round(expHeight*1.496875);

            setMeasuredDimension(expWidth, expHeight);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
