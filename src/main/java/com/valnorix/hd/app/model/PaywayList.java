/*
 * Holds a payment-method list decoded by Gson. data gives an int code and an Info under "ainfo",
 * whose list and top arrays both decode into PaywayModel entries.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaywayList {

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public Data data;

	public class Data{
		@SerializedName("code")
		public int code;

		@SerializedName("ainfo")
		public Info ainfo;
	}

	public class Info{
		@SerializedName("list")
		public List<PaywayModel> list;

		@SerializedName("top")
		public List<PaywayModel> top;
	}

	public class PaywayModel{
		@SerializedName("pmCode")
		public String pmCode;

		@SerializedName("bankCode")
		public String bankCode;

		@SerializedName("bankName")
		public String bankName;

		@SerializedName("picUrl")
		public String picUrl;

		@SerializedName("desc")
		public String desc;

		/**
		 * The amount limits are kept as strings, so any comparison or arithmetic needs parsing
		 * first.
		 */
		@SerializedName("minAmount")
		public String minAmount;

		@SerializedName("maxAmount")
		public String maxAmount;

		@SerializedName("maxDayPayAmount")
		public String maxDayPayAmount;
	}
}
