/*
 * Shows a buy dialog for one goods item from a HotMessage, where the user picks a color, a size
 * and a quantity, then either adds the item to the cart or opens the order confirmation screen.
 * initView wires the views, fills two grids through the inner adapter and installs click handlers.
 * The handlers keep the selected positions and two cross stock lists in step: picking a color
 * loads that color's per-size stock row, and picking a size loads that size's per-color stock row,
 * so the adapters can grey out out-of-stock options. setStockProperty updates the stock text and
 * maxCount, and resetCountUI then pushes maxCount into the count view after each selection change.
 * Cart additions run asynchronously and report back through mHandler, which closes the progress
 * dialog and parses the JSON reply.
 */
package com.valnorix.hd.danbao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.GoodsProperty;
import com.valnorix.hd.app.model.GoodsStockPropModel;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.app.statics.LocalLog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.danbao.views.BorderImageView;
import com.valnorix.hd.doota.order.fragment.OrderConfirmFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.shoppingcart.model.CarList;
import com.valnorix.hd.shoppingcart.model.CodeStateShoppingCart;
import com.valnorix.hd.shoppingcart.model.ErrorShopping;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CountAdjustView;
import com.valnorix.hd.wxapi.WXUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ValnorixBuyDialog 选择尺寸和颜色
 */
public class ValnorixBuyDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Values for Message.what, set by the request callbacks in addToShoppingCart and switched on
	 * in mHandler to choose success or failure handling.
	 */
	private static final int MSG_ADD_TO_SHOPPING_CART_SUCCESS = 0;
	private static final int MSG_ADD_TO_SHOPPING_CART_FAILD = 1;

	private View bottom_button_lay;
	private TextView goodsProSelectHint;
	private ScrollView mScrollView;
	private ImageView closeButton;
    private ImageView goodsImage;
    private TextView goodsTitle;
    private TextView goodsPrice;
	private TextView colorTitle;
	private TextView sizeTitle;
	private GridView colorGrid;
	private GridView sizeGrid;
	private TextView mConfrimBtn;
	private CountAdjustView mCountAdjustView;
	private BuyChoiceTextAdapter colorAdapter;
	private BuyChoiceTextAdapter sizeAdapter;
	private GoodsProperty sizeProperty;
	private GoodsProperty colorProperty;
	private TextView goodsStock;
	private View colorLayout;
	private View sizeLayout;
	private Activity mContext;
	private TextView titleView;
	private HotMessage message;
	private CarList.Goods goods;

	private String recommendId;

	/**
	 * Tags passed to BuyChoiceTextAdapter so that one adapter class can draw both grids; getView
	 * switches on them.
	 */
	private final int ADAPTER_TYPE_COLOR = 0;
	private final int ADAPTER_TYPE_SIZE = 1;

	/**
	 * Upper bound handed to the count view by resetCountUI. setStockProperty lowers it to the
	 * parsed stock, capped at AppConstants.MAX_SHOPPING_COUNT. The count listener compares it with
	 * that constant to choose between the stock-limit toast and the general buy-limit toast.
	 */
	private int maxCount = AppConstants.MAX_SHOPPING_COUNT;

	private ProgressDialog pd;

	private Gson mGson = new Gson();

	/**
	 * Quantity to buy; resetCountUI sets it back to 1 whenever a selection changes.
	 */
	private int count = 1;
	private int stockCount = AppConstants.MAX_SHOPPING_COUNT;

	/**
	 * -1 means nothing is picked. A picked position indexes colorList or sizeList and the matching
	 * stock list, while color and size hold the picked text and are emptied when the pick is
	 * cleared.
	 */
	private int sizeSelectPosition = -1;
	private int colorSelectPosition = -1;
	private String color = "";
	private String size = "";

	public static final int TYPE_ADD_TO_CART = 1;
	public static final int TYPE_BUY = 2;

	/**
	 * newInstance and resetDialogData overwrite this default.
	 */
	private int mDialogType = TYPE_BUY;

	public ArrayList<String> colorList = new ArrayList<String>();
	public ArrayList<String> sizeList = new ArrayList<String>();
	/**
	 * goodsColorStockList is the per-color stock row for the picked size, taken from
	 * sizeProperty.goodsStockPropList. goodsSizeStockList is the per-size row for the picked
	 * color. Each is reset to an empty list when its pick is cleared.
	 */
	public ArrayList<GoodsStockPropModel> goodsColorStockList = new ArrayList<GoodsStockPropModel>();
	public ArrayList<GoodsStockPropModel> goodsSizeStockList = new ArrayList<GoodsStockPropModel>();
    private View rootView;
	/**
	 * message is dereferenced at once, so it must not be null. Passing a type other than
	 * TYPE_ADD_TO_CART or TYPE_BUY leaves the title unset in initView and makes the confirm button
	 * do nothing.
	 */
	public static ValnorixBuyDialog newInstance(HotMessage message, int type){
		ValnorixBuyDialog valnorixBuyDialog = new ValnorixBuyDialog();
		valnorixBuyDialog.recommendId = message.r;
		valnorixBuyDialog.mDialogType = type;
		valnorixBuyDialog.message = message;
		return valnorixBuyDialog;
	};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is assigned before initView because initView and its helpers read resources
        // through it.
        rootView = inflater.inflate(R.layout.valnorix_buy_dialog_layout, null);
        mContext = getActivity();
        initView();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle saveInstance) {
        // Builds a title-less window centered on screen; lp.width and lp.height are raw pixels,
        // not dp.
        Dialog dialog = new Dialog(getActivity());
        //设置标题无
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置内容区域
        dialog.setContentView(R.layout.fragment_personal);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        lp.width = 800; // 宽度
        lp.height = 1100; // 高度

        dialogWindow.setAttributes(lp);
        return dialog;
    }



    /**
     * mScrollView must be found before setViewBg, which colors it. initViewGoodsInfo runs before
     * resetCountUI so that the first maxCount comes from message.repertory.
     */
    private void initView() {
		mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_layout);
		bottom_button_lay   = rootView.findViewById(R.id.bottom_button_lay);
		setViewBg();
		initViewGoodsInfo();
		colorLayout = rootView.findViewById(R.id.color_layout);
		titleView = (TextView) rootView.findViewById(R.id.title);
		colorGrid = (GridView) rootView.findViewById(R.id.color_grid);
		sizeGrid = (GridView) rootView.findViewById(R.id.size_grid);
		mCountAdjustView = (CountAdjustView) rootView.findViewById(R.id.count_ajust_view);
		// count follows the view on every change. When the maximum is exceeded and maxCount
		// differs from the constant, the limit came from stock, so the stock toast is shown with
		// currentCount formatted into it.
		mCountAdjustView.setOnCountAdjustListener(new CountAdjustView.OnCountAdjustListener() {


					public void onCountChanged(int currentCount,
											   boolean isExceedMax, boolean isUnderMin) {
                        count = currentCount;
						if (isExceedMax) {
							if (maxCount != AppConstants.MAX_SHOPPING_COUNT) {
								CustomToast.makeText(
										mContext,
										mContext.getResources().getString(
												R.string.valnorix_buy_dialog_toast_maxstock,currentCount),
										2000).show();
							} else {
								CustomToast.makeText(
										mContext,
										mContext.getResources()
												.getString(
														R.string.valnorix_buy_dialog_toast_maxbuy),
										2000).show();
							}
						} else if (isUnderMin) {
							CustomToast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.valnorix_buy_dialog_toast_minbuy),
									2000).show();
						}
					}
				});
		mConfrimBtn = (TextView) rootView.findViewById(R.id.btn_ok);
		mConfrimBtn.setOnClickListener(this);
		// Runs before the property null check so that the count view is set up even when the
		// method returns early.
		resetCountUI();
		switch (mDialogType) {
			case TYPE_ADD_TO_CART:
				titleView.setText(R.string.valnorix_buy_dialog_textview_add_to_cart);
				break;
			case TYPE_BUY:
				titleView.setText(R.string.valnorix_buy_dialog_textview_buy);
				break;
		}
		closeButton = (ImageView) rootView.findViewById(R.id.btn_dialog_close);
		closeButton.setOnClickListener(this);
		sizeLayout = rootView.findViewById(R.id.size_layout);
		colorTitle = (TextView)(rootView.findViewById(R.id.color_text));
		sizeTitle = (TextView)(rootView.findViewById(R.id.size_text));

		colorProperty = message.colorProperty;
		sizeProperty = message.sizeProperty;
		// Without both properties the grids get no adapter or listeners, and
		// setPropertySelectedHint (which reads both names) is not reached. checkPropertySelect
		// then returns false without a toast.
		if (colorProperty == null || sizeProperty == null) {
			return;
		}
		colorList = colorProperty.propertyList;
		sizeList = sizeProperty.propertyList;
        // With color images present the grid is fixed at 4 columns; otherwise the column count
        // comes from the widest color text.
        int color_line = calculateRowCount(mContext, colorList);
        if(colorProperty.colorImagesList.size()>0){
            colorGrid.setNumColumns(4);
        }else{
            colorGrid.setNumColumns(color_line);
        }

		int size_line = calculateRowCount(mContext, sizeList);

		sizeGrid.setNumColumns(size_line);
		colorTitle.setText(colorProperty.name);
		sizeTitle.setText(sizeProperty.name);

		// A single color is picked automatically. Its position counts as selected only if the
		// first entry of stock row 0 is not out of stock, and that row becomes goodsSizeStockList.
		// The adapter constructor separately marks position 0 in its own selectPosition.
		if (colorList.size() == 1) {
			color = colorList.get(0);
			if ((colorProperty.goodsStockPropList.size() > 0)) {
				if ((colorProperty.goodsStockPropList.get(0).get(0) != null)&&!colorProperty.goodsStockPropList.get(0).get(0).noStock) {
					colorSelectPosition = 0;
				}
				goodsSizeStockList = colorProperty.goodsStockPropList.get(0);
			}
			setColorSelectUI();
		}
		// Mirrors the single-color case for size, filling goodsColorStockList from sizeProperty's
		// row 0.
		if (sizeList.size() == 1) {
			size = sizeList.get(0);
			if ((sizeProperty.goodsStockPropList.size() > 0)) {
				if ((sizeProperty.goodsStockPropList.get(0).get(0) != null)&&!sizeProperty.goodsStockPropList.get(0).get(0).noStock) {
					sizeSelectPosition = 0;
				}
				goodsColorStockList = sizeProperty.goodsStockPropList.get(0);
			}
			setSizeSelectUI();
		}
		// The resource id is -1 because getView inflates its own layouts and never uses the
		// ArrayAdapter default.
		colorAdapter = new BuyChoiceTextAdapter(mContext, -1, colorList,ADAPTER_TYPE_COLOR);
		sizeAdapter = new BuyChoiceTextAdapter(mContext, -1, sizeList,ADAPTER_TYPE_SIZE);
		// When size is hidden, isSizeSelected treats it as already chosen, so the hint and
		// purchase check do not ask for it.
		if (!sizeProperty.is_show) {
			sizeLayout.setVisibility(View.GONE);
		}else {
			sizeLayout.setVisibility(View.VISIBLE);
		}
		colorGrid.setAdapter(colorAdapter);
		sizeGrid.setAdapter(sizeAdapter);
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// The tap is ignored when the size is known (single option or picked) and this
				// color's entry in the chosen size's stock row is out of stock. For example, with
				// size 2 picked, goodsColorStockList is sizeProperty row 2, and tapping color 1
				// whose entry has noStock returns here.
				if (((sizeList.size() == 1) || sizeSelectPosition != -1)&&goodsColorStockList != null && goodsColorStockList.size() >position && goodsColorStockList.get(position).noStock) {
					return;
				}
				// Tapping a new position selects it and tapping the same one clears it. The text
				// comes from the cell's item_text view, or from colorList when the cell has none.
				// The adapter reads colorSelectPosition directly, so setSelectPosition is not
				// needed on select.
				if (colorSelectPosition != position) {
					colorSelectPosition = position;
					TextView tv = (TextView) v.findViewById(R.id.item_text);
					if (tv == null) {
						color = colorList.get(position);
					} else {
						color = tv.getText().toString();
					}
					colorAdapter.notifyDataSetChanged();
					if (colorProperty != null&&colorProperty.goodsStockPropList != null && colorProperty.goodsStockPropList.size() > position) {
						goodsSizeStockList = colorProperty.goodsStockPropList.get(position);
					}
				}else{
					// Clearing passes an empty string to setStockProperty. Integer.valueOf("")
					// throws and is swallowed, so maxCount keeps its last value while the stock
					// text goes blank.
					colorSelectPosition = -1;
					colorAdapter.setSelectPosition(-1);
					colorAdapter.notifyDataSetChanged();
					color = "";//预设一下"";
					setStockProperty("");//预设一下stock
					goodsSizeStockList = new ArrayList<GoodsStockPropModel>();
				}
                // The size grid is redrawn because goodsSizeStockList changed and drives its
                // disabled cells. setRepertorySize runs before resetCountUI so that the count view
                // receives the maxCount it sets.
                sizeAdapter.notifyDataSetChanged();
                setRepertorySize();//显示库存
                setPropertySelectedHint();
                resetCountUI();

			}
		});

		sizeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// Mirror of the color guard: a size is blocked when the color is known and its
				// entry in that color's size stock row is out of stock.
				if (((colorList.size() == 1) || colorSelectPosition != -1) && goodsSizeStockList != null && goodsSizeStockList.size() >position && goodsSizeStockList.get(position).noStock) {
					return;
				}
				if (sizeSelectPosition != position) {
					// The text is read from item_text without a fallback, since size cells always
					// use the text layout.
					TextView tv = (TextView) v.findViewById(R.id.item_text);
					size = tv.getText().toString();
					sizeSelectPosition = position;
					sizeAdapter.setSelectPosition(position);
					sizeAdapter.notifyDataSetChanged();
					if (sizeProperty.goodsStockPropList.size() > position) {
						goodsColorStockList = sizeProperty.goodsStockPropList
								.get(position);
					}
				}else{
					sizeSelectPosition = -1;
					sizeAdapter.setSelectPosition(-1);
					sizeAdapter.notifyDataSetChanged();
					size = "";
					goodsColorStockList = new ArrayList<GoodsStockPropModel>();
				}
				// setSizeSelectUI updates the stock, price and maxCount before the color grid is
				// redrawn with the new goodsColorStockList and the count is reset.
				setSizeSelectUI();
				colorAdapter.notifyDataSetChanged();
				setPropertySelectedHint();
				resetCountUI();
			}
		});
		setPropertySelectedHint();
	}

	/**
	 * Paints the header and goods areas white and gives the scroll area its own background color.
	 */
	private void setViewBg(){
		rootView.findViewById(R.id.dialog_lay_top).setBackgroundColor(mContext.getResources().getColor(R.color.white));
		rootView.findViewById(R.id.dialog_title_layout).setBackgroundColor(mContext.getResources().getColor(R.color.white));
		rootView.findViewById(R.id.dialog_goods_layout).setBackgroundColor(mContext.getResources().getColor(R.color.white));
		mScrollView.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_buy_bgcolor));
	}

	/**
	 * Loads the cover image, title, price and initial stock from message. setStockProperty here
	 * also sets the first maxCount for the count view.
	 */
	private void initViewGoodsInfo(){
		goodsImage = (ImageView)rootView.findViewById(R.id.goods_pic);
		goodsTitle= (TextView)rootView.findViewById(R.id.goods_title);
		goodsPrice = (TextView)rootView.findViewById(R.id.goods_price);
		goodsProSelectHint = (TextView)rootView.findViewById(R.id.goods_property_select_hint);
        goodsStock = (TextView) rootView.findViewById(R.id.goods_block);
		if (!TextUtils.isEmpty(message.pic_url_q)) {
			Picasso.with(getActivity().getApplicationContext()).load(message.pic_url_q).into(goodsImage);
		}
		goodsTitle.setText(message.goods_title);
        //价格区间展示
		goodsPrice.setText(StringUtils.formatMoneyUnit(message.price));
		// A price range is shown only when price_max is non-empty and not "0"; the lower bound is
		// formatted and price_max is appended as is after a dash.
		if(!TextUtils.isEmpty(message.price_max)&&!"0".equals(message.price_max)){//价格区间展示
			goodsPrice.setText(StringUtils.formatMoneyUnit(message.price)+"-"+message.price_max);
		}
        setStockProperty(message.repertory);

	}

	/**
	 * Builds one of four HTML hints. A hidden property counts as chosen, so only visible, unchosen
	 * properties are named; once both are chosen, the picked color and size are shown. Both
	 * properties must be non-null, which initView guarantees before any call.
	 */
	private void setPropertySelectedHint(){
		String htmlText = "";
		if (!isColorSelected()&&!isSizeSelected()) {
			htmlText = "请选择  <font color= '#FF6666' >\""+colorProperty.name + "\"  \""+sizeProperty.name+"\"</font>";
		}else if(!isColorSelected()&&isSizeSelected()){
			htmlText = "请选择  <font color= '#FF6666' >\""+colorProperty.name + "\"</font>";
		}else if(isColorSelected()&&!isSizeSelected()){
			htmlText = "</font>请选择  <font color= '#FF6666'>\""+sizeProperty.name+"\"</font>";
		}else if(isColorSelected()&&isSizeSelected()){
			htmlText = "已选择  <font color= '#FF6666' >\""+this.color +"\"  \""+this.size+"\"</font>";
		}
		goodsProSelectHint.setText(Html.fromHtml(htmlText));
	}



	/**
	 * A hidden color property counts as selected, so hidden options never block the purchase.
	 */
	private boolean isColorSelected(){
		return (colorProperty!=null && !colorProperty.is_show) || (colorSelectPosition != -1);
	}

	private boolean isSizeSelected(){
		return (sizeProperty!=null && !sizeProperty.is_show) || (sizeSelectPosition != -1);
	}
	/**
	 * goods_block only reaches here after setStockProperty has made it clickable for isHaiTao
	 * goods.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The action runs only after checkPropertySelect passes; otherwise that method has
			// already shown the toast or scrolled the view.
			if (checkPropertySelect()) {
				if (mDialogType == TYPE_ADD_TO_CART) {
					addToShoppingCart("share_cart_confirm");
				} else if (mDialogType == TYPE_BUY) {
					goToBuyAction(0);
				}
			}
			break;
		case R.id.goods_block:
            if(message.isHaiTao()){
                Toast.makeText(getActivity().getApplicationContext(), "是海淘商品跳转到web页", Toast.LENGTH_SHORT).show();
                Intent docIntent = new Intent(mContext, WebActivity.class);
                docIntent.putExtra("uri","http://wap.shop.example/korea/xiaobao/#a_one");
                mContext.startActivity(docIntent);
            }
			break;
		case R.id.btn_dialog_close:
            dismiss();
            LocalLog.asyRecordLocalData("action_cargo_prop_close_click","","","","");
			break;
		default:
			break;
		}
	}

	/**
	 * The login screen opens only when the user is not logged in and WXUtil.checkWX returns true;
	 * in every other case the order confirmation opens. The statistic is posted either way.
	 * typeInt 0 maps to "share_buy_confirm", 1 to "select_prop_buy", and anything else to an empty
	 * type. is_login_in is 1 when a user ID is stored.
	 */
	public void goToBuyAction(int typeInt){
		if (ValnorixPrefences.isLogin(mContext)==false&&WXUtil.checkWX(mContext,false)) {
			// 提示登录
			Intent intent = new Intent(getActivity(),LoginRegisterActivity.class);
			startActivity(intent);
		} else {
			jump2OrderComfirm();
		}
		String typeStr = "";
		switch (typeInt) {
		case 0:
			typeStr = "share_buy_confirm";
			break;
		case 1:
			typeStr = "select_prop_buy";
			break;
		default:
			break;
		}
		int isLoginIn = (ValnorixPrefences.getUserID(mContext)==null)?0:1;
		StatisticsRequestV1.postEventStatistic(
				"statistics/click_buy_button_2",
				new String[] {"twitter_id", "type", "r", "is_login_in"},
				new String[] { message.twitter_id, typeStr, message.r,isLoginIn+"" });
	}

	/**
	 * Packs the current selection, with the count passed as a string, into arguments for
	 * OrderConfirmFragment. The host activity must be a MainActivity or the cast throws
	 * ClassCastException. An order refresh is broadcast before the dialog closes.
	 */
	public void jump2OrderComfirm(){
		OrderConfirmFragment orderConfirmFragment = new OrderConfirmFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("fromShoppingCart", false);
		bundle.putString("goodsTitle", message.goods_title);
		bundle.putString("goodsSize", size);
		bundle.putString("sizeProperyName", sizeProperty.name);
		bundle.putString("goodsPrice", message.price);
		bundle.putString("goodsColor", color);
		bundle.putString("colorProperyName", colorProperty.name);
		bundle.putString("goodsCount", String.valueOf(count));
		bundle.putString("goodsId", message.twitter_goods_id);
		bundle.putString("twitterId", message.twitter_id);
		bundle.putString("r", recommendId);
		orderConfirmFragment.setArguments(bundle);
		((MainActivity)getActivity()).showSecondFragment(orderConfirmFragment);
		getActivity().sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
		dismiss();
	}

	/**
	 * Builds the local cart entry that mHandler appends to DataCenter.new_goods on success. The
	 * props are added in argument order, and the caller passes color first, then size.
	 */
	private void createGoods(String goods_id, String proName1, String proValue1,
			String proName2, String proValue2) {
		goods = new CarList.Goods();
		goods.goods_id = goods_id;
		goods.prop = new ArrayList<CarList.Prop>();
		CarList.Prop prop = new CarList.Prop();
		prop.name = proName1;
		prop.value = proValue1;
		goods.prop.add(prop);

		prop = new CarList.Prop();
		prop.name = proName2;
		prop.value = proValue2;
		goods.prop.add(prop);

	}

	/**
	 * The progress dialog is indeterminate and cancelable. Size and color are sent as property
	 * name, two underscores, then value; for example, name "Size" and value "M" become "Size__M".
	 * createGoods runs before the request so the success path has an entry to store. The statistic
	 * is posted as soon as the request is issued, whatever its outcome.
	 */
	private void addToShoppingCart(final String type) {

		pd = ProgressDialog.show(mContext, "", "请稍候",
				true, true);

		List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
		nameParams.add(new BasicNameValuePair("twitter_id", message.twitter_id));
		nameParams.add(new BasicNameValuePair("goods_id", message.twitter_goods_id));
		nameParams.add(new BasicNameValuePair("amount", String.valueOf(count)));
		nameParams.add(new BasicNameValuePair("size", sizeProperty.name + "__"
				+ size));
		nameParams.add(new BasicNameValuePair("color", colorProperty.name
				+ "__" + color));
		nameParams.add(new BasicNameValuePair("r", message.r));

		createGoods(message.twitter_goods_id, colorProperty.name, color,
				sizeProperty.name, size);
		Request.doAsyncRequest(nameParams, "cart/add", "POST",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {
						// Results are passed through mHandler so that dismissing the progress
						// dialog, showing toasts and closing the dialog happen on the handler's
						// thread. goods is cleared on failure so no stale entry remains.
						Message msg = Message.obtain();
						msg.what = MSG_ADD_TO_SHOPPING_CART_FAILD;
						msg.obj = e;
						mHandler.sendMessage(msg);
						goods = null;

					}

					@Override
					public void onComplete(String response) {
						Message msg = Message.obtain();
						msg.what = MSG_ADD_TO_SHOPPING_CART_SUCCESS;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				});
		int isLoginIn = (ValnorixPrefences.getUserID(mContext)==null)?0:1;
		StatisticsRequestV1.postEventStatistic(
				"statistics/click_buy_button_2",
				new String[] { "twitter_id", "type", "r", "is_login_in" },
				new String[] { message.twitter_id, type, message.r,isLoginIn+"" });

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first for both outcomes, but not once the activity is
			// finishing.
			if (pd != null && !mContext.isFinishing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case MSG_ADD_TO_SHOPPING_CART_SUCCESS:
				String result = msg.obj.toString();
				// An empty response only closes the progress dialog.
				if (!TextUtils.isEmpty(result)) {
					CodeStateShoppingCart cssc = (CodeStateShoppingCart) mGson.fromJsonWithNoException(result, CodeStateShoppingCart.class);
					// Success requires data.code to be "0". The prepared goods entry is stored, a
					// cart refresh is broadcast, the cart count is reloaded and the dialog closes.
					// Any other reply shows the server's info message if it has one, and nothing
					// otherwise.
					if (cssc != null && cssc.data != null && "0".equals(cssc.data.code)) {
                        DataCenter.new_goods.add(goods);
                        Intent broadcast = new Intent(
                                "com.valnorix.app.action.refresh.shoppingcart");
                        mContext.getApplicationContext().sendBroadcast(broadcast);
                        ValnorixApplication.getShoppingCartNum();
                        Toast.makeText(mContext.getApplicationContext(), "成功添加到购物车", Toast.LENGTH_SHORT).show();
                        //加入成功后
                        dismiss();
					} else if (cssc != null && cssc.data != null && cssc.data.info != null && !TextUtils.isEmpty(cssc.data.info.msg)) {
						CustomToast.makeText(mContext.getApplicationContext(),
								cssc.data.info.msg, 2000).show();
					}
				}
				break;
			case MSG_ADD_TO_SHOPPING_CART_FAILD:
				Request.RequestException e = (Request.RequestException) msg.obj;
				// A null exception, status -1 or an empty message gives the generic busy toast.
				// Otherwise the message is parsed as ErrorShopping JSON, and if parsing yields
				// null, no toast appears.
				if (e == null || e.getStatusCode() == -1 || TextUtils.isEmpty(e.getMessage())) {
					CustomToast.makeText(mContext.getApplicationContext(),
							R.string.serverbusy, 2000).show();
				} else {
					ErrorShopping es = (ErrorShopping) mGson.fromJsonWithNoException(e.getMessage(), ErrorShopping.class);
					if (es != null)
						CustomToast.makeText(mContext.getApplicationContext(),
								es.error, 2000).show();
				}
				break;
			}
		}
	};

	/**
	 * The quantity restarts at 1 within the range 1 to maxCount, which is why every selection
	 * change calls this after updating maxCount.
	 */
	public void resetCountUI() {
		count = 1;
		mCountAdjustView.setCurrentCount(count);
		mCountAdjustView.setMinCount(1);
		mCountAdjustView.setMaxCount(maxCount);
	}

	/**
	 * 自适应的GridView，根据文字宽度调整列数，范围1到4列。
	 */
	public int calculateRowCount(Context context, List<String> list) {

		// Returns a column count despite its name. The widest string sets the cell width, and the
		// usable width is the screen width minus 50dp.
		float maxLenght = 0;
		int fontSize = (int) context.getResources().getDimension(
				(int) R.dimen.order_text_standerd_size_1);
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		for (String string : list) {
			// The widest entry decides; an empty list leaves it at 0 before the spacing is added.
			maxLenght = Math.max(maxLenght, paint.measureText(string));
		}
		// 文字之间的间隔
		maxLenght += DisplayUtil.dip2px(20, context.getResources()
				.getDisplayMetrics().density);
		// Columns are (screen width minus 50dp) divided by the widest entry plus 20dp spacing.
		int count = (int) ((AppConstants.screenWidth - DisplayUtil.dip2px(50,
				context.getResources().getDisplayMetrics().density)) / maxLenght);
		// Clamped to 1..4. For example, with density 3, dip2px gives 150 and 60; a widest text of
		// 120px becomes 180, and (1080 - 150) / 180 = 5.16 truncates to 5 and is clamped to 4.
		count = Math.max(count, 1);
		count = Math.min(count, 4);
		return count;
	}

	/*
	 * 根据颜色值来设置剩余数量
	 */
	public void setRepertorySize() {
		// With both chosen, stock and price come from the chosen size's per-color row at the color
		// position. The inner size check prevents an out-of-range index; when it fails, nothing is
		// changed. Otherwise the message defaults, including any price range, are restored.
		if ((colorSelectPosition != -1  && sizeSelectPosition != -1)) {
            if(colorSelectPosition != -1 && goodsColorStockList.size() > colorSelectPosition){//颜色对应的库存
                setStockProperty("" + goodsColorStockList.get(colorSelectPosition).stock_number);
                goodsPrice.setText(StringUtils.formatMoneyUnit(goodsColorStockList.get(colorSelectPosition).price));
            }
		}else{
			/**
			 * 	获取刚加载页面的stock
			 */
			setStockProperty(message.repertory);
            goodsPrice.setText(StringUtils.formatMoneyUnit(message.price));
            if(!TextUtils.isEmpty(message.price_max)&&!"0".equals(message.price_max)){//价格区间展示
                goodsPrice.setText(StringUtils.formatMoneyUnit(message.price)+"-"+message.price_max);
            }
		}
	}

	/**
	 * Swaps in the chosen color's image when one exists at that index and is non-empty; with no
	 * color chosen, the cover image is restored.
	 */
	public void setColorSelectUI() {
		if (colorSelectPosition != -1) {
            if( colorProperty.colorImagesList!=null && colorProperty.colorImagesList.size()>colorSelectPosition){
                String url = colorProperty.colorImagesList.get(colorSelectPosition);
                if(!TextUtils.isEmpty(url)){
                    Picasso.with(getActivity().getApplicationContext()).load(url).into(goodsImage);
                }
            }
		}else{
            if(!TextUtils.isEmpty(message.pic_url_q)){
                Picasso.with(getActivity().getApplicationContext()).load(message.pic_url_q).into(goodsImage);
            }
        }
	}

	/**
	 * Mirror of setRepertorySize: with both chosen, stock and price come from the chosen color's
	 * per-size row at the size position.
	 */
	public void setSizeSelectUI() {
        if (colorSelectPosition != -1 && sizeSelectPosition != -1)  {
			if(sizeSelectPosition != -1 && goodsSizeStockList.size() > sizeSelectPosition){//尺寸对应的库存
                setStockProperty("" + goodsSizeStockList.get(sizeSelectPosition).stock_number);
                goodsPrice.setText(StringUtils.formatMoneyUnit(goodsSizeStockList.get(sizeSelectPosition).price));
            }
		}else{
			setStockProperty(message.repertory);
			goodsPrice.setText(StringUtils.formatMoneyUnit(message.price));
            if(!TextUtils.isEmpty(message.price_max)&&!"0".equals(message.price_max)){//价格区间展示
                goodsPrice.setText(StringUtils.formatMoneyUnit(message.price)+"-"+message.price_max);
            }
		}

	}

	/**
	 * Returns false with no toast when either property is null. When only size is missing, the
	 * scroll view moves past the color section if that section is taller than 290dp minus the
	 * bottom bar height, so the size grid comes into view.
	 */
	private boolean checkPropertySelect() {
		boolean isCanBuy = true;
		if (isColorSelected() && isSizeSelected() ) {
			isCanBuy = true;
		} else {
			if (colorProperty != null && sizeProperty != null) {
				String toastAppend = null;
				if(!isColorSelected() && !isSizeSelected() ){
					toastAppend = colorProperty.name+","+sizeProperty.name;
				}else if(!isColorSelected()){
					toastAppend = colorProperty.name;
				}else{
                    int midShowHeight = DisplayUtil.dip2px(290f, mContext.getResources().getDisplayMetrics().density) - bottom_button_lay.getHeight();
					if(colorLayout.getHeight()> midShowHeight){//大于顶部显示的高度
						mScrollView.scrollTo(0, colorLayout.getHeight());
                    }
					toastAppend = sizeProperty.name;
				}
				CustomToast.makeText(
						mContext,
						mContext.getResources().getString(R.string.valnorix_buy_dialog_toast_select,
								toastAppend), 2000).show();
				isCanBuy = false;
			} else {
				isCanBuy = false;
			}
		}
		return isCanBuy;
	}

	/**
	 * Each getView inflates a fresh view and ignores convertView. The color and size branches
	 * restyle cells from the outer selection positions and stock lists, overriding the adapter's
	 * own selectPosition styling.
	 */
	public class BuyChoiceTextAdapter extends ArrayAdapter<String> {

		LayoutInflater mLayoutInflater = null;
		private int selectPosition = -1;
		private int adapterType = -1;

		public BuyChoiceTextAdapter(Context context, int textViewResourceId,
				ArrayList<String> items,int adapterType) {
			super(context, textViewResourceId, items);
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (items.size() == 1) {
				selectPosition = 0;
			}
			this.adapterType = adapterType;
		}

		public void setSelectPosition(int position) {
			selectPosition = position;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			View view = mLayoutInflater.inflate(R.layout.buy_choice_item, null);
			TextView mNameView = (TextView) view.findViewById(R.id.item_text);
            mNameView.setEnabled(true);
			if (position == selectPosition) {
                mNameView
                        .setBackgroundResource(R.drawable.buydialog_property_bg_pressed);
            } else {
                mNameView
                        .setBackgroundResource(R.drawable.buydialog_property_bg);
            }
			// The image layout is used only when there is exactly one image per color; otherwise
			// colors are drawn as text.
			switch (adapterType) {
			case ADAPTER_TYPE_COLOR:
				if(colorProperty.colorImagesList.size()>0&&colorProperty.colorImagesList.size()==colorList.size()){
					view = mLayoutInflater.inflate(R.layout.image_buy_dialog, null);
					BorderImageView cImageView = (BorderImageView)view.findViewById(R.id.color_pic);
					cImageView.setEnabled(true);

					String url = colorProperty.colorImagesList.get(position);
					cImageView.setImageViewUrl(url);
					if (position == selectPosition) {
						cImageView.setBackgroundResource(R.drawable.buy_dialog_image_pressed);
                    } else {
						cImageView.setBackgroundResource(R.drawable.buy_dialog_image_default);
                    }
					if (colorSelectPosition == position) {
						cImageView.setBackgroundResource(R.drawable.buy_dialog_image_pressed);
					} else {
						cImageView.setBackgroundResource(R.drawable.buy_dialog_image_default);
					}
					// Cells are disabled only when the stock row has one entry per color, so a row
					// of any other length disables none of them.
					if (((sizeList.size() == 1) || sizeSelectPosition != -1 )
							&& goodsColorStockList.size() == colorProperty.propertyList.size() &&
							goodsColorStockList.get(position).noStock) {
						cImageView.setEnabled(false);
						cImageView.setBackgroundResource(R.drawable.buy_dialog_image_no_stock);
						cImageView.setAlpha(153);
					} else {
						if (colorSelectPosition != position) {
							mNameView.setEnabled(true);
						}
					}
				}else{
					if (colorSelectPosition == position) {
						mNameView.setBackgroundResource(R.drawable.buydialog_property_bg_pressed);
					} else {
						mNameView.setBackgroundResource(R.drawable.buydialog_property_bg);
					}
					// In text mode an out-of-stock color is disabled and greyed. A chosen color
					// gets white text, and the others get the main text color.
					if (((sizeList.size() == 1) || sizeSelectPosition != -1 ) &&
							goodsColorStockList.size() == colorProperty.propertyList.size() &&
							goodsColorStockList.get(position).noStock) {
						mNameView.setEnabled(false);
						mNameView.setTextColor(mContext.getResources().getColor(R.color.dialog_buy_text_grey));
						mNameView.setBackgroundResource(R.drawable.buydialog_property_bg_disabled);
					} else {
						if (colorSelectPosition == position) {
							mNameView.setTextColor(mContext.getResources().getColor(R.color.white));
						} else {
							mNameView.setEnabled(true);
							mNameView.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
						}
					}
					mNameView.setText(item);
				}
				break;
			case ADAPTER_TYPE_SIZE:
				if (sizeSelectPosition == position) {
					mNameView.setBackgroundResource(R.drawable.buydialog_property_bg_pressed);
					mNameView.setTextColor(mContext.getResources().getColor(R.color.white));
				} else {
					mNameView.setBackgroundResource(R.drawable.buydialog_property_bg);
				}
				// A size is greyed when the color is known and the chosen color's per-size row,
				// which must have one entry per size, marks it out of stock.
				if (((colorList.size() == 1) || colorSelectPosition != -1 ) &&
						goodsSizeStockList.size() == sizeProperty.propertyList.size() && goodsSizeStockList.get(position).noStock) {
					mNameView.setTextColor(Color.parseColor("#ccc2c9"));
					mNameView.setBackgroundResource(R.drawable.buydialog_property_bg_disabled);
				} else {
					if (sizeSelectPosition == position) {
						mNameView.setTextColor(mContext.getResources().getColor(R.color.white));
					} else {
						mNameView.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
					}
				}
				mNameView.setText(item);
				break;
			}
			return view;
		}
	}
    /*
	 * 设置库存
	 */
    public void setStockProperty(String stockNum){
        if(message.isHaiTao()){//是海淘查看说明下。
            String htmlText = "(预订款,<font color='#FF6699'>查看说明</font>)";
            goodsStock.setText(Html.fromHtml(htmlText));
            goodsStock.setClickable(true);
            goodsStock.setOnClickListener(this);
        }else{
            try {
                maxCount = Integer.valueOf(stockNum);
                maxCount = Math.min(maxCount, AppConstants.MAX_SHOPPING_COUNT);
            } catch (Exception e) {
            }
            goodsStock.setClickable(false);
            if(!"".equals(stockNum)){
                goodsStock.setText("库存"+stockNum+"件");
            }else{
                goodsStock.setText(stockNum);
            }
        }
    }

	/*
	 * 更新MeilishuoBuyDialog类容
	 */
	public void resetDialogData(HotMessage message,int type) {
		this.message =  message;
		mDialogType = type;
		sizeSelectPosition = -1;
		colorSelectPosition = -1;
		color = "";
		size = "";
		initView();

	}
}
