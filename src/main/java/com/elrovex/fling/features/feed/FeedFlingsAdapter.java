/*
 * Binds DBFling items into recycled ListView rows and wires each row's gestures and buttons: tap
 * shows a hint, double tap opens the reactions composer, long press opens the fling, and side-menu
 * buttons report, delete or block. getView first resets the row with setRowViewToDefaultState,
 * then loadFlingThumbnailIntoRow requests the media through FlingDownloader2, then
 * populateRowViewWithData fills in the text and toggles. Whether the row's alpha overlay is
 * visible is the shared signal for media readiness, and the double-tap, long-press and profile
 * handlers all check it. The adapter-wide showMenu and showingReplyCoachmark flags reach visible
 * rows through animations and rows bound later through the default-state reset, so the two paths
 * must stay in step.
 */
package com.elrovex.fling.features.feed;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.features.chat.ReportFragment;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.Navigator;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SingleOrDoubleClickListener;
import com.elrovex.fling.utils.TimeUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.FlingViewMixpanelHelper;
import com.elrovex.fling.utils.helpers.RememberHelper;

import java.io.File;
import java.util.List;

public class FeedFlingsAdapter extends ArrayAdapter<DBFling> {

    /**
     * Duration in milliseconds of the side menu and main layout slides in toggleMenu and
     * closeMenu.
     */
    public static final long SLIDE_ANIM_LENGTH = 400;
    /**
     * Coachmark text colors: rows get colorTo while the coachmark is showing and colorFrom
     * otherwise, and the fades animate between the two.
     */
    private static final Integer colorTo = 0xffa1a1a1;
    private static final Integer colorFrom = 0x00000000;

    /**
     * Feed tab this adapter serves. The values 0 and 1 select the world or following layout in
     * populateRowViewWithData, and the field is compared with FeedFragment.TAB_WORLD and
     * TAB_FOLLOWING for analytics.
     */
    final int type;
    /**
     * Used to reach the holders of the visible rows through each child's tag. It is also disabled
     * while a delete animation runs.
     */
    final ListView listView;
    final Context mContext;
    /**
     * Told after each deletion whether the list has become empty.
     */
    final FlingEventListener deletionListener;
    private final LayoutInflater inflater;

    /**
     * Side menu width in pixels, used when a row is bound. toggleMenu and closeMenu use the menu
     * view's measured width instead.
     */
    private final int sideMenuWidth;
    /**
     * Whether the side menu is open. While true, double taps and profile taps on rows are ignored.
     */
    private boolean showMenu = false;
    private boolean showingReplyCoachmark;

    public FeedFlingsAdapter(final Context context, final int type, final ListView listView, final FlingEventListener listener, final List<DBFling> objects) {
        super(context, 0, objects);
        this.type = type;
        this.listView = listView;
        mContext = context;
        deletionListener = listener;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With auto-notify off, remove() in the delete flow does not refresh the list by itself,
        // so every path that changes data calls notifyDataSetChanged explicitly.
        setNotifyOnChange(false);

        // Side menu width in dps
        int sideMenuDsWidth = (int) (context.getResources().getDimension(R.dimen.row_side_menu_width) / (context.getResources().getDisplayMetrics().density));
        // The dimension is in pixels. Dividing by density and casting to int gives whole dp, e.g.
        // 121px at density 2.0 gives 60 dp, which ScreenUtils.dpToPx turns back into pixels.
        sideMenuWidth = ScreenUtils.dpToPx(sideMenuDsWidth);
    }

    /**
     * Flips the menu flag. Opening slides each visible row's side menu to x 0 and shifts its main
     * layout right by the menu's width; closing delegates to closeMenu. Rows bound later take the
     * same position from setRowViewToDefaultState.
     */
    public void toggleMenu() {
        showMenu = !showMenu;
        if (showMenu) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                final FeedItemViewHolder holder = (FeedItemViewHolder) listView.getChildAt(i).getTag();
                if (holder != null) {
                    holder.sideMenu.animate().x(0).setDuration(SLIDE_ANIM_LENGTH).start();
                    holder.mainLayout.animate().x(holder.sideMenu.getWidth()).setDuration(SLIDE_ANIM_LENGTH).start();
                }
            }
        } else {
            closeMenu();
        }
    }

    /**
     * Fades the coachmark in on the visible rows and out again after 1500 ms. A call made while it
     * is already showing is ignored, so overlapping calls do not stack fades.
     */
    public void showDoubleTapToRetryCoachMark() {
        if (!isShowingReplyCoachmark()) {
            showReplyCoachmark(true);
            new Handler().postDelayed(() -> showReplyCoachmark(false), 1500);
        }
    }

    /**
     * Clears the flag before animating, so rows rebound during the slide get the closed position.
     * Each side menu moves left by its own width and each main layout returns to x 0.
     */
    final void closeMenu() {
        showMenu = false;
        for (int i = 0; i < listView.getChildCount(); i++) {
            final FeedItemViewHolder holder = (FeedItemViewHolder) listView.getChildAt(i).getTag();
            if (holder != null) {
                holder.sideMenu.animate().x(-holder.sideMenu.getWidth()).setDuration(SLIDE_ANIM_LENGTH).start();
                holder.mainLayout.animate().x(0).setDuration(SLIDE_ANIM_LENGTH).start();
            }
        }
    }

    public boolean isMenuToggled() {
        return this.showMenu;
    }

    /**
     * Reuses the holder stored in the recycled view's tag, or inflates row_feed and attaches a new
     * holder. Every bind resets the row first, because a recycled view can carry a slid, collapsed
     * or recolored state from earlier animations. Listeners are set again on each bind because
     * every lambda captures this position's fling.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final DBFling fling = getItem(position);
        FeedItemViewHolder holder;

        //initializing the view holder
        if (convertView != null) {
            holder = (FeedItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.row_feed, parent, false);
            holder = new FeedItemViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Setting the default view state for this item
        setRowViewToDefaultState(convertView, holder, showMenu, sideMenuWidth, isShowingReplyCoachmark());

        // Flings without media only get the default state and no listeners
        if (fling.getMedia() != null && fling.getMedia().getType() != null) {
            // Thumbnail loading runs before text binding; both work only from the fling and the
            // holder.
            loadFlingThumbnailIntoRow(mContext, holder, fling, type, convertView, showMenu, sideMenuWidth, isShowingReplyCoachmark());
            populateRowViewWithData(mContext, holder, fling, type);

            // Effectively final copy of the holder, captured by the listener lambdas below.
            final FeedItemViewHolder rowHolder = holder;
            //refling click handler
            holder.refling.setOnClickListener((View v) -> {
                // Disabling the refling button
                rowHolder.refling.setEnabled(false);
                // The reflung indicator shows for 1500 ms. The button stays disabled until the
                // next bind, where populateRowViewWithData sets its enabled state from
                // getAlreadyReflung.
                rowHolder.reflung.setVisibility(View.VISIBLE);
                FlingManager.reflingFling(fling, type, mContext);
                Handler handler = new Handler();
                handler.postDelayed(() -> rowHolder.reflung.setVisibility(View.INVISIBLE), 1500);
                notifyDataSetChanged();
            });

            // Opens, or first creates, the conversation with the sender. The context must be a
            // HomeActivity, or the cast throws.
            holder.chat.setOnClickListener((View v) -> {
                Navigator.openConversation(((HomeActivity) getContext()),
                        ConversationManager.updateOrCreateConversation(fling.getSender(), null).getId().intValue());
                Mixpanel.track(mContext, "Chat Started from Feed");
            });

            //follow button
            holder.follow.setOnClickListener((View v) -> {
                // When checked reads true the sender is unfollowed, otherwise followed; the
                // sender's flag is set to the opposite of checked.
                boolean checked = rowHolder.follow.isChecked();
                DBUser sender = fling.getSender();
                sender.setIsFollowing(!checked);
                // Every item from the same sender id gets the same follow flag, so after
                // notifyDataSetChanged all of that sender's rows show a matching toggle.
                for (int i = 0; i < getCount(); i++) {
                    DBFling f = getItem(i);
                    if (f.getSender().getId().equals(sender.getId())) {
                        f.getSender().setIsFollowing(!checked);
                    }
                }
                if (checked) {
                    UserManager.unfollowUser(sender.getId(), fling, type);
                } else {
                    UserManager.followUser(sender.getId(), fling, type);
                }

                // At most one first-time dialog appears per click, and the first-follow message
                // takes precedence over the first-unfollow one.
                if (RememberHelper.isFirstTime("FOLLOWING_FIRST_TIME")) {
                    DialogManager.show(mContext, mContext.getResources().getString(R.string.dialog_first_follow_msg),
                            mContext.getResources().getString(R.string.got_it), (di, i) -> {
                                di.cancel();
                            });
                } else if (checked && RememberHelper.isFirstTime("UNFOLLOWING_USER")) {
                    String unfollowMesssage = String.format(getContext().getResources().getString(R.string.dialog_first_unfollow_msg), fling.getSender().getFirstName());
                    DialogManager.show(getContext(), unfollowMesssage,
                            getContext().getResources().getString(R.string.got_it), (di, i) -> {
                                di.cancel();
                            }, getContext().getString(R.string.cancel), (di, i) -> {
                                // Cancel undoes the unfollow. It restores the toggle, marks every
                                // item from this sender as followed, follows again through
                                // UserManager, and resets the key so the warning shows on the next
                                // unfollow.
                                rowHolder.follow.setChecked(checked);
                                for (int j = 0; j < getCount(); j++) {
                                    DBFling f = getItem(j);
                                    if (f.getSender().getId().equals(sender.getId())) {
                                        f.getSender().setIsFollowing(true);
                                    }
                                }
                                UserManager.followUser(sender.getId(), fling, type);
                                RememberHelper.resetFirstTime("UNFOLLOWING_USER");
                                di.cancel();
                                notifyDataSetChanged();
                            });
                }

                // Rebinds the rows so the follow changes made above become visible.
                notifyDataSetChanged();
            });

            // single click shows a hint for a few seconds
            // double click opens the reactions composer
            convertView.setOnClickListener(new SingleOrDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String str;

                    // The hint depends on readiness: hold-to-view when the media is ready,
                    // otherwise a downloading message.
                    if (isRowDownloadedAndReady(rowHolder, mContext)) {
                        str = getContext().getString(R.string.row_feed_hold_to_view_message);
                    } else {
                        str = getContext().getString(R.string.row_feed_downloading_message);
                    }

                    rowHolder.holdToView.setText(str);
                    AnimationUtils.getInstance().showViewForAFewSeconds(rowHolder.holdToView);
                }

                @Override
                public void onDoubleClick(View v) {
                    // Ignored while the side menu is open, and also when the media is not ready,
                    // because the composer needs the loaded fling.
                    if (!showMenu) {
                        // Row is not downloaded yet & FlingDownloader will continue the operation.
                        // Do nothing. We can only use the loaded fling (onReady in the Callback)
                        if (isRowDownloadedAndReady(rowHolder, mContext)) {
                            ((HomeActivity) getContext()).showReactionsComposer(fling, getCurrentFeedTypeForMixpanelEvents());
                        }

                    }
                }
            });

            // Final reference to the row view, used by the delete animations below.
            final View finalConvertView = convertView;

            //username click handler
            final SingleOrDoubleClickListener openProfileClickListener = new SingleOrDoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!showMenu) {
                        // Row is not downloaded yet & FlingDownloader will continue the operation.
                        // Do nothing. We can only use the loaded fling (onReady in the Callback)
                        if (isRowDownloadedAndReady(rowHolder, mContext)) {
                            openProfileView(fling);
                        }
                    }
                }

                @Override
                public void onDoubleClick(View v) {
                    if (!showMenu) {
                        // Row is not downloaded yet & FlingDownloader will continue the operation.
                        // Do nothing. We can only use the loaded fling (onReady in the Callback)
                        if (isRowDownloadedAndReady(rowHolder, mContext)) {
                            ((HomeActivity) getContext()).showReactionsComposer(fling, getCurrentFeedTypeForMixpanelEvents());
                        }
                    }
                }
            };

            // Asks the ListView not to intercept the rest of the gesture, then tries to open the
            // fling. Returning true consumes the long press, so no click follows it.
            View.OnLongClickListener showFlingLongListener = v -> {
                listView.requestDisallowInterceptTouchEvent(true);
                openFling(fling, rowHolder);
                return true;
            };

            holder.userInfoContainer.setOnClickListener(openProfileClickListener);
            holder.userInfoContainer.setOnLongClickListener(showFlingLongListener); //open fling on long click
            holder.userInfoContainer.setHapticFeedbackEnabled(false); // disable haptic feedback for all listeners

            holder.reflungByWrapper.setOnClickListener(openProfileClickListener);
            holder.reflungByWrapper.setOnLongClickListener(showFlingLongListener);
            holder.reflungByWrapper.setHapticFeedbackEnabled(false);

            //long click listener to open fling
            convertView.setOnLongClickListener(showFlingLongListener);

            // disable haptic feedback for the row as well
            convertView.setHapticFeedbackEnabled(false);

            //-----------> Report, deletion and block button
            // Report:
            holder.report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first report shows a confirmation dialog. Report dismisses it and opens
                    // the fragment; Cancel resets the key so the dialog appears again next time.
                    if (RememberHelper.isFirstTime("REPORTING_FIRST_TIME")) {
                        DialogManager.show(mContext, mContext.getResources().getString(R.string.report_dialog_title),
                                mContext.getResources().getString(R.string.report),
                                (di, i) -> {
                                    di.dismiss();
                                    openReportFragment(fling);
                                }, mContext.getResources().getString(R.string.cancel),
                                (dialogInterface, i) -> {
                                    RememberHelper.resetFirstTime("REPORTING_FIRST_TIME");
                                    dialogInterface.dismiss();
                                }

                        );
                    } else {
                        openReportFragment(fling);
                    }

                }

                // Pushes a ReportFragment for this fling through HomeActivity.showFragment.
                private void openReportFragment(DBFling fling) {
                    ((HomeActivity) mContext).showFragment(ReportFragment.newFlingInstance(fling), true, true, true);
                }
            });

            // Delete:
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //delete button pressed - fling slides out and then is deleted completely
                    if (RememberHelper.isFirstTime("DELETING_FIRST_TIME")) {
                        // The first delete asks for confirmation. Cancel has a null listener, so
                        // unlike report, the first-time key is not reset here.
                        DialogManager.show(
                                getContext(),
                                getContext().getString(R.string.dialog_first_delete_msg),
                                getContext().getString(R.string.delete).toUpperCase(),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteFling(v);
                                    }
                                },
                                getContext().getString(R.string.cancel),
                                null);
                    } else {
                        deleteFling(v);
                    }
                }

                // Runs in two stages of 300 ms each: the row slides right by the screen width,
                // then its height animates to 0. The list stays disabled for the whole sequence,
                // so no other row can be used mid-removal.
                void deleteFling(final View v) {
                    listView.setEnabled(false);
                    finalConvertView.animate().xBy(ScreenUtils.getScreenWidth(getContext())).setDuration(300).setListener(new AnimEndListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Height goes from the current layout height down to 0. The collapsed
                            // height stays on the recycled view until setRowViewToDefaultState
                            // restores 71 dp.
                            ValueAnimator animator = ValueAnimator.ofInt(finalConvertView.getLayoutParams().height, 0);
                            animator.setDuration(300);
                            animator.addUpdateListener(animation1 -> {
                                Integer value = (Integer) animation1.getAnimatedValue();
                                finalConvertView.getLayoutParams().height = value;
                                v.requestLayout();
                            });
                            animator.addListener(new AnimEndListener() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The fling is removed from the adapter and deleted through
                                    // FlingManager only after the collapse ends. The count is read
                                    // after removal, e.g. with one item left the count becomes 0,
                                    // the menu closes and the listener gets true.
                                    remove(fling);
                                    FlingManager.deleteFling(fling.getId(), "");

                                    final boolean lastFlingDeleted = getCount() == 0;

                                    if (lastFlingDeleted) {
                                        closeMenu();
                                    }
                                    deletionListener.flingDeleted(lastFlingDeleted);

                                    // Auto-notify is off, so this refresh is what shows the
                                    // removal; the list is re-enabled only after it.
                                    notifyDataSetChanged();
                                    listView.setEnabled(true);

                                    // Only the world and following tabs record a deletion event.
                                    if (type == FeedFragment.TAB_WORLD) {
                                        Mixpanel.flingDeletionEvent(mContext, "World Feed - Fling Deleted", fling);
                                    } else if (type == FeedFragment.TAB_FOLLOWING) {
                                        Mixpanel.flingDeletionEvent(mContext, "Following Feed - Fling Deleted", fling);
                                    }
                                }
                            });
                            animator.start();
                        }
                    }).start();
                }
            });

            // Block:
            holder.block.setOnClickListener(v -> DialogManager.show(
                    getContext(),
                    getContext().getString(R.string.dialog_block_msg),
                    getContext().getString(R.string.block).toUpperCase(),
                    (DialogInterface di, int i) -> ChatMessageManager.blockUser(fling.getSender()),
                    getContext().getString(R.string.cancel),
                    null));
        } else {
            // Rows whose fling has no media or no media type keep the reset state. Every listener
            // a recycled view may still hold from an earlier fling is dropped, and the text is
            // blanked.
            holder.refling.setOnClickListener(null);
            holder.chat.setOnClickListener(null);
            holder.follow.setOnClickListener(null);
            holder.report.setOnClickListener(null);
            holder.delete.setOnClickListener(null);
            holder.block.setOnClickListener(null);
            holder.userInfoContainer.setOnClickListener(null);
            holder.userInfoContainer.setOnLongClickListener(null);
            holder.reflungByWrapper.setOnClickListener(null);
            holder.reflungByWrapper.setOnLongClickListener(null);
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            holder.flingHeader.setText("");
            holder.username.setText("");
            holder.author.setText("");
            holder.country.setText("");
            holder.time.setText("");
            holder.reflingCount.setVisibility(View.INVISIBLE);
            holder.reflungByWrapper.setVisibility(View.INVISIBLE);
            // Cancels any pending Glide request and empties the tag, so a late FlingDownloader2
            // callback for the previous fling fails its tag check.
            Glide.clear(holder.flingImage);
            holder.flingImage.setTag(holder.flingImage.getId(), "");
        }

        return convertView;
    }

    /**
     * Picks the type icon used as placeholder, tags the image view with the key of the requested
     * media, then asks FlingDownloader2 for it. The callback is local, so each bind captures its
     * own holder and key. The tag comparison in onReady keeps a recycled row from showing an
     * earlier fling's media.
     */
    private static void loadFlingThumbnailIntoRow(Context context, FeedItemViewHolder holder, DBFling fling, int type, View convertView, boolean showMenu, int sideMenuWidth,
                                                  boolean showingReplyCoachmark) {
        // Unknown media types keep the image icon.
        int imageTypeResId = R.drawable.fling_icon_type_image;
        switch (fling.getMedia().getType()) {
            case "Image":
                imageTypeResId = R.drawable.fling_icon_type_image;
                break;
            case "Video":
                imageTypeResId = R.drawable.fling_icon_type_video;
                break;
            case "Text":
                imageTypeResId = R.drawable.fling_icon_type_text;
                // Text flings show their icon without circular transformation; it is turned back
                // on at the next bind or when a load succeeds.
                holder.flingImage.setIsCircularTransformationEnabled(false);
                break;
            default:
                break;
        }

        final int finalImageTypeResId = imageTypeResId;

        // Clearing the current image if any
        Glide.clear(holder.flingImage);

        // Needs to be local for different row views not to interfere with the FlingDownloader2 callback cycle
        FlingDownloader2.Callback callback;
        final boolean flingIsSeen = fling.getIsSeen();
        // Unseen flings that have a progressive url load the progressive version for the thumbnail

        String currentTag;

        // Text flings are keyed by fling id; the others use the media URL, even when the
        // progressive URL is the one downloaded.
        if (fling.getMedia().getType().equals("Text")) {
            currentTag = fling.getId().toString();
        } else {
            currentTag = fling.getMedia().getUrl();
        }

        // Stored under the image view's own id as the tag key.
        holder.flingImage.setTag(holder.flingImage.getId(), currentTag);

        // Holding the requested tag so it can be compared to the row's tag once the file is ready
        final String loadedTag = currentTag;

        callback = new FlingDownloader2.Callback() {
            @Override
            public void onDownloadStarted() {
                // Downloading started. Show the alpha layer and the disabled image
                holder.alpha.setVisibility(View.VISIBLE);
                // Showing the overlay marks the row as not ready for isRowDownloadedAndReady.
                holder.flingImage.setImageResource(finalImageTypeResId);
            }

            @Override
            public void onFailure() {
                // do nothing on failure
            }

            @Override
            public void onReady(File file) {
                // we check if the row's tag is still the one we requested

                //we're checking this because of the recycling phenomenon and possibile delays
                // if the image just loaded is not the same as the last requested we just cancel
                // this event, otherwise we continue
                if (!holder.flingImage.getTag(holder.flingImage.getId()).equals(loadedTag)) {
                    // Example: a row bound for fling A with key a is rebound for fling B with key
                    // b; when A's file arrives, the tag reads b, so this return drops it.
                    return;
                }

                // Unseen flings keep the type icon and a red header instead of the media. Hiding
                // the overlay marks the row ready to open.
                if (!flingIsSeen) {
                    holder.flingImage.setImageResource(finalImageTypeResId);
                    holder.flingHeader.setTextColor(ContextCompat.getColor(context, R.color.red_secondary));;
                    holder.alpha.setVisibility(View.INVISIBLE);
                } else {
                    // Glide.with rejects a destroyed activity. isDestroyed exists only from API
                    // 17, so on older devices this check is skipped.
                    if (context instanceof BaseActivity &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                            ((BaseActivity) context).isDestroyed()) {
                        return;
                    }

                    holder.flingHeader.setTextColor(ContextCompat.getColor(context, R.color.grey_darker_darker));

                    // Seen flings load the file itself, with the type icon as placeholder. The
                    // overlay stays visible, and the row not ready, until Glide reports success.
                    Glide.with(context).load(file).dontAnimate().placeholder(finalImageTypeResId)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .listener(new RequestListener<File, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // Returning true stops Glide from applying its own failure
                                    // handling. onFailure does nothing, so the placeholder stays.
                                    onFailure();
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Checks the tag again because the row may have been rebound
                                    // while Glide was decoding. Returning false lets Glide set the
                                    // drawable; returning true skips it.
                                    if (holder.flingImage.getTag(holder.flingImage.getId()).equals(loadedTag)) {
                                        holder.flingImage.setIsCircularTransformationEnabled(true);
                                        holder.alpha.setVisibility(View.INVISIBLE);
                                        return false;
                                    }
                                    return true;
                                }
                            })
                            .into(holder.flingImage);
                }
            }
        };

        // Text flings are fetched by fling, the others by URL.
        if (fling.getMedia().getType().equals("Text")) {
            FlingDownloader2.getInstance().get(fling, callback);
        } else {
            String urlToLoad;
            boolean isLoadingProgressive = false;
            // An unseen fling with a progressive URL downloads that version, with the progressive
            // flag passed to the downloader. Seen flings, and flings without one, use the media
            // URL.
            if (!flingIsSeen && fling.getProgressiveUrl() != null) {
                urlToLoad = fling.getProgressiveUrl();
                isLoadingProgressive = true;
            } else {
                urlToLoad = fling.getMedia().getUrl();
            }

            FlingDownloader2.getInstance().get(urlToLoad, isLoadingProgressive, callback);
        }
    }

    /**
     * Shows the sender's OtherProfileFragment in HomeActivity and records the event.
     */
    private void openProfileView(final DBFling fling) {
        final OtherProfileFragment fragment = OtherProfileFragment.newInstance(fling.getSender(), true);

        ((HomeActivity) mContext).showFragment(fragment, true, true, true);
        Mixpanel.track(mContext, "Public Profile - Opened");
    }

    /**
     * Does nothing unless the row's media is ready. The callback given to HomeActivity.openFling
     * receives a fling. When the downloader has its file and a holder exists, it plays the
     * coachmark fade, and if the fling is unseen it flips the thumbnail to the file. It then
     * reports the view and ends the analytics viewing. The unseen check runs before flingViewed is
     * called.
     */
    private void openFling(DBFling dbFling, FeedItemViewHolder viewHolder) {
        if (isRowDownloadedAndReady(viewHolder, mContext)) {
            FlingViewMixpanelHelper.getInstance().startViewing(type, dbFling);
            ((HomeActivity) mContext).openFling(dbFling, getCurrentFeedTypeForMixpanelEvents(),
                    dbFling1 -> {
                        File file = FlingDownloader2.getInstance().getFile(dbFling1);

                        if (file != null && viewHolder != null) {
                            animateReplyCouchmark(viewHolder);

                            if (!dbFling1.getIsSeen()) {
                                flipFlingImage(file, viewHolder);
                                notifyDataSetChanged();
                            }
                        }

                        FlingManager.flingViewed(dbFling1, "false", false);
                        FlingViewMixpanelHelper.getInstance().finishedViewing(mContext);
                        ((HomeActivity) mContext).getFlingPresenter().incrementSessionViewCounter();
                    });

            // The view timer starts only for the world and following tabs.
            if (type == FeedFragment.TAB_WORLD) {
                Mixpanel.startTimer(mContext, "World Feed - Fling Viewed");
            } else if (type == FeedFragment.TAB_FOLLOWING) {
                Mixpanel.startTimer(mContext, "Following Feed - Fling Viewed");
            }
        }
    }

    /**
     * Squashes the image horizontally to zero in 50 ms and loads the file while it is invisible.
     * It then reuses the same animator to spring back through 0, 1.2, 0.92, 1.02, 0.97 and 1 over
     * 1000 ms.
     */
    public void flipFlingImage(final File file, final FeedItemViewHolder holder) {
        // Flipping the image out, loading the file into it and bouncing it back in
        final ObjectAnimator animator = ObjectAnimator.ofFloat(holder.flingImage, View.SCALE_X, 1, 0);

        animator.setDuration(50);
        animator.addListener(new AnimEndListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.flingImage.setIsCircularTransformationEnabled(true);

                Glide
                        .with(getContext())
                        .load(file)
                        .crossFade(0)
                        .dontAnimate()
                        .into(holder.flingImage);

                // The bounce runs once: without this, its own end would start it again.
                animation.removeListener(this);
                ((ObjectAnimator) animation).setFloatValues(0, 1.2f, 0.92f, 1.02f, 0.97f, 1f);
                animation.setDuration(1000);
                animation.start();
            }
        });
        animator.start();
    }

    /**
     * Only toggles the helper and prefix views, which become GONE when the username is null; the
     * caller sets the username text itself.
     */
    private static void displayUsername(FeedItemViewHolder holder, String username) {
        //make everything visible/gone
        boolean isUsernameSet = username != null;
        holder.usernameHelper.setVisibility(isUsernameSet ? View.VISIBLE : View.GONE);
        holder.usernamePrefix.setVisibility(isUsernameSet ? View.VISIBLE : View.GONE);
    }

    public int getType() {
        return type;
    }

    /**
     * Scans every item, and an empty adapter counts as all read, so it returns true.
     */
    public Boolean isAllRead() {
        boolean isAllRead = true;
        for (int i = 0; i < getCount(); i++) {
            if (!getItem(i).getIsSeen()) {
                isAllRead = false;
            }
        }
        return isAllRead;
    }

    /**
     * Sets the flag before animating, so rows bound during the fade start at the final color. With
     * show true, visible rows fade from colorFrom to colorTo in 500 ms; with false, the reverse.
     */
    private void showReplyCoachmark(boolean show) {
        setShowingReplyCoachmark(show);

        int colorLeft = show ? colorFrom : colorTo;
        int colorRight = show ? colorTo : colorFrom;

        for (int i = 0; i < listView.getChildCount(); i++) {
            final FeedItemViewHolder holder = (FeedItemViewHolder) listView.getChildAt(i).getTag();
            if (holder != null) {
                final ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), colorLeft, colorRight);
                anim.addUpdateListener(animator -> holder.doubleTapCoachmark.setTextColor((Integer) animator.getAnimatedValue()));
                anim.setDuration(500);
                anim.start();
            }
        }
    }

    /**
     * Fades one row's coachmark in over 500 ms and, through a 1500 ms start delay, back out
     * between 1500 and 2000 ms; both animators start at once. The shared coachmark flag is left
     * unchanged.
     */
    private static void animateReplyCouchmark(FeedItemViewHolder holder) {
        ValueAnimator alphaUp = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        alphaUp.addUpdateListener(animator -> holder.doubleTapCoachmark.setTextColor((Integer) animator.getAnimatedValue()));
        alphaUp.setDuration(500);
        alphaUp.start();

        ValueAnimator alphaDown = ValueAnimator.ofObject(new ArgbEvaluator(), colorTo, colorFrom);
        alphaDown.addUpdateListener(animator -> holder.doubleTapCoachmark.setTextColor((Integer) animator.getAnimatedValue()));
        alphaDown.setDuration(500);
        alphaDown.setStartDelay(1500);
        alphaDown.start();
    }

    private boolean isShowingReplyCoachmark() {
        return showingReplyCoachmark;
    }

    private void setShowingReplyCoachmark(boolean showingReplyCoachmark) {
        this.showingReplyCoachmark = showingReplyCoachmark;
    }

    /**
     * Maps the feed type to an analytics code: type 1 gives 4, while type 0 or any other value
     * gives 3.
     */
    private int getCurrentFeedTypeForMixpanelEvents() {
        return type == 1 ? 4 : 3;
    }

    /**
     * Undoes everything the animations may have changed on a recycled view: slide offset,
     * visibility, collapsed height, scale, background, circular transformation, side menu
     * position, coachmark color and overlay. Hiding the overlay here makes a newly bound row count
     * as ready until a download starts.
     */
    private static void setRowViewToDefaultState(View convertView, FeedItemViewHolder holder, boolean showMenu, int sideMenuWidth, boolean isShowingReplyCoachmark) {
        convertView.setX(0);
        convertView.setVisibility(View.VISIBLE);
        // 71 dp also restores rows that the delete animation collapsed to 0.
        convertView.getLayoutParams().height = ScreenUtils.dpToPx(71);//setting the height of the row
        convertView.setScaleY(1);
        convertView.setBackgroundColor(Color.WHITE);
        holder.flingImage.setIsCircularTransformationEnabled(true);

        // Matches the end positions of toggleMenu and closeMenu but uses the computed
        // sideMenuWidth, so a row bound mid-slide jumps straight to the end position.
        if (showMenu) {
            holder.sideMenu.setX(0);
            holder.mainLayout.setX(sideMenuWidth);
        } else {
            holder.sideMenu.setX(-sideMenuWidth);
            holder.mainLayout.setX(0);
        }

        if (isShowingReplyCoachmark) {
            holder.doubleTapCoachmark.setTextColor(colorTo);
        } else {
            holder.doubleTapCoachmark.setTextColor(colorFrom);
        }

        holder.alpha.setVisibility(View.INVISIBLE);
        // This setTextSize overload takes the size in sp.
        holder.flingHeader.setTextSize(24);

        // Making sure these views are visible again on recycled rows
        View[] showViews = {holder.follow, holder.refling, holder.reflingCount};
        for (View hideView : showViews) {
            hideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Readiness is read from the overlay alone: INVISIBLE means ready. The context argument is not
     * used.
     */
    public static boolean isRowDownloadedAndReady(FeedItemViewHolder holder, Context context) {
        return holder.alpha.getVisibility() == View.INVISIBLE;
    }

    /**
     * Fills in the row's text and toggles. Type 0 shows the author line with the country as
     * header; type 1 shows the country line with the sender's first name as header. Other types
     * leave those views unchanged, while username, chat/follow, refling, time and reflung-by are
     * filled for every type.
     */
    public static void populateRowViewWithData(Context context, FeedItemViewHolder holder, DBFling fling, int type) {
        final int feedWorld = 0;
        final int feedFollowing = 1;

        switch (type) {
            case feedWorld:
                holder.country.setVisibility(View.GONE);
                holder.countryHelper.setVisibility(View.GONE);
                holder.author.setVisibility(View.VISIBLE);
                holder.authorHelper.setVisibility(View.VISIBLE);
                // A NullPointerException while building the author text is printed, and the author
                // view keeps its previous text.
                try {
                    holder.author.setText(context.getResources().getString(R.string.author, fling.getSender().getFirstName()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                holder.flingHeader.setText(fling.getCountry());
                break;
            case feedFollowing:
                holder.country.setVisibility(View.VISIBLE);
                holder.countryHelper.setVisibility(View.VISIBLE);
                holder.author.setVisibility(View.GONE);
                holder.authorHelper.setVisibility(View.GONE);
                holder.country.setText(fling.getCountry());
                holder.flingHeader.setText(fling.getSender().getFirstName());
                break;
            default:
                break;
        }

        displayUsername(holder, fling.getSender().getUsername());

        //username
        holder.username.setText(fling.getSender().getUsername());

        // Chat / Follow

        if (fling.getSender().getIsFollowing() && fling.getSender().getIsFollowingMe()) {
            // Chat replaces follow only when both users follow each other. Follow becomes
            // INVISIBLE, so its space is kept.
            holder.chat.setVisibility(View.VISIBLE);
            holder.follow.setVisibility(View.INVISIBLE);
        } else {
            holder.chat.setVisibility(View.GONE);
            holder.follow.setVisibility(View.VISIBLE);
            holder.follow.setChecked(fling.getSender().getIsFollowing());
        }

        // Refling / Reflung

        holder.refling.setChecked(fling.getAlreadyReflung());
        // An already reflung fling shows a checked, disabled button.
        holder.refling.setEnabled(!fling.getAlreadyReflung());

        //refling count
        int reflingCount = 0;

        // A null refling count is shown as 0, and a count of 0 hides the number while keeping its
        // space.
        if (fling.getReflingsCount() != null) {
            reflingCount = fling.getReflingsCount();
        }

        holder.reflingCount.setText(Integer.toString(reflingCount));
        // The count's text color shows whether the current user has already reflung the fling.
        holder.reflingCount.setTextColor(fling.getAlreadyReflung() ? context.getResources().getColor(R.color.red_primary) : context.getResources().getColor(R.color.grey_light_darker));
        holder.reflingCount.setVisibility(reflingCount > 0 ? View.VISIBLE : View.INVISIBLE);

        // Age of the fling, computed against the current time.
        holder.time.setText(TimeUtils.getFlingAge(TimeUtils.getCurrentTime(), fling));

        // Reflinger info is shown only in the following feed. INVISIBLE keeps its space.
        if (fling.getReflinger() != null && type == feedFollowing) {
            holder.reflungByWrapper.setVisibility(View.VISIBLE);
            holder.reflungBy.setText(context.getResources().getString(R.string.reflung_by, fling.getReflinger().getFirstName()));

            // Seen and unseen flings differ in the reflung-by text color and in the icon's checked
            // state.
            if (fling.getIsSeen()) {
                holder.reflungBy.setTextColor(ContextCompat.getColor(context, R.color.grey_one_of_many));
                holder.reflungByIcon.setChecked(false);
            } else {
                holder.reflungBy.setTextColor(ContextCompat.getColor(context, R.color.red_secondary));
                holder.reflungByIcon.setChecked(true);
            }
        } else {
            holder.reflungByWrapper.setVisibility(View.INVISIBLE);
        }
    }
}
