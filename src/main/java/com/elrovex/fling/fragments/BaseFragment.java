package com.elrovex.fling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.TinyBus;

/**
 * Base of the inbox fragments. The fragment is registered on the application's bus from onCreate
 * to onDestroy, the same bus the inbox screens post to.
 */
public class BaseFragment extends Fragment {

    protected Bus bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = TinyBus.from(getActivity().getApplicationContext());
        bus.register(this);
    }

    @Override
    public void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }
}
