package com.elrovex.fling.views.refreshListView.headerView.data;

import com.google.gson.annotations.Expose;

/**
 * Rectangle of one frame in the sprite sheet, in pixels.
 */
public class FrameRect {

	@Expose
	private Integer x;
	@Expose
	private Integer y;
	@Expose
	private Integer w;
	@Expose
	private Integer h;

	/**
	 * 
	 * @return The left edge
	 */
	public Integer getX() {
		return x;
	}

	/**
	 * 
	 * @return The top edge
	 */
	public Integer getY() {
		return y;
	}

	/**
	 * 
	 * @return The width
	 */
	public Integer getW() {
		return w;
	}

	/**
	 * 
	 * @return The height
	 */
	public Integer getH() {
		return h;
	}

}
