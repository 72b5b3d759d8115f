/*
 * Clips an ImageView's picture to a centred circle whose diameter is the shorter side, and loads
 * pictures by URL through Picasso.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * ImageView drawn inside the largest circle that fits it (avatars, shop faces).
 */
public class RoundImageView extends ImageView {
	private final Path mClipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the picture at url; an empty url leaves the current picture.
	 */
	public void setImageViewUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Picasso.with(getContext()).load(url).into(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		// The path is rebuilt on every draw so size changes apply; a 200 by 100 view gets a circle
		// of radius 50 at (100, 50).
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		// Only the picture is clipped; View.draw paints the background before onDraw, outside this
		// clip.
		super.onDraw(canvas);
		canvas.restore();
	}
}
