/*
 * A read-only pair of picture addresses filled by Gson; both stay null when the server leaves them
 * out.
 */
package com.obradex.plugin.runloop.entity;

import java.io.Serializable;

/**
 * A picture of an event: thumUrl for the list, url for the full-size pager. Serializable, as the
 * list travels to the pager in an Intent.
 */
public class ImageInfo implements Serializable {

	/**
	 * Fixed at 1 so that a serialized list reads back as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String thumUrl;
	private String url;

	public String getThumUrl() {
		return thumUrl;
	}
	public String getUrl() {
		return url;
	}
}
