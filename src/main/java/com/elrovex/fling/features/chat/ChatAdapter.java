/*
 * Feeds chat messages to a list, picking a local or other row layout by comparing each sender JID
 * with the local JID, and appends one hidden helper row after the last message. A second list,
 * currentMessages, mirrors the adapter's items so that older messages can be put ahead of the
 * current ones. Rows in the sending or failed state show faded text and an icon, and tapping a
 * failed icon opens a resend, delete or cancel menu. Drawing the first row calls the listener.
 */
package com.elrovex.fling.features.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBChatMessage;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ChatAdapter extends ArrayAdapter<DBChatMessage> {
    public static int TYPE_LOCAL = 0;
    public static int TYPE_OTHER = 1;
    public static int TYPE_HELPER = 2;
    AdapterOnTopListener listener;
    /**
     * Kept in step with the adapter's own items by the add, addAll and remove calls in this class;
     * addAllOnTop reads it as the current order.
     */
    private ArrayList<DBChatMessage> currentMessages = new ArrayList<>();
    private LayoutInflater inflater = LayoutInflater.from(getContext());
    private String localJid;
    /**
     * The time label opened by the last tap on a message text, so that tapping another row can
     * hide it.
     */
    private TextView textViewShowingTime;
    /**
     * A single hidden view, shared by every call, that stands in for the trailing helper row.
     */
    private View helperView;

    public ChatAdapter(Context context, String localJid, AdapterOnTopListener listener) {
        super(context, 0);
        this.localJid = localJid;
        this.listener = listener;

        helperView = new View(getContext());
        helperView.setVisibility(View.GONE);
    }

    public void addAllOnTop(Collection<DBChatMessage> messages) {
        // The snapshot is needed because the overridden addAll calls also append to
        // currentMessages. With existing [C,D] and new [A,B], the adapter becomes [A,B,C,D] but
        // currentMessages grows to [C,D,A,B,C,D], so it is cleared and rebuilt below as [A,B,C,D].
        ArrayList<DBChatMessage> temp = (ArrayList<DBChatMessage>) currentMessages.clone();

        clear();
        addAll(messages);
        addAll(temp);

        currentMessages.clear();
        currentMessages.addAll(messages);
        currentMessages.addAll(temp);
    }

    @Override
    public void add(DBChatMessage object) {
        super.add(object);
        currentMessages.add(object);
    }

    @Override
    public void addAll(Collection<? extends DBChatMessage> collection) {
        super.addAll(collection);
        currentMessages.addAll(collection);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the helper row, and every other row is sorted by sender. For
        // example, 3 messages give a count of 4: position 3 is TYPE_HELPER and positions 0 to 2
        // are local or other.
        return position == getCount() - 1 ? TYPE_HELPER : localJid.equals(getItem(position).getFromJid()) ? TYPE_LOCAL : TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let the list recycle local, other and helper rows apart from each other.
        return 3;
    }

    @Override
    public int getCount() {
        // One extra hidden helper row at the end when there are messages
        return super.getCount() != 0 ? super.getCount() + 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returns before getItem, because the helper position lies one past the adapter's real
        // items.
        if (getItemViewType(position) == TYPE_HELPER) {
            return helperView;
        }

        final DBChatMessage message = getItem(position);

        final ViewHolder holder;

        // A recycled view that has no ViewHolder tag is inflated again for this row's type.
        if (convertView == null || convertView.getTag() == null) {
            if (getItemViewType(position) == TYPE_LOCAL) {
                convertView = inflater.inflate(R.layout.row_chat_message_local, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.row_chat_message_other, parent, false);
            }

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each state branch sets the alpha, icon animation, visibility and click listener, because
        // a recycled row keeps whatever the previous message set.
        if (message.getState() == DBChatMessage.STATE_FAILED) {
            holder.text.setAlpha(.5f);

            // The icon binding is nullable, since it may be missing from the inflated layout, so
            // every branch checks for null first.
            if (holder.icon != null) {
                holder.icon.clearAnimation();
                holder.icon.setImageResource(R.drawable.chat_message_alert);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(getContext())
                                .adapter(new MenuAdapter(getContext()), new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        // Index 0 is resend and 1 is delete, in MenuAdapter's
                                        // order; 2, cancel, only dismisses. The message is removed
                                        // from both lists so currentMessages stays in step.
                                        if (which == 0) {
                                            remove(message);
                                            currentMessages.remove(message);
                                            ChatMessageManager.resendChatMessage(message);
                                        } else if (which == 1) {
                                            remove(message);
                                            currentMessages.remove(message);
                                            ChatMessageManager.deleteChatMessage(message);
                                        }

                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
        } else if (message.getState() == DBChatMessage.STATE_SENDING) {
            holder.text.setAlpha(.5f);

            if (holder.icon != null) {
                holder.icon.setImageResource(R.drawable.chat_messages_loading);
                holder.icon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setOnClickListener(null);
            }
        } else {
            holder.text.setAlpha(1f);

            if (holder.icon != null) {
                holder.icon.clearAnimation();
                holder.icon.setVisibility(View.GONE);
                holder.icon.setOnClickListener(null);
            }
        }

        // A row gets extra top padding when its type differs from the row above. For types other,
        // local, local, only position 1 gets it; position 0 never does.
        if (position != 0 && getItemViewType(position - 1) != getItemViewType(position)) {
            convertView.setPadding(convertView.getPaddingLeft(),
                    getContext().getResources().getDimensionPixelSize(R.dimen.row_chat_extra_padding),
                    convertView.getPaddingRight(),
                    convertView.getPaddingBottom());
        } else {
            convertView.setPadding(convertView.getPaddingLeft(),
                    0,
                    convertView.getPaddingRight(),
                    convertView.getPaddingBottom());
        }

        holder.text.setText(message.getBody());
        holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        holder.time.setText(TimeUtils.getChatAge(TimeUtils.getCurrentTime(), message.getCreatedAt()));

        // Keeps one time label open at a time: a tap hides the label shown for another row, then
        // toggles this row's label.
        holder.text.setOnClickListener(v -> {
            if (textViewShowingTime != null && textViewShowingTime != holder.time) {
                textViewShowingTime.setVisibility(View.GONE);
            }

            holder.time.setVisibility(holder.time.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

            textViewShowingTime = holder.time;
        });

        // Runs every time row 0 is drawn, so it can fire again when the top row is redrawn.
        if (position == 0) {
            listener.adapterOnTop();
        }

        return convertView;
    }

    public interface AdapterOnTopListener {
        void adapterOnTop();
    }

    /**
     * ButterKnife binds the message text, time and optional status icon from the row view.
     */
    public static class ViewHolder {
        @Bind(R.id.row_chat_message_text)
        TextView text;

        @Bind(R.id.row_chat_message_time)
        TextView time;

        @Nullable
        @Bind(R.id.row_chat_message_icon)
        ImageView icon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Lists resend, delete and cancel in a fixed order that the selection callback maps to indices
     * 0, 1 and 2.
     */
    private class MenuAdapter extends ArrayAdapter<String> {
        public MenuAdapter(Context context) {
            super(context, 0);

            add(getContext().getString(R.string.resend));
            add(getContext().getString(R.string.delete));
            add(getContext().getString(R.string.cancel));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.md_listitem, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.title);
            textView.setText(getItem(position));

            // The colour is chosen by comparing the item's text with the cancel string: grey for
            // cancel, red for the other two.
            if (getItem(position).equals(getContext().getString(R.string.cancel))) {
                textView.setTextColor(getContext().getResources().getColor(R.color.chat_cancel_grey));
            } else {
                textView.setTextColor(getContext().getResources().getColor(R.color.red_secondary));
            }

            return convertView;
        }
    }
}
