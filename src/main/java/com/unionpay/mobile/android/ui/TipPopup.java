/*
 * Builds and shows a dismissable tip: a pale panel holding scrollable text beside a close icon at
 * its right edge. The constructor sizes the close icon from the measured text height and creates
 * the PopupHelper with that height and a dismiss listener. buildLayout makes the content view and
 * stores its TextView back on the TipPopup, so show can only change the text once that layout
 * exists. show then hands the anchor view to the helper.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unionpay.mobile.android.global.Dimens;
import com.unionpay.mobile.android.resource.ResourceManager;

public final class TipPopup {
	Context context = null;
	/**
	 * Side of the square close icon in pixels; it is 0 when the text was null.
	 */
	int iconSize;
	PopupHelper popup = null;
	/**
	 * Null until buildLayout assigns it; while it is null, show leaves the text unchanged.
	 */
	TextView textView = null;

	public TipPopup(Context context, String text) {
		this.context = context;
		// The icon is twice the text's ink height, so bounds 18 px tall give a 36 x 36 close icon.
		this.iconSize = this.measureTextHeight(text) * 2;
		final TipDismissListener listener = new TipDismissListener(this);
		final TextPaint paint = createTextView().getPaint();
		if (paint != null && text != null) {
			Rect rect = new Rect();
			paint.getTextBounds(text, 0, text.length(), rect);
			rect.width();
		}
		int textHeight = this.measureTextHeight(text);
		this.popup = new PopupHelper(textHeight, listener);
	}

	/**
	 * Measures with the paint of a throwaway TextView styled by createTextView, so the height
	 * matches the 14sp tip text. It returns 0 for null text or a null paint.
	 */
	private int measureTextHeight(String text) {
		int height = 0;
		final TextPaint paint = createTextView().getPaint();
		if (paint != null && text != null) {
			Rect rect = new Rect();
			paint.getTextBounds(text, 0, text.length(), rect);
			height = rect.height();
		}
		return height;
	}

	// Builds the tip content: a scrollable text area with a close button on the right.
	static View buildLayout(TipPopup tipPopup, int closeIconId) {
		RelativeLayout layout = new RelativeLayout(tipPopup.context);
		layout.setBackgroundColor(0xE1FBE9B8);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Drawable drawable = ResourceManager.getInstance(tipPopup.context).getDrawable(closeIconId);
		ImageView closeView = new ImageView(tipPopup.context);
		// A runtime id is needed so that the text's LEFT_OF rule below can refer to the icon.
		closeView.setId(closeView.hashCode());
		// Falls back to the platform delete icon when the resource lookup yields null.
		if (drawable != null) {
			closeView.setBackgroundDrawable(drawable);
		} else {
			closeView.setBackgroundResource(android.R.drawable.ic_delete);
		}
		closeView.setOnClickListener(new TipCloseListener(tipPopup));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(tipPopup.iconSize, tipPopup.iconSize);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(closeView, closeParams);
		tipPopup.textView = tipPopup.createTextView();
		ScrollView scrollView = new ScrollView(tipPopup.context);
		scrollView.addView(tipPopup.textView);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Keeps long text from running under the close icon.
		textParams.addRule(RelativeLayout.LEFT_OF, closeView.getId());
		textParams.leftMargin = Dimens.padding;
		layout.addView(scrollView, textParams);
		return layout;
	}

	final TextView createTextView() {
		TextView view = new TextView(this.context);
		view.setTextColor(Color.rgb(0x60, 0x4a, 0x0f));
		view.setTextSize(14);
		return view;
	}

	public final void show(View view, String text) {
		if (text != null) {
			if (this.textView != null) {
				this.textView.setText(text);
			}
		}
		this.popup.show(view);
	}
	
	/**
	 * Returns false when the helper or its window is absent, rather than throwing.
	 */
	public final boolean isShowing2() {
		if (this.popup != null && this.popup.getPopupWindow() != null) {
			return this.popup.getPopupWindow().isShowing();
		}
		return false;
	}
}
