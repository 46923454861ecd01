/*
 * Maps one media item to an ORMLite row keyed by an integer id, holding its kind (text, video or
 * image), URLs, text, position and crop values, orientation, a serialized thumbnail map and a
 * state. getUrl prefers the WebP original over the plain URL, and getText strips emoji skin-tone
 * modifiers on each read. DBFling links to this row and looks up PROGRESSIVE_KEY in the thumbnails
 * map.
 */
package com.elrovex.fling.data.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.vdurmont.emoji.EmojiParser;

import java.util.HashMap;

public class DBMedia {

    /**
     * Thumbnail map key read by DBFling.getProgressiveUrl.
     */
    public static final String PROGRESSIVE_KEY = "progressive";

    /**
     * Values expected in type, compared case-sensitively by isText, isVideo and isImage.
     */
    public static final String TYPE_TEXT = "Text";
    public static final String TYPE_VIDEO = "Video";
    public static final String TYPE_IMAGE = "Image";

    /**
     * A value for the state field, which is written through setState and has no getter.
     */
    public static final int STATE_SENDING = 5;

    @DatabaseField(columnName = "id", canBeNull = false, id = true)
    private Integer id = null;

    @DatabaseField(columnName = "type", canBeNull = true)
    private String type = null;

    @DatabaseField(columnName = "webp_original_url", canBeNull = true)
    private String webpOriginalUrl = null;

    @DatabaseField(columnName = "url", canBeNull = true)
    private String url = null;

    @DatabaseField(columnName = "text", canBeNull = true)
    private String text = null;

    @DatabaseField(columnName = "y", canBeNull = true)
    private Double y = null;

    @DatabaseField(columnName = "crop_x", canBeNull = true)
    private Double cropX = null;

    @DatabaseField(columnName = "crop_y", canBeNull = true)
    private Double cropY = null;

    @DatabaseField(columnName = "orientation", canBeNull = true)
    private String orientation = null;

    /**
     * Stored as a serialized Java blob; a HashMap of String keys and values is Serializable, so
     * the map persists as it is.
     */
    @DatabaseField(columnName = "thumbnails", dataType = DataType.SERIALIZABLE, canBeNull = true)
    private HashMap<String, String> thumbnails = null;

    /**
     * Gson skips transient fields by default, so state is never filled from JSON and changes only
     * through setState.
     */
    @DatabaseField(columnName = "state", canBeNull = false)
    private transient int state = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the WebP original when one is set and url otherwise; setUrl changes only the
     * fallback, so after setUrl this can still return the WebP address.
     */
    public String getUrl() {
        return (webpOriginalUrl != null) ? webpOriginalUrl : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Drops emoji skin-tone modifiers on each read in the same way as DBChatMessage.getBody; a
     * null text stays null.
     */
    public String getText() {
        return (text != null)
                ? EmojiParser.parseToUnicode(EmojiParser.parseToAliases(text, EmojiParser.FitzpatrickAction.REMOVE))
                : null;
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

    public Double getCropX() {
        return cropX;
    }

    public void setCropX(Double cropX) {
        this.cropX = cropX;
    }

    public Double getCropY() {
        return cropY;
    }

    public void setCropY(Double cropY) {
        this.cropY = cropY;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setState(int state) {
        this.state = state;
    }

    public HashMap<String, String> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(HashMap<String, String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * equals is called on the type field, so isText, isVideo and isImage throw
     * NullPointerException when type is null.
     */
    public boolean isText() {
        return type.equals(TYPE_TEXT);
    }

    public boolean isVideo() {
        return type.equals(TYPE_VIDEO);
    }

    public boolean isImage() {
        return type.equals(TYPE_IMAGE);
    }

    public String getWebpOriginalUrl() {
        return webpOriginalUrl;
    }

    public void setWebpOriginalUrl(String webpOriginalUrl) {
        this.webpOriginalUrl = webpOriginalUrl;
    }
}
