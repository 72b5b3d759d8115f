/*
 * Holds promotional coupon data decoded by Gson. data maps the hyphenated keys "register-form",
 * "confirm-order" and "full-screen" onto Java fields. Each leads to a Coupon or to a full-screen
 * image entry.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class PromoteCoupon {

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public Data data;

	public class Data {

		@SerializedName("register-form")
		public RegisterFrom registerForm;

		@SerializedName("confirm-order")
		public ConfirmOrderC confirmOrder;

		@SerializedName("full-screen")
		public FullScreen full_screen;

	}

	public class ConfirmOrderC {

		/**
		 * The JSON key here is "b", which differs from the field name.
		 */
		@SerializedName("b")
		public Coupon weixinCoupon;

	}

	/**
	 * Type for the "register-form" entry; its one Coupon sits under the key "c".
	 */
	public class RegisterFrom {

		@SerializedName("c")
		public Coupon c;

	}

	public class Coupon {

		@SerializedName("coupon_apply_code")
		public String coupon_apply_code;

		@SerializedName("can_apply_status")
		public int can_apply_status;
		
		@SerializedName("title")
		public String title;
		
		@SerializedName("url")
		public String url;


	}

	public class FullScreen {

		@SerializedName("coupon_apply_code")
		public String coupon_apply_code;

		@SerializedName("image_url")
		public String image_url;

		/**
		 * Image width and height arrive as strings here, unlike the int sizes in the banner
		 * models.
		 */
		@SerializedName("image_width")
		public String image_width;

		@SerializedName("image_height")
		public String image_height;

	}

}
