/*
 * Holds a category banner with its tab id, link, image URL and image size; builder reads these
 * from a json-simple object through JSonUtils.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class CategoryBannerModel {
    public String navigation_tab; //导航栏id
	public String image_url;
	public String url;
	public String r;
	public int image_width;
	public int image_height;
		
    /**
     * Makes a new instance on every call with no null check on jobj; r is never read here, so it
     * stays null on the result.
     */
    public static CategoryBannerModel builder(JSONObject jobj){
    	CategoryBannerModel cbm = new CategoryBannerModel();    	
    	cbm.navigation_tab = JSonUtils.getString(jobj, "navigation_tab");
    	cbm.url = JSonUtils.getString(jobj, "url");
    	cbm.image_url = JSonUtils.getString(jobj, "image_url");
    	cbm.image_width = JSonUtils.getInt(jobj, "image_width");
    	cbm.image_height = JSonUtils.getInt(jobj, "image_height");
        return cbm;
    }
}
