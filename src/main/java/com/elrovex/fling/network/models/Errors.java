package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/**
 * An error body: messages by field, e.g. {"errors": {"email": ["has already been taken"]}}. Errors
 * that belong to no field come under "base".
 */
public class Errors {

    @Expose
    private Map<String, List<String>> errors;

    public Map<String, List<String>> getErrors() {
        return errors;
    }
}
