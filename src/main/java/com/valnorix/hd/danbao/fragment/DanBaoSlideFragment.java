/*
 * Shows a side panel of four vertical tabs for one item: detail, an optional size or spec tab,
 * shopping shows, and comments. onCreate reads the arguments and looks the item up on the host by
 * mode and pos. It then builds the tab fragments, keyed 0 to 3, with key 1 picked by type.
 * onInitView binds the tab labels and opens the starting tab. Each click sets mCurrentIndex and
 * mTitle, then updateCurrentTab sets the title and tab backgrounds. It then runs a child
 * transaction that adds the chosen fragment on first use, shows it and hides every other added
 * one. Fragments stay in mFragments once built, so revisiting a tab reuses the same instance.
 */
package com.valnorix.hd.danbao.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.view.HighLightTextView;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

public class DanBaoSlideFragment extends BaseSecondFragment implements View.OnClickListener {
    /**
     * Background for each unselected tab label; changeTab parses it with Color.parseColor on every
     * switch.
     */
    private final String TAB_DEFAULT_COLOR = "#f7f6f6";
    /**
     * Background for the one label matching mCurrentIndex.
     */
    private final String TAB_SELECT_COLOR = "#e7e5e6";
    private String twitterId;
    private String goodsId;
    private FragmentManager mChildFragmentManager;
    private HighLightTextView mChiMaOrSpecTextView;
    private HighLightTextView mShaiDanTextView;
    private HighLightTextView mPingJiaTextView;
    private HighLightTextView mDetailTextView;
    private String type;
    private int mode;
    private int pos;
    /**
     * Keys match mCurrentIndex values (0 detail, 1 size or spec, 2 shows, 3 comments); key 1 may
     * be absent.
     */
    private SparseArray<Fragment> mFragments;
    /**
     * Replaced by the "index" argument when arguments exist; Bundle.getInt returns 0 for a missing
     * key, so that opens the detail tab.
     */
    private int mCurrentIndex = -1;
    /**
     * Passed to the title bar and changed on each tab click; it stays null when no "title"
     * argument is given.
     */
    private String mTitle = null;
    private int show_count;
    private int comment_count;
    private String rParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentSizeWithRatio(0.8f, 1f);
        // Child manager, so the tab fragments live inside this fragment and are added to its
        // danbao_container.
        mChildFragmentManager = getChildFragmentManager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrentIndex = bundle.getInt("index");
            mTitle = bundle.getString("title", null);
            rParam = bundle.getString("r");
            // pos and mode default to -1; both go to the host lookup and are forwarded unchanged
            // to every tab fragment.
            pos = bundle.getInt("pos", -1);
            mode = bundle.getInt("mode", -1);
            // When the lookup returns null, type stays null and both counts stay 0, so there is no
            // key 1 and no count badges.
            HotMessage hp = mActivty.getMessageByIndex(mode, pos);
            if (hp != null) {
                twitterId = hp.twitter_id;
                goodsId = hp.twitter_goods_id;
                // The "0" default applies only when the item is found; any value but "1" or "2"
                // leaves key 1 out.
                type = bundle.getString("type", "0"); // 0 未获取类型 1 尺码 2 规格
                show_count = hp.count_shoppingshow;
                comment_count = hp.count_comment;
            } }

        // Key 1 exists only when type is "1" or "2"; for any other value its tab does nothing, and
        // a panel opened on it shows the detail tab.
        mFragments = new SparseArray<Fragment>();
        mFragments.put(0, new DanBaoDetailFragment());//显示商品详情
        if ("2".equals(type)) {
            mFragments.put(1, new DanBaoSpecFragment()); //规格
        } else if ("1".equals(type)) {
            mFragments.put(1, new DanBaoSizeFragment());//尺码
        }

        mFragments.put(2, new DanBaoShowFragment());
        mFragments.put(3, new DanBaoCommentFragment());
        // Example: index 1 with type "0" has no fragment at key 1, so the panel opens on tab 0
        // instead.
        if (mCurrentIndex == 1 && mFragments.get(1) == null) {
            mCurrentIndex = 0;
        }
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vv = View.inflate(mActivty, R.layout.danbao_slide_layout, null);
        initView(vv);
        // Must run after initView, because changeTab sets backgrounds on the labels bound there.
        updateCurrentTab();
        return vv;
    }

    private void initView(View vv) {
        mChiMaOrSpecTextView = (HighLightTextView) vv.findViewById(R.id.danbao_chima_or_spec);
        mShaiDanTextView = (HighLightTextView) vv.findViewById(R.id.danbao_shaidan);
        mPingJiaTextView = (HighLightTextView) vv.findViewById(R.id.danbao_pingjia);
        mDetailTextView = (HighLightTextView) vv.findViewById(R.id.danbao_detail);

        mDetailTextView.setOnClickListener(this);
        mChiMaOrSpecTextView.setOnClickListener(this);
        mShaiDanTextView.setOnClickListener(this);
        mPingJiaTextView.setOnClickListener(this);

        // For any other type the label keeps the text from the layout.
        if ("1".equals(type)) {

            mChiMaOrSpecTextView.setText("尺\n码");
        } else if ("2".equals(type)) {

            mChiMaOrSpecTextView.setText("规\n格");
        }

        // Badge example: 7 gives "(7)", 150 gives "(99+)"; zero or a negative count leaves the
        // label as laid out.
        if (show_count > 0) {

            String decorateText = "(" + show_count + ")";
            if (show_count > 99) {
                decorateText = "(99+)";
            }

            // Passes the full three-line label, the bracketed part on its own, and a color
            // resource to the label view.
            mShaiDanTextView.decorateText("晒\n单\n" + decorateText, decorateText, R.color.coupon_gray);
        }

        if (comment_count > 0) {

            String decorateText = "(" + comment_count + ")";
            if (comment_count > 99) {
                decorateText = "(99+)";
            }

            mPingJiaTextView.decorateText("评\n价\n" + decorateText, decorateText, R.color.coupon_gray);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public TitleBarView setTitleView(TitleBarView orginView) {
        orginView.init(new TitleBarMode(0, 0, true)).setTitle(mTitle);
        return orginView;
    }

    @Override
    protected void reloadData() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Every case sets both index and title before updateCurrentTab, which reads the two
        // together.
        switch (v.getId()) {
            case R.id.danbao_detail:
                mCurrentIndex = 0;
                mTitle = "商品详情";
                updateCurrentTab();
                break;

            case R.id.danbao_shaidan:
                mCurrentIndex = 2;
                mTitle = "晒单";
                updateCurrentTab();
                break;

            case R.id.danbao_pingjia:

                mCurrentIndex = 3;
                mTitle = "评价";
                updateCurrentTab();
                break;

            case R.id.danbao_chima_or_spec:
                // With no key-1 fragment the click is ignored, keeping the current tab and title.
                if (mFragments.get(1) == null) {
                    break;
                }
                mCurrentIndex = 1;
                // Key 1 exists only for type "1" or "2", so one of these branches always sets the
                // title here.
                if ("1".equals(type)) {
                    mTitle = "尺码";
                } else if ("2".equals(type)) {
                    mTitle = "规格";
                }

                updateCurrentTab();
                break;
        }
    }

    private void updateCurrentTab() {
        this.updateTitleName(mTitle);
        changeTab();
    }

    private void changeTab() {
        // Exactly one label gets the selected color; an index outside 0 to 3 changes no background
        // but still reaches updateView.
        switch (mCurrentIndex) {
            case 0:
                mDetailTextView.setBackgroundColor(Color.parseColor(TAB_SELECT_COLOR));

                mShaiDanTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mPingJiaTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mChiMaOrSpecTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                break;
            case 1:
                mChiMaOrSpecTextView.setBackgroundColor(Color.parseColor(TAB_SELECT_COLOR));

                mShaiDanTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mPingJiaTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mDetailTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                break;
            case 2:
                mShaiDanTextView.setBackgroundColor(Color.parseColor(TAB_SELECT_COLOR));

                mChiMaOrSpecTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mPingJiaTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mDetailTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                break;
            case 3:

                mPingJiaTextView.setBackgroundColor(Color.parseColor(TAB_SELECT_COLOR));

                mChiMaOrSpecTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mShaiDanTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                mDetailTextView.setBackgroundColor(Color.parseColor(TAB_DEFAULT_COLOR));
                break;
        }

        updateView();
    }

    private void updateView() {

        // When the current fragment is already visible, the method returns before commit and this
        // transaction is simply dropped.
        FragmentTransaction ft = mChildFragmentManager.beginTransaction();

        Fragment curFrgment = mFragments.get(mCurrentIndex);
        // An added but hidden fragment falls through to resetFragment, which shows it.
        if (curFrgment.isAdded()) {
            Debug.trace(getTagForDubug(), curFrgment.getClass().getSimpleName() + " has added!");
            if (curFrgment.isVisible()) {
                Debug.trace(getTagForDubug(), curFrgment.getClass().getSimpleName() + " has shown!");
                return;
            }
        } else {
            Debug.trace(getTagForDubug(), curFrgment.getClass().getSimpleName() + " has been added!");
            // Arguments are set only here, before the fragment's first add; later visits reuse the
            // instance with the same arguments.
            Bundle argu = new Bundle();
            Debug.trace("RWJ", "DanBaoSlideFragment--->:" + show_count);
            argu.putInt("pos", pos);
            argu.putInt("mode", mode);
            curFrgment.setArguments(argu);
            ft.add(R.id.danbao_container, curFrgment);
        }

        // A fragment queued by ft.add is not yet isAdded, so resetFragment skips it; the add alone
        // makes it appear.
        resetFragment(ft);
        ft.commit();
    }

    private void resetFragment(FragmentTransaction ft) {
        // Walks only the keys that exist, so a missing key 1 is never touched.
        int nsize = mFragments.size();

        for (int i = 0; i < nsize; i++) {
            Fragment fg = mFragments.valueAt(i);
            // The matching key is shown only when already added; every other added fragment is
            // hidden in the same transaction.
            if (mFragments.keyAt(i) == mCurrentIndex) {
                if (fg.isAdded()) {
                    ft.show(fg);
                }
            } else if (fg.isAdded()) {
                ft.hide(fg);
            }
        }
    }

}
