/*
 * Shows one large and two small pictures from a layout inflated into this LinearLayout. The three
 * setters store each picture's URL and source width and height, and iniInflate must be called
 * after them. iniInflate inflates the layout, sizes the views from the screen width and the stored
 * sizes, and starts Picasso loads. Calling iniInflate again would inflate the layout a second
 * time.
 */
package com.valnorix.hd.danbao.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.view.MyImage;
import com.squareup.picasso.Picasso;

public class ShareOrderPicview extends LinearLayout {

	private Context mContext;
	private int pic_width;
	private int pic_height;
	private int small_pic1_width;
	private int small_pic1_height;
	private int small_pic2_width;
	private int small_pic2_height;
	private MyImage bigPic;
	private MyImage smallPic1;
	private MyImage smallPic2;
	private String picUrl;
	private String smallPic1Url;
	private String smallPic2Url;

	public ShareOrderPicview(Context context) {
		super(context);
		this.mContext = context;
	}

	public ShareOrderPicview(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
	}

	/**
	 * dx and dy go to DisplayUtil.getReSizeHeight in iniInflate; unless both are positive, the
	 * layout's own height is kept.
	 */
	public void setBigPic(String url, int dx, int dy) {
		this.picUrl = url;
		this.pic_width = dx;
		this.pic_height = dy;
	}

	public void setSmallPic1(String url, int dx, int dy) {
		this.smallPic1Url = url;
		this.small_pic1_width = dx;
		this.small_pic1_height = dy;
	}

	public void setSmallPic2(String url, int dx, int dy) {
		this.smallPic2Url = url;
		this.small_pic2_width = dx;
		this.small_pic2_height = dy;
	}

	public void iniInflate() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.danbao_pic_list, this);
		bigPic = (MyImage) view.findViewById(R.id.big_pic);
		smallPic1 = (MyImage) view.findViewById(R.id.small_pic1);
		smallPic2 = (MyImage) view.findViewById(R.id.small_pic2);
		bigPic.setIsNeedBound(false);
		bigPic.setDefaultResouceId(R.drawable.default_pic_bg);
		LinearLayout.LayoutParams bigpicparams = (android.widget.LinearLayout.LayoutParams) bigPic
				.getLayoutParams();
		// The large picture takes 5/8 of AppConstants.screenWidth and the small ones 3/8, e.g.
		// 1080 px gives 675 and 405.
		bigpicparams.width = AppConstants.screenWidth * 5 / 8;
		if (pic_width > 0 && pic_height > 0)
			bigpicparams.height = DisplayUtil.getReSizeHeight(
					bigpicparams.width, pic_width, pic_height);
		bigPic.setLayoutParams(bigpicparams);
		// Picasso is asked to load only when the URL is non-empty.
		if (!TextUtils.isEmpty(picUrl)) {
			Picasso.with(mContext).load(picUrl).into(bigPic);
		}
		smallPic1.setIsNeedBound(false);
		smallPic1.setDefaultResouceId(R.drawable.default_pic_bg);
		LinearLayout.LayoutParams smallpic1params = (android.widget.LinearLayout.LayoutParams) smallPic1
				.getLayoutParams();
		smallpic1params.width = AppConstants.screenWidth * 3 / 8;
		// Small pictures pass half the large picture's layout height, so the large one must be
		// sized first; if its source size was never set, that height is whatever the inflated
		// layout gave.
		if (small_pic1_width > 0 && small_pic1_height > 0)
			smallpic1params.height = DisplayUtil.getReSizeHeight(
					bigpicparams.height / 2, small_pic1_width,
					small_pic1_height);
		smallPic1.setLayoutParams(smallpic1params);
		if (!TextUtils.isEmpty(smallPic1Url)) {
			Picasso.with(mContext).load(smallPic1Url)
					.into(smallPic1);
		}

		smallPic2.setIsNeedBound(false);
		smallPic2.setDefaultResouceId(R.drawable.default_pic_bg);
		LinearLayout.LayoutParams smallpic2params = (android.widget.LinearLayout.LayoutParams) smallPic2
				.getLayoutParams();
		smallpic2params.width = AppConstants.screenWidth * 3 / 8;
		if (small_pic2_width > 0 && small_pic2_height > 0) {
			smallpic2params.height = DisplayUtil.getReSizeHeight(
					bigpicparams.height / 2, small_pic2_width,
					small_pic2_height);
		}
		smallPic2.setLayoutParams(smallpic2params);
		if (!TextUtils.isEmpty(smallPic2Url)) {
			Picasso.with(mContext).load(smallPic2Url)
					.into(smallPic2);
		}
	}

}
