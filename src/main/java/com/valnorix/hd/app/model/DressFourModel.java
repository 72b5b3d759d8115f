/*
 * Holds a list of DressMessage items that is created empty, so callers can add to it without a
 * null check.
 */
package com.valnorix.hd.app.model;

import java.util.ArrayList;
import java.util.List;

public class DressFourModel {	
	public List<DressMessage> fourItems = new ArrayList<DressMessage>();
}
