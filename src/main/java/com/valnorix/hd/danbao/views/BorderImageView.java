/*
 * Keeps a frame visible around the picture. When the XML sets no padding, 2dp is added on every
 * side, and setImageViewUrl loads a remote picture through Picasso into the padded area.
 */
package com.valnorix.hd.danbao.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * ImageView framed by its background: the picture is inset by the padding, so the background
 * drawable shows around it as a border.
 */
public class BorderImageView extends ImageView {

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without padding from the layout the frame would be hidden under the picture.
		if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
			// 2dp in pixels, truncated: 6 px at density 3.0 and 3 px at density 1.5.
			int border = (int) (2 * getResources().getDisplayMetrics().density);
			setPadding(border, border, border, border);
		}
	}

	/**
	 * Loads the picture at url; an empty url leaves the current picture.
	 */
	public void setImageViewUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Picasso downloads off the main thread and cancels any earlier request into this view.
		Picasso.with(getContext()).load(url).into(this);
	}
}
