package com.elrovex.fling.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.elrovex.fling.activities.ChatActivity;

/**
 * Thumbnail of a fling in the chat: the image fills the view (cropped to it) and, when the fling
 * has a caption, the chat's gradient bar is drawn across it, gradientHeight high and centred on
 * centerY. current is the thumbnail that got an image last; the chat drops it when it pauses.
 */
public class ChatViewState extends View {

    public static ChatViewState current;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap thumbnail;
    private int gradientHeight;
    private float centerY;
    private boolean drawGradientBarChat = false;

    public ChatViewState(Context context) {
        super(context);
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        current = this;
        invalidate();
    }

    public void setGradientHeight(int gradientHeight) {
        this.gradientHeight = gradientHeight;
        invalidate();
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
        invalidate();
    }

    public void setDrawGradientBarChat(boolean drawGradientBarChat) {
        this.drawGradientBarChat = drawGradientBarChat;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (thumbnail != null) {
            // Scaled to cover the view; the overflow is cut evenly on both sides.
            float scale = Math.max((float) getWidth() / thumbnail.getWidth(), (float) getHeight() / thumbnail.getHeight());
            float width = scale * thumbnail.getWidth();
            float height = scale * thumbnail.getHeight();
            float left = (getWidth() - width) / 2;
            float top = (getHeight() - height) / 2;
            canvas.drawBitmap(thumbnail, null, new RectF(left, top, left + width, top + height), paint);
        }
        if (drawGradientBarChat && ChatActivity.gradientBitmap != null) {
            Rect bar = new Rect(0, (int) (centerY - gradientHeight / 2f), getWidth(), (int) (centerY + gradientHeight / 2f));
            canvas.drawBitmap(ChatActivity.gradientBitmap, null, bar, paint);
        }
    }
}
