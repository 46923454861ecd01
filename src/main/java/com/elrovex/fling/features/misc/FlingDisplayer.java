/*
 * Builds and drives a full-screen FrameLayout that it adds to the given parent, showing video,
 * image or text with an optional positioned caption, a user-info header, a react button, reaction
 * banners and coachmarks. The constructor builds the child views once, binds the header through
 * ButterKnife and routes taps and clicks to the FlingDisplayerCallback. The show methods attach
 * views on demand, mostly behind getParent checks, and clearContainer and hide detach them. Timed
 * effects use posted runnables and a self-restarting AnimatorSet. greyOutUserData must come before
 * animateUserData, and restoreUserData stops that pulse before it swaps the backgrounds back.
 */
package com.elrovex.fling.features.misc;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.DBUser;
import com.elrovex.fling.data.models.Hashtag;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.helpers.AnimEndListener;
import com.elrovex.fling.utils.helpers.RememberHelper;
import com.elrovex.fling.views.CheckableImageView;
import com.elrovex.fling.views.HashtagTextView;
import com.elrovex.fling.views.ReactionsCounterView;
import com.elrovex.fling.views.TextureVideoView;

import java.util.ArrayList;

import me.grantland.widget.AutofitHelper;

public class FlingDisplayer {
    /**
     * Duration in milliseconds shared by the tap-anywhere fades and by each background transition
     * in the grey placeholder pulse.
     */
    private static final int TRANSITION_TIME = 500;
    /**
     * Fixed caption height; showHashtagCoachmark reuses it to place the lower coachmark just
     * beneath the caption.
     */
    private static final int CAPTION_HEIGHT_DP = 35;

    @Bind(R.id.user_info_top_left_wrap) LinearLayout topLeftWrapper;
    @Bind(R.id.user_info_name) TextView userInfoName;
    @Bind(R.id.user_info_username) TextView userInfoUsername;
    @Bind(R.id.helper1) TextView atSymbol;
    @Bind(R.id.helper2) LinearLayout topTextWrapper;
    @Bind(R.id.user_info_country) TextView userInfoCountry;
    @Bind(R.id.user_info_menu) CheckableImageView userInfoMenu;
    @Bind(R.id.user_info_follow) Button userInfoFollow;
    @Bind(R.id.user_info_follows_you) TextView userInfoFollowsYou;
    @Bind(R.id.user_info_i_follow_him_icon) ImageView userInfoIFollowHim;
    @Bind(R.id.animated_chat_icon_iv) ImageView userInfoChat;
    @Bind(R.id.animated_chat_icon_dots) ImageView userInfoChatDots;
    @Bind(R.id.user_info_reactions_counter) ReactionsCounterView reactionsCounter;
    @Bind(R.id.reaction_counter_grey_loading) View reactionsCounterGreyLoading;
    @Bind(R.id.user_info_refling_icon) ImageView userInfoRefling;
    @Bind(R.id.user_info_menu_popup) LinearLayout menuPopupLayout;
    @Bind(R.id.user_info_menu_block) TextView menuBlock;
    @Bind(R.id.user_info_menu_report) TextView menuReport;
    @Bind(R.id.user_info_menu_triangle) View menuTriangle;
    /**
     * The single view added by showOverlay, kept so the next showOverlay or clearContainer can
     * remove it.
     */
    private View overlay;

    /**
     * Found inside the inflated react button in the constructor; showReactButton shows or hides
     * the two coachmark parts together.
     */
    View reactBack, reactCoachmark1, reactCoachmark2;

    private final FrameLayout container;
    private final HashtagTextView textView;
    private final HashtagTextView caption;
    private final View hashtagCoachmarkText, hashtagCoachmarkBottom, hashtagCoachmarkTop;
    private final ImageView imageView;
    private final ImageView loadingView;
    private final LinearLayout newReactionsLayout, tapAnywhereReactionsLayout;
    private final RelativeLayout userInfoLayout;
    /**
     * Receives every tap, click and hashtag event that the views produce.
     */
    private final FlingDisplayerCallback presenter;

    /**
     * Not final because showVideo replaces it with a new instance each time it attaches a video.
     * The instance built in the constructor is never added, so it only answers the first getParent
     * check.
     */
    private TextureVideoView videoView;

    /**
     * Only fades alpha to 0 and leaves visibility VISIBLE. It does nothing once the layout has
     * been set INVISIBLE directly by showTapReactionsAnywhere(false).
     */
    Runnable hideTapAnywhereRunnable = new Runnable() {
        @Override
        public void run() {
            if (tapAnywhereReactionsLayout != null) {
                if (tapAnywhereReactionsLayout.getVisibility() == View.VISIBLE)
                    tapAnywhereReactionsLayout.animate()
                            .alpha(0)
                            .setDuration(TRANSITION_TIME)
                            .start();
            }
        }
    };

    /**
     * Fades in from alpha 0 and brings the layout to the front. It is posted on
     * tapAnywhereReactionsLayout, so removeCallbacks on that view cancels it.
     */
    Runnable showTapAnywhereRunnable = new Runnable() {
        @Override
        public void run() {
            tapAnywhereReactionsLayout.setAlpha(0f);
            tapAnywhereReactionsLayout.setVisibility(View.VISIBLE);
            tapAnywhereReactionsLayout.animate()
                    .alpha(1)
                    .setDuration(TRANSITION_TIME)
                    .start();
            // Raising it last keeps the banner above the media and header views that were added to
            // the container after it.
            tapAnywhereReactionsLayout.bringToFront();
        }
    };

    /**
     * Decides whether a touch counts as a tap on the shown item; the event is consumed only when
     * onTap itself returns true.
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Set to true when the lifted secondary pointer is not the one put down most recently;
            // the return statement then declines the tap.
            boolean isFlingTransitionActive = false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Remembers the newest secondary pointer so that its release can be recognised
                    // below.
                    setLastActionPointerDownId(event.getPointerId(event.getActionIndex()));
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    isFlingTransitionActive = event.getPointerId(event.getActionIndex())
                            != getLastActionPointerDownId();
                    break;
                case MotionEvent.ACTION_UP:
                    // The whole gesture is over, so the remembered pointer is forgotten.
                    setLastActionPointerDownId(null);
                    break;
            }

            // Parsed as (ACTION_UP while displaying, or ACTION_POINTER_UP of the newest secondary
            // pointer) and onTap, so onTap runs only when one of those holds. Example: fingers 0
            // and 1 go down and 1 is recorded. Lifting 1 gives a match and calls onTap; lifting 0
            // first gives a mismatch and returns false without calling it.
            return (event.getActionMasked() == MotionEvent.ACTION_UP && presenter.isDisplaying() || (event.getActionMasked()
                    == MotionEvent.ACTION_POINTER_UP && !isFlingTransitionActive)) && presenter.onTap();
        }
    };

    /**
     * Pointer ID from the latest ACTION_POINTER_DOWN, or null before any second finger and after
     * ACTION_UP.
     */
    private Integer lastActionPointerDownId;

    private Integer getLastActionPointerDownId() {
        return lastActionPointerDownId;
    }

    private void setLastActionPointerDownId(Integer lastActionPointerDownId) {
        this.lastActionPointerDownId = lastActionPointerDownId;
    }

    public FlingDisplayer(FrameLayout viewGroup, FlingDisplayerCallback flingPresenter) {
        presenter = flingPresenter;
        // The application-context inflater handles the reaction and user-info layouts; the
        // activity's own inflater below handles the coachmarks.
        LayoutInflater inflater = (LayoutInflater) FlingApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent must belong to a BaseActivity, otherwise this cast fails and construction
        // stops.
        LayoutInflater baseActivityInflater = ((BaseActivity) viewGroup.getContext()).getLayoutInflater();

        container = new FrameLayout(FlingApp.getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Starts hidden; each show method makes it visible when content arrives.
        container.setVisibility(View.INVISIBLE);
        container.setClickable(true);
        // Clickable so the container keeps receiving the whole touch stream after ACTION_DOWN,
        // including the ACTION_UP that the listener turns into a tap.
        container.setOnTouchListener(listener);

        viewGroup.addView(container);

        // Placeholder instance; showVideo builds a fresh one before attaching anything.
        videoView = new TextureVideoView(FlingApp.getContext());
        videoView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(FlingApp.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Inflating against the FrameLayout parent without attaching gives these views
        // FrameLayout.LayoutParams, which showHashtagCoachmark casts and edits.
        hashtagCoachmarkText = baseActivityInflater.inflate(R.layout.hashtag_coachmark_consume_text, viewGroup, false);
        hashtagCoachmarkBottom = baseActivityInflater.inflate(R.layout.hashtag_coachmark_consume_bottom, viewGroup, false);
        hashtagCoachmarkTop = baseActivityInflater.inflate(R.layout.hashtag_coachmark_consume_top, viewGroup, false);

        // The text-item coachmark sits 20 dp above the bottom edge; showHashtagCoachmark places
        // the other two from the caption's margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = ScreenUtils.dpToPx(20);
        hashtagCoachmarkText.setLayoutParams(params);

        String hashtagMsg = viewGroup.getContext().getResources().getString(R.string.coachmark_consume_hashtag_text);
        Spannable msg = new SpannableString(hashtagMsg);
        // Colours the characters from index 9 up to index 16 with the hashtag highlight; the
        // string resource must hold at least 16 characters, or setSpan throws.
        msg.setSpan(new ForegroundColorSpan(ContextCompat.getColor(viewGroup.getContext(), R.color.hashtag_highlight)), 9, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ((TextView) hashtagCoachmarkTop.findViewById(R.id.hashtag_consume_top_textview)).setText(msg);
        ((TextView) hashtagCoachmarkBottom.findViewById(R.id.hashtag_consume_bottom_textview)).setText(msg);
        ((TextView) hashtagCoachmarkText.findViewById(R.id.hashtag_consume_text_textview)).setText(msg);
        
        // All three coachmarks live in the container from the start, and only their visibility
        // decides which one appears.
        container.addView(hashtagCoachmarkBottom);
        container.addView(hashtagCoachmarkTop);
        container.addView(hashtagCoachmarkText);

        textView = new HashtagTextView(FlingApp.getContext(), "ProximaNovaAlt-Light.ttf");
        textView.setBackgroundResource(R.drawable.fling_bckg_gradient);
        textView.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.white));
        textView.setTextSize(38);
        textView.setLines(9);
        textView.setPadding(
                FlingApp.getContext().getResources().getDimensionPixelSize(R.dimen.text_fling_horizontal_padding),
                FlingApp.getContext().getResources().getDimensionPixelSize(R.dimen.text_fling_vertical_padding),
                FlingApp.getContext().getResources().getDimensionPixelSize(R.dimen.text_fling_horizontal_padding),
                FlingApp.getContext().getResources().getDimensionPixelSize(R.dimen.text_fling_vertical_padding));


        // Uses the same listener as the container, so taps on a text item count as taps too.
        textView.setOnTouchListener(listener);

        caption = new HashtagTextView(FlingApp.getContext(), "AlternateGotNo1D.ttf");
        caption.setBackgroundResource(R.drawable.caption_bckg);
        caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        caption.setTextColor(Color.WHITE);
        caption.setMaxLines(1);
        caption.setGravity(Gravity.CENTER);
        caption.setPadding(ScreenUtils.dpToPx(10), 0, ScreenUtils.dpToPx(10), 0);
        // Height is fixed at CAPTION_HEIGHT_DP; showCaption changes only its top margin.
        caption.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(CAPTION_HEIGHT_DP)));

        // Created after the text size and line count are set, so the helper starts from the 38 sp
        // size and the nine-line limit above.
        AutofitHelper.create(textView);

        loadingView = new ImageView(FlingApp.getContext());
        loadingView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // White shows behind the loading image, and FIT_XY stretches that image over the whole
        // view.
        loadingView.setBackgroundColor(Color.WHITE);
        loadingView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Added before the media views, so media added later draws on top of it.
        container.addView(loadingView);
        loadingView.setVisibility(View.INVISIBLE);

        // Not attached here; showNewReactionsHeader adds it on demand.
        newReactionsLayout = (LinearLayout) inflater.inflate(R.layout.reactions_new_reactions_header, container, false);
        tapAnywhereReactionsLayout = (LinearLayout) inflater.inflate(R.layout.reaction_seen_layout, container, false);
        // Stays attached for the displayer's life, because neither clearContainer nor hide removes
        // it.
        container.addView(tapAnywhereReactionsLayout);
        tapAnywhereReactionsLayout.setVisibility(View.INVISIBLE);

        userInfoLayout = (RelativeLayout) inflater.inflate(R.layout.reactions_user_info, container, false);
        // Binding must happen before anything below touches the bound fields, as the chat animator
        // and the click listeners do.
        ButterKnife.bind(this, userInfoLayout);

        // Inflated now but attached only by showReactButton.
        reactBack = inflater.inflate(R.layout.react_button, container, false);
        FrameLayout.LayoutParams reactBackLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        reactBackLayoutParams.bottomMargin = ScreenUtils.dpToPx(14);
        reactBackLayoutParams.rightMargin = ScreenUtils.dpToPx(14);
        reactBackLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        reactBack.setLayoutParams(reactBackLayoutParams);

        reactCoachmark1 = reactBack.findViewById(R.id.react_coachmark_arrowr);
        reactCoachmark2 = reactBack.findViewById(R.id.react_coachmark_container);

        // Targets userInfoChat, so it can only run after binding.
        initializeChatIconAnimator();

        // The menu starts closed; the popup, its triangle and the checked state are kept in step
        // here, in toggleMenuPopup and in hideMenuPopup.
        userInfoMenu.setChecked(false);
        menuPopupLayout.setVisibility(View.INVISIBLE);
        menuTriangle.setVisibility(View.INVISIBLE);

        userInfoMenu.setOnClickListener(v -> presenter.onMenuClick());
        menuBlock.setOnClickListener(v -> presenter.onBlockClick());
        menuReport.setOnClickListener(v -> presenter.onReportClick());

        // btn is captured by the click lambda, so the press animation scales the button itself.
        View btn = reactBack.findViewById(R.id.flingDisplayer_react);
        reactBack.findViewById(R.id.flingDisplayer_react).setOnClickListener(view -> {
            // Each axis goes from 1.0 to 0.8 and back over 200 ms, played together as a short
            // press pulse alongside onReactClick.
            ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(btn, "scaleX", 1.0f, 0.8f, 1.0f).setDuration(200);
            ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(btn,"scaleY", 1.0f, 0.8f, 1.0f).setDuration(200);

            AnimatorSet s = new AnimatorSet();
            s.playTogether(scaleAnimX, scaleAnimY);
            s.start();

            if (presenter != null) {
                presenter.onReactClick();
            }
        });

        topLeftWrapper.setOnClickListener(v -> presenter.onProfileClick());
        userInfoFollow.setOnClickListener(v -> presenter.onFollowClick());
        userInfoIFollowHim.setOnClickListener(v -> presenter.onUnfollowClick());
        userInfoChat.setOnClickListener(v -> presenter.onChatClick());
        // setReflingState later replaces or clears this listener, depending on whether the item
        // was already reflung.
        userInfoRefling.setOnClickListener(v -> presenter.onReflingClick());
    }

    /**
     * Acts only when no video is attached, so a second call before clearContainer leaves the
     * running video unchanged, even with a different Uri.
     */
    public void showVideo(Uri content) {

        if (videoView.getParent() == null) {

            ((ViewGroup) container.getParent()).setLayoutTransition(null);

            // The parent's layout transition was cleared just above, so this visibility change
            // happens without animation.
            container.setVisibility(View.VISIBLE);

            // A new instance per video, because clearContainer stops and releases the previous
            // one's player.
            videoView = new TextureVideoView(FlingApp.getContext());
            videoView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            videoView.setDataSource(FlingApp.getContext(), content);
            videoView.setLooping(true);

            if (videoView.getParent() == null) {
                container.addView(videoView);
            }

            // Looping was set before play, so the video repeats until clearContainer stops and
            // releases it.
            videoView.play();
        }
    }

    /**
     * crossFade decides whether the container's parent keeps a fresh LayoutTransition for the
     * changes that follow; hide always reinstalls one.
     */
    public void showImage(Uri content, boolean crossFade) {
        container.setVisibility(View.VISIBLE);
        ((ViewGroup) container.getParent()).setLayoutTransition(crossFade ? new LayoutTransition() : null);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        try {
            // Decoding a large image can throw OutOfMemoryError. It is caught and printed, and an
            // image view that was not yet attached then stays unattached.
            imageView.setImageURI(content);

            if (imageView.getParent() == null) {
                container.addView(imageView);
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }

        // Views added later draw on top, so the caption and header are raised above the image
        // added just now.
        caption.bringToFront();
        userInfoLayout.bringToFront();
    }

    /**
     * Replaces the text and its hashtag listener on every call, but attaches the text view only
     * once.
     */
    public void showText(String text, ArrayList<Hashtag> hashtags) {
        ((ViewGroup) container.getParent()).setLayoutTransition(null);

        container.setVisibility(View.VISIBLE);

        textView.setText(text, hashtags);

        if (textView.getParent() == null) {
            container.addView(textView);
        }

        textView.setOnHashtagClickListener(new HashtagTextView.OnHashtagClickListener() {
            @Override
            public void onHashTagClick(String hashtag) {
                presenter.onHashtagClick(hashtag);
            }

            @Override
            public void onCaptionClick() {
                // Tapping text outside a hashtag is forwarded as an ordinary tap.
                presenter.onTap();
            }
        });
    }

    /**
     * Hides the caption when the media has no text; otherwise it fills the caption and places it
     * vertically from media.getY().
     */
    public void showCaption(DBMedia media, boolean loadingState, ArrayList<Hashtag> hashtags) {
        if (media.getText() != null && media.getText().length() > 0) {

            // While loading, the caption is empty and shows a progressive background, which
            // transitionRunnable animates when it is a TransitionDrawable. The real text and its
            // listener come on a later call with loadingState false.
            if (loadingState) {
                caption.setBackgroundResource(R.drawable.background_progressive_transition);
                caption.setText("");
            } else {
                caption.setBackgroundResource(R.drawable.caption_bckg);
                caption.setOnHashtagClickListener(new HashtagTextView.OnHashtagClickListener() {
                    @Override
                    public void onHashTagClick(String hashtag) {
                        presenter.onHashtagClick(hashtag);
                    }

                    @Override
                    public void onCaptionClick() {
                        presenter.onTap();
                    }
                });
                caption.setText(media.getText(), hashtags);
            }

            if (caption.getParent() == null) {
                container.addView(caption);
                caption.setVisibility(View.VISIBLE);
            }

            int marginTop;

            if (media.getY() != null) {
                int limitMin = ScreenUtils.dpToPx(70);
                int limitMax = container.getHeight() - ScreenUtils.dpToPx(100);

                // Maps getY onto the band from 70 dp below the top to 100 dp above the bottom.
                // Example at 1 px per dp with a 1000 px container: limitMin is 70 and limitMax is
                // 900, so getY 0.5 gives 70 + 830 × 0.5 = 485.
                marginTop = (int) (limitMin + (limitMax - limitMin) * media.getY());
            } else {
                // Without a Y value the caption sits at mid-height; before the container has been
                // laid out its height is 0, which gives a margin of 0.
                marginTop = (int) (0.5 * container.getHeight());
            }

            ((FrameLayout.LayoutParams) caption
                    .getLayoutParams())
                    .topMargin = marginTop;

            caption.setVisibility(View.VISIBLE);
            // bringToFront makes the container request a layout, which applies the top margin
            // edited in place above; the menu popup is then raised over the caption.
            caption.bringToFront();
            menuPopupLayout.bringToFront();

        } else {
            caption.setVisibility(View.GONE);
        }
    }

    /**
     * At most one overlay is attached at a time; a new one replaces the old.
     */
    public void showOverlay(View view) {
        if (overlay != null) {
            container.removeView(overlay);
        }

        overlay = view;
        container.addView(overlay);
    }

    /**
     * Detaches the media, caption, overlay, reaction header and user-info header, and hides the
     * loading view. The react button, tap-anywhere banner and coachmarks stay attached. It also
     * reinstalls a LayoutTransition on the parent for whatever follows.
     */
    public void hide() {
        container.setVisibility(View.INVISIBLE);

        clearContainer();

        loadingView.setVisibility(View.INVISIBLE);

        if (userInfoLayout.getParent() != null) {
            container.removeView(userInfoLayout);
        }

        ((ViewGroup) container.getParent()).setLayoutTransition(new LayoutTransition());
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Glide.clear comes first so that a pending load cannot land in the view after it is cleared.
     */
    private void clearContainer() {
        Glide.clear(imageView);

        if (caption.getParent() != null) {
            container.removeView(caption);
        }

        if (videoView.getParent() != null) {
            // The player is stopped and released before removal, and showVideo never reuses this
            // instance afterwards.
            videoView.stop();
            videoView.release();
            container.removeView(videoView);
        }

        if (imageView.getParent() != null) {
            // Resource 0 clears the drawable, so the view lets go of its image before it is
            // detached.
            imageView.setImageResource(0);
            container.removeView(imageView);
        }

        if (textView.getParent() != null) {
            container.removeView(textView);
        }

        if (newReactionsLayout.getParent() != null) {
            container.removeView(newReactionsLayout);
        }

        // Resetting overlay to null means the next showOverlay starts with nothing to remove.
        if (overlay != null) {
            container.removeView(overlay);
            overlay = null;
        }
    }

    /**
     * Only clears the container; the loading image itself is shown through setBackgroundResource.
     */
    public void showLoadingView() {
        clearContainer();
    }

    /**
     * Cancels any pending hide, fades in over 500 ms starting 200 ms after the call, and posts the
     * hide 3000 ms after the call. Hiding removes both the pending fade-in and the pending hide.
     */
    public void showTapReactionsAnywhere(boolean show, boolean isTextFling) {
        if (show) {
            tapAnywhereReactionsLayout.removeCallbacks(hideTapAnywhereRunnable);

            if (tapAnywhereReactionsLayout.getParent() == null) {
                container.addView(tapAnywhereReactionsLayout);
            }


            // Measured from the call, the fade-in runs from 200 to 700 ms and the fade-out from
            // 3000 to 3500 ms, so the banner stays at full alpha for about 2.3 s.
            tapAnywhereReactionsLayout.postDelayed(showTapAnywhereRunnable, 200);

            tapAnywhereReactionsLayout.postDelayed(hideTapAnywhereRunnable, 3000);
        } else {
            // Setting INVISIBLE directly skips the fade, and removing both callbacks stops a
            // pending show from bringing the banner back.
            tapAnywhereReactionsLayout.setVisibility(View.INVISIBLE);
            tapAnywhereReactionsLayout.removeCallbacks(showTapAnywhereRunnable);
            tapAnywhereReactionsLayout.removeCallbacks(hideTapAnywhereRunnable);
        }
    }

    public void showNewReactionsHeader(boolean show, boolean isTextFling) {
        if (show) {
            // No parent check here; clearContainer and the hide branch detach the header, so each
            // display adds it once.
            container.addView(newReactionsLayout);
        } else {
            if (newReactionsLayout.getParent() != null) {
                container.removeView(newReactionsLayout);
            }
        }
    }

    /**
     * Loads both counts into the header counter; decrementReactionCounter then steps it down one
     * at a time.
     */
    public void setReactionCounterValues(int total, int unseen) {
        reactionsCounter.setInitialValues(total, unseen);
    }

    public void decrementReactionCounter() {
        reactionsCounter.decrement();
    }

    /**
     * Puts a resource image into the full-screen loading view and reveals it; hide sets the view
     * invisible again.
     */
    public void setBackgroundResource(int resId) {
        loadingView.setImageResource(resId);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void setReflingState(boolean state, boolean isTextFling) {
        if (state) {
            // Already reflung gives a filled icon, styled for text or media, and no click
            // listener, so it cannot be triggered again. Otherwise the grey icon comes back with a
            // fresh listener.
            userInfoRefling.setImageResource(isTextFling ? R.drawable.refling_red_on_white : R.drawable.refling_hashtag_red);
            userInfoRefling.setOnClickListener(null);
        } else {
            userInfoRefling.setImageResource(R.drawable.refling_hashtag_grey);
            userInfoRefling.setOnClickListener(v -> presenter.onReflingClick());
        }
    }

    /**
     * Blocking hides the chat icon and every follow control. Unblocking restores only the follow
     * button and leaves the rest to a later showUserData or showFollowState call.
     */
    public void setBlockState(boolean state) {
        if (state) {
            showAnimatedChatIcon(false);
            userInfoIFollowHim.setVisibility(View.INVISIBLE);
            userInfoFollowsYou.setVisibility(View.INVISIBLE);
            userInfoFollow.setVisibility(View.INVISIBLE);
        } else {
            userInfoFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alternates once every 1000 ms: odd runs start the transitions and even runs reverse them,
     * each over 500 ms. The counter i lives in the runnable and is never reset, so after a restart
     * the first run may be a reverse. The casts rely on greyOutUserData having set the
     * backgrounds; the caption is touched only while its background is a TransitionDrawable.
     */
    private final Runnable transitionRunnable = new Runnable() {
        int i = 0;
        @Override
        public void run() {
            i++;
            if(i%2 == 1) {
                // Header views are animated only while the header is attached and visible.
                if(userInfoLayout.getParent() != null && userInfoLayout.getVisibility() == View.VISIBLE) {
                    TransitionDrawable transitionDrawable= (TransitionDrawable) userInfoName.getBackground();
                    transitionDrawable.startTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) topTextWrapper.getBackground();
                    transitionDrawable.startTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) userInfoFollowsYou.getBackground();
                    transitionDrawable.startTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) userInfoFollow.getBackground();
                    transitionDrawable.startTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) reactionsCounterGreyLoading.getBackground();
                    transitionDrawable.startTransition(TRANSITION_TIME);
                }
                if(caption.getBackground() instanceof TransitionDrawable) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) caption.getBackground();
                    transitionDrawable.startTransition(TRANSITION_TIME);
                }
            } else {
                if(userInfoLayout.getParent() != null && userInfoLayout.getVisibility() == View.VISIBLE) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) userInfoName.getBackground();
                    transitionDrawable.reverseTransition(TRANSITION_TIME);
                    transitionDrawable =(TransitionDrawable) topTextWrapper.getBackground();
                    transitionDrawable.reverseTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) userInfoFollowsYou.getBackground();
                    transitionDrawable.reverseTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) userInfoFollow.getBackground();
                    transitionDrawable.reverseTransition(TRANSITION_TIME);
                    transitionDrawable = (TransitionDrawable) reactionsCounterGreyLoading.getBackground();
                    transitionDrawable.reverseTransition(TRANSITION_TIME);
                }
                if(caption.getBackground() instanceof TransitionDrawable) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) caption.getBackground();
                    transitionDrawable.reverseTransition(TRANSITION_TIME);
                }
            }
            // Reposts itself, so the loop continues until removeCallbacks in animateUserData or
            // restoreUserData.
            transitionHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the pulse runs on that
     * thread.
     */
    private final Handler transitionHandler = new Handler();

    /**
     * Delegates with no reaction, so the country comes from the user's location.
     */
    public void showUserData(DBUser user, boolean ownFling, DBMedia media) {
        showUserData(user, ownFling, media, null);
    }

    public void showUserData(DBUser user, boolean ownFling, DBMedia media, @Nullable DBReaction reaction) {
        // With a null user, the texts and buttons keep their previous state, but the header is
        // still attached and shown below.
        if (user != null) {
            userInfoName.setText(user.getFirstName());
            userInfoUsername.setText(user.getUsername());

            // A reaction's own country takes precedence over the user's profile location.
            if (reaction != null) {
                userInfoCountry.setText(reaction.getCountry());
            } else {
                userInfoCountry.setText(user.getLocation().getCountry());
            }

            // On one's own item the menu, refling, follow and follows-you controls are hidden, and
            // the name area stops responding.
            if (ownFling) {
                userInfoMenu.setVisibility(View.INVISIBLE);
                userInfoRefling.setVisibility(View.INVISIBLE);
                userInfoFollow.setVisibility(View.INVISIBLE);
                userInfoFollowsYou.setVisibility(View.INVISIBLE);

                topLeftWrapper.setClickable(false);
            } else {
                // Text items colour the follows-you label with the hashtag highlight; media items
                // use red_secondary.
                if (user.getIsFollowingMe()) {
                    if (media!=null && media.isText()) {
                        userInfoFollowsYou.setTextColor(ContextCompat.getColor(userInfoFollowsYou.getContext(), R.color.hashtag_highlight));
                    } else {
                        userInfoFollowsYou.setTextColor(ContextCompat.getColor(userInfoFollowsYou.getContext(), R.color.red_secondary));
                    }
                    userInfoFollowsYou.setVisibility(View.VISIBLE);
                } else {
                    userInfoFollowsYou.setVisibility(View.INVISIBLE);
                }

                // Mutual follow shows the animated chat icon, following only shows the I-follow
                // icon, and not following shows the follow button.
                if (user.getIsFollowing()) {
                    userInfoFollow.setVisibility(View.INVISIBLE);
                    if (user.getIsFollowingMe()) {
                        showAnimatedChatIcon(true);
                        userInfoIFollowHim.setVisibility(View.INVISIBLE);
                    } else {
                        userInfoIFollowHim.setVisibility(View.VISIBLE);
                        showAnimatedChatIcon(false);
                    }

                } else {
                    userInfoFollow.setVisibility(View.VISIBLE);
                    userInfoIFollowHim.setVisibility(View.INVISIBLE);
                    showAnimatedChatIcon(false);
                }

                // The menu's block entry reads unblock or block to match the user's current state.
                setMenuBlockText(user.getIsBlocked() ? R.string.unblock : R.string.block);
            }
        }
        // Attached once, then raised so it stays above media added earlier.
        if (userInfoLayout.getParent() == null) {
            container.addView(userInfoLayout);
        }

        userInfoLayout.setVisibility(View.VISIBLE);
        userInfoLayout.bringToFront();
    }

    /**
     * Hiding only makes the button invisible; it stays attached.
     */
    public void showReactButton(boolean show) {
        if (show) {
            if (reactBack.getParent() == null) {
                container.addView(reactBack);
            }

            reactBack.bringToFront();
            reactBack.setVisibility(View.VISIBLE);

            // The react coachmark is held back while any hashtag coachmark is visible, and
            // isFirstTime is consulted only when none is.
            boolean shouldShowCoachmark = !isShowingHashtagCoachmark() && RememberHelper.isFirstTime("REACTION_COACHMARK_FIRST_TIME");
            if (shouldShowCoachmark) {
                reactCoachmark1.setVisibility(View.VISIBLE);
                reactCoachmark2.setVisibility(View.VISIBLE);
            } else {
                reactCoachmark1.setVisibility(View.INVISIBLE);
                reactCoachmark2.setVisibility(View.INVISIBLE);
            }
        } else {
            reactBack.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns the header into a placeholder: texts emptied, most controls hidden, rounded
     * progressive backgrounds set. transitionRunnable casts these backgrounds to
     * TransitionDrawable, so this must run before animateUserData.
     */
    public void greyOutUserData() {
        topLeftWrapper.setClickable(false);

        // Hide texts and go 'grey'
        userInfoName.setText("");
        userInfoUsername.setText("");
        userInfoCountry.setText("");
        userInfoFollow.setText("");
        userInfoFollowsYou.setText("");

        // Hide unnecessary views
        userInfoMenu.setVisibility(View.INVISIBLE);

        atSymbol.setVisibility(View.INVISIBLE);
        // Follows-you and follow stay visible though empty, so their placeholder backgrounds still
        // show.
        userInfoFollowsYou.setVisibility(View.VISIBLE);
        userInfoFollow.setVisibility(View.VISIBLE);
        userInfoIFollowHim.setVisibility(View.INVISIBLE);
        userInfoRefling.setVisibility(View.INVISIBLE);
        reactionsCounter.setVisibility(View.INVISIBLE);
        reactionsCounterGreyLoading.setVisibility(View.VISIBLE);
        showAnimatedChatIcon(false);

        userInfoName.setBackgroundResource(R.drawable.background_rounded_progressive_transition_2dp);
        topTextWrapper.setBackgroundResource(R.drawable.background_rounded_progressive_transition_2dp);
        userInfoFollowsYou.setBackgroundResource(R.drawable.background_rounded_progressive_transition_2dp);
        userInfoFollow.setBackgroundResource(R.drawable.background_rounded_progressive_transition_20dp);
        reactionsCounterGreyLoading.setBackgroundResource(R.drawable.background_rounded_progressive_transition_20dp);
    }

    /**
     * Removing first keeps a single pulse chain running; its first run comes 150 ms later.
     */
    public void animateUserData() {
        transitionHandler.removeCallbacks(transitionRunnable);
        transitionHandler.postDelayed(transitionRunnable, 150);
    }

    /**
     * Stops the pulse before the backgrounds are replaced, so the runnable never runs against the
     * restored backgrounds.
     */
    public void restoreUserData(DBFling fling) {
        topLeftWrapper.setClickable(true);

        transitionHandler.removeCallbacks(transitionRunnable);
        userInfoName.setBackgroundResource(0);
        topTextWrapper.setBackgroundResource(0);
        userInfoFollowsYou.setBackgroundResource(0);
        // The text is restored because greyOutUserData emptied it.
        userInfoFollowsYou.setText(FlingApp.getContext().getString(R.string.reaction_follows_you));

        userInfoFollow.setBackgroundResource(R.drawable.background_white_rounded_20);
        userInfoFollow.setText(FlingApp.getContext().getString(R.string.follow));

        reactionsCounterGreyLoading.setVisibility(View.INVISIBLE);

        // With a fling the refling icon returns and the reaction counter stays hidden; without one
        // only the counter returns.
        if (fling != null) {
            userInfoRefling.setVisibility(View.VISIBLE);
            if (fling.getAlreadyReflung()) {
                setReflingState(true, fling.getMedia().isText());
            } else {
                setReflingState(false, fling.getMedia().isText());
            }
        } else {
            reactionsCounter.setVisibility(View.VISIBLE);
        }

        userInfoMenu.setVisibility(View.VISIBLE);
        atSymbol.setVisibility(View.VISIBLE);
    }

    public void setMenuBlockText(int resId) {
        menuBlock.setText(resId);
    }

    /**
     * The state is read before flipping: unchecked gives VISIBLE and then checked, and the next
     * call reverses both.
     */
    public void toggleMenuPopup() {
        int state = !userInfoMenu.isChecked() ? View.VISIBLE : View.INVISIBLE;

        menuPopupLayout.setVisibility(state);
        menuTriangle.setVisibility(state);
        userInfoMenu.setChecked(!userInfoMenu.isChecked());
    }

    /**
     * Forces the closed state whatever the current one is.
     */
    public void hideMenuPopup() {
        menuPopupLayout.setVisibility(View.INVISIBLE);
        menuTriangle.setVisibility(View.INVISIBLE);
        userInfoMenu.setChecked(false);
    }

    /**
     * showChat swaps both follow controls for the animated chat icon. Otherwise the I-follow icon
     * appears, styled for text or media, and the chat icon is left as it was.
     */
    public void showFollowState(boolean showChat, boolean isTextFling) {
        if (showChat) {
            showAnimatedChatIcon(true);
            userInfoFollow.setVisibility(View.INVISIBLE);
            userInfoIFollowHim.setVisibility(View.INVISIBLE);
        } else {
            userInfoFollow.setVisibility(View.INVISIBLE);
            userInfoIFollowHim.setImageResource(isTextFling ? R.drawable.follow_red_on_white : R.drawable.reaction_following_icon);
            userInfoIFollowHim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to the not-following look: follow button shown, I-follow and chat icons hidden.
     */
    public void showUnfollowState() {
        userInfoFollow.setVisibility(View.VISIBLE);
        userInfoIFollowHim.setVisibility(View.INVISIBLE);

        showAnimatedChatIcon(false);
    }

    /**
     * Inflated with no root because a toast view has no parent; the suppression covers the lint
     * warning about that null root.
     */
    @SuppressLint("InflateParams")
    public void showCustomToast(int textResId) {
        View view = LayoutInflater.from(FlingApp.getContext()).inflate(R.layout.toast_reation, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_reaction_text);
        textView.setText(textResId);
        Toast toast = new Toast(FlingApp.getContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Any one of the three being visible counts; showReactButton uses this to hold back its own
     * coachmark.
     */
    public boolean isShowingHashtagCoachmark() {
        return hashtagCoachmarkText.getVisibility() == View.VISIBLE
                || hashtagCoachmarkBottom.getVisibility() == View.VISIBLE
                || hashtagCoachmarkTop.getVisibility() == View.VISIBLE;
    }

    /**
     * Text items use the fixed bottom coachmark; for media, the caption's top margin from
     * showCaption picks the side. Example at 1 px per dp with a 1000 px container: margin 300 is
     * below 500, so the lower coachmark goes to 300 + 35 + 21 = 356. Margin 600 puts the upper one
     * at 600 − 68 − 21 = 511.
     */
    public void showHashtagCoachmark(boolean show, boolean isTextFling) {
        if (show) {
            if (isTextFling) {
                hashtagCoachmarkText.setVisibility(View.VISIBLE);
                hashtagCoachmarkText.bringToFront();
            } else {
                int marginTop = ((FrameLayout.LayoutParams) caption.getLayoutParams()).topMargin;
                if (marginTop < container.getHeight() / 2) {
                    ((FrameLayout.LayoutParams) hashtagCoachmarkBottom.getLayoutParams()).topMargin =
                            marginTop + ScreenUtils.dpToPx(CAPTION_HEIGHT_DP) + ScreenUtils.dpToPx(21);
                    hashtagCoachmarkBottom.setVisibility(View.VISIBLE);
                    hashtagCoachmarkBottom.bringToFront();
                } else {
                    ((FrameLayout.LayoutParams) hashtagCoachmarkTop.getLayoutParams()).topMargin =
                            marginTop - ScreenUtils.dpToPx(68) - ScreenUtils.dpToPx(21);
                    hashtagCoachmarkTop.setVisibility(View.VISIBLE);
                    hashtagCoachmarkTop.bringToFront();
                }
            }
        } else {
            // Hides all three at once, whichever was shown.
            hashtagCoachmarkTop.setVisibility(View.INVISIBLE);
            hashtagCoachmarkBottom.setVisibility(View.INVISIBLE);
            hashtagCoachmarkText.setVisibility(View.INVISIBLE);
        }
    }

    private AnimatorSet chatAnimationSet;
    private AnimEndListener chatAnimationEndListener;

    /**
     * Must run after binding because it targets userInfoChat.
     */
    private void initializeChatIconAnimator() {
        chatAnimationSet = new AnimatorSet();

        // Restarting from the end listener makes the pulse loop; removing the listener ends the
        // loop after the current round.
        chatAnimationEndListener = new AnimEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                chatAnimationSet.start();
            }
        };

        PropertyValuesHolder yUp = PropertyValuesHolder.ofFloat("scaleY", 1.15f);
        PropertyValuesHolder xUp = PropertyValuesHolder.ofFloat("scaleX", 1.15f);
        PropertyValuesHolder yDown = PropertyValuesHolder.ofFloat("scaleY", 1.0f);
        PropertyValuesHolder xDown = PropertyValuesHolder.ofFloat("scaleX", 1.0f);

        ValueAnimator up = ObjectAnimator.ofPropertyValuesHolder(userInfoChat, yUp, xUp);
        up.setDuration(250);

        ValueAnimator down = ObjectAnimator.ofPropertyValuesHolder(userInfoChat, yDown, xDown);
        down.setDuration(250);

        // Each round waits 825 ms, grows to 1.15 over 250 ms, then shrinks back to 1.0 over 250
        // ms, 1325 ms in all.
        chatAnimationSet.play(up)
                .before(down)
                .after(825);
    }

    /**
     * Hiding removes the restart listener but does not cancel the round in progress, which
     * finishes while the icon is invisible.
     */
    private void showAnimatedChatIcon(boolean show) {
        if (show) {
            chatAnimationSet.addListener(chatAnimationEndListener);
            chatAnimationSet.start();
            userInfoChat.setVisibility(View.VISIBLE);
            userInfoChatDots.setVisibility(View.VISIBLE);
        } else {
            userInfoChat.setVisibility(View.INVISIBLE);
            userInfoChatDots.setVisibility(View.INVISIBLE);
            chatAnimationSet.removeListener(chatAnimationEndListener);
        }
    }

    /**
     * Queues r on the container's message queue to run after delay milliseconds.
     */
    public void postDelayed(Runnable r, long delay) {
        container.postDelayed(r, delay);
    }
}
