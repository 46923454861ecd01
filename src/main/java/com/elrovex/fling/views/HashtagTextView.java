/*
 * Shows caption text in which hashtags found by the Twitter Extractor become coloured clickable
 * spans and the remaining text becomes white caption spans. setText appends a zero-width space and
 * a newline, lays the spans over the result and hands it to the TextView. Touches go through an
 * internal OnTouchListener that maps the touch point to a character offset and fires the span
 * found there. Any other listener passed to setOnTouchListener is stored and receives the touches
 * that fall on no span. Taps are reported through OnHashtagClickListener, either as a lowercased
 * hashtag or as a caption click.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.twitter.Extractor;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.Hashtag;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView which detects hashtags and handles click on them
 *
 */
public class HashtagTextView extends TextViewWithFont {

    public interface OnHashtagClickListener {
        void onHashTagClick(String hashTag);
        void onCaptionClick();
    }

    // region fields
    /**
     * external OnTouchListener which is directly set via setOnTouchListener method - we use it to also clicks on pure caption
     */
    private OnTouchListener externalTouchListener;

    private OnHashtagClickListener hashtagClickListener;

    /**
     * OnTouchListener which is set to super class - it handles touches on hashtags
     */
    private final OnTouchListener hackyTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The cast holds because this listener is only attached to this view, from the
            // constructor.
            TextView widget = (TextView) v;
            Object text = widget.getText();
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;

                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to text layout coordinates by removing padding and
                    // adding the scroll offset; for example, a touch at x=50 with 10px total left
                    // padding and no scroll maps to x=40.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    // Only the first span at the offset is used. DOWN is consumed so that the
                    // matching UP arrives, and the click runs on UP.
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        } else if (action == MotionEvent.ACTION_DOWN) {

                            return true;
                        }
                        return true;
                    }
                }
            }
            // no span handled the touch, so pass it to the external listener
            if(externalTouchListener != null){
                externalTouchListener.onTouch(v, event);
            }

            // Always returns true, so the TextView's own touch handling and movement method never
            // receive the event.
            return true;
        }
    };
    // endregion

	public HashtagTextView(final Context context, final String fontType) {
		super(context, fontType);
        
        // Goes through the override below, which passes only this internal listener to the
        // superclass.
        setOnTouchListener(hackyTouchListener);
    }

    /**
     * detect hashtags in text and create spannable from text such hashtags are clickable spans
     * @param text arbitrary text which MAY contain hashtags
     * @param tags list of hashtags
     */
    public void setText(final CharSequence text, final ArrayList<Hashtag> tags) {
        // Span ends are exclusive. For "Nice #sun day" (13 chars, 15 after appending), a hashtag
        // at 5..9 gives a caption span 0..4 ("Nice") and 9..13 (" day"), and the appended
        // characters get no caption span.
        CharSequence concatenatedText = TextUtils.concat(text, "\u200B\n");
        List<Extractor.Entity> entities = new Extractor().extractHashtagsWithIndices(concatenatedText.toString());
        final SpannableString spannableText = new SpannableString(concatenatedText);
        boolean hashTagsExist = false;
        if (entities != null && entities.size() > 0) {
            for (final Extractor.Entity hashtag : entities) {
                hashTagsExist = true;

                // Each span captures its own entity, so a click reports that hashtag's value in
                // lowercase.
                spannableText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        widget.invalidate();

                        if (hashtagClickListener != null) {
                            hashtagClickListener.onHashTagClick(hashtag.getValue().toLowerCase());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) { // override updateDrawState
                        ds.setColor(getContext().getResources().getColor(R.color.hashtag_highlight));
                    }
                }, hashtag.getStart(), hashtag.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Both branches make the view clickable and set LinkMovementMethod; they differ only in
        // how the caption spans are laid out.
        if(hashTagsExist){
            setClickable(true);
            setMovementMethod(LinkMovementMethod.getInstance());
            setClickableSpannableOnNonHashtagText(entities, spannableText);
            super.setText(spannableText, BufferType.SPANNABLE);
        }
        else{
            setClickable(true);
            setMovementMethod(LinkMovementMethod.getInstance());
            // With no hashtags, a single caption span covers 0 to length-1, which is everything
            // but the trailing newline.
            setNonHashTagSpan(0, spannableText.length() - 1, spannableText);
            super.setText(spannableText, BufferType.SPANNABLE);
        }
    }

    /**
     * Requires a non-empty entity list in ascending text order; it is only called when at least
     * one hashtag was found.
     */
    private void setClickableSpannableOnNonHashtagText(final List<Extractor.Entity> entities, final SpannableString spannableText) {
        if(entities.get(0).getStart() > 0){
            // The end index start-1 is exclusive, so the character just before each hashtag,
            // typically a space, gets no caption span.
            setNonHashTagSpan(0, entities.get(0).getStart() - 1, spannableText);
        }

        // The limit length-2 is the end of the original text, so trailing text is covered up to
        // its last character but not the appended pair.
        if(entities.get(entities.size() - 1).getEnd() < spannableText.length()-2){
            setNonHashTagSpan(entities.get(entities.size() - 1).getEnd(), spannableText.length()-2, spannableText);
        }

        // Fills the gap between each pair of consecutive hashtags, again leaving out the character
        // just before the next hashtag.
        for (int i = 0; i < entities.size()-1; i++) {
            setNonHashTagSpan(entities.get(i).getEnd(), entities.get(i+1).getStart() - 1, spannableText);
        }

    }

    private void setNonHashTagSpan(final int startIndex, final int endIndex, final SpannableString spannableText) {
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                widget.invalidate();

                if (hashtagClickListener != null) {
                    hashtagClickListener.onCaptionClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) { // override updateDrawState
                ds.setColor(getContext().getResources().getColor(R.color.white));
            }
        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // only the internal listener goes to the super class, any other one is kept as the external listener
        if (l == hackyTouchListener) {
            super.setOnTouchListener(l);
        } else {
            externalTouchListener = l;
        }
    }

    public void setOnHashtagClickListener(OnHashtagClickListener listener) {
        hashtagClickListener = listener;
    }

}
