package com.elrovex.fling.data.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * The current user's own account data: the row kept in the dbregistrationdata table and the
 * "users" object of the API. Column names are the field names, which is what
 * DatabaseHelper.restoreUserManually reads back. The values are boxed, so a fresh instance sent as
 * an update carries only the fields that were set.
 */
public class DBRegistrationData {

    @DatabaseField(id = true)
    private Integer id;

    @DatabaseField
    private String email;

    @DatabaseField
    private String username;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private Integer numberOfFlings;

    @DatabaseField
    private Integer totalNewFollowersCount;

    @DatabaseField
    private String jid;

    @DatabaseField
    private String dob;

    @DatabaseField
    private String gender;

    @DatabaseField
    private String color;

    @DatabaseField
    private Boolean reactionsEnabled;

    /**
     * Stored as a Java-serialized Location.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Location location;

    /**
     * Sent to the API when registering or changing it, never stored.
     */
    private String password;

    /**
     * What the log-in and sign-up screens hold while the user is on them. transient keeps them out
     * of the API data.
     */
    private transient String emailLogin;

    private transient String passwordLogin;

    private transient Long dobMilis;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Integer getNumberOfFlings() {
        return numberOfFlings;
    }

    public void setNumberOfFlings(int numberOfFlings) {
        this.numberOfFlings = numberOfFlings;
    }

    public Integer getTotalNewFollowersCount() {
        return totalNewFollowersCount;
    }

    public void setTotalNewFollowersCount(int totalNewFollowersCount) {
        this.totalNewFollowersCount = totalNewFollowersCount;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getReactionsEnabled() {
        return reactionsEnabled;
    }

    public void setReactionsEnabled(boolean reactionsEnabled) {
        this.reactionsEnabled = reactionsEnabled;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmailLogin() {
        return emailLogin;
    }

    public void setEmailLogin(String emailLogin) {
        this.emailLogin = emailLogin;
    }

    public String getPasswordLogin() {
        return passwordLogin;
    }

    public void setPasswordLogin(String passwordLogin) {
        this.passwordLogin = passwordLogin;
    }

    /**
     * The birthday picked on the sign-up screen, in milliseconds; 0 while none was picked.
     */
    public long getDobMilis() {
        return dobMilis != null ? dobMilis : 0;
    }

    public void setDobMilis(Long dobMilis) {
        this.dobMilis = dobMilis;
    }
}
