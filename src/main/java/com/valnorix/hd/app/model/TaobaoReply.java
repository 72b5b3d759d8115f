/*
 * Parses replies into TaobaoReply objects holding a content string and an Author. builderArray
 * parses the response text, walks its "data" array and hands each element to builder.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class TaobaoReply {

	public String content;
	public Author author;

	public static TaobaoReply builder(JSONObject object) {
		TaobaoReply item = new TaobaoReply();
		item.content = JSonUtils.getString(object, "content");
		
		JSONObject authorObject = JSonUtils.getJSonObject(object, "author");
		// The author object is passed on even when "author" is missing, so any null handling is
		// left to Author.builder.
		item.author = Author.builder(authorObject);

		return item;
	}

	/**
	 * Keeps array order and adds one reply per element with no filtering, since builder never
	 * returns null. Each element must be a JSON object for the cast to succeed.
	 */
	public static List<TaobaoReply> builderArray(String jsonstring) {
		List<TaobaoReply> item = new ArrayList<TaobaoReply>();
		JSONObject object = (JSONObject) JSONValue.parse(jsonstring);
		JSONArray subGoodList = JSonUtils.getJSonArray(object, "data");
		for (int j = 0; j < subGoodList.size(); j++) {
			JSONObject subGood = (JSONObject) subGoodList.get(j);
			TaobaoReply Message = TaobaoReply.builder(subGood);
			item.add(Message);
		}
		return item;
	}
}
