package com.elrovex.fling.views.refreshListView.headerView.data;

import com.google.gson.annotations.Expose;

/**
 * Centre of a frame, relative to its size (0.5, 0.5 is the middle).
 */
public class Pivot {

	@Expose
	private Double x;
	@Expose
	private Double y;

}
