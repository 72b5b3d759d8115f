/*
 * Carries two image ids.
 */
package com.valnorix.hd.app.model;

public class firstsellModel {
	/**
	 * Both ids start at -1 rather than Java's default 0.
	 */
	public int middle_image_id = -1;
	public int bottom_image_id = -1;
}
