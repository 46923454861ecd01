package com.elrovex.fling.data.models;

/**
 * A report reason: the text shown and the uuid sent with the report.
 */
public class Reason {

    private String name;

    private String uuid;

    public Reason(String name, String uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }
}
