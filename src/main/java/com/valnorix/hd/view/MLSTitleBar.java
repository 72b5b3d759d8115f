/*
 * Builds a three-slot title bar by inflating a layout into itself and keeping its left, center and
 * right text views. Callers fill those slots with text, a compound icon, visibility and click
 * listeners. Every style setter funnels into setTextStyle, which loads the string and drawable
 * resources. Passing -1 (NONE_RES) for both text and icon hides a slot instead. Construction ends
 * in setDefaultStyle, so a new bar shows a back button on the left, a hidden right slot and an
 * empty title.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;

/**
 * 自定义标题栏，可以设置左中右按钮可见或隐藏、背景色、字样、图标，通过对应的 setLeftXXXX/setRightXXX/setTitleXXX 方法
 */
public class MLSTitleBar extends LinearLayout {
	
	/**
	 * Sentinel for "no resource"; the style setters compare against the literal -1, so the two
	 * must stay equal.
	 */
	public final static int NONE_RES = -1;

	private MLSFontTextView mLeftView;
	private MLSFontTextView mTitleView;
	private MLSFontTextView mRightView;
	public MLSTitleBar(Context context) {
		super(context);
		init();
	}

	public MLSTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MLSTitleBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// Attaches the inflated children directly to this layout; the findViewById calls below
		// depend on this running first.
		LayoutInflater.from(getContext()).inflate(R.layout.custom_title_bar_layout, this, true);

		mLeftView = (MLSFontTextView)this.findViewById(R.id.titlebar_left_view);
		mTitleView = (MLSFontTextView)this.findViewById(R.id.titlebar_center_view);
		mRightView = (MLSFontTextView)this.findViewById(R.id.titlebar_right_view);

		this.setBackgroundColor(getResources().getColor(R.color.white));

		// Must run after the three fields are assigned, since it writes to each of those views.
		setDefaultStyle();
	}
	
	public void setTitle(int resid){
		setTitle(getResources().getString(resid));
	}
	
	public void setTitle(String resText) {
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(resText);
	}
	
	public void setDefaultStyle(){
		setLeftStyle(R.string.back, R.drawable.personal_ico_return);
		// INVISIBLE rather than GONE, so the hidden right slot still reserves its space in the
		// layout.
		setRightStyle(NONE_RES, NONE_RES);
		setTitle("");
	}
	
	public void setLeftOnClickListener(OnClickListener listener){
		mLeftView.setOnClickListener(listener);
	}

	public void setRightOnClickListener(OnClickListener listener){
		mRightView.setOnClickListener(listener);
	}
		
	public void setTitleVisibility(int visibility){
		mTitleView.setVisibility(visibility);
	}
	
	public void setLeftVisibility(int visibility){
		mLeftView.setVisibility(visibility);
	}

	public void setRightVisibility(int visibility){
		mRightView.setVisibility(visibility);
	}
	
	/**
	 * Hides the slot only when both ids are -1; with just one -1 the slot shows empty text or no
	 * icon. The icon goes on the left side of the text.
	 */
	public void setLeftStyle(int resText, int resDrawable){
		if(resText == -1 && resDrawable == -1){
			mLeftView.setVisibility(View.INVISIBLE);
		} else {
			setTextStyle(mLeftView, resText, resDrawable, true);
		}
	}
	
	public void setRightStyle(int resText, int resDrawable) {
		if(resText == -1 && resDrawable == -1){
			mRightView.setVisibility(View.INVISIBLE);
		} else {
			setTextStyle(mRightView, resText, resDrawable, false);
		}
	}

	/**
	 * Skips the both-(-1) check, so the slot is always made visible; isLeftOrRight true puts the
	 * icon left of the text, false puts it on the right.
	 */
	public void setRightStyle(int resText, int resDrawable, boolean isLeftOrRight) {
		setTextStyle(mRightView, resText, resDrawable, isLeftOrRight);
	}
	
	public void setTitleStyle(int resText, int resDrawable){
		if(resText == -1 && resDrawable == -1){
			mTitleView.setVisibility(View.INVISIBLE);
		} else {
			setTextStyle(mTitleView, resText, resDrawable, true);
		}
	}
	
	private void setTextStyle(TextView tv, int resText, int resDrawable, boolean isLeftOrRight) {
		tv.setVisibility(View.VISIBLE);
		// A text id of -1 clears the text rather than leaving the previous label in place.
		tv.setText(resText == -1 ? "" : getResources().getText(resText));
		if(resDrawable == -1){
			tv.setCompoundDrawables(null, null, null, null);
		} else{
			Drawable drawable = getResources().getDrawable(resDrawable);
			// setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
			// its minimum size here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawables(isLeftOrRight ? drawable : null, null, isLeftOrRight ? null : drawable, null);
		}
	}
}
