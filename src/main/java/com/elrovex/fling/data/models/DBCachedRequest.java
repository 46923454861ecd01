package com.elrovex.fling.data.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * A failed request kept for CachedRequestManager to send again: the full URL, the method code
 * (1 = POST, 2 = PUT, 3 = DELETE) and the JSON body.
 */
public class DBCachedRequest {

    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField(canBeNull = false)
    private String url;

    @DatabaseField(canBeNull = false)
    private int httpMethod;

    @DatabaseField(dataType = DataType.LONG_STRING)
    private String body;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
