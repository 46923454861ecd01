package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Body of a new public fling: {"flings": {"media": {...}, "location": {"lat", "lng"}}}. The server
 * picks the receivers around the location.
 */
public class FlingsCreatePostModel {

    @Expose
    private Flings flings = new Flings();

    public FlingsCreatePostModel(Media media, Location location) {
        flings.media = media;
        flings.location = location;
    }

    public static class Flings {

        @Expose
        private Media media;
        @Expose
        private Location location;
    }
}
