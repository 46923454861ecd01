package com.elrovex.fling.activities;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FileUtils;

import java.io.File;

/**
 * Saves the video being sent ("media_file") to the given file in the gallery folder, adds it to
 * the gallery as an mp4 and tells the user whether that worked.
 */
public class SaveVideoTask extends AsyncTask<File, Void, Boolean> {

    private final SendVideoFlingActivity activity;

    public SaveVideoTask(SendVideoFlingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(File... files) {
        File source = activity.getFileStreamPath("media_file");
        FileUtils.copyFile(source, files[0]);
        if (!files[0].exists() || files[0].length() != source.length()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, files[0].getAbsolutePath());
        activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        Toast.makeText(activity, saved ? R.string.dialog_save_media_title : R.string.dialog_save_media_error_title,
                Toast.LENGTH_SHORT).show();
    }
}
