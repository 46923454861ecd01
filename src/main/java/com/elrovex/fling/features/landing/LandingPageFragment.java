package com.elrovex.fling.features.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.features.authentication.AuthActivity;
import com.elrovex.fling.features.authentication.LoginFragment;
import com.elrovex.fling.features.shared.BaseFragment;

/**
 * First screen of AuthActivity for a logged-out user. Log in and sign up are added on top of it in
 * AuthActivity's container and put on the back stack, so back returns here.
 */
public class LandingPageFragment extends BaseFragment {

    public static final String TAG = "LandingPageFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_landing_page, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.landing_log_in)
    public void logInClick() {
        ((AuthActivity) getActivity()).showFragment(new LoginFragment(), false, true);
    }

    /**
     * Sign-up starts with the username step, tagged so AuthActivity can tell the sign-up steps
     * apart on back.
     */
    @OnClick(R.id.landing_sign_up)
    public void signUpClick() {
        ((AuthActivity) getActivity()).showFragment(new UsernameFragment(), false, true, UsernameFragment.TAG, false, false, false);
    }
}
