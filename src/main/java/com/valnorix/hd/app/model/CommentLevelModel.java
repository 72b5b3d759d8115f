/*
 * Holds a reply whose data list gives a key, a total and a name per entry, with the totals kept as
 * strings.
 */
package com.valnorix.hd.app.model;

import java.util.List;

public class CommentLevelModel {

	public String r;
	public List<Level> data;
	public class Level{
		public String key;
		public String total;
		public String name;
	}
}
