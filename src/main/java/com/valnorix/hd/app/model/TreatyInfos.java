/*
 * Collects guarantee terms from a json-simple object: a title read from the nested "guarantee"
 * object and a list of Treaty entries read from the "treaty" array.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TreatyInfos {
	public String title;

	/**
	 * Starts empty and is only appended to by builder, in the order the array lists them.
	 */
	public List<Treaty> treatys = new ArrayList<TreatyInfos.Treaty>();

	public static class Treaty {
		public int type;
		public String text;
		public String imgUrl;
	}
	
	/**
	 * Returns null for a null object. Otherwise each array element must be a JSON object, and it
	 * becomes one Treaty whose type comes from getInt and whose imgUrl comes from the "img" key.
	 */
	public static TreatyInfos builder(JSONObject object){
		if (object == null) {
			return null;
		} else {
			TreatyInfos treatyInfos = new TreatyInfos();
			JSONArray jtreatylist = JSonUtils.getJSonArray(object, "treaty");
			JSONObject guraranteObj = JSonUtils.getJSonObject(object,
					"guarantee");
			treatyInfos.title = JSonUtils.getString(guraranteObj,
					"title");
			for (Object o : jtreatylist) { 
				 JSONObject obj = (JSONObject) o;
				 Treaty treaty = new Treaty();
				 treaty.type = JSonUtils.getInt(obj, "type");
				 treaty.text = JSonUtils.getString(obj, "text");
				 treaty.imgUrl = JSonUtils.getString(obj, "img");
				 treatyInfos.treatys.add(treaty);
			}
			
			return treatyInfos;
		}
	}
}
