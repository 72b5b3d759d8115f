/*
 * Helpers for app markets. One reads an integer channel code from the manifest meta-data, one
 * checks whether any activity handles a market details link for this package, and one opens that
 * link. When the channel code is in the map, the link is sent to that channel's market package;
 * otherwise the user picks a market from a chooser.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 渠道相关判断
 */
public class ChannelUtil {
    
    /**
     * Maps a channel code to a market package name and is filled once by the static block; keys
     * must match the decimal string that getChannelCode returns.
     */
    private static Map<String,String> mQudaoMap = new HashMap<String, String>();
    
    static{
        mQudaoMap.put("10121", "com.tencent.android.qqdownloader");
        mQudaoMap.put("10112", "cn.goapk.market");
        mQudaoMap.put("10009", "com.baidu.appsearch");
        mQudaoMap.put("10140", "com.wandoujia.phoenix2");
        mQudaoMap.put("10003", "com.dragon.android.pandaspace");
        mQudaoMap.put("11601", "com.qihoo.appstore");
        mQudaoMap.put("12701", "com.xiaomi.market");
        mQudaoMap.put("14401", "com.nduoa.nmarket");
        mQudaoMap.put("11701", "com.yingyonghui.market");
    };

    /**
     * 得到Manifest中的渠道号的值
     */
    public static String getChannelCode(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Concatenating with "" turns the int into its decimal string; a missing key yields 0
            // and so "0", and missing meta-data throws inside the try, which returns null.
            return "" + info.metaData.getInt("CLIENT_CODE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** 检测设备是否存在应用市场 */
    public static boolean existsMarket(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(marketIntent, 1);
        // True only when at least one activity resolves the market link.
        if (infos == null || infos.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 设置market评分&评论
     */
    public static void openMarketForReviews(Context context) {

        String dialogTitle = "请选择应用市场";
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            // A null or unmapped code is not a key in the map, so it falls through to the chooser.
            String channel_code = getChannelCode(context);
            if (mQudaoMap.containsKey(channel_code)) {
                // The link is pinned to that market; if the package cannot take it, startActivity
                // throws and the catch retries with a chooser.
                marketIntent.setPackage(mQudaoMap.get(channel_code));
            } else {
                marketIntent = Intent.createChooser(marketIntent, dialogTitle);
            }
            context.startActivity(marketIntent);

        } catch (Exception e) {
            // The fallback always uses a chooser, and if that fails too, nothing happens.
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                marketIntent = Intent.createChooser(marketIntent, dialogTitle);
                context.startActivity(marketIntent);
            } catch (Exception ex) {
            }
        }
    }
}
