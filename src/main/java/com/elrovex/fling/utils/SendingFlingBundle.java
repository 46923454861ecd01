/*
 * Parcelable holder for a fling's sequence, caption, IDs, media type and paths, MIME type,
 * description, file name, duration, visibility and timestamp, which lets it travel in Intents and
 * Bundles. Values go in through setters and come out through getters. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, and CREATOR lets Android rebuild an instance
 * from a Parcel.
 */
package com.elrovex.fling.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class SendingFlingBundle implements Parcelable {

    private int sequence;
    private String caption;
    private String thumbnailUrl;
    private int flingId;
    private String mediaType;
    private String mediaPath;
    private String thumbnailPath;
    private String mimeType;
    private String localPath;
    private String description;
    private String fileName;
    /**
     * Boxed, so it can be null. writeValue and readValue carry that null through a parcel, which
     * writeDouble could not.
     */
    private Double duration;
    /**
     * Defaults to false when the object is built with the no-argument constructor.
     */
    private boolean visible = false;
    /**
     * Has a setter but no getter here; it is still written to and read from the parcel.
     */
    private long timestamp;

    public SendingFlingBundle(){

    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getMediaTypeCode() {
        // Compares case-insensitively. "Image" or "IMAGE" gives 1, "video" gives 2, and anything
        // else, such as "audio", gives 0. mediaType must be set first, since equalsIgnoreCase is
        // called on it.
        return mediaType.equalsIgnoreCase("Image") ? 1 : (mediaType.equalsIgnoreCase("Video")) ? 2 : 0;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getFlingId() {
        return flingId;
    }

    public void setFlingId(int flingId) {
        this.flingId = flingId;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType){
        this.mimeType = mimeType;
    }

    public String getLocalPath(){
        return localPath;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in SendingFlingBundle(Parcel) field for field.
        // A new field has to be added at the same position in both, or every later field is read
        // from the wrong bytes.
        dest.writeInt(sequence);
        dest.writeString(caption);
        dest.writeString(thumbnailUrl);
        dest.writeInt(flingId);
        dest.writeString(mediaType);
        dest.writeString(mediaPath);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeString(localPath);
        dest.writeString(description);
        dest.writeString(fileName);
        dest.writeValue(duration);
        // The boolean is boxed and written as a typed value, so the reader must use readValue, not
        // readInt or readByte.
        dest.writeValue(visible);
        dest.writeLong(timestamp);

    }

    /**
     * Package-private and used by CREATOR. It reads the fields in exactly the order writeToParcel
     * wrote them.
     */
    SendingFlingBundle(Parcel in){

        sequence = in.readInt();
        caption = in.readString();
        thumbnailUrl = in.readString();
        flingId = in.readInt();
        mediaType = in.readString();
        mediaPath = in.readString();
        thumbnailPath = in.readString();
        mimeType = in.readString();
        localPath = in.readString();
        description = in.readString();
        fileName = in.readString();
        // readValue returns null when a null duration was written, and the Double field can hold
        // that null.
        duration = (Double) in.readValue(Double.class.getClassLoader());
        // Unboxes the Boolean written by writeValue(visible). Because visible is a primitive, the
        // value is never null here.
        visible = (Boolean)in.readValue(Boolean.TYPE.getClassLoader());
        timestamp = in.readLong();

    }

    /**
     * Android finds this static field by name to unmarshal instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<SendingFlingBundle> CREATOR = new Creator<SendingFlingBundle>() {

        @Override
        public SendingFlingBundle createFromParcel(Parcel source) {
            return new SendingFlingBundle(source);
        }

        @Override
        public SendingFlingBundle[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new SendingFlingBundle[size];
        }
    };
}
