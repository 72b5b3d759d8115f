/*
 * Draws a size chart on the canvas as one or more stacked tables. setSizeDetail stores the column
 * heads and row labels, works out how many tables are needed and how tall each is, then requests
 * layout. onMeasure turns that into an exact height and a column width, and onDraw paints each
 * table through drawOneTable, which draws a header row with drawLabel and one data row per label
 * with drawRowByIndex. Each table has a first column for the row labels and up to mTableMaxColumn
 * - 1 data columns, so heads beyond that spill into the next table; until setSizeDetail runs,
 * mTableCount stays 0 and nothing is drawn.
 */
package com.valnorix.hd.danbao.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.ShareDetails;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.FontUtil;
import com.valnorix.hd.utils.StringUtils;

import java.util.List;

public class GoodsSizeTableView extends View {
	private final String TAG = "GoodsSizeTableView";
	private ShareDetails.SizeDetail mSizeDetial;
	private List<String> mSizeLabels;
	private int mLabelTextColor;
	private int mLabelTextSize;
	private int mLabelBackColor;
	private int mContentTextColor;
	private int mContentTextSize;
	private int mSizeTextColor;
	/**
	 * Total columns per table, including the row-label column; values below 2 leave no data
	 * columns and make the divisions by mTableMaxColumn - 1 divide by zero.
	 */
	private int mTableMaxColumn = 7;
	private int mColumnWidth;
	private int mWidth;
	private int mHeight;
	private int mRowHeight;
	private int mLabelHeight;
	private int mTableHeight;
	private int mTableRowNum;
	private int mTableGap;
	private int mTableCount;
	private int mIntervalToLabel;

	public GoodsSizeTableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GoodsSizeTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public GoodsSizeTableView(Context context) {
		this(context, null);
	}

	/**
	 *
	 * @param sizeDetail
	 * @param sizeLabels
	 * @description:set the data to show
	 */
	public void setSizeDetail(ShareDetails.SizeDetail sizeDetail,
			List<String> sizeLabels) {
		mSizeDetial = sizeDetail;
		mSizeLabels = sizeLabels;
		// Ceiling division of heads over data columns: with 7 columns and 14 heads, (14 - 1) / 6 +
		// 1 = 3 tables; with no heads, -1 / 6 truncates to 0, so one table holding only row labels
		// is still drawn.
		int headCount = getHeadCount();
		//if one table can't contain all count to divide into multiple table
		mTableCount = (headCount - 1) / (mTableMaxColumn - 1) + 1;
		mTableRowNum = getRowNum() + 1;//contain one label
		//recalculate the table height
		mTableHeight = mRowHeight * mTableRowNum;
		// mTableHeight feeds onMeasure, so a new layout pass is needed for the view's height to
		// follow the new data.
		requestLayout();
	}

	public int getRowNum() {
		int rowNum = 0;
		if (mSizeLabels != null) {
			rowNum = mSizeLabels.size();
		}
		return rowNum;
	}

	/**
	 *
	 * @return
	 * @description:get the head count
	 */
	private int getHeadCount() {
		int headCount = 0;
		if (mSizeDetial != null && mSizeDetial.head != null) {
			headCount = mSizeDetial.head.size();
		}
		return headCount;
	}

	/**
	 *
	 * @param attrs
	 * @description:init the style prop
	 */

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			Debug.trace(TAG, "attrs isn't null.");
			// Attributes are read by index in R.styleable.GoodsSizeTableView order; when attrs is
			// null the colors, text sizes, mLabelHeight and mIntervalToLabel stay 0 while
			// mTableMaxColumn keeps its default of 7.
			TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
					R.styleable.GoodsSizeTableView);
			mLabelTextColor = styledAttrs.getColor(0,
					Color.LTGRAY);
			mLabelTextSize = styledAttrs
					.getDimensionPixelSize(2,
							DisplayUtil.spToPixels(getContext(), 15));
			mLabelBackColor = styledAttrs.getColor(1,
					0xBBCCCCCC);

			mContentTextColor = styledAttrs.getColor(4,
					Color.LTGRAY);
			mContentTextSize = styledAttrs
					.getDimensionPixelSize(3,
							DisplayUtil.spToPixels(getContext(), 15));
			mSizeTextColor = styledAttrs.getColor(5, 0xFFFF6699);
			mTableMaxColumn = styledAttrs.getInteger(6, 7);
			mLabelHeight = styledAttrs.getDimensionPixelSize(7,
					DisplayUtil.dipToPixels(getContext(), 50));
			mIntervalToLabel = styledAttrs.getDimensionPixelSize(8,
					DisplayUtil.dipToPixels(getContext(), 10));
			styledAttrs.recycle();//used over must recycle it;
		}
		// Row height and table gap are fixed in dp and set whether or not attrs exist.
		mRowHeight = DisplayUtil.dipToPixels(getContext(), 50);
		mTableGap = DisplayUtil.dipToPixels(getContext(), 20);
		Debug.trace(TAG, "attrs is null.");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int tmpheight = 0;
		tmpheight += getPaddingTop() + getPaddingBottom();
		if (mTableCount > 0) {
			// Adds gap * i for table i, so gaps grow: three 400 px tables with a 40 px gap give 3
			// * 400 + 0 + 40 + 80 = 1320 px plus vertical padding.
			for (int i = 0; i < mTableCount; i++) {
				tmpheight += mTableGap * i + mTableHeight;
			}
		}
		int heightSpec = MeasureSpec.makeMeasureSpec(tmpheight,
				MeasureSpec.EXACTLY);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Splits the padded width evenly over all columns, e.g. 700 px / 7 = 100 px; the drawing
		// methods read this value.
		mColumnWidth = (width - getPaddingLeft() - getPaddingRight())
				/ mTableMaxColumn;
		super.onMeasure(widthMeasureSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mWidth = getWidth() - (getPaddingLeft() + getPaddingRight());
		mHeight = getHeight();
		for (int i = 0; i < mTableCount; i++) {
			drawOneTable(i, canvas);
		}
	}

	/**
	 * @param tableindex
	 * @param canvas
	 * @description: drawOneTable
	 */

	private void drawOneTable(int tableindex, Canvas canvas) {
		if (mWidth <= 0 || mHeight <= 0) {
			return;
		}
		for (int re = 0; re < mTableRowNum; re++) {
			int faromindex = 0;
			int toindex = 0;
			if (re == 0) {
				// Table n covers heads from n * (mTableMaxColumn - 1) up to one before the next
				// table's start, clamped to the last head: with 7 columns and 14 heads, table 1
				// covers 6..11 and table 2 covers 12..13.
				faromindex = tableindex * (mTableMaxColumn - 1);
				toindex = (tableindex + 1) * (mTableMaxColumn - 1) - 1;
				if (toindex >= getHeadCount()) {
					toindex = getHeadCount() - 1;
				}
				drawLabel(canvas, faromindex, toindex, tableindex);
			} else {
				faromindex = tableindex * (mTableMaxColumn - 1);
				toindex = (tableindex + 1) * (mTableMaxColumn - 1) - 1;
				if (toindex >= getHeadCount()) {
					toindex = getHeadCount() - 1;
				}
				// Data row re - 1, because row 0 of each table is the header.
				drawRowByIndex(canvas, faromindex, toindex, re - 1, tableindex);
			}
		}

	}

	/**
	 *
	 * @param canvas
	 * @param faromindex
	 * @param toindex
	 * @param index
	 * @param tableindex
	 * @description:draw each row according to index
	 */

	private void drawRowByIndex(Canvas canvas, int faromindex, int toindex,
			int index, int tableindex) {
		int paddingleft = getPaddingLeft();
		String chimaText = mSizeLabels.get(index);
		float chima_w = getTextWidth(chimaText, mContentTextSize);
		float chima_x = paddingleft + (mColumnWidth - chima_w) / 2;
		// Baseline: centered within the row, then offset by earlier tables, by one row per
		// preceding label plus the header row, and by mIntervalToLabel.
		float chima_y = (mRowHeight - DisplayUtil
				.getFontHeight(mContentTextSize))
				/ 2.0F
				+ mTableHeight
				* tableindex
				+ (index + 1)
				* mRowHeight
				+ mIntervalToLabel;
		// draw the content
		Paint mContentPaint = new Paint();
		mContentPaint.setAntiAlias(true);
		mContentPaint.setColor(mSizeTextColor);
		mContentPaint.setTextSize(mContentTextSize);
		mContentPaint.setTextAlign(Paint.Align.LEFT);
		if (FontUtil.typeFace != null) {
			mContentPaint.setTypeface(FontUtil.typeFace);
		}
		canvas.drawText(chimaText, chima_x, chima_y, mContentPaint);
		mContentPaint.setColor(mContentTextColor);
		// Picks data row index when it exists; otherwise tmpdata stays null and only the row label
		// is drawn.
		if (mSizeDetial.data != null && mSizeDetial.data.size() > 0) {
			List<String> tmpdata = null;
			for (int i = 0; i < mSizeDetial.data.size(); i++) {
				if (index == i) {
					tmpdata = mSizeDetial.data.get(i);
					break;
				}
			}
			for (int i = faromindex; i <= toindex; i++) {
				String textval = null;
				if (tmpdata != null && tmpdata.size() > 0) {
					for (int j = 0; j < tmpdata.size(); j++) {
						if (j == i) {
							textval = tmpdata.get(j);
							break;
						}
					}
				}
				// Blank or missing cells are left empty.
				if (StringUtils.isNotBlank(textval)) {
					// i modulo the data columns per table, plus one to skip the label column,
					// gives the column inside this table: head 8 with 7 columns gives 8 % 6 + 1 =
					// 3 in table 1.
					float x = (i % (mTableMaxColumn - 1) + 1) * mColumnWidth
							+ paddingleft
							+ (mColumnWidth - getTextWidth(textval,
									mContentTextSize)) / 2;
					float y = chima_y;
					canvas.drawText(textval, x, y, mContentPaint);
				}
			}
		}
	}

	/**
	 *
	 * @param canvas
	 * @param startpos
	 * @param endpos
	 * @description：draw the label by defalut ,according the index
	 */

	private void drawLabel(Canvas canvas, int startpos, int endpos, int tableindex) {
		Rect rect = new Rect();
		int paddingleft = getPaddingLeft();
		// The header band spans the padded width, from the table's top at mTableHeight *
		// tableindex down mLabelHeight pixels.
		rect.set(paddingleft, mTableHeight * tableindex, paddingleft + mWidth,
				mLabelHeight + mTableHeight * tableindex);
		Paint mLabelPant = new Paint();
		mLabelPant.setStyle(Paint.Style.FILL);
		mLabelPant.setAntiAlias(true);
		mLabelPant.setColor(mLabelBackColor);
		canvas.drawRect(rect, mLabelPant);
		if (FontUtil.typeFace != null) {
			mLabelPant.setTypeface(FontUtil.typeFace);
		}
		mLabelPant.setColor(mLabelTextColor);
		mLabelPant.setTextSize(mLabelTextSize);
		mLabelPant.setTextAlign(Paint.Align.LEFT);
		float textwidth = mLabelPant.measureText("尺码");
		float textx = paddingleft + (mColumnWidth - textwidth) / 2;
		// One baseline for all header texts, centered on the band using the font height for
		// mLabelTextSize.
		float texty = rect.centerY()
				+ DisplayUtil.getFontHeight(mLabelTextSize) / 2.0F;
		canvas.drawText("尺码", textx, texty, mLabelPant);
		for (int i = startpos; i <= endpos; i++) {
			String text = mSizeDetial.head.get(i);
			float text_w = getTextWidth(text, mLabelTextSize);
			float text_x = mColumnWidth * (i % (mTableMaxColumn - 1) + 1)
					+ paddingleft + (mColumnWidth - text_w) / 2;
			canvas.drawText(text, text_x, texty, mLabelPant);
		}

	}

	/**
	 *
	 * @param text
	 * @param textsize
	 * @return
	 * @description: get the text width
	 */

	private float getTextWidth(String text, float textsize) {
		// Blank or null text measures as 0 without creating a Paint.
		float textwith = 0;
		if (StringUtils.isNotBlank(text)) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(textsize);
			textwith = p.measureText(text);
		}
		return textwith;
	}

}
