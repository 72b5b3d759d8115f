/*
 * Describes one outfit post as parsed by Gson: counts, picture URLs and sizes, prices, the author,
 * tags, goods, liking users, share text and related posts, each nested object mapped from its own
 * JSON key. Prices arrive and stay as strings, while counts and picture dimensions are ints.
 * getImageString turns the picture list back into JSON, and isTimeTile decides from the direct
 * link.
 */
package com.valnorix.hd.app.model;

import android.text.TextUtils;
import android.view.ViewDebug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DressMessage {
	
	/**
	 * Related post listed under recommendDresses; unlike the outer class, it keeps its like
	 * status, goods count and type as strings.
	 */
	public class RecommendDress {
		@SerializedName("shop_id")
		public String shop_id;
		@SerializedName("author_uid")
		public String author_uid;
		@SerializedName("like_status")
		public String like_status;
		@SerializedName("dress_id")
		public String dress_id;
		@SerializedName("goods_num")
		public String goods_num;
		@SerializedName("main_pic")
		public String main_pic;
		@SerializedName("dress_desc")
		public String dress_desc;
		@SerializedName("create_time")
		public String create_time;
		@SerializedName("dress_type")
		public String dress_type;
	}
	
	/**
	 * Identity flags of a post's author, each left as the raw string the server sends.
	 */
	public class DressIdentity {
		@SerializedName("blueV")
		public String blueV;
		@SerializedName("pinkV")
		public String pinkV;
		@SerializedName("purpleV")
		public String purpleV;
		@SerializedName("editorV")
		public String editorV;
		@SerializedName("heart_buyer")
		public String heart_buyer;
		@SerializedName("diamond_buyer")
		public String diamond_buyer;
	}

	/**
	 * Minimal user record for the likeUsers list: id, nickname and one avatar.
	 */
	public class LikeUser{
		@SerializedName("user_id")
		public String user_id;
		@SerializedName("nickname")
		public String nickname;
		@SerializedName("avatar_a")
		public String avatar_a;
	}

	
	/**
	 * Link, text, title and picture used when the post is shared.
	 */
	public class ShareContent{
		@SerializedName("link")
		public String link;
		@SerializedName("text")
		public String text;
		@SerializedName("title")
		public String title;
		@SerializedName("pic_url")
		public String pic_url;

	}
	
	/**
	 * One product attached to the post; its prices stay strings, and is_doota is an int flag.
	 */
	public class DressGoodsInfo {
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("goods_price")
		public String goods_price;
		@SerializedName("origin_price")
		public String origin_price;
		@SerializedName("goods_title")
		public String goods_title;
		@SerializedName("show_pic")
		public String show_pic;
		@SerializedName("twitter_id")
		public String twitter_id;
		@SerializedName("is_doota")
		public int is_doota;
	}
	
	/**
	 * Author profile embedded under uinfo. DressTagInfoModel reuses it for its uInfos list.
	 */
	public class DressUserInfo {
		@SerializedName("identity_desc")
		public String identity_desc;
		@SerializedName("user_id")
		public String user_id;
		@SerializedName("nickname")
		public String nickname;
		@SerializedName("avatar_a")
		public String avatar_a;
		@SerializedName("avatar_b")
		public String avatar_b;
		@SerializedName("avatar_c")
		public String avatar_c;
		@SerializedName("is_taobao_seller")
		public int is_taobao_seller;
		@SerializedName("follower_num")
		public int follower_num;
		@SerializedName("followed")
		public int followed;
		@SerializedName("is_daren")
		public int is_daren;
		
	}
	
	public class DressTagInfo {
		@SerializedName("tag_id")
		public String tag_id;
		@SerializedName("tag_name")
		public String tag_name;
	}
	
	/**
	 * One picture with its width and height; getImageString writes these three fields back out
	 * under the same keys.
	 */
	public class DressImageInfo {		
		@SerializedName("pic_url")
		public String pic_url;
		@SerializedName("pic_height")
		public int pic_height;
		@SerializedName("pic_width")
		public int pic_width;
	}
	
	/**
	 * Its single imageInfos key matches the JSON that getImageString produces, so that string can
	 * be parsed back into this type.
	 */
	public class DressImageListModel{
		@SerializedName("imageInfos")
		public List<DressImageInfo> imageInfos;
	}
	
	@SerializedName("count_read")
	public int count_read;
	@SerializedName("dress_id")
	public String dress_id;
	@SerializedName("main_pic")
	public String main_pic;
	@SerializedName("main_pic_z")
	public String main_pic_z;
	@SerializedName("main_pic_z11")
	public String main_pic_z11;
	@SerializedName("main_pic_z12")
	public String main_pic_z12;
	@SerializedName("dress_desc")
	public String dress_desc;
	@SerializedName("shop_id")
	public String shop_id;
	@SerializedName("author_uid")
	public String author_uid;
	@SerializedName("direct_open_url")
	public String direct_open_url;
	@SerializedName("like_status")
	public int like_status;
	/**
	 * Keeps "0" when the JSON has no is_big key, because Gson runs field initializers for classes
	 * with a no-argument constructor.
	 */
	@SerializedName("is_big")
	public String is_big = "0";	// 1：美照 0：穿搭
	@SerializedName("create_time")
	public String create_time;
	@SerializedName("dress_type")
	public int dress_type;
	@SerializedName("count_like")
	public int count_like;
	@SerializedName("count_reply")
	public int count_reply;		// 评论数目
	@SerializedName("count_goods")
	public int count_goods;
	@SerializedName("goods_price")
	public String goods_price;
	@SerializedName("goods_num")
	public int goods_num;
	@ViewDebug.ExportedProperty
	public String R;
	@ViewDebug.ExportedProperty
	public String r;
	@SerializedName("imageInfos")
	public List<DressImageInfo> imageInfos;
	@SerializedName("recommendDresses")
	public List<RecommendDress> recommendDresses;
	@SerializedName("goodsInfos")
	public List<DressGoodsInfo> goodsInfos;
	@SerializedName("uinfo")
	public DressUserInfo uinfo;
	/**
	 * The Java name differs from its JSON key, tagInfos.
	 */
	@SerializedName("tagInfos")
	public List<DressTagInfo> tag_infos;
	@SerializedName("shareContent")
	public ShareContent shareContent;
	/**
	 * Starts false and has no named JSON key; nothing in this class sets it.
	 */
	@ViewDebug.ExportedProperty
	public boolean isFullData = false;
	/**
	 * Main picture size, read from main_pic_height and main_pic_width rather than keys matching
	 * the field names.
	 */
	@SerializedName("main_pic_height")
	public int pic_height;
	@SerializedName("main_pic_width")
	public int pic_width;
	
	@SerializedName("suit_disc_price")
	public String suit_disc_price;	
	@SerializedName("suit_price")
	public String suit_price;	
	@SerializedName("discount_price")
	public String discount_price;          	
	@SerializedName("origin_price")
	public String origin_price;          	
	@SerializedName("fix_pic_width")
	public int fix_pic_width;
	@SerializedName("fix_pic_height")
	public int fix_pic_height;
	@SerializedName("likeUsers")
	public List<LikeUser> likeUsers;
	
	/**
	 * imageInfos must be set before the call. It builds {"imageInfos":[...]} with one object per
	 * picture; for example, a single 640 by 960 picture gives one entry with pic_width 640 and
	 * pic_height 960, and an empty list gives {"imageInfos":[]}.
	 */
	public String getImageString() {
		String ret = "";
		JsonObject tagsObject = new JsonObject();
		JsonArray infosArray = new JsonArray();
		for(DressImageInfo item : imageInfos) {
			JsonObject infoObject = new JsonObject();;
			infoObject.addProperty("pic_url",  item.pic_url);
			infoObject.addProperty("pic_width", item.pic_width);
			infoObject.addProperty("pic_height", item.pic_height);
			infosArray.add(infoObject);
		}
		tagsObject.add("imageInfos", infosArray);
		ret = tagsObject.toString();
		return ret;
	}
	/**
	 * TextUtils.isEmpty treats null and "" alike, so either gives false; any other link gives
	 * true.
	 */
	public boolean isTimeTile(){
		return !TextUtils.isEmpty(this.direct_open_url);
	}
}
