/*
 * Base activity that sets up a full-screen window, hooks analytics and bug-reporting delegates
 * into the lifecycle, and shows fragments in the container a subclass names through
 * getFragmentContainer. Between onResume and onPause it is registered on the default EventBus, so
 * the three connection events reach setConnectionState and drive a status banner that slides in
 * and out. The showFragment overloads all funnel into one method that throttles repeated calls,
 * configures animations and commits only when the activity can take it. Back presses go first to
 * an optional listener and are blocked while the loading view is visible.
 */
package com.elrovex.fling.features.shared;

import android.animation.ObjectAnimator;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.appsee.Appsee;
import com.facebook.appevents.AppEventsLogger;
import com.instabug.library.InstabugActivityDelegate;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.InternetConnectionLost;
import com.elrovex.fling.app.events.XMPPConnected;
import com.elrovex.fling.app.events.XMPPReconnectionStarted;
import com.elrovex.fling.app.services.AppseeServiceManager;
import com.elrovex.fling.managers.CachedRequestManager;
import com.elrovex.fling.managers.ChatMessageManager;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.NetworkUtils;
import com.elrovex.fling.views.LoadingView;

import de.greenrobot.event.EventBus;

import icepick.Icepick;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Banner states read by setConnectionState; only their identity matters, not their order.
     */
    private static final int CONNECTION_CONNECTING = 1;
    private static final int CONNECTION_CONNECTED = 2;
    static final int CONNECTION_NO_INTERNET = 0;
    static final int CONNECTION_RESTORED = 3;
    /**
     * Minimum gap in milliseconds between accepted showFragment calls; a call made sooner after
     * the previous accepted one is dropped.
     */
    private static final long DOUBLE_CLICK_CUT_OFF = 1000l;
    /**
     * True from onCreate/onStart until onStop; gates the Appsee start callback and plain fragment
     * commits.
     */
    protected boolean activityIsActive;
    private final boolean disableFullScreen;
    @Nullable
    @Bind(R.id.connection_status_wrapper)
    LinearLayout connectionBackground;
    @Nullable
    @Bind(R.id.connection_status_label)
    TextView connectionLabel;
    @Nullable
    @Bind(R.id.connection_status_loader)
    ImageView connectionLoader;
    @Bind(R.id.loading_view)
    LoadingView loadingView;
    private InstabugActivityDelegate mDelegate;
    private OnBackPressedListener onBackPressedListener;
    /**
     * Time of the last accepted showFragment call; it starts at 0, so the first call passes the
     * throttle.
     */
    private long timeWhenLastFragmentShown;
    private int state = CONNECTION_CONNECTED;
    /**
     * Static, so it is computed once by useInstabug and then shared by every activity; null means
     * not yet computed.
     */
    private static Boolean useInstabug = null;

    public static boolean useInstabug()
    {
        if (useInstabug == null)
        {
            useInstabug = "release".startsWith("fridge");
        }
        return useInstabug;
    }

    public BaseActivity() {
        disableFullScreen = false;
    }

    /**
     * Id of the layout container that showFragment adds or replaces fragments in.
     */
    public abstract int getFragmentContainer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and before any content is set,
        // otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Icepick.restoreInstanceState(this, savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        activityIsActive = true;

        // The callback may arrive after the activity has stopped, so Appsee starts only if the
        // activity is still active at that moment.
        AppseeServiceManager.shouldStartAppsee(new AppseeServiceManager.AppseeCallback() {
            @Override
            public void shouldUse(boolean use) {
                if (activityIsActive && use) {
                    Appsee.start("YOUR_APPSEE_API_KEY");
                }
            }
        });

        // The delegate exists only when useInstabug() is true, and every other lifecycle method
        // repeats the same check before using it.
        if (useInstabug())
        {
            mDelegate = new InstabugActivityDelegate(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        activityIsActive = true;

        if (useInstabug())
        {
            mDelegate.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        activityIsActive = false;

        if (useInstabug())
        {
            mDelegate.onStop();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Registering here and unregistering in onPause means the onEventMainThread handlers only
        // run while this activity is in the foreground.
        EventBus.getDefault().register(this);

        // Events missed while paused are not replayed, so the banner is resynced from the current
        // network and chat state without animation; if both are up the banner is left as it was.
        if (!NetworkUtils.getInstance().isConnectedToInternetNow()) {
            setConnectionState(CONNECTION_NO_INTERNET, false);
        } else if (!ChatMessageManager.isConnected()) {
            setConnectionState(CONNECTION_CONNECTING, false);
        }

        // The service binding follows the foreground activity: bound here and unbound in onPause,
        // each only for a logged-in user.
        if (FlingApi.isLoggedIn()) {
            FlingApp.doBindService();
        }

        // Facebook track all activities
        AppEventsLogger.activateApp(this);

        if (useInstabug())
        {
            mDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        if (FlingApi.isLoggedIn()) {
            FlingApp.doUnbindService();
        }

        AppEventsLogger.deactivateApp(this);

        if (useInstabug())
        {
            mDelegate.onPause();
        }
    }

    @Override
    protected void onDestroy() {

        // Queued Mixpanel events are flushed before the rest of the teardown.
        Mixpanel.flush(this);
        super.onDestroy();

        if (useInstabug())
        {
            mDelegate.onDestroy();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (useInstabug())
        {
            // The delegate sees every touch first; its result is ignored and normal dispatch
            // decides the return value.
            mDelegate.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void hideStatusBar() {

        // Below API 16 only the window flag is used; newer versions set the decor view's system UI
        // flags, replacing any others previously set there.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Defaults: add on top rather than replace, push onto the back stack, slide in from the right.
     */
    public void showFragment(final BaseFragment fragment) {
        showFragment(fragment, false, true, false);
    }

    public void showFragment(final BaseFragment fragment, boolean replace, boolean addToBackStack) {
        showFragment(fragment, replace, addToBackStack, false);
    }

    public void showFragment(final BaseFragment fragment, boolean replace, boolean addToBackStack, boolean animateFromButtomToTop) {
        showFragment(fragment, replace, addToBackStack, null, animateFromButtomToTop, false, false);
    }

    /**
     * Example: if the last accepted call was at t=5000 ms, a call at 5600 ms is ignored (600 <
     * 1000) and one at 6000 ms goes through. The timestamp is taken before committing, so a call
     * whose commit is then skipped still starts a new one-second window.
     */
    public void showFragment(final BaseFragment fragment, boolean replace, boolean addToBackStack, String tag, boolean animateFromBottomToTop, boolean showWithoutAnimation, boolean allowStateLoss) {

        if (System.currentTimeMillis() - timeWhenLastFragmentShown >= DOUBLE_CLICK_CUT_OFF) {

            timeWhenLastFragmentShown = System.currentTimeMillis();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            /* Configure animations (if any) */
            if (animateFromBottomToTop && !showWithoutAnimation) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            } else if (!showWithoutAnimation) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }

            /* Replace or add current one */
            if (replace) {
                // When more than one entry is stacked, the whole back stack is popped immediately,
                // before this transaction commits, so the new fragment becomes the root; a single
                // entry is left in place.
                fragmentTransaction.replace(getFragmentContainer(), fragment, tag);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                {
                    getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                // Added fragments sit over the ones below in the same container, and a clickable
                // root keeps taps from reaching them; BaseFragment does the same in onViewCreated
                // for views created later.
                if (fragment.getView() != null) {
                    fragment.getView().setClickable(true);
                }

                fragmentTransaction.add(getFragmentContainer(), fragment, tag);
            }

            /* Add to backstack if needed */
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // if we're already finishing do not commit into Activity.
            if (!isFinishing()) {
                // A plain commit is skipped entirely while the activity is stopped, because
                // committing after state is saved throws; callers that accept losing the
                // transaction on restore pass allowStateLoss instead.
                if (!allowStateLoss) {
                    /* Commit */
                    if (activityIsActive) {
                        fragmentTransaction.commit();
                    }
                } else {
                    fragmentTransaction.commitAllowingStateLoss();
                }
                /* Close soft Keyboard */
                KeyboardUtil.hideKeyboard(BaseActivity.this);
            }
        }
    }

    /**
     * Shows, updates or hides the status banner, and does nothing when the layout has no banner
     * label. Only NO_INTERNET and RESTORED use the animate flag.
     */
    void setConnectionState(int state, boolean animate) {

        if (connectionLabel != null) {

            if (state == CONNECTION_NO_INTERNET) {

                connectionLoader.clearAnimation();
                connectionLoader.setVisibility(View.GONE);
                connectionLabel.setText(getString(R.string.chat_connection_no_internet));
                connectionBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.chat_connection_no_internet));
                connectionBackground.setVisibility(View.VISIBLE);
                if (animate) {
                    // Slides the banner down from one full height above its place to its resting
                    // position over 400 ms.
                    ObjectAnimator.ofFloat(connectionBackground, "translationY", -connectionBackground.getHeight(), 0).setDuration(400).start();
                } else {
                    connectionBackground.setTranslationY(0);
                }
            } else if (state == CONNECTION_CONNECTING) {

                // Connecting always snaps the banner into place without a slide, with the loader
                // spinning.
                connectionLoader.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
                connectionLoader.setVisibility(View.VISIBLE);
                connectionLabel.setText(getString(R.string.chat_connection_connecting));
                connectionBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.chat_connection_connecting));
                connectionBackground.setVisibility(View.VISIBLE);
                connectionBackground.setTranslationY(0);
            } else if (state == CONNECTION_CONNECTED) {

                // Reacts only if the banner is showing: it switches to the connected look, then
                // after a 2 s delay slides up by its own height in 200 ms, staying VISIBLE while
                // it sits off the top.
                if (connectionBackground.getVisibility() == View.VISIBLE) {
                    connectionLoader.clearAnimation();
                    connectionLoader.setVisibility(View.GONE);
                    connectionLabel.setText(getString(R.string.chat_connection_connected));
                    connectionBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.chat_connection_connected));
                    connectionBackground.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(connectionBackground, "translationY", -connectionBackground.getHeight()).setDuration(200);
                    animator.setStartDelay(2000);
                    animator.start();
                }
            } else if (state == CONNECTION_RESTORED) {

                // An unanimated restore hides the banner outright instead of sliding it away.
                if (animate) {
                    ObjectAnimator.ofFloat(connectionBackground, "translationY", -connectionBackground.getHeight()).setDuration(400).start();
                } else {
                    connectionBackground.setVisibility(View.GONE);
                }

            }
        }
    }

    public void showLoading(boolean show) {
        // The background follows show, so hiding also drops the background.
        showLoading(show, show, null);
    }

    public void showLoading(boolean show, boolean showBackground) {
        showLoading(show, showBackground, null);
    }

    public void showLoading(final boolean show, final boolean showBackground, final String message) {

        if (loadingView != null) {

            // Posting to the view's queue lets this be called from any thread; the change runs on
            // the UI thread after work already queued there.
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.show(show, showBackground, message);
                    /* Close soft Keyboard if visible at any case */
                    if (show) {
                        UIUtil.hideKeyboard(BaseActivity.this);
                    }
                }
            });
        }
    }

    public void addOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    /**
     * Clears only if the same instance is registered, so removing an old listener cannot drop one
     * set later by someone else.
     */
    public void removeOnBackPressedListener(OnBackPressedListener onBackPressedListener) {

        if (this.onBackPressedListener == onBackPressedListener) {
            this.onBackPressedListener = null;
        }

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading view is visible; otherwise the listener can consume it
        // by returning true, and false falls through to default handling.
        if (!loadingView.isVisible()) {
            if (onBackPressedListener != null) {
                if (!onBackPressedListener.onBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    public void setFullscreen(boolean fullscreen) {
        // Read-modify-write of the window flags, so only the fullscreen bit changes.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * EventBus finds these handlers by the onEventMainThread name and event type and delivers on
     * the main thread. Once chat is connected, requests held by CachedRequestManager are retried
     * before the banner switches to connected.
     */
    public void onEventMainThread(XMPPConnected event) {

        // try to run pending interrupted cached requests
        CachedRequestManager.executeCachedRequests();
        setConnectionState(CONNECTION_CONNECTED, true);
    }

    public void onEventMainThread(InternetConnectionLost event) {
        setConnectionState(CONNECTION_NO_INTERNET, true);
    }

    public void onEventMainThread(XMPPReconnectionStarted event) {
        setConnectionState(CONNECTION_CONNECTING, true);
    }

    /**
     * Returns true when it handled the back press, which stops the activity's default handling.
     */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

}
