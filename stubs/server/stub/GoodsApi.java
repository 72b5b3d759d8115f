// Stand-in for the shop server's goods-detail API: item detail, promotion and coupon claims, comments,
// shows, sizes and specs, pictures, shop intro and hot goods, likes (per user and per device) and
// cart/add. Detail data comes from each goods' entry in seed.json, its sales and its shop's level and
// points from the shop's page (CategoryApi), its promotion's end as the cart has it (OrderState);
// coupon claims go to the user's coupons, likes to ShopState.likes ("device:<token>" for a device),
// cart lines to ShopState.carts.
// Callers hold the ShopState lock.
package stub;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.Api.number;
import static stub.ShopServer.object;
import static stub.ShopState.number;
import static stub.ShopState.text;

final class GoodsApi {

    private static final String[] LEVELS = { "全部", "好评", "中评", "差评" };

    private final ShopState state;
    private final Api api;
    /** The seed's entries of goods by id; goods added later have none. */
    private final Map<String, JSONObject> goodsSeeds = new HashMap<String, JSONObject>();

    @SuppressWarnings("unchecked")
    GoodsApi(ShopState state, Api api) {
        this.state = state;
        this.api = api;
        for (JSONObject o : (List<JSONObject>) state.seed.get("goods")) {
            goodsSeeds.put((String) o.get("goods_id"), o);
        }
    }

    /** The reply for a goods-detail path, or null when the path is not one of them. */
    Reply answer(Req req) {
        switch (req.path) {
        case "item/single":
        case "share/main": return detail(req);
        case "item/single_promotion": return promotion(req);
        case "item/quality_comment_list": return qualityComments(req);
        case "item/comment_list": return comments(req);
        case "item/comment_filter_total": return filterTotals(req);
        case "item/goods_tag": return tags(req);
        case "item/fashion_point": return hotWords(req);
        case "share/pic":
        case "twitter/images": return pictures(req);
        case "share/details": return details(req);
        case "share/specifications": return specs(req);
        case "club/goods_show_list": return shows(req);
        case "shop/intro": return shopIntro(req);
        case "shop/hot": return shopHot(req);
        case "like/add":
        case "like/delete":
        case "like/local_add":
        case "like/local_delete": return like(req);
        case "coupon/thoroughly_apply": return applyCoupon(req);
        case "coupon/batch_thoroughly_apply": return applyCoupons(req);
        case "cart/add": return cartAdd(req);
        default: return null;
        }
    }

    boolean doota(ShopState.Goods g) {
        return "1".equals(seed(g.goodsId).get("is_doota"));
    }

    // ---- item page ----

    @SuppressWarnings("unchecked")
    private Reply detail(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        if (g == null) {
            return Reply.error(404, -1, "goods_not_found", "商品不存在");
        }
        JSONObject data = api.tile(g);
        ShopState.Shop shop = state.shops.get(g.shopId);
        JSONObject promotion = seedObject(g, "promotion");
        long now = System.currentTimeMillis() / 1000;
        if (promotion != null && now < promotionEnd(g)) {
            data.putAll(object("in_activity", 1, "end_time", String.valueOf(promotionEnd(g)), "current_time",
                    String.valueOf(now), "end_time_text", promotion.get("end_text"), "discount", promotion.get("discount")));
        }
        JSONArray comments = seedArray(g, "comments");
        JSONArray treaty = new JSONArray();
        for (Object text : seedArray(g, "treaty")) {
            treaty.add(object("type", "1", "text", text, "img", api.image("treaty_" + treaty.size(), 40, 40)));
        }
        ShopState.User user = api.signedIn(req);
        data.putAll(object("freight", shop == null ? "0" : shop.freight, "sales", String.valueOf(api.category.sales(g)),
                "count_comment", comments.size(), "avg_point", comments.isEmpty() ? "" : String.valueOf(average(comments)),
                "count_shoppingshow", seedArray(g, "shows").size(), "can_shoppingshow", "0",
                "size_type", text(seed(g.goodsId), "size_type"), "is_cosmetic", "0", "is_haitao", 0, "ico_mall", "",
                "repertory", String.valueOf(total(g)), "treaty", treaty, "stock", stock(g),
                "beauty_me", user != null && state.likes(user.userId).contains(g.twitterId)));
        return Reply.json(object("r", r(req), "data", data));
    }

    /** Colour, then size: each value's stock per value of the other, from the seed's colour-by-size table. */
    @SuppressWarnings("unchecked")
    private JSONArray stock(ShopState.Goods g) {
        JSONArray byColor = new JSONArray();
        JSONArray bySize = new JSONArray();
        for (int c = 0; c < g.colors.size(); c++) {
            JSONArray row = new JSONArray();
            for (int s = 0; s < g.sizes.size(); s++) {
                row.add(object("stock_prop", g.colors.get(c) + ";" + g.sizes.get(s), "price", g.price, "stock_number", stockOf(g, c, s)));
            }
            byColor.add(row);
        }
        for (int s = 0; s < g.sizes.size(); s++) {
            JSONArray row = new JSONArray();
            for (int c = 0; c < g.colors.size(); c++) {
                row.add(object("stock_prop", g.colors.get(c) + ";" + g.sizes.get(s), "price", g.price, "stock_number", stockOf(g, c, s)));
            }
            bySize.add(row);
        }
        JSONArray stock = new JSONArray();
        stock.add(object("name", "颜色", "is_show", "1", "value", array(g.colors), "stock", byColor, "color_image", new JSONArray()));
        stock.add(object("name", "尺码", "is_show", "1", "value", array(g.sizes), "stock", bySize, "color_image", new JSONArray()));
        return stock;
    }

    /** Stock of one colour and size: the seed's table, else the goods' whole stock. */
    private int stockOf(ShopState.Goods g, int color, int size) {
        JSONArray table = seedArray(g, "stock_table");
        return table.isEmpty() ? g.stock : ((Number) ((JSONArray) table.get(color)).get(size)).intValue();
    }

    private int total(ShopState.Goods g) {
        int sum = 0;
        for (int c = 0; c < g.colors.size(); c++) {
            for (int s = 0; s < g.sizes.size(); s++) {
                sum += stockOf(g, c, s);
            }
        }
        return g.colors.isEmpty() || g.sizes.isEmpty() ? g.stock : sum;
    }

    @SuppressWarnings("unchecked")
    private Reply promotion(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        JSONObject promotion = g == null ? null : seedObject(g, "promotion");
        JSONArray data = new JSONArray();
        if (promotion != null) {
            ShopState.User user = api.signedIn(req);
            JSONArray applies = new JSONArray();
            for (Object o : (JSONArray) promotion.get("coupons")) {
                JSONObject c = (JSONObject) o;
                applies.add(object("coupon_apply_code", c.get("code"), "credit", c.get("credit"), "threshold", c.get("threshold"),
                        "can_apply_status", couponStatus(user, g, (String) c.get("code"))));
            }
            data.add(object("type", "order-promotion:coupon-apply", "prefix", promotion.get("prefix"),
                    "remark", promotion.get("remark"), "coupon_applys", applies));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** 0 can be claimed, 1 ended, 2 claimed already, 3 can be claimed after login. */
    private int couponStatus(ShopState.User user, ShopState.Goods g, String code) {
        if (System.currentTimeMillis() / 1000 >= promotionEnd(g)) {
            return 1;
        }
        return user == null ? 3 : user.coupons.contains(code) ? 2 : 0;
    }

    /** The end of the goods' promotion, as the cart has it too (OrderState). */
    private long promotionEnd(ShopState.Goods g) {
        return state.orders.promotions.get(g.goodsId).end;
    }

    @SuppressWarnings("unchecked")
    private Reply qualityComments(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("tid"));
        List<JSONObject> best = new ArrayList<JSONObject>();
        for (Object o : g == null ? new JSONArray() : seedArray(g, "comments")) {
            best.add((JSONObject) o);
        }
        best.sort((a, b) -> number(b, "point") - number(a, "point"));
        JSONArray tInfo = new JSONArray();
        for (int i = 0; i < best.size() && i < Math.max(1, number(req.param("limit"), 1)); i++) {
            tInfo.add(comment(g, best.get(i)));
        }
        return Reply.json(object("r", r(req), "data", object("tInfo", tInfo)));
    }

    /** A page of comments (page from 0, "num" a page, 10 by default) at one level: 0 all, 1 points 4-5, 2 points 3, 3 below. */
    @SuppressWarnings("unchecked")
    private Reply comments(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("tid"));
        JSONArray all = g == null ? new JSONArray() : seedArray(g, "comments");
        List<JSONObject> matching = new ArrayList<JSONObject>();
        for (Object o : all) {
            if (level(req.param("filter_point")) == 0 || level(req.param("filter_point")) == level((JSONObject) o)) {
                matching.add((JSONObject) o);
            }
        }
        int num = number(req.param("num"), 10);
        JSONArray page = new JSONArray();
        for (int i = number(req.param("page"), 0) * num; i >= 0 && i < matching.size() && page.size() < num; i++) {
            page.add(comment(g, matching.get(i)));
        }
        return Reply.json(object("r", r(req), "data", object("cInfos", page, "pages", object("totalNum", matching.size()),
                "points", object("avg", all.isEmpty() ? 0 : average(all), "total", String.valueOf(all.size())))));
    }

    private static int level(String filter) {
        return number(filter, 0);
    }

    private static int level(JSONObject comment) {
        int point = number(comment, "point");
        return point >= 4 ? 1 : point == 3 ? 2 : 3;
    }

    private JSONObject comment(ShopState.Goods g, JSONObject c) {
        String nickname = text(c, "nickname");
        return object("content", c.get("content"), "time", c.get("time"), "style", c.get("style"), "level", c.get("point"),
                "twitter_id", g.twitterId, "goods_id", g.goodsId,
                "uInfo", object("nickname", nickname, "avatar_a", api.image("avatar_" + Integer.toHexString(nickname.hashCode()), 60, 60)));
    }

    @SuppressWarnings("unchecked")
    private Reply filterTotals(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("tid"));
        int[] totals = new int[LEVELS.length];
        for (Object o : g == null ? new JSONArray() : seedArray(g, "comments")) {
            totals[0]++;
            totals[level((JSONObject) o)]++;
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < LEVELS.length; i++) {
            data.add(object("key", String.valueOf(i), "total", String.valueOf(totals[i]), "name", LEVELS[i]));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    @SuppressWarnings("unchecked")
    private Reply tags(Req req) {
        ShopState.Goods g = state.goods.get(req.param("goods_id"));
        JSONArray info = new JSONArray();
        int total = 0;
        for (Object o : g == null ? new JSONArray() : seedArray(g, "tags")) {
            JSONObject t = (JSONObject) o;
            total += number(t, "count");
            info.add(object("tag_id", String.valueOf(info.size() + 1), "content", t.get("content"), "tag_count", String.valueOf(t.get("count"))));
        }
        return Reply.json(object("r", r(req), "data", object("tInfos", object("total_tags", String.valueOf(total), "tags_info", info))));
    }

    @SuppressWarnings("unchecked")
    private Reply hotWords(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("tid"));
        JSONArray data = new JSONArray();
        for (Object word : g == null ? new JSONArray() : seedArray(g, "hot_words")) {
            try {
                data.add(object("tag_name", word, "link", api.topicLink(g.category, (String) word)));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** The goods' pictures besides the main one. */
    @SuppressWarnings("unchecked")
    private Reply pictures(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        JSONArray data = new JSONArray();
        for (Object o : g == null ? new JSONArray() : seedArray(g, "pictures")) {
            JSONObject p = (JSONObject) o;
            data.add(object("pic_url", api.image(text(p, "image"), number(p, "width"), number(p, "height")),
                    "pic_width", number(p, "width"), "pic_height", number(p, "height")));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** Detail blocks (a picture's "html" is its address) and the size table with its notes. */
    @SuppressWarnings("unchecked")
    private Reply details(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        if (g == null) {
            return Reply.error(404, -1, "goods_not_found", "商品不存在");
        }
        JSONArray detail = new JSONArray();
        for (Object o : seedArray(g, "details")) {
            JSONObject block = (JSONObject) o;
            JSONArray content = new JSONArray();
            for (Object item : (JSONArray) block.get("content")) {
                JSONObject c = (JSONObject) item;
                boolean picture = "img".equals(c.get("type"));
                content.add(object("type", c.get("type"), "html", picture ? api.image(text(c, "image"), number(c, "width"), number(c, "height")) : c.get("html"),
                        "width", number(c, "width"), "height", number(c, "height")));
            }
            detail.add(object("title", block.get("title"), "content", content));
        }
        JSONObject table = seedObject(g, "size_table");
        JSONObject data = object("detail", detail);
        if (table != null) {
            JSONArray notes = new JSONArray();
            for (Object note : (JSONArray) table.get("notes")) {
                notes.add(object("type", "text", "html", note));
            }
            data.putAll(object("size", array(g.sizes), "size_data", object("head", table.get("head"), "data", table.get("rows")),
                    "size_detail", notes));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    private Reply specs(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        return Reply.json(object("r", r(req), "data", g == null ? new JSONArray() : seedArray(g, "specs")));
    }

    /** A page of buyers' shows (page from 0, "num" a page). */
    @SuppressWarnings("unchecked")
    private Reply shows(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("tid"));
        JSONArray all = g == null ? new JSONArray() : seedArray(g, "shows");
        int num = number(req.param("num"), 5);
        JSONArray page = new JSONArray();
        for (int i = number(req.param("page"), 0) * num; i >= 0 && i < all.size() && page.size() < num; i++) {
            JSONObject s = (JSONObject) all.get(i);
            JSONArray pics = new JSONArray();
            for (Object pic : (JSONArray) s.get("pics")) {
                pics.add(object("g_show_pic", api.image((String) pic, 160, 160), "pic_url", api.image((String) pic, 480, 480),
                        "n_pic_width", 480, "n_pic_height", 480));
            }
            page.add(object("uinfo", object("nickname", s.get("nickname"), "avatar_a", api.image("avatar_show_" + i, 60, 60)),
                    "pinfo", pics, "article_htmlcontent", s.get("text"), "article_create_time", s.get("time"),
                    "article_id", g.twitterId + "-" + i));
        }
        return Reply.json(object("r", r(req), "data", object("aInfo", page, "pages", object("totalNum", all.size()))));
    }

    // ---- shop block ----

    @SuppressWarnings("unchecked")
    private Reply shopIntro(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        ShopState.Shop shop = g == null ? null : state.shops.get(g.shopId);
        if (shop == null) {
            return Reply.error(404, -1, "shop_not_found", "店铺不存在");
        }
        JSONObject page = api.category.page(shop.shopId);
        return Reply.json(object("r", r(req), "data", object("shop_id", shop.shopId, "shop_nick", shop.name,
                "shop_level", number(page, "level"), "points", page.get("points"), "haitao_url", "")));
    }

    /** Up to four other goods of the item's shop, each carrying the shop's goods count. */
    @SuppressWarnings("unchecked")
    private Reply shopHot(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitter_id"));
        List<ShopState.Goods> others = g == null ? new ArrayList<ShopState.Goods>() : api.category.goodsOf(g.shopId, "sale_num");
        JSONArray data = new JSONArray();
        for (ShopState.Goods other : others) {
            if (other != g && data.size() < 4) {
                data.add(api.tile(other));
                ((JSONObject) data.get(data.size() - 1)).put("goods_num", String.valueOf(others.size()));
            }
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    // ---- likes ----

    /** like/add and like/delete for the signed-in user; like/local_* for the device token. */
    private Reply like(Req req) {
        ShopState.Goods g = state.goodsByTwitter(req.param("twitterId"));
        if (g == null) {
            return Reply.error(404, -1, "goods_not_found", "商品不存在");
        }
        boolean local = req.path.startsWith("like/local_");
        ShopState.User user = api.signedIn(req);
        if (!local && user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        String owner = local ? "device:" + req.token() : user.userId;
        Set<String> liked = state.likes.computeIfAbsent(owner, k -> new LinkedHashSet<String>());
        if (req.path.endsWith("add")) {
            liked.add(g.twitterId);
        } else {
            liked.remove(g.twitterId);
        }
        return Reply.json(object("status", 1, "count_like", state.likeCount(g), "r", r(req)));
    }

    // ---- coupons ----

    private Reply applyCoupon(Req req) {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        JSONObject result = claim(user, req.param("coupon_apply_code"));
        if (number(result, "code") == 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            ((JSONObject) result.get("data")).put("coupon_valid_time_range", object("start_time", format.format(new Date(now)),
                    "expire_time", format.format(new Date(now + 7 * 24 * 3600 * 1000L))));
        }
        return Reply.json(object("r", r(req), "data", result));
    }

    /** Claims each coupon_apply_codes[i]; the reply keys each code's result by the code. */
    @SuppressWarnings("unchecked")
    private Reply applyCoupons(Req req) {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        JSONObject data = new JSONObject();
        for (int i = 0; req.params.containsKey("coupon_apply_codes[" + i + "]"); i++) {
            String code = req.param("coupon_apply_codes[" + i + "]");
            data.put(code, claim(user, code));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** {code, message, data{can_apply_status, apply_times}}: code 0 claimed now, 1 no such coupon or ended, 2 claimed before. */
    private JSONObject claim(ShopState.User user, String code) {
        for (ShopState.Goods g : state.goods.values()) {
            if (promotionCoupon(g, code) != null) {
                int status = couponStatus(user, g, code);
                if (status != 0) {
                    return object("code", status, "message", status == 1 ? "优惠券已领完" : "您已领取过该优惠券",
                            "data", object("can_apply_status", status, "apply_times", 0));
                }
                user.coupons.add(code);
                return object("code", 0, "message", "领取成功", "data", object("can_apply_status", 2, "apply_times", 1));
            }
        }
        return object("code", 1, "message", "优惠券不存在", "data", object("can_apply_status", 1, "apply_times", 0));
    }

    /** The coupon of this code in the goods' promotion (seed "promotion"), or null. */
    JSONObject promotionCoupon(ShopState.Goods g, String code) {
        JSONObject promotion = seedObject(g, "promotion");
        for (Object o : promotion == null ? new JSONArray() : (JSONArray) promotion.get("coupons")) {
            if (code.equals(((JSONObject) o).get("code"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    // ---- cart ----

    /** Adds amount pieces of one colour and size ("name__value") to the cart, within that combination's stock. */
    private Reply cartAdd(Req req) {
        ShopState.Goods g = state.goods.get(req.param("goods_id"));
        if (g == null) {
            return Reply.error(404, -1, "商品不存在", "商品不存在");
        }
        String color = value(req.param("color"));
        String size = value(req.param("size"));
        int c = g.colors.indexOf(color);
        int s = g.sizes.indexOf(size);
        int amount = number(req.param("amount"), 0);
        if (c < 0 || s < 0 || amount < 1) {
            return Reply.error(400, -1, "请选择商品的颜色和尺码", "属性无效");
        }
        String owner = state.cartOwner(req.token());
        ShopState.CartLine same = null;
        for (ShopState.CartLine line : state.cartOf(req.token())) {
            if (line.goodsId.equals(g.goodsId) && line.color.equals(color) && line.size.equals(size)) {
                same = line;
            }
        }
        if (amount + (same == null ? 0 : same.amount) > stockOf(g, c, s)) {
            return Reply.error(400, -1, "库存不足，当前库存" + stockOf(g, c, s) + "件", "库存不足");
        }
        if (same != null) {
            same.amount += amount;
        } else {
            state.addLine(owner, g.goodsId, amount);
            same = state.carts.get(owner).get(state.carts.get(owner).size() - 1);
            same.color = color;
            same.size = size;
        }
        return Reply.json(object("r", r(req), "data", object("code", "0", "info", object("msg", "已加入购物车"))));
    }

    private static String value(String property) {
        int split = property.indexOf("__");
        return split < 0 ? "" : property.substring(split + 2);
    }

    // ---- helpers ----

    private String r(Req req) {
        return state.nextR(req.path);
    }

    /** The seed's entry of a goods (goods added later have none: an empty one). */
    JSONObject seed(String goodsId) {
        JSONObject seed = goodsSeeds.get(goodsId);
        return seed == null ? new JSONObject() : seed;
    }

    private JSONObject seedObject(ShopState.Goods g, String key) {
        return (JSONObject) seed(g.goodsId).get(key);
    }

    private JSONArray seedArray(ShopState.Goods g, String key) {
        Object v = seed(g.goodsId).get(key);
        return v == null ? new JSONArray() : (JSONArray) v;
    }

    @SuppressWarnings("unchecked")
    private static JSONArray array(List<String> values) {
        JSONArray array = new JSONArray();
        array.addAll(values);
        return array;
    }

    /** The comments' average point, to one decimal. */
    private static double average(JSONArray comments) {
        double sum = 0;
        for (Object o : comments) {
            sum += number((JSONObject) o, "point");
        }
        return Math.round(sum * 10 / comments.size()) / 10.0;
    }
}
