package com.elrovex.fling.features.notifications;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod that also delivers long presses to LongClickableSpan. Holding a span for the
 * long-press timeout calls its onLongClick, and the release that follows does not also click it. A
 * shorter tap clicks it as usual.
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod {

    private static LongClickLinkMovementMethod instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingLongClick;
    /**
     * Set when the long press has fired, so the release of the same touch is swallowed.
     */
    private boolean longClicked = false;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LongClickLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            cancelLongClick();
            longClicked = false;

            LongClickableSpan[] spans = spansAt(widget, buffer, event);
            if (spans.length != 0) {
                final LongClickableSpan span = spans[0];
                Selection.setSelection(buffer, buffer.getSpanStart(span), buffer.getSpanEnd(span));
                pendingLongClick = new Runnable() {
                    @Override
                    public void run() {
                        pendingLongClick = null;
                        longClicked = true;
                        span.onLongClick(widget);
                    }
                };
                handler.postDelayed(pendingLongClick, ViewConfiguration.getLongPressTimeout());
            }
        } else if (action == MotionEvent.ACTION_UP) {
            cancelLongClick();
            if (longClicked) {
                longClicked = false;
                Selection.removeSelection(buffer);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            cancelLongClick();
            longClicked = false;
        } else if (action == MotionEvent.ACTION_MOVE && pendingLongClick != null) {
            // Leaving the span's text cancels the pending long press.
            if (spansAt(widget, buffer, event).length == 0) {
                cancelLongClick();
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private void cancelLongClick() {
        if (pendingLongClick != null) {
            handler.removeCallbacks(pendingLongClick);
            pendingLongClick = null;
        }
    }

    /**
     * The LongClickableSpans under the touch, found the way LinkMovementMethod finds its links.
     */
    private static LongClickableSpan[] spansAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        return buffer.getSpans(off, off, LongClickableSpan.class);
    }
}
