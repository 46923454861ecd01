/*
 * Binds notification models to four row layouts in a RecyclerView, picked by each model's type
 * string, and handles taps on those rows. Every bind fills the shared parts (message spans, unread
 * dot, background, time ago) and then the parts for its type: a Glide thumbnail or a three-state
 * follow button. Single taps show a hint or pulse the follow button. Long presses lock outside
 * touch through the event bus and open the fling in the host activity, then mark it read once it
 * is hidden. Rows the user touches collect in a set that updatedInteractedRows writes to the
 * database in the background.
 */
package com.elrovex.fling.features.notifications;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.ToggleLockdownEvent;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBNotificationModel;
import com.elrovex.fling.data.models.DBUniversalNotificationPayload;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.FlingWithReaction;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.FlingLogger;
import com.elrovex.fling.utils.FlingPresenter;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.Navigator;
import com.elrovex.fling.utils.TimeUtils;
import com.elrovex.fling.views.MyCircleImageView;
import com.elrovex.fling.views.MyThreeStateAnimatedButton;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class NotificationsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor. Whoever changes this list must call dataSetChanged
     * afterwards so the RecyclerView rebinds.
     */
    private List<DBNotificationModel> notifications;
    private static final int TYPE_REFLUNG = 0;
    private static final int TYPE_FOLLOW = 1;
    private static final int TYPE_REACTION = 2;
    private static final int TYPE_REACTION_VIEWED = 3;

    private Context context;
    /**
     * Window in milliseconds after a tap on the user's name during which row clicks are ignored,
     * so one tap is not handled as both.
     */
    private static final int CLICK_TIMEOUT = 200;
    /**
     * Rows marked as interacted with that are not yet saved; updatedInteractedRows persists them
     * and removes only the ones it saved.
     */
    HashSet<DBNotificationModel> rowsInteractedWith = new HashSet<>();
    /**
     * Passed through to the profile view opened from the name span.
     */
    private FlingEventListener flingEventListener;

    public List<DBNotificationModel> getNotifications() {
        return notifications;
    }

    public NotificationsRecyclerViewAdapter(Context context, List<DBNotificationModel> notifications,
                                            FlingEventListener flingEventListener) {
        this.context = context;
        this.notifications = notifications;
        this.flingEventListener = flingEventListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown type strings fall through the switch and keep the reflung default, so only these
        // four view types ever reach onCreateViewHolder.
        DBNotificationModel currentItem = notifications.get(position);
        int viewType = TYPE_REFLUNG;
        switch (currentItem.getType()) {
            case "ReflungNotification":
                viewType = TYPE_REFLUNG;
                break;
            case "FollowerNotification":
                viewType = TYPE_FOLLOW;
                break;
            case "ReactionReceivedNotification":
                viewType = TYPE_REACTION;
                break;
            case "ReactionSeenNotification":
                viewType = TYPE_REACTION_VIEWED;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        NotificationViewHolder holder = null;
        ViewGroup viewGroupReflung;
        ViewGroup viewGroupFlung;
        ViewGroup viewGroupReaction;
        ViewGroup viewGroupReactionViewed;

        // Each view type gets its matching holder class, which onBindViewHolder later relies on
        // when it casts. All rows share rowClickListener; only follow rows also get the
        // follow-button listener.
        switch (viewType) {
            case TYPE_REFLUNG:
                viewGroupReflung = (ViewGroup) mInflater
                        .inflate(R.layout.notifications_row_reflung, viewGroup, false);
                holder = new NotificationViewHolder.ReflungViewHolder(viewGroupReflung, rowClickListener);
                break;
            case TYPE_FOLLOW:
                viewGroupFlung = (ViewGroup) mInflater
                        .inflate(R.layout.notifications_row_follow, viewGroup, false);

                holder = new NotificationViewHolder.FollowViewHolder(viewGroupFlung, rowClickListener, followButtonClickListener);
                break;
            case TYPE_REACTION:
                viewGroupReaction = (ViewGroup) mInflater
                        .inflate(R.layout.notifications_row_reaction, viewGroup, false);

                holder = new NotificationViewHolder.ReactionViewHolder(viewGroupReaction, rowClickListener);
                break;
            case TYPE_REACTION_VIEWED:
                viewGroupReactionViewed = (ViewGroup) mInflater
                        .inflate(R.layout.notifications_row_reaction_viewed, viewGroup, false);

                holder = new NotificationViewHolder.ReactionSeenViewHolder(viewGroupReactionViewed, rowClickListener);
                break;


        }
        return holder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's view type rather than the model's, so the cast always matches
        // the class onCreateViewHolder built.
        switch (viewHolder.getItemViewType()) {
            case TYPE_REFLUNG:
                NotificationViewHolder.ReflungViewHolder reflungViewHolder =
                        (NotificationViewHolder.ReflungViewHolder) viewHolder;
                configureReflungViewHolder(reflungViewHolder, position);
                break;


            case TYPE_FOLLOW:
                NotificationViewHolder.FollowViewHolder followViewHolder =
                        (NotificationViewHolder.FollowViewHolder) viewHolder;

                configureFollowViewHolder(followViewHolder, position);
                break;
            case TYPE_REACTION:
                NotificationViewHolder.ReactionViewHolder reactionViewHolder =
                        (NotificationViewHolder.ReactionViewHolder) viewHolder;
                configureReactionViewHolder(reactionViewHolder, position);
                break;


            case TYPE_REACTION_VIEWED:
                NotificationViewHolder.ReactionSeenViewHolder reactionSeenViewHolder =
                        (NotificationViewHolder.ReactionSeenViewHolder) viewHolder;
                configureReactionSeenViewHolder(reactionSeenViewHolder, position);
                break;

        }
    }

    private void loadImageIntoThumbnail(final MyCircleImageView imageView, final DBNotificationModel model) {

        // A null fling leaves the image view untouched and only logs.
        final DBFling fling = model.getPayload().getFling();
        if (fling == null) {
            FlingLogger.e("Fling is null");
            return;
        }
        // Both listeners return false so Glide still puts the image into the view itself. They
        // only turn on the circular transformation once a resource has actually loaded.
        RequestListener<? super String, GlideDrawable> requestListener =
                new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setIsCircularTransformationEnabled(true);
                        return false;
                    }
                };

        RequestListener<? super File, GlideDrawable> requestFileListener =
                new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setIsCircularTransformationEnabled(true);
                        return false;
                    }
                };
        // Non-text media load straight from a URL; for reaction-seen rows the reaction's URL
        // replaces the fling's. Text flings are fetched as a file first and loaded from disk when
        // ready; a failed download leaves the view as it was.
        if (!fling.getMedia().getType().equals("Text")) {
            String thumbnail;
            if (model.isReactionSeen()) {
                thumbnail = model.getPayload().getReaction().getProgressiveUrl();
            } else {
                thumbnail = fling.getProgressiveUrl();
            }
            Glide.with(context)
                    .load(thumbnail)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(requestListener)
                    .into(imageView);
        } else {
            FlingDownloader2.getInstance().get(fling, new FlingDownloader2.Callback() {
                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onReady(File file) {

                    Glide.with(context)
                            .load(file)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .listener(requestFileListener)
                            .into(imageView);

                }

                @Override
                public void onFailure() {

                }

            });

        }
    }

    private void configureReflungViewHolder(NotificationViewHolder.ReflungViewHolder viewHolder, int position) {
        final DBNotificationModel model = getItem(position);

        if (model != null) {
            configureCommonViewHolder(model, viewHolder);
            viewHolder.notificationIconType.setImageResource(R.drawable.refling_blue);

            loadThumbnail(viewHolder.picture, model);

        }
    }

    private void configureFollowViewHolder(NotificationViewHolder.FollowViewHolder viewHolder, int position) {
        final DBNotificationModel model = getItem(position);

        if (model != null) {
            configureCommonViewHolder(model, viewHolder);

            viewHolder.notificationIconType.setImageResource(R.drawable.follow_blue);

            DBUser user = model.getPayload().getFollower();
            int state;
            // Chat needs both directions of following; being followed alone still shows the
            // follow button.
            if (user.getIsFollowing() && user.getIsFollowingMe()) {
                state = MyThreeStateAnimatedButton.STATE_CHAT;
            } else if (user.getIsFollowing()) {
                state = MyThreeStateAnimatedButton.STATE_FOLLOWING;
            } else {
                state = MyThreeStateAnimatedButton.STATE_FOLLOW;
            }

            viewHolder.followButton.setState(state);


        }
    }

    private void configureReactionViewHolder(NotificationViewHolder.ReactionViewHolder viewHolder, int position) {
        final DBNotificationModel model = getItem(position);

        if (model != null) {
            configureCommonViewHolder(model, viewHolder);

            viewHolder.notificationIconType.setImageResource(R.drawable.reaction_blue);


            loadThumbnail(viewHolder.picture, model);


        }
    }

    private void configureReactionSeenViewHolder(NotificationViewHolder.ReactionSeenViewHolder viewHolder,
                                                 int position) {
        final DBNotificationModel model = getItem(position);

        if (model != null) {
            DBUniversalNotificationPayload payload = model.getPayload();
            // Return value is not used.
            payload.getReaction();

            configureCommonViewHolder(model, viewHolder);

            viewHolder.notificationIconType.setImageResource(R.drawable.reaction_seen_blue);

            loadThumbnail(viewHolder.picture, model);


        }
    }

    private void loadThumbnail(final MyCircleImageView viewHolder,
                               final DBNotificationModel notificationModel) {

        loadImageIntoThumbnail(viewHolder, notificationModel);
    }

    private void configureCommonViewHolder(final DBNotificationModel model, NotificationViewHolder viewHolder) {
        setupNotificationTextWithHandlers(model, viewHolder);

        //Disable long clicker feedback vibration
        viewHolder.notificationRowContainer.setHapticFeedbackEnabled(false);

        // This movement method is what dispatches taps and long presses to the spans built in
        // setupNotificationTextWithHandlers. The transparent highlight hides the pressed-span
        // color.
        viewHolder.notificationMessage.setMovementMethod(LongClickLinkMovementMethod.getInstance());
        viewHolder.notificationMessage.setHighlightColor(Color.TRANSPARENT);


        // Unread dot shows only while readAt is null.
        int unreadViewVisibility = model.getReadAt() == null ? View.VISIBLE : View.INVISIBLE;
        viewHolder.notificationUnseenView.setVisibility(unreadViewVisibility);

        // A null or false interactedWith both give the unread background; only true gives white.
        int rowBackgroundId = model.getInteractedWith() == null ? R.color.notifications_unread_background :
                (model.getInteractedWith().equals(false) ? R.color.notifications_unread_background :
                        R.color.white);

        viewHolder.notificationRowContainer.setBackgroundResource(rowBackgroundId);

        String timeAgo = TimeUtils.getTimeAgo(TimeUtils.getCurrentTime(), model.getCreatedAt());

        viewHolder.notificationTimeAgo.setText(timeAgo);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * RecyclerView change notifications must run on the main thread.
     */
    @UiThread
    protected void dataSetChanged() {
        notifyDataSetChanged();
    }

    private DBNotificationModel getItem(int position) {
        // A negative position, such as the -1 that getAdapterPosition returns for a holder no
        // longer bound, yields null. Positions at or past the list size are not checked and fail
        // in List.get.
        if (position < 0) {
            return null;
        } else {
            return notifications.get(position);
        }
    }

    /**
     * Any tap marks the row as interacted and whitens it at once. A follow tap calls the server,
     * records analytics, sets the local flag and animates to following. A chat tap opens the
     * conversation and requires the button's context to be a HomeActivity. In the following state
     * nothing else happens.
     */
    private OnNotificationClickListener followButtonClickListener = new OnNotificationClickListener() {
        @Override
        public void onClick(NotificationViewHolder holder, int position) {
            DBNotificationModel item = getItem(position);
            rowsInteractedWith.add(item);
            item.setInteractedWith(true);
            holder.notificationRowContainer.setBackgroundResource(R.color.white);
            NotificationViewHolder.FollowViewHolder viewHolder = (NotificationViewHolder.FollowViewHolder) holder;

            DBUser user = item.getUser();
            switch (viewHolder.followButton.getState()) {
                case MyThreeStateAnimatedButton.STATE_FOLLOW:
                    UserManager.followUser(user.getId().intValue());
                    Mixpanel.followedFromNotifications(user.getId(), user.getLocation().getCountry());
                    user.setIsFollowing(true);
                    viewHolder.followButton.animateTo(MyThreeStateAnimatedButton.STATE_FOLLOWING, true);
                    break;
                case MyThreeStateAnimatedButton.STATE_CHAT:
                    Mixpanel.track(context, "Chat Started from Notifications");
                    Navigator.openConversation((HomeActivity) viewHolder.followButton.getContext(), user);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Looks up the model at tap time and hands it to the shared single and long click handlers,
     * which the message spans also call.
     */
    private OnNotificationSingleOrLongClickListener rowClickListener = new OnNotificationSingleOrLongClickListener() {
        @Override
        public void onLongClick(NotificationViewHolder holder, int position) {
            DBNotificationModel notificationModel = getItem(position);
            handleNotificationRowLongClick(holder, notificationModel);

        }

        @Override
        public void onClick(NotificationViewHolder holder, int position) {
            DBNotificationModel notificationModel = getItem(position);
            handleNotificationRowClick(holder, notificationModel);

        }
    };

    /**
     * Uptime of the last name-span tap. At 0 it blocks nothing once the device has been up longer
     * than CLICK_TIMEOUT.
     */
    private long lastProfileClick = 0;

    private void setupNotificationTextWithHandlers(final DBNotificationModel model,
                                                   final NotificationViewHolder viewHolder) {
        // The spans assume the generated text begins with the user's first name.
        int firstNameLength = model.getUser().getFirstName().length();

        SpannableStringBuilder sb = new SpannableStringBuilder(model.generateNotificationText(context));


        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Recorded before navigating so handleNotificationRowClick can drop a row click
                // that the same tap also produces.
                lastProfileClick = SystemClock.uptimeMillis();

                // Reads the position when the tap happens, because the position at bind time can
                // be stale after the list changes, and skips holders with no position.
                int position = viewHolder.getAdapterPosition();
                if (position >= 0) {
                    DBNotificationModel model = getItem(position);
                    if (model != null) {

                        Navigator.openProfileView((HomeActivity) textView.getContext(),
                                model.getUser(), flingEventListener);
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {            // override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
        LongClickableSpan restOfTheSentenceClickableSpan = new LongClickableSpan() {
            @Override
            public void onLongClick(View view) {
                int position = viewHolder.getAdapterPosition();
                if (position >= 0) {
                    handleNotificationRowLongClick(viewHolder, getItem(position));
                }
            }

            @Override
            public void onClick(View textView) {
                int position = viewHolder.getAdapterPosition();
                if (position >= 0) {
                    handleNotificationRowClick(viewHolder, getItem(position));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {            // override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };

        StyleSpan bss = new StyleSpan(Typeface.BOLD);


        // With first name "Ana" (length 3), the name gets a clickable, blue, bold span over 0 to 3
        // and the rest gets spans from 4 to the end. The one character at index 3 sits in neither
        // span.
        sb.setSpan(clickableSpan, 0, firstNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(restOfTheSentenceClickableSpan, firstNameLength + 1, model.generateNotificationText(context).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(57, 85, 168));
        ForegroundColorSpan fcsRest = new ForegroundColorSpan(Color.rgb(0, 0, 0));
        sb.setSpan(fcs, 0, firstNameLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(fcsRest, firstNameLength + 1, model.generateNotificationText(context).length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        sb.setSpan(bss, 0, firstNameLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        viewHolder.notificationMessage.setText(sb);
    }

    private void handleNotificationRowClick(NotificationViewHolder holder, DBNotificationModel notificationModel) {
        // Ignore row clicks right after a click on the user's name
        if (SystemClock.uptimeMillis() - lastProfileClick >= CLICK_TIMEOUT)
        {
            // Follow rows pulse the follow button to 1.3x and back over 200 ms to point at it, and
            // mark the row interacted. Other rows only show the hold-to-view hint, since opening
            // them takes a long press.
            if (notificationModel.isFollow()) {

                ObjectAnimator firstAnimatorX =
                        ObjectAnimator.ofFloat(((NotificationViewHolder.FollowViewHolder) holder).followButton, "scaleX",
                                1f, 1.3f, 1f).setDuration(200);
                ObjectAnimator firstAnimatorY =
                        ObjectAnimator.ofFloat(((NotificationViewHolder.FollowViewHolder) holder).followButton, "scaleY",
                                1f, 1.3f, 1f).setDuration(200);
                AnimatorSet animatorSet =
                        new AnimatorSet();
                animatorSet.playTogether(firstAnimatorX, firstAnimatorY);
                animatorSet.start();

                rowsInteractedWith.add(notificationModel);
                notificationModel.setInteractedWith(true);
                holder.notificationRowContainer.setBackgroundResource(R.color.white);
            } else {

                String msg = context.getString(R.string.row_feed_hold_to_view_message);
                holder.holdToView.setText(msg);

                AnimationUtils.getInstance().showViewForAFewSeconds(holder.holdToView);
            }
        }
    }

    private void handleNotificationRowLongClick(NotificationViewHolder viewHolder, DBNotificationModel model) {
        model.setInteractedWith(true);
        rowsInteractedWith.add(model);
        // Follow rows only need a rebind to show the new background.
        if (model.isFollow()) {

            notifyDataSetChanged();
        } else {

            // Outside touch stays locked until openFling's hidden callback unlocks it.
            disableOutsideTouch(true);

            DBFling fling;
            if (model.isReactionSeen()) {
                // Reaction-seen rows wrap the fling together with its reaction so the viewer gets
                // both.
                fling = new FlingWithReaction(model.getPayload().getFling());
                ((FlingWithReaction) fling).setReaction(model.getPayload().getReaction());
            } else {
                fling = model.getPayload().getFling();
            }
            openFling(fling, model.getId());
            notifyDataSetChanged();
        }
    }

    /**
     * The host context must be a HomeActivity. The notification is marked read on the server only
     * after the fling is hidden; a failed call is only logged, and the set of interacted rows is
     * not affected.
     */
    private void openFling(final DBFling dbFling, final Long id) {
        ((HomeActivity) context).openFling(dbFling, 2, new FlingPresenter.OnFlingHiddenListener() {
            @Override
            public void onFlingHidden(DBFling fling) {
                disableOutsideTouch(false);

                Mixpanel.notificationsFlingViewed(context, dbFling);

                FlingApi.markNotificationAsRead(id, new retrofit.Callback<Void>() {
                    @Override
                    public void success(Void aVoid, Response response) {


                    }

                    @Override
                    public void failure(RetrofitError error) {
                        FlingLogger.e("Error marking the notification as read");

                    }
                });
            }
        });
    }

    private void disableOutsideTouch(boolean shouldBeDisabled) {

        // Posted on the default EventBus; the lock itself happens in whatever subscribes to
        // ToggleLockdownEvent.
        EventBus.getDefault().post(new ToggleLockdownEvent(shouldBeDisabled));
    }

    /**
     * Saves a copy of the interacted rows on a new thread and removes the saved rows from the set on
     * the main thread only after a successful save. On error the set is kept, so a later call writes
     * those rows again.
     */
    public void updatedInteractedRows() {
        // The copy is what the background thread writes, so main-thread changes to the set during
        // the save do not disturb it, and rows added meanwhile stay in the set after removeAll.
        final ArrayList<DBNotificationModel> savedRows = new ArrayList<DBNotificationModel>(rowsInteractedWith);
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                FlingApp.getDbHelper().getNotificationDao().createOrUpdateList(savedRows);

                return Observable.just(true);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        rowsInteractedWith.removeAll(savedRows);

                    }
                });
    }
}
