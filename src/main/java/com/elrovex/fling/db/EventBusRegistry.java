package com.elrovex.fling.db;

import android.app.Activity;
import android.content.Context;

import com.elrovex.fling.db.models.FlingDbModel;
import com.elrovex.fling.network.ApiCallback;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.FlingsCreateResponseModel;
import com.elrovex.fling.network.models.FlingsIndexResponseModel;
import com.elrovex.fling.network.models.UploadsResponseModel;
import com.elrovex.fling.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The public flings: stores the flings received and sent, runs the actions on them (send again,
 * delete, report) and tells the one registered FlingListener, on its activity's main thread.
 * <p>
 * A fling of the user that could not be sent is kept with isSent false and its media in a local
 * file (mediaPathWhenOffline) until it is sent again.
 */
public class EventBusRegistry {

    private static FlingListener listener;

    public static void register(FlingListener flingListener) {
        listener = flingListener;
    }

    public static void unregister() {
        listener = null;
    }

    private interface Notification {
        void notify(FlingListener listener);
    }

    /**
     * Runs the notification on the main thread of the listener's activity, while there is one.
     */
    private static void post(final Notification notification) {
        final FlingListener current = listener;
        if (current == null) {
            return;
        }
        Activity activity = current.getHostActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notification.notify(current);
            }
        });
    }

    /**
     * Fetches the flings received since the last fetch, stores them, shows them on the list and
     * hands the answer to the callback too.
     */
    public static void register(Context context, final Callback<FlingsIndexResponseModel> callback) {
        final Context appContext = context.getApplicationContext();
        ApiClient.getApi().getFlings(ApiClient.getToken(), PreferenceUtils.getString(appContext, "last_modified_public_flings"),
                new Callback<FlingsIndexResponseModel>() {
                    @Override
                    public void success(FlingsIndexResponseModel model, Response response) {
                        saveReceived(model.getFlings());
                        storeLastModified(appContext, response, "last_modified_public_flings");
                        callback.success(model, response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Keeps the answer's Last-Modified time, sent as If-Modified-Since on the next fetch.
     */
    public static void storeLastModified(Context context, Response response, String key) {
        for (Header header : response.getHeaders()) {
            if ("Last-Modified".equalsIgnoreCase(header.getName())) {
                PreferenceUtils.putString(context, key, header.getValue());
            }
        }
    }

    /**
     * Stores the flings of the server not stored yet and shows them on the list.
     */
    public static void saveReceived(List<FlingsIndexResponseModel.Fling> flings) {
        final List<FlingDbModel> added = new ArrayList<>();
        for (FlingsIndexResponseModel.Fling fling : flings) {
            if (FlingDbModel.count(FlingDbModel.class, "FLING_ID = ?", new String[]{String.valueOf(fling.getId())}) == 0) {
                FlingDbModel model = new FlingDbModel(fling);
                model.save();
                added.add(model);
            }
        }
        if (!added.isEmpty()) {
            post(new Notification() {
                @Override
                public void notify(FlingListener listener) {
                    listener.addFlings(added);
                }
            });
        }
    }

    /**
     * The flings the server created for a fling of the user.
     */
    public static void saveFlings(List<FlingsIndexResponseModel.Fling> flings) {
        saveReceived(flings);
    }

    /**
     * Keeps a fling of the user that could not be sent: mediaPath is the local copy of its media.
     */
    public static void saveFling(String mediaType, String url, String text, Double y, String type, String senderFirstName,
                                 String senderJid, String mediaPath) {
        final FlingDbModel fling = new FlingDbModel();
        fling.setMediaType(mediaType);
        fling.setMediaUrl(url);
        fling.setMediaText(text);
        fling.setMediaY(y);
        fling.setType(type);
        fling.setSenderFirstName(senderFirstName);
        fling.setSenderJID(senderJid);
        fling.setMediaPathWhenOffline(mediaPath);
        fling.setCreatedAt(new Date());
        fling.setSeen(true);
        fling.setSent(false);
        fling.save();
        post(new Notification() {
            @Override
            public void notify(FlingListener listener) {
                listener.updateFling(fling);
            }
        });
    }

    /**
     * Sends a kept text fling again.
     */
    public static void openTextFling(Context context, FlingDbModel fling) {
        progress(true);
        send(fling, fling.getMediaUrl());
    }

    /**
     * Uploads the local media of a kept fling (extension ".jpg" or ".mov") and sends it again.
     */
    public static void openMediaFling(Context context, String extension, final FlingDbModel fling) {
        progress(true);
        ApiClient.requestUploadLocation(extension, new Callback<UploadsResponseModel>() {
            @Override
            public void success(final UploadsResponseModel model, Response response) {
                UploadsResponseModel.StaticFields fields = model.getUploads().getStaticFields();
                ApiClient.uploadFile(model.getUploads().getUrl(), new TypedString(fields.getKey()),
                        new TypedString("multipart/form-data"), new TypedString(fields.getAcl()),
                        new TypedString(fields.getAWSAccessKeyId()), new TypedString(fields.getPolicy()),
                        new TypedString(fields.getSignature()), new TypedFile("file", new File(fling.getMediaPathWhenOffline())),
                        new Callback<Object>() {
                            @Override
                            public void success(Object o, Response response) {
                                send(fling, model.getUploads().getFinalLocation());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                sent(fling, false);
                            }
                        });
            }

            @Override
            public void failure(RetrofitError error) {
                sent(fling, false);
            }
        });
    }

    private static void progress(final boolean showProgress) {
        post(new Notification() {
            @Override
            public void notify(FlingListener listener) {
                listener.postProgressState(showProgress);
            }
        });
    }

    /**
     * Creates the fling on the server with its media at url; the kept fling becomes the one
     * created.
     */
    private static void send(final FlingDbModel fling, final String url) {
        ApiClient.createFling(fling.getMediaTypeString(), url, fling.getMediaText(), fling.getMediaY(),
                new Callback<FlingsCreateResponseModel>() {
                    @Override
                    public void success(FlingsCreateResponseModel model, Response response) {
                        if (!model.getFlings().isEmpty()) {
                            fling.setFlingId(model.getFlings().get(0).getId());
                        }
                        fling.setMediaUrl(url);
                        fling.setSent(true);
                        fling.save();
                        sent(fling, true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        sent(fling, false);
                    }
                });
    }

    private static void sent(final FlingDbModel fling, final boolean success) {
        post(new Notification() {
            @Override
            public void notify(FlingListener listener) {
                listener.onFlingSent(fling, success);
            }
        });
    }

    /**
     * Deletes the fling here and, once sent, on the server first.
     */
    public static void deleteFling(Context context, final FlingDbModel fling) {
        if (!fling.isSent() || fling.getFlingId() == null) {
            fling.delete();
            deleted(true, fling, null);
            return;
        }
        ApiClient.getApi().deleteFling(fling.getFlingId(), ApiClient.getToken(), new ApiCallback<Response>(context, true) {
            @Override
            public void success(Response response, Response response2) {
                fling.delete();
                deleted(true, fling, null);
            }

            @Override
            public String handleError(RetrofitError error) {
                deleted(false, fling, error);
                return super.handleError(error);
            }
        });
    }

    private static void deleted(final boolean success, final FlingDbModel fling, final RetrofitError error) {
        post(new Notification() {
            @Override
            public void notify(FlingListener listener) {
                listener.onFlingDeleteResult(success, fling, error);
            }
        });
    }

    /**
     * Reports the fling to the server; once reported it is deleted here.
     */
    public static void reportFling(Context context, final FlingDbModel fling) {
        ApiClient.getApi().report(fling.getFlingId(), ApiClient.getToken(), new ApiCallback<Response>(context, true) {
            @Override
            public void success(Response response, Response response2) {
                fling.delete();
                reported(true, fling);
            }

            @Override
            public String handleError(RetrofitError error) {
                reported(false, fling);
                return super.handleError(error);
            }
        });
    }

    private static void reported(final boolean success, final FlingDbModel fling) {
        post(new Notification() {
            @Override
            public void notify(FlingListener listener) {
                listener.onFlingReportResult(success, fling);
            }
        });
    }

    /**
     * Sends again every kept fling of the user.
     */
    static void sendKept() {
        for (FlingDbModel fling : FlingDbModel.find(FlingDbModel.class, "IS_SENT = ?", "0")) {
            if (fling.getMediaType() == 0) {
                openTextFling(null, fling);
            } else {
                openMediaFling(null, fling.getMediaType() == 2 ? ".mov" : ".jpg", fling);
            }
        }
    }
}
