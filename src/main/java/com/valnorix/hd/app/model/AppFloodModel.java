/*
 * Holds one app promotion entry read from a json-simple object. builder creates a fresh instance
 * and copies each string key through JSonUtils into its field, so the result depends only on the
 * keys present in jobj.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class AppFloodModel{
	/**
	 * Every field starts as null and keeps that value on an instance made with new rather than
	 * builder.
	 */
	public String back_url = null;
	public String click_url = null;
	public String dev_name = null;
	public String desc = null;
	public String panel_small = null;
	public String app_type = null;
	public String name = null;
	public String panel_large = null;
	public String icon_url = null;
	public String banner_small = null;
	public String banner_large = null;
    public String show_cb_url = null;
    public String banner_middle = null;

    /**
     * Never returns null and does no null check on jobj before handing it to JSonUtils;
     * show_cb_url is read last, after the renamed banner field below.
     */
    public static AppFloodModel builder(JSONObject jobj){
    	AppFloodModel am = null;
        am = new AppFloodModel();
        am.back_url = JSonUtils.getString(jobj, "back_url");
        am.click_url = JSonUtils.getString(jobj, "click_url");
        am.dev_name = JSonUtils.getString(jobj, "dev_name");
        am.desc = JSonUtils.getString(jobj, "desc");
        am.panel_small = JSonUtils.getString(jobj, "panel_small");
        am.app_type = JSonUtils.getString(jobj, "app_type");
        am.name = JSonUtils.getString(jobj, "name");
        am.panel_large = JSonUtils.getString(jobj, "panel_large");
        am.icon_url = JSonUtils.getString(jobj, "icon_url");
        am.banner_small = JSonUtils.getString(jobj, "banner_small");
        // banner_large is filled from the "banner_middle" key
        am.banner_large = JSonUtils.getString(jobj, "banner_middle");
        am.show_cb_url = JSonUtils.getString(jobj, "show_cb_url");
        return am;
    }

}
