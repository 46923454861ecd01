package com.elrovex.fling.db;

import com.elrovex.fling.FlingApplication;
import com.elrovex.fling.db.models.ChatMessageDbModel;
import com.elrovex.fling.network.ApiClient;
import com.elrovex.fling.network.models.UploadsResponseModel;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Sends again the user's chat messages that did not go out. A fling whose media are still local
 * files is uploaded first; the open chat is told of each message sent.
 */
public class MessageDatabase {

    /**
     * The connection a resend waits on to log in, so only one waits per connection.
     */
    private static AbstractXMPPConnection waitingOn;

    /**
     * Ids of flings whose media are being uploaded, so a resend that follows leaves them to it.
     */
    private static final Set<Long> uploading = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Resends once the chat connection is logged in: at once when it is, otherwise when it logs in.
     */
    public static synchronized void resendPending() {
        final AbstractXMPPConnection connection = FlingApplication.getXmppConnection();
        if (connection == null) {
            return;
        }
        if (connection.isAuthenticated()) {
            resendAll();
        } else if (waitingOn != connection) {
            waitingOn = connection;
            connection.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
                    connection.removeConnectionListener(this);
                    synchronized (MessageDatabase.class) {
                        waitingOn = null;
                        resendAll();
                    }
                }
            });
        }
    }

    private static void resendAll() {
        List<ChatMessageDbModel> pending = ChatMessageDbModel.find(ChatMessageDbModel.class,
                "IS_SENDER = ? AND IS_SENT = ? AND IS_PUBLIC_FLING = ?", "1", "0", "0");
        for (ChatMessageDbModel message : pending) {
            if (message.getMessageType() == 1) {
                resendFling(message);
            } else if (ArchiveDatabase.resend(message).isSent()) {
                ArchiveDatabase.notifyUpdated(message, false, null, null);
            }
        }
    }

    /**
     * Uploads what is still a local file (the media, then the thumbnail) and sends the fling.
     */
    private static void resendFling(final ChatMessageDbModel message) {
        if (isLocal(message.getUrl())) {
            if (!uploading.add(message.getId())) {
                return;
            }
            String extension = message.getflingMediaType() == 2 ? ".mov" : ".jpg";
            upload(message.getId(), message.getUrl(), extension, new Uploaded() {
                @Override
                public void onUploaded(final String url) {
                    if (isLocal(message.getFlingThumbnailUrl())) {
                        upload(message.getId(), message.getFlingThumbnailUrl(), ".jpg", new Uploaded() {
                            @Override
                            public void onUploaded(String thumbnail) {
                                ArchiveDatabase.sendUploadedFling(message, url, thumbnail);
                                uploading.remove(message.getId());
                            }
                        });
                    } else {
                        ArchiveDatabase.sendUploadedFling(message, url, message.getFlingThumbnailUrl());
                        uploading.remove(message.getId());
                    }
                }
            });
        } else {
            ArchiveDatabase.sendUploadedFling(message, message.getUrl(), message.getFlingThumbnailUrl());
        }
    }

    private static boolean isLocal(String path) {
        return path != null && !path.startsWith("http");
    }

    private interface Uploaded {
        void onUploaded(String url);
    }

    /**
     * Asks for an upload slot and posts the file to it; on failure the message stays unsent, for
     * the next resend.
     */
    private static void upload(final Long id, final String path, String extension, final Uploaded uploaded) {
        ApiClient.requestUploadLocation(extension, new Callback<UploadsResponseModel>() {
            @Override
            public void success(final UploadsResponseModel model, Response response) {
                UploadsResponseModel.StaticFields fields = model.getUploads().getStaticFields();
                ApiClient.uploadFile(model.getUploads().getUrl(), new TypedString(fields.getKey()),
                        new TypedString("multipart/form-data"), new TypedString(fields.getAcl()),
                        new TypedString(fields.getAWSAccessKeyId()), new TypedString(fields.getPolicy()),
                        new TypedString(fields.getSignature()), new TypedFile("file", new File(path)), new Callback<Object>() {
                            @Override
                            public void success(Object o, Response response) {
                                uploaded.onUploaded(model.getUploads().getFinalLocation());
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                uploading.remove(id);
                                error.printStackTrace();
                            }
                        });
            }

            @Override
            public void failure(RetrofitError error) {
                uploading.remove(id);
                error.printStackTrace();
            }
        });
    }
}
