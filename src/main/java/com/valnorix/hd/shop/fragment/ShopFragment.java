/*
 * Builds a shop page. The header shows the shop's info, campaigns, coupons and follow and contact
 * buttons, and below it sits a waterfall of goods that can be sorted. onCreate reads shop_id and r
 * from the arguments and creates one RequestState per endpoint. getAllData starts the info,
 * campaign, coupon and custom requests together, and the goods request starts from inside the
 * custom callback. Each callback clears its own busy flag and calls checkLoadState, which ends the
 * loading state once all five flags are clear. The goods live in the shared DataCenter.mShopItems
 * list, with the custom messages kept at its front. Two copies of the sort tab strip are kept in
 * sync: one inside the list and one pinned copy, which is shown once the scroll passes the header.
 */
package com.valnorix.hd.shop.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog.Builder;
import com.valnorix.hd.app.model.CampaignInfos;
import com.valnorix.hd.app.model.CampaignInfos.Campaign;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ShopCustomMod;
import com.valnorix.hd.app.model.ShopIntro;
import com.valnorix.hd.app.model.ShopIntro.Point;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.coupon.model.Coupon;
import com.valnorix.hd.doota.coupon.model.CouponApply;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestState;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.shop.model.ShopApply;
import com.valnorix.hd.shop.model.ShopCoupon;
import com.valnorix.hd.shop.view.GsImage;
import com.valnorix.hd.shop.view.ShopCouponLay;
import com.valnorix.hd.utils.DateUtils;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.PicassoUtil.CallBack;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.utils.UIUtils;
import com.valnorix.hd.view.BannerAdView;
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.HomeTabView.OnIndicatorClick;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoScrollView.ScrollMomentListener;
import com.valnorix.hd.view.PhotoScrollView.Scroll_Listener;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.PhotoWallView.Label;
import com.valnorix.hd.view.PhotoWallView.ToolBar;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.RefreshView.Listener;
import com.valnorix.hd.view.RoundImageView;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShopFragment extends BaseSecondFragment implements OnClickListener,
		Listener, ScrollMomentListener, Scroll_Listener {

	private BannerAdView mBannerAdView;
	private RefreshView mRefreshView;
	private PhotoScrollView mScrollView;
	private PhotoWallView mPhotoWallView;

	/**
	 * Holder for the pinned tab strip. onParentScrollChange shows it once the scroll offset
	 * reaches headerViewHeight and hides it below that.
	 */
	private View replaceView;
	/**
	 * replaceHomeTabView is the pinned strip and homeTabView is the strip inside the list's
	 * toolbar. changeTab selects the same index on both.
	 */
	private HomeTabView replaceHomeTabView;
	private HomeTabView homeTabView;
	private View dividerView;
	/**
	 * These are the price-sort arrow views of the two strips. Each one's tag holds a Boolean,
	 * where true means ascending, and onClick toggles it.
	 */
	private View replaceIconArrow;
	private View iconArrow;
	
	private LinearLayout mShopCouponLay;
	private ShopCouponLay mCouponView;
	private LinearLayout mShopCampignLay;
	private LinearLayout mShopPointsLay;
	private View mContractUsBtn;
	private View mPayAttentionBtn;
	private TextView mPayAttentionText;
	private TextView mContractUsText;

	private RoundImageView mShopIcon;
	private TextView mShopName;
	/* 底部图 */
	private GsImage mGsImageView;

	/**
	 * getShopAllGoods maps each key to one _orderby value. The first three keys match tabs 0 to 2,
	 * and both price keys share tab 3.
	 */
	private enum SortKey {
		/*
		 * 默认 最新 销量 价格升序 价格降序
		 */
		DEFAULT, LATEST, SALE_NUM, PRICE_ASC, PRICE_DESC
	};

	/**
	 * Measured in checkLoadState as the header view's height plus 10dp. It stays 0 until the first
	 * load finishes, and onParentScrollChange ignores scrolls while it is 0.
	 */
	private int headerViewHeight;
	/**
	 * Distance scrolled past the header, as t minus headerViewHeight. It is negative while the
	 * header is still partly visible.
	 */
	private int scrollDeltaY;
	private SortKey mSortKey;
	/**
	 * True while the pinned strip is visible. onClick uses it to decide which arrow view's tag to
	 * read.
	 */
	private boolean isTop;
	/**
	 * Set by changeTab. The next successful goods load then scrolls back to the tab strip, and
	 * every goods response clears it.
	 */
	private boolean onlyMainRefresh;
	/**
	 * Busy flag for the follow and unfollow request, so a second tap while one is in flight does
	 * nothing.
	 */
	private boolean isRequestServer;
	private boolean isClickAttention;
	private List<String> mTabLabels;

	/**
	 * shopId and r come from the fragment arguments and are sent with most requests. They stay
	 * null when no arguments were given.
	 */
	private String shopId;
	private String r;
	private String mShopNick;
	/**
	 * "1" means followed and "0" means not followed. It is set from the shop info and flipped by a
	 * successful follow or unfollow.
	 */
	private String mFollowing;

	/**
	 * Each state carries its endpoint path in reqeustURL and an isRequestServer busy flag.
	 * goodState also keeps the paging fields offset, last_offset, isBottom, isRefresh, page and
	 * count.
	 */
	private Request.RequestState shopInfoState;
	private Request.RequestState campaignState;
	private Request.RequestState couponState;
	private Request.RequestState customState;
	private Request.RequestState goodState;
	private Request.RequestState bannerState;
	/**
	 * False until a non-empty custom list arrives. While it is false, updateShopGoodsUi puts the
	 * toolbar at index 0.
	 */
	private boolean hasCustomData = false;
	/**
	 * Copy of the latest custom messages. parseConent puts them back at the front of the goods
	 * list on each refresh, so they survive the clear.
	 */
	private List<HotMessage> mCustomMessages = new ArrayList<HotMessage>();

	private final int COUPON_NUM_GOTTEN_COLOR = R.color.coupon_num_gotten_color;
	private final int COUPON_NUM_UNGET_COLOR = R.color.coupon_num_unget_color;
	private final int COUPON_NUM_OUT_COLOR = R.color.coupon_num_out_color;
	private final int COUPON_STATUS_GOTTEN_COLOR = R.color.coupon_status_num_gotten_color;
	private final int COUPON_STATUS_UNGET_COLOR = R.color.coupon_status_unget_color;
	private final int COUPON_STATUS_OUT_COLOR = R.color.coupon_status_out_color;
	private final int COUPON_EXPLAIN_GOTTEN_COLOR = R.color.coupon_discripe_num_gotten_color;
	private final int COUPON_EXPLAIN_UNGET_COLOR = R.color.coupon_discripe_unget_color;
	private final int COUPON_EXPLAIN_OUT_COLOR = R.color.coupon_discripe_out_color;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1);
		Bundle bundle = getArguments();
		if (bundle != null) {
			shopId = bundle.getString("shop_id");
			r = bundle.getString("r");
		}
		shopInfoState = new Request.RequestState("shop/info");
		campaignState = new Request.RequestState("shop/campaign");
		couponState = new Request.RequestState("shop/coupon_apply");
		customState = new Request.RequestState("shop/custom_mod_new");
		goodState = new Request.RequestState("shop/goods");
		bannerState = new Request.RequestState("");
		mSortKey = SortKey.DEFAULT;
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(mActivty, R.layout.shop_layout, null);
		initView(view);
		return view;
	}

	/**
	 * The header is inflated on its own and handed to the scroll view together with the photo
	 * wall. The pinned tab strip gets its labels and its click routing here, while the in-list
	 * strip is built later by setToolBar.
	 */
	private void initView(View view) {
		mRefreshView = (RefreshView) view.findViewById(R.id.refresh);
		mRefreshView.setListener(this);
		mScrollView = (PhotoScrollView) view.findViewById(R.id.scroll_view);
		mScrollView.addScrollListener(this);

		mPhotoWallView = new PhotoWallView(mActivty);
		replaceView = view.findViewById(R.id.replace_holder_view);
		replaceHomeTabView = (HomeTabView) view.findViewById(R.id.tab_lay);
		// The divider of the pinned strip's layout is hidden, while setToolBar colours the divider
		// of the in-list strip.
		view.findViewById(R.id.divider_view_layout).setVisibility(View.GONE);
		View headerView = View.inflate(mActivty, R.layout.shop_head_layout, null);
		mBannerAdView = (BannerAdView) headerView.findViewById(R.id.shop_banner);
		mBannerAdView.setVerticalInterferenceView(mScrollView);

		mPhotoWallView.setBackgroundColor(getResources().getColor(R.color.white));
		// The goods wall lays out tiles in four columns and shows each tile's info.
		mPhotoWallView.setColumn(4);
		mPhotoWallView.setShowInfo(true);
		mScrollView.setScrollMomentListener(this);
		mScrollView.setView(headerView, mPhotoWallView, null);
		mGsImageView = (GsImage) view.findViewById(R.id.gs_image);
		mShopIcon = (RoundImageView) headerView.findViewById(R.id.shop_icon);
		mShopName = (TextView) headerView.findViewById(R.id.shop_name);
		mShopPointsLay = (LinearLayout) headerView.findViewById(R.id.shop_points_lay);
		mContractUsBtn = headerView.findViewById(R.id.contract_us_layout);
		mPayAttentionBtn = headerView.findViewById(R.id.pay_attention_layout);
		mPayAttentionText = (TextView) headerView.findViewById(R.id.pay_attention);
		mContractUsText = (TextView) headerView.findViewById(R.id.constract_us);
		mPayAttentionBtn.setOnClickListener(this);
		mShopCouponLay = (LinearLayout) headerView.findViewById(R.id.shop_coupon_lay);
		mCouponView = (ShopCouponLay) headerView.findViewById(R.id.coupon_layout);
		mShopCampignLay = (LinearLayout) headerView.findViewById(R.id.shop_campign_lay);
		// There are four labels in SortKey order. The fourth tab stands for both price directions.
		mTabLabels = new ArrayList<String>();
		mTabLabels.add("默认");
		mTabLabels.add("最新");
		mTabLabels.add("热销");
		mTabLabels.add("价格");
		// Builds the pinned strip with tab 0 selected, which matches the starting DEFAULT key.
		replaceHomeTabView.notifyPageCountChanged(0, mTabLabels);
		replaceHomeTabView.setOnIndicatorClick(new OnIndicatorClick() {

			@Override
			public void onIndicatorClick(int index, View view) {
				switch (index) {
				case 0:
					mSortKey = SortKey.DEFAULT;
					changeTab();
					break;
				case 1:
					mSortKey = SortKey.LATEST;
					changeTab();
					break;
				case 2:
					mSortKey = SortKey.SALE_NUM;
					changeTab();
					break;
				case 3:
					// The price tab does not set a key itself. onClick switches on the id of the
					// view it receives, so this view reaches the price-toggle case only when it
					// carries the icon_sort_by_what id.
					onClick(view);
					break;
				default:
					break;
				}
			}
		});
		// onClick and resetIconByPrice draw the sort arrow on this custom view.
		replaceIconArrow = replaceHomeTabView.getCustomView();
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(1, 1, true)).
				setLeftBtnByIndex(0, "返回", R.drawable.ico_return_gray, new OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivty.hideSecondFragment(ShopFragment.this, true);
					}
				}).setRightBtnByIndex(0, null, R.drawable.goods_ico_share, new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		return titleBarView;
	}

	@Override
	protected void reloadData() {
		getAllData(false);
	}

	@Override
	protected void loadData() {
		// The goods list is shared through DataCenter, so it is emptied before a fresh load or old
		// shop items would stay in front.
		DataCenter.mShopItems.clear();
		getAllData(false);
	}

	/**
	 * When offline, only the reload view is shown and no request starts. With refresh true, which
	 * is the pull-to-refresh path, the full-screen loading view is skipped and RefreshView.close
	 * in checkLoadState ends the refresh instead. Goods are not requested here; getShopAllGoods is
	 * reached from the custom request's callbacks.
	 */
	private void getAllData(boolean refresh) {
		if (!Request.isNetworkAvailable(mActivty, false)) {
			showReloadView();
		} else {
			if (!refresh) showLoadingView();
			getShopInfo();
			getCampaignInfo();
			getShopCouponInfo();
			getShopCustomInfo(refresh);
		}
	}

	/**
	 * Every request callback calls this, so only the last one to finish passes the check. For
	 * example, a header 600px tall on a screen where 10dp is 20px gives a headerViewHeight of 620.
	 */
	private void checkLoadState() {
		if (!shopInfoState.isRequestServer && !campaignState.isRequestServer
				&& !couponState.isRequestServer && !customState.isRequestServer
				&& !goodState.isRequestServer) {
			hideLoadingView();
			headerViewHeight = mScrollView.getHeadView().getHeight()
					+ DisplayUtil.dipToPixels(mActivty, 10);
			if (mRefreshView != null) {
				mRefreshView.close();
			}
		}
	}

	/**
	 * 获取店铺信息
	 */
	private void getShopInfo() {
		// The busy flag also stops duplicate calls: a second call while a request is in flight
		// returns at once. Both callbacks clear the flag.
		if (shopInfoState.isRequestServer) return;
		shopInfoState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shopId));
		params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, shopInfoState.reqeustURL, "GET",
				new Request.RequestListener() {

					@Override
					public void onException(RequestException exception) {
						shopInfoState.isRequestServer = false;
						checkLoadState();
					}

					@Override
					public void onComplete(String response) {
						shopInfoState.isRequestServer = false;
						checkLoadState();
						if (StringUtils.isNotBlank(response)) {
							// updateShopInfoUi does nothing when the parsed result or its data is
							// null.
							ShopIntro shopIntro = mGson.fromJsonWithNoException(response,
									ShopIntro.class);
							updateShopInfoUi(shopIntro);
						}
					}
				});
	}

	private void getCampaignInfo() {
		// Only shop_id is sent for campaigns, unlike the other shop requests, which also send r.
		if (campaignState.isRequestServer) return;
		campaignState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shopId));
		Request.doAsyncRequestWithHandlder(params, campaignState.reqeustURL,
				"GET", new Request.RequestListener() {

					@Override
					public void onException(RequestException exception) {
						campaignState.isRequestServer = false;
						checkLoadState();
					}

					@Override
					public void onComplete(String response) {
						campaignState.isRequestServer = false;
						checkLoadState();
						if (StringUtils.isNotBlank(response)) {
							CampaignInfos campignInfo = mGson.fromJsonWithNoException(response,
									CampaignInfos.class);
							updateShopCampignUi(campignInfo);
						}
					}
				});
	}

	/**
	 * 获取店铺的优惠券信息
	 */
	private void getShopCouponInfo() {
		// Also called after a successful coupon claim, so the list is rebuilt with the new
		// per-coupon status.
		if (couponState.isRequestServer) return;
		couponState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shopId));
		params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, couponState.reqeustURL, "GET",
				new Request.RequestListener() {

					@Override
					public void onException(RequestException exception) {
						couponState.isRequestServer = false;
						checkLoadState();
					}

					@Override
					public void onComplete(String response) {
						couponState.isRequestServer = false;
						checkLoadState();
						if (StringUtils.isNotBlank(response)) {
							ShopCoupon coupon = mGson.fromJsonWithNoException(response,
									ShopCoupon.class);
							updateShopCouponUi(coupon);
						}
					}
				});
	}

	/**
	 * 获取店人员推荐信息
	 */
	private void getShopCustomInfo(final boolean refresh) {
		if (customState.isRequestServer) return;
		customState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("r", r));
		params.add(new BasicNameValuePair("shop_id", shopId));
		Request.doAsyncRequestWithHandlder(params, customState.reqeustURL,
				"GET", new Request.RequestListener() {

					@Override
					public void onException(RequestException exception) {
						customState.isRequestServer = false;
						checkLoadState();
						// On failure the custom list is cleared before the goods load. Without
						// this, parseConent would put the old custom messages back in front on a
						// refresh.
						hasCustomData = false;
						mCustomMessages.clear();
						getShopAllGoods(mSortKey, refresh);
					}

					@Override
					public void onComplete(String response) {
						customState.isRequestServer = false;
						checkLoadState();
						if (StringUtils.isNotBlank(response)) {
							ShopCustomMod customMod = new ShopCustomMod();
							// updateShopCustomUi starts the goods request, so goods load only
							// after custom data has been placed first in the list.
							customMod.builder(response, customState);
							updateShopCustomUi(customMod, refresh);
						}
					}
				});
	}

	/**
	 * 获取商家 全部商品信息
	 */
	private void getShopAllGoods(final SortKey sortKey, final boolean refresh) {
		if (goodState.isRequestServer || (!refresh && goodState.isBottom)) return;
		goodState.isRequestServer = true;
		goodState.isRefresh = refresh;
		if (goodState.isRefresh) {
			goodState.isBottom = false;
			goodState.last_offset = goodState.offset;
			goodState.offset = 0;
		}
		mScrollView.showBottomView(true);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("offset", String.valueOf(goodState.offset)));
		// The limit of 30 matches the 30 that parseConent adds to the offset for each response.
		params.add(new BasicNameValuePair("limit", "30"));
		params.add(new BasicNameValuePair("r", r));
		params.add(new BasicNameValuePair("shop_id", shopId));
		params.add(new BasicNameValuePair("waterfall", "1"));
		switch (sortKey) {
		case DEFAULT:
			params.add(new BasicNameValuePair("_orderby", "goods_ctime"));
			break;
		case LATEST:
			params.add(new BasicNameValuePair("_orderby", "goods_on_shelf"));
			break;
		case SALE_NUM:
			params.add(new BasicNameValuePair("_orderby", "sale_num"));
			break;
		case PRICE_ASC:
			params.add(new BasicNameValuePair("_orderby", "price_lower"));
			break;
		case PRICE_DESC:
			params.add(new BasicNameValuePair("_orderby", "price_high"));
			break;

		default:
			break;
		}

		Request.doAsyncRequestWithHandlder(params, goodState.reqeustURL, "GET",
				new Request.RequestListener() {

					@Override
					public void onException(RequestException exception) {
						goodState.isRequestServer = false;
						goodState.isRefresh = false;
						onlyMainRefresh = false;
						if (refresh) goodState.offset = goodState.last_offset;
						checkLoadState();
					}

					@Override
					public void onComplete(String response) {
						// On success the busy flag stays set until updateShopGoodsUi has added the
						// tiles. A blank response only clears the flag and checks the load state.
						if (StringUtils.isNotBlank(response)) {
							goodState.response = response;
							parseConent(goodState, 30, "data", DataCenter.mShopItems);
							updateShopGoodsUi();
						} else {
							goodState.isRequestServer = false;
							checkLoadState();
						}
					}
				});
	}

	/**
	 * A refresh clears the wall before the whole shared list is added again. If the sort changed
	 * while the pinned strip was showing, the view scrolls back by scrollDeltaY: with a scroll of
	 * 1500 and a header of 620, it moves up 880 to 620, where the tab strip reaches the top.
	 */
	private void updateShopGoodsUi() {
		if (goodState.isBottom) {
			mScrollView.showNoMoreView();
		}
		if (goodState.isRefresh) {
			mPhotoWallView.refresh(false);
		}
		// Without custom data the toolbar goes before the first tile. setToolBar does nothing if a
		// toolbar already exists.
		if (!hasCustomData) {
			setToolBar(0);
		}
		mPhotoWallView.addTiles(DataCenter.mShopItems, 30024);
		if (onlyMainRefresh && isTop) {
			mScrollView.scrollBy(0, -scrollDeltaY);
		}
		// The flags are cleared only after the UI update, so a bottom-reached event during the
		// update cannot start an overlapping page load.
		goodState.isRequestServer = false;
		goodState.isRefresh = false;
		onlyMainRefresh = false;
		checkLoadState();
	}

	/**
	 * 设置TooBar
	 * @param index
	 *            对应messages中的位置，从0开始计算
	 */
	private void setToolBar(int index) {

		// The toolbar is built once per wall, so the index from the first call is kept. For
		// example, five custom messages put the toolbar at index 5, between the custom items and
		// the goods. homeTabView and iconArrow are assigned only here, and changeTab and
		// resetIconByPrice use both.
		ToolBar currentToolBar = mPhotoWallView.getToolBar();
		if (currentToolBar == null) {
			ToolBar toolBar = new ToolBar();
			toolBar.index = index;
			toolBar.view = View.inflate(mActivty, R.layout.shop_tool_bar_layout, null);
			dividerView = toolBar.view.findViewById(R.id.divider_view_layout);
			homeTabView = (HomeTabView) toolBar.view.findViewById(R.id.tab_lay);
			// Both strips are set to the current sort's ordinal, so the in-list strip agrees with
			// the pinned one when it first appears.
			homeTabView.notifyPageCountChanged(mSortKey.ordinal(), mTabLabels);
			replaceHomeTabView.changeCurrentTab(mSortKey.ordinal());
			homeTabView.setOnIndicatorClick(new OnIndicatorClick() {
				@Override
				public void onIndicatorClick(int index, View view) {
					// Same routing as the pinned strip: tabs 0 to 2 set a key, and the price tab
					// goes through onClick.
					switch (index) {
					case 0:
						mSortKey = SortKey.DEFAULT;
						changeTab();
						break;
					case 1:
						mSortKey = SortKey.LATEST;
						changeTab();
						break;
					case 2:
						mSortKey = SortKey.SALE_NUM;
						changeTab();
						break;
					case 3:
						onClick(view);
						break;
					default:
						break;
					}
				}
			});
			iconArrow = homeTabView.getCustomView();
			// The toolbar is given a fixed height of 58dp.
			toolBar.h = DisplayUtil.dipToPixels(mActivty, 58);
			dividerView.setBackgroundColor(Color.parseColor("#F2EFEF"));
			mPhotoWallView.setToolBarFillParent(true);
			mPhotoWallView.setToolBar(toolBar);
		}
	}

	/**
	 * Moves both strips to the tab for mSortKey, and the first three keys also reset the arrows.
	 * It then refreshes the goods from offset 0 and marks the response to scroll back to the
	 * strip.
	 */
	private void changeTab() {
		switch (mSortKey) {
		case DEFAULT:
			resetIconByPrice();
			replaceHomeTabView.onPageSelected(0);
			homeTabView.onPageSelected(0);
			break;
		case LATEST:
			resetIconByPrice();
			replaceHomeTabView.onPageSelected(1);
			homeTabView.onPageSelected(1);
			break;
		case SALE_NUM:
			resetIconByPrice();
			replaceHomeTabView.onPageSelected(2);
			homeTabView.onPageSelected(2);
			break;
		case PRICE_ASC:
		case PRICE_DESC:
			replaceHomeTabView.onPageSelected(3);
			homeTabView.onPageSelected(3);
			break;
		default:
			break;
		}
		onlyMainRefresh = true;
		getShopAllGoods(mSortKey, true);
	}

	/**
	 * Only the drawables are reset, not the tags. The next price tap therefore flips from the last
	 * direction used, so after ascending it gives descending.
	 */
	private void resetIconByPrice() {
		replaceIconArrow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ico_sort_default));
		iconArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_sort_default));
	}

	@SuppressWarnings("static-access")
	private String parseConent(RequestState state, int limit, String key,
			List<HotMessage> twitters) {
		JSONObject obj = (JSONObject) new JSONValue().parse(state.response);
		JSONArray array = JSonUtils.getJSonArray(obj, key);
		String r = JSonUtils.getString(obj, "r");
		int size = array.size();
		// A refresh replaces the goods and keeps the custom messages in front. A page load
		// appends to the list.
		if (state.isRefresh) {
			// The custom copy is put back first, so on a refresh the goods always follow the
			// custom items.
			twitters.clear();
			twitters.addAll(mCustomMessages);
		}

		for (int i = 0; i < size; i++) {
			JSONObject object = (JSONObject) array.get(i);
			HotMessage message = HotMessage.builder(object);
			message.r = r;
			message.R = r;
			twitters.add(message);
		}

		state.count = size;
		// An empty page marks the end only when the list already has items.
		if (size == 0 && twitters.size() > 0) {
			state.isBottom = true;
		}

		// The offset grows by the full limit whatever the page size, so a page of 12 items still
		// moves it from 30 to 60.
		state.offset += limit;
		state.page++;
		return r;
	}

	/**
	 * 更新优惠券
	 * @param shopCoupon
	 */
	private void updateShopCouponUi(ShopCoupon shopCoupon) {
		if (shopCoupon == null || shopCoupon.data == null || shopCoupon.data.size() <= 0) {
			return;
		}
		Debug.trace("mm", "--updateShopCouponUi--");

		int couponSize = shopCoupon.data.size();
		mShopCouponLay.setVisibility(View.VISIBLE);
		mCouponView.removeAllViews();
		StatisticsRequestV1.postEventStatistic("statistics/coupon_info", new String[] { "r",
				"type", "shop_id", "frm" }, new String[] { shopCoupon.r, "show", shopId,
				"shop_main" });
		Debug.debug(getTagForDubug(), "StatisticsRequestV1:有可领取优惠券.");
		for (int i = 0; i < couponSize; i++) {

			final Coupon c = shopCoupon.data.get(i);
			View item = View.inflate(mActivty, R.layout.coupon_item, null);

			ImageView moneySymbol = (ImageView) item.findViewById(R.id.coupon_money_symbol);
			TextView moneyNum = (TextView) item.findViewById(R.id.coupon_money_num);
			TextView couponDes = (TextView) item.findViewById(R.id.coupon_explain);
			TextView couponState = (TextView) item.findViewById(R.id.coupon_state);

			if (StringUtils.isNotBlank(c.credit)) {
				moneyNum.setText(c.credit);
			}
			// A blank threshold or a threshold of "0" uses the no-threshold text instead of the
			// spend-at-least text.
			if (StringUtils.isNotBlank(c.threshold) && !"0".equals(c.threshold)) {
				couponDes.setText("消费满" + c.threshold + "使用");
			} else {
				couponDes.setText("无门槛使用");
			}
			/**
			 * 设置优惠券信息
			 */
			switch (c.can_apply_status) {

			case 1:
				item.setBackgroundResource(R.drawable.shop_coupon_disabled);
				moneySymbol.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.ico_rmb_gray));
				moneyNum.setTextColor(getResources().getColor(R.color.coupon_num_out_color));
				couponDes.setTextColor(getResources().getColor(R.color.coupon_discripe_out_color));
				couponState.setTextColor(getResources().getColor(R.color.coupon_status_out_color));
				couponState.setText("- 已抢光 -");
				break;
			case 2:
				item.setBackgroundResource(R.drawable.shop_coupon_pressed);
				moneySymbol.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_rmb_black));
				moneyNum.setTextColor(getResources().getColor(R.color.coupon_num_gotten_color));
				couponDes.setTextColor(getResources().getColor(
						R.color.coupon_discripe_num_gotten_color));
				couponState
						.setTextColor(getResources().getColor(R.color.coupon_status_num_gotten_color));
				couponState.setText("- 已领取 -");
				break;
			default:
				item.setBackgroundResource(R.drawable.shop_coupon_normal);
				moneySymbol.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_rmb_white));
				moneyNum.setTextColor(getResources().getColor(R.color.coupon_num_unget_color));
				couponDes.setTextColor(getResources().getColor(R.color.coupon_discripe_unget_color));
				couponState.setTextColor(getResources().getColor(R.color.coupon_status_unget_color));
				// The response's r and the coupon's apply code are captured for the click, which
				// posts an apply event and then requests the claim.
				final String r = shopCoupon.r;
				final String couponApplyCode = c.coupon_apply_code;

				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						StatisticsRequestV1.postEventStatistic("statistics/coupon_info", new String[] {
								"r", "type", "shop_id", "frm" }, new String[] { r, "apply", shopId,
								"shop_main" });
						Debug.debug(getTagForDubug(), "StatisticsRequestV1:点击领取优惠券.");
						getShopCoupon(couponApplyCode, r);
					}
				});
				break;
			}

			mCouponView.addView(item);
		}

	}

	/**
	 * 请求服务器数据，去领取指定的优惠券
	 */
	private void getShopCoupon(final String couponApplyCode, final String r) {
		if (!ValnorixPrefences.isLogin(mActivty)) {
			startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
		} else {
			showLoadingView();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("r", r));
			params.add(new BasicNameValuePair("coupon_apply_code", couponApplyCode));
			Request.doAsyncRequestWithHandlder(params, "coupon/thoroughly_apply", "GET",
					new Request.RequestListener() {

						@Override
						public void onException(RequestException exception) {
							hideLoadingView();
							CustomToast.makeText(mActivty, mActivty.getString(R.string.network_error),
									2000).show();
						}

						@Override
						public void onComplete(String response) {
							hideLoadingView();
							if (StringUtils.isNotBlank(response)) {
								CouponApply apply = mGson.fromJsonWithNoException(response,
										CouponApply.class);
								updateShopCouponStateUi(apply);
							}
						}
					});
		}
	}

	/**
	 * Failure means a null result, null data or a non-zero code. A null result shows nothing at
	 * all. Null data shows the dialog with an empty title, and the fail event is posted in both of
	 * those last cases.
	 */
	private void updateShopCouponStateUi(final CouponApply apply) {
		if (apply == null || apply.data == null || apply.data.code != 0) {

			String result = "";
			if (apply != null) {
				if (apply.data != null) {
					result = apply.data.message;
				}
				showGetCounponResultDialog(result, mActivty.getString(R.string.text_coupon_chakan), "");
				
				StatisticsRequestV1.postEventStatistic("statistics/coupon_info", new String[] { "r",
						"type", "shop_id", "frm" }, new String[] { (apply != null ? apply.r : ""),
						"apply_fail", shopId, "shop_main" });
				Debug.debug(getTagForDubug(), "StatisticsRequestV1:领取优惠券失败.");
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		String result = apply.data.message;
		// On success the dialog appears only when apply data and a time range are present. Both
		// dates are formatted as "M.dd", and the date range is passed as the highlight text.
		if (apply.data.applyData != null) {

			if (apply.data.applyData.coupon_valid_time_range != null) {
				sb.append("有效期:");
				// 日期格式
				String startTime = DateUtils.dateToString(
						apply.data.applyData.coupon_valid_time_range.start_time, "M.dd");
				String endTime = DateUtils.dateToString(
						apply.data.applyData.coupon_valid_time_range.expire_time, "M.dd");
				sb.append(startTime);
				sb.append("-");
				sb.append(endTime);
				sb.append("\n");
				sb.append("在“我”的页面“优惠券”中查看");
				showGetCounponResultDialog(result, sb.toString(), startTime + "-" + endTime);
				
				// Reloads the coupon list so the claimed coupon is redrawn with its new status.
				getShopCouponInfo();

				StatisticsRequestV1.postEventStatistic("statistics/coupon_info", new String[] { "r",
						"type", "shop_id", "frm" }, new String[] { apply.r, "apply_success", shopId,
						"shop_main" });
				Debug.debug(getTagForDubug(), "StatisticsRequestV1:领取优惠券成功.");
			}
		}
	}
	
	/**
	 * Builds a one-button dialog whose button only dismisses it. The highlightText is coloured
	 * pink inside the message.
	 */
	private void showGetCounponResultDialog(String success, String message,String highLightText){
		Builder builder = new Builder(mActivty, 1);
		builder.setTitleAndStyle(success, 0).setMessageAndStyle(message, 0)
				.withHighLightText(highLightText, R.color.pink)
				.setOtherButton(R.string.shop_dialog_button_ok, R.style.CancelButtonStyle,
				R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 更新店铺活动状态
	 * @param campignInfo
	 */
	private void updateShopCampignUi(CampaignInfos campignInfo) {
		if (campignInfo == null || campignInfo.data == null || campignInfo.data.size() <= 0) {
			return;
		}

		final List<Campaign> data = new ArrayList<Campaign>();
		for (Campaign c : campignInfo.data) {
			if ("0".equals(c.type) || "3".equals(c.type)) {
				data.add(c);
			}
		}

		int size = data.size(), rowNum = 0;
		if (size % 2 == 0) {
			rowNum = size / 2;
		} else {
			rowNum = size / 2 + 1;
		}
		int topMargin = DisplayUtil.dipToPixels(mActivty, 10);
		if (size > 0) {
			Debug.trace("mm", "--updateShopCampignUi--");
			mShopCampignLay.setVisibility(View.VISIBLE);
			mShopCampignLay.removeAllViews();

			for (int i = 0; i < rowNum; i++) {
				int from = i * 2;
				int to = (i + 1) * 2 - 1;
				// Clamps the end of the last row when there is an odd count.
				if (to >= size) {
					to = size - 1;
				}
				LinearLayout rowLayout = new LinearLayout(mActivty);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Rows after the first get a 10dp top margin.
				if (i > 0) {
					params.topMargin = topMargin;
				}

				for (int j = from; j <= to; j++) {
					Campaign c = data.get(j);
					View view = View.inflate(mActivty, R.layout.shop_campaign_item_layout, null);
					ImageView icon = (ImageView) view.findViewById(R.id.iv_campaign_type);
					Drawable drawable = getResources().getDrawable(
							"0".equals(c.type) ? R.drawable.ico_shop_campaign_jian
									: R.drawable.ico_shop_campaign_you);
					icon.setBackgroundDrawable(drawable);
					TextView text = (TextView) view.findViewById(R.id.tv_campaign_text);
					text.setText(c.text);
					LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					childParams.gravity = Gravity.CENTER_VERTICAL;
					childParams.weight = 1;
					view.setLayoutParams(childParams);
					rowLayout.addView(view);
				}
				mShopCampignLay.addView(rowLayout);
			}
		}

	}

	/**
	 * Fills the header from the shop info. The contact listener is replaced on each call and
	 * captures the channel fields of the latest response.
	 */
	private void updateShopInfoUi(ShopIntro shopIntro) {
		if (shopIntro != null && shopIntro.data != null) {
			if (StringUtils.isNotBlank(shopIntro.data.shop_nick)) {
				mShopNick = shopIntro.data.shop_nick;
				updateTitleName(shopIntro.data.shop_nick);
			}
			if (StringUtils.isNotBlank(shopIntro.data.shop_focus_img)) {
				mGsImageView.setVisibility(View.VISIBLE);
				PicassoUtil.loadingBitmap(shopIntro.data.shop_focus_img, new CallBack() {

					@Override
					public void onSuccess(final Bitmap bitmap) {
						// The bitmap is handed to the GsImage on the main thread, since the
						// callback thread is not guaranteed.
						UIUtils.runInMainThread(new Runnable() {

							@Override
							public void run() {
								mGsImageView.prepare(bitmap);
							}
						});
					}

					@Override
					public void onPreLoad() {

					}

					@Override
					public void onError() {

					}
				}, mActivty);
			}

			final String imChannel = shopIntro.data.im_channel;
			final String qq = shopIntro.data.qq;
			final String imUrl = shopIntro.data.im_url;
			final String serviceType = shopIntro.data.service_type;

			if (StringUtils.isNotBlank(shopIntro.data.shop_face_img)) {
				mShopIcon.setImageViewUrl(shopIntro.data.shop_face_img);
			}
			if (StringUtils.isNotBlank(shopIntro.data.shop_nick)) {
				mShopName.setText(shopIntro.data.shop_nick);
			}

			List<Point> points = shopIntro.data.points;
			if (points != null && points.size() > 0) {
				mShopPointsLay.setVisibility(View.VISIBLE);
				mShopPointsLay.removeAllViews();
				int count = 0;
				// Each point's colour and arrow come from its mark: "1", "0" or "-1", and other
				// marks keep the style colour. Every point after the first gets a 10dp right
				// margin, so with three points the second and third get it.
				for (Point p : points) {
					View view = View.inflate(mActivty, R.layout.shop_point, null);
					TextView labelName = (TextView) view.findViewById(R.id.name);
					TextView score = (TextView) view.findViewById(R.id.score);
					score.setTextAppearance(mActivty, R.style.shop_info_text_style);
					labelName.setText(p.text);
					score.setText(String.valueOf(p.avg));
					if ("1".equals(p.mark)) {
						score.setTextColor(0xffff4040);
						score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goods_ico_up,
								0);
					} else if ("0".equals(p.mark)) {
						score.setTextColor(0xffff9933);
						score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goods_ico_fair,
								0);
					} else if ("-1".equals(p.mark)) {
						score.setTextColor(0xffb6cc00);
						score.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.goods_ico_down, 0);
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					if (count > 0) {
						params.rightMargin = DisplayUtil.dipToPixels(mActivty, 10);
					}
					mShopPointsLay.addView(view, params);
					count++;
				}
			}

			mContractUsBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// An im_channel of "0" opens QQ and "1" opens the web chat when a URL is
					// present. A blank or unknown channel does nothing.
					if (!StringUtils.isNullOrEmpty(imChannel)) {
						if (("0").equals(imChannel)) {
							popToQQ(qq);
						} else if (("1").equals(imChannel)) {
							if (!StringUtils.isNullOrEmpty(imUrl)) {
								toWapIM(imUrl);
							}
						} else if (("2").equals(imChannel)) {
							toNativeIM(serviceType, shopId);
						}
					}
				}
			});

			mFollowing = shopIntro.data.following;
			// When logged out, the button always shows the not-followed state, whatever the server
			// returned.
			boolean isLogin = ValnorixPrefences.isLogin(mActivty);
			if (!isLogin) {
				mFollowing = "0";
			}
			if ("1".equals(mFollowing)) {
				isFollowed(true);
			}
			if ("0".equals(mFollowing)) {
				isFollowed(false);
			}
		}
	}

	private void toNativeIM(String service_type, String shop_id) {
		boolean islogin = ValnorixPrefences.isLogin(mActivty);
		if (!islogin) {
		}
	}

	/**
	 * When logged out, this opens the login screen instead. Otherwise it opens the chat URL in
	 * WebActivity with an empty title.
	 */
	private void toWapIM(String im_url) {
		boolean islogin = ValnorixPrefences.isLogin(mActivty);
		if (!islogin) {
			startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
			return;
		}
		Intent intent = new Intent(getActivity(), WebActivity.class);
		intent.putExtra("uri", im_url);
		intent.putExtra("webtitle", "");
		startActivity(intent);
	}

	/**
	 * The custom copy is cleared first, so a response without messages drops the previous set.
	 * With messages, a title label goes at index 0 and the toolbar goes right after the messages,
	 * and the messages are added to both lists before the goods request starts.
	 */
	private void updateShopCustomUi(ShopCustomMod customMod, boolean refresh) {
		mCustomMessages.clear();
		if (customMod != null && customMod.messages != null && customMod.messages.size() > 0) {
			Debug.trace(getTagForDubug(),
					"--custom data's size is " + customMod.messages.size());
			setLabel(customMod.title);
			setToolBar(customMod.messages.size());
			hasCustomData = true;
			DataCenter.mShopItems.addAll(customMod.messages);
			mCustomMessages.addAll(customMod.messages);
		} else {
			setToolBar(0);
		}
		getShopAllGoods(mSortKey, refresh);
	}

	/**
	 * The custom title goes in a 30dp label placed at the wall's first position.
	 */
	private void setLabel(String title) {
		Debug.trace("mm", "--setLabel--");
		Label label = new Label();
		label.index = 0;
		label.h = DisplayUtil.dipToPixels(mActivty, 30);
		View view = View.inflate(mActivty, R.layout.shop_new_label, null);
		TextView labelText = (TextView) view.findViewById(R.id.label_text);
		labelText.setText(title);
		label.view = view;
		mPhotoWallView.setLabel(label);
	}

	@Override
	public void onParentScrollChange(int l, int t, int oldl, int oldt) {
		if (headerViewHeight > 0) {
			if (t >= headerViewHeight) {
				isTop = true;
				replaceView.setVisibility(View.VISIBLE);
			} else {
				isTop = false;
				replaceView.setVisibility(View.GONE);
			}
			scrollDeltaY = t - headerViewHeight;
		}
	}

	@Override
	public void setScrollView(PhotoScrollView scrollview) {
	}

	@Override
	public void showToTapBar(boolean show) {
	}

	@Override
	public void toTheViewTop() {
	}

	@Override
	public void toTheViewButtom() {
		if (Request.isNetworkAvailable(mActivty, false)) {
			getShopAllGoods(mSortKey, false);
		}
	}

	@Override
	public void onRefresh() {
		getAllData(true);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onClick(View v) {
		// The price tap reads the tag of the visible strip's arrow. No tag means the first tap:
		// the key becomes ascending and both tags are set to true. Otherwise the visible tag is
		// flipped. Both arrows are then redrawn and changeTab refreshes the goods.
		switch (v.getId()) {
		case R.id.icon_sort_by_what:
			boolean isUp = false;
			View temp = isTop ? replaceIconArrow : iconArrow;
			Object tag = temp.getTag();
			if (tag == null) {
				mSortKey = SortKey.PRICE_ASC;
				isUp = true;
				temp.setTag(isUp);
				if (temp != iconArrow) {
					iconArrow.setTag(isUp);
				}
				if (temp != replaceIconArrow) {
					replaceIconArrow.setTag(isUp);
				}
			} else if (tag instanceof Boolean) {
				Boolean b = (Boolean) tag;
				isUp = b ? false : true;
				temp.setTag(isUp);
			}

			mSortKey = isUp ? SortKey.PRICE_ASC : SortKey.PRICE_DESC;
			temp.setBackgroundDrawable(null);
			temp.setBackgroundDrawable(isUp ? 
					getResources().getDrawable(R.drawable.ico_sort_asc) : 
						getResources().getDrawable(R.drawable.ico_sort_desc));
			if (temp != replaceIconArrow) {
				replaceIconArrow.setBackgroundDrawable(null);
				replaceIconArrow.setBackgroundDrawable(isUp ? 
						getResources().getDrawable(R.drawable.ico_sort_asc)
						: getResources().getDrawable(R.drawable.ico_sort_desc));
			}
			if (temp != iconArrow) {
				iconArrow.setBackgroundDrawable(null);
				iconArrow.setBackgroundDrawable(isUp ? 
						getResources().getDrawable(R.drawable.ico_sort_asc)
						: getResources().getDrawable(R.drawable.ico_sort_desc));
			}
			changeTab();

			break;
		case R.id.pay_attention_layout:
			// When already followed, a confirm dialog asks first, and its cancel-style button
			// sends the unfollow. When not followed, the follow is sent directly.
			if ("1".equalsIgnoreCase(mFollowing)) {
				Builder builder = new Builder(mActivty, 2);
				String message = "取消对“" + mShopNick + "”的关注，将不再接收到它的新品和优惠信息喔~";
				builder.setMessageAndStyle(message, R.style.MessageBoxMessageStyle)
						.setCancelButton("取消关注", R.style.CancelButtonStyle, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										changeApplyState("shop/unfollow");
										dialog.dismiss();
									}
								})
						.setOtherButton("继续关注", R.style.DoneButtonStyle, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
				Dialog dialog = builder.create();
				dialog.show();
			} else {
				changeApplyState("shop/follow");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the follow or unfollow path given in url. Logged out, this opens login and sets
	 * isClickAttention; logged in, one request may run at a time.
	 */
	private void changeApplyState(String url) {
		isClickAttention = false;
		boolean isLogin = ValnorixPrefences.isLogin(mActivty);
		if (!isLogin) {
			isClickAttention = true;
			startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
		} else {
			if (isRequestServer)
				return;
			isRequestServer = true;
			showLoadingView();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("shop_id", shopId));
			params.add(new BasicNameValuePair("r", r));
			params.add(new BasicNameValuePair("frm", "shop_main"));
			Request.doAsyncRequestWithHandlder(params, url, "GET",
					new Request.RequestListener() {

						@Override
						public void onException(RequestException exception) {
							isRequestServer = false;
							hideLoadingView();
							CustomToast.makeText(mActivty, R.string.network_error_hint, 2000).show();
						}

						@Override
						public void onComplete(String response) {
							isRequestServer = false;
							hideLoadingView();
							if (StringUtils.isNotBlank(response)) {
								Gson mGson = new Gson();
								ShopApply shopApply = mGson.fromJsonWithNoException(response,
										ShopApply.class);
								updateAttentionState(shopApply);
							}
						}
					});
		}
	}

	/**
	 * A code of 0 flips mFollowing and redraws the button. The toast depends only on mFollowing
	 * after that step.
	 */
	private void updateAttentionState(ShopApply shopApply) {
		if (shopApply != null) {
			if (shopApply.code == 0) {
				if ("1".equalsIgnoreCase(mFollowing)) {
					mFollowing = "0";
					isFollowed(false);
				} else {
					mFollowing = "1";
					isFollowed(true);
				}
			}
			if ("1".equals(mFollowing)) {
				CustomToast.makeText(mActivty,"关注成功啦！亲将接收到本店上新和优惠信息喔~", 2000).show();
			}
		}
	}

	/**
	 * 
	 * 
	 * @Description:弹出QQ提示框，点击确定消除弹出框，提示都次后不在弹出
	 * @param qq
	 */
	private void popToQQ(final String qq) {
		// An empty QQ number shows a toast, and QQ is not opened.
		if (TextUtils.isEmpty(qq)) {
			CustomToast.makeText(mActivty, R.string.im_qq_empty, 2000).show();
			return;
		}

		// The count is stored in preferences and rises each time the prompt dialog is shown, even
		// if it is cancelled. Counts 0, 1 and 2 show the dialog, and from count 3 on QQ opens
		// directly.
		int contactShopQQTimes = ValnorixPrefences.getContactShopQQTimes(mActivty.getApplicationContext());
		if (contactShopQQTimes > 2) {
			QQUtil.sendMsg(mActivty, qq, "");
			StatisticsRequestV1.postEventStatistic("statistics/contact_customer",
					new String[] { "r" }, new String[] { r });

		} else {
			new Builder(mActivty, 2)
					.setMessageAndStyle(R.string.danbao_to_qq_title,
							R.style.MessageBoxMessageStyle)
					.setOtherButton(R.string.danbao_btn_toqq, R.style.DoneButtonStyle, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									QQUtil.sendMsg(mActivty, qq, "");
									StatisticsRequestV1.postEventStatistic("statistics/contact_customer",
											new String[] { "r" },
											new String[] { r });
									dialog.dismiss();
								}
							})
					.setCancelButton(R.string.cancel, R.style.CancelButtonStyle, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
			ValnorixPrefences.setContactShopQQTimes(mActivty.getApplicationContext(),
					(contactShopQQTimes + 1));
		}

	}

	/**
	 * 是否关注
	 * 
	 * @param isFollow
	 */
	private void isFollowed(boolean isFollow) {
		if (isFollow) {
			mPayAttentionBtn.setBackgroundResource(R.drawable.btn_unfollow_bg);
			mPayAttentionText.setText("取消关注");
			mPayAttentionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mPayAttentionText.setTextColor(getResources().getColor(R.color.white));
		} else {
			mPayAttentionBtn.setBackgroundResource(R.drawable.btn_follow_bg);
			mPayAttentionText.setText(R.string.text_add_attention);
			mPayAttentionText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.guest_ico_attention, 0, 0, 0);
			mPayAttentionText.setTextColor(getResources().getColor(R.color.daren_nickname_color));
		}
	}
}
