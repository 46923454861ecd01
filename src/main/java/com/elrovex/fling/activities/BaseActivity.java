package com.elrovex.fling.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import de.halfbit.tinybus.Bus;
import de.halfbit.tinybus.TinyBus;

/**
 * Base of the inbox, chat, sign and send screens. The screen is registered on the application's
 * bus from onCreate to onDestroy, so its @Subscribe methods also get events posted while it is in
 * the background (a map click on a send screen, for example).
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Bus bus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bus = TinyBus.from(getApplicationContext());
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }
}
