/*
 * Backs the chat ListView with an in-memory list of messages. New messages are appended, and older
 * local or archived pages are inserted at the front. Every change path goes through the overridden
 * notifyDataSetChanged, which first recomputes which rows show a date. Each row's view type
 * encodes both message kind and sender side. A recycled row therefore always has the bubble layout
 * and inserted media view that its ViewHolder built for that kind. Touching a fling tells the two
 * ChatActivity hosts to show the preview and to stop the list from intercepting the gesture.
 */
package com.elrovex.fling.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.Target;
import com.elrovex.fling.R;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.CustomImageRelativeLayout;
import com.elrovex.fling.views.CustomTextFlingLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Messages of the open chat, oldest first. A message is a text (type 0), a fling (type 1: photo,
 * video or text by its media type) or a sticker (any other type), in a bubble on the right when
 * the user sent it and on the left otherwise. Holding a fling shows it full screen in the chat
 * until it is released; meanwhile the list does not scroll. A message sent by the user that did
 * not go out shows the alert icon, and the date shows above the first message of each day.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Kinds are 0 to 2 and are combined with the side into a view type. For example, a sticker (2)
     * from the other person is 2*2+1 = 5.
     */
    private static final int KIND_TEXT = 0;
    private static final int KIND_FLING = 1;
    private static final int KIND_STICKER = 2;

    /**
     * The context is used to inflate rows, build the inserted fling and sticker views, convert dp
     * to pixels and start Glide loads.
     */
    private final Context context;
    /**
     * Receives showMessage and hideMessage while a fling is held.
     */
    private final ChatActivity previewHost;
    /**
     * Receives setListDisallowIntercept, which keeps the list from scrolling during a hold.
     */
    private final ChatActivity listHost;
    private final LayoutInflater inflater;
    /**
     * Ordered oldest first. A message's position here is also its item id.
     */
    private final List<ChatMessageDbModel> messages = new ArrayList<>();
    /**
     * Shows day, short month name, year and 24-hour time in the device locale. It is used only for
     * rows whose date is visible.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());

    /**
     * The adapter starts empty; rows appear only after one of the add methods runs.
     */
    public ChatMessageAdapter(Context context, ChatActivity previewHost, ChatActivity listHost) {
        this.context = context;
        this.previewHost = previewHost;
        this.listHost = listHost;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The message is appended at the end as the newest. Its date visibility is worked out together
     * with the rest in notifyDataSetChanged.
     */
    public void addMessage(ChatMessageDbModel message) {
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * A local page, newest first, goes above the messages shown.
     */
    public void addOlderMessages(List<ChatMessageDbModel> olderMessages) {
        // The page is copied before reversing so the caller's list keeps its order. For example, a
        // page [m3, m2, m1] becomes [m1, m2, m3] and is placed before the current first message.
        List<ChatMessageDbModel> page = new ArrayList<>(olderMessages);
        Collections.reverse(page);
        messages.addAll(0, page);
        notifyDataSetChanged();
    }

    /**
     * An archive page, oldest first, goes above the messages shown.
     */
    public void addArchivedMessages(ArrayList<ChatMessageDbModel> archivedMessages) {
        // No reversal is done because archive pages already arrive oldest first; they are inserted
        // as given.
        messages.addAll(0, archivedMessages);
        notifyDataSetChanged();
    }

    /**
     * Recomputing before super keeps isDateVisible in step with every insert. A prepended page can
     * change whether the previously first message still needs its date.
     */
    @Override
    public void notifyDataSetChanged() {
        updateDateVisibility();
        super.notifyDataSetChanged();
    }

    /**
     * Walks the list oldest first and marks a message when its received day differs from that of
     * the last dated message before it. For example, with days A, A, (no date), B the flags are
     * true, false, false, true. The days are compared by year and DAY_OF_YEAR in the default time
     * zone.
     */
    private void updateDateVisibility() {
        Calendar previous = null;
        for (ChatMessageDbModel message : messages) {
            Calendar day = null;
            // A message without a received time never shows a date. It also leaves previous
            // unchanged, so the next dated message is compared with the one before the gap.
            if (message.getReceivedAt() != null) {
                day = Calendar.getInstance();
                day.setTime(message.getReceivedAt());
            }
            // The first dated message always shows its date, because previous is still null at
            // that point.
            message.isDateVisible = day != null && (previous == null
                    || previous.get(Calendar.YEAR) != day.get(Calendar.YEAR)
                    || previous.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR));
            if (day != null) {
                previous = day;
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts by the page size whenever older messages are
        // inserted in front.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Six view types: three kinds times two sides.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessageDbModel message = messages.get(position);
        // Sent messages take the even type and received ones the odd type. For example, a text
        // from the user is 0 and a fling from the other person is 3.
        return kindOf(message) * 2 + (message.isSender() ? 0 : 1);
    }

    /**
     * Type 0 is text, 1 is fling, and every other value, including unexpected ones, is treated as
     * a sticker.
     */
    private static int kindOf(ChatMessageDbModel message) {
        if (message.getMessageType() == 0) {
            return KIND_TEXT;
        } else if (message.getMessageType() == 1) {
            return KIND_FLING;
        }
        return KIND_STICKER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessageDbModel message = messages.get(position);
        ViewHolder holder;
        // ListView recycles only views of the same view type. Since the type encodes both kind and
        // side, a convertView always has the right layout and holder.
        if (convertView == null) {
            convertView = inflater.inflate(message.isSender() ? R.layout.row_chat_message_local : R.layout.row_chat_message_other, parent, false);
            // The holder is built once per row view and rearranges the bubble for its kind.
            holder = new ViewHolder(convertView, kindOf(message));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // holder.kind always equals this message's kind, because recycling never crosses view
        // types.
        switch (holder.kind) {
            case KIND_TEXT:
                holder.text.setText(message.getMessageBody());
                break;
            case KIND_FLING:
                bindFling(holder, message);
                break;
            default:
                bindSticker(holder, message);
        }

        // icon is null when the inflated layout has no row_chat_message_icon view, so only rows
        // that have it get the alert state.
        if (holder.icon != null) {
            holder.icon.setVisibility(message.isSent() ? View.GONE : View.VISIBLE);
        }
        // isDateVisible is only true for messages with a received time, so the format call never
        // gets null.
        if (message.isDateVisible) {
            holder.time.setText(dateFormat.format(message.getReceivedAt()));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Photo and video flings show their thumbnail (a video's own image when there is one), text
     * flings their text.
     */
    private void bindFling(ViewHolder holder, final ChatMessageDbModel message) {
        // Media types 1 and 2 use the image layout; any other value falls through to the text
        // layout.
        if (message.getflingMediaType() == 1 || message.getflingMediaType() == 2) {
            String thumbnail = message.getflingMediaType() == 2 ? message.getFlingThumbnailUrl() : message.getUrl();
            holder.textFling.setVisibility(View.GONE);
            holder.imageFling.setVisibility(View.VISIBLE);
            holder.imageFling.setMedia(true, thumbnail, message.getMessageBody(), message.getFlingCaptionY());
        } else {
            // A recycled row may still hold a previous image fling, so the image layout is cleared
            // before it is hidden.
            holder.imageFling.setMedia(true, null, null, null);
            holder.imageFling.setVisibility(View.GONE);
            holder.textFling.setVisibility(View.VISIBLE);
            holder.textFling.setText(message.getMessageBody());
        }

        // The listener is set on every bind so that it captures the message currently shown in the
        // row, not the one the row was built for.
        holder.media.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Intercepting is disallowed first, so the list does not take the gesture
                        // as a scroll and cancel the hold while the preview is open.
                        listHost.setListDisallowIntercept(true);
                        previewHost.showMessage(message);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The preview is hidden on both release and cancel, then scrolling is
                        // allowed again. Skipping either step would leave the preview open or the
                        // list frozen.
                        previewHost.hideMessage(message);
                        listHost.setListDisallowIntercept(false);
                        break;
                }
                // Returning true claims the gesture, which is what makes the later UP or CANCEL
                // events come to this view.
                return true;
            }
        });
    }

    /**
     * The stickers of the sticker panel are in the app; any other sticker is loaded from its URL.
     */
    private void bindSticker(ViewHolder holder, ChatMessageDbModel message) {
        String url = message.getUrl();
        // emojiUrls and emojiResIds are read by the same index, so a matching URL selects the
        // drawable at that position.
        for (int i = 0; i < ChatActivity.emojiUrls.length; i++) {
            if (ChatActivity.emojiUrls[i].equals(url)) {
                // A Glide load still pending from an earlier binding of this recycled row is
                // cleared. Otherwise it could finish later and replace the local sticker.
                Request pending = holder.stickerLoad != null ? holder.stickerLoad.getRequest() : null;
                if (pending != null) {
                    pending.clear();
                }
                // Nulling the handle means later binds of this row find no request left to clear.
                holder.stickerLoad = null;
                holder.sticker.setImageResource(ChatActivity.emojiResIds[i]);
                return;
            }
        }
        // Glide clears an earlier request on the same ImageView when it starts this one. The
        // handle is kept so a later local sticker can cancel it.
        holder.stickerLoad = Glide.with(context).load(url).into(holder.sticker);
    }

    /**
     * The bubble layout's text view shows texts; flings and stickers take its place.
     */
    private class ViewHolder {
        /**
         * media, imageFling and textFling are set only for fling rows, and sticker only for
         * sticker rows. They stay null for the other kinds.
         */
        final int kind;
        final TextView text;
        final TextView time;
        final View icon;
        ViewGroup media;
        CustomImageRelativeLayout imageFling;
        CustomTextFlingLinearLayout textFling;
        ImageView sticker;
        Target<?> stickerLoad;

        /**
         * Text rows keep the layout as inflated. Other kinds hide the text view and insert their
         * own view at its index in the bubble, so the new view takes its place.
         */
        ViewHolder(View row, int kind) {
            this.kind = kind;
            text = (TextView) row.findViewById(R.id.row_chat_message_text);
            time = (TextView) row.findViewById(R.id.row_chat_message_time);
            icon = row.findViewById(R.id.row_chat_message_icon);

            if (kind == KIND_TEXT) {
                return;
            }
            ViewGroup bubble = (ViewGroup) text.getParent();
            // The index is read before the insert. Adding at that index puts the new view where
            // the text was and pushes the hidden text one slot later.
            int index = bubble.indexOfChild(text);
            text.setVisibility(View.GONE);
            if (kind == KIND_FLING) {
                media = new FrameLayout(context);
                imageFling = new CustomImageRelativeLayout(context);
                textFling = new CustomTextFlingLinearLayout(context);
                // Image flings use a fixed 125 by 184 dp frame, and text flings wrap their content
                // in the same FrameLayout on top.
                media.addView(imageFling, new FrameLayout.LayoutParams(ScreenUtils.dpToPx(125, context), ScreenUtils.dpToPx(184, context)));
                media.addView(textFling, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bubble.addView(media, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                sticker = new ImageView(context);
                // Stickers get a square of 96 dp converted to pixels for the current screen.
                int size = ScreenUtils.dpToPx(96, context);
                bubble.addView(sticker, index, new ViewGroup.LayoutParams(size, size));
            }
        }
    }
}
