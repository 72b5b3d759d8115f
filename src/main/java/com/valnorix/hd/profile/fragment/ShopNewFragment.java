/*
 * Shows a full-size page whose ViewPager holds three child fragments (LikeGoodsFragment,
 * FocusFragment, FocusShopFragment) under a HomeTabView indicator, and shows the current user's
 * avatar in a round icon. onInitView inflates the layout, reads the intent extra "r", builds the
 * widgets and pages through initView and initPagers, and then requests "profile/stats". The
 * response fills mUserStats. If it has an avatar URL, the avatar is loaded as a bitmap, and the
 * load callback posts message 1000 to mHandler, which sets the icon and, when there is no
 * background picture, loads a blurred copy of the avatar into the background. Page changes are
 * forwarded to the indicator, except that selecting page 1 while logged out opens the
 * login/register screen instead.
 */
package com.valnorix.hd.profile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.LoginRegisterActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.UserStats;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.profile.adapter.FragmentPagerAdapter;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.HomeTabView;
import com.valnorix.hd.view.MLSFontTextView;
import com.valnorix.hd.view.RoundImageView;
import com.valnorix.hd.view.TitleBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShopNewFragment extends BaseSecondFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Root view inflated in onInitView; initView looks up every widget inside it, so initView must
	 * run after the inflation.
	 */
	View view;
	private MLSFontTextView backBtn;
	private RoundImageView imagIcon;
	private ImageView imagBg;
	private FrameLayout contentContainerLayout;
	private HomeTabView tabView; //指示器
	private ViewPager viewPager;
	/**
	 * Pages in tab order: an index in this list is both the ViewPager position and the indicator
	 * index.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Set first from the host activity's intent extra "r", then overwritten by the top-level "r"
	 * field of the profile/stats response.
	 */
	private String r;
	/**
	 * Stays null until profile/stats completes; mHandler reads it only after an avatar bitmap
	 * arrives, which happens later in that same response path.
	 */
	private UserStats mUserStats;
	
	/**
	 * Last position reported to onPageSelected, including page 1 when the login screen was opened
	 * instead.
	 */
	private int currentPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFragmentSizeWithRatio(BaseFragment.FRAGMENT_SIZE_FULL, 1);
	}
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopnew_layout, null);
		// Read before getUserInfo starts, so a later response value replaces this one.
		r = mActivty.getIntent().getStringExtra("r");
		initView();
		getUserInfo() ;
		return view;
	}
	
	public void initView() {
		backBtn = (MLSFontTextView) view.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imagBg = (ImageView) view.findViewById(R.id.image_background);
		imagIcon = (RoundImageView) view.findViewById(R.id.personal_icon_image);
		contentContainerLayout = (FrameLayout) view.findViewById(R.id.content_container);
		LayoutInflater inflater1 = mActivty.getLayoutInflater();
		// inflate with a non-null parent attaches the tab layout to contentContainerLayout and
		// returns that container, so findViewById searches the container for the indicator.
		tabView = (HomeTabView) inflater1.inflate(R.layout.shopnew_item_layout, contentContainerLayout).findViewById(R.id.shopnew_tab);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Tapping a tab only moves the pager; the indicator is then updated through this
		// fragment's page-change callbacks.
		tabView.setOnIndicatorClick(new HomeTabView.OnIndicatorClick() {
			
			@Override
			public void onIndicatorClick(int index, View view) {
				viewPager.setCurrentItem(index);
			}
		});
		initPagers();
	}
	
	private void initPagers() {
		// getArguments() must be non-null. Example: 2 opens FocusShopFragment, and any value
		// outside 0..2 leaves the pager on page 0.
		int itemNum = getArguments().getInt("shopnewFragment");
		LikeGoodsFragment likeFragment = new LikeGoodsFragment();
		fragments.add(likeFragment);
		FocusFragment focusFragment = new FocusFragment();
		fragments.add(focusFragment);
		FocusShopFragment focusShopFragment = new FocusShopFragment();
		fragments.add(focusShopFragment);
		tabView.notifyPageCountChanged(0, fragments);
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// The listener is set before the switch below, so an opening page of 1 also goes through
		// onPageSelected and its login check.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		switch (itemNum) {
		case 0:
			viewPager.setCurrentItem(0);
			break;
		case 1:
			viewPager.setCurrentItem(1);
			break;
		case 2:
			viewPager.setCurrentItem(2);
			break;
		}
	}
	
	/**
	 * Hands avatar bitmaps from the image-loading callback to the thread that created this
	 * fragment, where the views are updated.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1000) {
				if (msg.obj != null) {
					Bitmap bm = (Bitmap) msg.obj;
					imagIcon.setImageBitmap(bm);
					// The blurred avatar is used as the background only when the profile has no
					// background picture and does have an avatar URL.
					if ((mUserStats.bg_pic == null || mUserStats.bg_pic.equals("")) && (mUserStats != null && !mUserStats.avatar.equals(""))) {
						  Transformation transformation = PicassoUtil.getBlurTransformation(getActivity());
						  Picasso.with(getActivity()).load(mUserStats.avatar).transform(transformation).into(imagBg);
					}
				}
			}
		};
	};
	
	// 获取个人信息
	private void getUserInfo() {
		List<NameValuePair> extraMapParams = new ArrayList<NameValuePair>();
		extraMapParams.add(new BasicNameValuePair("userid", ValnorixPrefences.getUserID(getActivity().getApplicationContext())));
		Request.doAsyncRequestWithHandlder(extraMapParams, "profile/stats", "GET", new Request.RequestListener() {
			
			@Override
			public void onException(Request.RequestException exception) {
				
			}
			
			@Override
			public void onComplete(String response) {
				// An empty body, or JSON that JSONValue.parse cannot read (it returns null),
				// leaves mUserStats and the images untouched.
				if(!TextUtils.isEmpty(response))
				{
					JSONObject data = (JSONObject)JSONValue.parse(response);
					if(data != null)
					{
						JSONObject jsonObject = JSonUtils.getJSonObject(data, "stats");
						r =  JSonUtils.getString(data, "r");
						mUserStats = UserStats.builder(jsonObject);
						/** 获取头像和背景图 **/
						JSONObject jsonObject2 = JSonUtils.getJSonObject(data, "profile");
						// Avatar and background are copied only when both the stats object was
						// built and a "profile" object exists.
						if(mUserStats != null && jsonObject2 != null){
							mUserStats.avatar = JSonUtils.getString(jsonObject2, "avatar_a");
							mUserStats.bg_pic = JSonUtils.getString(jsonObject2, "background_picture");
							// Without an avatar URL no bitmap is loaded, so mHandler never runs
							// and the background stays as the layout defines it.
							if(!StringUtils.isNullOrEmpty(mUserStats.avatar))
							{
								PicassoUtil.loadingBitmap(mUserStats.avatar, new PicassoUtil.CallBack()
								{
									
									@Override
									public void onSuccess(Bitmap bitmap) {
										// Posting through mHandler moves the view update off
										// whatever thread runs this callback.
										Message msg = new Message();
										msg.obj = bitmap;
										msg.what = 1000;
										mHandler.sendMessage(msg);
									}
									@Override
									public void onError() {
										
									}
									@Override
									public void onPreLoad() {
									}
								}, getActivity());
							}
							
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		
		return null;
	}
	
	@Override
	protected void reloadData() {
		
	}
	
	@Override
	protected void loadData() {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		tabView.onPageScrollStateChanged(arg0);
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		tabView.onPageScrolled(arg0, arg1, arg2);
	}
	
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// Page 1 requires login. When logged out, the pager stays on page 1 but the indicator is
		// not moved to it.
		if (position == 1) {
			if (!ValnorixPrefences.isLogin(getActivity())) {
				startNoLoginActivity();
			}
			else {
				tabView.onPageSelected(position);
			}
		}
		else {
			tabView.onPageSelected(position);
		}
	}
	
	private void startNoLoginActivity() {
		// Started without a request code, so this screen's result never reaches onActivityResult.
		startActivity(new Intent(getActivity(), LoginRegisterActivity.class));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
