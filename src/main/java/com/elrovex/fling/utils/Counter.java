/*
 * Keeps usage tallies in two groups. Static counts of photo, video and text flings viewed, deleted
 * and reported are bumped by a numeric code and zeroed by reset. Per-instance counts of profile
 * edits live on a lazily created shared instance. clearSessionCounter drops that instance, so the
 * next getInstance starts the edit counts at zero, while the static view counts are cleared only
 * by reset.
 */
package com.elrovex.fling.utils;

public class Counter {
    private static Counter counter;
    /**
     * These are static, so they do not belong to the shared instance and survive
     * clearSessionCounter.
     */
    public static int photoFlingsViewed, videoFlingsViewed, textFlingsViewed, flingsDeleted, flingsReported;

    private int birthdayChanged;
    private int emailChanged;
    private int flingReachChanged;
    private int nameChanged;

    public static Counter getInstance() {
        if (counter == null) {
            counter = new Counter();
        }
        return counter;
    }

    /**
     * Codes outside 0 to 4 match no case and change nothing.
     */
    public static void increment(int counterAttribute) {
        // 0 photos viewed, 1 videos viewed, 2 texts viewed, 3 flings deleted, 4 flings reported
        switch (counterAttribute) {
            case 0: photoFlingsViewed++; break;
            case 1: videoFlingsViewed++; break;
            case 2: textFlingsViewed++; break;
            case 3: flingsDeleted++; break;
            case 4: flingsReported++; break;
        }
    }

    public static void reset() {
        photoFlingsViewed = 0;
        videoFlingsViewed = 0;
        textFlingsViewed = 0;
        flingsDeleted = 0;
        flingsReported = 0;
    }

    public int getBirthdayChanged() {
        return birthdayChanged;
    }

    /**
     * Each of these setters takes no value and adds one to its count rather than assigning it.
     */
    public void setBirthdayChanged() {
        this.birthdayChanged++;
    }

    public int getEmailChanged() {
        return emailChanged;
    }

    public void setEmailChanged() {
        this.emailChanged++;
    }

    public int getFlingReachChanged() {
        return flingReachChanged;
    }

    public void setFlingReachChanged() {
        this.flingReachChanged++;
    }

    public int getNameChanged() {
        return nameChanged;
    }

    public void setNameChanged() {
        this.nameChanged++;
    }

    /**
     * Only the per-instance edit counts are lost here; the static counts keep their values.
     */
    public static void clearSessionCounter() {
        counter = null;
    }
}
