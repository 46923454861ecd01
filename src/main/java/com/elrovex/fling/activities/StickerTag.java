package com.elrovex.fling.activities;

/**
 * Kept as the tag of a sticker's view in the sticker panel: which sticker it shows.
 */
public class StickerTag {

    private final int stickerId;
    private final String stickerUrl;

    public StickerTag(int stickerId, String stickerUrl) {
        this.stickerId = stickerId;
        this.stickerUrl = stickerUrl;
    }

    public int getStickerId() {
        return stickerId;
    }

    public String getStickerUrl() {
        return stickerUrl;
    }
}
