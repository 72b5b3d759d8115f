/*
 * Binds a list of FocusShopModel shops into rows that show an avatar, a name, up to three goods
 * thumbnails and, depending on the type passed in, either a new-goods badge with a date or a
 * follow toggle. getView inflates or recycles a row, attaches click listeners for the current
 * position and fills the row through setConvertData. Clicks on the badge, date, thumbnails,
 * more-goods area, name or avatar open MainActivity for that shop, after reporting the visit
 * through markAccess and setting its new count to zero. The follow toggle goes through
 * changeAttention, whose network callbacks post to mHandler, which flips the button and shows a
 * toast.
 */
package com.valnorix.hd.profile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.adapter.ImageListCacheAdapter;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.model.FocusShopModel;
import com.valnorix.hd.view.MyAttentionTextView;
import com.valnorix.hd.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FocusShopListAdapter extends ImageListCacheAdapter {

	/**
	 * The type decides which row variant setConvertData shows; calculateImageSize runs here so
	 * imgWidth is known before the first row is inflated.
	 */
	public FocusShopListAdapter(Activity context, int type) {
		super(context);
		this.context = context;
		this.type = type;
		calculateImageSize();
	}

	/**
	 * Takes the screen width, removes two 10dp outer paddings and two 10dp gaps, and divides the
	 * rest by five; for example a 1080px screen at density 3 gives (1080 - 60 - 60) / 5 = 192px.
	 * With a null context imgWidth stays 0, and rows keep the thumbnail sizes from their layout.
	 */
	public void calculateImageSize() {
		if (context != null) {
			int listParentPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			int itemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			imgWidth = (AppConstants.screenWidth - listParentPadding * 2 - itemSpace * 2) / 5;
		}

	}

	/**
	 * Only swaps the list reference; nothing here triggers a redraw.
	 */
	public void setData(List<FocusShopModel> newShopData) {
		shopData = newShopData;
	}

	@Override
	public int getCount() {
		return shopData.size();
	}

	@Override
	public Object getItem(int position) {
		return shopData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up and thumbnail sizes are applied only when a row is first inflated; a
		// recycled row reuses the holder stored in its tag.
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.focus_shop_item_layout, null);
			holder.shopFaceImage = (RoundImageView) convertView.findViewById(R.id.shop_face_image);
			holder.shopName = (TextView) convertView.findViewById(R.id.profile_shop_name);
			holder.shopName_noNew = (TextView) convertView.findViewById(R.id.profile_shop_name_nonew);
			holder.img1 = (ImageView) convertView.findViewById(R.id.profile_shop_img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.profile_shop_img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.profile_shop_img3);
			holder.shopNew = (TextView) convertView.findViewById(R.id.new_number);
			holder.newDate = (TextView) convertView.findViewById(R.id.shopfocus_date);
			holder.number_layout = convertView.findViewById(R.id.new_number_layout);
			holder.attention = (MyAttentionTextView) convertView.findViewById(R.id.recommend_shop_attention);
			holder.attention.setAttention(false);
			// Gives all three thumbnails a square imgWidth size and a 10dp top margin, and gives
			// only the middle one 5dp side margins so that the gaps between them are even.
			if (imgWidth > 0) {
				int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
				int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams firstImgLp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
				firstImgLp.topMargin = top;
				LinearLayout.LayoutParams MidImgLp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
				MidImgLp.leftMargin = space;
				MidImgLp.rightMargin = space;
				MidImgLp.topMargin = top;
				LinearLayout.LayoutParams LastImgLp = new LinearLayout.LayoutParams(imgWidth, imgWidth);
				LastImgLp.topMargin = top;
				holder.img1.setLayoutParams(firstImgLp);
				holder.img2.setLayoutParams(MidImgLp);
				holder.img3.setLayoutParams(LastImgLp);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are rebuilt on every bind because a recycled row now shows a different
		// position, and each Listener keeps the position it was created with.
		holder.number_layout.setOnClickListener(new Listener(position));
		holder.newDate.setOnClickListener(new Listener(position));
		holder.shopFaceImage.setOnClickListener(new Listener(position));
		holder.shopName.setOnClickListener(new Listener(position));
		holder.shopName_noNew.setOnClickListener(new Listener(position));
		holder.attention.setOnClickListener(new Listener(position));
		convertView.findViewById(R.id.pic_grid_view).setOnClickListener(new Listener(position));
		convertView.findViewById(R.id.shop_more_goods).setOnClickListener(new Listener(position));
		setConvertData(holder, position);
		return convertView;
	}

	/**
	 * The url picks follow or unfollow, and the request sends the shop id, the r value and a fixed
	 * frm marker. On success the model's attention flag is set to the opposite of the button's
	 * current state, and the clicked view is posted to mHandler as message 200; any failure posts
	 * 400. For example, a button showing not followed makes the model followed.
	 */
	public void changeAttention(String url, String shopId, final View v, final int position,String r) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shopId));
		params.add(new BasicNameValuePair("r", r));
		params.add(new BasicNameValuePair("frm", "shop_recommend"));
		Request.doAsyncRequest(params, url, "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				mHandler.sendEmptyMessage(400);

			}

			@Override
			public void onComplete(String data) {
				if(((MyAttentionTextView) v).getAttention()){
					((FocusShopModel)getItem(position)).setAttention(false);
				}else{
					((FocusShopModel)getItem(position)).setAttention(true);
				}
				Message msg = new Message();
				msg.obj = v;
				msg.what = 200;
				mHandler.sendMessage(msg);
			}
		});
	}
	/**
	 * Reports that a shop was opened, sending r as empty; both callbacks ignore the outcome, so
	 * nothing is shown on success or failure.
	 */
	public void markAccess(String shopId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shopId));
		params.add(new BasicNameValuePair("r", ""));
		Request.doAsyncRequest(params, "shop/following_access", "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
			}

			@Override
			public void onComplete(String data) {
			}
		});
	}


	/**
	 * Built with the no-argument Handler constructor, so messages run on the thread that created
	 * the adapter. Message 200 reads the button's state before changing it: if it is not followed,
	 * the follow-success toast shows and the button is set; if it is followed, the unfollow toast
	 * shows and the button is cleared. Message 400 only shows the network-error toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// msg.obj is the clicked attention view itself, and findViewById returns a view
				// whose own id matches.
				MyAttentionTextView attentionButton = (MyAttentionTextView) ((View) msg.obj).findViewById(R.id.recommend_shop_attention);
				if (!attentionButton.getAttention()) {
					CustomToast.makeText(mContext, context.getResources().getString(R.string.follow_textview_followsucess), 2000).show();
					attentionButton.setAttention(true);
				} else {
					CustomToast.makeText(mContext, context.getResources().getString(R.string.follow_textview_cancel_followsuccess), 2000).show();
					attentionButton.setAttention(false);
				}
				break;
			case 400:
				CustomToast.makeText(mContext, context.getResources().getString(R.string.follow_textview_net_error), 2000).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts empty so getCount is 0 until setData is called.
	 */
	private List<FocusShopModel> shopData = new ArrayList<FocusShopModel>();
	private Context context;
	/**
	 * Thumbnail edge in pixels; 0 means the layout's own sizes apply.
	 */
	private int imgWidth;
	private int type;

	class ViewHolder {
		RoundImageView shopFaceImage;
		TextView shopName;
		ImageView img1;
		ImageView img2;
		ImageView img3;
		TextView shopNew;
		TextView newDate;
		TextView shopName_noNew;
		MyAttentionTextView attention;
		View number_layout;

		/**
		 * Maps slots 0, 1 and 2 to img1, img2 and img3; any other index returns null, so callers
		 * keep i within 0 to 2.
		 */
		public ImageView getImageViewByNum(int i) {
			ImageView result = null;
			switch (i) {
			case 0:
				result = img1;
				break;
			case 1:
				result = img2;
				break;
			case 2:
				result = img3;
				break;
			}
			return result;
		}
	}

	class Listener implements View.OnClickListener {
		int position;

		public Listener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Both groups of views open MainActivity for the shop with FLAG_ACTIVITY_CLEAR_TOP,
			// call markAccess and set the new count to 0. Only the first group adds the
			// shop_latest extra and checks that the position is still inside the list.
			switch (v.getId()) {
			case R.id.shop_more_goods:
			case R.id.new_number_layout:
			case R.id.shopfocus_date:
			case R.id.pic_grid_view:
				if (position < shopData.size()) {
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("shop_id", ((FocusShopModel) getItem(position)).getShopId());
					intent.putExtra("shop_latest", "go_shop_latest");
					intent.putExtra("r", ((FocusShopModel) getItem(position)).getR());
					markAccess(((FocusShopModel) getItem(position)).getShopId());
					((FocusShopModel) getItem(position)).setNewNum(0);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
				break;
			case R.id.profile_shop_name:
			case R.id.profile_shop_name_nonew:
			case R.id.shop_face_image:
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("shop_id", ((FocusShopModel) getItem(position)).getShopId());
				intent.putExtra("r", ((FocusShopModel) getItem(position)).getR());
				markAccess(((FocusShopModel) getItem(position)).getShopId());
				((FocusShopModel) getItem(position)).setNewNum(0);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			// The request path follows the button's current state: followed sends shop/unfollow,
			// otherwise shop/follow.
			case R.id.recommend_shop_attention:
				if (((MyAttentionTextView) v).getAttention()) {
					changeAttention("shop/unfollow", ((FocusShopModel) getItem(position)).getShopId(), v, position,((FocusShopModel)getItem(position)).getR());
				} else {
					changeAttention("shop/follow", ((FocusShopModel) getItem(position)).getShopId(), v, position,((FocusShopModel)getItem(position)).getR());
				}
				break;
			}
			// Runs after every click so that rows rebind; after a visit the zeroed count makes a
			// type 1 row switch to the name view without the badge.
			notifyDataSetChanged();
		}
	}

	/**
	 * Type 1 hides the follow button. A positive new count shows the badge, the date and the name
	 * view that goes with the badge; otherwise only the plain name view shows. Any other type
	 * shows the follow button with the model's state and always uses the plain name view.
	 */
	private void setConvertData(ViewHolder holder, int position) {
		if (getItem(position) != null) {
			holder.shopFaceImage.setImageViewUrl(((FocusShopModel) getItem(position)).getImageUrl());
			if (type == 1) {
				holder.attention.setVisibility(View.GONE);
				if (((FocusShopModel) getItem(position)).getNewNum() > 0) {
					holder.number_layout.setVisibility(View.VISIBLE);
					holder.newDate.setVisibility(View.VISIBLE);
					// Counts under 100 show as the number, and larger ones are capped: 42 shows
					// "42", 150 shows "99+".
					if (((FocusShopModel) getItem(position)).getNewNum() < 100) {
						holder.shopNew.setText(((FocusShopModel) getItem(position)).getNewNum() + "");
					} else {
						holder.shopNew.setText("99+");
					}
					// The date is trimmed and followed by a fixed suffix.
					holder.newDate.setText(((FocusShopModel) getItem(position)).getNewNumData().trim() + "上新");
					holder.shopName_noNew.setVisibility(View.GONE);
					holder.shopName.setVisibility(View.VISIBLE);
					holder.shopName.setText(((FocusShopModel) getItem(position)).getShopName());
				} else {
					holder.shopName_noNew.setVisibility(View.VISIBLE);
					holder.shopName.setVisibility(View.GONE);
					holder.shopName_noNew.setText(((FocusShopModel) getItem(position)).getShopName());
					holder.number_layout.setVisibility(View.GONE);
					holder.newDate.setVisibility(View.GONE);
				}
			} else {
				holder.attention.setVisibility(View.VISIBLE);
				holder.attention.setAttention(((FocusShopModel) getItem(position)).getAttention());
				holder.number_layout.setVisibility(View.GONE);
				holder.newDate.setVisibility(View.GONE);
				holder.shopName_noNew.setVisibility(View.VISIBLE);
				holder.shopName.setVisibility(View.GONE);
				holder.shopName_noNew.setText(((FocusShopModel) getItem(position)).getShopName());
			}
			// picture_num is the goods count capped at 3: 5 goods fill all three slots, while 2
			// goods fill slots 0 and 1.
			int picture_num;
			if (((FocusShopModel) getItem(position)).getShopGoodLists().size() <= 3) {
				picture_num = ((FocusShopModel) getItem(position)).getShopGoodLists().size();
			} else {
				picture_num = 3;
			}
			// Thumbnails beyond the shop's goods count are cleared, so a recycled row does not keep
			// images from an earlier shop.
			for (int i = 0; i < picture_num; i++) {
				// Each goods picture URL goes to the inherited getBitmap together with the view
				// for its slot.
				getBitmap(((FocusShopModel.ShopGoods) ((FocusShopModel) getItem(position)).getShopGoodLists().get(i)).pic, holder.getImageViewByNum(i), -1);
			}
			for (int i = picture_num; i < 3; i++) {
				holder.getImageViewByNum(i).setImageDrawable(null);
			}
		}
	}
}
