/*
 * Copies one invite-friend JSON object into a plain holder. builder returns null for a null
 * object; otherwise it reads each of the six public string fields from the key of the same name
 * through JSonUtils.getString.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class InviteFriendInfo {
	public String meili_id ;
	public String is_following ;
	public String weibo_id ;
	public String weibo_name ;
	public String avatar ;
	public String description ;
	
	public static InviteFriendInfo builder(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		
		InviteFriendInfo info = new InviteFriendInfo();
		info.meili_id = JSonUtils.getString(obj, "meili_id");
		info.is_following = JSonUtils.getString(obj, "is_following");
		info.weibo_id = JSonUtils.getString(obj, "weibo_id");
		info.weibo_name = JSonUtils.getString(obj, "weibo_name");
		info.avatar = JSonUtils.getString(obj, "avatar");
		info.description = JSonUtils.getString(obj, "description");
		
		return info;
	}
}
