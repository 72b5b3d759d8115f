/*
 * Gson model whose data array becomes a list of goods show items. Each item can also be passed
 * between Android components as a Parcelable, written and read as four strings.
 */
package com.valnorix.hd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 秀场信息
 * 
 * @ClassName: GoodsShowInfo
 */
public class GoodsShowInfo {
	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public ArrayList<GoodsShowItem> data;

	public static class GoodsShowItem implements Parcelable{
		@SerializedName("goods_id")
		public String goods_id;

		@SerializedName("goods_title")
		public String goods_title;

		@SerializedName("goods_img")
		public String goods_img;

		@SerializedName("goods_price")
		public String goods_price;

		@Override
		public int describeContents() {
			return 0;
		}

		// 序列化
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(goods_id);
			dest.writeString(goods_title);
			dest.writeString(goods_img);
			dest.writeString(goods_price);
		}

		// 反序列化
		public static final Parcelable.Creator<GoodsShowItem> CREATOR = new Parcelable.Creator<GoodsShowItem>() {
			@Override
			public GoodsShowItem createFromParcel(Parcel source) {
				GoodsShowItem goodsShowItem = new GoodsShowItem();
				goodsShowItem.goods_id = source.readString();
				goodsShowItem.goods_title = source.readString();
				goodsShowItem.goods_img = source.readString();
				goodsShowItem.goods_price = source.readString();

				return goodsShowItem;
			}

			@Override
			public  GoodsShowItem[] newArray(int size) {
				return new  GoodsShowItem[size];
			}
		};
	}
}
