/*
 * Describes one board: its id and title come through Gson keys, while the other fields track
 * loading state for the board's article list. Those state fields carry ViewDebug.ExportedProperty
 * instead of SerializedName and start at the defaults set here.
 */
package com.valnorix.hd.app.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BoardInfoItem {
	@SerializedName("board_id")
	public String board_id;
	@SerializedName("board_title")
	public String board_title;
	@ViewDebug.ExportedProperty
	public String r; // data数据为空时候,网络请求出错代码
	@ViewDebug.ExportedProperty
	public List<ClubBoardList.CommunityInfoItem> lists = new ArrayList<ClubBoardList.CommunityInfoItem>();
	@ViewDebug.ExportedProperty
	public boolean isFirst = true; // 白板  数据可以覆盖
	@ViewDebug.ExportedProperty
	public boolean isGetting = false; // 同步保护
	@ViewDebug.ExportedProperty
	public boolean isBottom = false; // 加载完成后置为真
	/**
	 * Starts at 0, like last_page, before any page has been loaded.
	 */
	@ViewDebug.ExportedProperty
	public int page = 0;
	@ViewDebug.ExportedProperty
	public boolean isRefresh = false;  // 非刷新情况下不允许更新数据
	@ViewDebug.ExportedProperty
	public int last_page = 0;
	
	@ViewDebug.ExportedProperty
	public GoodsShowBanner goodsShowBanner;
}
