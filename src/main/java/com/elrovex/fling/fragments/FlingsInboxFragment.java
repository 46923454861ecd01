/*
 * Hosts two child tab fragments, public flings and conversations, in separate containers and
 * switches between them by hiding one and showing the other in a child fragment transaction. The
 * chosen tab lives in the static inboxSelected flag. onCreate takes it from saved state or
 * arguments, onSaveInstanceState stores it, and onViewCreated attaches the children and commits
 * the first selection. Bus-annotated handlers do the rest: they hand a viewed fling (with its
 * media offset clamped) to the display manager, toggle the tab indicator dots on the UI thread,
 * slide the title bar and tab strip, and hide or show the status bar.
 */
package com.elrovex.fling.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.MainActivity;
import com.elrovex.fling.activities.SettingsActivity;
import com.elrovex.fling.analytics.AnalyticsTracker;
import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.events.ConversationsIndicatorEvent;
import com.elrovex.fling.events.FlingDeletedEvent;
import com.elrovex.fling.events.FlingViewedEvent;
import com.elrovex.fling.events.HideActionBarEvent;
import com.elrovex.fling.events.MapClickedEvent;
import com.elrovex.fling.events.PublicFlingsIndicatorEvent;
import com.elrovex.fling.events.ScrollDownEvent;
import com.elrovex.fling.events.StatusBarVisibilityEvent;
import com.elrovex.fling.utils.Analytics;
import com.elrovex.fling.utils.AnimatorEndListener;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.PreferenceUtils;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.views.CustomTextFlingLinearLayout;
import com.elrovex.fling.views.CustomVideoFlingRelativeLayout;
import com.elrovex.fling.views.FlingDisplay;
import com.elrovex.fling.views.FlingPreviewListener;
import com.elrovex.fling.views.ViewWithImageMaskAndGradientBar;
import com.elrovex.fling.views.flingDisplayer.FlingDisplayManager;
import com.nineoldandroids.view.ViewPropertyAnimator;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.Subscribe;
import de.halfbit.tinybus.TinyBus;

/**
 * Implements the preview and display callbacks so the fling viewer can report preview and
 * dismissal changes back here; two of them hide the status bar.
 */
public class FlingsInboxFragment extends BaseFragment  implements FlingPreviewListener, FlingDisplay {

    /**
     * Found or created in onViewCreated; selectInboxTab and selectRepliesTab hide and show these
     * two, so both must be set before either is called.
     */
    private InboxPublicFlingsFragment publicFlingsFragment;
    private InboxConversationsFragment conversationsFragment;
    private Context context;
    private Bus bus;
    /**
     * Each flag blocks a second hide or show animation while one is running; the end listener of
     * the tab strip's 500 ms animation, the longest in the group, clears it.
     */
    boolean actionBarHidden = false;
    boolean actionBarShown = false;

    @Bind(R.id.imageViewInboxIndicator) ImageView imageViewInboxIndicator;
    @Bind(R.id.imageViewConversationIndicator) ImageView imageViewConversationIndicator;
    @Bind(R.id.buttonInbox) RelativeLayout buttonInbox;
    @Bind(R.id.buttonPrivateReplies) RelativeLayout buttonPrivateReplies;
    @Bind(R.id.imageButtonFloatingFling) ImageButton imageButtonFloatingFling;
    @Bind(R.id.viewWithImageAndGradientBarFlingPreview) ViewWithImageMaskAndGradientBar viewWithImageAndGradientBarFlingPreview;
    @Bind(R.id.mediaTextLayout) CustomTextFlingLinearLayout mediaTextLayout;
    @Bind(R.id.textViewInbox) TextView textViewInbox;
    @Bind(R.id.textViewReplies) TextView textViewReplies;
    @Bind(R.id.flingDisplayerContainer) FlingDisplayManager flingDisplayManager;
    @Bind(R.id.sticky) RelativeLayout buttonLayout;
    @Bind(R.id.titleBar) View titleBar;
    @Bind(R.id.buttonSettings) View titleBarSettings;
    @Bind(R.id.titleBarTitle) View titleBarTitle;
    @Bind(R.id.mediaVideoLayout) CustomVideoFlingRelativeLayout mediaVideoLayout;
    @Bind(R.id.textViewCaptionViewPublicFlings) TextView textViewCaption;

    private FlingDbModel selectedFling;
    /**
     * Static, so every instance shares it and it outlives any one fragment; the tab click handlers
     * and onCreate write it, and the settings and floating-button handlers read it to log which
     * tab was left.
     */
    public static boolean inboxSelected = false;
    /**
     * Set by MapClickedEvent; if true when the view is created, it forces the inbox tab once and
     * is then cleared.
     */
    private boolean mapClickedFlag = false;

    public static FlingsInboxFragment newInstance(boolean inboxTabSelected) {
        FlingsInboxFragment f = new FlingsInboxFragment();

        Bundle args = new Bundle();
        // Uses the "inbox_selected" key, the same key that onCreate and onSaveInstanceState read
        // and write.
        args.putBoolean("inbox_selected", inboxTabSelected);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved tab (the user's last choice) wins over the arguments, which hold only the first
        // tab. The static value is overwritten only when a key is present, so without one the
        // previous value carries over.
        if(savedInstanceState != null && savedInstanceState.containsKey("inbox_selected")) {
            inboxSelected = savedInstanceState.getBoolean("inbox_selected");
        } else if(getArguments() != null && getArguments().containsKey("inbox_selected")) {
            inboxSelected = getArguments().getBoolean("inbox_selected");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the static flag, so the tab the user last chose survives recreation.
        outState.putBoolean("inbox_selected", inboxSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_flings_inbox, container, false);
        // Views must be bound before any handler or tab switch touches them; the bus and context
        // both come from the application context, not the activity.
        ButterKnife.bind(this,v);
        bus = TinyBus.from(FlingApplication.getAppContext());
        context = FlingApplication.getAppContext();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Children are looked up first because after recreation the child fragment manager
        // restores them itself; adding fresh ones then would stack a second copy in each
        // container.
        FragmentManager fm = getChildFragmentManager();
        publicFlingsFragment = (InboxPublicFlingsFragment) fm.findFragmentById(R.id.inbox_layout_container);
        conversationsFragment = (InboxConversationsFragment) fm.findFragmentById(R.id.conversation_layout_container);
        // One transaction holds both the adds and the hide/show and is committed inside
        // selectInboxTab or selectRepliesTab, so each branch below must call exactly one of them.
        FragmentTransaction transaction = fm.beginTransaction();
        if (publicFlingsFragment == null) {
            publicFlingsFragment = InboxPublicFlingsFragment.newInstance();
            transaction.add(R.id.inbox_layout_container, publicFlingsFragment);
        }
        if (conversationsFragment == null) {
            conversationsFragment = InboxConversationsFragment.newInstance();
            transaction.add(R.id.conversation_layout_container, conversationsFragment);
        }
        // Priority is map click, then arguments, then saved state, else inbox. With arguments the
        // choice uses inboxSelected as onCreate set it, where saved state wins. Example:
        // newInstance(false), no map click and no saved key gives inboxSelected false, so the
        // replies tab is shown.
        if(mapClickedFlag) {
            selectInboxTab(transaction);
            mapClickedFlag = false;
        } else if(getArguments() != null) {
            if (inboxSelected) {
                selectInboxTab(transaction);
            } else {
                selectRepliesTab(transaction);
            }
        } else if(savedInstanceState != null) {
            // Reached only when the fragment has no arguments, so the saved value is copied into
            // the static flag here.
            inboxSelected = savedInstanceState.getBoolean("inbox_selected");
            if (savedInstanceState.getBoolean("inbox_selected")) {
                selectInboxTab(transaction);
            } else {
                selectRepliesTab(transaction);
            }
        } else {
            selectInboxTab(transaction);
        }

    }

    private void selectRepliesTab(FragmentTransaction transaction) {
        // Commits the caller's transaction, so it cannot be reused afterwards. The selected states
        // and typeface indices for the two labels are the mirror image of selectInboxTab.
        transaction.hide(publicFlingsFragment);
        transaction.show(conversationsFragment);
        transaction.commit();

        buttonInbox.setSelected(false);
        buttonPrivateReplies.setSelected(true);
        textViewInbox.setTypeface(FontUtils.getTypeface(getActivity(), 0));
        textViewReplies.setTypeface(FontUtils.getTypeface(getActivity(), 1));
        AnalyticsTracker.repliesTabShown();
    }

    private void selectInboxTab(FragmentTransaction transaction) {
        transaction.hide(conversationsFragment);
        transaction.show(publicFlingsFragment);
        transaction.commit();

        buttonPrivateReplies.setSelected(false);
        buttonInbox.setSelected(true);
        textViewReplies.setTypeface(FontUtils.getTypeface(getActivity(), 0));
        textViewInbox.setTypeface(FontUtils.getTypeface(getActivity(), 1));
        AnalyticsTracker.inboxTabShown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the stored "received_counter" preference to zero each time the fragment resumes.
        PreferenceUtils.putInt(getActivity(), "received_counter", 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Switches only when the replies tab is showing, so repeated taps neither commit another
     * transaction nor log a tab-left event; the flag is set after the check so the check sees the
     * old tab.
     */
    @OnClick(R.id.buttonInbox) public void buttonInboxOnClick() {
        Analytics.inboxButtonClicked();
        if (!inboxSelected){
            selectInboxTab(getChildFragmentManager().beginTransaction());
            AnalyticsTracker.repliesTabLeft();
        }
        inboxSelected = true;
    }

    @OnClick(R.id.buttonPrivateReplies) public void buttonPrivateRepliesOnClick() {
        // Mirror of the inbox handler: it switches and logs leaving the inbox only when the inbox
        // was showing.
        Analytics.repliesButtonClicked();
        if (inboxSelected) {
            selectRepliesTab(getChildFragmentManager().beginTransaction());
            AnalyticsTracker.inboxTabLeft();
        }
        inboxSelected = false;
    }

    /**
     * Logs the current tab as left and sets MainActivity.pagerLocked before starting the settings
     * activity.
     */
    @OnClick(R.id.buttonSettings) public void optionsButtonOnClick() {
        if (inboxSelected) {
            AnalyticsTracker.inboxTabLeft();
        } else {
            AnalyticsTracker.repliesTabLeft();
        }
        ((MainActivity)getActivity()).pagerLocked =true;
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    /**
     * Logs the current tab as left, then moves the activity's pager to page index 1.
     */
    @OnClick(R.id.imageButtonFloatingFling) public void onFloatingButtonClick() {
        if (inboxSelected) {
            AnalyticsTracker.inboxTabLeft();
        } else {
            AnalyticsTracker.repliesTabLeft();
        }
        ((MainActivity) getActivity()).setPagerItem(1);
    }

    /**
     * The clamp writes to the event's own fling object, so every holder of that object sees the
     * clamped value. Example: mediaY 350.0 becomes 200.0, -512.0 becomes -200.0, 120.0 is
     * unchanged, and null is left alone.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onPublicFlingLongClickEvent(FlingViewedEvent event) {
        // Clamp the vertical media offset to [-200, 200]
        if (event.fling.getMediaY() != null) {
            if (event.fling.getMediaY() > 200) {
                event.fling.setMediaY(200d);
            } else if (event.fling.getMediaY() < -200) {
                event.fling.setMediaY(-200d);
            }
        }
        selectedFling = event.fling;
        // The floating button stays hidden while the fling is displayed; the FlingDeletedEvent
        // handler makes it visible again.
        imageButtonFloatingFling.setVisibility(View.GONE);
        flingDisplayManager.setFling(selectedFling);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onChangeStatusBarVisibility(StatusBarVisibilityEvent event) {
        if (!event.visible) {
            ScreenUtils.hideStatusBar(getActivity());
        } else {
            ScreenUtils.showStatusBar(getActivity());
        }

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onPublicFlingLongClickEndEvent(FlingDeletedEvent event) {
        // Reverses the viewed-fling handler: it marks the display manager as displayed, restores
        // the floating button and shows the status bar.
        flingDisplayManager.setDisplayed(true);
        imageButtonFloatingFling.setVisibility(View.VISIBLE);
        ScreenUtils.showStatusBar(getActivity());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void showPublicFlingsIndicator(PublicFlingsIndicatorEvent event){
        // The value is copied to a final local so the anonymous Runnable can capture it; the
        // visibility change then runs on the UI thread whatever thread posted the event.
        final boolean visible = event.visible;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageViewInboxIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void showConversationsIndicator(ConversationsIndicatorEvent event) {
        // Same pattern as the inbox indicator, applied to the conversations indicator dot.
        final boolean visible = event.visible;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageViewConversationIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onMapClickedEvent(MapClickedEvent event) {
        // Only records the flag; it takes effect the next time onViewCreated runs.
        mapClickedFlag = event.clicked;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onHideActionBar(HideActionBarEvent event) {
        if(!actionBarHidden) {
            actionBarHidden=true;
            ViewPropertyAnimator.animate(titleBarSettings).alpha(0.0f).setDuration(400L).start();
            ViewPropertyAnimator.animate(titleBarTitle).alpha(0.0f).setDuration(400L).start();
            // The title bar moves up by its height minus the status bar height, leaving a strip as
            // tall as the status bar on screen; for example, height 168 and status bar 72 give y =
            // -96. The tab strip moves up by its full height.
            ViewPropertyAnimator.animate(titleBar).y(-titleBar.getHeight() + ScreenUtils.getStatusBarHeight(getActivity())).setDuration(400L).start();
            ViewPropertyAnimator.animate(buttonLayout).y(-buttonLayout.getHeight()).setDuration(500L).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    actionBarHidden = false;
                }
            }).start();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onShowActionBar(ScrollDownEvent event) {
        if(!actionBarShown) {
            actionBarShown=true;
            ViewPropertyAnimator.animate(titleBarSettings).alpha(1.0f).setDuration(400L).start();
            ViewPropertyAnimator.animate(titleBarTitle).alpha(1.0f).setDuration(400L).start();
            ViewPropertyAnimator.animate(titleBar).y(0.0f).setDuration(400L).start();
            // The tab strip returns to y equal to the title bar's height, just below the title
            // bar, which itself returns to y 0.
            ViewPropertyAnimator.animate(buttonLayout).y(titleBar.getHeight()).setDuration(500L).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    actionBarShown = false;
                }
            }).start();
        }
    }

    /**
     * Read only by bitmapTarget; a delivered bitmap is shown only while this is true.
     */
    boolean previewLoaded = false;

    /**
     * Glide target for the preview image. When previewLoaded is true it masks the bitmap with the
     * fling_gradient drawable, makes the preview view visible and hides the status bar.
     */
    com.bumptech.glide.request.target.SimpleTarget<Bitmap> bitmapTarget = new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            if (previewLoaded) {
                viewWithImageAndGradientBarFlingPreview.setMaskScaled(bitmap, com.elrovex.fling.R.drawable.fling_gradient, false);
                viewWithImageAndGradientBarFlingPreview.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                }
                ScreenUtils.hideStatusBar(getActivity());
            }
        }
    };

    @Override
    public void onPreviewClosed() {

    }

    @Override
    public void onPreviewHidden() {
        // Hides the status bar when the viewer reports the preview hidden.
        ScreenUtils.hideStatusBar(getActivity());
    }

    @Override
    public void onFlingDismissed(FlingDbModel fling) {
        // Checks for a null activity before hiding the status bar, so a dismissal after the
        // fragment is detached does nothing.
        if (getActivity() != null) {
            ScreenUtils.hideStatusBar(getActivity());
        }
    }

    @Override
    public void onDisplayShown(boolean isDisplayed) {

    }
}
