/*
 * Holds a banner list decoded by Gson, where data is a JSON array whose entries become Banner
 * objects with int image sizes, an image address, a link and a title.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoteBigpromoteBanner {
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public List<Banner> banners;
	public class Banner{
	    @SerializedName("image_width")
	    public int image_width;
	    
	    @SerializedName("image_height")
	    public int image_height;
	    
	    @SerializedName("image_url")
	    public String image_url = null;
	    
	    @SerializedName("url")
	    public String url = null;
	    
	    @SerializedName("title")
	    public String title = null;
	}
}
