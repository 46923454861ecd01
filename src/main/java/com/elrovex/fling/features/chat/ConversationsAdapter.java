/*
 * Supplies chat conversation rows to a ListView and keeps one ViewHolder per inflated row in the
 * view's tag so recycled rows skip lookups. getView picks one of three row styles from the other
 * user's block and follow flags and wires the delete, report, block and open-conversation clicks.
 * It also places the side menu from the showMenu flag, which toggleMenu and closeMenu share and
 * animate across the visible children. Deleting slides the row off screen and collapses its
 * height. It then removes the item from the adapter and ConversationManager and calls the
 * DeletionListener. refresh reloads every conversation from the database helper.
 */
package com.elrovex.fling.features.chat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBConversation;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.utils.Navigator;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.TimeUtils;
import com.elrovex.fling.utils.ViewUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.RememberHelper;

public class ConversationsAdapter extends ArrayAdapter<DBConversation> {
    /**
     * Used for strings and dialogs, and cast to HomeActivity when reporting or opening a
     * conversation, so the adapter needs a HomeActivity as its context for those clicks.
     */
    final Context mContext;
    /**
     * Disabled while a delete runs; its visible children are walked by the menu animations.
     */
    final ListView listView;
    /**
     * Pixel width from a dimension resource, used to place rows without animation in getView.
     */
    private final int sideMenuWidth;
    /**
     * Shared by every row: getView reads it for newly bound rows, toggleMenu flips it, and
     * closeMenu clears it.
     */
    private boolean showMenu = false;
    /**
     * May stay null; it is checked before use.
     */
    DeletionListener deletionListener;

    /**
     * Created once per inflated row and stored as the row's tag, then fetched from the tag on
     * reuse.
     */
    static class ViewHolder {
        @Bind(R.id.row_conversations_sidemenu)
        LinearLayout sideMenu;
        @Bind(R.id.conversation_row_delete)
        View delete;
        @Bind(R.id.conversation_row_report)
        View report;
        @Bind(R.id.conversation_row_block)
        View block;
        @Bind(R.id.feed_row_block_icon)
        ImageView blockIcon;
        @Bind(R.id.feed_row_block_text)
        TextView blockText;
        @Bind(R.id.row_conversations_main)
        LinearLayout mainLayout;
        @Bind(R.id.row_conversations_thumbnail)
        TextView thumbnail;
        @Bind(R.id.row_conversations_time)
        TextView time;
        @Bind(R.id.row_conversations_author)
        TextView author;
        @Bind(R.id.row_conversations_message)
        TextView message;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private int[] thumbnailBackgrounds = new int[] {
            R.drawable.conversations_row_circle_bg_1,
            R.drawable.conversations_row_circle_bg_2,
            R.drawable.conversations_row_circle_bg_3,
            R.drawable.conversations_row_circle_bg_4,
    };

    /**
     * Passes resource id 0 because getView inflates row_conversation itself; the adapter starts
     * empty until refresh or addAll fills it.
     */
    public ConversationsAdapter(Context context, final ListView listView) {
        super(context, 0);
        mContext = context;
        this.listView = listView;

        sideMenuWidth = context.getResources().getDimensionPixelSize(R.dimen.row_side_menu_width);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DBConversation conversation = getItem(position);
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so no new binding happens.
        if ( convertView != null ) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_conversation, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Undoes what a delete animation leaves on a recycled view, namely an x offset of a full
        // screen width and a height animated down to 0. It restores the 71dp row height.
        convertView.setX(0);
        convertView.setScaleY(1);
        convertView.getLayoutParams().height = ScreenUtils.dpToPx(71);

        // Age text is computed from the current time and the conversation's last update time.
        holder.time.setText(TimeUtils.getChatAge(TimeUtils.getCurrentTime(), conversation.getUpdatedAt()));
        // Order matters: blocked by me wins over blocked me, then mutual follow gives the regular
        // row, and anything else, including null flags, gives the unfollowed row. For example,
        // isBlocked null and blockedMe true yields the blocked style with the "blocked" message.
        if (conversation.getUser() != null) {
            holder.author.setText(conversation.getUser().getFirstName());
            if (Boolean.TRUE.equals(conversation.getUser().getIsBlocked())) {
                setBlockedView(holder, true);
            } else if (Boolean.TRUE.equals(conversation.getUser().getBlockedMe())) {
                setBlockedView(holder, false);
            } else if (Boolean.TRUE.equals(conversation.getUser().getIsFollowing()) && Boolean.TRUE.equals(conversation.getUser().getIsFollowingMe())) {
                setRegularView(holder, conversation);
            } else {
                setUnfollowedView(holder);
            }

        } else {
            // With no user there are no flags to check, so the row is shown in the regular style
            // with a blank author.
            holder.author.setText("");
            setRegularView(holder, conversation);
        }

        // Final copy so the click and animation listeners can reach this row view.
        final View finalConvertView = convertView;
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays disabled until the collapse finishes or the dialog is cancelled,
                // which keeps further taps away from a row that is being removed.
                listView.setEnabled(false);
                // On the first delete a confirmation dialog is shown; Cancel calls resetFirstTime
                // with the same key and re-enables the list.
                if (RememberHelper.isFirstTime("DELETING_CHAT_CONVERSATION")) {
                    DialogManager.show(mContext, mContext.getString(R.string.dialog_first_delete_conversation_msg), mContext.getString(R.string.delete).toUpperCase(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteConversation(v);
                                }
                            }, mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RememberHelper.resetFirstTime("DELETING_CHAT_CONVERSATION");
                                    listView.setEnabled(true);
                                    dialog.dismiss();
                                }
                            });
                } else {
                    deleteConversation(v);
                }
            }

            // Runs two 300 ms stages: the row slides right by the screen width, and then its
            // height animates from the current value to 0. Only after the collapse ends is the
            // item removed.
            final void deleteConversation(View v) {
                finalConvertView.animate().xBy(ScreenUtils.getScreenWidth(getContext())).setDuration(300)
                        .setListener(new AnimEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ValueAnimator animator = ValueAnimator.ofInt(finalConvertView.getLayoutParams().height, 0);
                                animator.setDuration(300);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        Integer value = (Integer) animation.getAnimatedValue();
                                        finalConvertView.getLayoutParams().height = value;
                                        // v is the delete button; requesting layout from it
                                        // propagates up the hierarchy, so the row's new height is
                                        // applied on each frame.
                                        v.requestLayout();
                                    }
                                });
                                animator.addListener(new AnimEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The item is removed from the adapter and then from
                                        // ConversationManager.
                                        remove(conversation);
                                        ConversationManager.deleteConversation(conversation);

                                        // When the last conversation is gone, the menu state is
                                        // reset so later rows do not appear with the side menu
                                        // open.
                                        if (getCount() == 0) {
                                            closeMenu();
                                        }

                                        notifyDataSetChanged();

                                        // Re-enabled only here, after removal, matching the
                                        // disable in onClick.
                                        listView.setEnabled(true);
                                        if (deletionListener != null) {
                                            deletionListener.onDelete();
                                        }

                                    }
                                });
                                animator.start();
                            }
                        }).start();

            }
        });

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reporting needs a user jid, so rows without a user ignore the tap.
                if (conversation.getUser() == null) {
                    return;
                }
                // The first report asks for confirmation; confirming, or any later tap, shows
                // ReportFragment for the user's jid through HomeActivity.
                if (RememberHelper.isFirstTime("REPORTING_CONVERSATION_FIRST_TIME")) {
                    DialogManager.show(mContext, getContext().getString(R.string.report),
                            mContext.getResources().getString(R.string.report_dialog_title_chat),
                            mContext.getResources().getString(R.string.report).toUpperCase(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    ((HomeActivity) mContext).showFragment(ReportFragment.newConversationInstance(conversation.getUser().getJid()), true, true, true);
                                }
                            }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                } else {
                    ((HomeActivity) mContext).showFragment(ReportFragment.newConversationInstance(conversation.getUser().getJid()), true, true, true);
                }
            }
        });

        // Final copy of the holder for use inside the block listener.
        final ViewHolder holder1 = holder;
        holder.block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversation.getUser() == null) {
                    return;
                }
                // Blocking needs confirmation, while unblocking happens at once. Both also change
                // the in-memory user flags, so later getView calls on this item pick the matching
                // style.
                if (!Boolean.TRUE.equals(conversation.getUser().getIsBlocked())) {
                    DialogManager.show(getContext(), getContext().getString(R.string.block),
                            getContext().getString(R.string.dialog_block_chat_msg),
                            getContext().getString(R.string.block).toUpperCase(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ChatMessageManager.blockUser(conversation.getUser());
                                    conversation.getUser().setIsBlocked(true);
                                    // Clearing both follow flags means that after an unblock this
                                    // item falls into the unfollowed branch of getView rather than
                                    // the regular one.
                                    conversation.getUser().setIsFollowingMe(false);
                                    conversation.getUser().setIsFollowing(false);
                                    setBlockedView(holder1, true);
                                }
                            }, getContext().getString(R.string.cancel), null);

                } else {
                    ChatMessageManager.unblockUser(conversation.getUser());
                    conversation.getUser().setIsBlocked(false);
                    setUnfollowedView(holder1);
                }
            }
        });

        // Tapping anywhere else on the row opens the conversation by its id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openConversation((HomeActivity) mContext, conversation.getId().intValue());
            }
        });

        // Rows bound while the menu is open are placed directly at their final positions without
        // animation, because toggleMenu only animates rows that were visible at that moment.
        if (showMenu) {
            holder.sideMenu.setX(0);
            holder.mainLayout.setX(sideMenuWidth);
        } else {
            holder.sideMenu.setX(-sideMenuWidth);
            holder.mainLayout.setX(0);
        }

        return convertView;
    }

    /**
     * Replaces the contents with every stored conversation and redraws.
     */
    public void refresh() {
        clear();
        addAll(FlingApp.getDbHelper().getConversationDao().queryForAll());
        notifyDataSetChanged();
    }

    /**
     * Flips the shared flag and animates only the currently visible children over 400 ms, using
     * each side menu's measured width. It returns the new state, true when the menu is now open.
     */
    public boolean toggleMenu() {
        showMenu = !showMenu;
        if (showMenu) {
            for (int i = 0; i < listView.getChildCount(); ++i) {
                ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
                if (holder != null) {
                    holder.sideMenu.animate().x(0).setDuration(400).start();
                    holder.mainLayout.animate().x(holder.sideMenu.getWidth()).setDuration(400).start();
                }
            }
        } else {
            closeMenu();
        }

        return showMenu;
    }

    /**
     * Always leaves showMenu false and slides each visible side menu left by its own width while
     * the main layout returns to x 0.
     */
    final void closeMenu() {
        showMenu = false;
        for (int i = 0; i < listView.getChildCount(); ++i) {
            ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
            if (holder != null) {
                holder.sideMenu.animate().x(- holder.sideMenu.getWidth()).setDuration(400).start();
                holder.mainLayout.animate().x(0).setDuration(400).start();
            }
        }
    }

    /**
     * If iBlocked is true, the block action shows the unblock color, icon and text, with the "you
     * blocked" message. If false, it shows the normal block action with the "blocked" message.
     * Both cases blank the thumbnail, use the blocked background and color the author and message
     * red.
     */
    private void setBlockedView(ViewHolder holder, boolean iBlocked) {
        if (iBlocked) {
            holder.block.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.unblock_color_bckg));
            holder.blockIcon.setImageResource(R.drawable.row_feed_unblock);
            holder.blockText.setText(mContext.getString(R.string.unblock));
        } else {
            holder.block.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.block_color_bckg));
            holder.blockIcon.setImageResource(R.drawable.row_feed_block);
            holder.blockText.setText(mContext.getString(R.string.block));
        }
        holder.thumbnail.setText("");
        holder.thumbnail.setBackgroundResource(R.drawable.conversations_row_blocked);
        holder.author.setTextColor(ContextCompat.getColor(getContext(), R.color.red_secondary));
        holder.message.setTextColor(ContextCompat.getColor(getContext(), R.color.red_secondary));
        if (iBlocked) {
            holder.message.setText(mContext.getString(R.string.chat_you_blocked));
        } else {
            holder.message.setText(mContext.getString(R.string.chat_blocked));
        }
    }

    /**
     * Keeps the normal block action, shows the failed thumbnail background and replaces the
     * message with the must-follow notice in red.
     */
    private void setUnfollowedView(ViewHolder holder) {
        holder.block.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.block_color_bckg));
        holder.blockIcon.setImageResource(R.drawable.row_feed_block);
        holder.blockText.setText(mContext.getString(R.string.block));
        holder.thumbnail.setText("");
        holder.thumbnail.setBackgroundResource(R.drawable.conversations_row_failed);
        holder.author.setTextColor(ContextCompat.getColor(getContext(), R.color.red_secondary));
        holder.message.setTextColor(ContextCompat.getColor(getContext(), R.color.red_secondary));
        holder.message.setText(mContext.getString(R.string.chat_must_follow));
    }

    @SuppressWarnings("deprecation")
    private void setRegularView(ViewHolder holder, DBConversation conversation) {
        Drawable circleThumbnail;
        if (Build.VERSION.SDK_INT >= 21) {
            circleThumbnail = getContext().getDrawable(R.drawable.conversations_row_circle_bg_2);
        } else {
            circleThumbnail = ContextCompat.getDrawable(getContext(), R.drawable.conversations_row_circle_bg_2);
        }

        // The drawable is wrapped and mutated before tinting, so the tint applies to this copy
        // instead of every view sharing the same resource state.
        Drawable wrapCircleThumbnail = DrawableCompat.wrap(circleThumbnail);

        if (conversation.getLastMessage() != null && !conversation.getLastMessage().getIsRead()) {
            holder.author.setTextColor(ContextCompat.getColor(getContext(), R.color.red_secondary));
            if (conversation.getUser() != null && conversation.getUser().getColor() != null) {
                DrawableCompat.setTint(wrapCircleThumbnail.mutate(), Color.parseColor(conversation.getUser().getColor()));
            } else {
                DrawableCompat.setTint(wrapCircleThumbnail.mutate(), ContextCompat.getColor(getContext(), R.color.conversations_thumbnail_color_2));
            }
        } else {
            holder.author.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_darker_darker) );
            DrawableCompat.setTint(wrapCircleThumbnail.mutate(), ContextCompat.getColor(getContext(), R.color.conversations_gray_thumbnail));
        }

        holder.block.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.block_color_bckg));
        holder.blockIcon.setImageResource(R.drawable.row_feed_block);
        holder.blockText.setText(mContext.getString(R.string.block));
        // ViewUtils receives the SDK level together with the tinted drawable to set the thumbnail
        // background.
        ViewUtils.getInstance().setBackground(holder.thumbnail, wrapCircleThumbnail, Build.VERSION.SDK_INT);

        if (conversation.getUser() != null) {
            // Shows the first letter of the first name in upper case, for example "anna" becomes
            // "A".
            holder.thumbnail.setText(conversation.getUser().getFirstName().toUpperCase().substring(0, 1));
        }

        holder.message.setTextColor( ContextCompat.getColor(getContext(), R.color.grey_conversations_message) );
        // The message line shows the last message body, or stays empty when there is none.
        if (conversation.getLastMessage() != null) {
            holder.message.setText(conversation.getLastMessage().getBody());
        } else {
            holder.message.setText("");
        }
    }

    /**
     * Holds a single listener and replaces any earlier one; null is allowed.
     */
    public void setDeletionListener(DeletionListener listener) {
        deletionListener = listener;
    }

    /**
     * onDelete is called after a row has been removed and the list re-enabled.
     */
    public interface DeletionListener {
        void onDelete();
    }

}
