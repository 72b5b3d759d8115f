/*
 * Turns a JSON response into a titled list of InviteFriendInfo entries. builder reads "title" and
 * passes the whole object to parseInviteFriends, which walks its "data" array and builds one entry
 * per element with InviteFriendInfo.builder.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*
 * 站内邀请好友 列表
 */
public class InviteFriends {
	
	public String title ;
	public ArrayList<InviteFriendInfo> inviteFriendsList = new ArrayList<InviteFriendInfo>() ;
	
	/**
	 * Private, so instances only come from builder.
	 */
	private InviteFriends() {
		
	}
	
	public static InviteFriends builder(JSONObject object) {
		if (object == null) {
			return null ;
		}
		InviteFriends friends = new InviteFriends() ;
		friends.title = JSonUtils.getString(object, "title");
		friends.inviteFriendsList = parseInviteFriends(object) ;
		
		return friends ;
	}
	
	/**
	 * An empty list is returned for a null object or a missing "data" array.
	 */
	private static ArrayList<InviteFriendInfo> parseInviteFriends(JSONObject obj) {
		
		ArrayList<InviteFriendInfo> inviteFriendsList = new ArrayList<InviteFriendInfo>();
		if (obj != null) {
			JSONArray array = JSonUtils.getJSonArray(obj, "data");
			// The null check sits in the loop condition, so a missing "data" array skips the loop.
			// A null element still adds a null entry, since InviteFriendInfo.builder returns null
			// for it.
			for (int i = 0; array != null && i < array.size(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				InviteFriendInfo info = InviteFriendInfo.builder(object) ;
				inviteFriendsList.add(info) ;
			}
		}
		
		return inviteFriendsList ;
		
	}

}
