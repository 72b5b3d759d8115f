/*
 * Holds a magazine group and builds it from JSON in two ways. builder copies only the summary keys
 * present in an object and sets isFollow from "followStatus", while getMagaGroupInfo reads the
 * detail keys and the nested owner. getMagaZinList applies builder to each element of an array.
 * Fields that a path does not read keep their defaults, so a builder result has null counts and
 * backgrounds, and a getMagaGroupInfo result has a null logo_path and description.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MagaGroup {
	public String group_id = null;
	public String name = null;
	public String logo_path = null;
	public String description = null;
	public String picture_url ;
	public String moble_background ;
	public String mobile_owner_background ;
	public String fans_num ;
	public String heart_num ;
	public boolean isFollow = false;

	public Author owner = null;

	public String r = "";
	public String getR() {
		return r;
	}
	public void setR(String r) {
		this.r = r;
	}
	private MagaGroup() {
	}
	
	/**
	 * Sets only name; every other field keeps its default, including r as "" and isFollow as
	 * false.
	 */
	public MagaGroup(String name) {
		this.name = name ;
	}

	public static MagaGroup builder(JSONObject obj,boolean isMaga) {
		if (obj == null) {
			return null;
		}
		MagaGroup user = new MagaGroup();
		// Each key is copied only when present, so an absent key leaves the field at its null
		// default.
		if (obj.containsKey("group_id")) {
			user.group_id = JSonUtils.getString(obj, "group_id");
		}
		if (obj.containsKey("name")) {
			user.name = JSonUtils.getString(obj, "name");
		}
		if (obj.containsKey("logo_path")) {
			user.logo_path = JSonUtils.getString(obj, "logo_path");
		}
		if (obj.containsKey("description")) {
			user.description = JSonUtils.getString(obj, "description");
		}
		if (obj.containsKey("followStatus")) {
			// Exactly "1" means followed; any other string gives false.
			if (JSonUtils.getString(obj, "followStatus").equals("1")) {
				user.isFollow = true;
			} else {
				user.isFollow = false;
			}
		}
		return user;
	}

	public static ArrayList<MagaGroup> getMagaZinList(JSONArray array) {
		ArrayList<MagaGroup> myFollowMagas = new ArrayList<MagaGroup>();
		if (array != null) {
			// A null array gives an empty list, never null. A null element adds a null entry,
			// because builder returns null for it.
			for (int i = 0; i < array.size(); i++) {
				JSONObject temp = (JSONObject) array.get(i);
				MagaGroup user = MagaGroup.builder(temp,false);
				myFollowMagas.add(user);
			}
		}

		return myFollowMagas;
	}
	
	public static MagaGroup getMagaGroupInfo(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		MagaGroup group = new MagaGroup() ;
		
		group.group_id = JSonUtils.getString(obj, "group_id");
		group.name = JSonUtils.getString(obj, "name");
		// The JSON key is "mobile_background" while the field is named moble_background.
		group.moble_background = JSonUtils.getString(obj, "mobile_background");
		group.mobile_owner_background = JSonUtils.getString(obj, "mobile_owner_background");
		group.fans_num = JSonUtils.getString(obj, "fans_num");
		group.heart_num = JSonUtils.getString(obj, "heart_num");
		group.picture_url = JSonUtils.getString(obj, "picture_url");
		JSONObject authorObject = JSonUtils.getJSonObject(obj, "owner");
		// owner is whatever Author.builder makes of the "owner" object.
		group.owner = Author.builder(authorObject);
		
		return group;
	}
}
