/*
 * Holds one payment option read from a JSON object. Because the constructor is private, code
 * outside this class gets instances only through builder.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class PayWay {

	public String payChannel = "";
	public String payName = "";
	public String payUrl = "";
	public String payPicUrl = "";
	public String payPicBigUrl = "";
	public String payDesc = "";
	public String payHelpLink = "";
	public int isSystemDefault = -1;
	public int isShowColor;

	private PayWay(){

	}

	/**
	 * Returns null for null input; otherwise every field is overwritten with what JSonUtils
	 * returns, so the "" and -1 starting values do not survive a build.
	 */
	public static PayWay builder(JSONObject obj){
		PayWay payWay = null;
		if(obj != null){
			payWay = new PayWay();
			payWay.payChannel = JSonUtils.getString(obj, "pay_channel");
			payWay.payName = JSonUtils.getString(obj, "pay_name");
			payWay.payUrl = JSonUtils.getString(obj, "pay_url");
			payWay.payPicUrl = JSonUtils.getString(obj, "pic_url");
			payWay.payPicBigUrl = JSonUtils.getString(obj, "pic_big_url");
			payWay.payDesc = JSonUtils.getString(obj, "desc");
			payWay.payHelpLink = JSonUtils.getString(obj, "help_link");
			payWay.isSystemDefault = JSonUtils.getInt(obj, "system_default");
			payWay.isShowColor = JSonUtils.getInt(obj, "show_color");
		}
		return payWay;
	}

	/**
	 * True only when show_color is exactly 1; 0, 2 or any other value gives false.
	 */
	public boolean isShowColor(){
		return  isShowColor == 1;
	}
}
