/*
 * Parses a JSON string into guess-you-like entries taken from its data array, each with an
 * attribute id, a display name and an image URL.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 猜你喜欢-SPU对象
 * 
 * @ClassName: GuessLikeModel
 * @Description:
 * 
 */
public class GuessLikeModel {

	/** 属性ID */
	public String attrId;

	/** 猜你喜欢商品标题(非真实标题) */
	public String attrName;

	/** 商品主图 */
	public String imageUrl;

	public String getAttrId() {
		return attrId;
	}

	public String getAttrName() {
		return attrName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 解析猜你喜欢
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<GuessLikeModel> builder(String jsonStr) {
		ArrayList<GuessLikeModel> guessLikeList = null;
		// A null or empty string returns null without any parsing.
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				// The list is created before parsing, so a failure returns an empty or partly
				// filled list, not null.
				guessLikeList = new ArrayList<GuessLikeModel>();
				
				// Text that is not a JSON object fails this cast, and the catch below handles it.
				JSONObject jsonObj = (JSONObject)JSONValue.parse(jsonStr);
				JSONArray rdmArr = JSonUtils.getJSonArray(jsonObj, "data");
				for (int i = 0; i < rdmArr.size(); i++) {
					GuessLikeModel likeModel = new GuessLikeModel();
					JSONObject object = (JSONObject) rdmArr.get(i);
					likeModel.attrId = JSonUtils.getString(object, "attr_id");
					likeModel.attrName = JSonUtils.getString(object, "attr_name");
					likeModel.imageUrl = JSonUtils.getString(object, "image_url");
					
					guessLikeList.add(likeModel);
				}
			} catch (Exception e) {
				// Any exception is swallowed after logging its message together with the whole
				// input string.
				e.printStackTrace();
				Debug.error(" GurssLikeModel  json parse error ,error msg :" + e.getMessage()+"  json str :"+jsonStr);
			}
		}
		return guessLikeList;
	}

}
