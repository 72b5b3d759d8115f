/*
 * Holds one environment URL from the test lists, with a selection flag that can change.
 */
package com.valnorix.hd.test.model;

/**
 * One server environment in the test tab's lists, and whether it is the chosen one.
 */
public class EnviromentUrl {

	private String url;
	private boolean selected;

	public EnviromentUrl(String url, boolean selected) {
		this.url = url;
		this.selected = selected;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only the flag can change; the URL is fixed when the object is made.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
