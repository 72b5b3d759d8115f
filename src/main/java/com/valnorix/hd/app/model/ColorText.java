/*
 * Turns a JSON object holding a title and an RGBA color string into a keyword with a packed
 * Android color int; the fields are read-only once built.
 */
package com.valnorix.hd.app.model;

import android.graphics.Color;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class ColorText {
	private String keyword;
	private int color;
	
	/**
	 * Returns null for a null object, and missing keys leave keyword null and color 0. color must
	 * be four comma-separated fractions in red, green, blue, alpha order, each multiplied by 255
	 * and truncated, so "1,0.5,0,1" gives argb(255, 255, 127, 0). Any other number of parts leaves
	 * color 0.
	 */
	public static ColorText builder(JSONObject object) {
		if (object == null) return null;
		ColorText item = new ColorText();
		if (object.containsKey("title")) {
			item.keyword = JSonUtils.getString(object, "title");
		}
		if (object.containsKey("color")) {
			String colorString = JSonUtils.getString(object, "color");
			String[] colorArray = colorString.split(",");
			if (colorArray.length == 4) {
				int alpha = (int) (Float.parseFloat(colorArray[3])*255);
				int red = (int) (Float.parseFloat(colorArray[0])*255);
				int green = (int) (Float.parseFloat(colorArray[1])*255);
				int blue = (int) (Float.parseFloat(colorArray[2])*255);
				item.color = Color.argb(alpha, red, green, blue);
			}
		}
		return item;
	}
	public String getKeyword() {
		return keyword;
	}
	public int getColor() {
		return color;
	}
}
