package com.elrovex.fling.views.refreshListView.headerView.data;

import com.google.gson.annotations.Expose;

/**
 * Position and size of the trimmed frame within the original image.
 */
public class SpriteSourceSize {

	@Expose
	private Integer x;
	@Expose
	private Integer y;
	@Expose
	private Integer w;
	@Expose
	private Integer h;

}
