/*
 * Maps a reply whose data is one full DressMessage.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class DressMessageModel {
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public DressMessage data;
}
