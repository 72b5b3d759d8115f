/*
 * Holds one set of text and emoticon sizes, chosen from the pixel size of the display of the first
 * Activity passed in. getInstance builds the object on first use and returns that same object
 * afterwards, ignoring later Activities. The getters only read the sizes fixed by one of the four
 * tier methods.
 */
package com.valnorix.hd.app;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ValnorixFont {
    private static ValnorixFont mFont = null;

    /**
     * Default values; the constructor always calls one tier method, which overwrites all of them.
     */
    private int mLargeSize = 10;
    private int mMiddleSize = 10;
    private int mSmallSize = 10;

    //表情大小
    private int mBiaoqingSize = 32;

    //无表情文字高度
    private int mNoBiaoqingTextHeight = 30;

    private ValnorixFont(Activity context){
        DisplayMetrics dMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

        // The tests run in order, using the current orientation. 720 x 1280 gives 921600, more
        // than 819200, so xlarge; 480 x 800 gives hdpi; 800 x 480 in landscape fails hdpi's height
        // test and becomes mdpi.
        int mWPixels = dMetrics.widthPixels;
        int mHPixels = dMetrics.heightPixels;
        float mDensity = dMetrics.density;

        /*像素总数大于 1280 x 640 为 xlarge
        * 不小于 480 x 800 为 hdpi
        * 不小于 320 x 480 为 mdpi
        * 其余为 ldpi */
        if(mWPixels*mHPixels > 1280*640){
            xlarge();
        }else if(mWPixels > 479 && mHPixels > 799){
            hdpi();
        }else if(mWPixels > 319 && mHPixels >479){
            mdpi();
        } else {
            ldpi();
        }

    }

    /**
     * Not synchronized; the first call fixes the sizes for the rest of the process.
     */
    public static ValnorixFont getInstance(Activity context){
        if(mFont != null){
            return mFont;
        }else{
            mFont = new ValnorixFont(context);
            return mFont != null ?  mFont : null;
        }
    }

    private void xlarge(){
        mLargeSize = 17;
        mMiddleSize = 15;
        mSmallSize = 14;
        mBiaoqingSize = 32;
        mNoBiaoqingTextHeight = 30;
    }

    private void hdpi(){
        mLargeSize  = 24;
        mMiddleSize = 20;
        mSmallSize  = 18;
        mBiaoqingSize = 32;
        mNoBiaoqingTextHeight = 30;
    }

    private void mdpi(){
        mLargeSize = 17;
        mMiddleSize = 16;
        mSmallSize = 12;
        mBiaoqingSize = 24;
        mNoBiaoqingTextHeight = 20;
    }

    private void ldpi(){
        mLargeSize = 17;
        mMiddleSize = 12;
        mSmallSize = 9;
        mBiaoqingSize = 16;
        mNoBiaoqingTextHeight = 15;
    }

    public int getLargeSize() {
        return mLargeSize;
    }

    public int getMiddleSize() {
        return mMiddleSize;
    }

    public int getSmallSize() {
        return mSmallSize;
    }

    public int getBiaoqingSize(){
        return mBiaoqingSize;
    }

    /**
     * Returns the no-emoticon text height, despite the Size in its name.
     */
    public int getNoBiaoqingTextSize(){
        return mNoBiaoqingTextHeight;
    }

}
