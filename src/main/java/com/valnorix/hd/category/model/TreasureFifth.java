/*
 * Pairs one banner item with a list of TreasureItem. The list starts empty rather than null.
 */
package com.valnorix.hd.category.model;

import java.util.ArrayList;
import java.util.List;

public class TreasureFifth {
	public TreasureModel.TreasureItem banner;
	public List<TreasureModel.TreasureItem> fifth = new ArrayList<TreasureModel.TreasureItem>();
}
