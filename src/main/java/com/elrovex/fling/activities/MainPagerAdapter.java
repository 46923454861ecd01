package com.elrovex.fling.activities;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.elrovex.fling.fragments.FlingsPagerAdapter;

/**
 * Pages of the inbox screen's pager, in the order they were added.
 */
public class MainPagerAdapter extends FlingsPagerAdapter {

    public MainPagerAdapter(Context context, FragmentManager fragmentManager, MainActivity activity) {
        super(fragmentManager);
    }
}
