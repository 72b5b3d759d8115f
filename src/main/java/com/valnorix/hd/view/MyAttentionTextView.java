/*
 * Renders a button with three looks chosen by two flags. When isAttention is false it shows a pink
 * label with an icon and stays clickable. When isAttention is true, isClicked picks between a
 * clickable cancel label and a non-clickable label on a transparent background. changeView applies
 * the look; it runs once in init and again whenever setAttention changes isAttention.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;

public class MyAttentionTextView extends CustomTextView {
	private boolean isAttention = false;
	/**
	 * Starts true, so setAttention(true) alone gives the clickable cancel look rather than the
	 * non-clickable one.
	 */
	private boolean isClicked = true;
	private int leftPadding;
	private int rightPadding;
	private int topPadding;
	private int bottomPadding;
	private int drawablePadding;
	
	public MyAttentionTextView(Context context) {
		super(context);
		init();
	}
	
	public MyAttentionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyAttentionTextView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		final float scale = this.getResources().getDisplayMetrics().density;
		// 8 dp converted to pixels with the screen density through DisplayUtil.dip2px; used only
		// as the icon's left offset.
		leftPadding = DisplayUtil.dip2px(8, scale);
		this.setGravity(Gravity.CENTER);
		// Applies the initial look, which is the isAttention == false state.
		changeView();
	}

	private void changeView(){
		if(!isAttention){
			this.setBackgroundResource(R.drawable.btn_attention_bg);
			this.setTextColor(getResources().getColor(R.color.pink));
			Drawable drawable = getLeftDrawanle();
			// Replaces the bounds set in getLeftDrawanle, shifting the icon right by leftPadding
			// while keeping its intrinsic width and height.
			drawable.setBounds(leftPadding, 0, leftPadding + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			this.setCompoundDrawables(drawable, null, null, null);
			this.setText(R.string.text_add_attention);
			this.setClickable(true);
		} else {
			if(isClicked){
				this.setBackgroundResource(R.drawable.btn_attention_cancel_bg);
				this.setTextColor(getResources().getColor(R.color.attention_cancel_color));
				this.setCompoundDrawables(null, null, null, null);
				this.setText(R.string.text_cancel_attention);
				this.setClickable(true);
			} else {
				this.setBackgroundColor(Color.TRANSPARENT);
				this.setTextColor(getResources().getColor(R.color.attention_have_color));
				this.setCompoundDrawables(null, null, null, null);
				this.setText(R.string.text_have_attention);
				this.setClickable(false);
			}
		}
	}
	
	private Drawable getLeftDrawanle() {
		Drawable drawable = getResources().getDrawable(R.drawable.shop_ico_attention_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	public void setAttention(boolean isAttention){
		// Redraws only on a real change; repeating the current value does nothing.
		if(this.isAttention != isAttention){
			this.isAttention = isAttention;
			changeView();
		}
	}

	public void setAttention(boolean isAttention, boolean isClicked){
		// isClicked is stored only when isAttention actually changes; a call that repeats the
		// current isAttention keeps the old isClicked and does not redraw.
		if(this.isAttention != isAttention){
			this.isAttention = isAttention;
			this.isClicked = isClicked;
			changeView();
		}
	}
	
	
	public boolean getAttention() {
		return isAttention;
	}

	

}
