package com.valnorix.hd.app.model;

import java.util.List;

/**
 * Nests a reply as r, then data, then tInfos, then tags_info; each tag has an id, its content text
 * and a count kept as a string.
 */
public class CommentTagModel {
	public String r;
	public Data data;
	
	public class Data {	
		public DataInfo tInfos;
	}
	
	public class DataInfo{
		public String total_tags;
		public List<TagsInfo> tags_info;
	}
	
	public class TagsInfo{
		public String tag_id;
		public String content;
		public String tag_count;
	}
}
