// Stand-in for the shop server's JSON API: each method answers one path with the fields the app's
// model for it reads, computed from the request and ShopState. Callers hold the ShopState lock.
package stub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

final class Api {

    private final ShopState state;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    final CategoryApi category;
    final GoodsApi goods;
    private final CartApi cart;
    private final OrderApi orders;
    private final ProfileApi profile;

    Api(ShopState state, String base) {
        this.state = state;
        this.base = base;
        category = new CategoryApi(state, this, base);
        goods = new GoodsApi(state, this);
        cart = new CartApi(state, this);
        orders = new OrderApi(state, this, base);
        profile = new ProfileApi(state, this, category);
    }

    /** The reply for an API path, or null when the path is not one this server knows. */
    Reply answer(Req req) throws UnsupportedEncodingException {
        String path = req.path;
        // Statistics calls only get status 1 back; nothing they carry is recorded here.
        if (path.startsWith("statistics/") || path.startsWith("statstics/") || path.startsWith("stats/")) {
            return Reply.json(object("status", 1, "r", r(req)));
        }
        Reply own = cart.answer(req);
        if (own == null) {
            own = orders.answer(req);
        }
        if (own == null) {
            own = profile.answer(req);
        }
        if (own != null) {
            return own;
        }
        switch (path) {
        case "oauth/authorize": return authorize(req);
        case "oauth/access_token": return accessToken(req);
        case "account/login": return login(req);
        case "account/register_verify": return registerVerify(req);
        case "account/register_sm_captcha": return smsCaptcha(req);
        case "account/register": return register(req);
        case "account/upload_device_info": return deviceInfo(req);
        case "account/openid": return openid(req);
        case "like/import": return likeImport(req);
        case "upd/tbt": return trackedUrls(req);
        case "activity/splash": return splash(req);
        case "activity/selected": return banners(req);
        case "express/recommend_entrance": return entrances(req);
        case "twitter/selected": return selected(req);
        case "dress/square_tag": return squareTags(req);
        case "club/auth": return clubAuth(req);
        case "coupon/notify": return couponNotify(req);
        case "note/promote_coupon": return promoteCoupon(req);
        case "push/update_tokens": return pushToken(req);
        case "connect/login": return connectLogin(req);
        case "connect/register": return connectRegister(req);
        case "connect/bind": return connectBind(req);
        case "connect/follow": return connectFollow(req);
        case "navigation/root": return category.words(req, "roots");
        case "navigation/top_word": return category.words(req, "top_words");
        case "navigation/tree": return category.tree(req);
        case "search/twitter": return category.search(req);
        case "shop/info": return category.shopInfo(req);
        case "shop/campaign": return category.campaigns(req);
        case "shop/coupon_apply": return category.coupons(req);
        case "shop/custom_mod_new": return category.custom(req);
        case "shop/goods": return category.shopGoods(req);
        case "shop/follow": return category.follow(req, true);
        case "shop/unfollow": return category.follow(req, false);
        case "coupon/thoroughly_apply": return category.hasCoupon(req.param("coupon_apply_code")) ? category.claim(req) : goods.answer(req);
        default:
            Reply reply = goods.answer(req);
            return reply != null ? reply : new ShareApi(state, this).answer(req);
        }
    }

    // ---- device token ----

    private Reply authorize(Req req) {
        if (!"code".equals(req.param("response_type")) || req.param("client_id").isEmpty()) {
            return Reply.error(400, -1, "invalid_request", "缺少 response_type 或 client_id");
        }
        String code = hex(8);
        state.codes.put(code, req.param("client_id"));
        return Reply.json(object("code", code));
    }

    private Reply accessToken(Req req) {
        String client = state.codes.remove(req.param("code"));
        if (!"authorization_code".equals(req.param("grant_type")) || client == null || !client.equals(req.param("client_id"))) {
            return Reply.error(400, -1, "invalid_grant", "授权码无效");
        }
        String token = hex(16);
        ShopState.Session session = new ShopState.Session();
        session.imei = req.param("imei");
        state.sessions.put(token, session);
        return Reply.json(object("access_token", token));
    }

    // ---- account ----

    private Reply login(Req req) {
        String name = req.param("username");
        ShopState.User user = name.isEmpty() ? null : state.userByLogin(name);
        if (user == null || !user.password.equals(req.param("password"))) {
            return Reply.error(400, -1, "invalid_username_password", "用户名或密码有误");
        }
        session(req).userId = user.userId;
        return Reply.json(object("error_code", 0, "user", user(user)));
    }

    private Reply registerVerify(Req req) {
        Reply refused = checkNewMobile(req.param("mobile"), req.param("password"));
        return refused != null ? refused : Reply.json(object("error_code", 0, "r", r(req)));
    }

    private Reply checkNewMobile(String mobile, String password) {
        if (!mobile.matches("1\\d{10}")) {
            return Reply.error(400, -1, "invalid_mobile_format", "手机号格式不正确");
        }
        if (state.userByLogin(mobile) != null) {
            return Reply.error(400, -1, "mobile_already_active", "该手机号已注册");
        }
        if (password.length() < 6) {
            return Reply.error(400, -1, "too_short_password", "密码至少6位");
        }
        return null;
    }

    Reply smsCaptcha(Req req) {
        String mobile = req.param("mobile");
        int code;
        String message;
        if (!mobile.matches("1\\d{10}")) {
            code = -1;
            message = "手机号格式不正确";
        } else if (state.userByLogin(mobile) != null) {
            code = -2;
            message = "该手机号已注册";
        } else if (state.smsCodes.containsKey(mobile)) {
            code = -3;
            message = "验证码已发送，请查看短信";
        } else {
            // The code is only kept in ShopState.smsCodes for register to compare; no text message
            // is sent, though the reply says one was.
            state.smsCodes.put(mobile, digits(6));
            code = 0;
            message = "验证码已发送至" + mobile;
        }
        return Reply.json(object("r", r(req), "data", object("code", code, "message", message)));
    }

    private Reply register(Req req) {
        String mobile = req.param("mobile");
        String password = req.param("password");
        if (!md5(req.param("macaddress") + "YOUR_REGISTER_KEY").equalsIgnoreCase(req.param("security_str"))) {
            return Reply.error(400, -1, "register_failed", "注册校验失败");
        }
        Reply refused = checkNewMobile(mobile, password);
        if (refused != null) {
            return refused;
        }
        String kept = state.smsCodes.get(mobile);
        if (kept == null || !kept.equals(req.param("captcha"))) {
            return Reply.error(400, -1, "captcha_error", "验证码错误");
        }
        state.smsCodes.remove(mobile);
        ShopState.User user = state.users.get(state.addUser(mobile, password, state.freeNickname("用户" + mobile.substring(7))));
        if (!req.param("gender").isEmpty()) {
            user.gender = req.param("gender");
        }
        for (ShopState.Coupon coupon : state.coupons) {
            if ("register-form".equals(coupon.slot)) {
                user.coupons.add(coupon.code);
                user.newCoupons.add(coupon.code);
            }
        }
        session(req).userId = user.userId;
        return Reply.json(object("error_code", 0, "user", user(user)));
    }

    private Reply deviceInfo(Req req) {
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!e.getKey().matches("access_token|imei|mac|qudaoid")) {
                session(req).deviceInfo.put(e.getKey(), e.getValue());
            }
        }
        return Reply.json(object("status", 1, "r", r(req)));
    }

    private Reply openid(Req req) {
        ShopState.User user = signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        return Reply.json(object("r", r(req), "data", object("midian_openid", "mo" + md5("openid:" + user.userId).substring(0, 16))));
    }

    // ---- DES payloads ----

    private Reply likeImport(Req req) {
        String text = decode(req);
        if (text == null) {
            return Reply.error(400, -1, "数据无法解密", "数据无法解密");
        }
        int colon = text.indexOf(':');
        if (!String.valueOf(text.length()).equals(req.param("length")) || colon < 0) {
            return Reply.error(400, -1, "数据不完整", "数据不完整");
        }
        ShopState.User user = signedIn(req);
        String userId = text.substring(0, colon);
        if (user == null || !user.userId.equals(userId)) {
            return Reply.error(400, -1, "用户与登录状态不符", "用户与登录状态不符");
        }
        Set<String> liked = state.likes.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
        int added = 0;
        for (String id : text.substring(colon + 1).split(",")) {
            if (!id.trim().isEmpty() && liked.add(id.trim())) {
                added++;
            }
        }
        return Reply.json(object("status", "1", "count", added, "r", r(req)));
    }

    private Reply trackedUrls(Req req) {
        String text = decode(req);
        Object records = text == null ? null : JSONValue.parse(text);
        if (!(records instanceof JSONArray) || !String.valueOf(text.length()).equals(req.param("length"))) {
            return Reply.error(400, -1, "数据无法解密", "数据无法解密");
        }
        return Reply.json(object("status", 1, "count", ((JSONArray) records).size(), "r", r(req)));
    }

    /** The plain text of the "data" parameter, also kept in the call record as "decoded"; null if it does not decrypt. */
    private String decode(Req req) {
        try {
            String text = DesPayload.decrypt(req.param("data"));
            req.params.put("decoded", text);
            return text;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---- start and home ----

    private Reply splash(Req req) throws UnsupportedEncodingException {
        ShopState.Splash splash = state.splash;
        if (splash == null) {
            return Reply.json(object("r", r(req)));
        }
        String url = splash.url != null ? splash.url : topicLink(splash.category, "");
        return Reply.json(object("r", r(req), "pic_url", image(splash.image, 480, 800), "keep_time", splash.keepTime,
                "skip_button", splash.skipButton, "mls_url", url, "inApp", 1));
    }

    @SuppressWarnings("unchecked")
    private Reply banners(Req req) throws UnsupportedEncodingException {
        JSONArray data = new JSONArray();
        for (int i = 0; i < state.banners.size(); i++) {
            ShopState.Picture p = state.banners.get(i);
            data.add(object("image_url", image(p.image, p.width, p.height), "image_width", p.width, "image_height", p.height,
                    "url", topicLink(p.category, p.title), "title", p.title, "sort", String.valueOf(i + 1),
                    "activity_id", String.valueOf(i + 1)));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    @SuppressWarnings("unchecked")
    private Reply entrances(Req req) throws UnsupportedEncodingException {
        JSONArray data = new JSONArray();
        for (ShopState.Picture p : state.entrances) {
            data.add(object("name", p.title, "url", topicLink(p.category, p.title),
                    "image_url", image(p.image, p.width, p.height), "image_width", p.width, "image_height", p.height));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    @SuppressWarnings("unchecked")
    Reply selected(Req req) {
        int offset = number(req.param("offset"), 0);
        int limit = Math.min(number(req.param("limit"), 30), 100);
        List<ShopState.Goods> all = new ArrayList<ShopState.Goods>(state.goods.values());
        JSONArray data = new JSONArray();
        for (int i = Math.max(offset, 0); i < all.size() && i < offset + limit; i++) {
            data.add(tile(all.get(i)));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    /** Goods as a wall tile (HotMessage) reads it. */
    JSONObject tile(ShopState.Goods g) {
        return object("twitter_id", g.twitterId, "twitter_goods_id", g.goodsId, "shop_id", g.shopId,
                "title", "¥" + g.price, "price", g.price, "original_price", g.originalPrice,
                "goods_title", g.title, "content", g.title,
                "pic_url", image(g.image, g.picWidth, g.picHeight),
                "q_pic_url", image(g.image, g.picWidth / 2, g.picHeight / 2),
                "j_pic_url", image(g.image, g.picWidth, g.picHeight),
                "z_pic_url", image(g.image, g.picWidth, g.picHeight),
                "y_pic_url", image(g.image, g.picWidth, g.picHeight),
                "pic_width", g.picWidth, "pic_height", g.picHeight,
                "count_like", state.likeCount(g), "count_reply", 0, "show_type", 0,
                "shelf", "1", "repertory", String.valueOf(g.stock),
                "is_doota", goods.doota(g) ? "1" : "0",
                "goods", object("goods_id", g.goodsId, "goods_title", g.title, "goods_price", g.price));
    }

    /** The dress square: one tag per slot (top, left, right1, right2, bottom, foot), each linking to its category's page. */
    @SuppressWarnings("unchecked")
    private Reply squareTags(Req req) throws UnsupportedEncodingException {
        JSONObject data = new JSONObject();
        for (ShopState.Picture p : state.square) {
            data.put(p.slot, object("tag_id", p.tagId, "pic_url", image(p.image, p.width, p.height),
                    "jump_url", topicLink(p.category, p.title)));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    private Reply clubAuth(Req req) {
        int member = signedIn(req) != null ? 1 : 0;
        return Reply.json(object("r", r(req), "data", object("canAccess", 1, "canWrite", member, "canLike", member, "canReply", member)));
    }

    private Reply couponNotify(Req req) {
        ShopState.User user = signedIn(req);
        int status = user != null && !user.newCoupons.isEmpty() ? 1 : 0;
        return Reply.json(object("r", r(req), "data", object("status", status)));
    }

    @SuppressWarnings("unchecked")
    private Reply promoteCoupon(Req req) {
        ShopState.User user = signedIn(req);
        JSONObject data = new JSONObject();
        for (ShopState.Coupon coupon : state.coupons) {
            if ("full-screen".equals(coupon.slot)) {
                data.put(coupon.slot, object("coupon_apply_code", coupon.code, "image_url", image(coupon.image, 640, 960),
                        "image_width", "640", "image_height", "960"));
                continue;
            }
            JSONObject slot = (JSONObject) data.get(coupon.slot);
            if (slot == null) {
                slot = new JSONObject();
                data.put(coupon.slot, slot);
            }
            int canApply = user != null && user.coupons.contains(coupon.code) ? 0 : 1;
            slot.put(coupon.key, object("coupon_apply_code", coupon.code, "can_apply_status", canApply, "title", coupon.title));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    private Reply pushToken(Req req) {
        session(req).xgToken = req.param("xg_token");
        return Reply.json(object("status", 1, "r", r(req)));
    }

    // ---- third-party sign-in (grants come from Pages) ----

    private Reply connectLogin(Req req) {
        ShopState.Grant grant = grant(req);
        if (grant == null) {
            return Reply.error(400, -1, "auth_refused", "授权无效，请重新授权");
        }
        String userId = state.links.get(grant.type + ":" + grant.account);
        if (userId == null) {
            return Reply.error(400, -1, "not_bound", "该账号尚未注册");
        }
        session(req).userId = userId;
        return Reply.json(object("error_code", 0, "user", user(state.users.get(userId))));
    }

    private Reply connectRegister(Req req) {
        ShopState.Grant grant = grant(req);
        if (grant == null) {
            return Reply.error(400, -1, "auth_refused", "授权无效，请重新授权");
        }
        String account = grant.type + ":" + grant.account;
        if (state.links.containsKey(account)) {
            return Reply.error(400, -1, "bound_to_another_account", "该账号已注册");
        }
        ShopState.User user = state.users.get(state.addUser("", hex(8), state.freeNickname(grant.nickname)));
        user.gender = "m".equals(grant.gender) ? "男" : "女";
        state.links.put(account, user.userId);
        session(req).userId = user.userId;
        return Reply.json(object("error_code", 0, "user", user(user)));
    }

    private Reply connectBind(Req req) {
        ShopState.User user = signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录后再绑定");
        }
        ShopState.Grant grant = grant(req);
        if (grant == null) {
            return Reply.error(400, -1, "auth_refused", "授权无效，请重新授权");
        }
        String account = grant.type + ":" + grant.account;
        String linked = state.links.get(account);
        if (linked != null && !linked.equals(user.userId)) {
            return Reply.error(400, -1, "bound_to_another_account", "该账号已绑定其他用户");
        }
        state.links.put(account, user.userId);
        return Reply.json(object("status", 1, "message", "绑定成功", "r", r(req)));
    }

    private Reply connectFollow(Req req) {
        ShopState.Grant grant = grant(req);
        if (grant == null) {
            return Reply.error(400, -1, "auth_refused", "授权无效，请重新授权");
        }
        state.follows.add(grant.type + ":" + grant.account);
        return Reply.json(object("status", 1, "r", r(req)));
    }

    /** The grant named by "auth", if its type matches "type". */
    private ShopState.Grant grant(Req req) {
        ShopState.Grant grant = state.grants.get(req.param("auth"));
        return grant != null && grant.type.equals(req.param("type")) ? grant : null;
    }

    // ---- helpers ----

    private ShopState.Session session(Req req) {
        return state.sessions.get(req.token());
    }

    ShopState.User signedIn(Req req) {
        return state.signedIn(req.token());
    }

    private JSONObject user(ShopState.User user) {
        return object("user_id", user.userId, "nickname", user.nickname, "avatar", image("avatar_" + user.userId, 120, 120));
    }

    private String r(Req req) {
        return state.nextR(req.path);
    }

    String image(String name, int width, int height) {
        return base + "img/" + name + "_" + width + "x" + height + ".png";
    }

    /** An in-app link (valnorix://openurl) to the server's page of a category's goods; "" without a category. */
    String topicLink(String category, String title) throws UnsupportedEncodingException {
        if (category == null || category.isEmpty()) {
            return "";
        }
        JSONObject params = object("url", base + "topic?category=" + category, "inApp", "1", "title", title);
        return "valnorix://openurl.valnorix?json_params=" + URLEncoder.encode(params.toJSONString(), "UTF-8");
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
