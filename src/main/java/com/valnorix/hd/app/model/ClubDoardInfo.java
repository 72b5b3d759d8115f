/*
 * Gson maps a board list response: a data array of board ids with their titles, plus r.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubDoardInfo {

	@SerializedName("data")
	public List<DoardInfoItem> data;

	/**
	 * Defaults to "", which stays if the key is absent.
	 */
	@SerializedName("r")
	public String r = "";

	public class DoardInfoItem {

		@SerializedName("board_id")
		public long board_id;

		@SerializedName("board_title")
		public String board_title = "";
	}
}
