/*
 * Process-wide static state shared by the screens: screen size, cart count, coupon flags and the
 * promoted coupons, plus fixed keys for intent extras and preferences. The mutable fields have no
 * synchronisation and hold 0, false or null until something sets them.
 */
package com.valnorix.hd.app;

import com.valnorix.hd.app.model.PromoteCoupon;

public class AppConstants {

	/** Screen size in pixels, portrait (set by ValnorixApplication). */
	public static int screenWidth;
	public static int screenHeight;

	/** Goods in the shopping cart, as last reported by cart/number. */
	public static int shopping_item_count;

	/** The most of one goods item a cart line or purchase may hold. */
	public static final int MAX_SHOPPING_COUNT = 99;

	public static boolean coupon_has_new;
	public static boolean coupon_full_screen_has_new;

	/** Coupons promoted on the screens (note/promote_coupon). */
	public static PromoteCoupon promotecoupon;

	/** Intent extra / argument naming how a web page was opened; PUSHBOOT marks a push. */
	public static final String BOOTTYPE = "boot_type";
	public static final String PUSHBOOT = "push_boot";

	/** Preference keys of the newest app version the server announced. */
	public static final String KEY_LATEST_VERSION = "latest_version";
	public static final String KEY_LATEST_VERSION_INFO = "latest_version_info";
	public static final String KEY_LATEST_VERSION_URL = "latest_version_url";
	public static final String KEY_LATEST_VERSION_INSTALLED = "latest_version_installed";
}
