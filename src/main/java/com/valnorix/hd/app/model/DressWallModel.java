/*
 * Maps a reply whose data holds a trace string and a list of DressMessage items read from the
 * dress key.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DressWallModel {
	public class DressData {
		@SerializedName("trace")
		public String trace;
		@SerializedName("dress")
		public List<DressMessage> dress;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public DressData data;
}
