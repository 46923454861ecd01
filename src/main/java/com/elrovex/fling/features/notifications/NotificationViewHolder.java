/*
 * Holds the views of one notification row in a RecyclerView list, and turns taps and long presses
 * on them into calls on a row listener that receives the holder and its adapter position. The
 * constructor binds the fields through ButterKnife, then attaches the same two listener objects to
 * the item view and to each bound row view. The nested holders add a picture or a follow button
 * for their own row kinds. Both listeners drop events while the holder has no adapter position.
 */
package com.elrovex.fling.features.notifications;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.MyCircleImageView;
import com.elrovex.fling.views.MyThreeStateAnimatedButton;
import com.elrovex.fling.views.TextViewWithFont;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    /**
     * The anonymous listeners below use this field to pass the holder, because inside them this
     * refers to the listener.
     */
    final NotificationViewHolder mThis = this;
    @Bind(R.id.row_notification_message)
    TextView notificationMessage;
    @Bind(R.id.notification_row_container_rl)
    RelativeLayout notificationRowContainer;
    @Bind(R.id.notification_unseen_view)
    View notificationUnseenView;
    @Bind(R.id.notification_time_ago_tv)
    TextView notificationTimeAgo;
    @Bind(R.id.notification_icon_type_iv)
    ImageView notificationIconType;
    @Bind(R.id.notifications_hold_to_view)
    TextViewWithFont holdToView;

    /**
     * Called on every accepted tap or long press without a null check, so it must not be null.
     */
    private final OnNotificationSingleOrLongClickListener rowClickListener;

    /**
     * holdToView is left out of this list, so it gets no listeners here.
     */
    View[] views;

    public static class ReactionViewHolder extends NotificationViewHolder{
        @Bind(R.id.notification_row_picture_iv)
        MyCircleImageView picture;

        public ReactionViewHolder(View itemView, OnNotificationSingleOrLongClickListener rowClickListener) {
            super(itemView,rowClickListener);

            ButterKnife.bind(this,itemView);
            setupClickListeners(picture);
        }
    }

    public static class ReactionSeenViewHolder extends NotificationViewHolder{
        @Bind(R.id.notification_row_picture_iv)
        MyCircleImageView picture;

        public ReactionSeenViewHolder(View itemView, OnNotificationSingleOrLongClickListener rowClickListener) {
            super(itemView,rowClickListener);

            ButterKnife.bind(this, itemView);
            setupClickListeners(picture);
        }
    }

    public static class ReflungViewHolder extends NotificationViewHolder{
        @Bind(R.id.notification_row_picture_iv)
        MyCircleImageView picture;

        public ReflungViewHolder(View itemView, OnNotificationSingleOrLongClickListener rowClickListener) {
            super(itemView,rowClickListener);

            ButterKnife.bind(this,itemView);
            setupClickListeners(picture);
        }
    }

    public static class FollowViewHolder extends NotificationViewHolder{
        @Bind(R.id.notification_row_following_bt)
        MyThreeStateAnimatedButton followButton;

        public FollowViewHolder(View itemView, OnNotificationSingleOrLongClickListener rowClickListener, final OnNotificationClickListener followButtonClickListener) {
            super(itemView, rowClickListener);
            // ButterKnife.bind in the parent constructor binds by the runtime class, so
            // followButton is already set here; binding again below reassigns the same views.
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followButtonClickListener.onClick(mThis,getAdapterPosition());
                }
            });
            ButterKnife.bind(this,itemView);
        }
    }

    public NotificationViewHolder(View itemView, OnNotificationSingleOrLongClickListener rowClickListener) {
        super(itemView);
        this.rowClickListener = rowClickListener;

        // Field initializers run before this constructor body, so clickListener and
        // longClickListener are already created.
        itemView.setOnClickListener(clickListener);
        itemView.setOnLongClickListener(longClickListener);
        ButterKnife.bind(this, itemView);

        views = new View[]{
                notificationMessage
                ,notificationRowContainer
                ,notificationUnseenView
                ,notificationTimeAgo
                ,notificationIconType
        };
        for (View v: views) {
            if(v != null){
                setupClickListeners(v);
            }
        }
    }

    protected void setupClickListeners(View view) {
        view.setOnClickListener(clickListener);
        view.setOnLongClickListener(longClickListener);
        // Turns off the vibration Android plays on a long press of this view.
        view.setHapticFeedbackEnabled(false);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION (-1) while the holder is unbound or its item
            // was just removed, so such taps are ignored.
            final int position = getAdapterPosition();
            if (position >= 0) rowClickListener.onClick(mThis, getAdapterPosition());
        }
    };


    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final int position = getAdapterPosition();
            if (position >= 0) rowClickListener.onLongClick(mThis, getAdapterPosition());
            // Returning true consumes the long press, so no tap is delivered when the finger
            // lifts.
            return true;
        }
    };
}
