/*
 * A tab button built as a frame holding two children. One is a centred text view with normal and
 * pressed colour and top icon. The other is a small indicator view pinned to one corner. All
 * styling comes from XML attributes read in init. Checking works as in the plain tab button: the
 * listener is asked to reset all tabs before the pressed look is applied. updateIndicator(String)
 * writes text into the indicator.
 */
package com.valnorix.hd.view.maintab;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.MLSFontTextView;

/**
 * 带指示标的主页Tab按钮
 * <p/>
 * </p> 鼠标点击事件 {@link View#setOnClickListener(OnClickListener)} 默认已经使用
 * 
 */
public class MainTabButtonWithIndicator extends FrameLayout implements MainTabBtnInterface, View.OnClickListener {
	//内容
	private MLSFontTextView mContentView;
	//指示标View
	private MLSFontTextView mIndictorView;
	public boolean isCheck = false;
	//按钮id
	private int mId;
	private Context mContext;

	//平常状态下的背景
	private int normalDrawable;

	//选中状态下的背景
	private int pressedDrawable;
	private int normalTextColor;
	private int pressedTextColor;
	private int contentTextResId;
	/**
	 * Dimensions read from XML are already in pixels. They are applied with COMPLEX_UNIT_PX or
	 * cast to int margins.
	 */
	private float contentTextSize;
	private int indicatorDrawable;
	private float indicatorXOffset;
	private float indicatorYOffset;
	/**
	 * One of the INDICATOR_LOCATION_ constants below; it selects the corner the indicator is
	 * pinned to.
	 */
	private int indicatorLocation;
	/**
	 * When true, the indicator image is the view's background so text can sit on top of it.
	 * Otherwise the image is a top compound drawable.
	 */
	private boolean indicatorHasText;

	private MainTabBtnInterface.MainTabViewListener mMainTabViewListener;

	private final static int INDICATOR_LOCATION_LEFTTOP = 0;
	private final static int INDICATOR_LOCATION_LEFTBOTTOM = 1;
	private final static int INDICATOR_LOCATION_RIGHTTOP = 2;
	private final static int INDICATOR_LOCATION_RIGHTBOTTOM = 3;

	public MainTabButtonWithIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
	}

	public MainTabButtonWithIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	public MainTabButtonWithIndicator(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 初始化
	 * 
	 * @param attrs
	 */
	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MainTabButtonWithIndicator);

		normalDrawable = typedArray.getResourceId(0, 0);
		pressedDrawable = typedArray.getResourceId(1, 0);
		normalTextColor = typedArray.getResourceId(2, 0);
		pressedTextColor = typedArray.getResourceId(3, 0);
		contentTextResId = typedArray.getResourceId(4, 0);
		contentTextSize = typedArray.getDimension(5, 0);
		indicatorDrawable = typedArray.getResourceId(6, 0);
		indicatorXOffset = typedArray.getDimension(7, 0);
		indicatorYOffset = typedArray.getDimension(8, 0);
		// Location is read from index 10 with default 2, the right-top corner, while the text flag
		// comes from index 9. All indices must match the attribute order of the styleable.
		indicatorLocation = typedArray.getInt(10, 2);
		indicatorHasText = typedArray.getBoolean(9, false);

		mContentView = new MLSFontTextView(mContext);
		int tabButtonPadding = DisplayUtil.dipToPixels(mContext, 5);
		mContentView.setPadding(mContentView.getPaddingLeft(), tabButtonPadding, mContentView.getPaddingRight(), tabButtonPadding);
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
		if (contentTextResId != 0) {
			String contextText = getContext().getResources().getString(contentTextResId);
			if (!TextUtils.isEmpty(contextText))
				mContentView.setText(contextText);
		}

		if (normalTextColor != 0)
			mContentView.setTextColor(getContext().getResources().getColor(normalTextColor));

		if (normalDrawable != 0)
			mContentView.setCompoundDrawablesWithIntrinsicBounds(0, normalDrawable, 0, 0);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		addView(mContentView, lp);

		// The indicator is added after the content, so the frame draws it on top.
		mIndictorView = new MLSFontTextView(mContext);
		mIndictorView.setTextColor(getResources().getColor(R.color.main_text_color));
		mIndictorView.setGravity(Gravity.CENTER);
		if (indicatorHasText) {
			mIndictorView.setBackgroundResource(indicatorDrawable);
		} else {
			mIndictorView.setCompoundDrawablesWithIntrinsicBounds(0, indicatorDrawable, 0, 0);
		}

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The X offset becomes a left margin for the left corners and a right margin for the right
		// corners, moving the indicator inward from that edge. For example, right-top with an
		// offset of 8px gives rightMargin 8. Any other location value leaves gravity unset and
		// applies no X offset.
		switch (indicatorLocation) {
			case INDICATOR_LOCATION_LEFTTOP:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				lp.leftMargin = (int) indicatorXOffset;
				break;
			case INDICATOR_LOCATION_LEFTBOTTOM:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				lp.leftMargin = (int) indicatorXOffset;
				break;
			case INDICATOR_LOCATION_RIGHTTOP:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				lp.rightMargin = (int) indicatorXOffset;
				break;
			case INDICATOR_LOCATION_RIGHTBOTTOM:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				lp.rightMargin = (int) indicatorXOffset;
				break;
		}
		// The Y offset is always a top margin, for the bottom corners as well.
		lp.topMargin = (int) indicatorYOffset;
		addView(mIndictorView, lp);

		// Clicks on the whole frame, not just the text, select the tab.
		setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A checked tab ignores clicks, so clicking never deselects it.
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
		if (!isCheck)
			uncheck();
		else
			check();
	}

	/**
	 * 选中
	 */
	@SuppressWarnings("deprecation")
	private void check() {
		// reset unchecks every tab, this one included, before the pressed style is applied, so the
		// pressed look is the last style set here.
		if (mMainTabViewListener != null) {
			mMainTabViewListener.reset();
			mMainTabViewListener.onItemCheck(mId);
		}

		if (pressedTextColor != 0)
			mContentView.setTextColor(getContext().getResources().getColor(pressedTextColor));

		if (pressedDrawable != 0)
			mContentView.setCompoundDrawablesWithIntrinsicBounds(0, pressedDrawable, 0, 0);
	}

	/**
	 * 取消选中
	 */
	@SuppressWarnings("deprecation")
	private void uncheck() {
		if (normalTextColor != 0)
			mContentView.setTextColor(getContext().getResources().getColor(normalTextColor));

		if (normalDrawable != 0)
			mContentView.setCompoundDrawablesWithIntrinsicBounds(0, normalDrawable, 0, 0);
	}

	/**
	 * 视图切换监听
	 * 
	 * @param mainTabViewListener
	 * @see MainTabBtnInterface#setMainTabViewListener(MainTabBtnInterface.MainTabViewListener)
	 */
	@Override
	public void setMainTabViewListener(MainTabViewListener mainTabViewListener) {
		mMainTabViewListener = mainTabViewListener;
	}

	/**
	 * 设置Id
	 * 
	 * @param id
	 *            id
	 */
	@Override
	public void setTabButtonId(int id) {
		mId = id;
	}

	/**
	 * 更新指示标
	 * 
	 * @param text
	 *            显示的文字
	 * @see MainTabBtnInterface#updateIndicator(java.lang.String)
	 */
	@Override
	public void updateIndicator(String text) {
		// Replaces the indicator's text. An empty string removes the count but not the indicator's
		// background or icon.
		mIndictorView.setText(text);
	}

	/**
	 * 此类下null操作
	 * 
	 * @param text
	 * @see MainTabBtnInterface#updateIndicator(int)
	 */
	@Override
	public void updateIndicator(int text) {

	}

}
