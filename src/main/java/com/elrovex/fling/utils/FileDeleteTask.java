package com.elrovex.fling.utils;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread. A missing file is skipped.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... paths) {
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        return null;
    }
}
