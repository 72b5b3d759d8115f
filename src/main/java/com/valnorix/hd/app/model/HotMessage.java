/*
 * Models one feed post with its counters, author, picture variants, goods, pricing, shelf state,
 * shop and group-buy data. The static builder reads each field from a json-simple JSONObject
 * through JSonUtils. It hands nested objects to the Author, Goods, Source, Audio, GoodsProperty
 * and HMark builders, and it stamps local_time from the device clock rather than from the payload.
 * Several server flags are kept as strings and read through small predicates that test for "1" or
 * "0". Hot keywords are filled by a separate buildHotWord call on an already built instance, which
 * also sets isSetHotWord.
 */
package com.valnorix.hd.app.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 帖子模型
 */
public class HotMessage {

    /**
     * 处理条件
     */
    public String d_r;

    /**
     * 帖子id
     */
    public String twitter_id = null;

    /**
     * 发表时间
     */
    public String twitter_create_time = null;

    /**
     * 用户id
     */
    public String twitter_author_uid = null;

    /**
     * 发表商品id
     */
    public String twitter_goods_id = null;

    /**
     * 店铺id
     */
    public String shop_id;

    /**
     * 赞次数
     */
    public int count_like = 0;

    /**
     * 回复次数
     */
    public int count_reply = 0;

    /**
     * 转发次数
     */
    public int count_forward = 0;

    /**
     * 评论次数
     */
    public int count_comment = 0;

    /**
     * 口碑次数
     */
    public int count_koubei = 0;

    /**
     * alt_key
     */
    public String alert_key = "";
	
	/**
	 * 逛街次数
	 */
    public int count_shoppingshow = 0;

    /**
     * 	可被逛街标志
     */
    public String can_shoppingshow;

    /**
     * 授权信息
     */
    public Author author = null;

    /**
     * 图片
     */
    public String pic_url = null;

    /**
     * 图片宽度
     */
    public int pic_width = 0;

    /**
     * 图片高度
     */
    public int pic_height = 0;

    /**
     * 图片缩量图
     */
    public String pic_url_j = null;

    /**
     * 图片缩量图
     */
    public String pic_url_q = null;

    /**
     * 图片缩量图
     */
    public String pic_url_o = null;

    public String pic_url_z = null;

    /**
     * 图片缩量图
     */
    public String y_pic_url = null;

    /**
     * 多图个数
     */
    public int count_images;

    /**
     * 商品
     */
    public Goods goods = null;

    /**
     * 内容
     */
    public String content = null;

    /**
     * 来源码
     */
    public String source_code = null;

    /**
     * 是否自己的帖子
     */
    public boolean beauty_me = false;

    /**
     * 来源
     */
    public Source source = null;

    /**
     * 下划线
     */
    public String remark = "";

    /**
     * 地图ttid
     */
    public String ttid = "";

    /**
     * 具体某一项，多余字段
     */
    public String r = null;

    /**
     * 数据是否完整
     */
    public boolean isFullData = false;

    /**
     * 热帖关键字集合，包含标签关键字(name)和url(link)及所占百分比(hot)
     */
    public List<HotWord> listHotWord = null;

    /**
     * 是否包含热帖关键字
     */
    public boolean isSetHotWord = false;

    /**
     * 是否包含店铺信息
     */
    public boolean isSetShopIntro = false;

    /**
     * 店铺信息，包含店铺名字，开店天数，销量，描述相符，宝贝满意,服务态度，物流服务，本店积分和店铺商品数量
     */
    public ShopIntro shopIntro;


    /**
     * 淘宝天下数据（Y图）跳转连接
     */
    public String direct_open_url;
    public String direct_open_title;

    /**
     * 用于动态详情页的实时r 用于收藏
     */
    public String R;

    public String title = "";//无用

    public String goods_title;// 商品title

    public String goods_desc;// 商品desc

    public String choise_desc;// 推荐文案

    /**
     * 是否是自建口碑
     */
    public String is_doota;

    public int is_haitao;//是否是海淘

    /**
     * Only the exact string "1" counts. A null or any other value of is_doota gives false, because
     * the constant is the receiver of equals.
     */
    public boolean isDoota() {
        return "1".equals(is_doota);
    }

    /**
     * Compares the integer flag, so any value other than 1 means false.
     */
    public boolean isHaiTao() {
        return 1 == is_haitao;
    }

    /**
     * 是否是美妆口碑
     */
    private String is_cosmetic;

    /**
     * Applies the same "1" test as isDoota to the private is_cosmetic flag, which only builder
     * assigns.
     */
    public boolean isCosmetic() {
        return "1".equals(is_cosmetic);
    }

    /**
     * 是否显示口碑条目
     */
    private String is_display_koubei;

    /**
     * True only when the private is_display_koubei flag set by builder is exactly "1".
     */
    public boolean isDiplayKouBei() {
        return "1".equals(is_display_koubei);
    }

    /**
     * 口碑价格
     * int 可能不存在
     */
    public String price;
    public String price_max; // 商品最大价格

    /**
     * 口碑原始价格
     * int 可能不存在
     */
    public String original_price;
    public String original_price_max; //商品最大原价格
    public String discount;//商品折扣

    public int show_type; //0是正常类型，1是时间轴类型，2是商品未过期货主端提醒类型，3是商品过期货主端提醒类型，4是我的收藏帖子是否无效提醒,5是空白页

    /**
     * 商品是否在上架状态，"1"==is_doota ? "0" != on_shelf  ： "0" == on_shelf
     * string
     */
    private String shelf;
    public String freight; //商品邮费
    public String sales; //商品销量
    public String ico_mall; // 美丽说商城标志
    public String end_time; //距离口碑关闭时间
    public String current_time; //当前时间
    /**
     * Seconds since device boot, captured when builder ran rather than read from the JSON.
     * elapsedRealtime keeps counting through sleep and restarts from zero after a reboot, so this
     * value is comparable only with readings taken since the same boot.
     */
    public long local_time; //0用户本地时间
    /**
     * Built by getStringList. Each map holds the keys type, text and img, and the list is empty
     * rather than null when the payload has no treaty array.
     */
    public List<Map<String,String>> treatys; //商品协议

    public String buyer_verify;//身份验证
    public String praise_rate;//好评率
    public String promote_desc;//物流描述
    public String service_init;//发货时间
    /**
     * This is the only field in the class with a Gson name. builder does not assign it, so it gets
     * a value from Gson deserialization or from direct assignment.
     */
    @SerializedName("service_type")
    public String service_type;//发票
    public String repertory;//库存


    public String size_type;//服装尺码类型
    /**
     * Stays null when the payload has no h_mark array; otherwise holds one HMark per non-null
     * entry.
     */
    public List<HMark> marks;//口碑水印

    /**
     * Paired with sizeProperty: builder sets both together or neither.
     */
    public GoodsProperty colorProperty;
    public GoodsProperty sizeProperty;
    public String avg_point;//商品5星渲染比例
    public int in_activity;//0表示不是，1表示是活动
    public String goods_num;//口碑点击数
    public Audio audio;// 语音评论

    public String platform_type; //平台类型
    public int stats_switch;  //统计开关 0表示关闭  1表示打开
    public String currency;  //支持币种
    public String usd_price;  //商品美元价
    public String tax;
    public String service_url; //商品服务的H5协议
    public String end_time_text;//预热中展示的倒计时

    public String im_url;
    public String im_channel;
    /**
     * Read from the article_id key. A non-empty value alone makes isShoppingShow true.
     */
    public String articleId;

    /**
     * Example: count_shoppingshow 0, can_shoppingshow "0" and articleId null give false. Changing
     * only the count to 3 gives true.
     */
    public boolean isShoppingShow() {
        // can_shoppingshow is only read when count_shoppingshow is 0; the constant comes first so a
        // missing field reads as false.
        return count_shoppingshow != 0 || "1".equals(can_shoppingshow) || !TextUtils.isEmpty(articleId);
    }

    /**
     * The meaning of shelf flips with is_doota: for self-built items anything but "0" is on shelf,
     * and for the rest only "0" is. Example: is_doota "1" with shelf null gives true, while
     * is_doota null with shelf null gives false. Both branches overwrite the initial true.
     */
    public boolean isOnShelf() {
        boolean bReturn = true;
        if ("1".equals(is_doota)) {
            bReturn = !"0".equals(shelf);
        } else {
            bReturn = "0".equals(shelf);
        }
        return bReturn;
    }

    /**
     * True only for show_type 1. Every other code listed on show_type gives false.
     */
    public boolean isTimeTile() {
    	return show_type == 1;
    }

    /***************** 拼团  start **********************/
    private int is_groupon_goods;  //是否是拼团商品

    /**
     * @return 是否是拼团商品（is_groupon_goods 为 1）
     */
    public boolean isGrouponGoods() {
        return is_groupon_goods == 1;
    }

    public int groupon_status; // 0未开团，1预热中，2进行中

    public long groupon_start_time; //拼团开始时间

    public long groupon_preHeat_gap; //未开团状态下 距离预热的时间

    /***************** 拼团  end **********************/


    /**
     * 构建twitter
     *
     * @param obj
     * @return
     */
    public static HotMessage builder(JSONObject obj) {
        // A null object gives a null message, so callers must check the result before use.
        if (obj == null) {
            return null;
        }
        HotMessage message = new HotMessage();

        message.d_r = JSonUtils.getString(obj, "d_r");

        message.twitter_id = JSonUtils.getString(obj, "twitter_id");

        message.twitter_create_time = JSonUtils.getString(obj, "twitter_create_time");

        message.twitter_author_uid = JSonUtils.getString(obj, "twitter_author_uid");

        message.twitter_goods_id = JSonUtils.getString(obj, "twitter_goods_id");

        message.shop_id = JSonUtils.getString(obj, "shop_id");

        message.count_like = JSonUtils.getInt(obj, "count_like");

        message.count_reply = JSonUtils.getInt(obj, "count_reply");

        message.count_comment = JSonUtils.getInt(obj, "count_comment");

        message.count_koubei = JSonUtils.getInt(obj, "count_koubei");

        message.count_forward = JSonUtils.getInt(obj, "count_forward");

        message.count_images = JSonUtils.getInt(obj, "count_images");

        message.author = Author.builder(JSonUtils.getJSonObject(obj, "author"));

        message.pic_url = JSonUtils.getString(obj, "pic_url");

        message.pic_width = JSonUtils.getInt(obj, "pic_width");

        message.pic_height = JSonUtils.getInt(obj, "pic_height");

        message.goods = Goods.builder(JSonUtils.getJSonObject(obj, "goods"));

        // The JSON keys put the size letter first (q_pic_url), while the fields put it last
        // (pic_url_q).
        message.pic_url_q = JSonUtils.getString(obj, "q_pic_url");

        message.pic_url_j = JSonUtils.getString(obj, "j_pic_url");

        message.pic_url_o = JSonUtils.getString(obj, "o_pic_url");

        message.pic_url_z = JSonUtils.getString(obj, "z_pic_url");

        message.y_pic_url = JSonUtils.getString(obj, "y_pic_url");

        message.direct_open_url = JSonUtils.getString(obj, "direct_open_url");

        message.direct_open_title = JSonUtils.getString(obj, "direct_open_title");

        message.source = Source.builder(JSonUtils.getJSonObject(obj, "source"));

        String mcontent = JSonUtils.getString(obj, "content");

        // content stays null when the raw value is null or zero-length. Otherwise the key is read
        // a second time and passed through StringUtils.convertSpeicalString before being stored.
        if (!TextUtils.isEmpty(mcontent)) {

            message.content = StringUtils.convertSpeicalString(JSonUtils.getString(obj, "content"));
        }

        message.source_code = JSonUtils.getString(obj, "source_code");

        message.beauty_me = JSonUtils.getBoolean(obj, "beauty_me");

        message.title = JSonUtils.getString(obj, "title");

        message.remark = JSonUtils.getString(obj, "remark");

        message.show_type = JSonUtils.getInt(obj, "show_type");

        message.ttid = JSonUtils.getString(obj, "ttid");

        message.r = JSonUtils.getString(obj, "r");

        // R starts as a copy of r. Because they are separate fields, assigning either one later
        // leaves the other unchanged.
        message.R = message.r;

        JSONObject audio = JSonUtils.getJSonObject(obj, "audio");
        message.audio = Audio.builder(audio);

        message.is_doota = JSonUtils.getString(obj, "is_doota");

        message.price = JSonUtils.getString(obj, "price");

        message.price_max = JSonUtils.getString(obj, "price_max");

        message.in_activity = JSonUtils.getInt(obj, "in_activity");

        message.original_price = JSonUtils.getString(obj, "original_price");

        message.original_price_max = JSonUtils.getString(obj, "original_price_max");

        message.discount = JSonUtils.getString(obj, "discount");

        message.choise_desc = JSonUtils.getString(obj, "choise_desc");

        message.goods_title = JSonUtils.getString(obj, "goods_title");

        message.goods_desc = JSonUtils.getString(obj, "goods_desc");

        message.freight = JSonUtils.getString(obj, "freight");

        message.sales = JSonUtils.getString(obj, "sales");

        message.shelf = JSonUtils.getString(obj, "shelf");

        message.ico_mall = JSonUtils.getString(obj, "ico_mall");//美丽说商城标志

        message.end_time = JSonUtils.getString(obj, "end_time");

        message.current_time = JSonUtils.getString(obj, "current_time");

        // Integer division drops the milliseconds; for example, 125900 ms becomes 125.
        message.local_time = SystemClock.elapsedRealtime() / 1000; // 开机以来经过的秒数

        message.buyer_verify = JSonUtils.getString(obj, "buyer_verify");//身份验证

        //遍历treaty json 数组
        message.treatys = getStringList(obj, "treaty");

        message.praise_rate = JSonUtils.getString(obj, "praise_rate");//好评率

        message.promote_desc = JSonUtils.getString(obj, "promote_desc");//物流描述

        message.service_init = JSonUtils.getString(obj, "service_init");//发货时间

        message.repertory = JSonUtils.getString(obj, "repertory");//库存

        message.size_type = JSonUtils.getString(obj, "size_type");//服装尺码类型

        message.is_cosmetic = JSonUtils.getString(obj, "is_cosmetic");

		message.is_display_koubei = JSonUtils.getString(obj, "is_display_koubei");
		
        message.count_shoppingshow = JSonUtils.getInt(obj,"count_shoppingshow");
        message.can_shoppingshow = JSonUtils.getString(obj,"can_shoppingshow");
        message.im_url = JSonUtils.getString(obj, "im_url");
        message.articleId = JSonUtils.getString(obj, "article_id");
        message.alert_key = JSonUtils.getString(obj, "alert_key");

        //处理色系和尺码
        final JSONArray stockObj = JSonUtils.getJSonArray(obj, "stock");
        // The stock array is taken as [color, size]. Only its first two parsed entries are kept,
        // and both properties stay unset when GoodsProperty.builderList yields fewer than two.
        if (stockObj != null) {
            List<GoodsProperty> list = GoodsProperty.builderList(stockObj);
            if (list.size() >= 2) {
                message.colorProperty = list.get(0);
                message.sizeProperty = list.get(1);
            }
        }

        //处理口碑水印
        final JSONArray markObj = JSonUtils.getJSonArray(obj, "h_mark");

        // Each element is cast to JSONObject, so a non-object element throws ClassCastException
        // out of builder. A null element casts without error, HMark.builder returns null for it,
        // and it is skipped.
        if (markObj != null) {
            message.marks = new ArrayList<HMark>();
            for (Object o : markObj) {
                JSONObject jo = (JSONObject) o;
                HMark mark = HMark.builder(jo);
                if (mark != null) {
                    message.marks.add(mark);
                }
            }
        }

        message.avg_point = JSonUtils.getString(obj, "avg_point");

        message.goods_num = JSonUtils.getString(obj, "goods_num");

        message.is_haitao = JSonUtils.getInt(obj, "is_haitao");

        message.currency = JSonUtils.getString(obj, "currency"); //币种
        message.usd_price = JSonUtils.getString(obj, "usd_price"); //商品美元价
        message.platform_type = JSonUtils.getString(obj, "platform_type");//平台类型

        message.stats_switch = JSonUtils.getInt(obj, "stats_switch"); //统计开关 0表示关闭 1表示打开
        message.tax = JSonUtils.getString(obj, "tax");
        message.service_url = JSonUtils.getString(obj, "service_url"); //商品服务的H5协议

        message.end_time_text = JSonUtils.getString(obj, "end_time_text"); //预热中展示的小时数

        /*****************拼团相关********************/
        message.groupon_start_time = JSonUtils.getLong(obj, "groupon_start_time");

        message.is_groupon_goods = JSonUtils.getInt(obj, "is_groupon_goods");

        message.groupon_status = JSonUtils.getInt(obj, "groupon_status");

        message.groupon_preHeat_gap = JSonUtils.getLong(obj, "groupon_preHeat_gap");
        /*****************************************/

        return message;
    }

    /**
     * One watermark badge for a post image. Every field, including width and height, is kept as
     * the string read from JSON, so any numeric use needs a conversion.
     */
    public static class HMark {
        //标签id，必选， 0：缺货标签 1：活动标签 11: 折 12: 券 21：滞销商品 22：断码商品 23：新品
        public String mark_id;

        //水印位置，可选，0,1 左下，右上，无该字段不绘制
        public String order;

        //标签url，必选
        public String img_url;

        //标签宽，必选
        public String img_width;

        //标签高，必选
        public String img_height;


        /**
         * Returns null for a null object, which is why builder filters out nulls when filling
         * marks.
         */
        public static HMark builder(JSONObject obj) {
            HMark mark = null;
            if (obj != null) {
                mark = new HMark();
                mark.mark_id = JSonUtils.getString(obj, "mark_id");
                mark.order = JSonUtils.getString(obj, "order");
                mark.img_url = JSonUtils.getString(obj, "img_url");
                mark.img_width = JSonUtils.getString(obj, "img_width");
                mark.img_height = JSonUtils.getString(obj, "img_height");
            }
            return mark;
        }

    }

    /**
     * Turns an array of objects into maps with exactly the keys type, text and img, in array
     * order. A null object or a missing key gives an empty list rather than null. Each element is
     * cast to JSONObject once per key, so a non-object element throws ClassCastException.
     */
    private static List<Map<String, String>> getStringList(JSONObject obj, String propname) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if (obj == null || !obj.containsKey(propname)) return list;
        JSONArray ja = JSonUtils.getJSonArray(obj, propname);
        for (int i = 0; i < ja.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", JSonUtils.getString((JSONObject) ja.get(i), "type"));
            map.put("text", JSonUtils.getString((JSONObject) ja.get(i), "text"));
            map.put("img", JSonUtils.getString((JSONObject) ja.get(i), "img"));
            list.add(map);
        }
        return list;
    }

    /**
     * Replaces the contents of listHotWord in place, creating the list on first use, with one
     * HotWord per element built from the tag_name and link keys. Every item gets the same r, and
     * hot and method keep their defaults. A null or empty array leaves the list as it was,
     * possibly null or holding earlier words, yet isSetHotWord still becomes true, so the flag
     * records that the call was made, not that words exist.
     */
    public void buildHotWord(JSONArray array, String r) {
        if (array != null && array.size() > 0) {
            if (listHotWord == null) {
                listHotWord = new ArrayList<HotWord>();
            }
            listHotWord.clear();
            for (Object json : array) {
                final HotWord item = new HotWord();
                item.name = JSonUtils.getString((JSONObject) json, "tag_name");
                item.link = JSonUtils.getString((JSONObject) json, "link");
                item.r = r;
                listHotWord.add(item);
            }
        }
        isSetHotWord = true;
    }

}
