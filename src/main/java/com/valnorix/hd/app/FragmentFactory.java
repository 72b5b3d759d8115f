/*
 * Maps a main-tab index to a newly built fragment for that tab.
 */
package com.valnorix.hd.app;

import android.app.Activity;
import android.content.Context;

import com.valnorix.hd.category.fragment.CategoryFragment;
import com.valnorix.hd.home.fragment.BaseFragment;
import com.valnorix.hd.home.fragment.CollocationFragment;
import com.valnorix.hd.home.fragment.CommunityFragment;
import com.valnorix.hd.home.fragment.HomeFragment;
import com.valnorix.hd.shoppingcart.fragment.ShoppingCartFragment;

/**
 * Use this factory to create fragment for display according to a page type
 */
public class FragmentFactory extends Activity {
    /**
     * These values are the positions passed to getInstanceByIndex, so changing one changes which
     * fragment that position gets.
     */
    public static final int MAIN_TAB_TYPE_HOME = 0;
    public static final int MAIN_TAB_TYPE_CATEGORY = 1;
    public static final int MAIN_TAB_TYPE_COLLOCATION = 2;
    public static final int MAIN_TAB_TYPE_COMMUNITY = 3;
    public static final int MAIN_TAB_TYOE_CART = 4;

    /**
     * Each call builds a fresh fragment, so no state carries over between calls. An index outside
     * 0..4 falls to the default branch and returns null, which callers must handle. The context
     * parameter is not used.
     */
    public static BaseFragment getInstanceByIndex(int position, Context context) {
        BaseFragment fragment = null;
        switch (position) {

        case MAIN_TAB_TYPE_HOME:
            // 首页
            fragment = new HomeFragment();
            break;

        case MAIN_TAB_TYPE_CATEGORY:
            fragment = new CategoryFragment();
            break;

        case MAIN_TAB_TYPE_COLLOCATION:
            // 搭配
            fragment = new CollocationFragment();
            break;

        case MAIN_TAB_TYPE_COMMUNITY:
            // 社区
            fragment = new CommunityFragment();
            break;

        case MAIN_TAB_TYOE_CART:
            // 购物车
            fragment = new ShoppingCartFragment();
            break;

        default:
            break;
        }

        return fragment;
    }

}
