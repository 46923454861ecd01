package com.elrovex.fling.views.refreshListView.headerView.data;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the sprite-sheet JSON: the frames in playing order.
 */
public class FramesContainer {

	@Expose
	private List<Frame> frames = new ArrayList<Frame>();

	/**
	 * 
	 * @return The frames
	 */
	public List<Frame> getFrames() {
		return frames;
	}

}
