/*
 * Shows a prompt asking for location access inside HomeActivity, and closes itself once location
 * services are on and the current user has a latitude. While resumed it is registered as
 * HomeActivity's back-press listener, and its button and back presses are reported through the
 * Mixpanel helper. The host must be a HomeActivity, since the resume, pause, click and close steps
 * all cast to it.
 */
package com.elrovex.fling.features.misc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.data.models.Location;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.Mixpanel;

import io.nlopez.smartlocation.SmartLocation;

public class AllowLocationFragment extends BaseFragment implements BaseActivity.OnBackPressedListener {

    public static final String TAG = "AllowLocationFragment";

    @Bind(R.id.allow_location_subtext)
    TextView subtext;

    @Bind(R.id.allow_location_bottom_text)
    TextView bottomText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ((BaseActivity) getActivity()).hideStatusBar();
        View view = inflater.inflate(R.layout.fragment_allow_location, container, false);
        ButterKnife.bind(this, view);

        Mixpanel.startTimer(getActivity(), "Location Access Requested");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity) getActivity()).addOnBackPressedListener(this);

        // Checked on every resume, so coming back with services on and a latitude stored closes
        // the screen; any null along the chain keeps it open.
        if (SmartLocation.with(getActivity()).location().state().locationServicesEnabled() && UserManager.getCurrentUser() != null && UserManager.getCurrentUser().getLocation() != null && UserManager.getCurrentUser().getLocation().getLat() != null)
            ((HomeActivity) getActivity()).closeAllowLocationFragment();
    }

    @Override
    public void onPause() {
        ((HomeActivity) getActivity()).removeOnBackPressedListener(this);
        super.onPause();
    }

    @OnClick(R.id.allow_location_btn_go)
    public void enableLocationClick() {
        Mixpanel.locationAccessRequested(getActivity());
        ((HomeActivity) getActivity()).showLocationDialog();
    }

    @Override
    public boolean onBackPressed() {
        // With no current user, this is treated the same as having no location object.
        Location location = UserManager.getCurrentUser() != null ? UserManager.getCurrentUser().getLocation() : null;
        // Returns true only when the user has a location object whose latitude is null; with no
        // user, no location or a stored latitude, it logs the request and returns false.
        if (location == null || location.getLat() != null) {
            Mixpanel.locationAccessRequested(getActivity());
            return false;
        } else {
            return true;
        }
    }
}
