/*
 * Maps the answer to an upload slot request into Uploads and its StaticFields. Every value is set
 * only by deserialization and has no setter.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An upload slot: the form upload URL, the fields the form must carry and the URL the file has
 * once uploaded.
 */
public class UploadsResponseModel {

    /**
     * Null if the response lacks an uploads object, so check it before reading the url or the
     * fields.
     */
    @Expose
    private Uploads uploads;

    public Uploads getUploads() {
        return uploads;
    }

    public static class Uploads {

        @Expose
        private String url;
        @Expose
        private String finalLocation;
        @Expose
        private StaticFields staticFields;

        public String getUrl() {
            return url;
        }

        public String getFinalLocation() {
            return finalLocation;
        }

        public StaticFields getStaticFields() {
            return staticFields;
        }
    }

    public static class StaticFields {

        /**
         * key, acl, policy and signature are sent unchanged as form values along with the file to
         * the slot's url.
         */
        @Expose
        private String key;
        @Expose
        private String acl;
        @Expose
        @SerializedName("AWSAccessKeyId")
        private String awsAccessKeyId;
        @Expose
        private String policy;
        @Expose
        private String signature;

        public String getKey() {
            return key;
        }

        public String getAcl() {
            return acl;
        }

        public String getAWSAccessKeyId() {
            return awsAccessKeyId;
        }

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return signature;
        }
    }
}
