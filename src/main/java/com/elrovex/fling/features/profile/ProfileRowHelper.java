/*
 * Binds the rows of a profile fling list to a ProfileViewHolder according to a row state and an
 * adapter type. setUpRowForState switches the state containers on and off, populateWithData starts
 * the media download and fills the counts and labels, and setUpClickListeners wires up viewing,
 * deleting, reflinging, following, reporting and profile navigation. The visibility of
 * holder.alpha is the shared "media ready" flag. The download callbacks show and hide it, and the
 * long-press handlers and the hold-to-view hint read it. setUpRowForState must run before
 * populateWithData for the same state, because populateWithData narrows the refling-count
 * visibility that setUpRowForState opens. setUpClickListeners reads the refling icon's checked
 * state, which populateWithData sets.
 */
package com.elrovex.fling.features.profile;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.features.chat.ReportFragment;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SingleOrDoubleClickListener;
import com.elrovex.fling.utils.TimeUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.RememberHelper;

import java.io.File;

public class ProfileRowHelper {

    /**
     * The row states that every switch in this class branches on. A value outside this set matches
     * no case, so the row keeps whatever visibility and listeners an earlier binding left on the
     * reused holder.
     */
    public final static int STATE_SENT_FLING = 0, STATE_REFLUNG_FLING = 1, STATE_BEING_SENT = -1, STATE_OTHER_PROFILE_FLING = 3, STATE_MY_REFLUNG_FLING = 4;

    /**
     * Tells your own profile apart from another user's profile. It changes the "reflung by" label,
     * the refling-icon colouring and whether tapping the refling icon reflings.
     */
    public final static int ADAPTER_TYPE_MY_PROFILE = 0;
    public final static int ADAPTER_TYPE_OTHER_PROFILE = 1;

    /**
     * Shows or hides the state containers and icons for one state. Opacity is reset to full first
     * because holders are reused, and only the being-sent case dims the image. Views are set
     * INVISIBLE rather than GONE, so the row keeps its layout size. followInReflung and
     * reactionsIcon are only touched by some cases, so in the other states they keep their earlier
     * setting.
     */
    static void setUpRowForState(int state, ProfileViewHolder holder) {
        // this method will hide or show appropriate views

        holder.flingImage.setAlpha(1.0f);

        switch (state) {
            case STATE_BEING_SENT:
                // A fling that is still uploading is shown at half opacity until the row is bound
                // again in another state.
                holder.flingImage.setAlpha(0.5f);

                holder.stateBeingSentContainer.setVisibility(View.VISIBLE);
                holder.stateSentContainer.setVisibility(View.INVISIBLE);
                holder.stateReflungContainer.setVisibility(View.INVISIBLE);
                holder.stateFailedContainer.setVisibility(View.INVISIBLE);
                holder.reflungIcon.setVisibility(View.INVISIBLE);
                holder.reflingCountNotMyFling.setVisibility(View.INVISIBLE);

                break;
            case STATE_SENT_FLING:
                holder.stateSentContainer.setVisibility(View.VISIBLE);
                holder.stateReflungContainer.setVisibility(View.INVISIBLE);
                holder.stateFailedContainer.setVisibility(View.INVISIBLE);
                holder.reflungIcon.setVisibility(View.INVISIBLE);
                holder.reflingCountNotMyFling.setVisibility(View.INVISIBLE);

                holder.stateBeingSentContainer.setVisibility(View.INVISIBLE);
                break;


            case STATE_REFLUNG_FLING:
                holder.stateSentContainer.setVisibility(View.INVISIBLE);
                holder.stateReflungContainer.setVisibility(View.VISIBLE);
                holder.stateFailedContainer.setVisibility(View.INVISIBLE);
                holder.reflungIcon.setVisibility(View.VISIBLE);
                holder.reflingCountNotMyFling.setVisibility(View.VISIBLE);

                holder.stateBeingSentContainer.setVisibility(View.INVISIBLE);

                break;

            // A fling on another user's profile uses the sent container, but it also shows the
            // refling icon, the follow toggle, the refling count and the reactions icon, so the
            // viewer can refling and react.
            case STATE_OTHER_PROFILE_FLING:
                holder.stateSentContainer.setVisibility(View.VISIBLE);
                holder.stateReflungContainer.setVisibility(View.INVISIBLE);
                holder.stateFailedContainer.setVisibility(View.INVISIBLE);
                holder.reflungIcon.setVisibility(View.VISIBLE);
                holder.followInReflung.setVisibility(View.VISIBLE);
                holder.reflingCountNotMyFling.setVisibility(View.VISIBLE);

                holder.stateBeingSentContainer.setVisibility(View.INVISIBLE);
                holder.reactionsIcon.setVisibility(View.VISIBLE);

                break;


            // A refling you made yourself reuses the reflung container but hides the refling icon,
            // the count and the follow toggle.
            case STATE_MY_REFLUNG_FLING:

                holder.stateSentContainer.setVisibility(View.INVISIBLE);
                holder.stateReflungContainer.setVisibility(View.VISIBLE);
                holder.stateFailedContainer.setVisibility(View.INVISIBLE);
                holder.reflungIcon.setVisibility(View.INVISIBLE);
                holder.followInReflung.setVisibility(View.INVISIBLE);
                holder.reflingCountNotMyFling.setVisibility(View.INVISIBLE);

                holder.stateBeingSentContainer.setVisibility(View.INVISIBLE);

                break;

        }

    }


    /**
     * Starts the media download for the row and binds the result, using a tag to drop results that
     * arrive after the row was recycled. While the download runs, a placeholder icon for the media
     * type and the holder.alpha overlay are shown. onReady hides the overlay once the file is
     * handed to Glide. onFailure does nothing, so the overlay stays visible and the row counts as
     * not ready.
     */
    static void loadFlingMediaIntoRow(final DBFling fling, final ProfileViewHolder holder, final Context context) {

        final String expectedTag;

        // The tag that identifies the item: the fling id for text flings and the media URL for
        // everything else. For example, a text fling with id 42 gets the tag "42".
        if (fling.getMedia().getType().equals("Text")) {
            expectedTag = (fling.getId()).toString();
        } else {
            expectedTag = fling.getMedia().getUrl();
        }

        // The tag is stored under the view's own id as its key, which keeps it separate from the
        // view's plain tag that Glide view targets use to track requests.
        holder.flingImage.setTag(holder.flingImage.getId(), expectedTag);


        FlingDownloader2.getInstance().get(fling, new FlingDownloader2.Callback() {
            @Override
            public void onDownloadStarted() {
                // A visible overlay marks the row as not ready. The long-press handlers and
                // isRowDownloadedAndReady check this visibility before allowing the fling to open.
                holder.alpha.setAlpha(1.0f);
                holder.alpha.setVisibility(View.VISIBLE);

                String mediaType = fling.getMedia().getType();
                // There is no default branch, so a media type other than these three keeps
                // whatever drawable the recycled view already showed.
                switch (mediaType) {
                    case "Image":
                        holder.flingImage.setImageResource(R.drawable.fling_icon_type_image);
                        break;
                    case "Video":
                        holder.flingImage.setImageResource(R.drawable.fling_icon_type_video);
                        break;
                    case "Text":
                        holder.flingImage.setImageResource(R.drawable.fling_icon_type_text);
                        break;
                }
            }

            @Override
            public void onReady(File file) {
                // Ensure download completed for the view at the time was asked.
                // The View could have been reused by RecyclerView for another item.
                final String currentTag = (String) holder.flingImage.getTag(holder.flingImage.getId());
                // If the tag differs, the file belongs to an earlier item, and returning leaves
                // the overlay and image to the newer binding.
                if (!currentTag.equals(expectedTag)) {
                    return;
                }

                // Activity.isDestroyed exists only from API 17. Glide.with rejects an already
                // destroyed activity, so the late result is dropped instead.
                if (context instanceof BaseActivity && Build.VERSION.SDK_INT >= 17 && ((BaseActivity) context).isDestroyed()) {
                    return;
                }

                // crossFade(0) and dontAnimate make the image appear at once.
                // DiskCacheStrategy.RESULT caches the transformed result on disk rather than the
                // source file.
                Glide.with(context).load(file).crossFade(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.flingImage);

                // In this class, this is the only place that hides the overlay, so a row becomes
                // "ready" only after a successful and current download.
                holder.alpha.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure() {
            }
        });
    }


    /**
     * Starts the media load and then fills the texts and colours for the given state. A null count
     * is shown as "0". profileUsername is used only for the reflung label on another user's
     * profile, and currentUserCountry only for the being-sent row.
     */
    static void populateWithData(DBFling fling, final ProfileViewHolder holder, int state, Context context, int adapterType, String profileUsername, String currentUserCountry) {
        // this method sets variable data eg: views count, age,...

        loadFlingMediaIntoRow(fling, holder, context);

        switch (state) {
            case STATE_SENT_FLING:
                if (fling.getReflingsCount() == null) {
                    holder.reflingCountMyFling.setText("0");
                } else {
                    holder.reflingCountMyFling.setText(fling.getReflingsCount().toString());
                }

                if (fling.getViews_count() == null) {
                    holder.viewCount.setText("0");
                } else {
                    holder.viewCount.setText(fling.getViews_count().toString());
                }

                // The colour is reset to grey first, because a recycled holder may still be red.
                // Red is used only when there are reactions and some are unseen. For example,
                // total 5 with 2 unseen shows a red "5", while total 0 with 3 unseen shows a grey
                // "0" because the first branch wins.
                holder.reactionsCount.setTextColor(context.getResources().getColor(R.color.grey_darker_darker));

                if (fling.getTotalReactionsCount() == null || fling.getTotalReactionsCount() == 0) {
                    holder.reactionsCount.setText("0");
                } else {
                    if (fling.getTotalUnseenReactionsCount() != null && fling.getTotalUnseenReactionsCount() > 0) {
                        holder.reactionsCount.setTextColor(context.getResources().getColor(R.color.red_secondary));
                    }

                    holder.reactionsCount.setText(fling.getTotalReactionsCount().toString());
                }

                holder.countryOfSentFling.setText(fling.getCountry().toUpperCase());

                holder.ageOfSentFling.setText(TimeUtils.getFlingAge(TimeUtils.getCurrentTime(), fling));
                break;


            case STATE_BEING_SENT:
                // A fling that is still uploading shows the current user's country, not the
                // fling's country.
                holder.ageOfBeingSentFling.setText(TimeUtils.getFlingAge(TimeUtils.getCurrentTime(), fling));

                holder.countryOfBeingSentFling.setText(currentUserCountry.toUpperCase());
                break;


            case STATE_MY_REFLUNG_FLING:
            case STATE_REFLUNG_FLING:

                // Both reflung states share these fields and differ only in the count visibility
                // and the label below.
                holder.reflingCountNotMyFling.setText(fling.getReflingsCount() == null ? "0" : fling.getReflingsCount().toString());
                holder.reflungCountry.setText(fling.getCountry().toUpperCase());
                holder.reflungAge.setText(TimeUtils.getFlingAge(TimeUtils.getCurrentTime(), fling));

                // Once reflung, the icon is checked and disabled so the refling can't be repeated,
                // and the count turns red_primary.
                holder.reflungIcon.setChecked(fling.getAlreadyReflung());
                holder.reflungIcon.setEnabled(!fling.getAlreadyReflung());
                holder.reflingCountNotMyFling.setTextColor(fling.getAlreadyReflung() ? context.getResources().getColor(R.color.red_primary) :
                        context.getResources().getColor(R.color.grey_light_darker));

                // For your own refling, the count keeps the INVISIBLE state set by
                // setUpRowForState. In other cases it is shown only for a positive count, so 0 or
                // null hides it.
                if (state != STATE_MY_REFLUNG_FLING) {
                    // the refling count is only shown when there are reflings
                    holder.reflingCountNotMyFling.setVisibility(fling.getReflingsCount() != null && fling.getReflingsCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                }


                // On another profile, the branch below reapplies checked and enabled with a null
                // check and uses red_secondary instead of red_primary, overriding the colour set
                // above. For example, an already reflung fling shows its count in red_secondary
                // there.
                if (adapterType == ADAPTER_TYPE_MY_PROFILE) {
                    holder.reflungByName.setText(R.string.profile_row_you_reflung);
                } else {

                    holder.reflungByName.setText(context.getString(R.string.reflung_by, profileUsername.toUpperCase()));


                    if (fling.getAlreadyReflung() != null && fling.getAlreadyReflung()) {
                        holder.reflungIcon.setChecked(true);
                        holder.reflungIcon.setEnabled(false);
                        holder.reflingCountNotMyFling.setTextColor(context.getResources().getColor(R.color.red_secondary));
                    } else {
                        holder.reflungIcon.setEnabled(true);
                        holder.reflungIcon.setChecked(false);
                        holder.reflingCountNotMyFling.setTextColor(context.getResources().getColor(R.color.grey_light_darker));

                    }
                }

                // The sender is preferred over the original user. openPublicProfile and the click
                // listeners use the same preference.
                boolean sendExists = fling.getSender() != null;
                boolean originalExists = fling.getOriginal_user() != null;

                // Since both shouldn't be NULL, need to log it in that case
                if (!sendExists && !originalExists) {
                    // When both are missing, the event is logged and the method returns, so the
                    // name and follow toggle keep the values of the row's earlier binding.
                    Crashlytics.log("ProfileFlingsAdapter: BOTH sender AND originalUser are NULL");
                    return;
                }

                String firstName;
                boolean following;

                if (sendExists) {
                    firstName = fling.getSender().getFirstName();
                    following = fling.getSender().getIsFollowing();
                } else {
                    firstName = fling.getOriginal_user().getFirstName();
                    following = fling.getOriginal_user().getIsFollowing();
                }

                holder.usernameOfReflungPerson.setText(firstName);


                // The follow toggle mirrors the chosen person's isFollowing flag, which the follow
                // click handler changes on the model objects.
                holder.followInReflung.setChecked(following);

                break;

            // Both refling count views get the same number here. Unlike the sent state, the
            // reactions count is never coloured red for unseen reactions.
            case STATE_OTHER_PROFILE_FLING:
                if (fling.getReflingsCount() == null) {
                    holder.reflingCountMyFling.setText("0");
                    holder.reflingCountNotMyFling.setText("0");
                } else {
                    holder.reflingCountMyFling.setText(fling.getReflingsCount().toString());
                    holder.reflingCountNotMyFling.setText(fling.getReflingsCount().toString());
                }

                if (fling.getViews_count() == null) {
                    holder.viewCount.setText("0");
                } else {
                    holder.viewCount.setText(fling.getViews_count().toString());
                }

                holder.countryOfSentFling.setText(fling.getCountry().toUpperCase());

                holder.ageOfSentFling.setText(TimeUtils.getFlingAge(TimeUtils.getCurrentTime(), fling));

                holder.reflungIcon.setChecked(fling.getAlreadyReflung());
                holder.reflungIcon.setEnabled(!fling.getAlreadyReflung());
                holder.reflingCountNotMyFling.setTextColor(fling.getAlreadyReflung() ? context.getResources().getColor(R.color.red_primary) :
                        context.getResources().getColor(R.color.grey_light_darker));

                // The refling count is hidden unless it is positive, the same rule the reflung
                // states use.
                holder.reflingCountNotMyFling.setVisibility(fling.getReflingsCount() != null && fling.getReflingsCount() > 0 ? View.VISIBLE : View.INVISIBLE);

                holder.reactionsCount.setTextColor(context.getResources().getColor(R.color.grey_darker_darker));
                if (fling.getTotalReactionsCount() == null || fling.getTotalReactionsCount() == 0) {
                    holder.reactionsCount.setText("0");
                } else {
                    holder.reactionsCount.setText(fling.getTotalReactionsCount().toString());
                }

                break;
        }

    }


    /**
     * Attaches the touch handlers for one row. A long press opens the fling in every state. The
     * single-click, double-click, menu, refling and follow handlers depend on the state. All
     * actions go through HomeActivity, so the context must be one.
     */
    static void setUpClickListeners(final DBFling fling, final ProfileViewHolder holder, final int state, final Context context, final ProfileFlingsAdapter adapter, final int adapterType) {

        // The hint is hidden at each bind so a recycled row doesn't carry over a hint that is
        // still showing.
        holder.holdToView.setVisibility(View.INVISIBLE);

        holder.mainLayout.setHapticFeedbackEnabled(false);
        // Haptic feedback is turned off on the layout, so the return value only marks the long
        // press as handled. The fling opens only when the overlay is hidden, that is, when the
        // media is ready.
        holder.mainLayout.setOnLongClickListener(view -> {
            boolean shouldVibrate = false;
            if (holder.alpha.getVisibility() == View.INVISIBLE) {
                shouldVibrate = true;


                // Show fling
                ((HomeActivity) context).openFling(fling, 1, seen -> {
                    // Subtracts the number of reactions seen in the viewer and clamps the result
                    // at 0. For example, 3 unseen and 5 seen leaves 0. The adapter refresh then
                    // recolours the reactions count.
                    if (fling.getTotalUnseenReactionsCount() != null && fling.getTotalUnseenReactionsCount() > 0) {
                        fling.setTotalUnseenReactionsCount(Math.max(0, fling.getTotalUnseenReactionsCount() - seen));
                        adapter.notifyDataSetChanged();
                    }
                }, f -> {
                    // The view is recorded with "true" for reflung rows and "false" for
                    // other-profile rows. Sent and my-reflung rows record nothing.
                    if (state == STATE_REFLUNG_FLING) {
                        FlingManager.flingViewed(f, "true", true);
                    } else if (state == STATE_OTHER_PROFILE_FLING) {
                        FlingManager.flingViewed(f, "false", true);
                    }
                });


                // Mixpanel
                if (state == STATE_OTHER_PROFILE_FLING) {
                    // Other-profile rows log a public-profile view event. All other states instead
                    // start a timer under the profile view event name.
                    Mixpanel.publicProfileFlingViewed(context, fling);
                } else {
                    Mixpanel.startTimer(context, "Profile - Fling Viewed");
                }
            }

            return shouldVibrate;
        });


        switch (state) {
            case STATE_SENT_FLING:
                // On your own sent fling a tap only shows the hold-to-view hint, and the menu
                // offers deletion.
                holder.mainLayout.setOnClickListener(view -> showHoldToViewHelper(context, holder));

                // After the user confirms, the row slides right by the screen width over 300 ms
                // and then collapses to zero height over another 300 ms. Only when both animations
                // end is the fling deleted and removed.
                holder.menu.setOnClickListener(view -> DialogManager.show(context,
                        context.getString(R.string.dialog_first_delete_msg),
                        context.getString(R.string.ok),
                        (dialogInterface, i) -> {

                            ViewPropertyAnimator animator = holder.mainLayout.animate().xBy(ScreenUtils.getScreenWidth(context)).setDuration(300);
                            animator.setListener(new AnimEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    // Animates the layout-params height from its current value to
                                    // 0 and asks for a layout on every frame, so the rows below
                                    // move up smoothly.
                                    ValueAnimator anim = ValueAnimator.ofInt(holder.mainLayout.getLayoutParams().height, 0);
                                    anim.setDuration(300);
                                    anim.addUpdateListener(animation1 -> {
                                        holder.mainLayout.getLayoutParams().height = (Integer) animation1.getAnimatedValue();
                                        holder.mainLayout.requestLayout();
                                    });
                                    anim.addListener(new AnimEndListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The count is read after the remove, so the listener
                                            // learns whether the list is now empty. For example,
                                            // deleting the only fling leads to flingDeleted(true).
                                            FlingManager.deleteFling(fling.getId(), "");
                                            adapter.remove(fling);

                                            if (adapter.mFlingEventListener != null) {
                                                adapter.mFlingEventListener.flingDeleted(adapter.getCount() == 0);
                                            }
                                        }
                                    });
                                    anim.start();
                                }
                            }).start();
                        }, context.getString(R.string.cancel),
                        (dialogInterface, i) -> {

                            dialogInterface.dismiss();

                        }));
                break;


            case STATE_REFLUNG_FLING:
            case STATE_MY_REFLUNG_FLING:

                // A single tap shows the hint, and a double tap opens the reactions composer for
                // this fling.
                holder.mainLayout.setOnClickListener(new SingleOrDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        showHoldToViewHelper(context, holder);
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        ((HomeActivity) context).showReactionsComposer(fling, 1);
                    }
                });

                // Listener for clicks on the reflung container
                SingleOrDoubleClickListener targetContainerListener = new SingleOrDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Only someone else's refling opens a profile. The profile opened is the
                        // sender's, or the original user's when there is no sender.
                        if (state != STATE_MY_REFLUNG_FLING) {
                            OtherProfileFragment fragment;

                            if (fling.getSender() != null) {
                                fragment = OtherProfileFragment.newInstance(fling.getSender(), true);
                            } else {
                                fragment = OtherProfileFragment.newInstance(fling.getOriginal_user(), true);
                            }

                            ((HomeActivity) context).showFragment(fragment, false, true, true);

                            Mixpanel.track(context, "Public Profile - Opened");
                        }
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        ((HomeActivity) context).showReactionsComposer(fling, 1);
                    }
                };
                // Tapping the reflung container opens the person's profile, and a double tap opens
                // reactions, the same as on the main layout.
                holder.stateReflungContainer.setOnClickListener(targetContainerListener);

                // This long press uses the three-argument openFling with no callback, so unlike
                // the main layout it neither updates unseen reactions nor records a view.
                holder.stateReflungContainer.setOnLongClickListener(view -> {
                    boolean shouldVibrate = false;
                    if (holder.alpha.getVisibility() == View.INVISIBLE) {
                        shouldVibrate = true;

                        // Show fling
                        ((HomeActivity) context).openFling(fling, 1, null);
                    }

                    return shouldVibrate;
                });

                // Tapping the name or the country opens the same public profile as the container.
                holder.usernameOfReflungPerson.setOnClickListener(view -> openPublicProfile(context, fling));


                holder.reflungCountry.setOnClickListener(view -> openPublicProfile(context, fling));


                // Re-enables the refling icon unless populateWithData marked it as already
                // reflung.
                if (!holder.reflungIcon.isChecked()) {
                    holder.reflungIcon.setEnabled(true);
                }


                // The refling tap is wired only on another user's profile when the fling is known
                // not to be reflung yet. The UI updates right away: the icon is checked and
                // disabled and the count shows reflingsCount plus one (4 becomes "5") in red,
                // before FlingManager.reflingFling is called.
                if (adapterType == ADAPTER_TYPE_OTHER_PROFILE && fling.getAlreadyReflung() != null && !fling.getAlreadyReflung()) {

                    View.OnClickListener listener = view -> {
                        holder.reflungIcon.setChecked(true);
                        holder.reflungIcon.setEnabled(false);
                        holder.reflingCountNotMyFling.setText("" + (fling.getReflingsCount() + 1));
                        holder.reflingCountNotMyFling.setTextColor(context.getResources().getColor(R.color.red_secondary));
                        holder.reflingCountNotMyFling.setVisibility(View.VISIBLE);
                        FlingManager.reflingFling(fling, 2, context);
                    };

                    holder.reflungIcon.setOnClickListener(listener);
                }

                // The code treats a checked toggle as "currently following". It stores the
                // opposite value on the model, and when the toggle is checked it unfollows,
                // otherwise it follows.
                holder.followInReflung.setOnClickListener(v -> {
                    boolean isChecked = holder.followInReflung.isChecked();
                    DBUser user;

                    if (fling.getSender() != null) {
                        user = fling.getSender();

                        // Every row with the same sender id gets the new following flag, so all
                        // rows from that person match after the refresh. When only the original
                        // user is present, just that object is updated.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            DBFling f = adapter.getItem(i);
                            if (f.getSender() != null && f.getSender().getId().equals(user.getId())) {
                                f.getSender().setIsFollowing(!isChecked);
                            }
                        }
                    } else {
                        user = fling.getOriginal_user();
                    }

                    final DBUser callbackUser = user;

                    // mark optimistically that user unfollowed or not
                    user.setIsFollowing(!isChecked);

                    // Only the unfollow path logs an analytics event, named by the adapter type.
                    // Following is sent without tracking.
                    if (isChecked) {
                        // if already following flinger - Unfollow
                        UserManager.unfollowUser(user.getId().intValue());


                        // Mixpanel

                        if (adapter.adapterType == ADAPTER_TYPE_MY_PROFILE) {
                            Mixpanel.flingerFollowEvent(context, "Profile - Flinger Unfollowed", fling);
                        } else if (adapter.adapterType == ADAPTER_TYPE_OTHER_PROFILE) {
                            Mixpanel.flingerFollowEvent(context, "Public Profile - Flinger Unfollowed", fling);
                        }


                    } else {
                        // user wants to follow

                        UserManager.followUser(user.getId().intValue());
                    }


                    // show follow/unfollow alert if first time
                    if (RememberHelper.isFirstTime("FOLLOWING_FIRST_TIME")) {

                        // Because of the else-if, at most one of these dialogs appears on a click.
                        // The follow dialog is checked first, even when the click was an unfollow.
                        DialogManager.show(context,
                                context.getResources().getString(R.string.dialog_first_follow_msg),
                                context.getResources().getString(R.string.got_it),
                                (dialogInterface, i) -> dialogInterface.cancel());


                    } else if (isChecked && RememberHelper.isFirstTime("UNFOLLOWING_USER")) {
                        String msg = String.format(context.getResources().getString(R.string.dialog_first_unfollow_msg), user.getFirstName());

                        DialogManager.show(context,
                                msg,
                                context.getResources().getString(R.string.got_it),
                                (dialogInterface, i) -> dialogInterface.cancel(),
                                context.getString(R.string.cancel),
                                (dialogInterface, i) -> {
                                    // Cancel undoes the unfollow. The toggle goes back to its
                                    // earlier state, every matching row and the model are set to
                                    // following, the follow is sent again, and the first-time flag
                                    // is reset so the dialog can appear on the next unfollow.
                                    holder.followInReflung.setChecked(isChecked);

                                    if (fling.getSender() != null) {
                                        for (int i1 = 0; i1 < adapter.getCount(); i1++) {
                                            DBFling f = adapter.getItem(i1);

                                            if (f.getSender() != null && f.getSender().getId().equals(callbackUser.getId())) {
                                                f.getSender().setIsFollowing(true);
                                            }
                                        }
                                    }

                                    callbackUser.setIsFollowing(true);

                                    // cancelled: follow the user again
                                    UserManager.followUser(callbackUser.getId().intValue());

                                    RememberHelper.resetFirstTime("UNFOLLOWING_USER");

                                    dialogInterface.cancel();
                                    adapter.notifyDataSetChanged();

                                });
                    }

                    // Runs right away, before any dialog is answered, so the other rows rebind
                    // with the updated following flags.
                    adapter.notifyDataSetChanged();

                });

                break;

            case STATE_OTHER_PROFILE_FLING:


                holder.mainLayout.setOnClickListener(new SingleOrDoubleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        showHoldToViewHelper(context, holder);
                    }

                    @Override
                    public void onDoubleClick(View v) {
                        ((HomeActivity) context).showReactionsComposer(fling, 1);
                    }
                });


                // The menu asks for confirmation and then opens the report screen for this fling.
                holder.menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogManager.show(context,
                                context.getResources().getString(R.string.report_dialog_title),
                                context.getResources().getString(R.string.report),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();

                                        ((HomeActivity) context).showFragment(ReportFragment.newFlingInstance(fling), false, true, true);
                                    }
                                }, context.getResources().getString(R.string.cancel),
                                (dialogInterface, i) -> dialogInterface.cancel());
                    }
                });


                // Disables the icon, reflings and refreshes the list. Unlike the reflung-state
                // handler, the count is not changed here. This handler is attached on every bind,
                // and populateWithData has already disabled the icon when the fling was reflung.
                holder.reflungIcon.setOnClickListener(view -> {
                    holder.reflungIcon.setEnabled(false);
                    FlingManager.reflingFling(fling, 2, context);

                    adapter.notifyDataSetChanged();

                });


                break;
        }
    }


    /**
     * Opens the public profile of the sender, or of the original user when there is no sender, and
     * logs the opening.
     */
    static void openPublicProfile(Context context, DBFling fling) {

        OtherProfileFragment fragment;
        if (fling.getSender() != null) {
            fragment = OtherProfileFragment.newInstance(fling.getSender(), true);
        } else {
            fragment = OtherProfileFragment.newInstance(fling.getOriginal_user(), true);
        }

        ((HomeActivity) context).showFragment(fragment, false, true, true);

        Mixpanel.track(context, "Public Profile - Opened");
    }


    /**
     * Shows a hint for a few seconds. The text says "hold to view" when the media is ready and
     * "downloading" while the overlay is still visible.
     */
    static void showHoldToViewHelper(Context context, ProfileViewHolder holder) {


        String msgString;

        if (isRowDownloadedAndReady(holder)) {
            // Fling is ready
            msgString = context.getString(R.string.row_feed_hold_to_view_message);
        } else {
            // Fling media is being downloaded
            msgString = context.getString(R.string.row_feed_downloading_message);
        }

        holder.holdToView.setText(msgString);

        AnimationUtils.getInstance().showViewForAFewSeconds(holder.holdToView);
    }

    /**
     * The overlay is hidden only in the download's onReady, so a failed or stale download keeps
     * this false.
     */
    static boolean isRowDownloadedAndReady(ProfileViewHolder holder) {
        // if alpha is invisible then the fling image is ready to be viewed
        return holder.alpha.getVisibility() == View.INVISIBLE;
    }


}
