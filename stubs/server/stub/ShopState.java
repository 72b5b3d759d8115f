// Stand-in for the shop server's data: goods, shops, categories, banners, entrances and the dress
// square from seed.json; users, device tokens, carts, SMS codes, likes, coupons, third-party
// sign-ins and the record of received calls kept in memory. The public methods are what tests use
// to set up and inspect a run; every method locks this object.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONObject;

public class ShopState {

    /** One request as it reached the server. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Call(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    static final class Goods {
        String goodsId, twitterId, shopId, category, title, price, originalPrice, image;
        int picWidth, picHeight, stock, likes;
        List<String> colors = new ArrayList<String>();
        List<String> sizes = new ArrayList<String>();
    }

    static final class Shop {
        String shopId, name, freight;
    }

    static final class Picture {
        String title, image, category, slot, tagId;
        int width, height;
    }

    static final class Splash {
        String image, url, category;
        int keepTime, skipButton;
    }

    static final class Coupon {
        String code, title, slot, key, image;
    }

    static final class User {
        String userId, mobile, password, nickname, gender;
        final Set<String> coupons = new LinkedHashSet<String>();
        final Set<String> newCoupons = new LinkedHashSet<String>();
    }

    static final class Session {
        String userId;
        String imei;
        String xgToken;
        final Map<String, String> deviceInfo = new LinkedHashMap<String, String>();
    }

    static final class CartLine {
        String sid, goodsId, color, size;
        int amount;
    }

    /** A third-party sign-in granted on the stand-in page; auth is what the app sends back. */
    static final class Grant {
        String type, account, nickname, gender;
    }

    static final class Failure {
        int status, errorCode;
        String error;
    }

    final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    final Map<String, Shop> shops = new LinkedHashMap<String, Shop>();
    final Map<String, String> categories = new LinkedHashMap<String, String>();
    final List<Picture> banners = new ArrayList<Picture>();
    final List<Picture> entrances = new ArrayList<Picture>();
    final List<Picture> square = new ArrayList<Picture>();
    final List<Coupon> coupons = new ArrayList<Coupon>();
    Splash splash;
    final JSONObject seed;

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, List<CartLine>> carts = new HashMap<String, List<CartLine>>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
    final Map<String, Grant> grants = new HashMap<String, Grant>();
    final Map<String, String> links = new HashMap<String, String>();
    final Set<String> follows = new LinkedHashSet<String>();
    final Map<String, Failure> failures = new HashMap<String, Failure>();
    final List<Call> calls = new ArrayList<Call>();
    public final ShareApi.Store share;
    final OrderState orders;

    private boolean held;
    private int nextUserId = 1001;
    private int nextSid = 1;
    private int nextR = 1;

    @SuppressWarnings("unchecked")
    ShopState(JSONObject seed) {
        this.seed = seed;
        for (JSONObject o : (List<JSONObject>) seed.get("categories")) {
            categories.put(text(o, "id"), text(o, "name"));
        }
        for (JSONObject o : (List<JSONObject>) seed.get("shops")) {
            Shop shop = new Shop();
            shop.shopId = text(o, "shop_id");
            shop.name = text(o, "shop_name");
            shop.freight = text(o, "freight");
            shops.put(shop.shopId, shop);
        }
        for (JSONObject o : (List<JSONObject>) seed.get("goods")) {
            Goods g = new Goods();
            g.goodsId = text(o, "goods_id");
            g.twitterId = text(o, "twitter_id");
            g.shopId = text(o, "shop_id");
            g.category = text(o, "category");
            g.title = text(o, "title");
            g.price = text(o, "price");
            g.originalPrice = text(o, "original_price");
            g.image = text(o, "image");
            g.picWidth = number(o, "pic_width");
            g.picHeight = number(o, "pic_height");
            g.stock = number(o, "stock");
            g.likes = number(o, "likes");
            g.colors.addAll((List<String>) o.get("colors"));
            g.sizes.addAll((List<String>) o.get("sizes"));
            goods.put(g.goodsId, g);
        }
        for (JSONObject o : (List<JSONObject>) seed.get("banners")) {
            banners.add(picture(o));
        }
        for (JSONObject o : (List<JSONObject>) seed.get("entrances")) {
            entrances.add(picture(o));
        }
        for (JSONObject o : (List<JSONObject>) seed.get("square")) {
            Picture p = picture(o);
            p.slot = text(o, "slot");
            p.tagId = text(o, "tag_id");
            square.add(p);
        }
        for (JSONObject o : (List<JSONObject>) seed.get("coupons")) {
            Coupon c = new Coupon();
            c.code = text(o, "code");
            c.title = text(o, "title");
            c.slot = text(o, "slot");
            c.key = text(o, "key");
            coupons.add(c);
        }
        JSONObject s = (JSONObject) seed.get("splash");
        if (s != null) {
            splash = new Splash();
            splash.image = text(s, "image");
            splash.keepTime = number(s, "keep_time");
            splash.skipButton = number(s, "skip_button");
            splash.category = text(s, "category");
        }
        for (JSONObject o : (List<JSONObject>) seed.get("users")) {
            addUser(text(o, "mobile"), text(o, "password"), text(o, "nickname"));
        }
        share = new ShareApi.Store(this, seed);
        orders = new OrderState(this, (JSONObject) seed.get("orders"));
    }

    private static Picture picture(JSONObject o) {
        Picture p = new Picture();
        p.title = text(o, "title");
        p.image = text(o, "image");
        p.category = text(o, "category");
        p.width = number(o, "image_width");
        p.height = number(o, "image_height");
        return p;
    }

    /** A seed entry's value as text; "" when the entry or the value is missing. */
    static String text(JSONObject o, String key) {
        Object v = o == null ? null : o.get(key);
        return v == null ? "" : v.toString();
    }

    /** A seed entry's number; 0 when the entry or the value is missing. */
    static int number(JSONObject o, String key) {
        Object v = o == null ? null : o.get(key);
        return v == null ? 0 : ((Number) v).intValue();
    }

    // ---- for tests ----

    /** Carts' and orders' data (OrderState). */
    public OrderState orders() {
        return orders;
    }

    /** Adds a shop user and returns its user id. */
    public synchronized String addUser(String mobile, String password, String nickname) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname;
        u.gender = "女";
        users.put(u.userId, u);
        return u.userId;
    }

    /** Puts goods into a user's cart; returns the cart line id (sid). */
    public synchronized String addToCart(String userId, String goodsId, int amount) {
        return addLine("u:" + userId, goodsId, amount);
    }

    /** Puts goods into the anonymous cart of a device token; returns the cart line id (sid). */
    public synchronized String addToTokenCart(String token, String goodsId, int amount) {
        return addLine("t:" + token, goodsId, amount);
    }

    /** The SMS code last sent to a mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Sets the splash picture (image name), its time in seconds, skip button (1 shows it) and tap link. */
    public synchronized void setSplash(String image, int keepTime, int skipButton, String url) {
        splash = new Splash();
        splash.image = image;
        splash.keepTime = keepTime;
        splash.skipButton = skipButton;
        splash.url = url;
    }

    public synchronized void clearSplash() {
        splash = null;
    }

    /** Holds every reply back until release(), as a slow network would. */
    public synchronized void hold() {
        held = true;
    }

    public synchronized void release() {
        held = false;
        notifyAll();
    }

    /** Adds goods to the end of the goods list (a 300x400 picture named after it); returns its twitter id. */
    public synchronized String addGoods(String shopId, String category, String title, String price) {
        Goods g = new Goods();
        g.goodsId = String.valueOf(2001 + goods.size());
        g.twitterId = String.valueOf(3001 + goods.size());
        g.shopId = shopId;
        g.category = category;
        g.title = title;
        g.price = price;
        g.originalPrice = price;
        g.image = "goods_" + g.goodsId;
        g.picWidth = 300;
        g.picHeight = 400;
        g.stock = 10;
        goods.put(g.goodsId, g);
        return g.twitterId;
    }

    /** Every request received so far, oldest first. */
    public synchronized List<Call> calls() {
        return new ArrayList<Call>(calls);
    }

    /** The requests received for one path (e.g. "cart/number"), oldest first. */
    public synchronized List<Call> calls(String path) {
        List<Call> list = new ArrayList<Call>();
        for (Call c : calls) {
            if (c.path.equals(path)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Makes a path answer with this HTTP status and body {"error_code":errorCode,"error":error}. */
    public synchronized void failPath(String path, int status, int errorCode, String error) {
        Failure f = new Failure();
        f.status = status;
        f.errorCode = errorCode;
        f.error = error;
        failures.put(path, f);
    }

    public synchronized void clearFailure(String path) {
        failures.remove(path);
    }

    /** Twitter ids liked by a user, as stored by like/import. */
    public synchronized Set<String> likes(String userId) {
        Set<String> set = likes.get(userId);
        return set == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(set);
    }

    /** Ends a device token's session, as when it expires: later requests with it are answered 401 60003. */
    public synchronized void endSession(String token) {
        sessions.remove(token);
    }

    /** The user id a device token is signed in as, or null. */
    public synchronized String userOfToken(String token) {
        Session s = sessions.get(token);
        return s == null ? null : s.userId;
    }

    /**
     * Ties a third-party account to a shop user: type as in connect/auth (weibo, txweibo, qzone...),
     * account = the nickname typed on the stand-in sign-in page (the openid for qzone).
     */
    public synchronized void linkConnect(String type, String account, String userId) {
        links.put(type + ":" + account, userId);
    }

    /** The shop user a third-party account is tied to (see linkConnect), or null. */
    public synchronized String linkedUser(String type, String account) {
        return links.get(type + ":" + account);
    }

    // ---- used by the server ----

    synchronized void awaitRelease() {
        try {
            while (held) {
                wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    String addLine(String owner, String goodsId, int amount) {
        Goods g = goods.get(goodsId);
        if (g == null) {
            throw new IllegalArgumentException("no goods " + goodsId);
        }
        CartLine line = new CartLine();
        line.sid = String.valueOf(nextSid++);
        line.goodsId = goodsId;
        line.amount = amount;
        line.color = g.colors.isEmpty() ? "" : g.colors.get(0);
        line.size = g.sizes.isEmpty() ? "" : g.sizes.get(0);
        List<CartLine> cart = carts.get(owner);
        if (cart == null) {
            cart = new ArrayList<CartLine>();
            carts.put(owner, cart);
        }
        cart.add(line);
        return line.sid;
    }

    /** The cart of the user bound to the token, else the token's own cart. */
    List<CartLine> cartOf(String token) {
        List<CartLine> cart = carts.get(cartOwner(token));
        return cart == null ? Collections.<CartLine>emptyList() : cart;
    }

    /** Whose cart a token fills: its user's once signed in ("u:" id), else its own ("t:" token). */
    String cartOwner(String token) {
        Session s = sessions.get(token);
        return s != null && s.userId != null ? "u:" + s.userId : "t:" + token;
    }

    /** The user a device token is signed in as, or null. */
    User signedIn(String token) {
        Session s = sessions.get(token);
        return s == null || s.userId == null ? null : users.get(s.userId);
    }

    Goods goodsByTwitter(String twitterId) {
        for (Goods g : goods.values()) {
            if (g.twitterId.equals(twitterId)) {
                return g;
            }
        }
        return null;
    }

    /** The last promoted coupon (seed "coupons" and those promoted later) of this code, or null. */
    Coupon coupon(String code) {
        Coupon coupon = null;
        for (Coupon c : coupons) {
            if (c.code.equals(code)) {
                coupon = c;
            }
        }
        return coupon;
    }

    User userByLogin(String name) {
        for (User u : users.values()) {
            if (name.equals(u.mobile) || name.equals(u.nickname)) {
                return u;
            }
        }
        return null;
    }

    boolean nicknameTaken(String nickname) {
        for (User u : users.values()) {
            if (nickname.equals(u.nickname)) {
                return true;
            }
        }
        return false;
    }

    /** A free nickname: the wish itself, or the wish followed by the lowest free number from 2. */
    String freeNickname(String wish) {
        String name = wish;
        for (int i = 2; nicknameTaken(name); i++) {
            name = wish + i;
        }
        return name;
    }

    int likeCount(Goods g) {
        int count = g.likes;
        for (Set<String> set : likes.values()) {
            if (set.contains(g.twitterId)) {
                count++;
            }
        }
        return count;
    }

    /** A fresh tracking value for a reply's "r" key. */
    String nextR(String path) {
        return path.replace('/', '_') + "_" + (nextR++);
    }
}
