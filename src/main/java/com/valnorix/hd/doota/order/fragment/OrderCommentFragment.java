/*
 * Builds a review form for one order: three shop-level star ratings, plus one block per goods item
 * with an overall rating, a comment box and an optional grid of selectable tags. initView reads
 * the order from the fragment arguments and inflates the goods blocks. It then requests tags for
 * all goods ids at once; the async reply fills AllBabyFeatureAdatper so that its index i lines up
 * with orderGoodsList index i. Submit runs checkRatingbarScore, which can block, show a reminder
 * dialog, or call submitComment. submitComment posts fields indexed by goods position and, on code
 * 0, fires the callback, broadcasts an order-list refresh and closes.
 */
package com.valnorix.hd.doota.order.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.BabyFeature;
import com.valnorix.hd.app.model.CodeState;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.order.model.OrderGoods;
import com.valnorix.hd.doota.view.CustomRatingBar;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CustomTextView;
import com.valnorix.hd.view.MyGridView;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

/**
 * When the fragment is built with the no-argument constructor, call stays null and submitComment
 * skips the callback step.
 */
@SuppressLint("ValidFragment")
public class OrderCommentFragment extends BaseSecondFragment implements View.OnClickListener {

	private View rootView;
	private View btn_back;

	private View btn_submit;

	private ImageView imageview_anonymity_select;
	/**
	 * Sent as the "anonymous" field; it is 0 or 1, flipped together with anonymity_select in
	 * onClick.
	 */
	private int anonymous;

	private boolean anonymity_select;

	private CustomTextView shopName;
	private CustomRatingBar ratingbar_fast;

	private CustomRatingBar ratingbar_quality;

	private CustomRatingBar ratingbar_attitude;

	private CustomTextView attitudeStarStatue;
	private CustomTextView textviewFastStatue;
	private CustomTextView textviewQualityStatue;

	private ArrayList<OrderGoods> orderGoodsList;
	private LinearLayout layout_goods_comment;
	private String orderId;
	/**
	 * Set to 5 by checkRatingbarScore when it meets a goods rating of 3 or more.
	 */
	private int shaidanState = 1;
	/**
	 * The three shop-level bars, in the order attitude, speed, quality; this order decides which
	 * unrated bar checkRatingbarScore reports first.
	 */
	private List<CustomRatingBar> allRatingList = new ArrayList<CustomRatingBar>();
	/**
	 * synthesizeList, commentList, babyFeatureGridList and babyFeatureIsShowList get one entry per
	 * goods item, in orderGoodsList order, from initGoodsView; other methods read them all by that
	 * shared index.
	 */
	private List<CustomRatingBar> synthesizeList = new ArrayList<CustomRatingBar>();
	/**
	 * Empty until the tag request answers; it then holds one adapter, or null, per goods item.
	 * While it is empty, submitComment sends no tag_ids at all.
	 */
	private List<babyFeatureAdatper> AllBabyFeatureAdatper = new ArrayList<babyFeatureAdatper>();
	private List<EditText> commentList = new ArrayList<EditText>();

	private String referer;// r
	private boolean is_shoppingshow;// 是否有单宝
	private List<MyGridView> babyFeatureGridList = new ArrayList<MyGridView>();
	/**
	 * Last parsed tag reply; submitComment looks up each goods item's tag list in it to turn
	 * selected positions into tag ids.
	 */
	private BabyFeature feature;
	private Gson gson = new Gson();
	private List<LinearLayout> babyFeatureIsShowList = new ArrayList<LinearLayout>();
	/**
	 * Once true, the reminder dialog about empty comments is not shown again, so the next submit
	 * goes straight through.
	 */
	private boolean isSkip = false;
	private CustomTextView headContent;

	/**
	 * Invoked with id 500 after the server accepts the comment.
	 */
	private onOrderCommentCallBack call;

	public OrderCommentFragment() {
		super();
	}

	public OrderCommentFragment(onOrderCommentCallBack callBack) {
		super();
		this.call = callBack;
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.order_comment_layout, null);

		initView();

		return rootView;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(0.5f, 1.0f);
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(1, 2, true)).setTitleWithStyle("发表评论", R.style.OtherTitleBarStyle);
		return titleBarView;
	}

	private void initView() {
		headContent = (CustomTextView) rootView.findViewById(R.id.header_Content);
		layout_goods_comment = (LinearLayout) rootView.findViewById(R.id.layout_goods_comment);

		btn_back = rootView.findViewById(R.id.back_btn);
		btn_back.setOnClickListener(this);

		btn_submit = rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		imageview_anonymity_select = (ImageView) rootView.findViewById(R.id.imageview_anonymity_select);
		imageview_anonymity_select.setOnClickListener(this);

		// The arguments must be present and "goods" must hold the list, since initGoodsView and
		// getBabyFeatureData both iterate it.
		orderId = getArguments().getString("order_id");
		referer = getArguments().getString("r");
		String shop_name = getArguments().getString("shop_name");
		is_shoppingshow = getArguments().getBoolean("is_shoppingshow", false);
		orderGoodsList = (ArrayList<OrderGoods>) getArguments().getSerializable("goods");

		// The goods blocks are built first because the tag reply looks up the grids and tag
		// sections by goods index.
		initGoodsView(orderGoodsList);
		getBabyFeatureData();

		shopName = (CustomTextView) rootView.findViewById(R.id.shop_name);
		shopName.setText(shop_name);

		ratingbar_fast = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_fast);

		ratingbar_quality = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_quality);

		ratingbar_attitude = (CustomRatingBar) rootView.findViewById(R.id.ratingbar_attitude);

		attitudeStarStatue = (CustomTextView) rootView.findViewById(R.id.attitude_star_statue);
		textviewFastStatue = (CustomTextView) rootView.findViewById(R.id.textview_fast_statue);
		textviewQualityStatue = (CustomTextView) rootView.findViewById(R.id.textview_quality_statue);

		// Each shop bar gets its status label, the prompt shown when it is left at zero, and the
		// type string reported to statistics.
		this.ratingbar_attitude.setTextviewStatue(attitudeStarStatue);
		this.ratingbar_fast.setTextviewStatue(textviewFastStatue);
		this.ratingbar_quality.setTextviewStatue(textviewQualityStatue);
		this.ratingbar_fast.setName("请给发货速度评分！");
		this.ratingbar_attitude.setName("请给服务态度评分！");
		this.ratingbar_quality.setName("请给商品质量评分！");
		this.ratingbar_fast.setType("delivery_speed");
		this.ratingbar_attitude.setType("service_attitude");
		this.ratingbar_quality.setType("goods_quality");
		this.allRatingList.add(this.ratingbar_attitude);
		this.allRatingList.add(this.ratingbar_fast);
		this.allRatingList.add(this.ratingbar_quality);

		StatisticsRequestV1.postEventStatistic("statistics/add_comment_view", new String[] { "order_id", "r" }, new String[] { orderId, referer });

	}

	/**
	 * Joins all goods ids with commas and drops the final comma; for example, ids "11" and "12"
	 * give "11,12," and then "11,12".
	 */
	public void getBabyFeatureData() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orderGoodsList.size(); i++) {
			OrderGoods orderGoods = orderGoodsList.get(i);
			String goods_id = orderGoods.goods_id;
			sb.append(goods_id + ",");
		}
		Debug.debug("commentData", "goodsId1 : " + sb.toString());
		getBabyFeatureData(sb.toString().substring(0, sb.toString().length() - 1));
	}

	/**
	 * Inflates one review block per goods item into layout_goods_comment and records its rating
	 * bar, comment box, tag grid and tag section in the parallel lists.
	 */
	public void initGoodsView(List<OrderGoods> orderGoodsList) {

		LayoutInflater mLayoutInflater = LayoutInflater.from(mActivty);

		for (OrderGoods orderGoods : orderGoodsList) {
			View goodsInfo = mLayoutInflater.inflate(R.layout.order_comment_goods_item, null);
			View layout_goods = goodsInfo.findViewById(R.id.layout_goods);
			ImageView orderGoodsPic = (ImageView) goodsInfo.findViewById(R.id.order_goods_pic);
			// 判断baby_feature_isshow是否显示
			LinearLayout babyFeatureIsShow = (LinearLayout) goodsInfo.findViewById(R.id.baby_feature_isshow);
			babyFeatureIsShowList.add(babyFeatureIsShow);
			// 评论的商品相关信息
			TextView orderGoodsTitle = (TextView) goodsInfo.findViewById(R.id.order_goods_title);
			TextView orderGoodsSize = (TextView) goodsInfo.findViewById(R.id.order_goods_size);
			TextView orderGoodsPrice = (TextView) goodsInfo.findViewById(R.id.order_goods_price);
			TextView orderGoodsColor = (TextView) goodsInfo.findViewById(R.id.order_goods_color);
			TextView orderGoodsCount = (TextView) goodsInfo.findViewById(R.id.order_goods_count);
			TextView colorTitle = (TextView) goodsInfo.findViewById(R.id.color_text);
			TextView sizeTitle = (TextView) goodsInfo.findViewById(R.id.size_text);

			ImageView goodsRightArrow = (ImageView) goodsInfo.findViewById(R.id.goods_right_arrow);
			// 单宝单选
			MyGridView babyFeatureGrid = (MyGridView) goodsInfo.findViewById(R.id.babyFeatureGrid);
			// 综合评分
			CustomRatingBar ratingbar_synthesize = (CustomRatingBar) goodsInfo.findViewById(R.id.ratingbar_synthesize);
			// Starts at five stars, so a goods item passes the check without any action from the
			// user.
			ratingbar_synthesize.setRating(5.0f);
			CustomTextView synthesizeStarStatue = (CustomTextView) goodsInfo.findViewById(R.id.synthesize_star_statue);
			ratingbar_synthesize.setTextviewStatue(synthesizeStarStatue);
			TextView textview_synthesize = (TextView) goodsInfo.findViewById(R.id.textview_synthesize);
			ratingbar_synthesize.setTag(textview_synthesize);
			// 输入评论
			View editTextBorder = goodsInfo.findViewById(R.id.edittext_border);
			EditText editTextComment = (EditText) goodsInfo.findViewById(R.id.comment_message);
			// While the box has focus, its hint is stored in the view's tag and cleared; when
			// focus leaves, the hint is put back from the tag.
			editTextComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText textView = (EditText) v;
					if (hasFocus) {// 获得焦点
						String hint = textView.getHint().toString();
						textView.setTag(hint);
						textView.setHint("");
					} else {// 失去焦点
						String hint = textView.getTag().toString();
						textView.setHint(hint);
					}
				}
			});
			// The bar keeps its comment box and border so checkRatingbarScore can read the text
			// and highlight the border.
			ratingbar_synthesize.setEditText(editTextComment);
			ratingbar_synthesize.setEditTextBorder(editTextBorder);
			ratingbar_synthesize.refreshEditTextHint();

			// Added in loop order, which keeps these lists aligned with orderGoodsList.
			synthesizeList.add(ratingbar_synthesize);
			commentList.add(editTextComment);

			orderGoodsTitle.setText(orderGoods.goods_title);
			orderGoodsPrice.setText(StringUtils.formatMoneyUnit(orderGoods.price));
			colorTitle.setText(orderGoods.color_pre + "：");
			orderGoodsColor.setText(orderGoods.color_value);
			sizeTitle.setText(orderGoods.size_pre + "：");
			orderGoodsSize.setText(orderGoods.size_value);
			orderGoodsCount.setText(orderGoods.amount);
			if (!TextUtils.isEmpty(orderGoods.b_pic_url)) {
				Picasso.with(mActivty).load(orderGoods.b_pic_url).into(orderGoodsPic);
			}
			goodsRightArrow.setVisibility(View.VISIBLE);
			babyFeatureGridList.add(babyFeatureGrid);
			// Tapping the goods row only shows a toast.
			layout_goods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(mActivty.getApplicationContext(), "跳转到单宝页", Toast.LENGTH_SHORT).show();
				}
			});
			layout_goods_comment.addView(goodsInfo);
		}
	}

	/**
	 * Shows the progress dialog and posts the form. With two goods it sends goodsComments[0][mid],
	 * [0][level] and [0][content], then the same three fields for index 1, plus [i][tag_ids] where
	 * tags are loaded.
	 */
	private void submitComment() {
		mActivty.showDialog();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("order_id", orderId));
		params.add(new BasicNameValuePair("anonymous", anonymous + ""));
		// Ratings are sent as float text, such as "5.0".
		params.add(new BasicNameValuePair("shopComments[attitude]", ratingbar_attitude.getRating() + ""));
		params.add(new BasicNameValuePair("shopComments[fast]", ratingbar_fast.getRating() + ""));
		params.add(new BasicNameValuePair("shopComments[quality]", ratingbar_quality.getRating() + ""));
		params.add(new BasicNameValuePair("r", referer));
		for (int i = 0; i < orderGoodsList.size(); i++) {

			params.add(new BasicNameValuePair("goodsComments[" + i + "][mid]", orderGoodsList.get(i).mid));
			params.add(new BasicNameValuePair("goodsComments[" + i + "][level]", synthesizeList.get(i).getRating() + ""));
			params.add(new BasicNameValuePair("goodsComments[" + i + "][content]", commentList.get(i).getText().toString()));
			// tag_ids is sent only when the tag reply has arrived and this goods item has an
			// adapter; a null slot skips it.
			if (!(AllBabyFeatureAdatper == null || AllBabyFeatureAdatper.size() <= 0)) {
				if (AllBabyFeatureAdatper.get(i) != null) {
					StringBuilder sb = new StringBuilder();
					// The value always starts with "0,". Selected positions [2, 0] whose tags have
					// ids 31 and 17 give "0,31,17,", which is trimmed to "0,31,17"; with no
					// selection the value is "0".
					sb.append("0,");
					BabyFeature.tInfos tInfo = null;
					// Scans every tag entry; if several share this goods id, the last one wins.
					for (int k = 0; k < feature.data.tInfos.size(); k++) {
						if (orderGoodsList.get(i).goods_id.equals(feature.data.tInfos.get(k).goods_id)) {
							tInfo = feature.data.tInfos.get(k);
						}
					}

					for (int j = 0; j < AllBabyFeatureAdatper.get(i).GetArrayList().size(); j++) {
						Integer id = AllBabyFeatureAdatper.get(i).GetArrayList().get(j);
						if (tInfo != null && tInfo.tags != null && tInfo.tags.size() > 0) {
							sb.append(tInfo.tags.get(id).tag_id + ",");
						}
					}
					params.add(new BasicNameValuePair("goodsComments[" + i + "][tag_ids]", sb.toString().substring(0, sb.toString().length() - 1)));
				}
			}
		}

		Request.doAsyncRequestWithHandlder(params, "shop/comment", "POST", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				// On a network failure only the dialog is closed, so the form stays filled in for
				// a retry.
				mActivty.dismissDialog();
			}

			@Override
			public void onComplete(String result) {
				mActivty.dismissDialog();
				// Only a parsed reply with code 0 counts as success; any other reply leaves the
				// fragment open with no message.
				CodeState cs = gson.fromJsonWithNoException(result, CodeState.class);

				if (cs != null && cs.code == 0) {
					//有单宝调用的回调方法
					if(call != null){
						call.callback(500,new Intent());;
					}
					skipMiddlePage(cs);
					// The toast shows message only when both alert_info and message are non-empty.
					if(!TextUtils.isEmpty(cs.alert_info) && !TextUtils.isEmpty(cs.message))
					CustomToast.makeText(mActivty.getApplicationContext(), cs.message, 4000).show();

					// Broadcasts an action so that order-list screens listening for it can reload.
					mActivty.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
					finish();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.imageview_anonymity_select:
			// Each tap flips both the checkbox image and the value sent as "anonymous".
			if (anonymity_select) {
				imageview_anonymity_select.setBackgroundResource(R.drawable.checkbox_icon_unselected);
				anonymous = 0;
				anonymity_select = false;
			} else {
				imageview_anonymity_select.setBackgroundResource(R.drawable.checkbox_icon_selected);
				anonymous = 1;
				anonymity_select = true;
			}
			break;
		case R.id.btn_submit:
			// Submission needs at least one goods item and a passing check.
			if (orderGoodsList != null && orderGoodsList.size() > 0 && checkRatingbarScore()) {
				submitComment();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Works in three stages. First, any shop bar still at zero shows its prompt, logs its type and
	 * returns false at once. Second, every goods item rated below 3 with an empty comment is
	 * highlighted, not only the first, followed by one toast. Third, if all passed and isSkip is
	 * false, any goods item rated 3 or more with an empty comment opens the reminder dialog and
	 * returns false. For example, ratings [5, 4] with comments ["good", ""] show the dialog; a
	 * second tap returns true.
	 */
	public boolean checkRatingbarScore() {
		boolean checkResult = true;
		for (CustomRatingBar rb : allRatingList) {
			if (rb.getRating() == 0.0f) {
				checkResult = false;
				CustomToast.makeText(mActivty, rb.getName(), 2000).show();
				StatisticsRequestV1.postEventStatistic("statistics/comment_order", new String[] { "r", "type", "order_id" }, new String[] { referer,
						rb.getType(), orderId });
				return checkResult;
			}
		}
		for (CustomRatingBar rb : synthesizeList) {
			// A 2.0 rating with an empty comment fails here; the same rating with any text passes.
			if (rb.getRating() < 3.0f && TextUtils.isEmpty(rb.getEditText().getText().toString())) {
				checkResult = false;
				rb.getEditTextBorder().setBackgroundResource(R.drawable.order_word_bg_pressed);
				rb.getEditText().setHintTextColor(Color.parseColor("#B2FF6699"));
			}
		}

		if (checkResult == false) {
			CustomToast.makeText(mActivty, "需要您填写不满意的原因,以帮助我们改进", 2000).show();
			StatisticsRequestV1.postEventStatistic("statistics/comment_order", new String[] { "r", "type", "order_id" }, new String[] { referer,
					"comment_empty", orderId });
		} else {
			if (!isSkip) {
				for (CustomRatingBar rb : synthesizeList) {
					if (rb.getRating() >= 3.0f) {
						shaidanState = 5;
						// isSkip is set on the first rating of 3 or more even when its comment is
						// filled, so the reminder can appear at most once per fragment.
						isSkip = true;
						if (TextUtils.isEmpty(rb.getEditText().getText().toString())) {
							StatisticsRequestV1.postEventStatistic("statistics/comment_order", new String[] { "r", "type", "order_id" },
									new String[] { referer, "comment_get_show", orderId });
							// The dialog's confirm button calls submitComment directly without
							// re-running this check.
							flipWindow("写点评价", "狠心提交");
							return false;
						}

					}
				}
			}

		}
		return checkResult;
	}

	/**
	 * Tag grid adapter; selectPosition holds the selected tag positions in the order they were
	 * tapped.
	 */
	public class babyFeatureAdatper extends BaseAdapter {
		private List<BabyFeature.tags> tags;
		private ArrayList<Integer> selectPosition = new ArrayList<Integer>();

		LayoutInflater mLayoutInflater = null;

		public babyFeatureAdatper(Context context, List<BabyFeature.tags> tags) {
			super();
			this.tags = tags;
			this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A list with a single tag starts with that tag already selected.
			if (tags.size() == 1) {
				selectPosition.add(0);
			}
		}

		public void setSelectPosition(int position) {
			selectPosition.add(position);
		}

		public ArrayList<Integer> GetArrayList() {
			return selectPosition;
		}

		/**
		 * Removes every copy of the position; after each removal, i and len step back so that the
		 * element shifted into slot i is also checked.
		 */
		public void setRemovePosition(int position) {
			int len = selectPosition.size();
			for (int i = 0; i < len; i++) {
				if (selectPosition.get(i) == position) {
					selectPosition.remove(i);
					--len;
					--i;
				}
			}
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Each call inflates a fresh row, so a row's look comes only from whether
			// selectPosition contains its position.
			View view = mLayoutInflater.inflate(R.layout.shop_baby_feature_choice_item, null);
			final TextView mNameView = (TextView) view.findViewById(R.id.item_text);
			mNameView.setEnabled(true);
			mNameView.setText(tags.get(position).content);

			if (selectPosition.contains(position)) {
				mNameView.setBackgroundResource(R.drawable.buydialog_property_bg_pressed);
				mNameView.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				mNameView.setBackgroundResource(R.drawable.buydialog_property_bg);
			}
			return view;
		}
	}

	/**
	 * Sends the comma-joined goods ids in one GET request to "goods/tag".
	 */
	public void getBabyFeatureData(String goods_id) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id", goods_id));
		Request.doAsyncRequestWithHandlder(params, "goods/tag", "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				// On failure the list is filled with one null per goods item, so submitComment
				// finds a slot for every index and sends no tag_ids.
				AllBabyFeatureAdatper.clear();
				for (int i = 0; i < orderGoodsList.size(); i++) {
					AllBabyFeatureAdatper.add(null);
				}
			}

			@Override
			public void onComplete(String result) {
				JSONObject jsonObjectRresult = JSonUtils.getJSONObject(result);
				feature = gson.fromJsonWithNoException(jsonObjectRresult.toString(), BabyFeature.class);
				// An empty or unparsable reply returns early and leaves the adapter list
				// untouched.
				if (feature == null || feature.data == null || feature.data.tInfos == null || feature.data.tInfos.size() == 0) {
					return;
				}
				AllBabyFeatureAdatper.clear();
				headContent.setText(feature.data.header);
				// For each goods item, a matching entry with tags shows the tag section and binds
				// a new adapter to that goods item's grid; with no match, a null keeps the indexes
				// aligned.
				for (int j = 0; j < orderGoodsList.size(); j++) {
					OrderGoods orderGoods = orderGoodsList.get(j);
					boolean isSame = false;
					for (int i = 0; i < feature.data.tInfos.size(); i++) {
						BabyFeature.tInfos tInfo = feature.data.tInfos.get(i);
						String goodsId = tInfo.goods_id;
						if (orderGoods.goods_id.equals(goodsId)) {
							List<BabyFeature.tags> tags = tInfo.tags;
							if (tags != null && tags.size() > 0) {
								babyFeatureIsShowList.get(j).setVisibility(View.VISIBLE);
								final MyGridView myGridView = babyFeatureGridList.get(j);
								final babyFeatureAdatper featureAdatper = new babyFeatureAdatper(mActivty, tags);
								AllBabyFeatureAdatper.add(featureAdatper);
								isSame = true;
								myGridView.setAdapter(featureAdatper);
								featureAdatper.notifyDataSetChanged();

								myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Tapping a tag toggles it: a selected position is
										// removed, otherwise it is added, and the grid redraws.
										if (featureAdatper.selectPosition.contains(position)) {
											featureAdatper.setRemovePosition(position);
										} else {
											featureAdatper.setSelectPosition(position);
										}
										featureAdatper.notifyDataSetChanged();
									}
								});
							}
						}
					}
					if (isSame == false) {
						AllBabyFeatureAdatper.add(null);
					}
				}
			}
		});
	}

	/**
	 * The confirm button, labelled messageSure, logs a failure event and submits anyway. The
	 * cancel button, labelled messageCancle, closes the dialog and logs a success event so the
	 * user can go back and write a comment.
	 */
	public void flipWindow(final String messageCancle, String messageSure) {

		new MessageBoxDialog.Builder(mActivty, 2)
				.setMessageAndStyle("您还有商品没有写评价哦~~~", R.style.MessageBoxMessageStyle)
				.setOtherButton(messageSure, R.style.DoneButtonStyle, R.drawable.btn_warn_bg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StatisticsRequestV1.postEventStatistic("statistics/comment_order", new String[] { "r", "type", "order_id" },
								new String[] { referer, "comment_get_fail", orderId });
						submitComment();
					}
				}).setCancelButton(messageCancle, R.style.CancelButtonStyle, R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StatisticsRequestV1.postEventStatistic("statistics/comment_order", new String[] { "r", "type", "order_id" },
								new String[] { referer, "comment_get_succ", orderId });
					}
				}).create().show();

	}

	/**
	 * Only shows a toast; the reply passed in is not read.
	 */
	public void skipMiddlePage(CodeState cs) {
		Toast.makeText(mActivty, "跳转到评价成功页", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Implemented by the caller to learn that a comment was submitted.
	 */
	public interface onOrderCommentCallBack {
		public void callback(int callBackId, Intent intent);
	}

	/**
	 * Both base hooks are empty; data loading starts from initView instead.
	 */
	@Override
	protected void reloadData() {

	}

	@Override
	protected void loadData() {

	}

}
