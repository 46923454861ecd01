/*
 * Runs the signed-in main screen: a five-page pager (feed, trending hashtags, compose,
 * notifications, profile) under a tab bar and send button, with a fragment container for screens
 * opened on top. onCreate sends users without a session to AuthActivity. Otherwise it binds views,
 * starts fetch and token services, picks the start page and installs one pager listener that
 * relays every callback to the listeners added through registerAsPageChangeListener. The same
 * listener posts compose-visibility events on the EventBus. onResume routes a pending location
 * prompt, deep link or notification, in that priority, while dispatchTouchEvent hides a fling
 * shown by FlingPresenter as soon as the finger lifts. Tab-bar dots follow EventBus events and
 * stored Remember flags.
 */
package com.elrovex.fling.features.shared;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.events.ComposeFragmentVisibilityChanged;
import com.elrovex.fling.app.events.ConversationsFragmentVisible;
import com.elrovex.fling.app.events.HomeActivityPaused;
import com.elrovex.fling.app.events.NewMessageReceivedEvent;
import com.elrovex.fling.app.events.NewXmppNotificationArrived;
import com.elrovex.fling.app.services.FlingsFetchService;
import com.elrovex.fling.data.datasources.ReactionDataSource;
import com.elrovex.fling.data.models.AnnouncementModel;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.data.models.UserData;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.chat.ChatFragment;
import com.elrovex.fling.features.chat.ConversationsFragment;
import com.elrovex.fling.features.compose.ComposeFragment;
import com.elrovex.fling.features.compose.ComposeReactionFragment;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.features.misc.AllowLocationFragment;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.misc.NewVersionDialogFragment;
import com.elrovex.fling.features.misc.smartlocation.LocationGoogleServiceProviderWithDialog;
import com.elrovex.fling.features.notifications.NotificationsFragment;
import com.elrovex.fling.features.profile.OtherProfileFragment;
import com.elrovex.fling.features.profile.ProfileFragment;
import com.elrovex.fling.features.settings.SettingsActivity;
import com.elrovex.fling.features.trending.TrendingHashtagsFragment;
import com.elrovex.fling.managers.AuthManager;
import com.elrovex.fling.managers.CachedRequestManager;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.network.gcm.RegisterGCMTokenToServer;
import com.elrovex.fling.utils.FlingLogger;
import com.elrovex.fling.utils.FlingPresenter;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.NetworkUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.NotificationHelper;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.CustomViewPager;
import com.elrovex.fling.views.LoadingView;
import com.elrovex.fling.views.TabBar;
import com.elrovex.fling.views.ViewPagerEnablingInterface;

import de.greenrobot.event.EventBus;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements ViewPagerEnablingInterface so child screens can lock swiping between pages while they
 * need the touch input.
 */
public class HomeActivity extends BaseActivity implements ViewPagerEnablingInterface {

    /**
     * onCreate reads this extra with a default of true, so the compose page opens first unless the
     * launching intent sets it to false.
     */
    public static final String SHOW_CAMERA_FIRST = "SHOW_CAMERA_FIRST";
    /**
     * triggerDeeplinkIntent removes this extra once a deep link has been handled, so a later
     * resume does not repeat it.
     */
    public static final String DEEPLINK_INTENT = "DEEPLINK_INTENT";

    /**
     * These path values are compared against the first path segment of a deep link URI.
     */
    public static final String DEEPLINK_USER_PATH = "user";
    public static final String DEEPLINK_CONVERSATION_PATH = "conversation";

    private static final String HOME_ACTIVITY = "homeActivity";

    /**
     * Page indices must match the getItem switch in SectionsPagerAdapter and the indexes that
     * navigationToolbar uses for selection and dots.
     */
    public static final int FEED = 0;
    public static final int TRENDING_HASHTAGS = 1;
    public static final int COMPOSE = 2;
    public static final int NOTIFICATIONS = 3;
    public static final int PROFILE = 4;

    @Bind(R.id.activity_home_iv_nav_feed) ImageView navBarFeed;
    /**
     * Despite the field name, this button is the hashtag tab, and its click goes to
     * TRENDING_HASHTAGS.
     */
    @Bind(R.id.activity_home_iv_nav_hashtag) ImageView navBarChat;
    @Bind(R.id.activity_home_iv_nav_notifications) ImageView navBarNotifications;
    @Bind(R.id.activity_home_iv_nav_profile) ImageView navBarProfile;
    @Bind(R.id.activity_home_iv_send_fling_btn) ImageView sendFlingBtn;
    @Bind(R.id.activity_home_ll_navigation_toolbar) TabBar navigationToolbar;

    @Bind(R.id.fragment_trending_hashtags_rl_fullscreen_coachmark) RelativeLayout fullscreenCoachmark;
    @Bind(R.id.loading_view) LoadingView loadingView;
    @Bind(R.id.pager) CustomViewPager mViewPager;
    @Bind(R.id.activity_home_fragment_container) FrameLayout container;

    /**
     * Full-screen overlay faded in and out around the jump to the profile page. onResume resets it
     * to transparent.
     */
    @Bind(R.id.home_white_bckg_helper) View whiteHelper;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private FlingPresenter flingPresenter;

    /**
     * Bool that indicates if HomeActivity is launched by a notification.
     */
    private boolean isActivityLaunchedByNotification;

    /**
     * Mirrors the pager position. It is updated in onPageSelected and once in onCreate for
     * COMPOSE, so the default 0 stands for FEED at startup.
     */
    private int selectedPage = 0;

    /**
     * Holds all of our registered OnPageChangeListeners
     */
    private final ArrayList<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();

    /**
     * Created only in setupLocation, which runs on the logged-in path of onCreate.
     */
    private LocationGoogleServiceProviderWithDialog locationProvider;

    /**
     * Stays true while the allow-location prompt should be on screen. onResume re-shows the prompt
     * when this is set but no fragment with its tag is found.
     */
    private boolean isAllowedLocationFragmentShown = false;

    /**
     * Set by showReactionsComposer and read in stopShowingFling to suppress the reply hint while
     * the reaction composer is in use.
     */
    private boolean displayingReactionsComposer;

    /**
     * Own registration of OnPageChangeListeners.
     * This is so we can control when they are fired.
     *
     * @param listener listener to add
     */
    public void registerAsPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Listeners are called in the order they were added and are never removed, so adding the
        // same one twice makes it receive every callback twice.
        pageChangeListeners.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make sure user is logged in
        if (!FlingApi.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), AuthActivity.class);
            startActivity(intent);
            // The rest of setup lives in the else branch, so nothing else runs here. An activity
            // finished inside onCreate goes straight to onDestroy without onResume.
            finish();
        } else {
            // Safety check if user is not null
            if (UserManager.getCurrentUser() != null) {
                // register GCM token to server
                Intent intent = new Intent(this, RegisterGCMTokenToServer.class);
                // Token registration is requested on every creation of this activity.
                startService(intent);

                // check if username/gender exists
                if(verifyCurrentUserHasUsername()) {
                    // Gender is checked only when a username exists, so at most one of the two
                    // dialogs appears at startup.
                    verifyCurrentUserHasGender();
                }



                setContentView(R.layout.activity_home);
                // Binding must follow setContentView, because the views are looked up in the
                // inflated layout.
                ButterKnife.bind(this);

                // The presenter draws flings inside container, whose height also positions the tab
                // bar in the animation methods.
                flingPresenter = new FlingPresenter(container, this);

                startFlingFetchService(0, false);
                // Two non-paginated fetches are started, one for type 0 and one for type 1.
                startFlingFetchService(1, false);

                // prepare view pager
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                // A limit of 4 keeps all five pages alive, so the getXxxFragment lookups, which
                // scan the FragmentManager, find pages that are off screen.
                mViewPager.setOffscreenPageLimit(4);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                if (getIntent() != null && getIntent().getBooleanExtra(SHOW_CAMERA_FIRST, true)) {
                    mViewPager.setCurrentItem(COMPOSE);
                    // Only this branch records the selected page. The FEED branch relies on the
                    // field's default of 0.
                    setSelectedPage(COMPOSE);
                    navigationToolbar.onPageSelected(COMPOSE);
                    // A sticky post lets subscribers that register later still receive the
                    // starting visibility.
                    EventBus.getDefault().postSticky(new ComposeFragmentVisibilityChanged(true));
                } else {
                    mViewPager.setCurrentItem(FEED);
                    navigationToolbar.onPageSelected(FEED);
                    EventBus.getDefault().postSticky(new ComposeFragmentVisibilityChanged(false));
                }

                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // Captured after the start page was set, so the first swipe is compared with
                    // that start page.
                    int lastPageSelected = mViewPager.getCurrentItem();

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        for (int i = 0; i < pageChangeListeners.size(); i++) {
                            pageChangeListeners.get(i).onPageScrolled(position, positionOffset, positionOffsetPixels);
                        }
                        // The keyboard is hidden on every scroll tick, so no text field keeps it
                        // open while pages move.
                        KeyboardUtil.hideKeyboard(HomeActivity.this);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Visibility events fire only on transitions into or out of compose.
                        // Moving between two other pages posts nothing.
                        if (position == COMPOSE && lastPageSelected != COMPOSE) {
                            // Visibility events fire only on a change into or out of compose.
                            // Moving between two other pages posts nothing.
                            EventBus.getDefault().post(new ComposeFragmentVisibilityChanged(true));
                        } else if (position != COMPOSE && lastPageSelected == COMPOSE) {
                            EventBus.getDefault().post(new ComposeFragmentVisibilityChanged(false));
                        }
                        lastPageSelected = position;
                        for (int i = 0; i < pageChangeListeners.size(); i++) {
                            // Relayed listeners run before setSelectedPage below, so a
                            // getSelectedPage call inside them still returns the previous page.
                            pageChangeListeners.get(i).onPageSelected(position);
                        }
                        navigationToolbar.onPageSelected(position);

                        if(position == FEED) {
                            // Landing on the feed posts ConversationsFragmentVisible, which this
                            // activity's own handler answers by clearing the PROFILE dot.
                            EventBus.getDefault().post(new ConversationsFragmentVisible());
                        } else if(position == TRENDING_HASHTAGS && getTrendingHashtagsFragment() != null) {
                            getTrendingHashtagsFragment().setStupidDotLastSeenDate();
                        }

                        setSelectedPage(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Idle comes after onPageSelected, so selectedPage already holds the new
                        // page. For example, after a swipe from compose to notifications,
                        // selectedPage is 3 at idle and compose is sent back to its camera page.
                        boolean userHasMovedAwayFromCompose = (state == ViewPager.SCROLL_STATE_IDLE) && getSelectedPage() != COMPOSE;
                        boolean pageIsBeingDragged = state == ViewPager.SCROLL_STATE_DRAGGING;

                        if (userHasMovedAwayFromCompose && getComposeFragment() != null) {
                            getComposeFragment().goToPage(ComposeFragment.CAMERA);
                        }

                        if (pageIsBeingDragged) {
                            KeyboardUtil.hideKeyboard(HomeActivity.this);
                        }
                        for (int i = 0; i < pageChangeListeners.size(); i++) {
                            pageChangeListeners.get(i).onPageScrollStateChanged(state);
                        }
                    }
                });

                MixpanelAPI mixpanel = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
                MixpanelAPI.People people = mixpanel.getPeople();
                // Analytics people records are keyed by the current user's id, which is known to
                // be non-null on this branch.
                people.identify(UserManager.getCurrentUser().getId().toString());
                people.initPushHandling("YOUR_GCM_SENDER_ID");
            } else {
                // A session without a current user object triggers a forced sign-out. The return
                // skips location setup and the dialogs below.
                forceSignOutUser();
                return;
            }

            setupLocation();
            showNewVersionDialogIfNeeded();

            // Only a true "notification_chat" extra makes the next onResume switch to the profile
            // tab.
            isActivityLaunchedByNotification = getIntent().getBooleanExtra("notification_chat", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, and the stored flags make the effect happen once.
        secondUserSessionCheck();

        // Both overlays are reset to transparent, so a fade cut short when the activity left the
        // screen does not stay visible.
        whiteHelper.setAlpha(0f);
        fullscreenCoachmark.setAlpha(0f);

        if (NetworkUtils.getInstance().isConnectedToInternetNow()) {
            // Requests saved while offline are replayed as soon as the device is online again.
            CachedRequestManager.executeCachedRequests();
            setConnectionState(CONNECTION_RESTORED, false);
        } else {
            setConnectionState(CONNECTION_NO_INTERNET, false);
        }

        FlingManager.deleteExpiredFlings();

        // Order of priority: the missing allow-location prompt first, then a deep link URI, then a
        // notification launch. Only one runs per resume.
        if(isAllowedLocationFragmentShown && getSupportFragmentManager().findFragmentByTag("AllowLocationFragment") == null) { // We are trying to print allow location fragment, but it is not showing
            showAllowLocationFragment();
        } else if (getIntent().getData() != null) {
            mViewPager.setCurrentItem(COMPOSE);
            // The pager is moved to compose before the deep link pushes its fragment on top.
            triggerDeeplinkIntent(getIntent().getData());
        } else if (isActivityLaunchedByNotification) {
            // Switch to the "Profile" tab
            mViewPager.setCurrentItem(PROFILE);
            // -1 means the notification carried no conversation, in which case only the tab
            // changes.
            if (getIntent().getIntExtra("CONVERSATION_ID", -1) != -1) {
                openConversationFromNotification(getIntent().getIntExtra("CONVERSATION_ID", -1));
            }

            // Cleared so a later resume does not jump to the profile tab again.
            isActivityLaunchedByNotification = false;
        }
    }

    @Override
    protected void onPause() {
        // Subscribers are told about the pause before the activity's own pause handling runs.
        EventBus.getDefault().post(new HomeActivityPaused());

        Fragment frag = getSupportFragmentManager().findFragmentByTag("ComposeReactionFragment");
        if(frag != null) {
            // Finding the reaction composer by its tag pops one back-stack entry, so the composer
            // does not survive leaving the screen.
            getSupportFragmentManager().popBackStack();
        }

        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // locationProvider is null when onCreate left early, so the check avoids calling stop on
        // nothing.
        if (locationProvider != null) {
            locationProvider.stop();
        }
        super.onDestroy();
    }

    /**
     * Asks the server for an announcement and shows it in a dialog at most once per id, except
     * force_upgrade, which shows every time.
     */
    private void showNewVersionDialogIfNeeded() {
        if (FlingApi.isLoggedIn()) {
            // Check if we need to display dialog.
            FlingApi.getNewVersionAnnouncement(new Callback<AnnouncementModel>() {
                @Override
                public void success(AnnouncementModel announcementModel, Response response) {
                    if (announcementModel.getAndroid_announcement() != null) {
                        // Example: announcement id 7 already listed and type "info" shows nothing.
                        // The same id with type "force_upgrade" shows the dialog again without
                        // adding id 7 a second time.
                        boolean alreadyShown = RememberHelper.containsInList("SHOWN_ANNOUNCMENTS_IDS", announcementModel.getAndroid_announcement().getId());
                        if (!alreadyShown || announcementModel.getAndroid_announcement().getType().equals("force_upgrade")) {
                            final NewVersionDialogFragment dialogFragment = NewVersionDialogFragment.newInstance(
                                    announcementModel.getAndroid_announcement().getTitle(),
                                    announcementModel.getAndroid_announcement().getBody(),
                                    announcementModel.getAndroid_announcement().getType(),
                                    announcementModel.getAndroid_announcement().getCtaLink());

                            dialogFragment.show(getFragmentManager(), "new_version_dialog");
                            if (!alreadyShown) {
                                RememberHelper.addToIntList("SHOWN_ANNOUNCMENTS_IDS", announcementModel.getAndroid_announcement().getId());
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    public boolean isDisplayingFling() {
        return flingPresenter.isDisplaying();
    }

    public void goToPage(int pageNum) {
        // Passing false switches pages without smooth scrolling. onPageSelected still fires, so
        // events and the tab bar stay in step.
        mViewPager.setCurrentItem(pageNum, false);
    }

    @Override
    public void setPagingEnabled(boolean enabled) {
        // Disable scrolling on this activity
        mViewPager.setPagingEnabled(enabled);

        // Disable swiping to hide the camera fragment.
        ComposeFragment frag = (ComposeFragment)mSectionsPagerAdapter.instantiateItem(mViewPager, COMPOSE);
        frag.setPagingEnabled(enabled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result so the location provider can react to the outcome of its settings
        // dialog.
        locationProvider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getFragmentContainer() {
        return R.id.home_fragment_container;
    }

    public void setTabBarVisibility(boolean tabBarVisibility) {
        if(!tabBarVisibility) { // Invisible
            // With the bar hidden, bottom padding drops to 0 so pages use the full height. Showing
            // the bar restores the tabbar_height padding.
            mViewPager.setPadding(mViewPager.getPaddingLeft(), mViewPager.getPaddingTop(), mViewPager.getPaddingRight(), 0);
            navigationToolbar.setVisibility(View.GONE);
            sendFlingBtn.setVisibility(View.GONE);
        } else { // Visible
            navigationToolbar.setVisibility(View.VISIBLE);
            sendFlingBtn.setVisibility(View.VISIBLE);
            mViewPager.setPadding(mViewPager.getPaddingLeft(), mViewPager.getPaddingTop(), mViewPager.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.tabbar_height));
        }
    }

    private void setupLocation() {
        locationProvider = new LocationGoogleServiceProviderWithDialog(null, this);
        locationProvider.setCheckLocationSettings(true);
        // oneFix asks for a single location update rather than a stream.
        SmartLocation.with(this).location(locationProvider).oneFix().start(new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                if (location != null) {
                    DBRegistrationData updateModel = new DBRegistrationData();
                    // Coordinates are narrowed to float for the registration model, which loses
                    // some precision.
                    updateModel.setLocation(new com.elrovex.fling.data.models.Location((float) location.getLatitude(), (float) location.getLongitude()));
                    UserManager.updateCurrentUser(updateModel, new Callback<UniversalFlingApiModel>() {
                        @Override
                        public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                            // On a successful upload the profile page is refreshed if it exists.
                            // Failures are ignored.
                            if (getProfileFragment() != null) {
                                getProfileFragment().populateProfile();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            }
        });
    }

    public void showLocationDialog() {
        locationProvider.showLocationDialog();
    }

    public void showAllowLocationFragment() {
        // The flag is set before showing, so onResume can re-show the prompt if the fragment is
        // gone.
        isAllowedLocationFragmentShown = true;
        showFragment(new AllowLocationFragment(), false, true, "AllowLocationFragment", false, false, true);
    }

    public void closeAllowLocationFragment() {
        // The pop happens only while the activity is active, and the flag is cleared only when a
        // pop actually happens.
        if (isAllowedLocationFragmentShown && activityIsActive) {
            getSupportFragmentManager().popBackStack();
            isAllowedLocationFragmentShown = false;
        }
    }

    public void startFlingFetchService(int type, boolean paginate) {
        Intent mServiceIntent = new Intent(this, FlingsFetchService.class);
        mServiceIntent.putExtra("type", type);
        mServiceIntent.putExtra("paginate", paginate);

        startService(mServiceIntent);
        // Starting any fetch also clears the pending new-flings notification.
        NotificationHelper.with(this).cancel(NotificationHelper.TYPE_NEW_FLINGS);
    }

    /**
     * Fades the white overlay in over 200 ms and switches to PROFILE at full white. It then waits
     * 200 ms and fades out over 400 ms, about 800 ms in all.
     */
    public void goToUserProfileWithWhiteFading() {
        whiteHelper.setAlpha(0f);

        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(whiteHelper, "alpha", 0f).setDuration(400);
        ObjectAnimator alphaUp = ObjectAnimator.ofFloat(whiteHelper, "alpha", 1f).setDuration(200);

        alphaDown.setStartDelay(200);

        alphaUp.addListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mViewPager.setCurrentItem(PROFILE, false);
            }
        });

        AnimatorSet s = new AnimatorSet();
        s.play(alphaUp).before(alphaDown);
        s.start();
    }

    public void openFling(DBFling fling, final int fromFeedType, FlingPresenter.OnFlingHiddenListener listener) {
        // Convenience overload with no reactions-viewed listener.
        openFling(fling, fromFeedType, null, listener);
    }

    public void openFling(DBFling fling, final int fromFeedType, ReactionDataSource.ViewListener reactionsViewedListener, FlingPresenter.OnFlingHiddenListener hideListener) {
        flingPresenter.display(fling, reactionsViewedListener, hideListener, fromFeedType);
        // Swiping is locked while a fling is on screen, so the drag that holds the fling open does
        // not turn pages.
        setPagingEnabled(false);
    }

    public void openHashtagStory(String hashtag) {
        flingPresenter.startHashtagStory(hashtag, true);
        setPagingEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A fling stays up only while a finger is down. An up or cancel event hides it, and the
        // event still reaches the views through super.
        if (flingPresenter.isDisplaying()) { // -- Fling presenter is currently displaying a fling
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) { // -- User-finger is up (touch is canceled or done)
                stopShowingFling();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void stopShowingFling() {
        DBFling fling = flingPresenter.hide();
        checkFeedIndicator();

        // The reply hint appears after more than one fling was viewed this session, unless the
        // reaction composer is active or the hint was already acknowledged.
        if(!isDisplayingReactionsComposer() && getFlingPresenter().getSessionViewCounter() > 1 && !Remember.getBoolean("RECEIVED_REPLY_TO_FLINGS_DIALOG", false)) {
            DialogManager.show(this, getString(R.string.dialog_you_can_now_reply_to_flings),  getString(R.string.got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The flag is stored only when the user taps the button, so a dialog closed
                    // any other way shows again later.
                    Remember.putBoolean("RECEIVED_REPLY_TO_FLINGS_DIALOG", true);
                }
            });
        }

        // A profile fling view is tracked only on the profile tab with nothing pushed on the back
        // stack.
        boolean isBrowsingProfile = getSelectedPage() == PROFILE && getSupportFragmentManager().getBackStackEntryCount() == 0;
        if(isBrowsingProfile) {
            Mixpanel.profileFlingViewed(this, fling);
        }
    }


    public void openChat(int conversationId) {
        openChat(conversationId, false);
    }

    public void openChat(int conversationId, boolean noAnimation) {
        // The second showFragment argument is true only when a ChatFragment already exists.
        boolean addOnTop = getChatFragment() == null;

        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CONVERSATION_ID", conversationId);
        chatFragment.setArguments(bundle);
        if(noAnimation) {
            // The no-animation path uses the longer showFragment overload.
            showFragment(chatFragment, !addOnTop, true, null, false, true, false);
        } else {
            showFragment(chatFragment, !addOnTop, true, true);
        }
    }

    public void openConversations() {
        // Posting this event clears the PROFILE tab dot before the conversations list opens.
        EventBus.getDefault().post(new ConversationsFragmentVisible());
        showFragment(new ConversationsFragment(), false, true, true);
    }

    private void triggerDeeplinkIntent(Uri data) {
        // Example: a path of /user/@name gives segments ["user", "@name"], and /conversation/42
        // gives ["conversation", "42"].
        final List<String> segments = data.getPathSegments();

        // URIs with fewer than two segments do nothing, but the intent data is still cleared
        // below.
        if (segments != null && segments.size() >= 2) {
            if (segments.get(1).startsWith("@")) { // Go for a username
                showLoading(true);
                // The leading "@" is removed before the username lookup.
                FlingApi.getUserProfile(segments.get(1).substring(1), new Callback<UserData>() {
                    @Override
                    public void success(UserData userData, Response response) {
                        if(DEEPLINK_USER_PATH.equals(segments.get(0))) {
                            showFragment(OtherProfileFragment.newInstance(userData.getUser(), true), false, true);
                        } else if(DEEPLINK_CONVERSATION_PATH.equals(segments.get(0))) {
                            if(userData.getUser().getIsChatAllowed()) {
                                // A chat opens only when the fetched user allows chat. Otherwise
                                // the deep link just ends the loading state.
                                openChat(ConversationManager.updateOrCreateConversation(userData.getUser(), null).getId().intValue());
                            }
                        }
                        showLoading(false);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showLoading(false);
                    }
                });
            } else { // Try for id
                try {
                    // A second segment that is neither an "@" name nor a number throws here, is
                    // logged, and opens nothing.
                    int userId = Integer.parseInt(segments.get(1));
                    showLoading(true);
                    FlingApi.getUserProfile(userId, new Callback<UserData>() {
                        @Override
                        public void success(UserData userData, Response response) {
                            if(DEEPLINK_USER_PATH.equals(segments.get(0))) {
                                showFragment(OtherProfileFragment.newInstance(userData.getUser(), true), false, true);
                            } else if(DEEPLINK_CONVERSATION_PATH.equals(segments.get(0))) {
                                if(userData.getUser().getIsChatAllowed()) {
                                    openChat(ConversationManager.updateOrCreateConversation(userData.getUser(), null).getId().intValue());
                                }
                            }
                            showLoading(false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showLoading(false);
                        }
                    });
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }

        // Remove the intent
        getIntent().setData(null);
        // Clearing the data and extra stops onResume from handling the same link again.
        getIntent().removeExtra(DEEPLINK_INTENT);
    }

    @Nullable
    public FeedFragment getFeedFragment() {
       FragmentManager fm = getSupportFragmentManager();
        // Each lookup returns the first fragment of that type held by the support FragmentManager,
        // or null if none.
        for(Fragment f : fm.getFragments()) {
            if(f instanceof FeedFragment) {
                return (FeedFragment) f;
            }
        }
        return null;
    }

    @Nullable
    public ComposeFragment getComposeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        for(Fragment f : fm.getFragments()) {
            if(f instanceof ComposeFragment) {
                return (ComposeFragment) f;
            }
        }
        return null;
    }

    @Nullable
    private ProfileFragment getProfileFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // This lookup also allows for a missing FragmentManager or fragment list.
        if(fm == null || fm.getFragments() == null) {
            return null;
        }
        for(Fragment f : fm.getFragments()) {
            if(f instanceof ProfileFragment) {
                return (ProfileFragment) f;
            }
        }
        return null;
    }

    @Nullable
    public ChatFragment getChatFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm.getFragments() == null) {
            return null;
        }
        for(Fragment f : fm.getFragments()) {
            if(f instanceof ChatFragment) {
                return (ChatFragment) f;
            }
        }
        return null;
    }

    @Nullable
    public TrendingHashtagsFragment getTrendingHashtagsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm.getFragments() == null)
            return null;
        for(Fragment f : fm.getFragments()) {
            if(f instanceof TrendingHashtagsFragment) {
                return (TrendingHashtagsFragment) f;
            }
        }
        return null;
    }

    @Nullable
    public NotificationsFragment getNotificationsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm.getFragments() == null)
            return null;
        for(Fragment f : fm.getFragments()) {
            if(f instanceof NotificationsFragment) {
                return (NotificationsFragment) f;
            }
        }
        return null;
    }

    private void checkFeedIndicator() {
    }


    /**
     * Verify if current user has username
     * @return <code>false</code> if the current user has no username, <code>true</code> otherwise
     */
    private boolean verifyCurrentUserHasUsername() {
        // A null current user counts as having a username, so no dialog is shown and true is
        // returned.
        DBRegistrationData currentUser = UserManager.getCurrentUser();
        boolean hasNoUsername = false;
        if(currentUser != null) {
            hasNoUsername = currentUser.getUsername() == null || currentUser.getUsername().length() == 0;
        }

        if(hasNoUsername) {
            DialogManager.showUsernameDialog(this);
        }

        return !hasNoUsername;
    }

    private void verifyCurrentUserHasGender() {
        String gender = UserManager.getCurrentUser().getGender();
        // A gender of zero or one characters counts as missing and opens the chooser.
        if(gender == null || gender.length() <= 1) {
            DialogManager.showGenderChooserDialog(this);
        }
    }

    /**
     * Enable or disable camera opening on ComposeFling fragment.
     * @param enable Enable or disable camera opening on ComposeFling fragment.
     */
    public void setCameraInComposeFlingEnabled(boolean enable) {
        if(getComposeFragment() != null) {
            if(!enable) {
                // The camera fragment's lifecycle methods are called directly to pause or resume
                // the camera without a real lifecycle change.
                getComposeFragment().getCameraFragment().onPause();
            } else {
                getComposeFragment().getCameraFragment().onResume();
            }
        }
    }

    public void showReactionsComposer(DBFling fling, final int sourceType) {
        // The flag is set before the settings check, so it is true on both paths.
        setDisplayingReactionsComposer(true);

        boolean reactionsEnabled = UserManager.getCurrentUser().getReactionsEnabled();
        if(!reactionsEnabled) {
            // With reactions off, the dialog offers to close or to open SettingsActivity, and no
            // composer is shown.
            DialogManager.show(HomeActivity.this, getString(R.string.reaction_must_enable), getString(R.string.got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, getString(R.string.settings).toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                }
            });
        } else {
            // The compose camera is paused while the reaction composer is on screen.
            setCameraInComposeFlingEnabled(false);

            // The tag "ComposeReactionFragment" is what onPause looks up to remove this fragment.
            showFragment(ComposeReactionFragment.newInstance(fling, sourceType), false, true, "ComposeReactionFragment", true, true, false);
        }
    }

    public void openConversationFromNotification(int conversationId) {
        // Pushes the conversations list and then the chat as two back-stack entries, so Back
        // returns to the list and then to the pager.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);

        ConversationsFragment conversationsFragment = new ConversationsFragment();
        ChatFragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CONVERSATION_ID", conversationId);
        chatFragment.setArguments(bundle);

        // An empty tag is used, so neither fragment can be found by a specific tag later.
        fragmentTransaction
                .add(getFragmentContainer(), conversationsFragment, "")
                .addToBackStack(null)
                .commit();

        // Commit the transaction synchronously
        getSupportFragmentManager().executePendingTransactions();

        // A second transaction is required because the first was already committed. Both use
        // slide-from-bottom animations.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        fragmentTransaction
                .add(getFragmentContainer(), chatFragment, "")
                .addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Update {@link ProfileFragment}'s indicator to see if there are new followers.
     *
     * @param newFollowers number of new followers
     */
    public void setNewFollowersIndicator(int newFollowers) {
        if (getProfileFragment() != null) {
            getProfileFragment().setNewFollowersIndicator(newFollowers);
        }
    }

    /**
     * Returns current page this activity's view pager has set.
     *
     * @return Currently visible page.
     */
    public int getSelectedPage() {
        // Returns the page last recorded by onPageSelected or onCreate, not a fresh query of the
        // pager.
        return selectedPage;
    }

    /**
     * Keeps note of current page on this activity's view pager.
     *
     * @param selectedPage Current page on this activity's view pager.
     */
    private void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public void showNewReactionsDialog() {
        // Reactions received dialog
        if(!Remember.getBoolean("RECEIVED_REACTION_FIRST_TIME", false)
                && getComposeFragment() != null && getComposeFragment().getCameraFragment() != null && !getComposeFragment().getCameraFragment().isRecordingVideoRightNow()
                && getProfileFragment() != null && getProfileFragment().profileHasUnseenReaction()) {
            // The flag is stored before the dialog shows, so the first-reaction dialog appears at
            // most once even if it is dismissed without a tap.
            Remember.putBoolean("RECEIVED_REACTION_FIRST_TIME", true);
            DialogManager.show(HomeActivity.this, getString(R.string.received_reaciton_first_time), getString(R.string.got_it), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled directly, so getIntent still returns the one that launched the
        // activity.
        super.onNewIntent(intent);

        if(intent.getData() != null) {
            // Pages are switched to compose before the deep link pushes its screen.
            mViewPager.setCurrentItem(COMPOSE);
            triggerDeeplinkIntent(intent.getData());
        }
    }

    @OnClick(R.id.activity_home_iv_nav_feed)
    public void navigationFeedBtnClick() {
        goToPage(HomeActivity.FEED);
    }

    @OnClick(R.id.activity_home_iv_nav_hashtag)
    public void navigationChatBtnClick() {
        goToPage(HomeActivity.TRENDING_HASHTAGS);
    }

    @OnClick(R.id.activity_home_iv_nav_notifications)
    public void navigationNotificationsBtnClick() {
        goToPage(HomeActivity.NOTIFICATIONS);
    }

    @OnClick(R.id.activity_home_iv_nav_profile)
    public void navigationProfileBtnClick() {
        goToPage(HomeActivity.PROFILE);
    }

    @OnClick(R.id.activity_home_iv_send_fling_btn)
    public void sendFlingBtnClick() {
        goToPage(HomeActivity.COMPOSE);
    }

    public void animateShowNavigationToolbar(boolean visible) {
        FlingLogger.d("############################# ANIMATING THE TOOLBAR? "+visible);
        if(visible) {
            // Shown positions put the bottom of each view at the container's bottom. Example:
            // height 1000, button 150, bar 100 gives y 850 and 900.
            sendFlingBtn.animate().y(container.getHeight() - sendFlingBtn.getHeight()).setDuration(400).start();
            navigationToolbar.animate().y(container.getHeight() - navigationToolbar.getHeight()).setDuration(400).start();
        } else {
            sendFlingBtn.animate().y(container.getHeight()).setDuration(400).start();
            // Hidden positions match the same example: the button at 1000 and the bar at 1000 +
            // (150 − 100) = 1050, so both move fully below the container.
            navigationToolbar.animate().y(container.getHeight() + (sendFlingBtn.getHeight() - navigationToolbar.getHeight())).setDuration(400).start();
        }
    }

    /**
     * Set navigation translation.
     * @param offset 0 is completely visible and 1 is completely invisible.
     */
    private void setNavigationToolbarPosition(float offset) {
        // Example with height 1000, button 150, bar 100: offset 0 gives y 850 and 900, and offset
        // 1 gives 1000 and 1050, the same positions animateShowNavigationToolbar uses.
        sendFlingBtn.setY(container.getHeight()-sendFlingBtn.getHeight() + (sendFlingBtn.getHeight() * offset));
        navigationToolbar.setY((container.getHeight()-navigationToolbar.getHeight()) + ((navigationToolbar.getHeight() + (sendFlingBtn.getHeight()-navigationToolbar.getHeight())) * offset));
    }

    public FlingPresenter getFlingPresenter() {
        return flingPresenter;
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Section PagerAdapter
    //-----------------------------------------------------------------------------------------------------------------

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Five fragments are built up front, but only the list's size is read, which makes
         * getCount return 5.
         */
        private final ArrayList<BaseFragment> fragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            fragments.add(new FeedFragment());
            fragments.add(new ConversationsFragment());
            fragments.add(new ComposeFragment());
            fragments.add(new NotificationsFragment());
            fragments.add(new ProfileFragment());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case FEED:
                    fragment = new FeedFragment();
                    break;
                case TRENDING_HASHTAGS:
                    fragment = new TrendingHashtagsFragment();
                    break;
                case COMPOSE:
                    fragment = new ComposeFragment();
                    break;
                case NOTIFICATIONS:
                    fragment = new NotificationsFragment();
                    break;
                case PROFILE:
                    fragment = new ProfileFragment();
                    break;
            }

            return fragment;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    private void updateTrendingHashtags() {
        TrendingHashtagsFragment trendingHashtagsFragment = getTrendingHashtagsFragment();
        if (trendingHashtagsFragment != null) {
            trendingHashtagsFragment.updateTrendingHashtags();
        }
    }

    private void forceSignOutUser() {
        // Unregisters the stored push token, signs out asynchronously and opens AuthActivity with
        // CLEAR_TOP. The activity then finishes without waiting for the sign-out result.
        Crashlytics.log("HomeActivity: Current user object was null. Force signed out the user.");
        String token = Remember.getString("gcm_id", null);
        AuthManager.unregisterAndroidDevice(token);
        AuthManager.signOut(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {}

            @Override
            public void failure(RetrofitError error) {
                // The error alert uses this activity, which may already be finishing when the
                // callback arrives.
                FlingErrorHandler.alert(HomeActivity.this, error);
            }
        });
        Intent intent = new Intent(this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Toast.makeText(this, "Oops..something went wrong.", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * EventBus calls this on the main thread. A notifications dot appears only if that page exists
     * and is not currently visible.
     */
    public void onEventMainThread(NewXmppNotificationArrived event) {
        NotificationsFragment f = getNotificationsFragment();
        if(f != null && !f.isThisFragmentVisible()) {
            showTabBarDot(NOTIFICATIONS, true);
        }
    }

    public void onEventMainThread(ConversationsFragmentVisible event) {
        showTabBarDot(PROFILE, false);
    }

    /**
     * A new chat message marks the PROFILE tab with a dot, which ConversationsFragmentVisible
     * clears.
     */
    public void onEventMainThread(NewMessageReceivedEvent event) {
        showTabBarDot(PROFILE, true);
    }

    public void showTabBarDot(int who, boolean show) {
        navigationToolbar.showDot(who, show);
    }


    private void secondUserSessionCheck() {
        // On the first call only the gate flag is stored. The second call shows the trending dot
        // and marks it seen, and later calls do nothing.
        if(!Remember.getBoolean("SEEN_NEW_TRENDING_HASHTAGS_DOT", false)) {
            if(Remember.getBoolean("SECOND_USER_SESSION_GATE", false)) {
                showTabBarDot(TRENDING_HASHTAGS, true);
                Remember.putBoolean("SEEN_NEW_TRENDING_HASHTAGS_DOT", true);
            } else {
                Remember.putBoolean("SECOND_USER_SESSION_GATE", true);
            }
        }
    }

    /**
     * Fades the coachmark in over 350 ms, holds for 1300 ms, fades out over 350 ms, then runs
     * listener about 2000 ms after the start. listener must be non-null.
     */
    public void animateTrendingHashtagsFullscreenCoachmark(final Runnable listener) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaUp = ObjectAnimator.ofFloat(fullscreenCoachmark, "alpha", 1f).setDuration(350);
        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(fullscreenCoachmark, "alpha", 0f).setDuration(350);

        alphaDown.setStartDelay(1300);

        set.play(alphaUp).before(alphaDown);
        set.addListener(new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.run();
            }
        });

        set.start();

    }

    private boolean isDisplayingReactionsComposer() {
        return displayingReactionsComposer;
    }

    public void setDisplayingReactionsComposer(boolean displayingReactionsComposer) {
        // The caller that opened the reaction composer must also reset this flag, since it is set
        // to true only in showReactionsComposer.
        this.displayingReactionsComposer = displayingReactionsComposer;
    }
}
