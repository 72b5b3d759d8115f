/*
 * A staggered multi-column photo wall. Each HotMessage becomes a Tile whose rectangle goes into
 * the column that currently ends highest, and only tiles that intersect the visible part of the
 * enclosing PhotoScrollView get a child view. addTiles stores the list and places the entries not
 * yet tiled. onMeasure reruns init when the width changes, which rebuilds the column geometry and
 * places every tile again. As the parent scrolls, onParentScrollChange detaches views that left
 * the window into reuseTileViews and attaches pooled or newly inflated views for tiles that
 * entered it; an optional Label and ToolBar span the columns and push every column bottom below
 * them.
 */
package com.valnorix.hd.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.danbao.fragment.DanBaoFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PhotoWallView extends ViewGroup implements PhotoScrollView.Scroll_Listener {
	private static final String TAG = "PhotoWallView";
	protected Activity context;
	/**
	 * bottom and left are sized from column only at construction and in init, so setColumn takes
	 * effect at the next init, which runs on a width change or a refresh.
	 */
	protected int column = DEFAULT_COLUMN;
	protected int width;
	protected int height;
	protected int textSize = 13;
	protected float textH;
	protected float lineSpacingMultiplier = 1.2f;
	/**
	 * Holds big or small; init chooses it from width and connection preference, and it decides
	 * both the image URL and the base width in setPicSize.
	 */
	protected int pic_choose;
	/**
	 * Set in init as (width − horizontal padding − (column+1)·gap) / column; e.g. 1080px wide, no
	 * padding, 18px gap, 3 columns gives (1080 − 72) / 3 = 336.
	 */
	protected int tile_width;
	protected int gap = 6;
	protected int iconHeight = 18;
	public String key;
	private String target;
	private String data;
	private boolean showInfo;
	private boolean accordant;
	/**
	 * Given to addTiles; 30020 sends tile clicks to extendClickListener, any other value opens a
	 * DanBaoFragment that receives this mode in its arguments.
	 */
	private int mode;
	protected Label label;
	private ToolBar toolBar;
	protected final int big = 0;
	protected final int small = 1;

	protected List<Tile> tiles = new ArrayList<Tile>();
	private List<HotMessage> messages;
	/**
	 * Detached tile views waiting to be reused; addTile takes from the front and removeTile
	 * appends.
	 */
	protected List<View> reuseTileViews = new ArrayList<View>();
	protected static final int DEFAULT_COLUMN = 3;
	protected static final int MAX_INFO_LINE = 2;
	/**
	 * bottom[i] is the y of the lowest edge placed so far in column i, and left[i] is that
	 * column's x; init rebuilds both.
	 */
	protected int[] bottom = new int[column];
	protected int[] left = new int[column];
	private Request.RequestState state;
	private Parcelable parametersParcelable;
	private boolean allow_loading_more = true;
	private PhotoScrollView scrollView;
	private EventInterface mEventInterface;
	private OnClickListener extendClickListener;

	/**
	 * Set on entry to the click handler and cleared on each handled path and by refresh; while it
	 * is set, further clicks are dropped.
	 */
	private boolean ignoreClick = false;

	public PhotoWallView(Activity contex) {
		super(contex);
		this.context = contex;

		// gap and iconHeight start as dp and are converted once to pixels, e.g. 6dp at density 3
		// becomes 18px.
		gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gap,
				getResources().getDisplayMetrics());

		iconHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconHeight,
				getResources().getDisplayMetrics());
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public List<Tile> getTiles() {
		return tiles;
	}

	public int getCount() {
		return tiles.size();
	}

	public boolean isShowInfo() {
		return showInfo;
	}

	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}

	public boolean isAccordant() {
		return accordant;
	}

	public void setAccordant(boolean accordant) {
		this.accordant = accordant;
	}

	public void setIgnoreClick(boolean ignoreClick) {
		this.ignoreClick = ignoreClick;
	}

	@Override
	public void setScrollView(PhotoScrollView scrollView) {
		this.scrollView = scrollView;
	}

	public PhotoScrollView getScrollView() {
		return scrollView;
	}

	public void setExtendClickListener(OnClickListener listener) {
		extendClickListener = listener;
	}

	public void prepareParamters(Request.RequestState state, Parcelable requestParamters, String targetClassName, String parseData, boolean allow_loading_more) {
		this.state = state;
		this.parametersParcelable = requestParamters;
		this.target = targetClassName;
		this.data = parseData;
		this.allow_loading_more = allow_loading_more;
	}

	public EventInterface getEventInterface() {
		return mEventInterface;
	}

	public void setEventInterface(EventInterface mEventInterface) {
		this.mEventInterface = mEventInterface;
	}

	/**
	 * detachViewFromParent drops the child without a layout request, so the view can go straight
	 * back into the pool; clearing its bitmap stops a recycled view from briefly showing the old
	 * picture.
	 */
	private void removeTile(Tile tile) {
		View target = tile.target;

		target.clearAnimation();
		detachViewFromParent(target);

		reuseTileViews.add(target);
		setTileImage(target, null);

		// Clears the view's tag, so a click on a pooled view no longer resolves to this tile.
		tile.setTarget(null);
		tile.isAttached = false;
	}


	private void setTileImage(View tileView, Bitmap bitmap) {
		ImageView img = (ImageView) tileView.findViewById(R.id.img);
		img.setImageBitmap(bitmap);
	}

	/**
	 * The label is measured to its rect minus margins and laid out here at once, because onLayout
	 * positions nothing.
	 */
	private void addLabel() {
		addViewInLayout(label.view, -1, generateDefaultLayoutParams(), true);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				label.rect.width() - label.marginLeft
						- label.marginRight,
				MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				label.rect.height() - label.marginTop
				- label.marginBottom,
				MeasureSpec.EXACTLY);
		label.view.measure(widthMeasureSpec, heightMeasureSpec);
		label.view.layout(label.rect.left + label.marginLeft, label.rect.top
				+ label.marginTop, label.rect.right - label.marginRight,
				label.rect.bottom - label.marginBottom);
	}

	private boolean isToolBarFillParent = false;

	private void addToolBar() {
		// Removing an existing toolbar child first keeps the same view from appearing twice among
		// the children when it is placed again.
		int index = indexOfChild(toolBar.view);
		if (index != -1) {
			removeView(toolBar.view);
		}

		addViewInLayout(toolBar.view, -1, generateDefaultLayoutParams(), true);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(toolBar.rect.width(), MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(toolBar.rect.height(), MeasureSpec.EXACTLY);
		toolBar.view.measure(widthMeasureSpec, heightMeasureSpec);
		toolBar.view.layout(toolBar.rect.left, toolBar.rect.top, toolBar.rect.right, toolBar.rect.bottom);
	}

	protected void addTile(Tile tile) {
		View tileView = null;
		boolean reuse = false;
		if (reuseTileViews.size() != 0) {
			tileView = reuseTileViews.remove(0);
			reuse = true;
		}

		tileView = getView(tileView, tile);
		tile.setTarget(tileView);
		tile.isAttached = true;

		// A pooled view was only detached, so attachViewToParent restores it; a fresh view goes in
		// through addViewInLayout, which avoids another layout request.
		if (reuse) {
			attachViewToParent(tileView, -1, generateDefaultLayoutParams());
		} else {
			addViewInLayout(tileView, -1, generateDefaultLayoutParams(), true);
		}

		// The view is measured exactly to the tile rect and placed at once, then its picture is
		// requested.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(tile.rect.width(),
				MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				tile.rect.height(), MeasureSpec.EXACTLY);
		tileView.measure(widthMeasureSpec, heightMeasureSpec);
		tileView.layout(tile.rect.left, tile.rect.top, tile.rect.right,
				tile.rect.bottom);

		loadPic(tile);
	}



	/**
	 * Binds a tile into a view, inflating tile_view when none is passed. Every visibility, text
	 * and icon is set again on each call, so a reused view keeps nothing from its previous tile.
	 */
	protected View getView(View tileView, Tile tile) {
		if (tileView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			tileView = inflater.inflate(R.layout.tile_view, null);
		}

		tileView.setOnClickListener(onTileClickListener);

		View priceLay = tileView.findViewById(R.id.price_lay);
		TextView price = (TextView) tileView.findViewById(R.id.price);
		View ico_price = tileView.findViewById(R.id.ico_price);
		TextView likeView = (TextView) tileView.findViewById(R.id.like);
		TextView info = (TextView) tileView.findViewById(R.id.info);
		TextView comment = (TextView) tileView.findViewById(R.id.comment);
		ImageView img = (ImageView) tileView.findViewById(R.id.img);

		if (tile.isTimeTile) {
			priceLay.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
		} else {
			priceLay.setVisibility(View.VISIBLE);

			price.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			likeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			info.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			info.setMaxLines(MAX_INFO_LINE);

			// The price and its icon are hidden together when the tile has no price.
			if (TextUtils.isEmpty(tile.goodsPrice)) {
				price.setVisibility(View.GONE);
				ico_price.setVisibility(View.GONE);
			} else {
				price.setVisibility(View.VISIBLE);
				ico_price.setVisibility(View.VISIBLE);
				price.setText(tile.goodsPrice);
			}

			likeView.setText(String.valueOf(tile.likeNum));
			comment.setText(String.valueOf(tile.replyNum));
			// && binds tighter than ||, so in accordant mode the info line shows even with an
			// empty remark; otherwise it needs showInfo and a non-empty remark.
			if (accordant || showInfo && !TextUtils.isEmpty(tile.remark)) {
				info.setVisibility(View.VISIBLE);
				info.setText(tile.remark);
			} else {
				info.setVisibility(View.GONE);
			}
		}

		TileDrawable drawable;
		img.setBackgroundDrawable(drawable = new TileDrawable(getContext(), !tile.isTimeTile));

		// The image is sized to the pic_w × pic_h that setPicSize worked out.
		ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) img.getLayoutParams();
		lp.width = tile.pic_w;
		lp.height = tile.pic_h;

		ViewGroup icon_lay = (ViewGroup) tileView.findViewById(R.id.icon_lay);
		// Cleared first because the mark icons are added again on every bind.
		icon_lay.removeAllViews();
		int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

		if (tile.marks != null && tile.marks.size() != 0) {
			for (int i = 0; i < tile.marks.size(); i++) {
				HotMessage.HMark mark = tile.marks.get(i);
				ImageView icon = new ImageView(getContext());
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				// The icon height comes from img_height through px2dip at factor 2 and back to
				// pixels, and the width keeps the mark's aspect ratio; if any parse or the
				// division throws, the sizes keep what they reached, starting from 0.
				int w = 0, h = 0;
				try {
					h = DisplayUtil.px2dip(Integer.parseInt(mark.img_height), 2.0f);
					h = DisplayUtil.dipToPixels(getContext(), h);
					w = h * Integer.parseInt(mark.img_width) / Integer.parseInt(mark.img_height);
				} catch (Exception e) {}


				// rightPadding is added to the width and also used as right padding, so the
				// picture keeps width w and icons sit 3dp apart.
				icon.setLayoutParams(new LayoutParams(w + rightPadding, h));
				icon.setPadding(0, 0, rightPadding, 0);
				icon_lay.addView(icon);
				if (!TextUtils.isEmpty(mark.img_url)) {
					Picasso.with(getContext()).load(mark.img_url).into(icon);
				}
			}
		}
		if (!TextUtils.isEmpty(tile.audio_id)) {
			// A zero-width spacer with weight 1 takes the remaining space, so the sound icon lands
			// at the end of the row.
			View block = new View(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, 1);
			p.weight = 1;
			icon_lay.addView(block, p);
			ImageView audioIdentifying = new ImageView(getContext());
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			audioIdentifying.setImageResource(R.drawable.ico_sound);
			icon_lay.addView(audioIdentifying, p1);
		}

		return tileView;
	}

	private void loadPic(Tile tile) {
		// Tiles with no view or no URL load nothing; Picasso fills the img child otherwise.
		if (tile == null || tile.target == null || TextUtils.isEmpty(tile.url)) {
			return;
		}

		View view = tile.target.findViewById(R.id.img);
		if (view instanceof ImageView) {
			ImageView img = (ImageView) view;
			Picasso.with(getContext()).load(tile.url).into(img);
		}

	}

	@TargetApi(9)
	public void stopScroll() {
		if (scrollView != null) {
			if (Build.VERSION.SDK_INT >= 9) {
				// Abort a running fling through ScrollView's private scroller
				Class<ScrollView> scrollViewClass = ScrollView.class;
				try {
					// If the field is absent or is not an OverScroller, the exception is printed
					// and the fling goes on.
					Field field = scrollViewClass.getDeclaredField("mScroller");
					field.setAccessible(true);
					OverScroller scroller = (OverScroller) field.get(scrollView);
					scroller.abortAnimation();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * hotMessages is the whole list so far: only entries from index tiles.size() onward are
	 * placed, so appending to the same list and calling again extends the wall. The fling is
	 * stopped first, and requestLayout lets onMeasure take the new height.
	 */
	public void addTiles(List<HotMessage> hotMessages, int mode) {
		Debug.trace(TAG, "--------addTiles");
		stopScroll();
		this.mode = mode;
		this.messages = hotMessages;
		measureNewMessages(hotMessages);
		requestLayout();
	}

	protected boolean needShow(Rect rect) {
		// With no scroll view nothing is visible, so tiles get views only on later scroll changes.
		if (scrollView == null)
			return false;
		Rect disPlayRect = getDisPlayRect(scrollView.getScrollY());
		if (Rect.intersects(disPlayRect, rect))
			return true;
		return false;
	}

	private void measureNewMessages(List<HotMessage> messages) {
		for (int index = tiles.size(); index < messages.size(); index++) {
			Rect rect;

			// The label is placed once per layout pass, before the first new tile, below the
			// tallest column; index 0 makes it full width at y 0, and otherwise it spans from the
			// first column's left to the last column's right edge. Every column bottom then moves
			// below it.
			if (label != null && label.rect == null) {
				rect = new Rect();
				int top = bottom[0];
				for (int i = 1; i < bottom.length; i++) {
					if (top < bottom[i]) {
						top = bottom[i];
					}
				}
				rect.left = left[0];

				if (label.index == 0) {
					rect.top = 0;
					rect.left = 0;
					rect.right = width;
				} else {
					rect.top = gap + top;
					rect.left = left[0];
					rect.right = left[column - 1] + tile_width;
				}
				rect.bottom = rect.top + label.h;
				label.rect = rect;
				for (int i = 0; i < bottom.length; i++) {
					bottom[i] = rect.bottom;
				}

				addLabel();
			}

			// The toolbar is placed just before the tile whose index matches its own, full width
			// when isToolBarFillParent is set, and again all columns restart below it.
			if (toolBar != null && toolBar.rect == null && toolBar.index == index) {
				rect = new Rect();
				int top = bottom[0];
				for (int i = 1; i < bottom.length; i++) {
					if (top < bottom[i]) {
						top = bottom[i];
					}
				}
				rect.left = isToolBarFillParent ? 0 : left[0];
				if (index == 0) {
					rect.top = 0;
				} else {
					rect.top = gap + top;
				}
				rect.right = isToolBarFillParent ? width : left[column - 1] + tile_width;
				rect.bottom = rect.top + toolBar.h;
				toolBar.rect = rect;
				for (int i = 0; i < bottom.length; i++) {
					bottom[i] = rect.bottom;
				}

				addToolBar();
			}

			HotMessage message = messages.get(index);

			// URL order: accordant uses y_pic_url, four columns use pic_url_z, then small or big
			// size; time tiles switch to pic_url_o, and an empty result falls back to pic_url_q or
			// pic_url_j.
			String url = "";
			if (accordant) {
				url = message.y_pic_url;
			} else if (column == 4) {
				url = message.pic_url_z;
			} else if (pic_choose == small) {
				url = message.pic_url_q;
			} else if (pic_choose == big) {
				url = message.pic_url_j;
			}

			boolean isTimeTile = message.isTimeTile();
			if (isTimeTile) {
				url = message.pic_url_o;
			}
			if (TextUtils.isEmpty(url)) {
				if (pic_choose == small) {
					url = message.pic_url_q;
				} else {
					url = message.pic_url_j;
				}
			}

			Tile tile = new Tile();
			tile.index = index;
			tile.twitterid = message.twitter_id;
			double pic_w = message.pic_width, pic_h = message.pic_height;
			setPicSize(tile , pic_w , pic_h);
			tile.url = url;
			tile.id = message.twitter_id;
			tile.likeNum = message.count_like;
			tile.description = (message.goods == null ? message.content
					: message.goods.goods_title);
			if (message.author != null) {
				tile.userid = message.author.user_id;
			}

			tile.goodsPrice = message.title;

			// A leading currency sign is removed, so "¥25" is stored as "25".
			if (!TextUtils.isEmpty(tile.goodsPrice)
					&& (tile.goodsPrice.startsWith("￥") || tile.goodsPrice
							.startsWith("¥"))) {
				tile.goodsPrice = tile.goodsPrice.substring(1);
			}
			tile.audio_id = message.audio == null ? null : message.audio.audio_id;
			tile.isTimeTile = isTimeTile;
			tile.remark = message.remark;
			tile.direct_open_url = message.direct_open_url;
			tile.r = message.r;
			tile.marks = message.marks;

			// Finds the column with the smallest bottom; the strict > keeps the leftmost of equal
			// ones, e.g. bottoms {300, 250, 250} choose column 1, and the tile top becomes 250 +
			// gap.
			rect = new Rect();
			int tcol = 0;
			int top = bottom[0];
			for (int i = 1; i < bottom.length; i++) {
				if (top > bottom[i]) {
					top = bottom[i];
					tcol = i;
				}
			}

			rect.left = left[tcol];
			rect.top = bottom[tcol] + gap;

			rect.right = rect.left + tile_width;

			// The height is the picture plus, for tiles other than time tiles, room for the info
			// text when showInfo is set and one text line plus 10dp for the price row. The
			// measured remark height is used for non-accordant tiles at or after the toolbar;
			// otherwise two lines are reserved, e.g. textH 30 gives 30·2·1.2 = 72.
			rect.bottom = rect.top + tile.pic_h;
			if (!tile.isTimeTile) {
				if (showInfo) {
					rect.bottom = rect.bottom
							+ DisplayUtil.dipToPixels(getContext(), 7);
					if (!accordant && (toolBar == null || index >= toolBar.index)) {
						if (!TextUtils.isEmpty(tile.remark)) {
							rect.bottom += getTextViewH(tile.remark, tile_width);
						}
					} else {
						rect.bottom = (int) (rect.bottom + (textH * MAX_INFO_LINE * lineSpacingMultiplier));
					}
				}
				rect.bottom = (int) (rect.bottom + (textH + DisplayUtil.dipToPixels(getContext(), 10)));
			}

			tile.rect = rect;

			bottom[tcol] = rect.bottom;
			tiles.add(tile);

			// Only tiles inside the visible window get a view now; the others attach through
			// onParentScrollChange.
			if (needShow(tile.rect)) {
				addTile(tile);
			}
		}

		// The view height is the tallest column plus 5px, and onMeasure uses it as an exact
		// height.
		height = 0;
		for (int i : bottom) {
			if (height < i) {
				height = i;
			}
		}

		height += 5;


	}

	/**
	 * origin_h = origin_w·pic_h/pic_w, capped at 800, and scaled_w = origin_w·pic_h/origin_h.
	 * Without the cap scaled_w equals pic_w, so the aspect ratio is kept. With it, very tall
	 * images are shortened: 100×1000 at small gives origin_h 800, scaled_w 112.5 and, at width
	 * 336, a height of 2986 instead of 3360.
	 */
	protected void setPicSize(Tile tile , double pic_w , double pic_h) {
		int origin_w = 0, origin_h = 0;
		if (pic_choose == small) {
			origin_w = 90;
			origin_h = (int) (origin_w * pic_h / pic_w);
			origin_h = origin_h > 800 ? 800 : origin_h;
		} else if (pic_choose == big) {
			origin_w = 180;
			origin_h = (int) (origin_w * pic_h / pic_w);
			origin_h = origin_h > 800 ? 800 : origin_h;
		}
		double scaled_w = origin_w * pic_h / origin_h;

		tile.pic_w = tile_width;
		tile.pic_h = (int) (tile_width * pic_h / scaled_w);

	}

	/**
	 * init runs only when the width changes, because it resets the column bottoms; tiles laid out
	 * at another width are then laid out again at this one.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);

		if (width != w) {
			width = w;
			// refresh(false) drops the tiles while keeping the scroll offset. init must run after
			// it because refresh calls init with getWidth(), which may still be the old width.
			// measureNewMessages then places every message again from index 0, since tiles is
			// empty.
			boolean relayout = !tiles.isEmpty();
			if (relayout) {
				refresh(false);
			}
			init(width);
			if (relayout) {
				measureNewMessages(messages);
			}
		}

		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));


	}

	/**
	 * Children are measured and positioned when they are added, in addLabel, addToolBar and
	 * addTile.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}


	@Override
	public void requestLayout() {

		// cleanUp is called on the scroll view before every layout request of this view.
		if (scrollView != null) {
			scrollView.cleanUp();
		}
		super.requestLayout();
	}

	/**
	 * Measures an off-screen CustomTextView set up like the info line (6dp side padding, two
	 * lines, same text size, 1.2 spacing) at width w; mode 0 is UNSPECIFIED, so the height is what
	 * the text needs.
	 */
	protected int getTextViewH(String text, int w) {
		TextView measureTextView = new CustomTextView(getContext());
		int padding = DisplayUtil.dipToPixels(getContext(), 6);
		measureTextView.setPadding(padding, 0, padding, 0);
		measureTextView.setMaxLines(2);
		measureTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		measureTextView.setText(text);
		measureTextView.setLineSpacing(0, 1.2f);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, 0);
		measureTextView.measure(widthMeasureSpec, heightMeasureSpec);
		return measureTextView.getMeasuredHeight();
	}

	@SuppressLint("NewApi")
	private void init(int w) {
		Debug.trace(TAG, "--------init w " + w);
		if (column > 2) {
			textSize = 10;
		} else {
			textSize = 12;
		}
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
		textH = DisplayUtil.getFontHeight(size);
		tile_width = (w - getPaddingLeft() - getPaddingRight() - (column + 1)
				* gap)
				/ column;

		bottom = new int[column];
		left = new int[column];
		for (int i = 0; i < column; i++) {
			bottom[i] = gap + getPaddingTop();
		}

		for (int i = 0; i < column; i++) {
			int leftOffset = getPaddingLeft();
			left[i] = leftOffset + i * tile_width + (i + 1) * gap;
		}

		int conn_model = ValnorixPrefences.getConnNetModel(getContext());
		// Above 479px the connection preference picks small (0) or big (1) and any other value
		// keeps the previous choice; narrower widths always use small.
		if (w > 479) {
			if (conn_model == 0) {
				pic_choose = small;
			} else if (conn_model == 1) {
				pic_choose = big;
			}
		} else {
			pic_choose = small;
		}

		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// Turning off splitting keeps one touch stream from being spread across several tiles.
			setMotionEventSplittingEnabled(false);
		}
	}

	/**
	 * Converts the scroll offset into this view's coordinates; getTop() is this view's offset
	 * inside the scroll content. While the scroll has not reached it, the window runs from 0 to
	 * height − (t − scrollY), e.g. t 200, scrollY 50 and height 1000 give 0..850; past that, top =
	 * scrollY − t.
	 */
	private Rect getDisPlayRect(int scrollY) {
		int top = 0, bottom = 0, t = getTop();
		int scrollviewH = scrollView.getHeight();
		if (scrollY < t) {
			bottom = scrollviewH - (t - scrollY);
		} else {
			top = scrollY - t;
			bottom = top + scrollviewH;
		}
		return new Rect(getLeft(), top, getRight(), bottom);
	}

	@Override
	public void onParentScrollChange(int l, int t, int oldl, int oldt) {
		Rect disPlayRect = getDisPlayRect(t);
		// Each scroll event checks every tile: attached tiles that left the window give their view
		// back to the pool, and detached tiles that entered it get one.
		for (Tile tile : tiles) {
			if (tile.isAttached && Rect.intersects(disPlayRect, tile.rect) == false) {
				removeTile(tile);
			} else if ((tile.isAttached == false) && Rect.intersects(disPlayRect, tile.rect)) {
				addTile(tile);
			}
		}
	}

	/**
	 * Clears tiles, child views and the label and toolbar rects and rebuilds the geometry at the
	 * current width; messages stays, so the next addTiles or width change places everything from
	 * index 0. The scroll moment listener is held back meanwhile, so scrollTo here does not notify
	 * it.
	 */
	public void refresh(boolean scrollToTop) {
		Debug.trace(TAG, "=======refresh");
		tiles.clear();
		PhotoScrollView.ScrollMomentListener listener = null;
		if (scrollView != null) {
			listener = scrollView.getScrollMomentListener();
			scrollView.setScrollMomentListener(null);
			if (scrollToTop) {
				scrollView.scrollTo(0, 0);
			}
		}
		init(getWidth());
		for (int index = 0; index < getChildCount(); index++) {
			View child = getChildAt(index);
			child.clearAnimation();
		}
		removeAllViews();
		if (label != null) {
			label.rect = null;
		}
		if (toolBar != null) {
			toolBar.rect = null;
		}
		ignoreClick = false;

		if (scrollView != null) {
			scrollView.setScrollMomentListener(listener);
		}
	}


	public void setLabel(Label label) {
		this.label = label;
	}

	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public void scrollToToolBar(int dividerHeight) {
		// Scrolls so the toolbar top, moved by the divider and any head view height, is at the
		// scroll position; it returns early until the toolbar has been placed.
		if (toolBar == null || toolBar.rect == null) {
			return;
		}

		int headHeight = scrollView.getHeadView() == null ? 0 : scrollView.getHeadView().getHeight();
		int scrollY = toolBar.rect.top + dividerHeight + headHeight;
		scrollView.scrollTo(0 , scrollY);
	}

	/**
	 * Placed once per layout pass; rect stays null until measureNewMessages computes it, and index
	 * 0 selects the full-width top position.
	 */
	public static class Label {
		public int index;
		public View view;

		public int marginLeft;
		public int marginRight;
		public int marginTop;
		public int marginBottom;

		public int h;
		public Rect rect;
	}

	public static class Tile {
		public int index;
		public Rect rect;
		public View target;
		public boolean isAttached;
		public String url;
		public String id;
		public String userid;
		public int pic_w;
		public int pic_h;
		public int likeNum;
		public int replyNum;
		public String description;
		public String avatar;
		public String name;
		public String goodsPrice = "";
		public String audio_id;
		public String twitterid;
		public boolean isTimeTile;
		public String remark;
		public String direct_open_url;
		public String r;
		public List<HotMessage.HMark> marks;

		/**
		 * The view's tag points back at its tile, which is how the click listener finds it; the
		 * old view's tag is cleared first.
		 */
		public void setTarget(View newTarget) {
			if (target != null) {
				target.setTag(null);
			}

			if (newTarget != null) {
				newTarget.setTag(this);
			}

			target = newTarget;
		}
	}

	/**
	 * index is the tile before which the toolbar is placed; rect stays null until then.
	 */
	public static class ToolBar {
		public int index;
		public Rect rect;
		public View view;
		public int h;

	}

	public void setToolBarFillParent(boolean fillParent) {
		isToolBarFillParent = fillParent;
	}

	/**
	 * Checks in order: a direct_open_url opens through CommonFunc, time tiles do nothing, mode
	 * 30020 goes to extendClickListener, and any other tile notifies mEventInterface and then,
	 * only inside MainActivity, opens a DanBaoFragment with twitter_id, index and mode.
	 */
	private OnClickListener onTileClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (ignoreClick) {
				return;
			}
			ignoreClick = true;
			Tile tile = (Tile) view.getTag();
			if (tile != null) {

				if (!TextUtils.isEmpty(tile.direct_open_url)) {
					CommonFunc.paraseWebInternelProtocol(tile.direct_open_url, context, tile.r);
					ignoreClick = false;
				} else if (tile.isTimeTile) {
					ignoreClick = false;
					return;
				} else {

					if (mode == 30020) {
						if (extendClickListener != null) {
							extendClickListener.onClick(view);
						}
						ignoreClick = false;
					} else {
						if (mEventInterface != null) {
							mEventInterface.onPreToDanBaoPage(tile);
						}

						DanBaoFragment danBaoFragment = new DanBaoFragment();

						Bundle bundle = new Bundle();
						bundle.putString("twitter_id", tile.twitterid);
						bundle.putInt("index", tile.index);
						bundle.putInt("mode", mode);

						danBaoFragment.setArguments(bundle);

						if (context != null && context instanceof MainActivity) {
							MainActivity mainActivity = (MainActivity) context;
							mainActivity.showSecondFragment(danBaoFragment);
						}

						ignoreClick = false;

					}
				}
			}
		}
	};


	public static interface EventInterface {
		public void onPreToDanBaoPage(Tile tile);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
