/*
 * Gson maps a payment-methods response with two data levels: the outer data object carries code,
 * msg and an info object, itself read from a key named data. info splits bank entries into debit,
 * credit and platform lists that share the BankModel shape. All amounts stay strings, and only the
 * color flag gets a helper.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BankListInfo {
	@SerializedName("data")
	public Data data;

	@SerializedName("r")
	public String r;

	public class Data {
		@SerializedName("code")
		public int code;
		/**
		 * Read from an inner key also named data, one level below the outer data field.
		 */
		@SerializedName("data")
		public Info info;
		@SerializedName("msg")
		public String msg;

		public class Info {
			@SerializedName("debit")
			public List<BankModel> debit;
			@SerializedName("credit")
			public List<BankModel> credit;
			@SerializedName("platform")
			public List<BankModel> platform;


			public class BankModel {
				@SerializedName("pmCode")
				public String pmCode;
				@SerializedName("maxDayPayAmount")
				public String maxDayPayAmount;
				@SerializedName("picUrl")
				public String picUrl;
                @SerializedName("picUrlBig")
                public String picUrlBig;
                @SerializedName("minAmount")
                public String minAmount;
                @SerializedName("maxAmount")
                public String maxAmount;
                @SerializedName("bankName")
                public String bankName;
				@SerializedName("desc")
			 	public String desc;
				@SerializedName("bankCode")
				public String bankCode;
                /**
                 * The field and the method share one name; Gson fills the int field, and callers
                 * read it through the method.
                 */
                @SerializedName("show_color")
                public int isShowColor;

                /**
                 * Returns true only for exactly 1; for example 0 or 2 both give false.
                 */
                public boolean isShowColor(){
                    return isShowColor == 1;
                }

			}
		}
	}
}
