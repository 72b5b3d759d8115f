/*
 * Maps a reply whose data list holds entries that combine a user, that user's outfits, a picture
 * URL and a direct link.
 */
package com.valnorix.hd.app.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DarenTopModel {
	
	public static class DarenTopItem {
		@SerializedName("dresses")
		public List<DressMessage> dressItems;
		@SerializedName("user")
		public UserInfo user;
		@SerializedName("pic_url")
		public String pic_url;
		@SerializedName("direct_open_url")
		public String direct_open_url;
		@ViewDebug.ExportedProperty
		public int type;
		@ViewDebug.ExportedProperty
		public int position = 0;
		@ViewDebug.ExportedProperty
		public boolean isFirst;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public List<DarenTopItem> items;
}
