package com.elrovex.fling.data.models;

import com.google.gson.annotations.SerializedName;

/**
 * An upload slot. The request carries only the file extension; the answer says where to post the
 * file as a form (url, with fields as the form fields) and where the file is served from
 * afterwards (finalLocation).
 */
public class Upload {

    private String ext;

    private String url;

    private String finalLocation;

    private Fields fields;

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public String getFinalLocation() {
        return finalLocation;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * The form fields that go before the file.
     */
    public static class Fields {

        private String key;

        private String acl;

        @SerializedName("AWSAccessKeyId")
        private String awsAccessKeyId;

        private String policy;

        private String signature;

        public String getKey() {
            return key;
        }

        public String getAcl() {
            return acl;
        }

        public String getAwsAccessKeyId() {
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
