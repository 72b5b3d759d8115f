/*
 * Holds one image URL with its pixel width and height. It is filled either by Gson through the
 * field annotations or by the json-simple builders here, where the list builder calls the
 * single-object builder once per array element.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Image {
	
    /**
     * 	图片拓展字段
     * string
     */
    @SerializedName("url")
    public String imageUrl = null;

    @SerializedName("width")
    public int imageWidth;

    @SerializedName("height")
    public int imageHeight;
    
    /**
     * 构建图片
     * 
     * @param obj
     * @return
     */
    public static Image builder(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Image image = new Image();

        image.imageUrl = JSonUtils.getString(obj, "url");// 图片地址
        image.imageWidth =  JSonUtils.getInt(obj, "width");// 图片宽度
        image.imageHeight = JSonUtils.getInt(obj, "height");// 图片高度
        
        return image;
    }
    
    /**
     * obj must not be null, because containsKey is called on it directly. A missing key or null
     * array gives an empty list. Null elements are dropped because the single builder returns null
     * for them, while a non-object element throws ClassCastException.
     */
    public static List<Image> builder(JSONObject obj, String data){
    	List<Image> images = new ArrayList<Image>();
    	if (obj.containsKey(data)) {
            JSONArray jsonArray = JSonUtils.getJSonArray(obj, data);
            if (jsonArray != null) {
                for (Object object : jsonArray) {
                    JSONObject jobj = (JSONObject) object;
                    Image image = Image.builder(jobj);
                    if (image != null) {
                    	images.add(image);
                    }
                }
            }
        }

        return images;
    	
    }
    
}
