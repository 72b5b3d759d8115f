/*
 * Builds a home screen that stacks a banner carousel and a row of up to seven entrance tiles, with
 * a second tile row that can open and close, above a four-column photo wall, all inside one scroll
 * view with pull-to-refresh. Three request states track the banner, entrance and wall requests.
 * getAllData fires all three on each start and on pull-to-refresh, while reloadData fetches only
 * the parts still missing. Banner results reach the view through mHandler messages, and entrance
 * results are built straight into the tile rows. Wall pages are parsed into the shared
 * DataCenter.mFashionMessages list, which the wall renders and its tap callback indexes, and
 * reaching the bottom of the scroll view asks for the next page.
 */
package com.valnorix.hd.home.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.model.ExpressRecommendEntrance;
import com.valnorix.hd.app.model.NavigationHomeBanner;
import com.valnorix.hd.app.model.NavigationHomeBanner.Banner;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.ParcelUtil;
import com.valnorix.hd.utils.ParseResponseUtils;
import com.valnorix.hd.view.AdEntity;
import com.valnorix.hd.view.AverageDivisionView;
import com.valnorix.hd.view.HomeBannerAdView;
import com.valnorix.hd.view.KeepScaleImageView;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoScrollView.ScrollMomentListener;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends BaseFragment implements OnClickListener, ScrollMomentListener, RefreshView.Listener{
	private final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Paging state of the wall request: the offset, last_offset kept for rollback, isBottom,
	 * isRefresh and the isRequestServer guard that blocks overlapping requests.
	 */
	private Request.RequestState mWallState;
	private Request.RequestState mChannelState;
	private KeepScaleImageView moreBtn;
	private AverageDivisionView mFirstChannel;
	private AverageDivisionView mSecondChannel;
	private HomeBannerAdView mBannerView;
	private Request.RequestState mBannerState;
	private PhotoScrollView mPhotoScrollView;
	private PhotoWallView mPhotoWallView;
	private View mToTopBtn;
	/**
	 * Read and cleared after each wall response; when it is set and mHasNewCount is positive, the
	 * success path shows the update tip.
	 */
	private boolean isAutoUpdate;
	/**
	 * Count shown in the update tip; showRefreshHeadTip formats it into the text and then resets
	 * it to zero.
	 */
	private int mHasNewCount;
	private View mUpdateCountTipsLayout;
	private TextView  mUpdateCountView;
	
	private RefreshView mRefreshView;
	
	/**
	 * ANIMATION_SECOND_CHANNEL and HOME_BANNER_UPDATE_MSG are the two what codes that mHandler
	 * dispatches on.
	 */
	private final int ANIMATION_SECOND_CHANNEL = 1214;
	private final int DEFAULT_ANIMATION_DURING = 200;
	private final int DEFAULT_DELAY = 20;
	private Animation fadeOutAnimation;
	private final int HOME_BANNER_UPDATE_MSG = 1215;
	private NavigationHomeBanner mHomeBanner;
	
	private Gson mGson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.trace(TAG, "onCreate");
		mGson = new Gson();
	}
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Debug.trace(TAG, "onCreateView");
		View view = View.inflate(mActivty, R.layout.home_fragment_layout, null);
		// The request states are created here, before onStart calls getAllData, which reads their
		// URLs and flags.
		initRequestState();
		initView(view);
		return view;
	}
	
	@Override
	public void onStart() {
		Debug.trace(getTagForDubug(), "onStart");
		super.onStart();
		// Each start reloads all three sources with refresh true, so the wall goes back to offset
		// 0 every time the fragment starts.
		getAllData(true);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Debug.trace(getTagForDubug(), "onDestroyView");
		// Clearing the shared list and the cached responses means a later getAllData(false) finds
		// all three missing and requests each again.
		DataCenter.mFashionMessages.clear();
		mHomeBanner = null;
		mExpressRecommendEntrance = null;
	}
	
	private void initView(View view) {
		View header = View.inflate(mActivty, R.layout.home_fragment_header, null);
		mBannerView = (HomeBannerAdView) header.findViewById(R.id.banner_view);
		mFirstChannel = (AverageDivisionView) header.findViewById(R.id.channel);
		mSecondChannel = (AverageDivisionView) header.findViewById(R.id.second_channel);
		mRefreshView = (RefreshView) view.findViewById(R.id.refresh);
		mPhotoScrollView = (PhotoScrollView) view.findViewById(R.id.scroll_view);
		mUpdateCountView = (TextView) view.findViewById(R.id.count);
		// The wall is built in code with four columns; its tap callback indexes
		// DataCenter.mFashionMessages by tile.index, so tile order has to match that list.
		mPhotoWallView = new PhotoWallView(mActivty);
		mPhotoWallView.setColumn(4);
		mPhotoWallView.setShowInfo(true);
		mPhotoWallView.setEventInterface(new PhotoWallView.EventInterface() {
			@Override
			public void onPreToDanBaoPage(PhotoWallView.Tile tile) {
				// a tap on a goods tile of the wall, before its detail opens
				StatisticsRequestV1.goDanbaoStatistics(DataCenter.mFashionMessages.get(tile.index), "wall");
			}
		});
		mBannerView.setVerticalInterferenceView(mPhotoScrollView);
		mPhotoScrollView.setView(header, mPhotoWallView, null);
		mToTopBtn = view.findViewById(R.id.btn_to_top);
		mToTopBtn.setOnClickListener(this);
		mPhotoScrollView.setScrollMomentListener(this);
		mRefreshView.setListener(this);
		
		initUpdateCountTips(view);
	}
	private void initRequestState() {
		// Each state carries the endpoint path that is later passed to the request call as
		// reqeustURL.
		mWallState = new Request.RequestState("twitter/selected");
		mChannelState = new Request.RequestState("express/recommend_entrance");
		mBannerState = new Request.RequestState("activity/selected");
	}
	private void getAllData(boolean refresh) {
		// With refresh true, all three requests go out unconditionally; with false, each goes out
		// only when its data is missing: a null banner, a null entrance list, or an empty or null
		// wall list.
		if (refresh) {
			getBanner(true);
			getChannel(true);
			getFashion(true);
		}else {
			if (mHomeBanner == null) {
				getBanner(false);
			}
			if (mExpressRecommendEntrance == null) {
				getChannel(false);
			}
			if (DataCenter.mFashionMessages == null || DataCenter.mFashionMessages.isEmpty()) {
				getFashion(false);
			}
		}
	}
	private void getBanner(boolean refresh) {
		// Only non-refresh loads show the shared loading view; refresh loads leave it alone.
		if (!refresh) {
			showLoadingView();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(getActivity(), params, mBannerState.reqeustURL, "GET",
				new RequestListener() {
					@Override
					public void onException(RequestException e) {
						mBannerState.isRequestServer = false;
						// The three requests share one loading view, so it is hidden only once
						// isRequesting reports none still in flight.
						if (!isRequesting()) {
							hideLoadingView();
						}
					}
					@Override
					public void onComplete(String response) {
						mBannerState.isRequestServer = false;
						if (!isRequesting()) {
							hideLoadingView();
						}
						if (!TextUtils.isEmpty(response)){
							mHomeBanner = mGson.fromJsonWithNoException(response, NavigationHomeBanner.class);
							// A null result or an empty banner list sends no message, so the
							// banner view keeps whatever it showed before.
							if (mHomeBanner != null && mHomeBanner.banners != null && !mHomeBanner.banners.isEmpty()) {
								// The parsed banner travels in msg.obj, and handleMessage builds
								// the ads from that object instead of from the field.
								Message msg = mHandler.obtainMessage();
								msg.obj = mHomeBanner;
								msg.what = HOME_BANNER_UPDATE_MSG;
								mHandler.sendMessage(msg);
							}
						}
					}
				});
	}
	private ExpressRecommendEntrance mExpressRecommendEntrance;
	private void getChannel(boolean refresh) {
		if (!refresh) {
			showLoadingView();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(getActivity(), params, mChannelState.reqeustURL, "GET",
				new RequestListener() {
					@Override
					public void onException(RequestException e) {
						mChannelState.isRequestServer = false;
						if (!isRequesting()) {
							hideLoadingView();
						}
					}
					@Override
					public void onComplete(String response) {
						mChannelState.isRequestServer = false;
						if (!isRequesting()) {
							hideLoadingView();
						}
						if (!TextUtils.isEmpty(response)){
							mExpressRecommendEntrance = mGson.fromJsonWithNoException(response, ExpressRecommendEntrance.class);
							// The tiles are rebuilt only when at least one entrance came back;
							// otherwise the rows keep their previous tiles.
							if (mExpressRecommendEntrance != null && mExpressRecommendEntrance.entrances != null && !mExpressRecommendEntrance.entrances.isEmpty()) {
								prepareChannel(mExpressRecommendEntrance);
							}
						}
					}
				});
		
	}
	private void prepareChannel(final ExpressRecommendEntrance recommend) {
		Activity activity = getActivity();
		// The response can arrive after the activity is gone or finishing, and then no tiles are
		// built.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Both rows are emptied first, so a repeated response replaces the tiles instead of adding
		// to them.
		mFirstChannel.removeAllViews();
		mSecondChannel.removeAllViews();
		// The first row takes entrances 0 to 6. For example, with 10 entrances, 0 to 6 fill the
		// first row, a "more" tile is added as its eighth child, and 7 to 9 go to the second row.
		// With exactly 7 entrances there is no "more" tile.
		for (int i = 0; i < recommend.entrances.size() && i < 7; i++) {
			final ExpressRecommendEntrance.Entrance entrance = recommend.entrances.get(i);
			View item = View.inflate(activity, R.layout.channel_tile, null);
			KeepScaleImageView img = (KeepScaleImageView) item.findViewById(R.id.img);
			img.setSize(entrance.image_width, entrance.image_height);
			if (!TextUtils.isEmpty(entrance.image_url)) {
				Picasso.with(getActivity()).load(entrance.image_url).into(img);
			}
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps in the first row pass recommend.r to the protocol handler; taps in the
					// second row do not.
					CommonFunc.paraseWebInternelProtocol(entrance.url, getActivity(), recommend.r);
					// The reported pos is the 0-based entrance index, and the area is always
					// wlc_mid.
					StatisticsRequestV1.postEventStatistic("statistics/entrance_click",
							new String[]{"name", "pos", "area"},
							new String[]{entrance.name,String.valueOf(position),"wlc_mid"});
					Debug.debug(TAG, "StatisticsRequestV1:statistics/entrance_click:<pos="+position+">,<name="+entrance.name+">,<area=wlc_mid>");
				}
			});
			mFirstChannel.addView(item);
		}
		
		if (recommend.entrances.size() > 7) {
			// The "more" tile takes entrance 6's image size, so it matches the last tile in the
			// row.
			ExpressRecommendEntrance.Entrance reference = recommend.entrances.get(6);
			View item = View.inflate(getActivity(), R.layout.channel_tile, null);
			// Kept as a field because showOrHiddenSecondChannel swaps its icon between the more
			// and collapse drawables.
			moreBtn = (KeepScaleImageView) item.findViewById(R.id.img);
			moreBtn.setImageResource(R.drawable.home_ico_more);
			moreBtn.setSize(reference.image_width, reference.image_height);
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrHiddenSecondChannel();
					StatisticsRequestV1.postEventStatistic("statistics/entrance_click",
							new String[]{"name", "pos", "area"},
							new String[]{"more",String.valueOf(-1),"wlc_mid"});
					Debug.debug(TAG, "StatisticsRequestV1:statistics/entrance_click:<pos=-1>,<name=more>,<area=wlc_mid>");
				}
			});
			mFirstChannel.addView(item);
			
			// Second-row positions keep the entrance index, so the reported pos continues from 7.
			for (int i = 7; i < recommend.entrances.size(); i++) {
				final ExpressRecommendEntrance.Entrance entrance = recommend.entrances.get(i);
				View v = View.inflate(getActivity(), R.layout.channel_tile, null);
				KeepScaleImageView img = (KeepScaleImageView) v.findViewById(R.id.img);
				img.setSize(entrance.image_width, entrance.image_height);
				if (!TextUtils.isEmpty(entrance.image_url)) {
					Picasso.with(getActivity()).load(entrance.image_url).into(img);
				}
				final int reposition = i;
				// In this row the listener sits on the image, not on the whole tile as in the
				// first row.
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonFunc.paraseWebInternelProtocol(entrance.url, getActivity());
						StatisticsRequestV1.postEventStatistic("statistics/entrance_click",
								new String[]{"name", "pos", "area"},
								new String[]{entrance.name,String.valueOf(reposition),"wlc_mid"});
						Debug.debug(TAG, "StatisticsRequestV1:statistics/entrance_click:<pos="+reposition+">,<name="+entrance.name+">,<area=wlc_mid>");
					}
				});
				mSecondChannel.addView(v);
			}
		}
		mFirstChannel.setVisibility(View.VISIBLE);
	}
	
	
	private void getFashion(final boolean refresh) {
		// A call is dropped while a wall request is in flight; a page request is also dropped once
		// isBottom is set, but a refresh still goes through.
		if (mWallState.isRequestServer ||(!refresh && mWallState.isBottom)) {
			return;
		}
		mWallState.isRequestServer = true;
		mWallState.isRefresh = refresh;
		if (mWallState.isRefresh) {
			// A refresh restarts at offset 0 and saves the previous offset in last_offset, which
			// onException restores.
			mWallState.isBottom = false;
			mWallState.last_offset = mWallState.offset;
			mWallState.offset = 0;
		}
		// The loading view is shown only for the first wall request made with this state.
		if (mWallState.isFistTime) {
			mWallState.isFistTime = false;
			showLoadingView();
		}
		
		if (!refresh) {
			// Paging shows the bottom view while the page loads; both callbacks hide it again.
			mPhotoScrollView.showBottomView(true);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("offset", String.valueOf(mWallState.offset)));
		// The limit of 30 matches the page size passed to parseConent in the success path.
		params.add(new BasicNameValuePair("limit", String.valueOf(30)));
		mPhotoWallView.prepareParamters(mWallState, ParcelUtil.makeParcelAble(params), getTargetClassName(), "data",true);
		Request.doAsyncRequestWithHandlder(getActivity(), params, mWallState.reqeustURL, "GET",
				new RequestListener() {
					@Override
					public void onException(RequestException e) {
					    //请求失败的时候,将offset的值恢复
						if(mPhotoWallView.getChildCount()<=0){
							showReloadView();
						}
						mWallState.isRequestServer = false;
						mWallState.isRefresh = false;
						mWallState.offset = mWallState.last_offset;
						
						if (!isRequesting()) {
							hideLoadingView();
						}
						// A refresh closes the pull-to-refresh header, while a page load hides the
						// bottom view instead.
						if (refresh) {
							mRefreshView.close();
						}else {
							mPhotoScrollView.showBottomView(false);
						}
						if (isAutoUpdate) {
							isAutoUpdate = false;
						}
					}

					@Override
					public void onComplete(String response) {
						hideReloadView();
						if (!TextUtils.isEmpty(response)) {
							mWallState.response = response;
							// parseConent reads the response stored in mWallState and fills the
							// shared list. On a refresh the wall is reset before addTiles draws
							// from that list.
							ParseResponseUtils.parseConent(mWallState, 30, "data", DataCenter.mFashionMessages);
							if (mWallState.isRefresh) {
								mPhotoWallView.refresh(true);
							}
							mPhotoWallView.addTiles(DataCenter.mFashionMessages,30000);
						}
						// The flags are cleared even for an empty response, so the next getFashion
						// call is not blocked.
						mWallState.isRefresh = false;
						mWallState.isRequestServer = false;
						if (refresh) {
							mRefreshView.close();
						}else {
							mPhotoScrollView.showBottomView(false);
						}
						if (!isRequesting()) {
							hideLoadingView();
						}
						if (isAutoUpdate) {
							isAutoUpdate = false;
							if (mHasNewCount > 0) {
								showRefreshHeadTip(true);
							}
						}
					}
				});
	}

	private void initUpdateCountTips(View view) {
			
		mUpdateCountTipsLayout = view.findViewById(R.id.refresh_tip_layout);
		// This replaces the view that initView stored in mUpdateCountView, so the tip text goes to
		// refresh_tip.
		mUpdateCountView = (TextView) view.findViewById(R.id.refresh_tip);
		mUpdateCountView.setCompoundDrawables(null, null, null, null);
		mUpdateCountView.setBackgroundResource(R.drawable.fashion_update_tips_bg);
		mUpdateCountView.setTextColor(getResources().getColor(R.color.main_pink));
	}
	private void showRefreshHeadTip(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		mUpdateCountTipsLayout.setVisibility(visibility);
		mUpdateCountView.setText(getResources().getString(R.string.home_textview_update_prompt, mHasNewCount));
		// The animation is null only when it was never built and the fragment has no activity; the
		// tip then stays visible because nothing hides it.
		Animation fadeoutAnimation = getFadeOutAnimation();
		if (fadeoutAnimation != null) {
			mUpdateCountView.startAnimation(fadeoutAnimation);
		}
		//Reset the new message count after shown the new message tip
		mHasNewCount = 0;
	}
	private void showOrHiddenSecondChannel() {
		// A non-null tag marks the row as open. Opening starts at height 0, and closing starts at
		// the first row's height minus 5dp.
		boolean isShow = mSecondChannel.getTag() == null;
		animationSecondChannel(isShow, isShow ? 0 : mFirstChannel.getHeight() - DisplayUtil.dipToPixels(getActivity(), 5));
		mSecondChannel.setTag(isShow ? true : null);
		moreBtn.setImageResource(isShow ? R.drawable.home_ico_collapse : R.drawable.home_ico_more);
	}
	
	private boolean isRequesting() {
		// Used to decide when the shared loading view can be hidden: only when all three flags are
		// false.
		return mWallState.isRequestServer || mChannelState.isRequestServer || mBannerState.isRequestServer;
	}
 	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_to_top:
			mPhotoScrollView.smoothScrollTo(0, 0);
			break;

		default:
			break;
		}
		
	}
 	
 	@Override
 	public TitleBarView setTitleView(TitleBarView titleBarView) {
 		return titleBarView.init(new TitleBarMode(0,0,true)).setTitleWithStyle("美丽说", R.style.HomeTitleBarStyle);
 	}
	
	@Override
	protected void reloadData() {
		getAllData(false);
	}
	@Override
	protected void loadData() {
	}
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_SECOND_CHANNEL:
				// arg1 holds the direction (1 means open) and arg2 the height reached by the
				// previous step.
				boolean isShow = msg.arg1 == 1;
				animationSecondChannel(isShow , msg.arg2);
				break;
				case HOME_BANNER_UPDATE_MSG:
					mBannerView.setVisibility(View.VISIBLE);
					List<AdEntity> ads = new ArrayList<AdEntity>();
					final NavigationHomeBanner homeBanner = (NavigationHomeBanner) msg.obj;
					// Each banner becomes an AdEntity whose click opens banner.url with
					// homeBanner.r and whose size comes from the banner's image.
					for (final Banner banner : homeBanner.banners) {
						ads.add(new AdEntity() {
							@Override
							protected void responseClick() {
								CommonFunc.paraseWebInternelProtocol(banner.url, getActivity(), homeBanner.r);
							}
							@Override
							protected String getUrl() {
								return banner.image_url;
							}
							
							@Override
							public int getHeigth() {
								return banner.image_height;
							}
							@Override
							public int getWidth() {
								return banner.image_width;
							}
						});
					}
					// The banner is read from msg.obj and not from mHomeBanner, so onDestroyView
					// clearing the field before this message runs does not affect it.
					mBannerView.setContent(ads,2);
					mBannerView.setRatio(0.4f);
					break;
			default:
				break;
			}
		}
	};
	private Animation getFadeOutAnimation() {
		// Built once and reused for every tip. It fades over 3 seconds, and when it ends it hides
		// the whole tip layout, not just the text.
		if (fadeOutAnimation == null && getActivity() != null) {
			fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			fadeOutAnimation.setDuration(3000);
			fadeOutAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mUpdateCountTipsLayout.setVisibility(View.GONE);
				}
			});
		}
		return fadeOutAnimation;
	}
	
	// Moves the second channel height one step and schedules the next step until fully open or closed
	private void animationSecondChannel(final boolean show, final int currentH) {
		final ViewGroup.LayoutParams lp = mSecondChannel.getLayoutParams();
		// Each step is a tenth of the first row's height. For example, with a height of 200px and
		// 5dp equal to 10px, opening goes 20, 40 … 180, then is capped at 190; closing from 190
		// goes 170 … 10, then 0.
		int step = mFirstChannel.getHeight()/10;
		int menu;
		if (show) {
			menu = Math.min(mFirstChannel.getHeight() - DisplayUtil.dipToPixels(getActivity(), 5), currentH + step);
		}else {
			menu = Math.max(0, currentH - step);
		}
		lp.height = menu;
		mSecondChannel.requestLayout();
		// Another step is scheduled 5 ms later with the new height in arg2 until the target is
		// reached: 190 when opening in the example, 0 when closing.
		if (show && menu < mFirstChannel.getHeight() - DisplayUtil.dipToPixels(getActivity(), 5)) {
			Message message = Message.obtain(mHandler, ANIMATION_SECOND_CHANNEL, 1, menu);
			mHandler.sendMessageDelayed(message, 5);
		}else if (!show && menu > 0) {
			Message message = Message.obtain(mHandler, ANIMATION_SECOND_CHANNEL, 0, menu);
			mHandler.sendMessageDelayed(message, 5);
		}
	}

	@Override
	public void onRefresh() {
		getAllData(true);
	}
	@Override
	public void onClose() {
		// When the refresh header closes, an open second row is collapsed.
		if (mSecondChannel != null && mSecondChannel.getTag() != null) {
			showOrHiddenSecondChannel();
		}
	}
	@Override
	public void showToTapBar(boolean b) {
		if (b) {
			if (mToTopBtn != null) {
				mToTopBtn.setVisibility(View.VISIBLE);
			}
		}else {
			if (mToTopBtn != null) {
				mToTopBtn.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void toTheViewTop() {
		if (mToTopBtn != null) {
			mToTopBtn.setVisibility(View.GONE);
		}
	}
	@Override
	public void toTheViewButtom() {
		// Asks for the next wall page; getFashion ignores the call while a request is in flight or
		// after the last page.
		getFashion(false);
	}

	
}
