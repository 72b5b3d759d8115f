/*
 * Shows a post-purchase screen with a recommended-shop header above a two-column photo wall. On
 * creation it broadcasts a fixed action, reads the order id and the single/combined flag from
 * OrderRecordFlag, and asks account/isset_password whether a password exists. It then builds the
 * header, which loads shops from recommend/follow_seller, and the wall, which pages
 * recommend/pay_success into the shared DataCenter.mRecommendBuyMessages list. Each request has
 * its own in-flight flag, and the r value from the shop and password responses replaces the field
 * that later requests and the order-detail intent use. Pull-to-refresh and a new intent both
 * restart the wall at offset 0 and reload both lists.
 */
package com.valnorix.hd.doota.order.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.model.ProfileTipsModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.adapter.RecommendShopListAdapter;
import com.valnorix.hd.doota.order.dialog.ActionChoiceDialog;
import com.valnorix.hd.doota.order.model.OrderRecordFlag;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.PhotoScrollView;
import com.valnorix.hd.view.PhotoWallView;
import com.valnorix.hd.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RecommendBuyActivity extends BaseActivity implements View.OnClickListener, PhotoScrollView.ScrollMomentListener, RefreshView.Listener {
	private View btn_back = null;
	private View btn_see_order_detail = null;
	private ListView mRecommendShopList;
	private RecommendShopListAdapter mRecommendShopAdapter;
	/**
	 * Backing list for the shop adapter; it is cleared and refilled only when a shop response is
	 * non-empty.
	 */
	private ArrayList<RecommendShopListAdapter.RecommendShopModel> mRecommendShopDatas = new ArrayList<RecommendShopListAdapter.RecommendShopModel>();
	/**
	 * r starts as the intent's "r" extra and is overwritten by the shop and password responses.
	 */
	private String orderId, r;
	/**
	 * Chooses between the order_id and total_id request parameters, and decides what the
	 * order-detail button opens.
	 */
	private boolean buyOne;
	private Gson mGson = new Gson();
	private Dialog mDialogSetPwd;
	/**
	 * In-flight guard for getIssetPassword, cleared in both callbacks so a later call can retry.
	 */
	private boolean mRequest_Isset = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_buy_layout);
		// Sent on every creation, before any view is built.
		Intent intent = new Intent("com.valnorix.app.action.finish.orderconfirm");
		sendBroadcast(intent);
		orderId = OrderRecordFlag.getOrderRecordFlag().recommendOrderId;
		buyOne = OrderRecordFlag.getOrderRecordFlag().buyOne;
		r = getIntent().getStringExtra("r");
		// Shop loads and wall loads use separate request states so each has its own in-flight
		// flag.
		mRequestShopState = new Request.RequestState("recommend/follow_seller");
		state = new Request.RequestState("recommend/pay_success");
		// With offset 0 and neither refresh nor bottom set, the first getTwitters call (from
		// onResume, while the shared list is empty) fetches the first page.
		state.offset = 0;
		state.isRefresh = false;
		state.isBottom = false;
		// The password check is started before the views exist; its callback touches no views.
		getIssetPassword();
		initViews();
	}

	private void initViews() {
		btn_back = findViewById(R.id.back_btn);
		btn_back.setOnClickListener(this);
		initViewHeader();
		loadBar = (ProgressBar) findViewById(R.id.loading_progress);
		scrollView = (PhotoScrollView) findViewById(R.id.scrollview);
		refresh = (RefreshView) findViewById(R.id.refresh);
		refresh.setListener(this);
		wall = new PhotoWallView(this);
		wall.setBackgroundColor(getResources().getColor(R.color.white));
		wall.setColumn(2);
		wall.setShowInfo(true);
		// The header sits above the wall inside the scroll view; no third view is passed.
		scrollView.setView(header, wall, null);
		scrollView.setScrollMomentListener(this);
	}
	private View header;
	private TextView recomment_tip;
	private View mRecommendShopLayout;
	private TextView mRecommendShopTitle;
	private void initViewHeader() {
		header = getLayoutInflater().inflate(R.layout.recommend_buy_top, null);
		recomment_tip = (TextView) header.findViewById(R.id.recomment_tip);
		btn_see_order_detail = header.findViewById(R.id.textview_see_order_detail);
		btn_see_order_detail.setOnClickListener(this);
		mRecommendShopLayout = header.findViewById(R.id.recommend_shop_layout);
		mRecommendShopTitle = (TextView) header.findViewById(R.id.recommend_shop_title);
		mRecommendShopList = (ListView) header.findViewById(R.id.recommend_shop_list);
		mRecommendShopAdapter = new RecommendShopListAdapter(this);
		mRecommendShopList.setAdapter(mRecommendShopAdapter);
		// Started only after the header views exist, because the callback writes to the shop
		// title, layout and adapter.
		getRecommendShopData();
	}
	private Request.RequestState mRequestShopState ;
	
	private void getRecommendShopData(){
		// Skips the call while a shop request is in flight. The flag is cleared on both success
		// and failure, so a later refresh can retry.
		if(!mRequestShopState.isRequestServer){
			mRequestShopState.isRequestServer =true;	
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			if(buyOne){
				params.add(new BasicNameValuePair("order_id", orderId));
			}else{
				params.add(new BasicNameValuePair("total_id", orderId));
			}
			params.add(new BasicNameValuePair("r", r));
			Request.doAsyncRequestWithHandlder(params, mRequestShopState.reqeustURL, "GET", new Request.RequestListener() {
				
				@Override
				public void onException(Request.RequestException e) {
					mRequestShopState.isRequestServer =false;	
				}
				
				@Override
				public void onComplete(String response) {
					if(!TextUtils.isEmpty(response)){
						// On an empty response the old shops are kept, so the section keeps
						// whatever visibility they give it.
						mRecommendShopDatas.clear();
						JSONObject responseJO =JSonUtils.getJSONObject(response);
						JSONObject dataJO = JSonUtils.getJSonObject(responseJO, "data");
						// Takes the top-level r and stamps it on every shop model built below.
						r = JSonUtils.getString(responseJO, "r");
						JSONArray dataJA = JSonUtils.getJSonArray(dataJO, "data");
						String msg = JSonUtils.getString(dataJO, "msg");
						mRecommendShopTitle.setText(msg);
						// A missing data.data array adds no shops; the shop section is hidden
						// whenever the list ends up empty.
						for(int i=0;dataJA!=null && i<dataJA.size();i++){
							JSONObject shopModel = (JSONObject) dataJA.get(i);
							RecommendShopListAdapter.RecommendShopModel recommendShopModel = new RecommendShopListAdapter.RecommendShopModel();
							recommendShopModel.r = r;
							recommendShopModel.shop_face_img = JSonUtils.getString(shopModel, "shop_face_img");
							recommendShopModel.shop_id = JSonUtils.getString(shopModel, "shop_id");
							recommendShopModel.shop_nick = JSonUtils.getString(shopModel, "shop_nick");
							mRecommendShopDatas.add(recommendShopModel);
						}
					}
					mRequestShopState.isRequestServer =false;
					// Shows the shop section only when at least one shop was parsed.
					if(mRecommendShopDatas.size()>0){
						mRecommendShopLayout.setVisibility(View.VISIBLE);
						mRecommendShopAdapter.setAdapterData(mRecommendShopDatas);
					}else{
						mRecommendShopLayout.setVisibility(View.GONE);
					}
				}
			});
			
		}
	}

	private PhotoWallView wall;
	private RefreshView refresh;
	private ProgressBar loadBar;
	private PhotoScrollView scrollView;
	private Request.RequestState state;
	private void getTwitters() {
		// Does nothing while a wall request is running or once isBottom is set.
		if (!state.isRequestServer && !state.isBottom) {
			state.isRequestServer = true;
			// Shows the loading footer until the response arrives.
			scrollView.showBottomView(true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("offset", String.valueOf(state.offset)));
			if(buyOne){
				params.add(new BasicNameValuePair("order_id", orderId));
			}else{
				params.add(new BasicNameValuePair("total_id", orderId));
			}
			
			// Pages are requested 30 items at a time.
			params.add(new BasicNameValuePair("limit", String.valueOf(30)));
			Request.doAsyncRequestWithHandlder(params, state.reqeustURL, "GET",
					new Request.RequestListener() {
						@Override
						public void onException(Request.RequestException exception) {
							if (refresh != null) {
								refresh.close();
							}
							loadBar.setVisibility(View.GONE);
							// A failed refresh puts offset back to last_offset instead of leaving
							// it at 0.
							if (state.isRefresh) {
								state.offset = state.last_offset;
							}
							state.isRequestServer = false;
							// Both flags are cleared on every path, so the next pull or resume can
							// request again.
							state.isRefresh = false;

							CustomToast
									.makeText(
											RecommendBuyActivity.this.getBaseContext(),
											RecommendBuyActivity.this
													.getResources()
													.getString(
															R.string.network_error_hint),
											2000).show();
						}

						@Override
						public void onComplete(String response) {
							if (refresh != null) {
								refresh.close();
							}
							loadBar.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(response)) {
								// On a refresh the wall is emptied here, and parseConent empties
								// the shared list, so both restart together.
								if (state.isRefresh) {
									wall.refresh(true);
								}
								// Stored on the state because parseConent reads the response from
								// there.
								state.response = response;
								String wording = parseConent(state,
										DataCenter.mRecommendBuyMessages);
								// The whole shared list is passed, including entries added by
								// earlier pages.
								wall.addTiles(DataCenter.mRecommendBuyMessages,
										30028);
								if (state.isBottom) {
									scrollView.showNoMoreView();
								} else {
									scrollView.showBottomView(false);
								}
								// The tip text changes only when the server sends non-empty
								// wording.
								if (!TextUtils.isEmpty(wording)) {
									recomment_tip.setText(wording);
								}
							} else {
								CustomToast
										.makeText(
												RecommendBuyActivity.this
														.getBaseContext(),
												RecommendBuyActivity.this
														.getResources()
														.getString(
																R.string.network_error_hint),
												2000)
										.show();
							}
							// Cleared only after parsing, because parseConent still reads
							// isRefresh.
							state.isRequestServer = false;
							state.isRefresh = false;
						}
					});
		}
	}

	/**
	 * Parses state.response and appends each data.twitter_list entry as a HotMessage, setting both
	 * r and R to the top-level r. On a refresh the list is cleared first. Otherwise any entry
	 * whose twitter_id is already present is skipped by a linear scan: with A and B held and a
	 * page of B and C, only C is added. It returns data.wording even when the array is missing.
	 */
	private String parseConent(Request.RequestState state, List<HotMessage> twitters) {
		JSONObject obj = (JSONObject) JSONValue.parse(state.response);
		JSONObject data = JSonUtils.getJSonObject(obj, "data");
		JSONArray array = JSonUtils.getJSonArray(data, "twitter_list");
		String wording = JSonUtils.getString(data, "wording");
		String r = JSonUtils.getString(obj, "r");
		if (array != null) {
			int i = 0;
			int size = array.size();
			boolean has;
			if (state.isRefresh) {
				twitters.clear();
			}
			for (; i < size; i++) {
				JSONObject object = (JSONObject) array.get(i);
				HotMessage message = HotMessage.builder(object);
				message.r = r;
				message.R = r;
				if (!state.isRefresh) {
					has = false;
					for (HotMessage msg : twitters) {
						if (msg.twitter_id.equals(message.twitter_id)) {
							has = true;
							break;
						}
					}
					if (has) {
						continue;
					}
				}
				twitters.add(message);
			}
			// count is the raw page size and includes duplicates that were skipped.
			state.count = size;
			return wording;
		}
		return wording;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Back broadcasts a refresh action and then closes this screen.
			Intent intent = new Intent("com.valnorix.app.action.refresh.order");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.textview_see_order_detail:
			Intent intent1 = new Intent(RecommendBuyActivity.this, MainActivity.class);
			// A single order opens MainActivity with CLEAR_TOP, the order id and the current r. A
			// combined order opens list type 1 with a fixed title instead.
			if(buyOne){
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.putExtra("order_id", orderId);
				intent1.putExtra("r", r);
			}else{
				intent1.putExtra("order_list_type", 1);
				intent1.putExtra("title", "待付款");
			}
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarts the wall at offset 0 in refresh mode and reloads the shops as well.
		state.isRefresh = true;
		state.offset = 0;
		getRecommendShopData();
		getTwitters();
	}

	@Override
	public void onClose() {
	}

	@Override
	public void toTheViewTop() {
		
	}

	@Override
	public void toTheViewButtom() {
		
	}

	@Override
	public void showToTapBar(boolean show) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same reset as onRefresh; the new intent's extras are not read.
		state.isRefresh = true;
		state.offset = 0;
		getRecommendShopData();
		getTwitters();
	}

	/**
	 * Scroll position saved in onPause and restored in onResume.
	 */
	private int scrollY;
	@Override
	protected void onResume() {
		super.onResume(); 
		// Loads only when the shared list is empty, so returning from another screen keeps the
		// wall already loaded.
		if(DataCenter.mRecommendBuyMessages.size()==0){
			getTwitters();
		}
		if (scrollY != scrollView.getScrollY()) {
			// Posted so the scroll runs after the pending layout pass.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, scrollY);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		scrollY = scrollView.getScrollY();
	}

	@Override
	protected void onItemFocusChange(String tid) {
		super.onItemFocusChange(tid);
		// Finds the first tile whose twitterid ends with tid and sets scrollY to center it in the
		// viewport; the value is applied on the next onResume. For example, a tile top of 800,
		// header 400, viewport 1000 and tile height 300 give 800 + 400 - 350 = 850.
		if (wall == null || wall.getTiles() == null) {
			return;
		}
		for (PhotoWallView.Tile t : wall.getTiles()) {
			if (t.twitterid != null && t.twitterid.endsWith(tid) && t.rect != null) {
				int i = scrollView.getHeadView() == null ? 0 : scrollView.getHeadView().getHeight();
				scrollY = t.rect.top + i - (scrollView.getHeight() - t.rect.height()) / 2;
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static list so the next instance starts empty and loads on resume.
		DataCenter.mRecommendBuyMessages.clear();
	}


	/**
	 * Sends r. On success it adopts the response's r, and when data.status is 0 it shows a dialog,
	 * created once and reused, and posts a "show" statistic. Cancel in the dialog posts a "cancel"
	 * statistic.
	 */
	private void getIssetPassword(){
		if(!mRequest_Isset){
			mRequest_Isset = true;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("r", r));
			Request.doAsyncRequestWithHandlder(params, "account/isset_password", "GET",  new Request.RequestListener() {
				@Override
				public void onException(Request.RequestException exception) { 
					mRequest_Isset = false;
	Debug.debug("magic", "getIssetPassword_onException");
				}

				@Override
				public void onComplete(String response) {
	Debug.debug("magic", "getIssetPassword_onComplete"+response);
					mRequest_Isset = false;
					// The flag is already cleared, so returning early here still allows another
					// call.
					if(isFinishing() || TextUtils.isEmpty(response)){
						return;
					}
					ProfileTipsModel mData = mGson.fromJsonWithNoException(response, ProfileTipsModel.class);
					if(null!=mData){
						r = mData.r;
					}
					if(null!=mData && null!=mData.data){
						if(0==mData.data.status){
							if(null==mDialogSetPwd){
								mDialogSetPwd = new ActionChoiceDialog(RecommendBuyActivity.this, R.style.Theme_at_her, getString(R.string.change_pwd_please_set1), getString(R.string.change_pwd_btn_set), getString(R.string.share_cancle), new ActionChoiceDialog.ActionCallbackListenner() {

									@Override
									public void actionSure() {
										Toast.makeText(getApplicationContext(), " recp,, recommendbuyactivity   ChangePwdActivity", Toast.LENGTH_SHORT).show();
									}

									@Override
									public void actionCancel() {
										StatisticsRequestV1.postEventStatistic("statistics/password_reset", new String[]{"r", "type"}, new String[]{r, "cancel"});					
									}
								});
							}
							mDialogSetPwd.show();
							StatisticsRequestV1.postEventStatistic("statistics/password_reset", new String[]{"r", "type"}, new String[]{r, "show"});
						}
					}
				}
			});
		}

	}
}
