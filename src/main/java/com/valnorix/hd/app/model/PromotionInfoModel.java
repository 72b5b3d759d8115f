/*
 * Holds a promotion title and url behind getters and setters; both start as empty strings until
 * set.
 */
package com.valnorix.hd.app.model;

public class PromotionInfoModel {
	private String promTitle = "";
	private String promUrl = "";

	public String getPromTitle() {
		return promTitle;
	}

	public void setPromTitle(String promTitle) {
		this.promTitle = promTitle;
	}

	public String getPromUrl() {
		return promUrl;
	}

	public void setPromUrl(String promUrl) {
		this.promUrl = promUrl;
	}

}
