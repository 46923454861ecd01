/*
 * Shows up to seven trending hashtags in fixed rows, each with a name, a formatted view count and
 * a prefix. Each resume draws the cached list if one exists and then requests a fresh one; with no
 * cache it shows a spinning image until the reply. A successful reply replaces the in-memory and
 * stored list, redraws the rows, keeps the server's stupid-dot timestamp and may turn on
 * HomeActivity's tab dot. Tapping a row or the container starts HomeActivity's fullscreen
 * coachmark unless one is running, and long-pressing a filled row opens that hashtag's story.
 */
package com.elrovex.fling.features.trending;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.Hashtag;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.authentication.FlingErrorHandler;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.network.GsonUTCdateAdapter;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.NumberUtil;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.helpers.RememberHelper;

import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrendingHashtagsFragment extends BaseFragment {

    /**
     * Must match the seven bound rows and the length of each array built in setUpHashtagViews,
     * since the loop there indexes them up to ROWS.
     */
    private static final int ROWS = 7;
    /**
     * Null until the first successful reply; setStupidDotLastSeenDate stores whatever it holds at
     * the moment it is called.
     */
    private Date serverStupidDotTimestamp;

    @Bind(R.id.fragment_trending_hashtags_fl_container)
    FrameLayout layoutContainer;
    @Bind(R.id.coachmark)
    RelativeLayout coachmark;
    @Bind(R.id.coachmark_text)
    TextView coachmarkText;
    @Bind(R.id.coachmark_dismiss)
    TextView coachmarkDismiss;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_1)
    RelativeLayout hashtag1;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag1)
    TextView hashtag1Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag1_view_count)
    TextView hashtag1ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag1_prefix)
    TextView hashtag1prefix;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_2)
    RelativeLayout hashtag2;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag2)
    TextView hashtag2Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag2_view_count)
    TextView hashtag2ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag2_prefix)
    TextView hashtag2prefix;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_3)
    RelativeLayout hashtag3;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag3)
    TextView hashtag3Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag3_view_count)
    TextView hashtag3ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag3_prefix)
    TextView hashtag3prefix;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_4)
    RelativeLayout hashtag4;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag4)
    TextView hashtag4Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag4_view_count)
    TextView hashtag4ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag4_prefix)
    TextView hashtag4prefix;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_5)
    RelativeLayout hashtag5;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag5)
    TextView hashtag5Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag5_view_count)
    TextView hashtag5ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag5_prefix)
    TextView hashtag5prefix;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_6)
    RelativeLayout hashtag6;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag6)
    TextView hashtag6Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag6_view_count)
    TextView hashtag6ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag6_prefix)
    TextView hashtag6prefix;
    @Bind(R.id.fragment_trending_hashtags_rl_hashtag_7)
    RelativeLayout hashtag7;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag7)
    TextView hashtag7Name;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag7_view_count)
    TextView hashtag7ViewCount;
    @Bind(R.id.fragment_trending_hashtags_tv_hashtag7_prefix)
    TextView hashtag7prefix;
    @Bind(R.id.fragment_trending_hashtags_iv_header)
    ImageView header;
    @Bind(R.id.fragment_trending_hashtags_ll_hashtags_container)
    LinearLayout hashtagsContainer;
    @Bind(R.id.fragment_trending_hashtags_iv_progress_bar)
    ImageView progressBar;

    /**
     * Filled lazily from storage by getTrendingHashtags; setTrendingHashtags keeps this field and
     * the stored copy in step.
     */
    private ArrayList<Hashtag> trendingHashtags;
    /**
     * True while the fullscreen coachmark animation runs, so taps during it do nothing.
     */
    private boolean fullscreenCoachmarkAnim;

    /**
     * Shared by all seven rows and the container; the rows handle their own taps, so the container
     * only gets taps that land outside them.
     */
    private View.OnClickListener hashtagsClickListener = v -> {
        if(!isFullscreenCoachmark()) {
            // Set before the animation starts so a second tap is ignored; the callback handed to
            // HomeActivity clears it again.
            setFullscreenCoachmark(true);
            ((HomeActivity) getActivity()).animateTrendingHashtagsFullscreenCoachmark(() -> setFullscreenCoachmark(false));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trending_hashtags, container, false);
        ButterKnife.bind(this, rootView);

        // Has to follow ButterKnife.bind, because it reads the row fields that binding assigns.
        setCoachmarkClickListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen redraws the cache and sends a new
        // request.
        updateTrendingHashtags();
    }

    private void setCoachmarkClickListeners() {
        View[] rows = new View[] { hashtag1, hashtag2, hashtag3, hashtag4, hashtag5, hashtag6, hashtag7};
        for(View row: rows) {
            row.setOnClickListener(hashtagsClickListener);
            // With haptic feedback off, the long-press set in setUpHashtagViews gives no
            // vibration.
            row.setHapticFeedbackEnabled(false);
        }
        layoutContainer.setOnClickListener(hashtagsClickListener);
    }

    public void updateTrendingHashtags() {
        // Null only when neither memory nor storage yields a list; a stored empty list is not
        // null, so it draws seven blank rows and still refreshes.
        if (getTrendingHashtags() == null) {
            showProgressBar(true);
            getNewTrendingHashtags();
        } else {
            // Cached rows appear at once without the progress image, and expiredHashtags true
            // makes setUpHashtagViews start the refresh afterwards.
            setUpHashtagViews(getTrendingHashtags(), true);
        }
    }

    /**
     * @param hashtags
     * @param expiredHashtags - Whether the shown hashtags are cached ones and a new request should be made
     */
    private void setUpHashtagViews(ArrayList<Hashtag> hashtags, final boolean expiredHashtags) {
        TextView[] hashtagNames = new TextView[] { hashtag1Name, hashtag2Name, hashtag3Name, hashtag4Name, hashtag5Name, hashtag6Name, hashtag7Name};
        TextView[] hashtagViewCounts = new TextView[] {hashtag1ViewCount, hashtag2ViewCount, hashtag3ViewCount, hashtag4ViewCount, hashtag5ViewCount, hashtag6ViewCount, hashtag7ViewCount};
        TextView[] hashtagPrefixes = new TextView[] {hashtag1prefix, hashtag2prefix, hashtag3prefix, hashtag4prefix, hashtag5prefix, hashtag6prefix, hashtag7prefix};
        View[] rows = new View[] { hashtag1, hashtag2, hashtag3, hashtag4, hashtag5, hashtag6, hashtag7};

        // Example: with 3 hashtags, rows 0 to 2 are filled and rows 3 to 6 get null text, a hidden
        // prefix and no long-click; entries past the seventh are never shown.
        for(int i=0; i<ROWS; i++) {
            final int index = i;
            if(i < hashtags.size()) {
                hashtagNames[i].setText(hashtags.get(i).getName());
                // The raw count goes through NumberUtil and is placed into the
                // trending_hashtags_view_count string resource.
                hashtagViewCounts[i].setText(getString(R.string.trending_hashtags_view_count, NumberUtil.convertToStringRepresentation(hashtags.get(i).getViewCount())));
                hashtagPrefixes[i].setVisibility(View.VISIBLE);

                rows[i].setOnLongClickListener(v -> {
                    ((HomeActivity)getActivity()).openHashtagStory(getTrendingHashtags().get(index).getName());
                    return true;
                });
            } else {
                hashtagNames[i].setText(null);
                hashtagViewCounts[i].setText(null);
                hashtagPrefixes[i].setVisibility(View.GONE);

                // Clearing it stops a blank row from keeping a long-click from an earlier, longer
                // list.
                rows[i].setOnLongClickListener(null);
            }
        }

        // Only display the coachmark if there is more than one hashtag
        if(hashtags.size() > 1 && RememberHelper.isFirstTime("SHOW_TRENDING_HASHTAGS_COACHMARK")) {
            displayFloatingCoachmark();
        }

       // Fresh replies pass false, so drawing them does not send another request in a loop.
       if (expiredHashtags) {
           getNewTrendingHashtags();
       }
    }

    private void displayFloatingCoachmark() {
        // The position needs measured sizes, so it is set on the next layout pass rather than now.
        layoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The bottom edge lands 10 dp below the header height plus the second row's y.
                // Example, where 10 dp is 30 px: header 200, row y 150 and coachmark height 80
                // give 200 + 150 + 30 - 80 = 300.
                coachmark.setY(header.getHeight() + hashtag2.getY() + ScreenUtils.dpToPx(10) - coachmark.getHeight());
                layoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Dismissing only hides it for now; whether it appears again is left to the first-time
        // check in setUpHashtagViews.
        coachmarkDismiss.setOnClickListener(v -> coachmark.setVisibility(View.GONE));
        coachmark.setVisibility(View.VISIBLE);
    }

    /**
     * Gets the trending hashtags from api
     */
    private void getNewTrendingHashtags() {
        FlingApi.getTrendingHashtags(new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                // The reply can arrive after the fragment has been detached; the check keeps
                // getActivity, getString and the view updates from running then.
                if (isAdded()) {
                    // Stored before drawing, so the long-click lambdas, which read
                    // getTrendingHashtags, see the new list.
                    setTrendingHashtags(universalFlingApiModel.getHashtags());
                    showProgressBar(false);
                    setUpHashtagViews(universalFlingApiModel.getHashtags(), false);
                    // Must be set before setStupidDotVisibility, which reads this value.
                    setServerStupidDotTimestamp(universalFlingApiModel.getMeta().getStupidDot());
                    setStupidDotVisibility();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    // Rows drawn from the cache stay as they were, and no retry happens here; the
                    // next resume requests again.
                    showProgressBar(false);
                    FlingErrorHandler.alert(getActivity(), error);
                }
            }
        });
    }

    private void setStupidDotVisibility() {
        // Shows the trending hashtags tab's dot only when the server sent a timestamp strictly
        // later than the last seen one, or when none was ever seen. An equal timestamp leaves the
        // dot alone, and this method never hides it.
        if(getServerStupidDotTimestamp() != null && (getStupidDotLastSeenDate() == null || getServerStupidDotTimestamp().after(getStupidDotLastSeenDate()))) {
            ((HomeActivity) getActivity()).showTabBarDot(HomeActivity.TRENDING_HASHTAGS, true);
        }
    }

    /**
     * Shows either the list or the spinning image; the false branch stops the rotation the true
     * branch started.
     */
    private void showProgressBar(boolean showProgressBar) {
        if (showProgressBar) {
            hashtagsContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(AnimationUtils.getInstance().getRotateAnimation(true));
        } else {
            hashtagsContainer.setVisibility(View.VISIBLE);
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
        }
    }

    public ArrayList<Hashtag> getTrendingHashtags() {
        if(trendingHashtags == null) {
            // Reads storage only while the field is null; later calls return the same list object.
            trendingHashtags = new Gson().fromJson(Remember.getString("TRENDING_HASHTAGS", ""), new TypeToken<ArrayList<Hashtag>>(){}.getType());
        }
        return trendingHashtags;
    }

    public void setTrendingHashtags(ArrayList<Hashtag> trendingHashtags) {
        this.trendingHashtags = trendingHashtags;
        // The whole list is re-encoded on every call, so a new instance of the fragment can load
        // it through getTrendingHashtags.
        Remember.putString("TRENDING_HASHTAGS", new Gson().toJson(trendingHashtags));
    }

    private Date getStupidDotLastSeenDate() {
        // Reading and writing this key both use GsonUTCdateAdapter, so changing the date format on
        // one side alone breaks the other.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCdateAdapter()).create();
        return gson.fromJson(Remember.getString("TRENDING_HASHTAGS_STUPID_DOT_TIMESTAMP", ""), Date.class);
    }

    /**
     * Saves the current server timestamp as the seen one, which is the value the dot check later
     * compares new replies against.
     */
    public void setStupidDotLastSeenDate() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCdateAdapter()).create();
        Remember.putString("TRENDING_HASHTAGS_STUPID_DOT_TIMESTAMP", gson.toJson(getServerStupidDotTimestamp()));
    }

    private boolean isFullscreenCoachmark() {
        return fullscreenCoachmarkAnim;
    }

    private void setFullscreenCoachmark(boolean fullscreenCoachmarkAnim) {
        this.fullscreenCoachmarkAnim = fullscreenCoachmarkAnim;
    }

    public Date getServerStupidDotTimestamp() {
        return serverStupidDotTimestamp;
    }

    public void setServerStupidDotTimestamp(Date serverStupidDotTimestamp) {
        this.serverStupidDotTimestamp = serverStupidDotTimestamp;
    }

}
