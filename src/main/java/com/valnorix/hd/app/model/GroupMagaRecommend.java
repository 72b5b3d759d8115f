/*
 * Builds a recommended group entry from a json-simple object. It reads the id from group_id, the
 * name from name and the picture from picture_url.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

/**推荐时尚团时尚团实体
 *
 */
public class GroupMagaRecommend {
	
	public String groupMagaId = null;
	public String groupMagaName = null;
	public String picUrl = null;
	/**
	 * Starts as true, and builder does not change it.
	 */
	public boolean isFollow = true;
	public String[] url = {
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg",
			"http://img.example/pic/c/a8/e4/7efd35f8793ba4606dcc2708eb1f_342_426.jpg"
			};
	

	/**
	 * Private, so instances come only from builder.
	 */
	private GroupMagaRecommend() {
	}

	public static GroupMagaRecommend builder(JSONObject jobj) {
		// A null object yields null rather than an empty entry.
		if (jobj == null) {
			return null;
		}

		GroupMagaRecommend goods = new GroupMagaRecommend();

		goods.groupMagaId = JSonUtils.getString(jobj, "group_id");
		goods.groupMagaName = JSonUtils.getString(jobj, "name");
		goods.picUrl = JSonUtils.getString(jobj, "picture_url");

		return goods;
	}

}
