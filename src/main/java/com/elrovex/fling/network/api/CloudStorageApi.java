package com.elrovex.fling.network.api;

import com.squareup.okhttp.OkHttpClient;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.Upload;
import com.elrovex.fling.network.remote.CloudStorageInterface;

import java.io.File;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Posts a file as a form to the upload slot the API handed out (FlingApi.uploadFile). The callback
 * runs on the main thread.
 */
public class CloudStorageApi {

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * @param upload where and with which form fields to post
     * @param file   the file to upload
     * @param type   the media type, DBMedia.TYPE_VIDEO or DBMedia.TYPE_IMAGE
     */
    public static void upload(Upload upload, File file, String type, Callback<Response> cb) {
        // Each slot has its own URL, so the adapter is made per upload.
        CloudStorageInterface cloudStorage = new RestAdapter.Builder()
                .setEndpoint(upload.getUrl())
                .setClient(new OkClient(getClient()))
                .build()
                .create(CloudStorageInterface.class);

        Upload.Fields fields = upload.getFields();
        String contentType = getContentType(fields.getKey(), type);

        if (DBMedia.TYPE_VIDEO.equals(type)) {
            cloudStorage.uploadVideo(new TypedString(fields.getKey()),
                    new TypedString(contentType),
                    new TypedString(fields.getAcl()),
                    new TypedString(fields.getAwsAccessKeyId()),
                    new TypedString(fields.getPolicy()),
                    new TypedString(fields.getSignature()),
                    new TypedFile(contentType, file),
                    cb);
        } else {
            cloudStorage.uploadImage(new TypedString(fields.getKey()),
                    new TypedString(contentType),
                    new TypedString(fields.getAcl()),
                    new TypedString(fields.getAwsAccessKeyId()),
                    new TypedString(fields.getPolicy()),
                    new TypedString(fields.getSignature()),
                    new TypedFile(contentType, file),
                    cb);
        }
    }

    /**
     * The type the file is served with later: a video is mp4, an image jpeg or webp after the
     * extension the slot's key was made with.
     */
    private static String getContentType(String key, String type) {
        if (DBMedia.TYPE_VIDEO.equals(type)) {
            return "video/mp4";
        }
        return key != null && key.endsWith(".jpg") ? "image/jpeg" : "image/webp";
    }
}
