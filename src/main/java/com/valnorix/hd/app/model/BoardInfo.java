/*
 * Gson maps a response whose data array becomes a list of BoardInfoItem entries, with r beside it.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoardInfo {
	@SerializedName("r")
	public String r;// data数据为空时候,网络请求出错代码

	@SerializedName("data")
	public List<BoardInfoItem> lists;
}
