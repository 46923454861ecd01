/*
 * Main screen: a two-page pager with the inbox fragment at index 0 and a vertical fling pager at
 * index 1. onCreate and onResume both send a logged-out user to SignActivity. onCreate then picks
 * the start page from intent extras and runs steps that preference flags limit to once, such as
 * the sync request and the version wipe. It also samples whether to start Appsee, fetching the
 * sampling rate from the server when none is stored. Bus events lock the pager's touch handling
 * and ask for the inbox page on the next resume.
 */
package com.elrovex.fling.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Bind;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.appsee.AppseeConfig;
import com.elrovex.fling.appsee.AppseeStarter;
import com.elrovex.fling.db.ArchiveDatabase;
import com.elrovex.fling.db.BufferStore;
import com.elrovex.fling.db.models.ConversationDbModel;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.events.CameraRecordingEvent;
import com.elrovex.fling.events.MapClickedEvent;
import com.elrovex.fling.fragments.FlingsInboxFragment;
import com.elrovex.fling.fragments.FlingsVerticalViewPagerFragment;
import com.elrovex.fling.gcm.GcmRegistrar;
import com.elrovex.fling.location.LocationService;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.Logger;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SendingFlingBundle;
import com.elrovex.fling.utils.SyncManager;
import com.elrovex.fling.views.MyViewPager;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;

import retrofit.client.Response;

import java.util.Random;

public class MainActivity extends BaseActivity {

    @Bind(R.id.pager)
    MyViewPager mPager;

    @Bind(R.id.root)
    RelativeLayout root;

    private MainPagerAdapter pagerAdapter;

    private Context appContext;

    /**
     * Public static, so code outside the activity can reach the sync account set in onCreate.
     */
    public static Account account;

    /**
     * Updated from onPageSelected and read by trackBackPress.
     */
    public int currentPage;

    public boolean pagerLocked = false;

    private String registrationId;

    private Bus bus;

    /**
     * Set by onMapClickedEvent and consumed in onResume.
     */
    private boolean mapClicked = false;

    /**
     * Set by any onPageScrolled callback; onPageSelected uses it to tell a swipe to page 1 from
     * other selections.
     */
    boolean pageScrolled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        bus = TinyBus.from(FlingApplication.getAppContext());

        if (!LocationService.isLocationEnabled()) {
            AnalyticsTracker.trackLocationDisabled();
        } else {
            AnalyticsTracker.trackLocationEnabled();
        }

        requireLogin();

        if (!PreferenceUtils.contains(this, "is_mixpanel_setup")) {
            setupMixpanel();
        }

        // Created on every launch but started only when the network is up and the user is logged
        // in; otherwise the buffer is not flushed on this launch.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Logger.log("BufferThread", "start");
                BufferStore.flush();
            }
        });

        if (FlingApplication.isNetworkAvailable(this) && ApiClient.isLoggedIn()) {
            thread.start();
        }


        appContext = getApplicationContext();

        // Launch extras pick the page. Chat notifications open page 0 with selectPublic false, a
        // public-fling notification opens page 0 with it true, and a plain launch opens page 1.
        // Only the multiple-chats case clears the archive.
        if (getIntent().getBooleanExtra("multiple_chats", false)) {
            setupPager(false);
            mPager.setCurrentItem(0);
            ArchiveDatabase.clearArchive();

        } else if (getIntent().getStringExtra("notification_chat_jid") != null) {
            setupPager(false);
            mPager.setCurrentItem(0);

        } else if (getIntent().getBooleanExtra("notification_public_fling", false)) {
            setupPager(true);
            mPager.setCurrentItem(0);

        } else {
            setupPager(true);
            mPager.setCurrentItem(1);
        }

        account = getOrCreateAccount(appContext);

        // The flag limits this sync request to the first launch that finds it missing; later
        // launches skip it.
        if (!PreferenceUtils.contains(this, "sync_adapter_started")) {
            SyncManager.requestSync(1L);
            PreferenceUtils.setBoolean(this, "sync_adapter_started", true);
        }

        checkAppVersion();


        // 150f is the read's default when no rate is saved, so only then is the rate fetched from
        // the server. Any other saved value is used straight away to sample Appsee.
        if (PreferenceUtils.getFloat(appContext, "app_see_value", 150f) == 150f) {
            ApiClient.fetchAppseeValue(new ApiCallback(this, false) {
                @Override
                public void success(Object obj, Response response) {
                    saveAppseeValue((String)obj, response);
                }

                public void saveAppseeValue(String value, Response response) {
                    try {
                        // The response must parse as a float. The parsed value is stored first,
                        // then a UTC timestamp of this fetch is saved as Joda's ISO string.
                        Float newAppseeValue = Float.parseFloat(value);
                        PreferenceUtils.setFloat(FlingApplication.getAppContext(), "app_see_value", newAppseeValue);

                        org.joda.time.DateTime date = new org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC);
                        String stringDate = date.toString();

                        PreferenceUtils.setString(FlingApplication.getAppContext(), "app_see_last_date", stringDate);

                        // Sampling runs after the new rate is stored, because shouldShowAppsee
                        // reads the rate back from preferences.
                        if (shouldShowAppsee()) {
                            com.appsee.Appsee.start("YOUR_APPSEE_API_KEY");
                        }

                    } catch (NumberFormatException ex) {
                        // a non-numeric response leaves the stored value untouched
                    }
                }
            });
        } else {
            if (shouldShowAppsee()) {
              com.appsee.Appsee.start("YOUR_APPSEE_API_KEY");
            }
        }

    }

    private void checkAppVersion() {
        // A stored code below 56, such as 0 on a first install, clears both cached tables and the
        // paging and last-modified markers. Every launch then writes 62, so later launches skip
        // the wipe.
        if (PreferenceUtils.getInt(this, "current_app_version_code", 0) < 56) {
            FlingDbModel.deleteAll(FlingDbModel.class);
            ConversationDbModel.deleteAll(ConversationDbModel.class);

            PreferenceUtils.remove(this, "last_modified_public_flings");
            PreferenceUtils.remove(this, "last_modified_deleted_public_flings");

            PreferenceUtils.remove(this, "flings_next_ref");
            PreferenceUtils.remove(this, "conv_next_ref");

        }
        PreferenceUtils.setInt(this, "current_app_version_code", 62);
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on resume, since the login state can change while the activity is in the
        // background.
        requireLogin();

        final GcmRegistrar gcm = new GcmRegistrar();

        // When Appsee is enabled, the GCM branch is skipped for this resume. Otherwise
        // registration runs only when Play Services is available, the user is logged in and no
        // registration id is stored.
        if (AppseeConfig.isEnabled()) {
            AppseeStarter.start(this);
        } else if (gcm.checkPlayServices(this) && ApiClient.isLoggedIn()) {
            registrationId = gcm.getRegistrationId(appContext);
            if (registrationId.isEmpty()) {
                Log.e("GCM", "" + registrationId);
                gcm.register(this);
            }
        }

        // A map click received while away switches to the inbox page once, and the flag is then
        // cleared.
        if (mapClicked) {
            mPager.setCurrentItem(0);
            mapClicked = false;
        }

        // Page 1 is shown without the navigation bar; the other page shows it.
        if (mPager.getCurrentItem() == 1) {
            ScreenUtils.hideNavigation(this);
        } else {
            ScreenUtils.showNavigation(this);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        trackBackPress();
        super.onBackPressed();
    }

    private void trackBackPress() {
        // Back presses are tracked only from page 0, split by whether the inbox or the public list
        // was selected.
        if (currentPage == 0) {
            if (FlingsInboxFragment.inboxSelected) {
                AnalyticsTracker.trackInboxBack();
            } else {
                AnalyticsTracker.trackPublicBack();
            }
        }
    }

    final boolean shouldShowAppsee() {
        // rnd is uniform in [0, 1), so the result is true with a probability equal to the stored
        // rate. A rate of 0.25 gives about one start in four, and any rate of 1 or more, including
        // the 1f default, always gives true.
        float rnd = 0 + new Random().nextFloat() * (1f - 0);
        return rnd < PreferenceUtils.getFloat(appContext, "app_see_value", 1f);
    }

    private void requireLogin() {
        if (!ApiClient.isLoggedIn()) {
            startActivity(new Intent(this, SignActivity.class));
            finish();
        }
    }

    private void setupMixpanel() {
        if (ApiClient.isLoggedIn()) {
            ApiClient.registerMixpanel(this);
        }
    }

    private Account getOrCreateAccount(Context context) {
        String accountName = "flingaccount";
        String accountType = "com.elrovex.fling";
        Account account = new Account(accountName, accountType);
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);

        // addAccountExplicitly returns false when the account already exists. The result is
        // ignored, so the same Account value is returned on every launch.
        boolean success = accountManager.addAccountExplicitly(account, null, null);

        return account;
    }

    private void setupPager(final boolean selectPublic) {
        // The order of the addFragment calls fixes the page indexes: inbox first at 0, vertical
        // pager at 1.
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), this);
        pagerAdapter.addFragment(FlingsInboxFragment.newInstance(selectPublic));

        SendingFlingBundle emptyBundle = new SendingFlingBundle();
        // The second page starts from an empty bundle with sequence 0 and the favourite flag
        // false.
        emptyBundle.setSequence(0);
        pagerAdapter.addFragment(new FlingsVerticalViewPagerFragment().newInstance(emptyBundle, false));

        mPager.setAdapter(pagerAdapter);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int i1) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Selecting page 1 after a scroll logs the back events and a page swipe, then
                // hides navigation. Any other selection logs swipe events and shows navigation.
                if (position == 1 && pageScrolled) {
                    if (FlingsInboxFragment.inboxSelected) {
                        AnalyticsTracker.trackInboxBack();
                    } else {
                        AnalyticsTracker.trackPublicBack();
                    }
                    ScreenUtils.hideNavigation(MainActivity.this);

                    Analytics.trackPageSwipe();
                } else {
                    if (FlingsInboxFragment.inboxSelected) {
                        AnalyticsTracker.trackInboxSwipe();
                    } else {
                        AnalyticsTracker.trackPublicSwipe();
                    }
                    ScreenUtils.showNavigation(MainActivity.this);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void showInboxPage() {
        // Only moves off page 1; on page 0 nothing happens.
        if (mPager.getCurrentItem() == 1) {
            mPager.setCurrentItem(0);
        }
    }

    public void setPagerItem(final int item) {
        // Animates the move, unlike the plain setCurrentItem calls elsewhere in this class.
        mPager.setCurrentItem(item, true);
    }


    @Subscribe
    public void onLockViewPagerEvent(CameraRecordingEvent event) {
        // While locked, the pager is asked not to intercept touches, so its children keep
        // receiving them; an unlocked event lifts that.
        if (event.locked) {
            mPager.requestDisallowInterceptTouchEvent(true);
        } else {
            mPager.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Subscribe
    public void onMapClickedEvent(MapClickedEvent event) {
        mapClicked = event.clicked;
    }


}
