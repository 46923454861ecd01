package com.elrovex.fling.views.refreshListView.headerView.data;

import com.google.gson.annotations.Expose;

/**
 * One entry of the sprite-sheet JSON that Gson parses in PullToRefreshAnimationView. Only frame is
 * read there, as the source rectangle in the sheet.
 */
public class Frame {

	@Expose
	private String filename;
	@Expose
	private FrameRect frame;
	/**
	 * Boolean wrappers are left null when the key is absent from the JSON.
	 */
	@Expose
	private Boolean rotated;
	@Expose
	private Boolean trimmed;
	@Expose
	private SpriteSourceSize spriteSourceSize;
	@Expose
	private SourceSize sourceSize;
	@Expose
	private Pivot pivot;

	/**
	 * 
	 * @return The filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * 
	 * @param filename
	 *            The filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * 
	 * @return The frame
	 */
	public FrameRect getFrame() {
		return frame;
	}

	/**
	 * 
	 * @param frame
	 *            framesize
	 */
	public void setFrame(FrameRect frame) {
		this.frame = frame;
	}

	/**
	 * 
	 * @return The rotated
	 */
	public Boolean getRotated() {
		return rotated;
	}

	/**
	 * 
	 * @param rotated
	 *            if rotated in sprite sheet
	 */
	public void setRotated(Boolean rotated) {
		this.rotated = rotated;
	}

	/**
	 * 
	 * @return The trimmed
	 */
	public Boolean getTrimmed() {
		return trimmed;
	}

	/**
	 * 
	 * @param trimmed
	 *            if trimmed in sprite sheet
	 */
	public void setTrimmed(Boolean trimmed) {
		this.trimmed = trimmed;
	}

	/**
	 * 
	 * @return The spriteSourceSize
	 */
	public SpriteSourceSize getSpriteSourceSize() {
		return spriteSourceSize;
	}

	/**
	 * 
	 * @param spriteSourceSize
	 *            position and size in original image
	 */
	public void setSpriteSourceSize(SpriteSourceSize spriteSourceSize) {
		this.spriteSourceSize = spriteSourceSize;
	}

	/**
	 * 
	 * @return The sourceSize
	 */
	public SourceSize getSourceSize() {
		return sourceSize;
	}

	/**
	 * 
	 * @param sourceSize
	 *            size of original image
	 */
	public void setSourceSize(SourceSize sourceSize) {
		this.sourceSize = sourceSize;
	}

	/**
	 * 
	 * @return The pivot
	 */
	public Pivot getPivot() {
		return pivot;
	}

	/**
	 * 
	 * @param pivot
	 *            center
	 */
	public void setPivot(Pivot pivot) {
		this.pivot = pivot;
	}

}
