/*
 * Holds a list of TagBannerModel.TagBannerItem entries that is created empty, so callers can add
 * to it without a null check.
 */
package com.valnorix.hd.app.model;

import java.util.ArrayList;
import java.util.List;

public class DressTagThressModel {	
	public List<TagBannerModel.TagBannerItem> threeItems = new ArrayList<TagBannerModel.TagBannerItem>();
}
