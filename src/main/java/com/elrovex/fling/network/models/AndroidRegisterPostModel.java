/*
 * Builds the push registration body by writing the id into a Devices object created with the
 * model, so devices is never null.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Push registration body: {"devices": {"id": <GCM registration id>}}.
 */
public class AndroidRegisterPostModel {

    @Expose
    private Devices devices = new Devices();

    public AndroidRegisterPostModel(String registrationId) {
        devices.id = registrationId;
    }

    public static class Devices {

        @Expose
        private String id;
    }
}
