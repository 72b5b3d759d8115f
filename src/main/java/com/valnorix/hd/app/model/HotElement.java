/*
 * Builds a hot activity element from a json-simple object: title, id, detail, url and a string
 * array of picture entries.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HotElement {
	
	public String title = "";
	
	public String id = "";
	
	public String detail;
	
	public String url;
	
	public String[] pics;
	
	public String r = "";	
	
	/**
	 * 解析热门活动元素，用于界面显示
	 * 
	 * @param jobj
	 * @return
	 */
	public static HotElement builder(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}

		HotElement hotele = new HotElement();

		hotele.title = JSonUtils.getString(jobj, "title");
		
		hotele.id = JSonUtils.getString(jobj, "id");
		
		hotele.detail = JSonUtils.getString(jobj, "detail");
		
		hotele.url = JSonUtils.getString(jobj, "url");
		
		JSONArray jArray = JSonUtils.getJSonArray(jobj, "pics");
		
		// pics stays null when the array is absent or empty, so callers must check for null.
		if (jArray != null && jArray.size() != 0) {
			hotele.pics = new String[jArray.size()];
			for(int i = 0;i < jArray.size(); i++) {
				// Null entries become empty strings; any other value is stored through toString,
				// e.g. the number 5 becomes "5".
				hotele.pics[i] = jArray.get(i) == null ? "" : jArray.get(i).toString();
			}
		}
		
		return hotele;
	}
	
}
