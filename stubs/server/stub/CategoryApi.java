// Stand-in for the shop server's category, search and shop-page API: category roots, top words and
// trees ("navigation" in seed.json), search over the goods titles, and the shop page ("shop_pages":
// info, campaigns, coupons, custom module, goods under the sort asked), with follows and coupon
// claims kept per user. Replies are computed from the request and the state; callers hold the
// ShopState lock.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

final class CategoryApi {

    private final ShopState state;
    private final Api api;
    private final String base;
    private final JSONObject navigation;
    final Map<String, JSONObject> pages = new LinkedHashMap<String, JSONObject>();
    /** Per goods id: on-shelf time and sales, for the shop's sorts. */
    private final Map<String, JSONObject> facts = new HashMap<String, JSONObject>();
    /** Per user id: the shops followed. */
    final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    /** Per coupon code: how many were claimed. */
    private final Map<String, Integer> claimed = new HashMap<String, Integer>();

    @SuppressWarnings("unchecked")
    CategoryApi(ShopState state, Api api, String base) {
        this.state = state;
        this.api = api;
        this.base = base;
        navigation = (JSONObject) state.seed.get("navigation");
        for (JSONObject page : (List<JSONObject>) state.seed.get("shop_pages")) {
            pages.put((String) page.get("shop_id"), page);
            for (JSONObject fact : (List<JSONObject>) page.get("goods")) {
                facts.put((String) fact.get("goods_id"), fact);
            }
        }
    }

    // ---- category tab ----

    /** The category roots ("roots") or the recommended words ("top_words"). */
    @SuppressWarnings("unchecked")
    Reply words(Req req, String key) {
        JSONArray data = new JSONArray();
        for (JSONObject word : (List<JSONObject>) navigation.get(key)) {
            data.add(word(word));
        }
        return reply(req, data);
    }

    /** The groups of one root (nid): each an info and its children. */
    @SuppressWarnings("unchecked")
    Reply tree(Req req) {
        for (JSONObject root : (List<JSONObject>) navigation.get("roots")) {
            if (req.param("nid").equals(root.get("nid"))) {
                JSONArray data = new JSONArray();
                for (JSONObject group : (List<JSONObject>) root.get("groups")) {
                    JSONArray children = new JSONArray();
                    for (JSONObject child : (List<JSONObject>) group.get("children")) {
                        children.add(object("info", word(child)));
                    }
                    data.add(object("info", word(group), "children", children));
                }
                return reply(req, data);
            }
        }
        return Reply.error(400, -1, "invalid_nid", "分类不存在");
    }

    private JSONObject word(JSONObject seed) {
        JSONObject word = object("word_name", seed.get("word_name"), "pic", api.image((String) seed.get("pic"), 120, 120));
        for (String key : new String[] { "nid", "english_name" }) {
            if (seed.containsKey(key)) {
                word.put(key, seed.get(key));
            }
        }
        return word;
    }

    /** Goods whose title holds the keyword, a page at a time. */
    Reply search(Req req) {
        List<ShopState.Goods> found = new ArrayList<ShopState.Goods>();
        for (ShopState.Goods g : state.goods.values()) {
            if (g.title.contains(req.param("keyword"))) {
                found.add(g);
            }
        }
        return page(req, found);
    }

    // ---- shop page ----

    @SuppressWarnings("unchecked")
    Reply shopInfo(Req req) {
        ShopState.Shop shop = state.shops.get(req.param("shop_id"));
        JSONObject page = pages.get(req.param("shop_id"));
        if (shop == null || page == null) {
            return Reply.error(400, -1, "invalid_shop", "店铺不存在");
        }
        JSONObject data = object("shop_id", shop.shopId, "shop_nick", shop.name, "shop_level", page.get("level"),
                "shop_face_img", api.image((String) page.get("face"), 120, 120),
                "shop_focus_img", api.image((String) page.get("focus"), 640, 240),
                "points", page.get("points"), "im_channel", page.get("im_channel"), "qq", page.get("qq"),
                "im_url", "1".equals(page.get("im_channel")) ? base + "im/wap?shop_id=" + shop.shopId : "",
                "following", followed(req).contains(shop.shopId) ? "1" : "0");
        return reply(req, data);
    }

    Reply campaigns(Req req) {
        JSONObject page = pages.get(req.param("shop_id"));
        return reply(req, page == null ? new JSONArray() : page.get("campaigns"));
    }

    /** The shop's coupons: can_apply_status 0 can be claimed, 1 all claimed, 2 claimed by this user. */
    @SuppressWarnings("unchecked")
    Reply coupons(Req req) {
        JSONArray data = new JSONArray();
        JSONObject page = pages.get(req.param("shop_id"));
        for (JSONObject c : page == null ? new ArrayList<JSONObject>() : (List<JSONObject>) page.get("coupons")) {
            data.add(object("coupon_apply_code", c.get("code"), "credit", c.get("credit"), "threshold", c.get("threshold"),
                    "title", c.get("title"), "can_apply_status", status(req, c)));
        }
        return reply(req, data);
    }

    private int status(Req req, JSONObject coupon) {
        ShopState.User user = api.signedIn(req);
        if (user != null && user.coupons.contains(coupon.get("code"))) {
            return 2;
        }
        return claimed.getOrDefault(coupon.get("code"), 0) >= ((Number) coupon.get("total")).intValue() ? 1 : 0;
    }

    /** Claims a shop coupon for the signed-in user; code 0 and the validity when it is given. */
    @SuppressWarnings("unchecked")
    Reply claim(Req req) {
        ShopState.User user = api.signedIn(req);
        JSONObject coupon = coupon(req.param("coupon_apply_code"));
        JSONObject data;
        if (user == null) {
            data = object("code", 1, "message", "请先登录");
        } else if (coupon == null) {
            data = object("code", 1, "message", "优惠券不存在");
        } else if (status(req, coupon) != 0) {
            int status = status(req, coupon);
            data = object("code", status, "message", status == 2 ? "您已经领过啦" : "优惠券已抢光",
                    "data", object("can_apply_status", status));
        } else {
            user.coupons.add((String) coupon.get("code"));
            claimed.merge((String) coupon.get("code"), 1, Integer::sum);
            data = object("code", 0, "message", "领取成功", "data", object("can_apply_status", 2,
                    "coupon_valid_time_range", object("start_time", coupon.get("start"), "expire_time", coupon.get("expire"))));
        }
        return reply(req, data);
    }

    /** Whether the code names a shop page's coupon (the item page's promotion coupons are GoodsApi's). */
    boolean hasCoupon(String code) {
        return coupon(code) != null;
    }

    @SuppressWarnings("unchecked")
    JSONObject coupon(String code) {
        for (JSONObject page : pages.values()) {
            for (JSONObject c : (List<JSONObject>) page.get("coupons")) {
                if (c.get("code").equals(code)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The custom module: the shop's own picks (custom_goods). */
    @SuppressWarnings("unchecked")
    Reply custom(Req req) {
        JSONObject page = pages.get(req.param("shop_id"));
        JSONObject custom = page == null ? null : (JSONObject) page.get("custom");
        JSONObject data = new JSONObject();
        if (custom != null) {
            JSONArray goods = new JSONArray();
            for (String id : (List<String>) custom.get("goods")) {
                goods.add(api.tile(state.goods.get(id)));
            }
            data.put("custom_goods", object("title", custom.get("title"), "goods", goods));
        }
        return reply(req, data);
    }

    /** The shop's goods in the order asked. */
    Reply shopGoods(Req req) {
        return page(req, goodsOf(req.param("shop_id"), req.param("_orderby")));
    }

    /** A shop's goods: newest created, or by newest on shelf, best selling ("sale_num"), price up or down. */
    List<ShopState.Goods> goodsOf(String shopId, String orderBy) {
        List<ShopState.Goods> list = new ArrayList<ShopState.Goods>();
        for (ShopState.Goods g : state.goods.values()) {
            if (g.shopId.equals(shopId)) {
                list.add(0, g); // newest created first
            }
        }
        Comparator<ShopState.Goods> price = Comparator.comparing(g -> new BigDecimal(g.price));
        switch (orderBy) {
        case "goods_on_shelf": list.sort(Comparator.comparing((ShopState.Goods g) -> (String) fact(g, "on_shelf", "")).reversed()); break;
        case "sale_num": list.sort(Comparator.comparing(this::sales).reversed()); break;
        case "price_lower": list.sort(price); break;
        case "price_high": list.sort(price.reversed()); break;
        default: break;
        }
        return list;
    }

    /** A goods' sales, as its shop page keeps them (0 for goods added later). */
    int sales(ShopState.Goods g) {
        return ((Number) fact(g, "sales", 0)).intValue();
    }

    /** The seed's page of a shop (level, points, campaigns...), or null. */
    JSONObject page(String shopId) {
        return pages.get(shopId);
    }

    Object fact(ShopState.Goods g, String key, Object none) {
        JSONObject fact = facts.get(g.goodsId);
        return fact == null ? none : fact.get(key);
    }

    /** Follows (or unfollows) a shop for the signed-in user; code 0 when that changed anything. */
    Reply follow(Req req, boolean follow) {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return Reply.json(object("code", 1, "message", "请先登录"));
        }
        if (!state.shops.containsKey(req.param("shop_id"))) {
            return Reply.json(object("code", 1, "message", "店铺不存在"));
        }
        Set<String> shops = followsOf(user.userId);
        boolean changed = follow ? shops.add(req.param("shop_id")) : shops.remove(req.param("shop_id"));
        if (!changed) {
            return Reply.json(object("code", 1, "message", follow ? "已经关注过了" : "还没有关注"));
        }
        return Reply.json(object("code", 0, "message", follow ? "关注成功" : "已取消关注"));
    }

    /** The shops a user follows (the shop page and the after-payment page change them). */
    Set<String> followsOf(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
    }

    // ---- helpers ----

    private Set<String> followed(Req req) {
        ShopState.User user = api.signedIn(req);
        Set<String> shops = user == null ? null : follows.get(user.userId);
        return shops == null ? new LinkedHashSet<String>() : shops;
    }

    /** One page (offset, limit) of goods as wall tiles. */
    @SuppressWarnings("unchecked")
    Reply page(Req req, List<ShopState.Goods> goods) {
        int offset = Math.max(Api.number(req.param("offset"), 0), 0);
        int limit = Math.min(Api.number(req.param("limit"), 30), 100);
        JSONArray data = new JSONArray();
        for (int i = offset; i < goods.size() && i < offset + limit; i++) {
            data.add(api.tile(goods.get(i)));
        }
        return reply(req, data);
    }

    private Reply reply(Req req, Object data) {
        return Reply.json(object("r", state.nextR(req.path), "data", data));
    }

}
