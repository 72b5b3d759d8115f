/*
 * Builds a topic from a JSON object. builder first copies the string fields, then
 * parseTopicMessages turns the "data" array into HotMessage objects kept in topicDataList. Counts
 * such as pic_num and user_num stay strings.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PhotoTopicMessage
{

	public String topic_id;
	public String topic_title;
	public String ctime;
	public String pic_num;
	public String user_num;
	public String topic_author_uid;
	public String nickname;

	public List<HotMessage> topicDataList = null;

	/**
	 * Starts with an empty list; builder replaces it with the parsed one.
	 */
	private PhotoTopicMessage()
	{
		topicDataList = new ArrayList<HotMessage>();
	}


	public static PhotoTopicMessage builder(JSONObject obj)
	{
		PhotoTopicMessage item = null;
		if (obj != null)
		{
			item = new PhotoTopicMessage();

			item.topic_id = JSonUtils.getString(obj, "topic_id");
			item.topic_title = JSonUtils.getString(obj, "topic_title");
			item.ctime = JSonUtils.getString(obj, "ctime");
			item.pic_num = JSonUtils.getString(obj, "pic_num");
			item.user_num = JSonUtils.getString(obj, "user_num");
			item.topic_author_uid = JSonUtils.getString(obj, "topic_author_uid");
			item.nickname = JSonUtils.getString(obj, "nickname");

			// Runs after the scalar fields, and replaces the empty list made by the constructor.
			item.topicDataList = parseTopicMessages(obj);
		}
		return item;
	}
	/**
	 * Walks the "data" array in order and casts each element to JSONObject, so an element that is
	 * not an object throws ClassCastException. It keeps whatever HotMessage.builder returns for
	 * each element.
	 */
	private static ArrayList<HotMessage> parseTopicMessages(JSONObject obj)
	{
		ArrayList<HotMessage> bannerList = new ArrayList<HotMessage>();

		if (obj != null)
		{
			JSONArray items = JSonUtils.getJSonArray(obj, "data");
			for (int i = 0; i < items.size(); i++)
			{
				JSONObject item = (JSONObject) items.get(i);
				HotMessage message = HotMessage.builder(item);
				bannerList.add(message);
			}
		}
		return bannerList;
	}

}
