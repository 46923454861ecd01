package com.elrovex.fling.data.models;

/**
 * The answer to the new-version request. android_announcement is null when there is nothing to
 * announce.
 */
public class AnnouncementModel {

    private AndroidAnnouncement android_announcement;

    public AndroidAnnouncement getAndroid_announcement() {
        return android_announcement;
    }

    public static class AndroidAnnouncement {

        private Integer id;

        private String title;

        private String body;

        /**
         * "force_upgrade" is shown on every launch.
         */
        private String type;

        private String ctaLink;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getType() {
            return type;
        }

        public String getCtaLink() {
            return ctaLink;
        }
    }
}
