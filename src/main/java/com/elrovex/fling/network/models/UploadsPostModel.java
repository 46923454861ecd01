package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Asks for an upload slot for a file with the given extension: {"uploads": {"ext": ".jpg"}}.
 */
public class UploadsPostModel {

    @Expose
    private Uploads uploads = new Uploads();

    public UploadsPostModel(String ext) {
        uploads.ext = ext;
    }

    public static class Uploads {

        @Expose
        private String ext;
    }
}
