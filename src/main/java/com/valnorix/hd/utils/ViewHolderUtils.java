/*
 * Caches findViewById results per row view, keyed by id.
 */
package com.valnorix.hd.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps the child views of a recycled list row in the row's tag, so each is looked up once.
 */
public class ViewHolderUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag is claimed for the cache, so any other tag object set on the row makes
		// this cast throw.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		// This is an unchecked cast: asking for the wrong view type fails with ClassCastException
		// where the caller assigns the result.
		return (T) child;
	}
}
