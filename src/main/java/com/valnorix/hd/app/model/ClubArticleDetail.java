/*
 * Gson maps a post-detail response whose data object is parsed as a full Article.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

// 帖子详情
public class ClubArticleDetail {
	
	@SerializedName("r")
	public String r;
	
	
	@SerializedName("data")
	public Article article;
	
	public ClubArticleDetail() {
		
	}

}
