/*
 * Tabbed home screen that sits on BaseActivity. MainTabView reports tab checks to onCheck, which
 * builds each tab's fragment once through FragmentFactory, caches it in mFragments by index, and
 * shows it while hiding the rest in one transaction. Launch intents and later intents delivered
 * through onNewIntent select a tab by its text and open second-level fragments through
 * SecondFragmentManager. A dimming mask fades in and out, and a click on it is routed to back
 * handling only after its fade-in ends. Connectivity broadcasts update the stored network model,
 * and lists of HotMessage are looked up in DataCenter by numeric mode code.
 */
package com.valnorix.hd.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.FragmentFactory;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.SecondFragmentManager;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.doota.order.fragment.OrderDetailFragment;
import com.valnorix.hd.doota.order.fragment.OrderListFragment;
import com.valnorix.hd.doota.order.fragment.OrderPayWebActivity;
import com.valnorix.hd.home.fragment.BaseDialogFragment;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.profile.fragment.PersonalFragment;
import com.valnorix.hd.shop.fragment.ShopFragment;
import com.valnorix.hd.test.fragment.TestConfigFragment;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.view.maintab.MainTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Activity
 *
 */
public class MainActivity extends BaseActivity implements MainTabView.OnTabCheckListener, View.OnClickListener {

    public static String MASK_SWITCHER_SHOW = "com.valnorix.hd.mainactivity.maskshow";
    public static String MASK_SWITCHER_DISMISS = "com.valnorix.hd.mainactivity.maskdismiss";
    private MainTabView mMainTabView;
    private View mMaskView;
    private boolean isMaskClickable = false;
    private FragmentManager mFragmentManager;
    
    /**
     * Starts at -1 before any tab is checked; onCheck sets it for every index except 8.
     */
    private int mCurrentTabIndex = -1;
    /**
     * Starts at 0, so if the first call is onCheck(0), it counts as a repeat of tab 0 and calls
     * autoUpdate on that fragment.
     */
    private int mLastTabIndex = 0;
    
    /**
     * Caches tab fragments by tab index. Once added to the content container, a fragment is only
     * shown or hidden and never re-created.
     */
    private SparseArray<BaseFragment> mFragments = new SparseArray<BaseFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because onCheck and showSecondFragment use mFragmentManager.
        // initView must come before getIntenData because changeTab reads mMainTabView's children.
        initData();
        registerReceiver();
        initView();

        // From here on, the hardware back key takes BaseActivity.onKeyDown's double-press exit
        // path.
        blockBackKey();
        getIntenData();
        // the promoted coupon of the start-up ad (location "startup"), asked once
        ValnorixApplication.getCoupon(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launch intent and the new extras
        // would be ignored.
        setIntent(intent);
        getIntenData();
    }

    /**
     * 获取Intent 数据
     */
    private void getIntenData() {
        Intent intent = getIntent();
        // The extras are handled independently and in order, so one intent can select a tab and
        // also open more than one second-level fragment.
        changeTab(intent.getStringExtra("tab"));
        // a link from outside the app, such as the local server's /openapp
        if (intent.getData() != null) {
            AppStateListener.FROM = "other";
            CommonFunc.paraseWebInternelProtocol(intent.getDataString(), this);
        }
        // a followed shop
        if (!TextUtils.isEmpty(intent.getStringExtra("shop_id"))) {
            Bundle args = new Bundle();
            args.putString("shop_id", intent.getStringExtra("shop_id"));
            args.putString("r", intent.getStringExtra("r"));
            ShopFragment shopFragment = new ShopFragment();
            shopFragment.setArguments(args);
            showSecondFragment(shopFragment);
        }
        // an order (order_id, r) or a list of orders (order_list_type, title) the pay pages name; the pay
        // page's own intent names the order it pays
        if (intent.hasExtra("order_id") && !(this instanceof OrderPayWebActivity)) {
            OrderDetailFragment detail = new OrderDetailFragment();
            detail.setArguments(intent.getExtras());
            showSecondFragment(detail);
        }
        if (intent.hasExtra("order_list_type")) {
            OrderListFragment list = new OrderListFragment();
            list.setArguments(intent.getExtras());
            showSecondFragment(list);
        }
    }

    /**
     * Checks the tab whose text holds the name (e.g. R.string.tab_me_login); none for no name.
     */
    private void changeTab(String tab) {
        ArrayList<View> found = new ArrayList<View>();
        // A null name skips the loop, leaving the current tab. Otherwise the first child
        // containing a view whose text matches is checked. If only child 2 matches, tab 2 is
        // selected and the loop stops.
        for (int i = 0; tab != null && i < mMainTabView.getChildCount(); i++) {
            mMainTabView.getChildAt(i).findViewsWithText(found, tab, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                mMainTabView.setDefualtTab(i);
                return;
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mFragmentManager = getFragmentManager();
    }

    /**
     * 初始化View
     */
    protected void initView() {
        setContentView(R.layout.main_layout);
        mMainTabView = (MainTabView) findViewById(R.id.main_tab);
        // The test tab becomes visible only when Debug.DEBUG is set; in other builds it keeps its
        // layout visibility.
        if (Debug.DEBUG) {
            View view = mMainTabView.findViewById(R.id.main_tab_test);
            view.setVisibility(View.VISIBLE);
        }
        mMainTabView.setOnTabCheckListener(this);
        // Tab 0 is checked as the default before getIntenData may switch to the tab an intent
        // names.
        mMainTabView.setDefualtTab(0);
        mMaskView = findViewById(R.id.main_mask_view);
        mMaskView.setOnClickListener(this);
    }
    
    private BroadcastReceiver dismissMeTipsBrodcast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	};
    
    
    /**
     * Handles tab change requests from other parts of the app; the other listed actions are
     * received but have no effect here.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valnorix.app.action.change_main_tab")) {
                changeTab(intent.getStringExtra("tab"));
            } else if (intent.getAction().equals("com.valnorix.app.action.add_coupon")) {
            } else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            	// BaseActivity registers its own connectivity receiver, which calls its private
            	// getNetType, so in this activity both handlers run for each connectivity
            	// broadcast.
            	getNetType();
            } else if(intent.getAction().equals("com.valnorix.app.action.user_logout")){
            } else if("com.valnorix.app.action.user_login".equals(intent.getAction())){
			}
        }
    };

    /**
     * 注册Receiver
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnorix.app.action.change_main_tab");
        filter.addAction("com.valnorix.app.action.add_coupon");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.valnorix.app.action.user_logout");
        filter.addAction("com.valnorix.app.action.user_login");
        registerReceiver(mReceiver, filter);
        
        // Kept in a separate receiver and filter so it can be unregistered on its own in
        // onDestroy.
        IntentFilter dismissTips = new IntentFilter();
        dismissTips.addAction("com.valnorix.app.action.me_tips");
        registerReceiver(dismissMeTipsBrodcast, dismissTips);
    }

    /**
     *  获取网络类型
     */
    public void getNetType() {
        // Follows the same rules as BaseActivity's check: a non-wifi network uses its lowercased
        // extra info, one of the two listed names selects model 0 with a toast, and any other name
        // selects 1.
        ConnectivityManager mag = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mag.getActiveNetworkInfo();
        if (info != null) {
            String typeName = info.getTypeName();

            if (!"wifi".equalsIgnoreCase(typeName)) {
                if (info.getExtraInfo() != null) {
                    typeName = info.getExtraInfo().toLowerCase();
                }
            }

            if ("cmwap".equals(typeName) || "cmnet".equals(typeName)) {
                ValnorixPrefences.setConnNetModel(this, 0);
                CustomToast.makeText(MainActivity.this, getResources().getString(R.string.main_toast_2g_scan), 2000).show();
            } else {
                ValnorixPrefences.setConnNetModel(this, 1);
            }
            ValnorixApplication.connNetType = typeName;
        } else {
            CustomToast.makeText(MainActivity.this, R.string.main_toast_nonet_scan, 2000).show();
        }
    }
    
    /**
     * 重置 Fragment
     * @param transaction
     * @param index
     */
    public void resetFragment(FragmentTransaction transaction, int index){
    	// Only fragments already cached are touched. When index has no cached fragment, every tab
    	// fragment is hidden and none is shown.
    	int nsize = mFragments.size();
    	for (int i=0; i<nsize; i++) {
    		Fragment fragment = mFragments.valueAt(i);
    		if (mFragments.keyAt(i) == index) {
    			transaction.show(fragment);
    		} else {
    			transaction.hide(fragment);
    		}
    	}
    }
    
    /**
     * 显示后景View
     */
    public void showMask() {
        showMask(mMaskView);
    }
    
    public void showMask(final View view) {
        // Skipped when the view is already visible. The view becomes visible at the start of the
        // fade from 0 to 0.5 alpha, but clicks are honoured only once the fade ends.
        if (view.getVisibility() != View.VISIBLE) {
            ObjectAnimator mv = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 0.5f);

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(mv);
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                    isMaskClickable = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isMaskClickable = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

            });
            animSet.start();
        }
    }

    public void dismissMask() {
        dismissMask(mMaskView);
    }

    /**
     * 隐藏后景View
     * @param view 后景View
     */
    public void dismissMask(final View view) {
        // Skipped when the view is already GONE. The view fades from 0.5 to 0 and is set to GONE
        // only when the animation ends, so it keeps covering the screen during the fade.
        if (view.getVisibility() != View.GONE) {
            ObjectAnimator mv = ObjectAnimator.ofFloat(view, "alpha", 0.5f, 0.0f);

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(mv);
            animSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isMaskClickable = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    // The flag is set back to true so the next showMask starts from the same
                    // state; a GONE view receives no clicks anyway.
                    isMaskClickable = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

            });
            animSet.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Only this class's two receivers are removed here; super.onDestroy removes the four
        // registered by BaseActivity.
        unregisterReceiver(mReceiver);
        unregisterReceiver(dismissMeTipsBrodcast);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        case R.id.main_mask_view:
            onBackClick();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behavior runs only when SecondFragmentManager reports that it did not
        // consume the press.
        if (!SecondFragmentManager.getInstance(mFragmentManager).backPressed(this)) {
            super.onBackPressed();
        }
    }
    
    public void onBackClick(){
    	// A mask click during a fade is ignored because isMaskClickable is false until the
    	// animation ends.
    	if(isMaskClickable){
    		onBackPressed();
    	}
    }
    
    /**
     * 展示二级Fragment
     * @param fragment
     */
    public void showSecondFragment(BaseFragment fragment) {
        SecondFragmentManager.getInstance(mFragmentManager).showFragment(this, fragment);
    }

    
    /**
     * 隐藏二级Fragment
     * @param fragment
     * @param isScheme
     */
    public void hideSecondFragment(BaseFragment fragment, boolean isScheme) {
    	SecondFragmentManager.getInstance(mFragmentManager).removeFragment(this);
    }
    
    @Override
    public void onCheck(int firstIndex) {
        // Index 8 only opens LoginRegisterActivity. The current and last tab indices are not
        // touched, so the previously shown tab stays on screen.
        if (firstIndex == 8) {
        	Intent loginIntent = new Intent(MainActivity.this, LoginRegisterActivity.class);
        	startActivity(loginIntent);
        } else {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            BaseFragment fragment = null;
        	mCurrentTabIndex = firstIndex;
            // Uses the cached fragment when present. Otherwise the factory builds one, and it is
            // cached and added only if the factory returns non-null.
            if (mFragments.indexOfKey(firstIndex) >= 0) {
            	fragment = mFragments.get(firstIndex);
            } else {
            	fragment = FragmentFactory.getInstanceByIndex(firstIndex, this);
                if (fragment != null) {
                	mFragments.put(firstIndex, fragment);
                    ft.add(R.id.main_content, fragment);
                }
            }

            // Index 6 also shows a new PersonalFragment dialog each time it is checked, alongside
            // whatever the factory produced.
            if (firstIndex == 6) {
               PersonalFragment personalFragment = new PersonalFragment();
               personalFragment.show(getFragmentManager(), "");
            }

            // For index 7, TestConfigFragment is the fallback when the factory returned nothing.
            // The local fragment stays null on that first check, so autoUpdate can fire only on
            // later repeats.
            if (firstIndex == 7) {
            	BaseFragment bf = (BaseFragment) mFragments.get(firstIndex);
            	if (bf == null) {
            		bf = new TestConfigFragment();
            		mFragments.put(firstIndex, bf);
            		ft.add(R.id.main_content, bf);
            	}
            }
            
            // Adding, showing and hiding all go into one transaction, so the new tab appears in a
            // single commit.
            resetFragment(ft, firstIndex);
            ft.commit();
            
            // Checking the same tab twice in a row refreshes it. For example, onCheck(2) then
            // onCheck(2) calls autoUpdate on the second call, while onCheck(2) then onCheck(3)
            // does not.
            if(mLastTabIndex == mCurrentTabIndex){
	        	if (fragment != null) {
	        		fragment.autoUpdate();
	        	}
	        }
	        mLastTabIndex = firstIndex;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the dialog fragment tagged "login"; a cast exception is thrown
        // if that tag holds some other kind of fragment.
        BaseDialogFragment fragment = (BaseDialogFragment) mFragmentManager.findFragmentByTag("login");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // A pay result (UnionPay, request 10) goes to the panel that started the payment, a refund
        // page's (request 100) to the order's panel.
        Fragment panel = mFragmentManager.findFragmentById(R.id.main_container);
        if ((requestCode == 10 || requestCode == 100) && panel != null) {
            panel.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * 隐藏弹窗Fragment
     * @param log
     */
    public void dismissDialogFragment(String log){
    	// A tag with no fragment does nothing; the cast assumes any fragment under that tag is a
    	// BaseDialogFragment.
    	BaseDialogFragment fragment = (BaseDialogFragment) mFragmentManager.findFragmentByTag(log);
        if (fragment != null) {
        	fragment.dismiss();
        }
    }
    
    /**
     * 获取互动消息列表
     * @param mode
     * @return
     */
    public List<HotMessage> getMessageList(int mode){
    	// Only the listed mode codes map to a list; zero, negative and unknown codes return null.
    	if(mode > 0){
    		// For example, mode 30000 returns DataCenter.mFashionMessages itself, and any code not
    		// compared here falls through to null.
    		if(mode == 30026){
    			return DataCenter.mDanBaoItems;
    		}else if(mode == 30000){
    			return DataCenter.mFashionMessages;
    		}else if(mode == 30024){
    			return DataCenter.mShopItems;
    		}else if(mode == 30013){
    			return DataCenter.searchGoodsList;
    		}else if(mode == 30007){
    			return DataCenter.mMeLikeMessage;
    		}else if(mode == 30002){
    			return DataCenter.mHomeFeedMessage;
    		}
    	}
    	return null;
    }
    
    /**
     * 获取互动消息
     * @param mode
     * @param i
     * @return
     */
    public HotMessage getMessageByIndex(int mode, int i){
    	List<HotMessage> list = getMessageList(mode);
    	// Only the upper bound is checked, so i must be non-negative. With three items, i = 2
    	// returns the third item and i = 3 returns null.
    	if(list != null && list.size() > 0 && i < list.size()){
    		return list.get(i);
    	}
    	return null;
    }
}
