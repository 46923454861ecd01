/*
 * Builds the sign-up body in one step. The constructor copies all six arguments into a
 * Registrations object created with the model, and that object is serialized as the nested JSON.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Sign-up body: {"registrations": {"email", "password", "first_name", "dob" (yyyy-MM-dd),
 * "gender", "location": {"lat", "lng"}}}.
 */
public class RegistrationsPostModel {

    @Expose
    private Registrations registrations = new Registrations();

    public RegistrationsPostModel(String email, String password, String firstName, String dob, String gender, Location location) {
        registrations.email = email;
        registrations.password = password;
        registrations.firstName = firstName;
        // dob is not checked or reformatted here, so the caller must already pass a yyyy-MM-dd
        // string.
        registrations.dob = dob;
        registrations.gender = gender;
        // The Location is stored by reference, so changing it before serialization changes the
        // body.
        registrations.location = location;
    }

    public static class Registrations {

        @Expose
        private String email;
        @Expose
        private String password;
        @Expose
        private String firstName;
        @Expose
        private String dob;
        @Expose
        private String gender;
        @Expose
        private Location location;
    }
}
