package com.elrovex.fling.views.refreshListView.headerView.data;

import com.google.gson.annotations.Expose;

/**
 * Size of the original image of a frame.
 */
public class SourceSize {

	@Expose
	private Integer w;
	@Expose
	private Integer h;

}
