/*
 * Maps the current-user response. Its User type is also the users part of the sign-in and sign-up
 * answer, so changing its fields affects both responses.
 */
package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * The signed-in user: {"users": {"id", "email", "first_name", "dob", "jid", "number_of_flings"}}.
 */
public class UserGetResponseModel {

    @Expose
    private User users;

    public User getUsers() {
        return users;
    }

    public static class User {

        /**
         * id and numberOfFlings are Integer, so a missing key gives null, and unboxing that to an
         * int throws.
         */
        @Expose
        private Integer id;
        @Expose
        private String email;
        @Expose
        private String firstName;
        /**
         * dob is kept as the raw string the server sends, so callers parse it themselves.
         */
        @Expose
        private String dob;
        @Expose
        private String jid;
        @Expose
        private Integer numberOfFlings;

        public Integer getId() {
            return id;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getDob() {
            return dob;
        }

        public String getJid() {
            return jid;
        }

        public Integer getNumberOfFlings() {
            return numberOfFlings;
        }
    }
}
