/*
 * Holds a list of DressMessage items that is created empty, so callers can add to it without a
 * null check.
 */
package com.valnorix.hd.app.model;

import java.util.ArrayList;
import java.util.List;

public class DressSixModel {
	public List<DressMessage> sixItems = new ArrayList<DressMessage>();
}
