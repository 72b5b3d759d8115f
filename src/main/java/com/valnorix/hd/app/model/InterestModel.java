/*
 * Interest tag with an id, name and picture URL, read by builder from the interest_id, name and
 * picture_url keys.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

/**
 * 兴趣标签
 * 
 *
 */
public class InterestModel {

	/**
	 * 	标签id
	 *	string
	 */
	public String interestId = null;

	/**
	 * 标签名
	 */
	public String interestName = null;

	/**
	 * 标签图片地址
	 */
	public String picUrl = null;

	/**
	 * 构建兴趣标签
	 * 
	 * @param obj
	 * @return
	 */
	public static InterestModel builder(JSONObject obj) {
		// A null object gives null, which parseInterestModels in InterestRecommend adds to its
		// list unchanged.
		if (obj == null) {
			return null;
		}
		InterestModel model = new InterestModel();


		model.interestId = JSonUtils.getString(obj, "interest_id");

		model.interestName = JSonUtils.getString(obj, "name");

		model.picUrl = JSonUtils.getString(obj, "picture_url");


		return model;
	}
}
