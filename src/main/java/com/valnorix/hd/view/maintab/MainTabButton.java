/*
 * A text tab button that switches between normal and pressed text colour and top icon, taken from
 * XML attributes, as its checked state changes. Clicking selects it. Selecting first asks the
 * listener to reset, then reports this tab's id, and only then applies the pressed look. The
 * button registers itself as its own click listener, so an outside setOnClickListener replaces
 * this behaviour.
 */
package com.valnorix.hd.view.maintab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.MLSFontTextView;

/**
 * 主页Tab按钮
 * <p/>
 * </p> 鼠标点击事件 {@link View#setOnClickListener(OnClickListener)} 默认已经使用
 * 
 */
public class MainTabButton extends MLSFontTextView implements MainTabBtnInterface, View.OnClickListener {
	//id号
	public int mTabId = -1;
	//选中标识
	public boolean isCheck = false;
	private int normalDrawable;
	private int pressedDrawable;
	private int normalTextColor;
	private int pressedTextColor;
	private MainTabBtnInterface.MainTabViewListener mMainTabViewListener;
	private Context mContext;

	public MainTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
	}

	public MainTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	public MainTabButton(Context context) {
		super(context);
		mContext = context;
		init(null);
	}

	@SuppressWarnings("deprecation")
	private void init(AttributeSet attrs) {
		// Indices 0 to 3 follow the order of the styleable's attributes. A missing attribute
		// yields 0, and each styling step below is skipped when its id is 0.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MainTabButton);
		normalDrawable = typedArray.getResourceId(0, 0);
		pressedDrawable = typedArray.getResourceId(1, 0);
		normalTextColor = typedArray.getResourceId(2, 0);
		pressedTextColor = typedArray.getResourceId(3, 0);
		int tabButtonPadding = DisplayUtil.dipToPixels(mContext, 5);
		// Only vertical padding is forced to 5dp; horizontal padding from XML is kept.
		setPadding(getPaddingLeft(), tabButtonPadding, getPaddingRight(), tabButtonPadding);

		if (normalTextColor != 0)
			setTextColor(getContext().getResources().getColor(normalTextColor));

		if (normalDrawable != 0)
			setCompoundDrawablesWithIntrinsicBounds(0, normalDrawable, 0, 0);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicking a checked tab does nothing, so a click can select a tab but never deselect it.
		if (!isCheck) {
			setCheck(true);
		}
	}

	@Override
	public boolean isCheck() {
		return isCheck;
	}

	@Override
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		if (!isCheck){
            uncheck();
        } else{
            check();
        }
	}

	/**
	 * 选中按钮
	 */
	@SuppressWarnings("deprecation")
	private void check() {
		// reset runs first and unchecks every tab, this one included. The pressed colour and icon
		// applied afterwards are therefore what stays visible.
		if (mMainTabViewListener != null){
			mMainTabViewListener.reset();
            mMainTabViewListener.onItemCheck(mTabId);
        }

		if (pressedTextColor != 0)
			setTextColor(getContext().getResources().getColor(pressedTextColor));

		if (pressedDrawable != 0)
			setCompoundDrawablesWithIntrinsicBounds(0, pressedDrawable, 0, 0);

	}

	/**
	 * 取消选中
	 */
	@SuppressWarnings("deprecation")
	private void uncheck() {

		// A resource id of 0 leaves the current colour or icon unchanged.
		if (normalTextColor != 0)
			setTextColor(getContext().getResources().getColor(normalTextColor));

		if (normalDrawable != 0)
			setCompoundDrawablesWithIntrinsicBounds(0, normalDrawable, 0, 0);

	}

	/**
	 * @param mTabViewListerner
	 * @see MainTabBtnInterface#setMainTabViewListener(MainTabBtnInterface.MainTabViewListener)
	 */
	public void setMainTabViewListener(MainTabViewListener mTabViewListerner) {
		mMainTabViewListener = mTabViewListerner;
	}

	/**
	 * @param id
	 * @see MainTabBtnInterface#setTabButtonId(int)
	 */
	public void setTabButtonId(int id) {
		mTabId = id;
	}

	/**
	 * 此类下为null操作
	 * 
	 * @param text
	 * @see MainTabBtnInterface#updateIndicator(java.lang.String)
	 */
	public void updateIndicator(String text) {

	}

	/**
	 * 此类下为null操作
	 * 
	 * @param text
	 * @see MainTabBtnInterface#updateIndicator(int)
	 */
	public void updateIndicator(int text) {

	}

}
