/*
 * Full-screen host for one FlingsVerticalViewPagerFragment, built from the SendingFlingBundle and
 * favourite flag in the launch intent. It makes sure ChatActivity's shared gradient bitmap is
 * loaded and finishes on resume if the user is logged out. On back, it returns RESULT_OK to the
 * caller with a "results" extra.
 */
package com.elrovex.fling.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.elrovex.fling.R;
import com.elrovex.fling.fragments.FlingsVerticalViewPagerFragment;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.utils.ScreenUtils;
import com.elrovex.fling.utils.SendingFlingBundle;

public class PrivateReplyActivity extends BaseActivity {

    private SendingFlingBundle flingBundle;

    private boolean isUserFavourite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_reply);
        ensureGradientLoaded();


        flingBundle = getIntent().getParcelableExtra("sending_fling_bundle");
        isUserFavourite = getIntent().getBooleanExtra("is_user_favourite", false);

        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // already added, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, new FlingsVerticalViewPagerFragment().newInstance(flingBundle, isUserFavourite)).commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        ScreenUtils.hideNavigation(this);

        if (!ApiClient.isLoggedIn()) {
            finish();
        }

        ensureGradientLoaded();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    private void finishWithResult() {
        Bundle conData = new Bundle();
        conData.putString("results", "Thanks Thanks");
        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void ensureGradientLoaded() {
        // Decodes the drawable only while the shared static field is null, so every later call
        // reuses the same bitmap.
        if (ChatActivity.gradientBitmap == null) {
            ChatActivity.gradientBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fling_gradient);
        }
    }
}
