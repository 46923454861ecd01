package com.elrovex.fling.network.models;

import com.google.gson.annotations.Expose;

/**
 * The media of a fling or reply: its type ("Image", "Video" or "Text"), URL, caption text, the
 * caption's vertical position and, for a video, a thumbnail URL.
 */
public class Media {

    @Expose
    private String type;
    @Expose
    private String url;
    @Expose
    private String text;
    @Expose
    private Double y;
    @Expose
    private String thumbnail;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
