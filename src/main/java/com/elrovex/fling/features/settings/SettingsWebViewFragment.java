/*
 * Shows a web page in a WebView under a toolbar title, both taken from the fragment arguments that
 * SettingsFragment.openWebView supplies. backClick hides the keyboard and pops the fragment back
 * stack. onDestroyView tracks a viewed event when the URL is the guidelines or terms page.
 */
package com.elrovex.fling.features.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.views.TextViewWithFont;

public class SettingsWebViewFragment extends BaseFragment {

    private String url;

    @Bind(R.id.toolbar_settings_edit_title)
    TextViewWithFont toolbarTitle;
    @Bind(R.id.settings_webview_webview)
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_webview, container, false);
        ButterKnife.bind(this, view);

        // Requires arguments to have been set, because a null getArguments() would throw here.
        String title = getArguments().getString("title");
        if (title != null)
            toolbarTitle.setText(title);

        // Kept in a field because onDestroyView reads it to choose which event to track.
        url = getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
            webView.getSettings().setJavaScriptEnabled(true);
        }

        return view;
    }

    @OnClick(R.id.toolbar_settings_edit_back)
    public void backClick() {
        // The keyboard is hidden before popping so it does not stay open over the previous screen.
        KeyboardUtil.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        // Only the guidelines and terms URLs are tracked, matching the timers started in
        // SettingsFragment; the support page and a null URL track nothing.
        if (url != null) {
            if (url.equals("https://support.sample-app.example/guidelines/"))
                Mixpanel.track(getActivity(), "Settings - Guidelines Viewed");
            else if (url.equals("https://support.sample-app.example/terms-and-conditions/"))
                Mixpanel.track(getActivity(), "Settings - Terms And Conditions Viewed");
        }

        super.onDestroyView();
    }
}
