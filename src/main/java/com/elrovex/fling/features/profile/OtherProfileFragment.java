/*
 * Shows another user's profile: a header with the user's name, follow and chat controls, the
 * follower, refling and view counts, and a list of the flings that user sent. newInstance stores
 * the user in the arguments as Gson JSON, and onCreate rebuilds the user from it. onCreateView
 * builds the list and its separate header, then either shows the blocked layout or calls
 * loadProfile. loadProfile fetches the profile and then the sent flings, saves them to the local
 * database in a background task, and fills the adapter; the shared callingServerFlag lets only one
 * load run at a time. Follow, block and chat actions change the cached DBUser in place and redraw
 * the header from it.
 */
package com.elrovex.fling.features.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.NotifyOtherProfileAdapter;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.Dopeboard;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.data.models.UserData;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.Navigator;
import com.elrovex.fling.utils.NumberUtil;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.ViewUtils;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.FollowToggleButtonWithFontAndSpecialState;
import com.elrovex.fling.views.RefreshSpinnerHeaderViewWhiteOnRed;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OtherProfileFragment extends ProfileCommonFragment {

    /**
     * ButterKnife sets these three fields in onCreateView, and the binder's unbind clears them.
     */
    @Bind(R.id.other_profile_header_dopeboard) LinearLayout dopeboard;
    @Bind(R.id.other_profile_rl_header) RelativeLayout profileHeader;
    @Bind(R.id.profile_separator_username_folows_you) View followsYouPrefix;

    /**
     * Holds the follow coachmark once it is inflated and stays null if it was never shown;
     * hideFollowCoachMark checks for that null.
     */
    View coachmarkContainer;
    ViewGroup rootView;
    /**
     * Inflated on its own and added as the list header, so the coachmark can be placed inside it
     * relative to the follow button.
     */
    ViewGroup headerView;

    /**
     * Every header redraw reads this user. Each successful loadProfile replaces it, and the follow
     * and block actions change it in place.
     */
    DBUser user;
    /**
     * Inflated the first time a blocked profile is shown and reused after that; unblockProfile
     * hides it through this reference.
     */
    private ViewGroup blockedProfileFooter;

    /**
     * When true, the chat button goes back to the previous screen instead of opening a
     * conversation, and the activity is fullscreen while this fragment is resumed.
     */
    private boolean openedFromChat = false;

    /**
     * Static, so all instances share it. Every newInstance call replaces it, null included, and
     * onDestroyView of any instance reports to the listener that was set last.
     */
    private static FlingEventListener mFlingEventListener;

    /**
     * Arguments are set only when sender is non-null. The user is passed as a JSON string and
     * rebuilt in onCreate.
     */
    public static OtherProfileFragment newInstance(DBUser sender, boolean verticalLoad,
                                                   @Nullable FlingEventListener listener, boolean openedFromChat) {
        mFlingEventListener = listener;
        OtherProfileFragment fragment = new OtherProfileFragment();
        if(sender != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("vertical_load", verticalLoad);
            bundle.putString("user", new Gson().toJson(sender));
            bundle.putBoolean("opened_from_chat", openedFromChat);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * The shorter overloads pass openedFromChat false and, in the two-argument form, a null
     * listener, which still replaces the static listener.
     */
    public static OtherProfileFragment newInstance(DBUser sender, boolean verticalLoad,
                                                   @Nullable FlingEventListener listener) {
        return newInstance(sender, verticalLoad, listener, false);
    }

    public static OtherProfileFragment newInstance(DBUser sender, boolean verticalLoad) {
        return newInstance(sender, verticalLoad, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments from newInstance. The user is rebuilt from JSON, so it is a new
        // DBUser object, not the one the caller passed in.
        if(getArguments().getString("user") != null) {
            setUser(new Gson().fromJson(getArguments().getString("user"), DBUser.class));
        }
        openedFromChat = getArguments().getBoolean("opened_from_chat", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so it runs after layout, when the follow button's position and width are known
        // for placing the coachmark arrow.
        view.post(() -> showFollowCoachmarkIfNeeded());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_profile, container, false);

        listView = (ListView) rootView.findViewById(R.id.profile_listview);

        // get header separately so we can show coachmark ref to "Follow" button
        headerView = (ViewGroup) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.other_profile_header, listView, false);
        listView.addHeaderView(headerView);

        ButterKnife.bind(this, rootView);

        // Here closeProfile is a checkable field from the parent, not the closeProfile() method;
        // its checked state follows the vertical_load argument.
        closeProfile.setChecked(getArguments().getBoolean("vertical_load"));

        populateProfileHeader();
        setProfileListeners();

        listView.setEnabled(false);
        // The adapter starts with an empty list; loadProfile replaces its contents once the flings
        // arrive.
        adapter = new ProfileFlingsAdapter(getContext(), 0, new ArrayList<>(), null, 1, getUser().getFirstName());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        // This uses the blockedMe flag from the arguments. A user who has blocked the viewer gets
        // the greyed layout and no network load from here.
        if (getUser().getBlockedMe()) {
            displayBlockedProfile();
        } else {
            showLoadingViewWhenListIsEmpty(true);
            loadProfile();
        }

        pullToRefreshContainer.setTriggerDistance(50);
        pullToRefreshContainer.setCustomHeadview(new RefreshSpinnerHeaderViewWhiteOnRed(getContext()));
        pullToRefreshContainer.setOnRefreshListener(() -> onRefreshRequested());

        KeyboardUtil.hideKeyboard(getActivity());
        return rootView;
    }

    final DBUser getUser() {
        return user;
    }

    private void setUser(DBUser user) {
        this.user = user;
    }

    @Override
    public void loadProfile() {

        // If a load is already running, stop the refresh spinner and return, so a pull-to-refresh
        // cannot start a second request.
        if (callingServerFlag) {
            onRefreshCompleted();
            return; // pre-check if any server calls are in progress
        }
        callingServerFlag = true;

        // The requests are chained: the profile comes first, and sent flings are fetched only if
        // the fresh user has not blocked the viewer.
        FlingApi.getUserProfile(getUser().getId(), new Callback<UserData>() {
            @Override
            public void success(UserData userData, Response response) {
                // The fragment may have been detached while the request ran, and then its views
                // and context can no longer be used.
                if(!isAdded()) return;

                // Compares the cached blockedMe with the server's value: true to false restores
                // the normal layout, false to true switches to the blocked one, and no change
                // leaves the layout as it is. This must run before setUser replaces the cached
                // user.
                if(getUser().getBlockedMe() && !userData.getUser().getBlockedMe()) {
                    unblockProfile();
                } else if(!getUser().getBlockedMe() && userData.getUser().getBlockedMe()) {
                    displayBlockedProfile();
                }

                setUser(userData.getUser());
                // The follower count comes from the dopeboard, not the user object. It is copied
                // onto the user so the header and later follow changes start from it.
                getUser().setFollowersCount(userData.getDopeboard().getFollowersCount());
                UserManager.updateUser(getUser());

                populateProfileHeader();
                populateDopeboard(userData.getDopeboard());

                // For a blocked profile no second request runs, so the flag, spinner and loading
                // view are reset here.
                if(getUser().getBlockedMe()) {
                    callingServerFlag = false;
                    onRefreshCompleted();
                    showLoadingViewWhenListIsEmpty(false);
                } else {
                    FlingApi.getUserSentFlings(user.getId(), "true", null, null, new Callback<UniversalFlingApiModel>() {
                        @Override
                        public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                            if(!isAdded()) return;
                            Tasks.executeInBackground(getActivity(), new BackgroundWork<List<DBFling>>() {
                                @Override
                                public List<DBFling> doInBackground() throws Exception {
                                    // Saves the next-page link from the response meta; this runs
                                    // on the background task.
                                    nextHref = universalFlingApiModel.getMeta().getNextHref();
                                    List<DBFling> flings = universalFlingApiModel.getFlings();
                                    for (DBFling fling : flings) {

                                        FlingManager.retainExistingProfileFlingData(fling);
                                        fling.addFeed(DBFling.TYPE_PROFILE_FEED);

                                        // When a fling has an original user, that user is stored
                                        // as its sender instead of the user returned by the
                                        // request.
                                        if( fling.getOriginal_user() != null  ) {
                                            fling.setSender(fling.getOriginal_user());
                                        }

                                        // The media and sender returned by the DAOs replace the
                                        // fling's own before the fling itself is created or
                                        // updated.
                                        fling.setMedia(FlingApp.getDbHelper().getMediaDao().createIfNotExists(fling.getMedia()));
                                        fling.setSender(FlingApp.getDbHelper().getUserDao().createIfNotExists(fling.getSender()));

                                        FlingApp.getDbHelper().getFlingDao().createOrUpdate(fling);
                                    }
                                    return flings;
                                }
                            }, new Completion<List<DBFling>>() {
                                @Override
                                public void onSuccess(Context context, List<DBFling> flings) {
                                    adapter.setProfileName(getUser().getFirstName());
                                    // The list is cleared first, so the fetched page replaces
                                    // whatever was shown instead of being added to it.
                                    adapter.clear();
                                    adapter.addAll(flings);
                                    adapter.notifyDataSetChanged();
                                    emptyFeedCheck();
                                    showLoadingViewWhenListIsEmpty(false);
                                    // The flag is cleared on every way out (success, database
                                    // error and both request failures), so a later refresh can
                                    // run.
                                    callingServerFlag = false;
                                    onRefreshCompleted();
                                }

                                @Override
                                public void onError(Context context, Exception e) {
                                    // A database error is only logged; the list keeps its previous
                                    // rows.
                                    e.printStackTrace();
                                    callingServerFlag = false;
                                    onRefreshCompleted();
                                    showLoadingViewWhenListIsEmpty(false);
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if(!isAdded()) return;

                            // Any profile changes already applied to the header stay when the
                            // flings request fails.
                            FlingErrorHandler.alert(getContext(), error);
                            callingServerFlag = false;
                            onRefreshCompleted();
                            showLoadingViewWhenListIsEmpty(false);
                        }
                    });

                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(!isAdded()) return;

                FlingErrorHandler.alert(getActivity(), error);
                callingServerFlag = false;
                onRefreshCompleted();
                showLoadingViewWhenListIsEmpty(false);
            }
        });
    }

    /**
     * Undoes displayBlockedProfile, but the footer stays attached and is only hidden. Setting the
     * adapter again brings back the fling rows.
     */
    private void unblockProfile() {
        dopeboard.setVisibility(View.VISIBLE);
        if(blockedProfileFooter != null) {
            blockedProfileFooter.setVisibility(View.GONE);
        }
        profileHeader.getBackground().clearColorFilter();
        listView.setAdapter(adapter);
    }

    private void displayBlockedProfile() {
        // INVISIBLE, not GONE, so the dopeboard still takes up its space in the header.
        dopeboard.setVisibility(View.INVISIBLE);
        if(blockedProfileFooter == null) {
            blockedProfileFooter = (ViewGroup) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_profile_blocked, listView, false);
        }
        // The count check stops the same footer from being added twice when the blocked layout is
        // shown again.
        if(listView.getFooterViewsCount() == 0) {
            listView.addFooterView(blockedProfileFooter);
        }
        blockedProfileFooter.setVisibility(View.VISIBLE);

        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 makes the header background greyscale; unblockProfile clears this
        // filter.
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        profileHeader.getBackground().setColorFilter(filter);

        // With no adapter the list shows only its header and footer.
        listView.setAdapter(null);

        showMonkey(false);
    }

    private void populateProfileHeader() {
        firstNameTextView.setText(getUser().getFirstName());
        displayProfileSubtext();
        displayChat();
        setStateOnFollowButton();

        // After a load, populateDopeboard writes the server count into this same text view.
        followersCountTextView.setText(NumberUtil.convertToStringRepresentation(getUser().getFollowersCount()));
    }

    private void displayProfileSubtext() {
        displayUsernameCountryUI();
        displayFollowsYouBanner();
    }

    private void displayUsernameCountryUI() {
        final String profileUsername = getUser().getUsername();
        // Assumes the user has a location object; only the country inside it may be null.
        final String profileCountry = getUser().getLocation().getCountry();
        final boolean usernameMissing = (profileUsername == null);

        usernameTextView.setText(profileUsername);
        countryTextView.setText(profileCountry);

        // hide proper elements if text is missing
        if(usernameMissing || profileCountry == null) {
            profileUsernameCountrySeperator.setVisibility(View.GONE);
        }
        if(usernameMissing) {
            profileUsernamePrefix.setVisibility(View.GONE);
        }

    }

    final void displayFollowsYouBanner() {
        // The banner is shown only when the user follows the viewer and the viewer has not blocked
        // them.
        if (getUser().getIsFollowingMe() && !getUser().getIsBlocked()) {
            profileFollowsYouText.setVisibility(View.VISIBLE);
            followsYouPrefix.setVisibility(View.VISIBLE);
        } else {
            profileFollowsYouText.setVisibility(View.GONE);
            followsYouPrefix.setVisibility(View.GONE);
        }
    }

    private void displayChat() {
        DBUser user = getUser();

        // There are three cases. Mutual follow and not blocked gives a checked, enabled chat
        // button. Being blocked by the user hides it. Anything else, for example the user follows
        // the viewer but the viewer does not follow back, shows it unchecked and disabled.
        if(user.getIsFollowing() && user.getIsFollowingMe() && !user.getIsBlocked() ) {
            chatButton.setChecked(true);
            chatButton.setEnabled(true);
            chatButton.setVisibility(View.VISIBLE);
        } else if (user.getBlockedMe() ) {
            chatButton.setVisibility(View.GONE);
        } else {
            chatButton.setChecked(false);
            chatButton.setEnabled(false);
            chatButton.setVisibility(View.VISIBLE);
        }
    }

    private void setStateOnFollowButton() {
        // Blocked users put the button in its special state, where a click opens the block dialog
        // instead of following. Only toggleUserBlock takes it out of that state.
        if (getUser().getIsBlocked()) {
            if(!followBtn.isInSpecialState()) {
                followBtn.setSpecialState(true);
            }
        } else {
            followBtn.setChecked(getUser().getIsFollowing());
        }
    }

    private void populateDopeboard(Dopeboard dopeboard) {
        followersCountTextView.setText(NumberUtil.convertToStringRepresentation(dopeboard.getFollowersCount()));
        reflingsCountTextView.setText(NumberUtil.convertToStringRepresentation(dopeboard.getTotalReflingsCount()));
        viewsCountTextView.setText(NumberUtil.convertToStringRepresentation(dopeboard.getTotalViewsCount()));
    }

    @Override
    protected void feedEmptinessChanged(boolean isEmpty) {
        // An empty feed shows the monkey and its tap hint, and a non-empty feed hides them.
        showMonkey(isEmpty);
    }

    private void showMonkey(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        profileMonkey.setVisibility(visibility);
        profileMonkeyTapText.setVisibility(visibility);
    }

    private void showFollowCoachmarkIfNeeded() {
        // Shown only when the user follows the viewer, the viewer does not follow back, and
        // RememberHelper reports a first time for this key.
        if(getUser().getIsFollowingMe()
                && !getUser().getIsFollowing()
                && RememberHelper.isFirstTime("COACHMARK_FOLLOW_WHEN_FOLLOWED", true)) {
            // Inflated with the header's root view as parent for layout parameters only, then
            // added to headerView itself.
            coachmarkContainer = getActivity().getLayoutInflater().inflate(R.layout.coachmark_follow, (ViewGroup) headerView.getRootView(), false);
            headerView.addView(coachmarkContainer);

            int left = ViewUtils.getInstance().getRelativeLeft(followBtn);
            // The arrow is centred on the follow button: with a relative left of 200 px and a
            // width of 80 px, left becomes 240. The body is then placed 1 dp left of that and the
            // tip 7 dp left of it.
            left = left + followBtn.getWidth()/2;

            coachmarkContainer.setY(ScreenUtils.dpToPx(38));
            View arrowBody = coachmarkContainer.findViewById(R.id.coachmark_follow_arrow_body);
            View arrowTip = coachmarkContainer.findViewById(R.id.coachmark_follow_arrow_tip);

            arrowBody.setX(left - ScreenUtils.dpToPx(1));
            arrowTip.setX(left - ScreenUtils.dpToPx(7));

            View confirm = coachmarkContainer.findViewById(R.id.coachmark_follow_confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFollowCoachMark();
                }
            });
        }
    }

    private void hideFollowCoachMark() {
        if(coachmarkContainer != null) {
            coachmarkContainer.setVisibility(View.GONE);
        }
    }

    /*---------------------------*/
    /*---------- ACTS -----------*/
    /*---------------------------*/

    private void followUser() {
        // Following answers the coachmark's prompt, so it is hidden.
        hideFollowCoachMark();
        // The local count and state change only after the server confirms the follow; a failure
        // only shows an alert.
        UserManager.followUser(getUser().getId(), new Callback<Response>() {
            @Override
            public void success(Response s, Response response) {
                updateFollowRelationship(true);
            }

            @Override
            public void failure(RetrofitError error) {
                FlingErrorHandler.alert(getActivity(), error);
            }
        });
    }

    private void unfollowUser() {
        // Unfollowing updates the local state right away, without waiting for the server.
        UserManager.unfollowUser(getUser().getId());
        updateFollowRelationship(false);
    }

    final void updateFollowRelationship(boolean value) {
        int countChange = value ? 1 : -1;
        // A null count counts as 0. For example, a null count with a follow gives 1, and 10 with
        // an unfollow gives 9.
        int profileFollowersCount = getUser().getFollowersCount() != null ? getUser().getFollowersCount() : 0;
        getUser().setFollowersCount(profileFollowersCount + countChange);

        getUser().setIsFollowing(value);
        // Chat is allowed only when both users follow each other.
        boolean isChatAllowed = getUser().getIsFollowing() && getUser().getIsFollowingMe();
        getUser().setIsChatAllowed(isChatAllowed);
        setStateOnFollowButton();
        displayChat();

        followersCountTextView.setText(NumberUtil.convertToStringRepresentation(getUser().getFollowersCount()));
    }

    private void settingsIconClicked() {
        int titleStringToLoad = getUser().getIsBlocked() ? R.string.profile_unblock_name : R.string.profile_block_name;

        DialogInterface.OnClickListener yesClickListener = new DialogInterface.OnClickListener() {

            // Blocking clears followsMe so the banner hides. If the viewer was following,
            // updateFollowRelationship drops the count, and its setStateOnFollowButton sees
            // isBlocked and sets the special state; otherwise that state is set directly. So both
            // branches end in the special state.
            void toggleUserBlock(boolean blocking) {
                if (blocking) {
                    ChatMessageManager.blockUser(user);

                    getUser().setIsBlocked(true);

                    getUser().setIsFollowingMe(false);
                    displayFollowsYouBanner();
                    if (getUser().getIsFollowing()) {
                        updateFollowRelationship(false);
                    } else {
                        followBtn.setSpecialState(true);
                    }

                } else {
                    // Unblocking only leaves the special state; the follow state is not restored.
                    UserManager.unblockUser(user.getId());

                    getUser().setIsBlocked(false);

                    followBtn.setSpecialState(false);
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unblocking happens straight from the first dialog. Blocking needs a second
                // confirmation, posted 300 ms after this click is handled.
                if (getUser().getIsBlocked()) {
                    toggleUserBlock(false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.show(getActivity(),
                                    getString(R.string.profile_block_name_step_2, getUser().getFirstName()),
                                    getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            toggleUserBlock(true);
                                        }
                                    },
                                    getString(R.string.cancel).toUpperCase(),
                                    (dialog1, which1) -> dialog1.dismiss());
                        }
                    }, 300);
                }
            }
        };

        DialogManager.show(getActivity(),
                getResources().getString(titleStringToLoad, getUser().getFirstName()),
                getResources().getString(R.string.ok),
                yesClickListener,
                getResources().getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    private void setProfileListeners() {
        // Checking the button follows and unchecking it unfollows; a click in the special state
        // opens the block dialog instead.
        followBtn.setOnStateChangedListener(new FollowToggleButtonWithFontAndSpecialState.OnStateChangedListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean wantsToFollowUser) {
                if (wantsToFollowUser) {
                    followUser();
                } else {
                    unfollowUser();
                }
            }

            @Override
            public void onClickedWhileInSpecialState() {
                settingsIconClicked();
            }
        });
        settings.setOnClickListener((View v) -> settingsIconClicked());
        chatButton.setOnClickListener(v -> {
            // When openedFromChat is true, popping the back stack returns to the screen this
            // profile was opened from, instead of opening a second conversation.
            chatButton.setChecked(true);
            if(user != null) {
                if(openedFromChat) {
                    getFragmentManager().popBackStack();
                } else {
                    Navigator.openConversation((HomeActivity) getActivity(), ConversationManager.updateOrCreateConversation(user, null).getId());
                }
                Mixpanel.track(getContext(), "Chat Started from Profile");
            }
        });
    }

    @OnClick(R.id.other_profile_header_iv_back_option)
    public void closeProfile() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.profile_monkey)
    public void monkeyClicked() {

        // Toggles the monkey. If it was unchecked it becomes checked and the bubble and arrow
        // appear; the subtitle is hidden when the viewer already follows the user.
        boolean checked = profileMonkey.isChecked();
        profileMonkey.setChecked(!checked);

        int speechBubbleVisibility = checked ? View.GONE : View.VISIBLE;
        int subtitleVisibility = user.getIsFollowing() ? View.GONE : View.VISIBLE;

        profileMonkeySpeechBubble.setVisibility(speechBubbleVisibility);
        speechBubbleArrow.setVisibility(speechBubbleVisibility);
        speechBubbleSubtitle.setVisibility(subtitleVisibility);
    }

    @Override
    public void onDestroyView() {

        // The listener gets the cached user with any follow or block changes made on this screen.
        if(mFlingEventListener != null) {
            mFlingEventListener.closedProfile(getUser());
        }

        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so events arrive only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);

        // Fullscreen is turned on in onResume and off here, and only for profiles opened from a
        // chat.
        if(openedFromChat) {
            ((BaseActivity) getActivity()).setFullscreen(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        if(openedFromChat) {
            ((BaseActivity) getActivity()).setFullscreen(true);
        }
    }

    public void onEventMainThread(NotifyOtherProfileAdapter event) {
        // Events are dropped while the list is scrolling or the fragment has no activity;
        // otherwise the adapter redraws its rows.
        if(getActivity() == null || scrollStateScrolling) return;
        adapter.notifyDataSetChanged();
    }

}
