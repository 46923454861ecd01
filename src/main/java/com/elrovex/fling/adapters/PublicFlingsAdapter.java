/*
 * Backs a ListView of fling rows and turns gestures on each row's front layer into actions. Models
 * are kept in insertion order, and each row has a front layer that slides right over a back layer
 * showing a report or delete label. Depending on the model's type and how far it was dragged, a
 * release snaps the row back, opens a report dialog, or hides the row as a pending deletion. A
 * pending deletion stays in pendingModel and pendingHolder until undoSwipe restores it or
 * finishPending animates the row away and deletes it through EventBusRegistry. Gesture fields are
 * shared by every row, and ACTION_DOWN is refused while a touch is in progress; rows left offset
 * by animations are marked needsRebind so getView inflates a fresh view for them.
 */
package com.elrovex.fling.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.db.EventBusRegistry;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.ConversationTimeFormatter;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.PendingActionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * List adapter for flings with swipe to report, swipe to delete and undo.
 */
public class PublicFlingsAdapter extends BaseAdapter
        implements PendingActionHandler {


    /**
     * Insertion-ordered set, so row positions follow the order of adds and a model equal to one
     * already present is not added twice; getFling reaches an element by position through toArray.
     */
    private LinkedHashSet<FlingDbModel> flings = new LinkedHashSet<FlingDbModel>();
    private HashSet<FlingDbModel> flingSet;

    /**
     * List that hosts the rows; when it is null, animateRemove deletes the model at once without
     * animating.
     */
    private final ListView listView;
    Context context;

    //helpers
    float lastRawX;
    /**
     * Raw screen coordinates of ACTION_DOWN. lastRawX starts at the down point and moves forward
     * only once a swipe is being handled, so each move's xDiff is measured from it.
     */
    float downRawX, downRawY;
    /**
     * Model hidden by showUndo and waiting to be deleted, with its row holder. It is cleared by
     * undoSwipe (restore) or finishPending (delete), so at most one row is pending at a time.
     */
    FlingDbModel pendingModel;
    private ViewHolderInbox pendingHolder;
    /**
     * Set by showUndo and reset at the end of every ACTION_UP and in every getView; while it is
     * true, ACTION_UP does not commit the pending row.
     */
    boolean undoVisible = false;
    /**
     * Time of the previous ACTION_DOWN, used with lastTappedPosition to detect a double tap.
     */
    long lastTapTime = 0;
    /**
     * Scaled touch slop in pixels; a single move step wider than this marks the gesture as moved.
     */
    float touchSlop;
    /**
     * Shared gesture flags, reset on release: moved allows swiping, longPressed blocks swiping and
     * makes the release remove the model, swipeTriggered selects the swipe outcome, cancelled
     * stops a tap from opening, and touching rejects a new ACTION_DOWN.
     */
    boolean moved = false;
    boolean longPressed = false;
    boolean swipeTriggered = false;
    boolean cancelled = false;
    boolean touching = false;
    LongPressTask longPressTask;
    /**
     * Position of the row that was last released; it is compared on ACTION_DOWN for double-tap
     * detection.
     */
    int lastTappedPosition;
    /**
     * Front x divided by swipeThreshold, sampled before the current step moves the front; 1.0
     * means the front has reached the threshold.
     */
    float sentSwipeRatio;
    float receivedSwipeRatio;
    /**
     * Drag distance that counts as a full swipe, 43.3% of the screen width; for example, 1080 px
     * gives 467.64 px.
     */
    float swipeThreshold;
    float screenWidth;

    /**
     * Colours for the back layer: the yellow one sits behind the report label and the error one
     * behind the delete label.
     */
    int yellowColor;
    int errorColor;
    /**
     * Host callbacks for opening a reply, removing a model, toggling list interaction and posting
     * progress state.
     */
    FlingActionListener host;


    public PublicFlingsAdapter(Context context, FlingActionListener host, ListView listView) {
        this.flingSet = new HashSet<FlingDbModel>();

        this.context = context;
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.host = host;

        downRawX = 0;
        screenWidth = ScreenUtils.getScreenWidth(context);
        yellowColor = context.getResources().getColor(R.color.yelow_color);
        errorColor = context.getResources().getColor(R.color.text_fling_letters_error);
        // The threshold depends on screenWidth, which must be set on the line before.
        swipeThreshold = screenWidth * 0.433f;
    }

    /**
     * Appends in list order; models already present are skipped by the set. Observers are notified
     * once per call.
     */
    public void addFlings(List<FlingDbModel> flingDbModels) {

        flings.addAll(flingDbModels);

        notifyDataSetChanged();
    }

    /**
     * The argument must be an ArrayList because it is cast. The current flings are appended to
     * that same list, which then becomes the new order. A model that was already present moves up
     * to its prepended place, because the first occurrence wins when the set is refilled.
     */
    public void prependFlings(Collection<? extends FlingDbModel> flingDbModels) {

        ArrayList<FlingDbModel> models = (ArrayList<FlingDbModel>) flingDbModels;
        models.addAll(flings);
        flings.clear();
        flings.addAll(models);

        notifyDataSetChanged();
    }

    /**
     * Rebuilds the set with the new model first and the old order after it; if the model was
     * already present, it moves to the top rather than appearing twice.
     */
    public void prependFling(FlingDbModel flingDbModel) {

        ArrayList<FlingDbModel> models = new ArrayList<FlingDbModel>();
        models.addAll(flings);
        flings.clear();
        flings.add(flingDbModel);
        flings.addAll(models);
        models.clear();

        notifyDataSetChanged();

    }

    /**
     * Copies the whole set to an array on each call, so the lookup is linear in the list size; a
     * position out of range throws ArrayIndexOutOfBoundsException.
     */
    public FlingDbModel getFling(int position) {
        return (FlingDbModel) flings.toArray()[position];
    }

    @Override
    public Object getItem(int i) {
        return getFling(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes for every row after a prepend.
        return i;
    }

    @Override
    public int getCount() {
        return flings.size();
    }

    /**
     * Binds one row. A recycled view is reused unless its holder is marked needsRebind, since
     * animations may have left its layers hidden or offset. The touch listener is rebuilt on every
     * bind so that it captures this row's position and model.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final View itemView;
        // A fresh row gets a new holder with needsRebind false; the same is done when the recycled
        // row was flagged.
        if (view == null) {
            itemView = host.getHostActivity().getLayoutInflater().inflate(R.layout.list_item_public_flings, parent, false);
            attachHolder(itemView);
        } else {
            if (((ViewHolderInbox) view.getTag()).needsRebind) {
                itemView = host.getHostActivity().getLayoutInflater().inflate(R.layout.list_item_public_flings, parent, false);
                attachHolder(itemView);
            } else itemView = view;
        }

        final ViewHolderInbox viewHolderInbox = (ViewHolderInbox) itemView.getTag();
        final FlingDbModel model = getFling(position);
        final RelativeLayout front = viewHolderInbox.front;
        final RelativeLayout back = viewHolderInbox.back;
        final TextView textViewReport = viewHolderInbox.textViewReport;
        final TextView textViewDelete = viewHolderInbox.textViewDelete;

        viewHolderInbox.front.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second ACTION_DOWN while a gesture is in progress is refused, so the
                        // shared gesture fields serve only one touch at a time.
                        if (touching) return false;
                        touching = true;

                        // Parks both labels just off the left edge, 15 dp beyond their own width,
                        // so they slide in with the front during a drag.
                        ViewHelper.setX(textViewReport, -(textViewReport.getWidth() + ScreenUtils.dpToPx(15, context)));
                        ViewHelper.setX(textViewDelete, -(textViewDelete.getWidth() + ScreenUtils.dpToPx(15, context)));

                        //schedule long press detection
                        longPressTask = new LongPressTask(PublicFlingsAdapter.this, model);
                        // The long-press task runs after the system timeout unless a double tap, a
                        // swipe or the release removes it first.
                        front.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());

                        //detect double tap
                        long currentTime = System.currentTimeMillis();
                        long timeDif = currentTime - lastTapTime;
                        // A second down on the same row within the double-tap timeout of the
                        // previous down cancels the long press and, for received flings only,
                        // opens the reply. The release of that tap still follows the normal tap
                        // path.
                        if (lastTappedPosition == position && timeDif < ViewConfiguration.getDoubleTapTimeout()) {
                            front.removeCallbacks(longPressTask);
                            if (model.getType().equalsIgnoreCase("received")) {
                                host.openReply(model);
                            }
                        }
                        lastTapTime = currentTime;

                        downRawX = motionEvent.getRawX();
                        lastRawX = downRawX;
                        downRawY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Until the slop is exceeded, lastRawX stays at the down point, so xDiff
                        // grows with the drag; after that it is updated on each handled step.
                        float xDiff = motionEvent.getRawX() - lastRawX;

                        if (Math.abs(xDiff) > touchSlop) {
                            moved = true;
                        }
                        if (moved && !longPressed) {
                            // Only rightward drags are followed. If a step would take the front
                            // left of its origin, the front snaps to 0 and swipeTriggered is
                            // cleared, so the release does nothing swipe-related.
                            if (front.getX() + xDiff >= 0) {
                                swipeTriggered = true;
                                front.removeCallbacks(longPressTask);
                                // Called with true while swiping and with false on every release.
                                host.setListInteractionEnabled(true);
                                if (model.getType().equalsIgnoreCase("sent")) {
                                    back.setBackgroundColor(errorColor);
                                    textViewReport.setAlpha(0);
                                    textViewDelete.setAlpha(1);
                                    // For sent flings only delete is offered: its label grows with
                                    // the ratio, capped at 1. For example, front x 233.82 with
                                    // threshold 467.64 gives scale 0.5.
                                    sentSwipeRatio = front.getX() / swipeThreshold;
                                    ViewHelper.setScaleX(textViewDelete, sentSwipeRatio <= 1 ? sentSwipeRatio : 1.0F);
                                    ViewHelper.setScaleY(textViewDelete, sentSwipeRatio <= 1 ? sentSwipeRatio : 1.0F);

                                    ViewHelper.setX(front, front.getX() + xDiff);
                                    ViewHelper.setX(textViewDelete, textViewDelete.getX() + xDiff);
                                } else {
                                    // A received fling shows the yellow report label up to ratio
                                    // 1. Beyond that the background turns to the error colour and
                                    // the delete label replaces it, so a longer swipe means delete
                                    // instead of report.
                                    receivedSwipeRatio = front.getX() / swipeThreshold;
                                    ViewHelper.setX(front, front.getX() + xDiff);
                                    ViewHelper.setX(textViewReport, textViewReport.getX() + xDiff);
                                    ViewHelper.setX(textViewDelete, textViewDelete.getX() + xDiff);
                                    if (receivedSwipeRatio <= 1) {
                                        back.setBackgroundColor(yellowColor);
                                        ViewHelper.setScaleX(textViewReport, receivedSwipeRatio);
                                        ViewHelper.setScaleY(textViewReport, receivedSwipeRatio);
                                        ViewHelper.setAlpha(textViewReport, 1.0F);
                                        ViewHelper.setAlpha(textViewDelete, 0.0F);
                                    } else {
                                        back.setBackgroundColor(errorColor);
                                        ViewHelper.setAlpha(textViewReport, 0.0F);
                                        ViewHelper.setAlpha(textViewDelete, 1.0F);
                                    }
                                }

                            } else {
                                // Resets the front when it was left slightly right of 0, so the
                                // row cannot rest partly open.
                                if (front.getX() != 0) {
                                    ViewHelper.setX(front, 0.0F);
                                }
                                swipeTriggered = false;
                            }
                            lastRawX = motionEvent.getRawX();
                        }
                    }
                    break;
                    // Falls through into ACTION_UP, so a cancel gets the same cleanup; the flag
                    // only stops the tap from opening the fling.
                    case MotionEvent.ACTION_CANCEL:
                        cancelled = true;
                    case MotionEvent.ACTION_UP: {
                        lastTappedPosition = position;
                        // A pending deletion from an earlier swipe is committed on any later
                        // release, before this gesture is handled.
                        if (pendingModel != null && !undoVisible) {
                            finishPending();
                        }
                        host.setListInteractionEnabled(false);
                        if (swipeTriggered) {
                            if (model.getType().equalsIgnoreCase("sent")) {
                                // A sent fling that reached the threshold is hidden with undo
                                // offered; a shorter swipe animates the front and the delete label
                                // back over 200 ms.
                                if (sentSwipeRatio >= 1) {
                                    showUndo(itemView, front, back, textViewReport, textViewDelete, model, viewHolderInbox);
                                } else {
                                    ViewPropertyAnimator.animate(front)
                                            .x(0.0F).setListener(new AnimatorEndListener() {
                                        // animation start
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            ViewPropertyAnimator.animate(textViewDelete)
                                                    .x((float) -(textViewDelete.getWidth() + ScreenUtils.dpToPx(15, context))).setDuration(200).start();
                                        }
                                    }).setDuration(200).start();
                                }
                            } else {
                                // Received outcomes by ratio: from 0.25 to 1 opens the report
                                // dialog, below 0.25 snaps back, and above 1 hides the row with
                                // undo. For example, 0.6 reports and 1.2 deletes; exactly 0.25
                                // takes the first branch.
                                if (receivedSwipeRatio <= 1.f && receivedSwipeRatio >= 0.25) {
                                    animateSwipeOpen(itemView, front, back, textViewReport, model);
                                } else if (receivedSwipeRatio <= 0.25) {
                                    ViewPropertyAnimator.animate(front)
                                            .x(0.0F).setListener(new AnimatorEndListener() {
                                        // animation start
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            ViewPropertyAnimator.animate(textViewReport)
                                                    .x((float) -(textViewReport.getWidth() + ScreenUtils.dpToPx(15, context))).setDuration(200).start();
                                        }
                                    }).setDuration(200).start();
                                } else {
                                    showUndo(itemView, front, back, textViewReport, textViewDelete, model, viewHolderInbox);
                                }
                            }
                            swipeTriggered = false;
                        } else if (longPressed) {
                            host.onFlingRemoved(model);
                            longPressed = false;
                        } else {
                            // A tap with no swipe or long press opens the fling unless the gesture
                            // was cancelled or isSent() is true. Media type 0 opens as text, 1
                            // with ".jpg" and 2 with ".mov". Any other type opens nothing, but
                            // postProgressState(true) is still called.
                            if (!cancelled && !model.isSent()) {
                                switch (model.getMediaType()) {
                                    case 0:
                                        EventBusRegistry.openTextFling(context, model);
                                        break;
                                    case 1:
                                        EventBusRegistry.openMediaFling(context, ".jpg", model);
                                        break;
                                    case 2:
                                        EventBusRegistry.openMediaFling(context, ".mov", model);
                                        break;
                                }
                                host.postProgressState(true);
                            }
                        }
                        // The release always removes the long-press task and clears the
                        // per-gesture flags, so the next ACTION_DOWN starts fresh.
                        front.removeCallbacks(longPressTask);
                        moved = false;
                        touching = false;
                        cancelled = false;
                        undoVisible = false;
                    }
                }
                // Every event is consumed, so the ListView itself never gets clicks for the front
                // layer.
                return true;
            }

        });

        // Received flings are styled by seen state. Only Boolean.FALSE counts as unseen, so a null
        // isSeen() is shown as seen.
        if (model.getType().equalsIgnoreCase("received")) {
            viewHolderInbox.imageViewInboxArrow.setVisibility(View.GONE);
            viewHolderInbox.textViewSenderName.setText(model.getSenderFirstName());
            viewHolderInbox.textViewSenderName.setTextColor(!Boolean.FALSE.equals(model.isSeen())
                    ? context.getResources().getColor(R.color.inbox_user_name_color_seen)
                    : context.getResources().getColor(R.color.red_color));

            viewHolderInbox.textViewInboxHint.setText(!Boolean.FALSE.equals(model.isSeen()) ? context.getString(R.string.inbox_fling_seen_hint)
                    : context.getString(R.string.inbox_fling_not_seen_hint));

            viewHolderInbox.textViewSenderPeriod.setTextColor(!Boolean.FALSE.equals(model.isSeen())
                    ? context.getResources().getColor(R.color.light_gray_color)
                    : context.getResources().getColor(R.color.red_color));

            // Media type 1 and 2 get photo and video icons; any other type gets the text icon.
            switch (model.getMediaType()) {
                case 1:
                    viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(
                            !Boolean.FALSE.equals(model.isSeen())
                                    ? context.getResources().getDrawable(R.drawable.inbox_photo_fling_icon_seen)
                                    : context.getResources().getDrawable(R.drawable.inbox_photo_fling_icon)

                    );
                    break;
                case 2:
                    viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(!Boolean.FALSE.equals(model.isSeen())
                            ? context.getResources().getDrawable(R.drawable.inbox_video_fling_icon_seen)
                            : context.getResources().getDrawable(R.drawable.inbox_video_fling_icon));
                    break;
                default:
                    viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(!Boolean.FALSE.equals(model.isSeen())
                            ? context.getResources().getDrawable(R.drawable.inbox_text_fling_icon_seen)
                            : context.getResources().getDrawable(R.drawable.inbox_text_fling_icon));
                    break;
            }
        } else {
            // Other flings show either the receiver count with the sent label or, when isSent() is
            // false, the sending-failed text and alert icon.
            if (model.isSent()) {
                // The count is concatenated directly in front of the localized string.
                viewHolderInbox.textViewSenderName.setText(model.getReceiversCount() + context.getString(R.string.flings_sent));
                viewHolderInbox.textViewInboxHint.setText(context.getString(R.string.inbox_fling_not_seen_hint));
                switch (model.getMediaType()) {
                    case 1:
                        viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(
                                context.getResources().getDrawable(R.drawable.inbox_photo_fling_icon_seen));
                        break;
                    case 2:
                        viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(
                                context.getResources().getDrawable(R.drawable.inbox_video_fling_icon_seen));
                        break;
                    default:
                        viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(
                                context.getResources().getDrawable(R.drawable.inbox_text_fling_icon_seen));
                        break;
                }
            } else {
                viewHolderInbox.textViewSenderName.setText(context.getString(R.string.inbox_fling_sending_failed));
                viewHolderInbox.textViewInboxHint.setText(context.getString(R.string.inbox_fling_not_sent_hint));
                viewHolderInbox.imageViewInboxMediaIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.messaging_icon_alert));
            }

            viewHolderInbox.textViewSenderName.setTextColor(context.getResources().getColor(R.color.inbox_user_name_color_seen));
            viewHolderInbox.textViewSenderPeriod.setTextColor(context.getResources().getColor(R.color.light_gray_color));
            viewHolderInbox.imageViewInboxArrow.setVisibility(View.VISIBLE);
        }

        // Location is shown only for sent models whose country is defined.
        viewHolderInbox.textViewSenderLocation.setText(context.getString(R.string.inbox_fling_from) + model.getCountry());
        viewHolderInbox.textViewSenderLocation.setVisibility(model.isSent() ? View.VISIBLE : View.GONE);
        if (model.isCountryUndefined() && viewHolderInbox.textViewSenderLocation.getVisibility() != View.GONE)
            viewHolderInbox.textViewSenderLocation.setVisibility(View.GONE);

        viewHolderInbox.textViewSenderPeriod.setText(ConversationTimeFormatter.format(model));

        // When the pending row is rebound, it stays hidden. Its holder is captured again so that
        // undoSwipe and animateRemove act on the view now on screen, and it is flagged so that
        // reuse inflates a fresh view.
        if (model == pendingModel) {
            front.setVisibility(View.INVISIBLE);
            back.setVisibility(View.INVISIBLE);
            viewHolderInbox.needsRebind = true;
            pendingHolder = viewHolderInbox;
        }

        // Undo is tracked for analytics and then restores whatever row is pending, which need not
        // be this one.
        viewHolderInbox.undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackUndo();
                undoSwipe();
            }
        });

        // Any bind clears the flag, so the next release commits a pending deletion.
        undoVisible = false;

        return itemView;
    }

    /**
     * Restores the pending row by clearing the pending state first, then sliding the front in from
     * the right edge to 0 over 200 ms. Once the slide ends, notifyDataSetChanged rebinds the
     * flagged row from a fresh view. Does nothing when no row is pending.
     */
    final void undoSwipe() {
        if (pendingHolder != null) {
            final View front = pendingHolder.front, back = pendingHolder.back;
            pendingHolder.needsRebind = true;
            pendingModel = null;
            pendingHolder = null;

            front.setVisibility(View.VISIBLE);
            back.setVisibility(View.INVISIBLE);
            front.setX(screenWidth);
            front.bringToFront();
            ViewPropertyAnimator.animate(front)
                    .x(0.0F).setDuration(200).setListener(new AnimatorEndListener() {
                // animation end
                @Override
                public void onAnimationEnd(Animator animation) {
                    PublicFlingsAdapter.this.notifyDataSetChanged();
                }
            }).start();

        }
    }

    /**
     * Removes the model from the list only; unlike deleteFling, it posts no delete through
     * EventBusRegistry.
     */
    public void removeFling(FlingDbModel model) {

        flings.remove(model);
        notifyDataSetChanged();
    }

    /**
     * Every new row starts with needsRebind false, so it can be recycled until an animation flags
     * it.
     */
    private void attachHolder(View v) {
        ViewHolderInbox holder = new ViewHolderInbox(this, v);
        holder.needsRebind = false;
        v.setTag(holder);
    }

    /**
     * Commits the pending deletion at once, without waiting for another release.
     */
    @Override
    public void commitPending() {
        finishPending();
    }


    /**
     * Slides the front to the threshold over 100 ms while the report label grows to full size
     * beside it, then asks whether to report. The dialog cannot be dismissed without a button. Yes
     * flags the row for rebind, slides the back layer off screen, tracks the report and posts it.
     * No slides the front back and shrinks the label off the left edge.
     */
    final void animateSwipeOpen(final View view, final RelativeLayout front, final RelativeLayout back, final TextView reportView, final FlingDbModel model) {
        ViewPropertyAnimator.animate(front)
                .x(swipeThreshold).setListener(new AnimatorEndListener() {
            // animation start
            @Override
            public void onAnimationStart(Animator animation) {
                ViewPropertyAnimator.animate(reportView).scaleX(1.0F).setDuration(100).start();

                ViewPropertyAnimator.animate(reportView).scaleY(1.0F).setDuration(100).start();

                ViewPropertyAnimator.animate(reportView)
                        .x(swipeThreshold - reportView.getWidth() - ScreenUtils.dpToPx(15, context))
                        .setDuration(100)
                        .start();
            }

            // animation end
            @Override
            public void onAnimationEnd(Animator animation) {
                //the front has slid open, ask whether to report
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_report_user_msg));
                builder.setCancelable(false);
                builder.setPositiveButton(context.getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {
                        ((ViewHolderInbox) view.getTag()).needsRebind = true;
                        dialog.cancel();
                        //slide the back layer off screen
                        ViewPropertyAnimator.animate(back).x(screenWidth).setDuration(200).start();
                        AnalyticsTracker.trackReport(model);
                        EventBusRegistry.reportFling(context, model);
                    }
                });

                builder.setNegativeButton(context.getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        ViewPropertyAnimator.animate(front).x(0.0F).setListener(new AnimatorEndListener() {
                            // animation start
                            @Override
                            public void onAnimationStart(Animator animation) {
                                ViewPropertyAnimator.animate(reportView).scaleX(0.0F).setDuration(200).start();
                                ViewPropertyAnimator.animate(reportView).scaleY(0.0F).setDuration(200).start();
                                ViewPropertyAnimator.animate(reportView).x((float) (-reportView.getWidth() - ScreenUtils.dpToPx(15, context))).setDuration(200).start();
                            }
                        }).setDuration(200).start();
                    }
                });

                final AlertDialog alert = builder.create();
                alert.show();
            }
        }).setDuration(100)
                .start();

    }

    /**
     * A null model is ignored; otherwise the model is removed locally and its deletion is posted
     * through EventBusRegistry.
     */
    final void deleteFling(FlingDbModel model) {
        if (model != null) {
            flings.remove(model);
            notifyDataSetChanged();
            EventBusRegistry.deleteFling(context, model);
        }
    }

    /**
     * The pending fields are cleared right after the removal animation starts; animateRemove has
     * already captured the model and the row it needs.
     */
    public void finishPending() {
        if (pendingModel != null) {
            animateRemove(pendingModel);
            pendingModel = null;
            pendingHolder = null;
        }
    }

    /**
     * Fades the row over 200 ms and, after a 250 ms offset, collapses its height over 200 ms. The
     * model is deleted only when the collapse ends. The row is taken from pendingHolder. Without a
     * parent, a row attached to the list, or a list view, the model is deleted immediately.
     */
    public void animateRemove(final FlingDbModel model) {

        // Reads the row from pendingHolder, so it must not be null here; finishPending clears
        // pendingHolder only after this call returns.
        final View parent = (View) pendingHolder.front.getParent();


        if (parent == null || parent.getParent() == null || listView == null) {
            Log.e("Delete", "TRUE");
            deleteFling(model);
            return;
        }
        // The holder is taken from the row's tag so that it can be flagged once the collapse ends.
        final ViewHolderInbox holder = (ViewHolderInbox) parent.getTag();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);

        // The starting height is captured before collapsing, because the collapse rewrites the
        // layout height.
        final int initialHeight = parent.getMeasuredHeight();

        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height shrinks in proportion to the interpolated time until it is hidden at the
                // end; for example, 120 px at time 0.5 is set to 120 - 60 = 60 px.
                if (interpolatedTime == 1) {
                    parent.setVisibility(View.GONE);
                } else {
                    parent.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    parent.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The collapsed row has a changed height and is gone, so it is flagged to be
                // replaced by a fresh view; its front is made visible again before deletion
                // triggers a rebind.
                holder.needsRebind = true;
                holder.front.setVisibility(View.VISIBLE);
                holder.front.bringToFront();

                deleteFling(model);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        collapseAnimation.setInterpolator(new DecelerateInterpolator());
        collapseAnimation.setStartOffset(250);
        collapseAnimation.setDuration(200);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(collapseAnimation);

        parent.startAnimation(animationSet);

    }

    /**
     * Any earlier pending deletion is committed first, so only one row waits for undo. The front
     * and report label slide off to the right while the delete label moves to the right edge and
     * the back colour fades to the error colour over 200 ms. After that the front is hidden, the
     * back fades out over 150 ms, and it ends invisible at full alpha with the row flagged for
     * rebind.
     */
    final void showUndo(final View item, final RelativeLayout front, final RelativeLayout back, final TextView reportView, final TextView deleteView, final FlingDbModel model, final ViewHolderInbox holder) {
        if (pendingModel != null) {
            finishPending();
        }

        undoVisible = true;
        pendingModel = model;
        pendingHolder = holder;

        // The back background must be a ColorDrawable for this cast; the move handler always sets
        // it with setBackgroundColor before a swipe can get here.
        final int colorFrom = ((ColorDrawable) back.getBackground()).getColor(), colorTo = errorColor;
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(front, "x", front.getX(), screenWidth),
                ObjectAnimator.ofFloat(reportView, "x", reportView.getX(), screenWidth),
                ObjectAnimator.ofFloat(deleteView, "x", deleteView.getX(), screenWidth - (deleteView.getWidth() + ScreenUtils.dpToPx(15, context)))
        );
        animatorSet.addListener(new AnimatorEndListener() {
            // animation start
            @Override
            public void onAnimationStart(Animator animation) {
                final ValueAnimator colorAnimation = ObjectAnimator.ofInt(back, "backgroundColor", colorFrom, colorTo);
                colorAnimation.setDuration(200L);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.start();
            }

            // animation end
            @Override
            public void onAnimationEnd(Animator animation) {
                front.setVisibility(View.INVISIBLE);
                ViewPropertyAnimator.animate(back).alpha(0.0F).setDuration(150).setListener(new AnimatorEndListener() {
                    // animation end
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ((ViewHolderInbox) item.getTag()).needsRebind = true;
                        back.setAlpha(1);
                        back.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(200).start();
    }

    /**
     * Holds one row's views, bound by ButterKnife from the layout ids, together with the flag that
     * stops the row from being reused.
     */
    public static class ViewHolderInbox {
        final PublicFlingsAdapter adapter;
        @Bind(R.id.back)
        RelativeLayout back;
        @Bind(R.id.textViewReport)
        TextView textViewReport;
        @Bind(R.id.textViewDelete)
        TextView textViewDelete;
        @Bind(R.id.undo)
        TextView undo;
        @Bind(R.id.front)
        RelativeLayout front;
        @Bind(R.id.imageViewInboxArrow)
        ImageView imageViewInboxArrow;
        @Bind(R.id.imageViewInboxMediaIcon)
        ImageView imageViewInboxMediaIcon;
        @Bind(R.id.textViewSenderName)
        TextView textViewSenderName;
        @Bind(R.id.textViewSenderPeriod)
        TextView textViewSenderPeriod;
        @Bind(R.id.textViewSenderLocation)
        TextView textViewSenderLocation;
        @Bind(R.id.textViewInboxHint)
        TextView textViewInboxHint;

        /**
         * When true, getView inflates a new row instead of reusing this one; it is set after
         * animations or pending state leave the layers altered.
         */
        public boolean needsRebind;


        public ViewHolderInbox(PublicFlingsAdapter adapter, View view) {
            this.adapter = adapter;
            ButterKnife.bind(this, view);
        }

    }

}
