/*
 * Times how one fling is watched and reports it to Mixpanel when viewing ends. Calls run in order:
 * startViewing resets state and begins recording, downloadedFull and notFromCache mark progress
 * only while recording, and finishedViewing sends one event and stops recording. Calls after that
 * are ignored until the next start.
 */
package com.elrovex.fling.utils.helpers;

import android.content.Context;

import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.utils.Mixpanel;

public class FlingViewMixpanelHelper {
    private static FlingViewMixpanelHelper ourInstance = new FlingViewMixpanelHelper();
    private DBFling currentFling;
    private long startTime;
    private long downloadedTime;
    private boolean isRecording;
    private int currentType;
    private boolean isFromCache;

    public static FlingViewMixpanelHelper getInstance() {
        return ourInstance;
    }

    private FlingViewMixpanelHelper() {
    }

    public void startViewing(int type, DBFling fling) {
        resetStuff();
        isRecording = true;
        currentFling = fling;
        currentType = type;
        startTime = System.currentTimeMillis();
    }
    public void downloadedFull() {
        if (isRecording) {
            downloadedTime = System.currentTimeMillis();
        }
    }

    public void notFromCache() {
        if (isRecording) {
            this.isFromCache = false;
        }
    }

    public void finishedViewing(Context context) {
        if (isRecording) {
            isRecording = false;
            long timeTakenToDownload = 0;
            // -1 is the reset value meaning no full download was marked; then the time stays 0 and
            // the event reports no download. A start at 1000 ms and a download at 1750 ms give
            // 750.
            if (downloadedTime != -1) {
                timeTakenToDownload = downloadedTime - startTime;
            }

            // Types 0 and 1 pick the feed name; any other type sends nothing.
            if (currentType == 0) {
                Mixpanel.flingViewedEvent(context, "World Feed - Fling Viewed", currentFling, timeTakenToDownload, isFromCache, timeTakenToDownload == 0 ? false : true);
            } else if (currentType == 1) {
                Mixpanel.flingViewedEvent(context, "Following Feed - Fling Viewed", currentFling, timeTakenToDownload, isFromCache, timeTakenToDownload == 0 ? false : true);
            }
        }
    }

    private void resetStuff() {
        this.isRecording = false;
        this.isFromCache = true;
        this.downloadedTime = -1;
        this.startTime = -1;
        this.currentFling = null;
        this.currentType = -1;
    }
}
