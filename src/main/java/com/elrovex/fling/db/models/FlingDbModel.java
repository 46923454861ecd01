/*
 * Stores one received fling as a Sugar ORM record, built either from an entry of the flings index
 * response or empty, for the ORM and manual setters. Both constructors stamp timeReceived with the
 * current clock. That stamp stands in for identity in equals and hashCode whenever no fling id is
 * known. The mapping constructor copies media and sender details when they are present and
 * otherwise falls back to nulls and a sender id of -1. Local viewing statistics (view time, view
 * count, discard count) start at zero and only grow through their setters.
 */
package com.elrovex.fling.db.models;

import com.orm.SugarRecord;
import com.elrovex.fling.network.models.FlingsIndexResponseModel;

import java.util.Date;

import org.joda.time.DateTime;

public class FlingDbModel extends SugarRecord<FlingDbModel> {

    private Integer flingId;
    private String type;
    private Date createdAt;
    private Date timeReceived;
    private String country;
    private String city;
    private String category;
    private String mediaUrl;
    private Double mediaY;
    private String mediaText;
    private String mediaType;
    private Boolean isSeen;
    private Integer senderId;
    private String senderFirstName;
    private Integer receiversCount;
    /**
     * Local path used to view the media offline; it stays null until set.
     */
    private String mediaPathWhenOffline;
    /**
     * These three are running totals kept on the device; their setters add to them rather than
     * replace them.
     */
    private float viewDuration = 0;
    private int numViews = 0;
    private int numOfDiscards = 0;
    private String senderJID;
    private boolean isSent = true;

    public FlingDbModel() {
        this.mediaPathWhenOffline = null;
        // The stamp is taken here so that equals and hashCode have a time to compare when flingId
        // is null.
        this.timeReceived = new Date(System.currentTimeMillis());
    }

    public FlingDbModel(final FlingsIndexResponseModel.Fling fling) {
        this.flingId = fling.getId();
        this.createdAt = new DateTime(fling.getCreatedAt()).toDate();
        this.category = fling.getCategory();
        this.city = fling.getCity();
        this.country = fling.getCountry();
        this.timeReceived = new Date(System.currentTimeMillis());
        // A fling with no media object keeps all four media fields null.
        if (fling.getMedia() != null) {
            this.mediaY = fling.getMedia().getY();
            this.mediaText = fling.getMedia().getText();
            this.mediaType = fling.getMedia().getType();
            this.mediaUrl = fling.getMedia().getUrl();
        } else {
            this.mediaY = null;
            this.mediaText = null;
            this.mediaType = null;
            this.mediaUrl = null;
        }
        this.type = fling.getType();
        this.isSeen = fling.getPayload().getIsSeen();
        // A missing sender is marked with senderId -1 rather than null, so checks for "no sender"
        // must compare against -1.
        if (fling.getPayload().getSender() != null) {
            this.senderFirstName = fling.getPayload().getSender().getFirstName();
            this.senderId = fling.getPayload().getSender().getId();
            this.senderJID = fling.getPayload().getSender().getJid();
        } else {
            this.senderFirstName = null;
            this.senderId = -1;
            this.senderJID = null;
        }
        this.receiversCount = fling.getPayload().getReceiversCount();
    }

    @Override
    public int hashCode() {
        // Without an id, the hash comes from the receive time cast to int, which keeps only its
        // low 32 bits. Two id-less rows from the same millisecond hash alike, which matches
        // equals.
        if (this.flingId == null) {
            return (int) this.timeReceived.getTime();
        }
        return this.flingId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean returnVal = false;
        if (obj instanceof FlingDbModel) {
            final FlingDbModel model = (FlingDbModel) obj;

            // Two rows that both have ids compare by id, and two rows without ids compare by exact
            // receive millisecond. A row with an id never equals one without, whatever their
            // times.
            if (this.flingId != null && model.flingId != null) {
                // If Fling ID is available, then it is the best bet
                returnVal = this.flingId.equals(((FlingDbModel) obj).flingId);
            } else if (this.flingId == null && model.flingId == null) {
                returnVal = (this.timeReceived.getTime() == model.getTimeReceived().getTime());
            }
        }
        return returnVal;
    }

    public int getMediaType() {
        // Matching ignores case, so "image" and "IMAGE" both give 1; an unknown word gives -1.
        int mediaType = -1;
        if (this.mediaType.equalsIgnoreCase("Text")) {
            mediaType = 0;
        } else if (this.mediaType.equalsIgnoreCase("Image")) {
            mediaType = 1;
        } else if (this.mediaType.equalsIgnoreCase("Video")) {
            mediaType = 2;
        }
        return mediaType;
    }

    /**
     * Stores the word as given, with no check. A word other than Text, Image or Video later reads
     * back as -1 from getMediaType.
     */
    public void setMediaType(String type) {
        this.mediaType = type;
    }

    public String getMediaTypeString() {
        return this.mediaType;
    }

    // 1 = image, 2 = video, anything else = text
    public void setMediaType(int fling_type) {
        // For example, 2 stores "Video", while 0 and 9 both store "Text" and read back as 0.
        switch (fling_type) {
            case 1:
                this.mediaType = "Image";
                break;
            case 2:
                this.mediaType = "Video";
                break;
            default:
                this.mediaType = "Text";
        }
    }

    public Integer getFlingId() {
        return this.flingId;
    }

    public void setFlingId(Integer flingId) {
        this.flingId = flingId;
    }

    public DateTime getCreatedAt() {
        // Wraps the Date in a new DateTime on each call. Joda treats a null instant as the current
        // time, so an unset createdAt reads as now.
        return new DateTime(this.createdAt);
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaText() {
        return this.mediaText;
    }

    public void setMediaText(String mediaText) {
        this.mediaText = mediaText;
    }

    public Double getMediaY() {
        return this.mediaY;
    }

    public void setMediaY(final Double mediaY) {
        this.mediaY = mediaY;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean isSeen() {
        return this.isSeen;
    }

    public void setSeen(Boolean isSeen) {
        this.isSeen = isSeen;
    }

    public Integer getSenderId() {
        return this.senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public String getSenderFirstName() {
        return this.senderFirstName;
    }

    public void setSenderFirstName(String senderFirstName) {
        this.senderFirstName = senderFirstName;
    }

    public String getSenderJID() {
        return this.senderJID;
    }

    public void setSenderJID(String senderJID) {
        this.senderJID = senderJID;
    }

    public Integer getReceiversCount() {
        return this.receiversCount;
    }

    public void setReceiversCount(Integer receiversCount) {
        this.receiversCount = receiversCount;
    }

    public String getMediaPathWhenOffline() {
        return this.mediaPathWhenOffline;
    }

    public void setMediaPathWhenOffline(String mediaPathWhenOffline) {
        this.mediaPathWhenOffline = mediaPathWhenOffline;
    }

    public boolean isSent() {
        return this.isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public boolean isCountryUndefined() {
        // Only null counts as undefined; an empty string counts as defined.
        return this.country == null;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public float getViewDuration() {
        return this.viewDuration;
    }

    public void setViewDuration(final float viewDuration) {
        // Adds to the total, so calls with 2.5 and then 1.0 leave 3.5.
        this.viewDuration += viewDuration;
    }

    public int getNumViews() {
        return this.numViews;
    }

    public void setNumViews() {
        // Takes no value; each call counts one more view.
        ++this.numViews;
    }

    public int getNumOfDiscards() {
        return this.numOfDiscards;
    }

    public void setNumOfDiscards() {
        // Takes no value; each call counts one more discard.
        ++this.numOfDiscards;
    }

    public Date getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(Date timeReceived) {
        this.timeReceived = timeReceived;
    }
}
