/*
 * Page model for interest recommendations: title, intro, description, a next-button flag, a
 * next-step value and the interest tags parsed from the interests array. builder fills the
 * strings, then replaces the default empty list with the result of parseInterestModels.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class InterestRecommend {

	public String pageTitle;

	public String pageIntro;

	public String description;

	public String showNextButton;

	public String nextStep;

	public ArrayList<InterestModel> interestList = new ArrayList<InterestModel>();

	/**
	 * 构建兴趣推荐
	 * 
	 * @param obj
	 * @return
	 */
	public static InterestRecommend builder(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		InterestRecommend tInterestRecommend = new InterestRecommend();

		tInterestRecommend.pageTitle = JSonUtils.getString(obj, "page_title");

		tInterestRecommend.pageIntro = JSonUtils.getString(obj, "intro");

		tInterestRecommend.description = JSonUtils.getString(obj, "description");

		tInterestRecommend.showNextButton = JSonUtils.getString(obj, "show_next_button");
		
		tInterestRecommend.nextStep = JSonUtils.getString(obj, "next_step");

		tInterestRecommend.interestList = parseInterestModels(obj);

		return tInterestRecommend;
	}

	/**
	 * 解析兴趣标签列表
	 * 
	 * @param obj
	 * @return
	 */

	private static ArrayList<InterestModel> parseInterestModels(JSONObject obj) {
		// Returns an empty list, never null, when obj is null or the interests array is missing.
		// Elements are cast to JSONObject without checks, so a non-object element throws
		// ClassCastException. A null element becomes a null entry, because each result is added
		// unfiltered.
		ArrayList<InterestModel> bannerList = new ArrayList<InterestModel>();
		if (obj == null) {
			return bannerList;
		}
		JSONArray ja = JSonUtils.getJSonArray(obj, "interests");
		if (ja == null) {
			return bannerList;
		}

		for (int i = 0; i < ja.size(); ++i) {
			JSONObject jso = (JSONObject) ja.get(i);
			InterestModel message = InterestModel.builder(jso);
			bannerList.add(message);
		}

		return bannerList;
	}
}
