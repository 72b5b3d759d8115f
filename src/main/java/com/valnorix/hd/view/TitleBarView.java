/*
 * Builds a title bar from an inflated layout instead of drawing itself. init inflates the layout,
 * shows or hides the title, and creates the requested number of text buttons in the left and right
 * containers. The chained setters then fill in title text, styles, icons and click listeners, and
 * add2Parent attaches the inflated layout to a parent. init must run first, because every setter
 * and add2Parent dereferences fields that it assigns. A button index is its position within its
 * side's container, counting from 0.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;

/**
 * <pre>
 * 标题栏
 * 1.一般标题栏，左侧有{@link TitleBarMode#leftBtnCount}个按钮，右侧有{@link TitleBarMode#rightBtnCount}个按钮，
 * 中间根据{@link TitleBarMode#isShowTitle}决定是否显示标题。用户可通过{@link #init(TitleBarMode)}方法实现该功能；
 * 2.标题栏按钮使用前，用户根据ui图设计每个按钮的文本、图片等的属性
 * 3.使用 setXxx 方法来设置参数，最后一个方法必须是add2Parent，{@link #add2Parent(ViewGroup)}
 *
 */

public class TitleBarView extends View {
	/**
	 * 没有资源
	 */
	public final static int NO_RESOURCE = -1;
	/**
	 * Containers that initBtns fills with generated buttons. Their child order defines the index
	 * used by the setters and by getButtonByModeWithIndex.
	 */
	private LinearLayout mLayoutLeftBtns;
	private LinearLayout mLayoutRightBtns;
	private TextView mTextViewTilte;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Root of the inflated layout; this is what add2Parent inserts, not this view itself.
	 */
	private View mParentView;

	//当前按钮放置的位置
	private TitleBarButtonMode mTitleBarButtonMode;

	/**
	 * 获取按钮的位置
	 */
	public enum TitleBarButtonMode {
		LEFT,
		RIGHT
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public TitleBarView(Context context) {
		super(context);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 初始化
	 * 
	 * @param mode
	 * @return
	 */
	public TitleBarView init(TitleBarMode mode) {
		// Inflated with no parent, so each call produces a fresh tree and running init again
		// replaces the previous buttons instead of adding to them.
		mParentView = mLayoutInflater.inflate(R.layout.titlebar_layout, null);
		mTextViewTilte = (TextView) mParentView.findViewById(R.id.title);
		if (mode.isShowTitle) {
			mTextViewTilte.setVisibility(VISIBLE);
		} else {
			mTextViewTilte.setVisibility(GONE);
		}
		mLayoutLeftBtns = (LinearLayout) mParentView.findViewById(R.id.left_btn_layout);
		mLayoutRightBtns = (LinearLayout) mParentView.findViewById(R.id.right_btn_layout);
		// A count of zero or less creates no buttons and leaves that side empty.
		initBtns(mode.leftBtnCount, mLayoutLeftBtns);
		initBtns(mode.rightBtnCount, mLayoutRightBtns);
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 * @return
	 */
	public TitleBarView setTitle(String title) {
		// A null title keeps the current text, while an empty string clears it.
		if (null != title) {
			mTextViewTilte.setText(title);
		}
		return this;
	}

	/**
	 * 设置标题的显示样式
	 * 
	 * @param title
	 * @param resId
	 * @return
	 */
	public TitleBarView setTitleWithStyle(String title, int resId) {
		// A blank title skips both the text and the style, so the appearance resId is applied only
		// together with visible text.
		if (StringUtils.isNotBlank(title)) {
			mTextViewTilte.setText(title);
			mTextViewTilte.setTextAppearance(getContext(), resId);
		}
		return this;
	}

	/**
	 * 设置标题的显示样式
	 * 
	 * @param titleResId
	 * @param resId
	 * @return
	 */
	public TitleBarView setTitleWithStyle(int titleResId, int resId) {
		// Resources.getString throws if titleResId does not name a string.
		String title = getResources().getString(titleResId);
		return setTitleWithStyle(title, resId);
	}

	/**
	 * 使用图片作为标题
	 * 
	 * @param resId
	 * @return
	 */
	public TitleBarView setTitle(int resId) {
		Drawable d = mContext.getResources().getDrawable(resId);
		// Bounds come from the drawable's minimum size, which setCompoundDrawables needs. The
		// image sits to the left of any title text.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		mTextViewTilte.setCompoundDrawables(d, null, null, null);
		return this;
	}

	/**
	 * 设置第index个的左侧按钮，当返回该方法时，说明当前设置的按钮为左侧按钮
	 * 
	 * @param index
	 *            按钮下标
	 * @param btnText
	 *            按钮上的文字 TextView
	 * @param resId
	 *            按钮上的图片resid，没有时为{@link #NO_RESOURCE}
	 * @param onClickListener
	 *            OnClickListener
	 * @return
	 */
	public TitleBarView setLeftBtnByIndex(int index, String btnText, int resId, OnClickListener onClickListener) {
		mTitleBarButtonMode = TitleBarButtonMode.LEFT;
		// An index at or beyond the number of created buttons is ignored silently and the chain
		// continues. getButtonByModeWithIndex throws for the same case instead.
		if (index < mLayoutLeftBtns.getChildCount()) {
			// The cast relies on initBtns having filled this container with MLSFontTextView
			// buttons.
			TextView tvBtn = (TextView) mLayoutLeftBtns.getChildAt(index);
			// With no text, only the icon is applied and no icon padding is set. With text, a 5dp
			// gap separates icon and text.
			if (btnText == null) {
				if (NO_RESOURCE != resId) {
					Drawable d = mContext.getResources().getDrawable(resId);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					tvBtn.setCompoundDrawables(d, null, null, null);
				}
			} else {
				tvBtn.setText(btnText);
				if (NO_RESOURCE != resId) {
					Drawable d = mContext.getResources().getDrawable(resId);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					tvBtn.setCompoundDrawables(d, null, null, null);
				}
				int tems_drawable_padding = DisplayUtil.dipToPixels(mContext, 5);
				tvBtn.setCompoundDrawablePadding(tems_drawable_padding);
			}

			// Set on every in-range call, so passing null removes an existing listener.
			tvBtn.setOnClickListener(onClickListener);
		}
		return this;
	}

	/**
	 * 设置第index个左侧按钮，当返回该方法时，说明当前设置的按钮为左侧按钮
	 * 
	 * @param index
	 * @param btnTextResId
	 * @param onClickListener
	 * @return
	 */
	public TitleBarView setLeftBtnByIndex(int index, int btnTextResId, int resId, OnClickListener onClickListener) {
		String btnText = mContext.getResources().getString(btnTextResId);
		return setLeftBtnByIndex(index, btnText, resId, onClickListener);
	}

	/**
	 * 设置第index个右侧按钮，当返回该方法时，说明当前设置的按钮为右侧按钮
	 * 
	 * @param index
	 * @param btnText
	 * @param onClickListener
	 * @return
	 */
	public TitleBarView setRightBtnByIndex(int index, String btnText, int resId, OnClickListener onClickListener) {
		mTitleBarButtonMode = TitleBarButtonMode.RIGHT;
		if (index < mLayoutRightBtns.getChildCount()) {
			TextView tvBtn = (TextView) mLayoutRightBtns.getChildAt(index);
			if (btnText == null) {
				if (NO_RESOURCE != resId) {
					Drawable d = mContext.getResources().getDrawable(resId);
					// Unlike the left side, icons here are sized by their intrinsic bounds, not
					// their minimum size.
					tvBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
			} else {
				tvBtn.setText(btnText);
				if (NO_RESOURCE != resId) {
					Drawable d = mContext.getResources().getDrawable(resId);
					tvBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
				int tems_drawable_padding = DisplayUtil.dipToPixels(mContext, 5);
				tvBtn.setCompoundDrawablePadding(tems_drawable_padding);
			}

			tvBtn.setOnClickListener(onClickListener);
		}
		return this;
	}

	/**
	 * 设置第index个右侧按钮，当返回该方法时，说明当前设置的按钮为右侧按钮
	 * 
	 * @param index
	 * @param btnTextResId
	 * @param onClickListener
	 * @return
	 */
	public TitleBarView setRightBtnByIndex(int index, int btnTextResId, int resId, OnClickListener onClickListener) {
		String btnText = mContext.getResources().getString(btnTextResId);
		return setRightBtnByIndex(index, btnText, resId, onClickListener);
	}

	/**
	 * 将该view添加到父布局
	 * 
	 * @param parent
	 * @return
	 */
	public TitleBarView add2Parent(ViewGroup parent) {
		parent.addView(mParentView);
		return this;
	}

	/**
	 * 初始化标题的按钮
	 * 
	 * @param count
	 * @param btnsLayout
	 */
	private void initBtns(int count, LinearLayout btnsLayout) {
		// The same 10dp value is used for horizontal padding and for margins. Every button gets a
		// right margin and all but the first also get a left margin, so two neighbouring buttons
		// end up 20dp apart.
		int textPadding = DisplayUtil.dipToPixels(mContext, 10);
		for (int i = 0; i < count; i++) {
			MLSFontTextView tvBtn = new MLSFontTextView(mContext);
			tvBtn.setGravity(Gravity.CENTER_VERTICAL);
			tvBtn.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
			tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.titlebar_text_size));
			tvBtn.setPadding(textPadding, tvBtn.getPaddingTop(), textPadding, tvBtn.getPaddingBottom());
			// Buttons wrap their width and fill the height of the bar, with text centred
			// vertically.
			LinearLayout.LayoutParams tvBtnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tvBtnLp.gravity = Gravity.CENTER_VERTICAL;
			tvBtnLp.rightMargin = textPadding;
			if (i > 0) {
				tvBtnLp.leftMargin = textPadding;
			}
			btnsLayout.addView(tvBtn, tvBtnLp);
		}
	}

	/**
	 * <p>
	 * 根据类型和index 取出 View
	 * <p>
	 * 因为设计的button可能不够，所以必须能取出设计的button对象
	 * 
	 * @param titleBarButtonMode
	 *            按钮在左侧还是右侧
	 * @param index
	 *            按钮下标
	 * @return
	 * @see TitleBarButtonMode
	 */

	public View getButtonByModeWithIndex(TitleBarButtonMode titleBarButtonMode, int index) {
		View button = null;

		if (titleBarButtonMode == TitleBarButtonMode.LEFT) {

			int childCount = mLayoutLeftBtns.getChildCount();
			// Unlike the setters, an out-of-range index here is an error. A null mode falls
			// through both branches and returns null.
			if (index >= childCount) { throw new IllegalArgumentException("index is out of boundary"); }
			button = mLayoutLeftBtns.getChildAt(index);
		} else if (titleBarButtonMode == TitleBarButtonMode.RIGHT) {

			int childCount = mLayoutRightBtns.getChildCount();
			if (index >= childCount) { throw new IllegalArgumentException("index is out of boundary"); }
			button = mLayoutRightBtns.getChildAt(index);
		}
		return button;
	}

}
