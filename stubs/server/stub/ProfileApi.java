// Stand-in for the shop server's personal-panel API: a user's profile and stats, the liked goods
// (profile/feed, and twitter/show_poster for the ids a device keeps), the goods of the followed shops
// (twitter/home_feed), the followed shops with their goods not yet seen (shop/following_list, cleared
// by shop/following_access), the coupons a user claimed (coupon/list) and the release notes of seed
// "release_notes". Likes are ShopState's, follows and shop coupons CategoryApi's, claims the user's;
// this file keeps only which shop goods each user has seen. Callers hold the ShopState lock.
package stub;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

final class ProfileApi {

    private final ShopState state;
    private final Api api;
    private final CategoryApi category;
    /** Per user id and shop id ("user:shop"): the goods ids seen when the user last opened the shop. */
    private final Map<String, Set<String>> seen = new HashMap<String, Set<String>>();

    ProfileApi(ShopState state, Api api, CategoryApi category) {
        this.state = state;
        this.api = api;
        this.category = category;
    }

    /** The reply for one of this file's paths, or null. */
    Reply answer(Req req) throws UnsupportedEncodingException {
        switch (req.path) {
        case "profile/stats": return stats(req);
        case "profile/feed": return likeFeed(req);
        case "twitter/show_poster": return posters(req);
        case "twitter/home_feed": return followFeed(req);
        case "shop/following_list": return followedShops(req);
        case "shop/following_access": return access(req);
        case "coupon/list": return coupons(req);
        case "server/release_notes": return Reply.json(object("r", r(req), "data", state.seed.get("release_notes")));
        default: return null;
        }
    }

    private Reply stats(Req req) {
        ShopState.User user = state.users.get(req.param("userid"));
        if (user == null) {
            return Reply.error(400, -1, "user_not_found", "用户不存在");
        }
        JSONObject stats = object("user_id", user.userId, "like_num", state.likes(user.userId).size(),
                "following_num", followed(user.userId).size(), "point_num", 0);
        JSONObject profile = object("nickname", user.nickname, "showname", user.nickname, "avatar_a", api.image("avatar_" + user.userId, 120, 120),
                "avatar_e", "", "background_picture", "", "about_me", "", "is_daren", 0);
        return Reply.json(object("r", r(req), "stats", stats, "profile", profile));
    }

    // ---- goods walls ----

    /** The goods a user liked, the latest like first. */
    private Reply likeFeed(Req req) {
        if (!"like".equals(req.param("type"))) {
            return Reply.error(400, -1, "invalid_type", "不支持的类型");
        }
        List<ShopState.Goods> liked = new ArrayList<ShopState.Goods>();
        for (String id : state.likes(req.param("userid"))) {
            liked.add(0, state.goodsByTwitter(id));
        }
        liked.removeAll(Collections.singleton(null));
        return category.page(req, liked);
    }

    /** The goods of the twitter ids asked for ("tids", comma separated), in that order. */
    @SuppressWarnings("unchecked")
    private Reply posters(Req req) {
        JSONArray data = new JSONArray();
        for (String id : req.param("tids").split(",")) {
            ShopState.Goods g = state.goodsByTwitter(id.trim());
            if (g != null) {
                data.add(api.tile(g));
            }
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** The goods of the shops the signed-in user follows, the newest first; nothing for a guest. */
    private Reply followFeed(Req req) {
        ShopState.User user = api.signedIn(req);
        Set<String> shops = user == null ? Collections.<String>emptySet() : followed(user.userId);
        List<ShopState.Goods> goods = new ArrayList<ShopState.Goods>();
        for (ShopState.Goods g : state.goods.values()) {
            if (shops.contains(g.shopId)) {
                goods.add(0, g);
            }
        }
        return category.page(req, goods);
    }

    // ---- followed shops ----

    /** A page ("page" from 0, "num" a page) of the shops a user follows, the latest followed first. */
    @SuppressWarnings("unchecked")
    private Reply followedShops(Req req) {
        List<String> shops = new ArrayList<String>(followed(req.param("user_id")));
        Collections.reverse(shops);
        int num = Api.number(req.param("num"), 10);
        JSONArray data = new JSONArray();
        for (int i = Api.number(req.param("page"), 0) * num; i >= 0 && i < shops.size() && data.size() < num; i++) {
            ShopState.Shop shop = state.shops.get(shops.get(i));
            List<ShopState.Goods> goods = category.goodsOf(shop.shopId, "");
            Set<String> seenGoods = seen(req.param("user_id"), shop.shopId);
            JSONArray latest = new JSONArray();
            int unseen = 0;
            String date = "";
            for (ShopState.Goods g : goods) {
                if (latest.size() < 3) {
                    latest.add(object("twitter_id", g.twitterId, "pic", api.image(g.image, 160, 160), "is_doota", api.tile(g).get("is_doota")));
                }
                if (!seenGoods.contains(g.goodsId)) {
                    unseen++;
                    date = onShelf(g).compareTo(date) > 0 ? onShelf(g) : date;
                }
            }
            JSONObject page = category.page(shop.shopId);
            data.add(object("shop_id", shop.shopId, "shop_nick", shop.name, "user_name", shop.name,
                    "shop_face_img", api.image(page == null ? "shop_face_" + shop.shopId : (String) page.get("face"), 120, 120),
                    "alert_new", unseen, "alert_new_date", date.isEmpty() ? "" : date.substring(5, 10), "shop_goods", latest));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** The signed-in user opened a followed shop: its goods now count as seen. */
    private Reply access(Req req) {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        for (ShopState.Goods g : category.goodsOf(req.param("shop_id"), "")) {
            seen(user.userId, req.param("shop_id")).add(g.goodsId);
        }
        return Reply.json(object("status", 1, "r", r(req)));
    }

    /** When the goods went on the shelf; now for goods the seed gives no time. */
    private String onShelf(ShopState.Goods g) {
        return (String) category.fact(g, "on_shelf", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private Set<String> followed(String userId) {
        Set<String> shops = category.follows.get(userId);
        return shops == null ? Collections.<String>emptySet() : shops;
    }

    private Set<String> seen(String userId, String shopId) {
        return seen.computeIfAbsent(userId + ":" + shopId, k -> new HashSet<String>());
    }

    // ---- coupons ----

    /** The coupons the signed-in user claimed, the latest first: shop, goods promotion and app coupons. */
    @SuppressWarnings("unchecked")
    private Reply coupons(Req req) throws UnsupportedEncodingException {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        JSONArray data = new JSONArray();
        for (String code : user.coupons) {
            data.add(0, coupon(code));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    private JSONObject coupon(String code) throws UnsupportedEncodingException {
        JSONObject shopCoupon = category.coupon(code);
        if (shopCoupon != null) {
            String expire = (String) shopCoupon.get("expire");
            boolean expired = expired(expire);
            return item(code, shopCoupon.get("credit"), shopCoupon.get("threshold"), shopCoupon.get("title"),
                    shopCoupon.get("start"), expire, "pink", "", expired ? "expired" : "available");
        }
        for (ShopState.Goods g : state.goods.values()) {
            JSONObject c = api.goods.promotionCoupon(g, code);
            if (c != null) {
                return item(code, c.get("credit"), c.get("threshold"), state.shops.get(g.shopId).name,
                        "", "", "blue", api.topicLink(g.category, g.title), "available");
            }
        }
        ShopState.Coupon promoted = state.coupon(code);
        return item(code, "", "", promoted == null ? "" : promoted.title, "", "", "yellow", "", "available");
    }

    private static JSONObject item(String code, Object credit, Object threshold, Object remark, Object start, Object expire,
            String color, String url, String status) {
        String condition = threshold == null || String.valueOf(threshold).isEmpty() ? ""
                : "0".equals(String.valueOf(threshold)) ? "无门槛" : "满" + threshold + "元可用";
        return object("coupon_id", code, "coupon_sign", code, "credit", credit, "condition", condition, "remark", remark,
                "start_time", start, "expire_time", expire, "background_color", color, "url", url, "order_url", "", "status", status);
    }

    private static boolean expired(String expire) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expire).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- helpers ----

    private String r(Req req) {
        return state.nextR(req.path);
    }
}
