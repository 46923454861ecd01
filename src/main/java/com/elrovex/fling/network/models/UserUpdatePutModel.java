package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * Profile update body: {"users": {...}}. A null value is left out of the JSON and so keeps the
 * server's value; a password change sends the new and the current password.
 */
public class UserUpdatePutModel {

    @Expose
    private Users users = new Users();

    public UserUpdatePutModel(String firstName, String email, String password, String currentPassword, String dob,
                              Location location, Integer numberOfFlings) {
        users.firstName = firstName;
        users.email = email;
        users.password = password;
        users.currentPassword = currentPassword;
        users.dob = dob;
        users.location = location;
        users.numberOfFlings = numberOfFlings;
    }

    public static class Users {

        @Expose
        private String firstName;
        @Expose
        private String email;
        @Expose
        private String password;
        @Expose
        private String currentPassword;
        @Expose
        private String dob;
        @Expose
        private Location location;
        @Expose
        private Integer numberOfFlings;
    }
}
