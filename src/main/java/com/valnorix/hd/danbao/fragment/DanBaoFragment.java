/*
 * Shows the detail screen for one item picked by the "index" and "mode" arguments from the
 * activity's message list. loadData fetches the full item, writes it back into that list and
 * redraws the header. For doota items it then fires promotion, comment and shop requests, and the
 * shop answer starts paged loading of the shop's goods into a four-column photo wall. Each request
 * owns a RequestState whose isRequestServer flag blocks repeat calls, and checkLoadState hides the
 * loading UI once the item, promotion, shop and recommend requests are all idle. Likes, buy and
 * cart actions come from header clicks and from broadcasts that carry the same list position.
 */
package com.valnorix.hd.danbao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.ReviewsDialog;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ItemSinglePromotion;
import com.valnorix.hd.app.model.ItemSinglePromotion.CouponList;
import com.valnorix.hd.app.model.ShopIntro;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.danbao.dialog.ValnorixBuyDialog;
import com.valnorix.hd.danbao.model.QualityCommentEntity;
import com.valnorix.hd.danbao.model.QualityCommentEntity.CommentInfo;
import com.valnorix.hd.danbao.model.QualityCommentEntity.Commentor;
import com.valnorix.hd.doota.coupon.model.Coupon;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.net.Request.RequestState;
import com.valnorix.hd.share.dialog.ShareDialog;
import com.valnorix.hd.shop.fragment.ShopFragment;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.utils.UIUtils;
import com.valnorix.hd.view.BannerAdView;
import com.valnorix.hd.view.CenterBackGroundDrawable;
import com.valnorix.hd.view.CountdownChronometer;
import com.valnorix.hd.view.HighLightTextView;
import com.valnorix.hd.view.MLSFontTextView;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoScrollView.Scroll_Listener;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.RoundImageView;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;
import com.valnorix.hd.view.TitleBarView.TitleBarButtonMode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 担保详情Fragment
 *
 */
@SuppressWarnings("deprecation")
public class DanBaoFragment extends BaseSecondFragment implements OnClickListener, RefreshView.Listener,
		PhotoScrollView.ScrollMomentListener, Scroll_Listener {

	public static final String MESSAGE_LIST_KEY = "message_list_key";

	/**
	 * Position taken from the "index" argument, or -1 when absent. It is used as a direct list
	 * index in onCreate, as the counted position for changeHotMessage and getMessageByIndex, and
	 * it is passed on as "pos" to the fragments this screen opens.
	 */
	private int mCurrentIndex = -1;
	/**
	 * Selects which of the activity's message lists getMessageList and getMessageByIndex return;
	 * it is forwarded unchanged to the slide fragments.
	 */
	private int mode = -1;

	private String mTitleName = null;
	private TextView mShopName;
	private ImageView mShopIcon;
	/**
	 * Like button in the title bar, taken from the clicked view or fetched on first need in
	 * prepareTopButton.
	 */
	private TextView mLikeView;

	private View mShopDetailView;

	private LinearLayout mScoreLay;
	private LinearLayout mGoodInShopInfoLay;

	private View mMerchant;
	private View mDootaBtnLay;
	private HighLightTextView mDanBaoDetailBtn;
	private HighLightTextView mChimaBtn;
	private View mToTaoBaoBtn;

	private View mRightSlideLay;
	private HighLightTextView mShaidanBtn;
	private HighLightTextView mPingjiaBtn;

	private PhotoWallView mPhotoWallView;
	private TitleBarView mTitleBarView;
	private RefreshView mRefreshView;
	private BannerAdView mViewFlow;

	private ImageView mToTopView;
	private ImageView mToShopView;
	private PhotoScrollView mScrollView;
	private View mButtonBuy;
	private View mAddToShopCar;
	private LinearLayout mDanBaoPromotionLay;
	private LinearLayout mGoodCommentInfoLay;

	/**
	 * Each state holds the endpoint path given in onCreate and an isRequestServer flag that is set
	 * before a request and cleared in both callbacks; these objects exist only if onCreate found a
	 * message.
	 */
	private Request.RequestState promotionInfoState;
	private Request.RequestState recommmendState;
	private Request.RequestState shopInfoState;
	private Request.RequestState prettyCommentState;
	private Request.RequestState itemInfoState;
	/**
	 * Milliseconds used both as the slow scroll-to-top duration and as the delay before a slide
	 * fragment opens, so the panel appears once the scroll has finished.
	 */
	private final int mScrollToTopInterval = 200;
	private Handler mHandler;
	/**
	 * Zero until checkLoadState measures the header; onParentScrollChange leaves the title alone
	 * while it is zero.
	 */
	private int mHeaderHeight = 0;
	private ImageView mImage;
	private ImageView mImageLogo;
	private LinearLayout mGoodInfoLay;
	/**
	 * Goods title that is restored when the scroll moves back above the recommendation section.
	 */
	private String titleName;
	private LoopAcquireCommentTask mLoopCommentTask;
	/**
	 * Starts at a random index and is advanced and wrapped by LoopAcquireCommentTask.
	 */
	private int mCommentCurIndex; // 留言评論的当前索引
	protected ShopIntro mShopIntro;
	/**
	 * Item currently on screen. It is replaced by the fuller message after each item or shop
	 * response, and when it is null in onCreate the fragment closes.
	 */
	private HotMessage mOldMessage;
	private Animation anim_add_like;
	private ImageView mAnimImageView;
	/**
	 * Obtained from the activity in onCreate; the broadcast receiver and convertToReal resolve
	 * positions against it.
	 */
	private List<HotMessage> mMessageList = new ArrayList<HotMessage>(); // 当前
	private View mShopLine;
	/**
	 * 1 means add to cart and 2 means buy now; gotoBuy passes it to ValnorixBuyDialog.
	 */
	private int mCurrDialogType = -1; // 弹出购买对话框的类型

	/**
	 * 当前位置
	 */
	private int current_position;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The receiver is registered before the argument checks, so it is registered even when the
		// method ends early with finish(); onDestroy unregisters it.
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1f);

		// 注册广播
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.valnorix.app.action.updateui");

		iFilter.addAction("com.valnorix.app.action.gotobuy");
		iFilter.addAction("com.valnorix.app.action.addtocart");

		iFilter.addAction("com.valnorix.app.action.update_shopping_cart_count");
		iFilter.addAction("com.valnorix.app.action.danbao.shaidan");
		iFilter.addAction("com.valnorix.app.action.show.customer_service");
		getActivity().registerReceiver(update_ui_broadcast, iFilter);
		
		Bundle b = getArguments();
		// With a missing "index" this stays -1, the bounds check below fails, mOldMessage stays
		// null and the toast-and-finish branch runs.
		mCurrentIndex = b.getInt("index", -1);
		current_position = mCurrentIndex;
		mode = b.getInt("mode", -1);
		mMessageList = mActivty.getMessageList(mode);
		if (mMessageList != null && mMessageList.size() > 0) 
		{
			if (mCurrentIndex >= 0 && mCurrentIndex < mMessageList.size()) 
			{
				mOldMessage = mMessageList.get(mCurrentIndex);
			}
			// Reached when the index was out of range or the list slot holds null.
			if (mOldMessage == null) 
			{
				CustomToast.makeText(mActivty, "单品信息为空", 2000).show();
				finish();
				return;
			}
			// The item endpoint depends on the item kind: doota items load from share/main and all
			// others from item/single.
			if (mOldMessage.isDoota()) 
			{
				itemInfoState = new Request.RequestState("share/main");
			} else 
			{
				itemInfoState = new Request.RequestState("item/single");
			}
			promotionInfoState = new Request.RequestState("item/single_promotion");
			shopInfoState = new Request.RequestState("shop/intro");
			prettyCommentState = new Request.RequestState("item/quality_comment_list");
			recommmendState = new Request.RequestState("shop/goods");
			// Starting in refresh mode makes the first shop-goods page clear the shared list and
			// restart at offset 0.
			recommmendState.isRefresh = true;
			mHandler = UIUtils.getHandler();
			ReviewsDialog.checkReview(mActivty);
		} else 
		{
			// Empty or null list: the fragment closes before any request state is created.
			finish();
			return;
		}
	}

	/**
	 * 商品简单信息
	 *
	 * @param msg
	 * @param refresh
	 */
	private void getItemSimpleInfo(HotMessage msg, boolean refresh) 
	{
		// Without a network the reload view is shown and the in-flight flag is left untouched, so
		// a later retry can proceed.
		if (!Request.isNetworkAvailable(mActivty, false)) 
		{
			showReloadView();
			return;
		}
		if (itemInfoState.isRequestServer) 
		{
			return;
		}
		itemInfoState.isRequestServer = true;
		// A pull-to-refresh passes true and skips the full-screen loading view, because the
		// RefreshView already shows progress.
		if (!refresh) 
		{
			showLoadingView();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The short list message supplies the ids and the r / d_r values that identify this item
		// to the server.
		nameValuePairs.add(new BasicNameValuePair("twitter_id", msg.twitter_id));
		nameValuePairs.add(new BasicNameValuePair("goods_id", msg.twitter_goods_id));
		nameValuePairs.add(new BasicNameValuePair("r", msg.r));
		nameValuePairs.add(new BasicNameValuePair("d_r", msg.d_r));

		Request.doAsyncRequestWithHandlder(nameValuePairs, itemInfoState.reqeustURL, "GET", new RequestListener() 
		{

			@Override
			public void onException(RequestException e) 
			{
				// The flag is cleared before checkLoadState so that the check sees this request as
				// finished.
				itemInfoState.isRequestServer = false;
				checkLoadState();
			}

			@Override
			public void onComplete(String response) 
			{
				itemInfoState.isRequestServer = false;
				checkLoadState();
				// Parsing runs after the load state is updated; a parse that yields no message
				// leaves the screen as it was.
				handleDanBaoItemInfo(msg, response);
			}
		});
	}

	/**
	 * 处理单品对象
	 *
	 * @param msg
	 * @param response
	 */
	private void handleDanBaoItemInfo(HotMessage msg, String response) 
	{
		// The item sits under the "data" key, while "r" is read from the top-level object.
		JSONObject object = (JSONObject) JSONValue.parse(response);
		JSONObject o = JSonUtils.getJSonObject(object, "data");
		HotMessage newMsg = HotMessage.builder(o);
		if (newMsg != null) 
		{
			// 是否喜欢标识，本地缓存起来的。
			if (ValnorixPrefences.isContainTwitterId(mActivty, newMsg.twitter_id)) 
			{
				newMsg.beauty_me = true;
			}
			newMsg.r = JSonUtils.getString(object, "r");
			// R is carried over from the list message, while r comes from this response.
			newMsg.R = msg.R;
			// isFullData unlocks the follow-up requests in updateItemSimpleInfo and the buy or
			// cart dialog in gotoBuy.
			newMsg.isFullData = true;
			copyMessage(newMsg, msg);// 拷贝最少的数据对象。如：标题、remark、pic_url等等。
			// Writes the full message back into the activity's list so other screens using the
			// same list see the loaded data.
			changeHotMessage(newMsg, mCurrentIndex);
			mOldMessage = newMsg;
			updateItemSimpleInfo(mOldMessage);
		}
	}

	/**
	 * 刷新单品基本信息
	 *
	 * @param message
	 */
	private void updateItemSimpleInfo(HotMessage message)
	{
		// Redraws the like icon from beauty_me; the title bar must already be set, because
		// prepareTopButton may look the button up there.
		prepareTopButton(message);
		String goodsTitle = message.goods_title;
		// Falls back to the nested goods title when the item's own title is blank.
		if (StringUtils.isBlank(goodsTitle) && message.goods != null)
		{
			goodsTitle = message.goods.goods_title;
		}
		updateTitleName(goodsTitle);
		titleName = goodsTitle;
		setLogo(message, mImageLogo);
		// Image source fallback order is pic_url, then pic_url_j, then pic_url_q; if all are empty
		// the default background stays.
		String url = message.pic_url;
		if (TextUtils.isEmpty(url))
		{
			url = message.pic_url_j;
		}
		if (TextUtils.isEmpty(url))
		{
			url = message.pic_url_q;
		}
		if (!TextUtils.isEmpty(url))
		{
			Picasso.with(mActivty).load(url).into(mImage);
		}
		if (message.isDoota())
		{
			mToTaoBaoBtn.setVisibility(View.GONE);
			mRightSlideLay.setVisibility(View.VISIBLE);
			mDootaBtnLay.setVisibility(View.VISIBLE);
			// Only size_type "1" or "2" relabels the vertical button; any other value keeps the
			// label set in initView.
			if ("1".equals(message.size_type))
			{
				mChimaBtn.setText("尺\n码");
			} else if ("2".equals(message.size_type))
			{
				mChimaBtn.setText("规\n格");
			}
			// prepareItemInfoLay must run before getPromotionInfo, because it creates the
			// container that showPromotion fills.
			prepareItemInfoLay(message);
			if (message.isFullData)
			{
				// The three requests run in parallel, each guarded by its own state, and the shop
				// response later starts the recommended goods load.
				getPromotionInfo(message);
				getPrettyComments(message);
				getShopInfo(message);
			}
		} else
		{
			// For non-doota items the side buttons and doota buy buttons are hidden and the single
			// buy button is shown instead.
			mRightSlideLay.setVisibility(View.GONE);
			prepareItemInfoLay(message);
			mDootaBtnLay.setVisibility(View.GONE);
			mToTaoBaoBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上架商品显示商城图标
	 *
	 * @param message
	 * @param img
	 */
	private void setLogo(HotMessage message, ImageView img)
	{
		// The mall icon loads only for items on shelf with a non-empty icon URL; otherwise the
		// logo view is left untouched.
		if (message.isOnShelf() && !TextUtils.isEmpty(message.ico_mall))
		{
			Picasso.with(mActivty).load(message.ico_mall).into(img);
		}
	}

	/**
	 * 请求单品优惠信息
	 *
	 * @param message
	 */
	private void getPromotionInfo(HotMessage message)
	{
		// Returns at once while a promotion request is in flight, so repeated refreshes do not
		// stack requests.
		if (promotionInfoState.isRequestServer)
		{
			return;
		}
		promotionInfoState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("twitter_id", message.twitter_id));
		params.add(new BasicNameValuePair("r", message.r));
		Request.doAsyncRequestWithHandlder(params, promotionInfoState.reqeustURL, "GET", new RequestListener()
		{

			@Override
			public void onException(RequestException e)
			{
				promotionInfoState.isRequestServer = false;
				checkLoadState();
			}

			@Override
			public void onComplete(String response)
			{
				promotionInfoState.isRequestServer = false;
				checkLoadState();
				// The parse result goes to showPromotion, which ignores null or empty results.
				ItemSinglePromotion isp = ItemSinglePromotion.parse(response, mGson);
				showPromotion(isp);
			}
		});
	}

	/**
	 * 替换热卖商品对象
	 *
	 * @param message
	 * @param pos
	 */
	private void changeHotMessage(HotMessage message, int pos) 
	{
		// The list is fetched again from the activity rather than using mMessageList, so the write
		// lands in whatever list the activity holds now for this mode.
		List<HotMessage> messages = mActivty.getMessageList(mode);
		// A null list or an out-of-range position leaves the list unchanged.
		if (messages == null || pos < 0 || pos >= messages.size()) 
		{
			return;
		}
		int index = 0;
		// Only entries that are not time tiles advance the counter, so pos counts items and skips
		// section headers.
		for (int i = 0; i < messages.size(); i++) 
		{
			HotMessage m = messages.get(i);
			if (!m.isTimeTile()) 
			{
				if (index == pos) 
				{
					messages.set(index, message);
					break;
				}
				index++;
			}
		}

	}

	/**
	 * 拷贝最少的数据对象。如：标题、remark、pic_url等等
	 *
	 * @param newMsg
	 * @param succinctMsg
	 */
	private void copyMessage(HotMessage newMsg, HotMessage succinctMsg) 
	{
		// Fills only fields that are blank in the new message, so data from the server always wins
		// over the short list copy.
		if (newMsg == null || succinctMsg == null) 
		{
			return;
		}
		if (TextUtils.isEmpty(newMsg.title)) 
		{
			newMsg.title = succinctMsg.title;
		}
		if (TextUtils.isEmpty(newMsg.remark)) 
		{
			newMsg.remark = succinctMsg.remark;
		}
		if (TextUtils.isEmpty(newMsg.alert_key)) 
		{
			newMsg.alert_key = succinctMsg.alert_key;
		}
		// An empty marks list counts as missing, and the list object is then shared with the old
		// message.
		if (newMsg.marks == null || newMsg.marks.size() == 0) 
		{
			newMsg.marks = succinctMsg.marks;
		}
		if (TextUtils.isEmpty(newMsg.pic_url_z)) 
		{
			newMsg.pic_url_z = succinctMsg.pic_url_z;
		}
		if (TextUtils.isEmpty(newMsg.pic_url_o)) 
		{
			newMsg.pic_url_o = succinctMsg.pic_url_o;
		}
	}

	/**
	 * 请求精选留言评论
	 *
	 * @param msg
	 */
	private void getPrettyComments(HotMessage msg)
	{
		if (prettyCommentState.isRequestServer)
		{
			return;
		}
		// The "limit" value of 1 is sent with the item's tid; the rotation code below displays
		// whatever entries come back.
		prettyCommentState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tid", msg.twitter_id));
		params.add(new BasicNameValuePair("limit", "1"));
		Request.doAsyncRequestWithHandlder(params, prettyCommentState.reqeustURL, "GET", new RequestListener()
		{

			@Override
			public void onException(RequestException e)
			{
				// checkLoadState does not read this state, so a slow comment request never holds
				// the loading view open.
				prettyCommentState.isRequestServer = false;
				checkLoadState();
				Debug.warn(getTagForDubug(), e.getMessage());
			}

			@Override
			public void onComplete(String response)
			{
				prettyCommentState.isRequestServer = false;
				checkLoadState();
				// A blank response or a failed parse leaves the comment area as it was.
				if (!StringUtils.isBlank(response))
				{
					QualityCommentEntity qualityCommEntity = mGson.fromJsonWithNoException(response, QualityCommentEntity.class);
					if (qualityCommEntity != null)
					{
						updateQualityCommentUi(qualityCommEntity);
					}
				}
			}
		});
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The root layout holds the refresh view and scroll view, and initView builds the header
		// that goes inside them.
		View rootView = View.inflate(mActivty, R.layout.danbao_layout, null);
		initView(rootView);
		return rootView;
	}

	/**
	 * 初始化头部数据
	 *
	 * @param view
	 */
	private void initView(View view) 
	{
		// The header is inflated separately and handed to the scroll view together with the photo
		// wall, so it scrolls above the recommendations.
		View headerView = View.inflate(mActivty, R.layout.danbao_header_layout, null);
		mImage = (ImageView) headerView.findViewById(R.id.image);
		mImage.setOnClickListener(this);
		mImage.setBackgroundDrawable(new CenterBackGroundDrawable(mActivty, R.drawable.default_pic_bg));
		mImageLogo = (ImageView) headerView.findViewById(R.id.image_logo);

		mGoodInfoLay = (LinearLayout) headerView.findViewById(R.id.good_info_lay);
		mScoreLay = (LinearLayout) headerView.findViewById(R.id.score_lay);
		mShopLine = headerView.findViewById(R.id.shop_line);
		mShopName = (TextView) headerView.findViewById(R.id.shop_name);
		mShopIcon = (ImageView) headerView.findViewById(R.id.icon);

		mShopDetailView = headerView.findViewById(R.id.danbao_detail_shop);
		mGoodInShopInfoLay = (LinearLayout) headerView.findViewById(R.id.good_in_shop_lay);

		mMerchant = headerView.findViewById(R.id.btn_enter_shop);

		mGoodCommentInfoLay = (LinearLayout) headerView.findViewById(R.id.good_comment_lay);

		mDanBaoDetailBtn = (HighLightTextView) headerView.findViewById(R.id.danbao_detail);
		mChimaBtn = (HighLightTextView) headerView.findViewById(R.id.danbao_chima);
		// If no message was found the fragment closes here, before the right-side buttons, buy
		// buttons and scroll view are bound.
		if (mOldMessage == null) 
		{
			finish();
			return;
		}
		// The initial labels end with a newline, while updateItemSimpleInfo later sets them
		// without one.
		if ("1".equals(mOldMessage.size_type))
		{
			mChimaBtn.setText("尺\n码\n");
		} else if ("2".equals(mOldMessage.size_type))
		{
			mChimaBtn.setText("规\n格\n");
		}
		mRightSlideLay = headerView.findViewById(R.id.right_slide_lay);
		mShaidanBtn = (HighLightTextView) headerView.findViewById(R.id.danbao_shaidan);
		mPingjiaBtn = (HighLightTextView) headerView.findViewById(R.id.danbao_pingjia);

		mDootaBtnLay = headerView.findViewById(R.id.doota_btn_lay);
		mToTaoBaoBtn = headerView.findViewById(R.id.btn_buy_to_taobao);
		mToTaoBaoBtn.setOnClickListener(this);

		mDanBaoDetailBtn.setOnClickListener(this);
		mChimaBtn.setOnClickListener(this);
		mShaidanBtn.setOnClickListener(this);
		mPingjiaBtn.setOnClickListener(this);

		mButtonBuy = headerView.findViewById(R.id.btn_buy);
		mAddToShopCar = headerView.findViewById(R.id.btn_add_to_cart);
		mButtonBuy.setOnClickListener(this);
		mAddToShopCar.setOnClickListener(this);

		mRefreshView = (RefreshView) view.findViewById(R.id.refresh);
		mRefreshView.setListener(this);

		mScrollView = (PhotoScrollView) view.findViewById(R.id.scroll_view);

		mPhotoWallView = new PhotoWallView(mActivty);
		mToTopView = (ImageView) view.findViewById(R.id.to_top);
		mToShopView = (ImageView) view.findViewById(R.id.to_shop);

		// 点赞动画
		mAnimImageView = (ImageView) view.findViewById(R.id.iv_addlike_anim);
		mToShopView.setOnClickListener(this);
		mToTopView.setOnClickListener(this);

		mScrollView.addScrollListener(this);
		// The scroll view stacks the header over the photo wall, and this fragment receives its
		// scroll and bottom events through both listener interfaces.
		mScrollView.setView(headerView, mPhotoWallView, null);
		mPhotoWallView.setBackgroundColor(getResources().getColor(R.color.white));

		// Recommendations are laid out in four columns with item info shown under each tile.
		mPhotoWallView.setColumn(4);
		mPhotoWallView.setShowInfo(true);

		mScrollView.setScrollMomentListener(this);

		// 给相关推荐加个label
		setLabel("相关推荐");

		// The listener hides the animation view again when the animation ends.
		anim_add_like = AnimationUtils.loadAnimation(mActivty, R.anim.add_like);
		anim_add_like.setAnimationListener(new AddlikeAnimaListener());

	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		// The left button closes this second-level fragment. Right button 0 shares and right
		// button 1 toggles like; prepareTopButton later finds the like button by the same RIGHT/1
		// position.
		titleBarView.init(new TitleBarMode(1, 2, true)).setTitleWithStyle(mTitleName, R.style.OtherTitleBarStyle).setLeftBtnByIndex(0, "返回", R.drawable.ico_return_gray, new OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivty.hideSecondFragment(DanBaoFragment.this, true); // 返回。

			}
		}).setRightBtnByIndex(0, null, R.drawable.goods_ico_share, new OnClickListener() // 分享按钮
				{

					@Override
					public void onClick(View v) {
						// Sharing does nothing until a message exists.
						if (mOldMessage != null) 
						{
							ShareDialog dialog = new ShareDialog(getActivity(), R.style.Theme_at_her);
							dialog.prepareShareDialog(dialog, mOldMessage);
							dialog.show();
						}
					}
				}).setRightBtnByIndex(1, null, R.drawable.goods_ico_like_danbao, new OnClickListener() // 喜欢按钮
				{

					@Override
					public void onClick(View v) {
						// Keeps the clicked view so the icon update works on the view that was
						// actually tapped.
						if (v instanceof TextView) {
							mLikeView = (TextView) v;
						}
						likeOrUnlickOptions();
					}
				});
		mTitleBarView = titleBarView;
		return titleBarView;
	}

	/**
	 * 喜爱操作
	 */
	private void likeOrUnlickOptions() {
		if (mOldMessage == null) 
		{
			return;
		}
		// Logged-out users toggle by the locally stored liked ids, and logged-in users toggle by
		// the server's beauty_me flag.
		if (!ValnorixPrefences.isLogin(mActivty)) 
		{
			boolean isLocalLike = ValnorixPrefences.isContainTwitterId(mActivty, mOldMessage.twitter_id);
			if (isLocalLike)
			{
				sendLocalDelRequest(mOldMessage);
			} else 
			{
				sendLocalAddRequest(mOldMessage);
			}
		} else {
			if (!mOldMessage.beauty_me) 
			{ 
				addLike(mOldMessage);
			} else 
			{
				removeLike(mOldMessage);
			}
		}
	}

	/**
	 * 登录情况下 取消喜欢
	 */
	private void removeLike(HotMessage message) {
		// The server call ignores its result; the counter, icon and toast update at once, before
		// any response arrives.
		if (message != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("twitterId", message.twitter_id));
			StatisticsRequestV1.postEventStatistic(ValnorixApplication.getInstance(), "remove_like", "");
			Request.doAsyncRequestWithHandlder(params, "like/delete", "GET", new RequestListener() {

				@Override
				public void onException(RequestException e) {

				}

				@Override
				public void onComplete(String response) {

				}
			});
			removeLikeSuccess(message);
		}
	}

	/**
	 * 取消喜爱成功
	 *
	 * @param message
	 */
	private void removeLikeSuccess(HotMessage message)
	{
		if (message != null)
		{
			// The count is clamped at zero, so 0 becomes -1 and is then reset to 0.
			message.count_like--;
			if (message.count_like < 0)
			{
				message.count_like = 0;
			}
			message.beauty_me = false;
			prepareTopButton(message);
		}
		// The toast is shown even when message is null.
		CustomToast.makeText(mActivty, R.string.text_unlike_success, 2000).show();
	}

	private void prepareTopButton(HotMessage message)
	{
		// Default icon is the unpressed like; beauty_me swaps in the pressed one.
		int likeResource = R.drawable.goods_ico_like_danbao;
		if (message.author != null)
		{
			message.author.user_id.equals(ValnorixPrefences.getUserID(mActivty));
		}
		if (message.beauty_me) 
		{
			likeResource = R.drawable.goods_ico_like_press;
		}
		// Needs mTitleBarView, which setTitleView assigns.
		if (mLikeView == null) 
		{
			mLikeView = (TextView) mTitleBarView.getButtonByModeWithIndex(TitleBarButtonMode.RIGHT, 1);
		}
		mLikeView.setCompoundDrawablesWithIntrinsicBounds(mActivty.getResources().getDrawable(likeResource), null, null, null);
	}

	/**
	 * 登录情况下 加喜欢
	 */
	private void addLike(HotMessage message) {
		// Fire-and-forget like; the UI and counter change at once through likeSuccess.
		if (message != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("twitterId", message.twitter_id));
			StatisticsRequestV1.postEventStatistic(ValnorixApplication.getInstance(), "add_like", "");
			Request.doAsyncRequestWithHandlder(params, "like/add", "GET", new RequestListener() {

				@Override
				public void onException(RequestException e) {

				}

				@Override
				public void onComplete(String response) {

				}
			});
			likeSuccess(message);
		}
	}

	/**
	 * 喜爱成功
	 *
	 * @param message
	 */
	private void likeSuccess(HotMessage message) {
		// The local counter grows without waiting for the server, and the +1 animation plays.
		message.count_like++;
		message.beauty_me = true;
		showAddLikeAnim();
		prepareTopButton(message);
	}

	/**
	 * 点赞动画,加1
	 */
	private void showAddLikeAnim() {
		// The view is made visible for the animation, and AddlikeAnimaListener hides it and clears
		// the animation at the end.
		mAnimImageView.setAnimation(anim_add_like);
		anim_add_like.start();
		mAnimImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * 删除本地喜欢
	 *
	 * @param message
	 */
	private void sendLocalDelRequest(final HotMessage message) {
		// The stored liked id is removed only when the POST completes, while the count and icon
		// change right away.
		if (message != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("twitterId", message.twitter_id));
			Request.doAsyncRequestWithHandlder(nameValuePairs, "like/local_delete", "POST", new RequestListener() {

				@Override
				public void onException(RequestException e) {

				}

				@Override
				public void onComplete(String response)
				{
					ValnorixPrefences.removeLikedTwitterIds(mActivty, message.twitter_id);
				}
			});
			removeLikeSuccess(message);
		}
	}

	/**
	 * 添加本地喜欢
	 *
	 * @param message
	 */
	private void sendLocalAddRequest(final HotMessage message) {
		// The liked id is stored only on success, while the count, animation and icon update
		// immediately.
		if (message != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("twitterId", message.twitter_id));
			Request.doAsyncRequestWithHandlder(nameValuePairs, "like/local_add", "POST", new RequestListener() {

				@Override
				public void onException(RequestException e) {

				}

				@Override
				public void onComplete(String response) {
					ValnorixPrefences.addLikedTwitterIds(mActivty, message.twitter_id);
				}
			});
			likeSuccess(message);
		}
	}

	@Override
	public void onDetach() {
		// Removes a pending comment rotation and marks the recommend state as no longer alive.
		super.onDetach();
		Debug.trace(getTagForDubug(), "--onDetach--");
		if (mLoopCommentTask != null) {
			mHandler.removeCallbacks(mLoopCommentTask);
		}
		if (recommmendState != null) {
			recommmendState.alive = false;
		}
	}

	/**
	 * 重新加载自己
	 */
	@Override
	protected void reloadData() {
		// Reload uses the full loading view, unlike pull-to-refresh.
		getItemSimpleInfo(mOldMessage, false);
	}

	@Override
	public void onParentScrollChange(int l, int t, int oldl, int oldt) {

		// Scroll offset t at or past the header height shows the recommendation title; for
		// example, with a 800 px header, t = 820 shows "相关推荐" and t = 400 shows the goods title.
		if (mHeaderHeight > 0) {
			if (t >= mHeaderHeight) {
				changeTitle("相关推荐");
			} else {
				changeTitle(titleName);
			}
		}

	}

	/**
	 * 更改标题
	 *
	 * @param title
	 */
	private void changeTitle(String title) {
		updateTitleName(title);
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
		// Loading more happens only with a network. isRefresh false makes parseConent append to
		// the list and keep the current offset.
		if (Request.isNetworkAvailable(mActivty, false)) 
		{
			recommmendState.isRefresh = false;
			Debug.trace("RWJ", "---bottom---");
			getShopGoods();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Resets paging so the next shop-goods load clears the list and starts at offset 0; that
		// load follows once the item and shop info arrive again.
		recommmendState.isRefresh = true;
		recommmendState.isBottom = false;
		getItemSimpleInfo(mOldMessage, true);
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onClick(View v) {
		// Cases that read message assume it is set; the image case also reads it without a null
		// check.
		HotMessage message = mOldMessage;
		switch (v.getId()) 
		{
			case R.id.to_top:
				mToTopView.setVisibility(View.GONE);
				mScrollView.smoothScrollTo(0, 0);
				break;
			case R.id.image:
				DanBaoMoreImageFragment fragment = new DanBaoMoreImageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("id", message.twitter_id);
				bundle.putString("pic_url", message.pic_url);
				bundle.putInt("pic_height", message.pic_height);
				bundle.putInt("pic_width", message.pic_width);
				bundle.putBoolean("is_doota", message.isDoota());
				// The image push flag is true only for items that have no goods object and are not
				// doota.
				boolean imagePushDefault = message.goods == null && !message.isDoota();
				bundle.putBoolean("is_image_push", imagePushDefault);
				bundle.putBoolean("shelf", mOldMessage.isOnShelf());
				bundle.putInt("pos", mCurrentIndex);
				// Doota items give the image screen the share/pic endpoint.
				if (message.isDoota()) 
				{
					bundle.putString("request_method", "share/pic");
				}
				fragment.setArguments(bundle);
				mActivty.showSecondFragment(fragment);
				break;
			case R.id.btn_buy_to_taobao:
			case R.id.btn_buy:
				// Both buy buttons open the buy dialog type; gotoBuy still requires full data for
				// doota items.
				mCurrDialogType = 2;
				if (message != null) 
				{
					gotoBuy("share_buy");
				}
				break;
			case R.id.btn_add_to_cart: //添加到购物车
				mCurrDialogType = 1;
				// Add to cart needs the fully loaded item, because the dialog reads data that only
				// the full response provides.
				if (mOldMessage != null && mOldMessage.isFullData) 
				{
					gotoBuy("share_cart");
				}
				break;
			case R.id.danbao_detail: //商品详情
				// Scrolls up first and opens the panel after the same interval, so the opening
				// starts after the scroll ends.
				scrollToTop();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() 
					{
						displayDanBaoDetail();
					}
				}, mScrollToTopInterval);
				break;
			case R.id.danbao_chima: //尺码
				scrollToTop();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() 
					{
						displayChimaOrSpecDetail(mOldMessage.size_type);
					}
				}, mScrollToTopInterval);
				break;
			case R.id.danbao_shaidan: //晒单
				scrollToTop();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						displayShaiDanDetail();
					}
				}, mScrollToTopInterval);
				break;
			case R.id.danbao_pingjia: //评价
				scrollToTop();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() 
					{
						displayPingJiaDetail();
					}
				}, mScrollToTopInterval);
				break;
		}
	}

	/**
	 * 显示评价详情
	 */
	protected void displayPingJiaDetail() 
	{
		// The slide fragment's tabs are chosen by "index": 0 details, 1 size or spec, 2 buyer
		// shows, 3 reviews. Each opener passes the same pos, mode and size type.
		DanBaoSlideFragment danBaoSlideFragment = new DanBaoSlideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", 3);
		bundle.putString("title", "评价");
		bundle.putInt("pos", mCurrentIndex);
		bundle.putInt("mode", mode);
		bundle.putString("type",mOldMessage.size_type);
		danBaoSlideFragment.setArguments(bundle);
		mActivty.showSecondFragment(danBaoSlideFragment);
	}

	/**
	 * 显示晒单详情
	 */
	protected void displayShaiDanDetail() {
		DanBaoSlideFragment danBaoSlideFragment = new DanBaoSlideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", 2);
		bundle.putString("title", "晒单");
		bundle.putInt("pos", mCurrentIndex);
		bundle.putInt("mode", mode);
		bundle.putString("type",mOldMessage.size_type);
		danBaoSlideFragment.setArguments(bundle);
		mActivty.showSecondFragment(danBaoSlideFragment);
	}

	/**
	 * 显示尺码 规格详情
	 */
	protected void displayChimaOrSpecDetail(String type) 
	{
		DanBaoSlideFragment danBaoSlideFragment = new DanBaoSlideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", 1);
		bundle.putInt("pos", mCurrentIndex);
		bundle.putInt("mode", mode);
		// The title is set only for size_type "1" or "2"; other values send no "title" key.
		if ("1".equals(type))
		{
			bundle.putString("title", "尺码");
		}else if ("2".equals(type))
		{
			bundle.putString("title", "规格");
		}
		bundle.putString("type",type);
		danBaoSlideFragment.setArguments(bundle);
		mActivty.showSecondFragment(danBaoSlideFragment);
	}

	/**
	 * 显示担保详情信息
	 */
	protected void displayDanBaoDetail() 
	{
		DanBaoSlideFragment danBaoSlideFragment = new DanBaoSlideFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", 0);
		bundle.putString("title", "商品详情");
		bundle.putInt("pos", mCurrentIndex);
		bundle.putInt("mode", mode);
		bundle.putString("type", mOldMessage.size_type);
		danBaoSlideFragment.setArguments(bundle);
		mActivty.showSecondFragment(danBaoSlideFragment);
	}

	/**
	 * 滚动到顶部
	 */
	private void scrollToTop() {
		// The slow scroll uses the same duration as the posted delay in onClick.
		if (mScrollView != null) 
		{
			mScrollView.smoothScrollSlowlyTo(0, 0, mScrollToTopInterval);
		}

	}

	@Override
	protected void loadData() {
		// Initial load, run only when onCreate found a message.
		if (mOldMessage != null) 
		{
			getItemSimpleInfo(mOldMessage, false);
		}
	}

	// ===========================================状态相关===============================================
	/**
	 * 检查各种网络的状态
	 */
	private void checkLoadState() 
	{
		// The loading view stays until the item, promotion, recommend and shop requests are all
		// idle; each callback calls this, so the tail runs again after every finishing request
		// once nothing is in flight.
		if (itemInfoState.isRequestServer || promotionInfoState.isRequestServer || recommmendState.isRequestServer || shopInfoState.isRequestServer) 
		{
			// 没处理完毕
			return;
		}
		// 处理完成
		hideLoadingView();
		if (mRefreshView != null) 
		{
			mRefreshView.close();
		}
		// The header height is measured after loading, when its content is in place;
		// onParentScrollChange uses it as the title switch point.
		mHeaderHeight = mScrollView.getHeadView().getHeight();
		setRightSlideInfo();
	}

	/**
	 * 显示滑动推荐数据
	 */
	private void setRightSlideInfo() {
		// Reads the item back from the activity by mode and position, so counts come from the list
		// copy updated by changeHotMessage.
		HotMessage message = mActivty.getMessageByIndex(mode, mCurrentIndex);
		if (message.count_comment > 0) 
		{
			String pingJiaHighLightText = "(" + message.count_comment + ")";
			// Counts above 99 are capped: 120 gives "(99+)" and 5 gives "(5)". The bracket text is
			// the highlighted part, and a zero count leaves the label unchanged.
			if (message.count_comment > 99) 
			{
				pingJiaHighLightText = "(99+)";
			}
			mPingjiaBtn.decorateText("评\n价\n" + pingJiaHighLightText, pingJiaHighLightText, R.color.coupon_gray);
		}
		if (message.count_shoppingshow > 0) 
		{
			String showHighLightText = "(" + message.count_shoppingshow + ")";
			if (message.count_shoppingshow > 99) 
			{
				showHighLightText = "(99+)";
			}
			mShaidanBtn.decorateText("晒\n单\n" + showHighLightText, showHighLightText, R.color.coupon_gray);
		}
	}

	/**
	 * 接口请求完后，刷新界面
	 */
	private void updateRecommendUi() {
		// At the end of the data the no-more footer is shown and the busy flag is cleared; that
		// branch does not call checkLoadState.
		if (recommmendState.isBottom) 
		{
			Debug.trace(getTagForDubug(), "--updateRecommendUi--no more--");
			recommmendState.isRequestServer = false;
			mScrollView.showNoMoreView(); // 商品都请求完毕了
		} else 
		{
			if (recommmendState.isRefresh) 
			{
				// A refresh clears the wall before the shared DataCenter list is handed to it.
				mPhotoWallView.refresh(false);
			}
			mPhotoWallView.addTiles(DataCenter.mDanBaoItems, 30026);
			recommmendState.isRefresh = false;
			recommmendState.isRequestServer = false;
			checkLoadState();
		}

	}

	/**
	 * 设置相关推荐的label
	 */
	private void setLabel(String titleName)
	{
		// The label is placed at wall index 0 with a 30 dp height, so it sits above the first
		// tile.
		PhotoWallView.Label l = new PhotoWallView.Label();
		l.index = 0;
		l.h = DisplayUtil.dipToPixels(mActivty, 30);

		View view = View.inflate(mActivty, R.layout.shop_new_label, null);
		TextView labelName = (TextView) view.findViewById(R.id.label_text);
		labelName.setText(titleName);
		l.view = view;
		mPhotoWallView.setLabel(l);

	}

	/**
	 * 轮询显示随机的留言评论
	 *
	 * @param commentEntity
	 */
	private void updateQualityCommentUi(QualityCommentEntity commentEntity) 
	{
		// 随机选一条开始显示
		if (commentEntity.data != null && commentEntity.data.tInfo != null && commentEntity.data.tInfo.size() > 0) 
		{
			// The starting comment is random, from 0 to size - 1, so repeated visits do not always
			// open on the same entry.
			mCommentCurIndex = new Random().nextInt(commentEntity.data.tInfo.size());
		}

		if (commentEntity.data != null && commentEntity.data.tInfo != null && commentEntity.data.tInfo.size() > 0) 
		{
			// One view is inflated and reused for every rotation step; the task keeps this view
			// and entity.
			View view = View.inflate(mActivty, R.layout.danbao_comment_layout, null);
			mLoopCommentTask = new LoopAcquireCommentTask(view, commentEntity);
			fireLoopDisplayComments(view, commentEntity);
		}

	}

	/**
	 * ui线程发出轮询请求
	 *
	 * @param view
	 * @param commentEntity
	 */
	private void fireLoopDisplayComments(View view, QualityCommentEntity commentEntity) {
		// Clears the container and re-adds the same view, then rebinds it to the entry at
		// mCommentCurIndex.
		mGoodCommentInfoLay.removeAllViews();
		mGoodCommentInfoLay.setVisibility(View.VISIBLE);
		RoundImageView commentorIcon = (RoundImageView) view.findViewById(R.id.commentor_pic);
		TextView commentorName = (TextView) view.findViewById(R.id.commentor_name);
		TextView commentText = (TextView) view.findViewById(R.id.comment_text);

		CommentInfo commentInfo = commentEntity.data.tInfo.get(mCommentCurIndex);
		Commentor commentor = commentInfo.uInfo;
		if (commentor != null) 
		{
			// Blank nickname, avatar or content keeps the view's previous text or image, which can
			// be left from the last shown entry.
			if (StringUtils.isNotBlank(commentor.nickname)) 
			{
				commentorName.setText(commentor.nickname);
			}

			if (StringUtils.isNotBlank(commentor.avatar_a)) 
			{
				commentorIcon.setImageViewUrl(commentor.avatar_a);
			}
		}

		if (StringUtils.isNotBlank(commentInfo.content)) 
		{
			commentText.setText(commentInfo.content);
		}

		mGoodCommentInfoLay.addView(view);
		// Reposting every 5000 ms keeps the rotation running until onDetach removes the task.
		UIUtils.getHandler().postDelayed(mLoopCommentTask, 5000);
	}

	/**
	 * 展示单品优惠信息
	 *
	 * @param isp
	 */
	private void showPromotion(ItemSinglePromotion isp) 
	{
		// Null or empty promotions leave the container as it was, including its visibility.
		if (isp == null || isp.promotions == null || isp.promotions.isEmpty()) 
		{
			return;
		}
		String r = isp.r;
		// Old promotion rows are removed so that a refresh replaces them instead of appending.
		if (mDanBaoPromotionLay.getChildCount() > 0)
		{
			mDanBaoPromotionLay.removeAllViews();
		}
		mDanBaoPromotionLay.setVisibility(View.VISIBLE);

		if (isp.promotions.size() > 0) 
		{
			mDanBaoPromotionLay.addView(makeLineView());
		}
		for (int i = 0; i < isp.promotions.size(); i++) 
		{
			// Only CouponList entries are drawn; other promotion kinds are skipped.
			Object o = isp.promotions.get(i);

			if (o instanceof CouponList) 
			{
				CouponList list = (CouponList) o;
				showCoupon(list, mDanBaoPromotionLay, r);
			}
		}

	}

	/**
	 * 构建水平线
	 *
	 * @return
	 */
	private View makeLineView() {
		View line = new View(mActivty);
		// The divider is full width and 1 px high.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		line.setLayoutParams(lp);
		line.setBackgroundColor(0x26595056);
		return line;
	}

	/**
	 * 基于所给的单品信息，展示所在店铺信息。
	 *
	 * @param shopIntro
	 */
	private void showShopInfo(ShopIntro shopIntro) {
		// Shop goods are loaded only after shop data exists, because getShopGoods reads the shop
		// id from mOldMessage.shopIntro.
		if (shopIntro != null && shopIntro.data != null) 
		{
			prepareDootaShopInfo(shopIntro);
			getShopGoods();
		}
	}

	/**
	 * 获取店铺推荐商品列表
	 */
	private void getShopGoods() 
	{
		// Stops while a page is loading, after the last page was reached, or before getShopInfo
		// has stored the shop intro on mOldMessage.
		if (recommmendState.isRequestServer) 
		{
			return;
		}
		if (recommmendState.isBottom) 
		{
			return;
		}
		if (mOldMessage.shopIntro == null || mOldMessage.shopIntro.data == null) {
			return;
		}
		recommmendState.isRequestServer = true;
		// A refresh saves the old offset and restarts from 0, so a failed refresh can restore it;
		// for example, offset 60 becomes last_offset 60 and offset 0, and a failure puts back 60.
		if (recommmendState.isRefresh) {
			recommmendState.isBottom = false;
			recommmendState.last_offset = recommmendState.offset;
			recommmendState.offset = 0;
		}

		mScrollView.showBottomView(true);
		Debug.trace(getTagForDubug(), recommmendState.isRefresh + " " + recommmendState.isRefresh + " " + recommmendState.offset);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("offset", String.valueOf(recommmendState.offset)));
		// Asks for 30 goods per page ordered by sale_num; parseConent advances the offset by the
		// same 30.
		params.add(new BasicNameValuePair("limit", "30"));
		params.add(new BasicNameValuePair("r", mOldMessage.shopIntro.r));
		params.add(new BasicNameValuePair("shop_id", mOldMessage.shopIntro.data.shop_id));
		params.add(new BasicNameValuePair("waterfall", "1"));
		params.add(new BasicNameValuePair("_orderby", "sale_num"));
		Request.doAsyncRequestWithHandlder(params, recommmendState.reqeustURL, "GET", new RequestListener() {
			@Override
			public void onException(RequestException e) {
				recommmendState.isRequestServer = false;
				// The error path drops the refresh mode and restores the saved offset, so the next
				// bottom scroll retries from where paging stood.
				recommmendState.isRefresh = false;
				recommmendState.offset = recommmendState.last_offset;
				checkLoadState();
				closePullDownRefresh();
			}

			@Override
			public void onComplete(String response) {
				// Non-blank responses are parsed into DataCenter.mDanBaoItems, and
				// updateRecommendUi clears the busy flag.
				if (StringUtils.isNotBlank(response))
				{
					recommmendState.response = response;
					parseConent(recommmendState, 30, "data", DataCenter.mDanBaoItems);
					updateRecommendUi();
				} else
				{
					recommmendState.isRequestServer = false;
					checkLoadState();
					closePullDownRefresh();
				}
			}
		});
	}

	/**
	 * 关闭下啦刷新状态
	 */
	protected void closePullDownRefresh() 
	{
		if (mRefreshView != null)
		{
			mRefreshView.close();
		}
	}

	/**
	 * 解析得到twitter列表数据对象
	 *
	 * @param state
	 * @param twitters
	 */
	private String parseConent(RequestState state, int limit, String key, List<HotMessage> twitters)
	{
		// Reads the item array under key and the top-level r, which is stamped into both r and R
		// of every parsed item.
		JSONObject obj = (JSONObject) JSONValue.parse(state.response);
		JSONArray array = JSonUtils.getJSonArray(obj, key);
		String r = JSonUtils.getString(obj, "r");
		int size = array.size();
		// Refresh replaces the list, while load-more appends to it.
		if (state.isRefresh) 
		{
			twitters.clear();
		}
		for (int i = 0; i < size; i++) 
		{
			JSONObject object = (JSONObject) array.get(i);
			HotMessage message = HotMessage.builder(object);
			message.r = r;
			message.R = r;
			twitters.add(message);
		}
		state.count = size;
		Debug.trace(getTagForDubug(), "--size-->:" + state.count);
		// The end is reached only when a page comes back empty while the list already has items;
		// an empty first page does not set it.
		if (size == 0 && twitters.size() > 0) 
		{
			state.isBottom = true;
			Debug.trace(getTagForDubug(), "--state.isBottom is true --");
		}
		// The offset grows by the limit even for a short page: offset 30 with 12 items returns
		// becomes 60, and page goes up by one.
		state.offset = state.offset + limit;
		state.page++;
		return r;
	}

	/**
	 * 展示当前单品所在店铺信息（doota单品情况）
	 *
	 * @param shopIntro
	 */
	private void prepareDootaShopInfo(ShopIntro shopIntro) 
	{
		// The shop block is shown, and three views open the shop; the last argument names the
		// source in the statistic sent on click.
		mGoodInShopInfoLay.setVisibility(View.VISIBLE);
		boolean showLine = false;
		mShopName.setText(shopIntro.data.shop_nick);
		setToShopListener(mMerchant, shopIntro, mOldMessage, "btn_top");
		setToShopListener(mShopDetailView, shopIntro, mOldMessage, "text_shopname");
		setToShopListener(mToShopView, shopIntro, mOldMessage, "btn_righticon");
		mToShopView.setTag(new Object());

		// Without points the score row keeps its earlier state and the divider is hidden.
		if (shopIntro.data.points != null && shopIntro.data.points.size() != 0) 
		{
			mScoreLay.setVisibility(View.VISIBLE);
			mScoreLay.removeAllViews();
			showLine = true;
			for (ShopIntro.Point p : shopIntro.data.points) 
			{
				View socre_item = View.inflate(mActivty, R.layout.shop_point_for_danbao, null);
				TextView name = (TextView) socre_item.findViewById(R.id.name);
				name.setText(p.text);
				TextView score = (TextView) socre_item.findViewById(R.id.score);
				score.setText(String.valueOf(p.avg));
				// Mark "1", "0" and "-1" each pick a color and arrow icon; any other mark keeps
				// the layout's defaults.
				if ("1".equals(p.mark)) 
				{
					score.setTextColor(0xFFFF4040);
					score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goods_ico_up, 0);
				} else if ("0".equals(p.mark)) 
				{
					score.setTextColor(0xFFFF9933);
					score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goods_ico_fair, 0);
				} else if ("-1".equals(p.mark))
				{
					score.setTextColor(0xFFB6CC00);
					score.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.goods_ico_down, 0);
				}
				// Zero width with weight 1 makes all score items share the row equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				mScoreLay.addView(socre_item, lp);
			}
		}
		mShopLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
	}

	/**
	 * 跳转相关购物内容设置
	 *
	 * @param view
	 * @param shopIntro
	 * @param msg
	 * @param type
	 */
	private void setToShopListener(View view, final ShopIntro shopIntro, final HotMessage msg, final String type) 
	{
		// A null shop intro or message leaves the view's existing listener unchanged.
		if (shopIntro == null || msg == null) 
		{
			return;
		}
		OnClickListener mToShopListener = null;
		// Haitao items open the shop's haitao_url, and only when one is set; otherwise the
		// listener stays null.
		if (msg.isHaiTao()) 
		{
			if (shopIntro.data != null && !TextUtils.isEmpty(shopIntro.data.haitao_url)) 
			{
				mToShopListener = new OnClickListener() {
					public void onClick(View arg0) {
						CommonFunc.paraseWebInternelProtocol(shopIntro.data.haitao_url, mActivty);
						postEventToShop(msg, type);
					}
				};
			}

		} else if (msg.isDoota()) 
		{

			// The doota shop screen reads mShopIntro at click time, not the shopIntro argument;
			// without data the shop fragment opens with no arguments.
			mToShopListener = new OnClickListener() {
				public void onClick(View arg0) {
					ShopFragment shopFragment = new ShopFragment();
					if (null != mShopIntro && null != mShopIntro.data) {
						Bundle bundle = new Bundle();
						bundle.putString("r", mShopIntro.r);
						bundle.putString("shop_id", mShopIntro.data.shop_id);
						bundle.putString("shop_level", "" + mShopIntro.data.shop_level);
						shopFragment.setArguments(bundle);
					}
					mActivty.showSecondFragment(shopFragment);
					postEventToShop(msg, type);
				}
			};
		}

		// For items that are neither haitao nor doota, or haitao without a URL, this sets a null
		// listener and clears any earlier click handler.
		view.setOnClickListener(mToShopListener);
	}

	/**
	 * 相关活动信息（商品优惠券）处理
	 *
	 * @param list
	 * @param promotionLay
	 * @param r
	 */
	private boolean showCoupon(final CouponList list, final LinearLayout promotionLay, final String r) 
	{
		// Returns false and adds nothing when the list has no coupons.
		if (list.coupon_applys == null || list.coupon_applys.isEmpty()) 
		{
			return false;
		}
		LinearLayout view = (LinearLayout) View.inflate(mActivty, R.layout.danbao_activity_item_coupon, null);
		final String shop_id;
		if (mOldMessage != null) 
		{
			shop_id = mOldMessage.shop_id;
		} else 
		{
			shop_id = "";
		}
		TextView prefix = (TextView) view.findViewById(R.id.prefix);
		prefix.setText(StringUtils.isBlank(list.prefix) ? "店铺优惠券：" : list.prefix);
		// At most three coupon chips are drawn, while a click still passes the full list to the
		// coupon screen.
		int max = Math.min(3, list.coupon_applys.size());
		for (int i = 0; i < max; i++) 
		{
			Coupon c = list.coupon_applys.get(i);
			TextView couponItem = new MLSFontTextView(mActivty);
			// Threshold "0" shows the direct-discount text followed by the credit; any other
			// threshold shows threshold, the discount text and then the credit.
			if ("0".equals(c.threshold)) 
			{
				couponItem.setText(mActivty.getResources().getString(R.string.danbao_subtract_directly) + c.credit);
			} else 
			{
				couponItem.setText(c.threshold + mActivty.getResources().getString(R.string.danbao_subtract) + c.credit);
			}

			couponItem.setTextColor(Color.WHITE);
			couponItem.setGravity(Gravity.CENTER);
			couponItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			couponItem.setSingleLine(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = DisplayUtil.dipToPixels(mActivty, 5);
			couponItem.setLayoutParams(lp);
			// Chip colors follow position: index 0 pink, 1 yellow, 2 blue.
			if (i == 1) 
			{
				couponItem.setBackgroundResource(R.drawable.goods_bg_coupon_yellow);
			} else if (i == 2) 
			{
				couponItem.setBackgroundResource(R.drawable.goods_bg_coupon_blue);
			} else 
			{
				couponItem.setBackgroundResource(R.drawable.goods_bg_coupon_pink);
			}
			int padding = DisplayUtil.dipToPixels(mActivty, 3);
			couponItem.setPadding(padding, padding, padding, padding);
			view.addView(couponItem);
		}
		// A right-aligned arrow is appended, filling the rest of the row.
		LinearLayout imageLay = new LinearLayout(mActivty);
		imageLay.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		imageLay.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ImageView imageView = new ImageView(mActivty);
		imageView.setBackgroundDrawable(mActivty.getResources().getDrawable(R.drawable.orders_ico_arrow));
		imageView.setScaleType(ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageParams);
		imageLay.addView(imageView);
		view.addView(imageLay);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DanBaoCouponInfoFragment fragment = new DanBaoCouponInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("coupon_list", (ArrayList<? extends Parcelable>) list.coupon_applys);
				bundle.putString("r", r);
				bundle.putString("shop_id", shop_id);
				bundle.putString("share_main", "share_main");
				bundle.putString("remark", list.remark);
				fragment.setArguments(bundle);
				mActivty.showSecondFragment(fragment);

			}
		});
		promotionLay.addView(view);
		return true;
	}

	/**
	 * 跳转到商铺时的统计
	 *
	 * @param msg
	 * @param type
	 */
	private void postEventToShop(HotMessage msg, String type)
	{
		// goods_id is sent empty when the message has no goods object, and is_doota is sent as "1"
		// or "0".
		StatisticsRequestV1.postEventStatistic("statistics/share_main_shopbannershow", new String[] { "type", "r", "is_doota", "twitter_id", "goods_id" },
				new String[] { type, msg.r, msg.isDoota() ? "1" : "0", msg.twitter_id, msg.goods != null ? msg.goods.goods_id : "" });
	}

	/**
	 * 根据twitter等信息请求店铺信息
	 *
	 * @param message
	 */
	private void getShopInfo(final HotMessage message) {
		// Stops while a shop request is in flight.
		if (shopInfoState.isRequestServer) {
			return;
		}
		shopInfoState.isRequestServer = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("twitter_id", message.twitter_id));
		params.add(new BasicNameValuePair("r", message.r));
		Request.doAsyncRequestWithHandlder(params, shopInfoState.reqeustURL, "GET", new RequestListener() {

			@Override
			public void onException(RequestException e) {
				shopInfoState.isRequestServer = false;
				checkLoadState();
			}

			@Override
			public void onComplete(String response) {
				shopInfoState.isRequestServer = false;
				checkLoadState();
				// A failed parse leaves mShopIntro null; the message then gets null, and
				// showShopInfo ignores it.
				mShopIntro = mGson.fromJsonWithNoException(response, ShopIntro.class);
				if (message != null) {
					message.shopIntro = mShopIntro;
					message.isSetShopIntro = true;
					// The message that started the request becomes the current item again, now
					// carrying its shop intro, which getShopGoods needs.
					mOldMessage = message;
					showShopInfo(mShopIntro);
				}
			}
		});

	}

	/**
	 * 填充单品属性信息
	 */
	private void prepareItemInfoLay(HotMessage message) 
	{
		// Inflated again on every call and swapped into mGoodInfoLay. mDanBaoPromotionLay is
		// re-pointed at the new view's container, so promotions must be drawn after this call.
		View view = View.inflate(mActivty, R.layout.danbao_doota_info_layout, null);
		TextView goodPrice = (TextView) view.findViewById(R.id.price);
		TextView discountInfo = (TextView) view.findViewById(R.id.discount_info);

		TextView freight = (TextView) view.findViewById(R.id.freight);
		TextView originalPriceLabel = (TextView) view.findViewById(R.id.original_price_label);

		LinearLayout danbaoVolumeLayout = (LinearLayout) view.findViewById(R.id.danbao_volume_body);

		TextView originalPrice = (TextView) view.findViewById(R.id.original_price);
		TextView countDownPrefix = (TextView) view.findViewById(R.id.main_count_down_prefix);
		CountdownChronometer countDown = (CountdownChronometer) view.findViewById(R.id.count_down);
		TextView salesNumInfo = (TextView) view.findViewById(R.id.sales_num_info);
		TextView commentNumInfo = (TextView) view.findViewById(R.id.comment_num_info);
		TextView likeNumInfo = (TextView) view.findViewById(R.id.like_num_info);

		TextView frightNumInfo = (TextView) view.findViewById(R.id.freight_info);

		mDanBaoPromotionLay = (LinearLayout) view.findViewById(R.id.danbao_promotion_lay);

		mGoodInfoLay.setVisibility(View.VISIBLE);
		mGoodInfoLay.removeAllViews();
		mGoodInfoLay.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (message.in_activity == 1) 
		{ // 单品活动
			try {
				countDownPrefix.setVisibility(View.VISIBLE);
				countDown.setVisibility(View.VISIBLE);

				// end_time and current_time are server seconds. Their difference, in ms, is added
				// to the local clock, so device clock offset does not matter; for example, end
				// 1000 and current 940 give a target 60000 ms from now.
				long end_time = Long.parseLong(message.end_time);
				long current_time = Long.parseLong(message.current_time);
				long target = (end_time - current_time) * 1000 + System.currentTimeMillis();
				countDown.setCustomChronoFormat(getChronoFormat(target));
				countDown.setBase(target);
				countDown.start();
				// Parse failures are caught, and the rest of the item info is still filled.
				countDownPrefix.setText(message.end_time_text);
			} catch (Exception e) {
			}
		}
		// A price range shows when price_max is set and not "0": price 59 with price_max 79 gives
		// "¥59-79".
		if (StringUtils.isNotBlank(message.price_max) && !"0".equals(message.price_max)) 
		{
			goodPrice.setVisibility(View.VISIBLE);
			goodPrice.setText("¥" + message.price + "-" + message.price_max);
		} else 
		{
			goodPrice.setVisibility(View.VISIBLE);
			goodPrice.setText("¥" + message.price);

		}
		if (StringUtils.isNotBlank(message.original_price_max) && !"0".equals(message.original_price_max)) 
		{
			originalPriceLabel.setVisibility(View.VISIBLE);
			originalPrice.setVisibility(View.VISIBLE);
			originalPrice.setText("¥" + message.original_price + "-" + message.original_price_max);
		} else 
		{
			originalPriceLabel.setVisibility(View.VISIBLE);
			originalPrice.setVisibility(View.VISIBLE);
			originalPrice.setText("¥" + message.original_price);
		}
		// Runs after the text is set and decides visibility: the original price is struck through
		// only when it differs from the price, and hidden when blank or equal.
		if (!StringUtils.isBlank(message.original_price) && !message.original_price.equals(message.price)) 
		{
			originalPriceLabel.setVisibility(View.VISIBLE);
			originalPrice.setVisibility(View.VISIBLE);
			originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else 
		{
			originalPriceLabel.setVisibility(View.GONE);
			originalPrice.setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(message.discount) && !"0".equals(message.discount)) 
		{
			discountInfo.setVisibility(View.VISIBLE);
			discountInfo.setText(message.discount);
		} else 
		{
			discountInfo.setVisibility(View.GONE);
		}
		// Free freight shows a colored badge with padding; otherwise the freight amount is shown
		// in CNY format.
		if (StringUtils.moneyIsZero(message.freight)) 
		{
			frightNumInfo.setVisibility(View.GONE);
			freight.setVisibility(View.VISIBLE);
			freight.setText(R.string.danbao_no_freight);
			DisplayUtil.setBackgroundColorKeepPadding(freight, 0xFF40DFFF);
			freight.setTextColor(Color.WHITE);
			int paddingLeft = DisplayUtil.dipToPixels(mActivty, 5);
			int paddingTop = DisplayUtil.dipToPixels(mActivty, 2);
			freight.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		} else // 不包邮时显示具体运费
		{ 
			frightNumInfo.setVisibility(View.VISIBLE);
			frightNumInfo.setText("运费:"+StringUtils.formatCNYsymbol(message.freight));
		}

		// The sales, comments and likes row shows for haitao, groupon and doota items and for any
		// item with goods.
		if (message.isHaiTao() || message.isGrouponGoods() || message.isDoota() || message.goods != null) 
		{
			danbaoVolumeLayout.setVisibility(View.VISIBLE);
			salesNumInfo.setText("销量 " + message.sales + mActivty.getResources().getString(R.string.unit_jian));
			setCommentText(message, commentNumInfo);
			likeNumInfo.setText("喜欢 " + String.valueOf(message.count_like) + mActivty.getResources().getString(R.string.unit_ren));
		} else 
		{
			danbaoVolumeLayout.setVisibility(View.GONE);
		}
		mDootaBtnLay.setVisibility(View.VISIBLE);
	}

	/**
	 * 填充评论信息
	 *
	 * @param message
	 * @param commentView
	 */
	private void setCommentText(HotMessage message, TextView commentView) 
	{
		// 判断如果没有评价分，这显示 x人评价。
		String comment_num_text;
		// With no average score or no comments only the count shows; otherwise "avg + point unit /
		// count + person unit", for example "4.8" and 12 give the average, a slash, then 12 with
		// the person unit.
		if (TextUtils.isEmpty(message.avg_point) || message.count_comment == 0) 
		{
			comment_num_text = String.valueOf(String.valueOf(message.count_comment)) + mActivty.getResources().getString(R.string.unit_ren);
		} else 
		{
			comment_num_text = message.avg_point + mActivty.getResources().getString(R.string.unit_point) + "/" + String.valueOf(message.count_comment) + mActivty.getResources().getString(R.string.unit_ren);
		}
		commentView.setText(R.string.danbao_text_tab_buyer_comment);
		commentView.setText("评价 " + comment_num_text);
	}

	/**
	 * Countdown format without prefix or milliseconds.
	 */
	private String getChronoFormat(long target) 
	{
		return getChronoFormat(target, null, false);
	}

	/**
	 * 对时间进行格式化处理
	 *
	 * @param target
	 * @param prefix
	 * @param showMillisecond
	 * @return
	 */
	private String getChronoFormat(long target, String prefix, boolean showMillisecond) {
		// Splits the time left into days, hours, minutes and seconds and builds a format that
		// starts at the largest nonzero unit, using positional arguments %1$ to %4$ (and %5$ for
		// milliseconds). For example, 90061000 ms left is 1 day, 1 h, 1 min, 1 s, so the day
		// format is chosen.
		long days = 0;
		long hours = 0;
		long minutes = 0;
		long seconds = 0;
		long residue = target - System.currentTimeMillis();
		long oneMinute = 60 * 1000;
		long oneHour = oneMinute * 60;
		long oneDay = oneHour * 24;
		if (residue >= oneDay) {
			days = residue / oneDay;
			residue -= days * oneDay;
		}
		if (residue >= oneHour) {
			hours = residue / oneHour;
			residue -= hours * oneHour;
		}
		if (residue >= oneMinute) {
			minutes = residue / oneMinute;
			residue -= minutes * oneMinute;
		}
		seconds = residue / 1000;
		String format = "";
		if (days > 0) {
			format = "%1$02d天%2$02d时%3$02d分%4$02d秒";
		} else if (hours > 0) {
			format = "%2$02d时%3$02d分%4$02d秒";
		} else if (minutes > 0) {
			format = "%3$02d分%4$02d秒";
		} else if (seconds > 0) {
			// With under one second left, or a past target, the format stays empty.
			format = "%4$02d秒";
		}
		if (!TextUtils.isEmpty(prefix)) {
			format = prefix + format;
		}
		if (showMillisecond) {
			format = format + "%5$01d";
		}
		return format;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the start of onCreate.
		getActivity().unregisterReceiver(update_ui_broadcast);
	}

	// ========================内部成员Class=========================================================
	/**
	 * 轮询留言评论的task
	 */
	private class LoopAcquireCommentTask implements Runnable {
		/**
		 * LoopAcquireCommentTask shows the next comment each time it runs, reusing the same view
		 * and entity. The comment count is fixed when the task is built.
		 */
		private View mView;
		private QualityCommentEntity mEntity;
		private int mCommentCount;

		public LoopAcquireCommentTask(View view, QualityCommentEntity entity) {
			mView = view;
			mEntity = entity;
			mCommentCount = mEntity.data.tInfo.size();
		}

		@Override
		public void run() {
			// Advances and wraps: with 3 comments, index 2 becomes 3 and is reset to 0.
			mCommentCurIndex++;
			if (mCommentCurIndex >= mCommentCount) {
				mCommentCurIndex = 0;
			}
			fireLoopDisplayComments(mView, mEntity);

		}
	}

	//喜欢动画监听器
	private class AddlikeAnimaListener implements AnimationListener
	{

		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// Hides the +1 view and clears its animation so the next like can start it again.
			mAnimImageView.setVisibility(View.GONE);
			mAnimImageView.clearAnimation();
		}

	}

	/**
	 * 监听购买、加入购物车广播
	 */
	private BroadcastReceiver update_ui_broadcast = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Senders pass a position counted without time tiles; it is turned into a real list
			// index and matched against this screen's position.
			int pos = intent.getIntExtra("pos", -1);
			pos = convertToReal(pos);
			if ((pos == current_position) && (action != null) && action.equals("com.valnorix.app.action.updateui"))
			{//刷新界面
				// Reloads the current item from the list; an index past the end sets it to null.
				mOldMessage = current_position < mMessageList.size() ? mMessageList.get(current_position) : null;
			}
			else if ((pos == current_position) && (action != null) && action.equals("com.valnorix.app.action.gotobuy"))
			{//直接买		
				mOldMessage = current_position < mMessageList.size() ? mMessageList.get(current_position) : null;
				// Buy and cart from other screens go through the same dialog path as the header
				// buttons, with page labels image_buy and image_cart.
				mCurrDialogType = 2;
				gotoBuy("image_buy");
			}
			else if ((pos == current_position) && (action != null) && action.equals("com.valnorix.app.action.addtocart"))
			{//加入购物车
				mOldMessage = current_position < mMessageList.size() ? mMessageList.get(current_position) : null;
				mCurrDialogType = 1;
				gotoBuy("image_cart");
			}
			else if (((pos == current_position) && (action != null) && action.equals("com.valnorix.app.action.danbao.shaidan")) 
					|| ((pos == current_position) && (action != null) && action.equals("com.valnorix.app.action.show.customer_service")))
			{//晒单 或 客服
				
			}
			else if ((action != null) && action.equals("com.valnorix.app.action.update_shopping_cart_count"))
			{ 
				//购物车数量更新
			}
		}
	};

	/**
	 * 将不含时间标题的位置转换为列表中的真实位置，无效时返回-1
	 *
	 * @param pos
	 * @return
	 */
	private int convertToReal(int pos)
	{
		// Maps a position counted over non-time-tile entries to a real index: for [tile, A, tile,
		// B], pos 1 gives 3. Returns -1 for a null list, an out-of-range position or no match.
		if (mMessageList == null || (pos < 0) || (pos >= mMessageList.size()))
		{
			return -1;
		}
		int index = 0;
		for (int i = 0; i < mMessageList.size(); i++)
		{
			HotMessage m = mMessageList.get(i);
			if (!m.isTimeTile())
			{
				if (index == pos)
				{
					return i;
				}
				index++;
			}
		}
		return -1;
	}

	/**
	 * 去购买
	 *
	 * @param page
	 */
	private void gotoBuy(String page) 
	{
		if (mOldMessage != null) 
		{
			// Doota items open the buy dialog only once full data is loaded; the click statistic
			// is sent either way.
			if (mOldMessage.isDoota()) 
			{
				if (mOldMessage.isFullData) 
				{
					ValnorixBuyDialog mBuyDialog = ValnorixBuyDialog.newInstance(mOldMessage, mCurrDialogType);
					mBuyDialog.show(getFragmentManager(), "");
				}
			} else 
			{

				// Non-doota items without a goods URL return before the statistic; otherwise a
				// short toast is shown.
				if (mOldMessage.goods == null || StringUtils.isNullOrEmpty(mOldMessage.goods.goods_url))
				{
					return;
				}
				// 非doota商品，提示手机淘宝网
				Toast.makeText(getActivity().getApplicationContext(), "手机淘宝网", Toast.LENGTH_SHORT).show();
			}
			// is_login_in is 1 when a user id is stored and 0 otherwise.
			int i = ValnorixPrefences.getUserID(getActivity().getApplicationContext()) == null ? 0 : 1;

			StatisticsRequestV1.postEventStatistic("statistics/click_buy_button",
					new String[] { "twitter_id", "type", "r", "is_login_in" },
					new String[] { mOldMessage.twitter_id, page, mOldMessage.r, i + "" });
		}
	}


}
