/*
 * Gson model for a navigation tree. Each "data" entry has a banner under "info" and a "children"
 * list, and each child wraps one TreasureModel.TreasureItem under "info".
 */
package com.valnorix.hd.category.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NavigationTreeModel {
	
	@SerializedName("r")
	public String r;
	
	
	@SerializedName("data")
	public List<NavigationChildItem> childItems;
	
	public static class NavigationChildItem {
		
		@SerializedName("info")
		public TreasureModel.TreasureItem banner;
		
		@SerializedName("children")
		public List<NavigationTreeItem> treeItems;
	}
	
	public static class NavigationTreeItem {
		@SerializedName("info")
		public TreasureModel.TreasureItem item;
	}
	

}
