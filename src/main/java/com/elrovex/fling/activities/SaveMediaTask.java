package com.elrovex.fling.activities;

import android.os.AsyncTask;

import com.elrovex.fling.utils.FileUtils;

import java.io.File;

/**
 * Copies a fling's media file (the first file) to where the sent fling keeps it (the second),
 * off the main thread.
 */
public class SaveMediaTask extends AsyncTask<File, Void, Void> {

    private final SendFlingActivity activity;

    public SaveMediaTask(SendFlingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(File... files) {
        FileUtils.copyFile(files[0], files[1]);
        return null;
    }
}
