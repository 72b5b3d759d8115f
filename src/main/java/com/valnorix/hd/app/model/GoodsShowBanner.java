/*
 * Gson model whose data array becomes a list of Subject entries.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Banner活动
 * 
 * @ClassName: GoodsShowBanner
 */
public class GoodsShowBanner {
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public List<Subject> data;
}
