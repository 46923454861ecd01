/*
 * Sends text, image and video flings and reactions, and keeps the local fling table in step with
 * the server. A send builds a DBMedia and DBFling under a negative temporary id. It saves the
 * media through FlingDownloader2, stores the fling locally and posts a profile-feed event. Then it
 * uploads: media is sent to cloud storage at a location the API hands out, and the fling is
 * created with the final URL. On success the temporary row is swapped for the server's fling; text
 * skips the cloud step, and reactions are never stored locally. Deletes, views, reflings and
 * reports change local rows at once, queue API calls with CachingCallback, and notify screens over
 * EventBus.
 */
package com.elrovex.fling.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tumblr.remember.Remember;
import com.elrovex.fling.R;
import com.elrovex.fling.app.FlingApp;
import com.elrovex.fling.app.events.FlingFeedChanged;
import com.elrovex.fling.app.events.ProfileFlingFeedChangedEvent;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.DBReaction;
import com.elrovex.fling.data.models.UniversalFlingApiModel;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.features.misc.DialogManager;
import com.elrovex.fling.features.misc.flindDownloader.FlingDownloader2;
import com.elrovex.fling.network.api.CloudStorageApi;
import com.elrovex.fling.network.api.FlingApi;
import com.elrovex.fling.utils.Counter;
import com.elrovex.fling.utils.FileUtils;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.utils.helpers.RememberHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All members are static with no fields; shared state lives in the Remember key for temporary ids
 * and in the database reached through FlingApp.getDbHelper().
 */
public class FlingManager {

    /**
     * Returns the locally stored fling with its temporary id right away; the upload runs through
     * callbacks, and on success the database row is replaced but this returned object is not.
     */
    public static DBFling sendTextFling(String text) {

        DBMedia media = new DBMedia();
        media.setType("Text");
        media.setText(text);
        media.setState(DBMedia.STATE_SENDING);
        media.setOrientation("up");
        // Text media always sits at y 0, while the image and video paths take the caller's y.
        media.setY(0d);

        DBFling fling = new DBFling();
        fling.setId(generateIdForOutgoingFling());
        // Fling and media share the temporary id, so the same number keys the database row and the
        // saved media file.
        media.setId(fling.getId());
        fling.setMedia(media);
        fling.setCreatedAt(new Date(System.currentTimeMillis()));
        // The personal feed must be added before create, so that the stored row already shows up
        // in the user's own feed.
        setFlingAsPersonal(fling);

        // The row has to exist before uploadTextFling starts, because its success callback deletes
        // this exact fling.
        FlingApp.getDbHelper().getFlingDao().create(fling);

        FlingDownloader2.saveTextFlingAsFile(fling);
        notifyProfileFlingFeedChanged(false);

        uploadTextFling(fling);

        return fling;
    }

    /**
     * Shared by sendImageFling and the bitmap sendReaction; video paths build the same fields
     * inline but with type "Video".
     */
    private static DBMedia prepareMedia(final String caption, final Double y) {
        DBMedia media = new DBMedia();
        media.setType("Image");
        media.setText(caption);
        media.setState(DBMedia.STATE_SENDING);
        media.setOrientation("up");
        media.setY(y);
        return media;
    }

    /**
     * This function is not synchronized!
     */
    public static DBFling sendImageFling(Bitmap bitmap, final String caption, final Double y) {
        // Returns null if preparing or saving the bitmap throws IOException; create comes after
        // those steps, so nothing is stored in the database on that path.
        DBFling fling = null;
        try {

            fling = new DBFling();
            fling.setMedia(prepareMedia(caption, y));
            fling.setId(generateIdForOutgoingFling());
            fling.getMedia().setId(fling.getId());
            fling.setCreatedAt(new Date(System.currentTimeMillis()));

            // The parameter is replaced by FileUtils' result, and only that result is saved to
            // disk.
            bitmap = FileUtils.prepareBitmap(bitmap);

            // The file must be saved under the fling's id before uploading, because
            // uploadMediaFling's callback finds it again with getFile(fling).
            FlingDownloader2.getInstance().saveTempFling(fling.getId(), bitmap);

            setFlingAsPersonal(fling);

            FlingApp.getDbHelper().getFlingDao().create(fling);
            notifyProfileFlingFeedChanged(false);

            //upload fling
            uploadMediaFling(fling);

        } catch (IOException e) {
            e.printStackTrace();
            fling = null;
        }
        return fling;
    }

    /**
     * The reaction is never written to the fling table. Its file is kept under its internal id
     * until upload, and an IOException is only printed, so the caller cannot tell that the send
     * failed.
     */
    public static void sendReaction(final Bitmap bitmap, final String caption, final Double y, Integer flingId, int feed) {

        try {

            DBReaction reaction = new DBReaction();
            reaction.setFling_id(flingId);
            reaction.setMedia(prepareMedia(caption, y));
            reaction.setInternalIdUsedForStorage(generateIdForOutgoingFling()); //negative ID, distinct from flings on server

            // The media id mirrors the internal storage id, just as for outgoing flings.
            reaction.getMedia().setId(reaction.getInternalIdUsedForStorage());

            FlingDownloader2.getInstance().saveTempFling(reaction.getInternalIdUsedForStorage(), bitmap);

            //upload fling
            uploadReaction(reaction, feed);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the bitmap version, except that the media is typed "Video" and the file at
     * pathToVideo is handed to saveTempFling under the reaction's internal id.
     */
    public static void sendReaction(final String pathToVideo, final String caption, final Double y, Integer flingId, int feed) {

        try {

            File receivedFile = new File(pathToVideo);

            DBReaction reaction = new DBReaction();
            reaction.setFling_id(flingId);

            DBMedia media = new DBMedia();
            media.setType("Video");
            media.setText(caption);
            media.setState(DBMedia.STATE_SENDING);
            media.setOrientation("up");
            media.setY(y);

            reaction.setMedia(media);
            reaction.setInternalIdUsedForStorage(generateIdForOutgoingFling());
            reaction.getMedia().setId(reaction.getInternalIdUsedForStorage());

            FlingDownloader2.getInstance().saveTempFling(reaction.getInternalIdUsedForStorage(), receivedFile);

            //upload fling
            uploadReaction(reaction, feed);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on IOException from saveTempFling; setFlingAsPersonal runs before the id is
     * set, which is harmless because the id only has to exist before the save and create steps.
     */
    public static DBFling sendVideoFling(String absolutePath, final String message, final Double y) {
        DBFling fling = null;
        try {

            File receivedFile = new File(absolutePath);

            DBMedia media = new DBMedia();
            media.setType("Video");
            media.setText(message);
            media.setState(DBMedia.STATE_SENDING);
            media.setOrientation("up");
            media.setY(y);

            fling = new DBFling();
            fling.setMedia(media);
            fling.setCreatedAt(new Date(System.currentTimeMillis()));
            setFlingAsPersonal(fling);

            fling.setId(generateIdForOutgoingFling());
            fling.getMedia().setId(fling.getId());

            // If this throws, create below is skipped, so a failed save leaves no row behind.
            FlingDownloader2.getInstance().saveTempFling(fling.getId(), receivedFile);

            FlingApp.getDbHelper().getFlingDao().create(fling);
            notifyProfileFlingFeedChanged(false);

            //upload fling
            uploadMediaFling(fling);

        } catch (IOException e) {
            e.printStackTrace();
            fling = null;
        }
        return fling;
    }

    /**
     * Outgoing flings as seen by the user only and not yet uploaded to api have ID's from -1 going down with each additional item
     * @return ID for new outgoing fling
     */
    private static Integer generateIdForOutgoingFling()
    {
        //get last assigned temp id. Will be equal to -1 if none were assigned.
        Integer id = Remember.getInt("CURRENT_ID_FOR_OUTGOING_FLINGS", -1);
        // The stored value counts down on each call: with nothing stored the call returns -1 and
        // stores -2, and the next call returns -2 and stores -3. Ids therefore stay negative and
        // never clash with positive server ids.
        Remember.putInt("CURRENT_ID_FOR_OUTGOING_FLINGS", id - 1);
        return id;
    }

    /**
     * Package-private. The media is posted directly with no cloud step, and failure is ignored, so
     * the temporary negative-id row stays in the database in the sending state.
     */
    static void uploadTextFling(final DBFling fling) {

        //create fling remotely
        FlingApi.createFling(fling.getMedia(), new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(UniversalFlingApiModel flingApiModel, Response response) {

                //delete local temporary fling
                FlingApp.getDbHelper().getFlingDao().delete(fling);

                // The server's fling gets the personal feed so that profile queries find it in
                // place of the removed temporary one.
                setFlingAsPersonal(flingApiModel.getFling());

                //overwrite just sent fling
                FlingApp.getDbHelper().getFlingDao().create(flingApiModel.getFling());
                notifyProfileFlingFeedChanged(false);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Chain of three calls: request an upload slot by extension, push the file to cloud storage,
     * then create the reaction for the given feed. Each failure callback is empty, so a failed
     * step simply ends the chain.
     */
    private static void uploadReaction(final DBReaction reaction, final int feed) {

        Callback<UniversalFlingApiModel> callback = new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(final UniversalFlingApiModel universalFlingApiModel, Response response) {

                // Looks up the file by the same internal id that sendReaction used for
                // saveTempFling.
                final File reactionFile = FlingDownloader2.getInstance().getFile(reaction.getInternalIdUsedForStorage());

                //upload to cloud
                CloudStorageApi.upload(universalFlingApiModel.getUploads(), reactionFile, reaction.getMedia().getType(), new Callback<Response>() {
                    @Override
                    public void success(final Response response, Response response2) {

                        // The final URL comes from the first response's uploads, captured by the
                        // outer callback, and must be set before createReaction so the request
                        // carries it.
                        reaction.getMedia().setUrl(universalFlingApiModel.getUploads().getFinalLocation());

                        //upload fling to our rest
                        FlingApi.createReaction(reaction, new Callback<UniversalFlingApiModel>() {

                            @Override
                            public void success(UniversalFlingApiModel universalFlingApiModel, Response response) {
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        }, feed);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        };

        // Picks the extension from the media type. An Image gives ".webp" when SDK_INT is above 16
        // (for example 17) and ".jpg" at 16 or below; a Video gives ".mp4"; any other type leaves
        // ext null.
        String ext = null;
        if (reaction.getMedia().getType().equals("Image")) {
            if (Build.VERSION.SDK_INT > 16)
                ext = ".webp";
            else
                ext = ".jpg";
        } else if (reaction.getMedia().getType().equals("Video"))
            ext = ".mp4";

        FlingApi.uploadFile(ext, callback);
    }

    /**
     * Unlike uploadReaction, any type other than "Video" is treated as an image here, so it gets
     * ".webp" or ".jpg".
     */
    static void uploadMediaFling(final DBFling fling) {

        //decide on uploaded file type
        boolean isVideo = fling.getMedia().getType().equals("Video");
        String ext = null;
        if (!isVideo) {
            if (Build.VERSION.SDK_INT > 16)
                ext = ".webp";
            else
                ext = ".jpg";
        } else
            ext = ".mp4";

        //request upload location
        FlingApi.uploadFile(ext, new Callback<UniversalFlingApiModel>() {
            @Override
            public void success(final UniversalFlingApiModel universalFlingApiModel, Response response) {

                // Looks up the file saved under the fling's temporary id; if it is null, no upload
                // happens and the local fling stays in its sending state.
                final File imageFile = FlingDownloader2.getInstance().getFile(fling);

                if (imageFile != null) {

                    //upload to cloud
                    CloudStorageApi.upload(universalFlingApiModel.getUploads(), imageFile, fling.getMedia().getType(), new Callback<Response>() {
                        @Override
                        public void success(final Response response, Response response2) {

                            // The URL is set on the in-memory media before createFling, so the
                            // create request sends the cloud location.
                            fling.getMedia().setUrl(universalFlingApiModel.getUploads().getFinalLocation());

                            //upload fling to our rest
                            FlingApi.createFling(fling.getMedia(), new Callback<UniversalFlingApiModel>() {

                                @Override
                                public void success(UniversalFlingApiModel flingApiModel, Response response) {

                                    // Updates the saved media record, still keyed by the temporary
                                    // id, with the final URL before the temporary row is deleted
                                    // below.
                                    FlingDownloader2.getInstance().updateTempFlingWithFinalUrl(fling.getId(), fling.getMedia().getUrl());

                                    // As in uploadTextFling, the server copy is marked personal
                                    // before it replaces the temporary row.
                                    setFlingAsPersonal(flingApiModel.getFling());

                                    //delete just sent fling from local database
                                    FlingApp.getDbHelper().getFlingDao().delete(fling);

                                    //save new fling to database (from direct api response)
                                    FlingApp.getDbHelper().getFlingDao().create(flingApiModel.getFling());
                                    notifyProfileFlingFeedChanged(false);
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                }
                            });
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Deletes fling remotely and locally
     */
    public static void deleteFling(int flingId, String tracking) {
        Counter.increment(3);
        FlingApi.deleteFling(flingId, tracking, new CachingCallback<>(3));
        // Local deletion runs right after the request is queued and does not wait for the server's
        // response.
        deleteFlingLocally(flingId);
    }

    /**
     * Deletes fling locally
     */
    private static void deleteFlingLocally(int flingId) {
        // Both caught exceptions are only printed, so callers never see a failed local delete.
        try {
            DBFling fling = FlingApp.getDbHelper().getFlingDao().queryForId(flingId);

            // The fling row is removed first, so the conditional media and user deletes that
            // follow no longer see it as a reference.
            FlingApp.getDbHelper().getFlingDao().delete(fling);
            FlingApp.getDbHelper().getMediaDao().deleteIfNotUsed(fling.getMedia());
            FlingApp.getDbHelper().getUserDao().deleteIfEmpty(fling.getSender());
            FlingApp.getDbHelper().getUserDao().deleteIfEmpty(fling.getReflinger());
        }
        catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes fling from given feed locally.
     * If "this" is the last feed, delete the fling completely.
     * @param fling item to be deleted
     * @param feed "this" feed
     */
    public static void deleteFlingFromFeedLocally(DBFling fling, int feed) {
        // With feeds [personal, world] and feed world, only world is removed and the row is
        // updated. With feeds [world] alone, or when the feed is not in the list at all, the whole
        // fling is deleted locally.
        if (fling.getFeeds().contains(feed) && fling.getFeeds().size() > 1) {
            fling.removeFeed(feed);
            FlingApp.getDbHelper().getFlingDao().update(fling);
        }
        else {
            deleteFlingLocally(fling.getId());
        }
    }

    /**
     *
     * Mark fling as viewed, make PUT api call if fling has a server ID and update locally
     * @param fling to be viewed
     * @param tracking tracking string associated with fling
     * @param notifyMainFeeds notify main feeds when a fling from them is seen for the first time
     */
    public static void flingViewed(@NonNull DBFling fling, String tracking,
            boolean notifyMainFeeds) {

        // A null seen flag counts as not seen.
        final boolean isSeen = (fling.getIsSeen() != null && fling.getIsSeen()) ? true : false;
        // Flings with temporary negative ids, which are not on the server yet, only get the local
        // update and no API call.
        boolean hasId = fling.getId() > 0;
        String firsts = "true";

        // Example: the first view of an unseen fling with id 57 stores the seen flag and sends
        // firsts "true"; a second view sends "false", skips the database update and posts no
        // event.
        if (isSeen) {
            firsts = "false";
        }
        else {
            fling.setIsSeen(true);
            FlingApp.getDbHelper().getFlingDao().update(fling);
        }

        if (hasId) {
            FlingApi.updateFling(fling.getId(), tracking, firsts, new CachingCallback<>(2));
        }

        // if the user sees the fling first time in any of main feeds, notify
        boolean fromMainFeeds = fling.containsFeed(DBFling.TYPE_WORLD_FEED) || fling.containsFeed(DBFling.TYPE_FOLLOWING_FEED);

        // if we do not need to notify feeds, do not post event
        if (notifyMainFeeds && fromMainFeeds && !isSeen) {
            EventBus.getDefault().post(new FlingFeedChanged());
        }
    }

    /**
     * The flag and count are updated locally before the API call, with no rollback if the call
     * fails. A feedLocation of FeedFragment.TAB_WORLD or TAB_FOLLOWING is logged as World or
     * Following feed, and anything else as public profile.
     */
    public static void reflingFling(DBFling fling, int feedLocation, Context activityContext) {
        fling.setAlreadyReflung(true);
        fling.setReflingsCount(fling.getReflingsCount() + 1);

        FlingApp.getDbHelper().getFlingDao().update(fling);
        FlingApi.reflingFling(fling.getId(), new CachingCallback<>(1));
        // Only this method passes true to the profile event; the send and upload paths pass false.
        notifyProfileFlingFeedChanged(true);

        if (feedLocation == FeedFragment.TAB_WORLD)
            Mixpanel.reflingEvent(FlingApp.getContext(), "World Feed - Fling Reflung", fling);
        else if (feedLocation == FeedFragment.TAB_FOLLOWING)
            Mixpanel.reflingEvent(FlingApp.getContext(), "Following Feed - Fling Reflung", fling);
        else
            Mixpanel.reflingEvent(FlingApp.getContext(), "Public Profile - Fling Reflung", fling);

        //refling first time ?
        if (RememberHelper.isFirstTime("REFLINGING_FIRST_TIME")) {
            // The dialog is attached to the caller's activity context, while the strings come from
            // the application context; cancelling is the dialog's only action.
            DialogManager.show(activityContext,
                    FlingApp.getContext().getResources().getString(R.string.refling_dialog),
                    FlingApp.getContext().getResources().getString(R.string.got_it),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }
    }

    public static void deleteFlings(String tracking, Integer[] exceptIds, Integer[] includeIds) {
    }

    /**
     * Unlike deleteFling, this also posts a feed-changed event after the local delete.
     */
    public static void reportFling(int flingId, String tracking, String uuid, String description) {
        Counter.increment(4);
        FlingApi.reportFling(flingId, tracking, uuid, description, new CachingCallback<>(1));
        deleteFlingLocally(flingId);

        notifyFlingFeedChanged();
    }

    public static void reportFlings(ArrayList<Integer> flingIds) {
    }

    public static void deleteExpiredFlings() {
        // The query and deletes run off the calling thread; the event is posted from this
        // background thread only after every expired fling has been handled.
        Thread deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {

                List<DBFling> list = FlingApp.getDbHelper().getFlingDao().queryForExpired();

                for (DBFling fling : list) {//delete locally only, without the "delete" api call
                    deleteFlingLocally(fling.getId());
                }

                FlingManager.notifyFlingFeedChanged();
            }
        });

        deleteThread.start();
    }

    public static void updateMedia(DBMedia media) {
        FlingApp.getDbHelper().getMediaDao().update(media);
    }

    /**
     * These overloads only forward their arguments to the DAO's queryForFeed.
     */
    public static List<DBFling> getLocalFlingFeed(int feedId) {
        return FlingApp.getDbHelper().getFlingDao().queryForFeed(feedId);
    }

    public static List<DBFling> getLocalFlingFeed(int feedId, boolean skipExpired) {
        return FlingApp.getDbHelper().getFlingDao().queryForFeed(feedId, skipExpired);
    }

    public static List<DBFling> getLocalFlingFeed(int feedId, boolean skipExpired, Long limit) {
        return FlingApp.getDbHelper().getFlingDao().queryForFeed(feedId, skipExpired, limit);
    }

    private static void notifyFlingFeedChanged() {
        EventBus.getDefault().post(new FlingFeedChanged());
    }

    /**
     * The flag is passed unchanged into the event.
     */
    private static void notifyProfileFlingFeedChanged(boolean b) {
        EventBus.getDefault().post(new ProfileFlingFeedChangedEvent(b));
    }

    /**
     * Marks the fling as belonging to the user's personal feed
     * @param fling to set the feed
     */
    private static void setFlingAsPersonal(DBFling fling) {
        // feed set in fling is used later to identify users flings
        fling.addFeed(DBFling.TYPE_PERSONAL_FEED);
    }

    /**
     * Returns null both when no row matches the fling's id and when the query throws SQLException.
     */
    @Nullable
    private static DBFling getLocalFling(DBFling fling) {
        DBFling localFling = null;

        try {
            localFling = FlingApp.getDbHelper().getFlingDao().queryForId(fling.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return localFling;
    }

    /**
     * Retain Flings local information if exist
     * @param fling to set the local data
     */
    public static void retainExistingProfileFlingData(DBFling fling) {
        // If a stored row with the same id exists, its seen flag and reflinger are copied onto the
        // given fling so those values carry over; otherwise the fling is left unchanged.
        try {
            DBFling existingFling = FlingApp.getDbHelper().getFlingDao().queryForId(fling.getId());

            if (existingFling != null) {

                fling.setIsSeen(existingFling.getIsSeen());
                fling.setReflinger(existingFling.getReflinger());
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
