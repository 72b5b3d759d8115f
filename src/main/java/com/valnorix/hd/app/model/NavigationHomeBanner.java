package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class is Serializable, and so is Banner. Java serialization of a filled banners list
 * therefore works.
 */
public class NavigationHomeBanner implements Serializable{
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public List<Banner> banners;
	/**
	 * image_width and image_height stay 0 when the keys are absent, so check them before using
	 * them as a ratio.
	 */
	public static class Banner implements Serializable{
	    @SerializedName("image_width")
	    public int image_width;
	    
	    @SerializedName("image_height")
	    public int image_height;
	    
	    @SerializedName("image_url")
	    public String image_url;
	    
	    /**
	     * sort is kept as the String sent; compare it as text, not as a number.
	     */
	    @SerializedName("sort")
	    public String sort;
	    
	    @SerializedName("activity_id")
	    public String activity_id;
	    
	    @SerializedName("url")
	    public String url;
	    
	    @SerializedName("title")
	    public String title;
	    
	}
}
