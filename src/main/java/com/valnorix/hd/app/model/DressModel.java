/*
 * Maps a reply whose data holds a trace string and a list of DressMessage items read from the
 * dress key.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DressModel {

	/**
	 * Static, so Gson can create it without an outer DressModel.
	 */
	public static class DressObject {
		@SerializedName("trace")
		public String trace;
		@SerializedName("dress")
		public List<DressMessage> items;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public DressObject data;
}
