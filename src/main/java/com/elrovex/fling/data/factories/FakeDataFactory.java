/*
 * Builds in-memory notification, user and fling objects filled with placeholder values, without
 * touching the database. getFakeNotifications walks a range of ids, picks a notification builder
 * for each id by divisibility, and marks each item read or unread by its id. Each builder pairs a
 * newly made user with a fling whose id is random in 1..1999 and stamps a random past creation
 * time. A separate no-argument getFakeFling returns one fixed image fling with a media object.
 */
package com.elrovex.fling.data.factories;

import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBMedia;
import com.elrovex.fling.data.models.DBNotificationModel;
import com.elrovex.fling.data.models.DBUniversalNotificationPayload;
import com.elrovex.fling.data.models.DBUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FakeDataFactory {

    /**
     * Produces amount + 1 items, because the loop includes both startPoint and startPoint +
     * amount. For startPoint 0 and amount 10, ids 0, 3, 6 and 9 become follower items, 4 and 8
     * become reaction items, and 1, 2, 5, 7 and 10 become reaction-viewed items; the
     * divisible-by-3 test runs first, so 12 would be a follower item.
     */
    public static List<DBNotificationModel> getFakeNotifications(int startPoint, int amount) {
        List<DBNotificationModel> mocks = new ArrayList<>();

        DBNotificationModel item;

        int endValue = startPoint + amount;
        for (int i = startPoint; i <= endValue; i++) {
            if (i % 3 == 0) {
                item = getFakeFollower(i);
            } else if (i % 4 == 0) {
                item = getFakeReaction(i);
            } else if (i % 4 == 0) {
                item = getFakeReflung(i);
            } else {
                item = getFakeReactionViewed(i);
            }

            // Ids up to 15 stay unread with a null read time and later ids are read as of now, so
            // with startPoint 0 the first 16 items are unread.
            if (i <= 15) {
                item.setReadAt(null);
            } else {
                item.setReadAt(new Date());
            }

            mocks.add(item);
        }
    
        return mocks;
    }

    /**
     * Each builder puts the generated user in a different payload field: follower here, reflinger
     * in getFakeReflung, and user for both reaction kinds.
     */
    public static DBNotificationModel getFakeFollower(int id) {
        DBNotificationModel fake = new DBNotificationModel("FollowerNotification");
        fake.setCreatedAt(getRandomDateInThePast());

        DBUniversalNotificationPayload fakePayload = new DBUniversalNotificationPayload();
        fakePayload.setFling(getFakeFling(getRandomNumber(1, 2000)));
        fakePayload.setFollower(getFakeUser(id));

        fake.setPayload(fakePayload);
        return fake;
    }

    public static DBNotificationModel getFakeReflung(int id) {
        DBNotificationModel fake = new DBNotificationModel("ReflungNotification");
        fake.setCreatedAt(getRandomDateInThePast());

        DBUniversalNotificationPayload fakePayload = new DBUniversalNotificationPayload();
        fakePayload.setFling(getFakeFling(getRandomNumber(1, 2000)));
        fakePayload.setReflinger(getFakeUser(id));

        fake.setPayload(fakePayload);
        return fake;
    }

    public static DBNotificationModel getFakeReaction(int id) {
        DBNotificationModel fake = new DBNotificationModel("ReactionReceivedNotification");
        fake.setCreatedAt(getRandomDateInThePast());

        DBUniversalNotificationPayload fakePayload = new DBUniversalNotificationPayload();
        fakePayload.setFling(getFakeFling(getRandomNumber(1, 2000)));
        fakePayload.setUser(getFakeUser(id));

        fake.setPayload(fakePayload);
        return fake;
    }

    public static DBNotificationModel getFakeReactionViewed(int id) {
        DBNotificationModel fake = new DBNotificationModel("ReactionSeenNotification");
        fake.setCreatedAt(getRandomDateInThePast());

        DBUniversalNotificationPayload fakePayload = new DBUniversalNotificationPayload();
        fakePayload.setFling(getFakeFling(getRandomNumber(1, 2000)));
        fakePayload.setUser(getFakeUser(id));

        fake.setPayload(fakePayload);
        return fake;
    }

    /**
     * The long id is narrowed to int, so ids beyond int range wrap; every fake user has
     * isFollowing false and isFollowingMe true.
     */
    public static DBUser getFakeUser(long fakeId) {
        DBUser fake = new DBUser();

        fake.setId((int) fakeId);
        fake.setFirstName("Jon " + fakeId);
        fake.setIsFollowing(false);
        fake.setIsFollowingMe(true);

        return fake;
    }

    /**
     * Every fling made here reports 10 reactions with 1 unseen and has no media attached.
     */
    private static DBFling getFakeFling(long fakeId) {
        DBFling fake = new DBFling();
        fake.setId((int) fakeId);
        fake.setTotalReactionsCount(10);
        fake.setTotalUnseenReactionsCount(1);
        return fake;
    }

    /**
     * Steps back from now by 0 to 59 minutes, 0 to 11 hours and 0 to 11 months, so the result is
     * at most 11 months, 11 hours and 59 minutes before now.
     */
    private static Date getRandomDateInThePast() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, getRandomNumber(0, 60) * -1);
        calendar.add(Calendar.HOUR, getRandomNumber(0, 12) * -1);
        calendar.add(Calendar.MONTH, getRandomNumber(0, 12) * -1);

        return calendar.getTime();
    }

    /**
     * Returns a value from min inclusive to max exclusive, so (0, 60) gives 0..59; max must exceed
     * min or Random.nextInt throws IllegalArgumentException. A new Random is created on every
     * call.
     */
    private static int getRandomNumber(int min, int max) {
        Random r = new Random();
        return r.nextInt(max - min) + min;
    }

    /**
     * The thumbnails map holds only the key thumbnails, not DBMedia.PROGRESSIVE_KEY, so
     * getProgressiveUrl on this fling returns null.
     */
    public static DBFling getFakeFling() {
        DBFling dbFling = new DBFling();
        dbFling.setId(100);

        DBMedia dbMedia = new DBMedia();
        dbMedia.setType("Image");

        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("thumbnails","http://photos.example/images/photo.jpg");

        dbMedia.setThumbnails(stringHashMap);
        dbMedia.setUrl("http://photos.example/images/photo.jpg");
        dbFling.setMedia(dbMedia);

        return dbFling;
    }
}
