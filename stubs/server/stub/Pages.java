// Stand-in for the shop server's web pages the app opens in its web screens: a third-party
// sign-in page (connect/auth, connect/client_callback) that grants an "auth" and goes on to
// connect/got_auth, the forgot-password page, a category page the banners link to, and a shop's web
// customer service (im/wap, the im_url of its page and its orders). Plain HTML; callers hold the ShopState lock.
package stub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

final class Pages {

    static final Map<String, String> SITES = new LinkedHashMap<String, String>();

    static {
        SITES.put("weibo", "新浪微博");
        SITES.put("txweibo", "腾讯微博");
        SITES.put("qzone", "QQ空间");
    }

    private final ShopState state;
    private final String base;
    private final Api api;

    Pages(ShopState state, String base, Api api) {
        this.state = state;
        this.base = base;
        this.api = api;
    }

    /** Pages are opened by the web screens without the app's token. */
    static boolean serves(String path) {
        return path.equals("connect/auth") || path.equals("connect/got_auth") || path.equals("connect/client_callback")
                || path.equals("forget_password") || path.equals("topic") || path.equals("im/wap");
    }

    Reply answer(Req req) throws UnsupportedEncodingException {
        switch (req.path) {
        case "connect/auth": return signIn(req);
        case "connect/got_auth": return gotAuth(req);
        case "connect/client_callback": return clientCallback(req);
        case "forget_password": return forgetPassword(req);
        case "im/wap": return im(req);
        default: return topic(req);
        }
    }

    private Reply signIn(Req req) throws UnsupportedEncodingException {
        String type = req.param("type");
        String site = SITES.get(type);
        if (site == null) {
            return Reply.html(400, page("互联登录", "<p>不支持的登录方式：" + escape(type) + "</p>"));
        }
        String hint = "";
        if ("1".equals(req.param("confirm"))) {
            String nickname = req.param("nickname").trim();
            if (!nickname.isEmpty()) {
                return Reply.redirect(grant(type, nickname, nickname, "m".equals(req.param("gender")) ? "m" : "f"));
            }
            hint = "<p>请输入昵称</p>";
        }
        return Reply.html(200, page(site + "授权登录", "<h3>" + site + "账号登录</h3>" + hint
                + "<form action=\"auth\" method=\"get\">"
                + "<input type=\"hidden\" name=\"type\" value=\"" + escape(type) + "\">"
                + "<input type=\"hidden\" name=\"confirm\" value=\"1\">"
                + "<p>昵称 <input name=\"nickname\" value=\"" + escape(req.param("nickname")) + "\"></p>"
                + "<p>性别 <select name=\"gender\"><option value=\"f\">女</option><option value=\"m\">男</option></select></p>"
                + "<p><button type=\"submit\">授权并登录</button></p></form>"
                + "<p><a href=\"got_auth?auth=&amp;type=" + escape(type) + "&amp;error=access_denied\">取消授权</a></p>"));
    }

    /** QQ's own sign-in reports back here; the openid names the account. */
    private Reply clientCallback(Req req) throws UnsupportedEncodingException {
        String openid = req.param("openid");
        if (openid.isEmpty() || req.param("qzone_access_token").isEmpty()) {
            return Reply.html(400, page("互联登录", "<p>QQ授权信息不完整</p>"));
        }
        String tail = openid.length() > 4 ? openid.substring(openid.length() - 4) : openid;
        return Reply.redirect(grant("qzone", openid, "QQ用户" + tail, ""));
    }

    /** Makes a new auth for the account and returns the got_auth address carrying it. */
    private String grant(String type, String account, String nickname, String gender) throws UnsupportedEncodingException {
        ShopState.Grant grant = new ShopState.Grant();
        grant.type = type;
        grant.account = account;
        grant.nickname = nickname;
        grant.gender = gender;
        String auth = api.hex(16);
        state.grants.put(auth, grant);
        String isNewUser = state.links.containsKey(type + ":" + account) ? "0" : "1";
        return base + "connect/got_auth?auth=" + auth + "&type=" + type + "&isNewUser=" + isNewUser
                + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&gender=" + gender;
    }

    private Reply gotAuth(Req req) {
        boolean granted = state.grants.containsKey(req.param("auth"));
        return Reply.html(200, page("互联登录", granted ? "<p>授权成功，正在返回…</p>" : "<p>授权已取消</p>"));
    }

    /** Step 1 sends an SMS code to a registered mobile; step 2 checks it and sets the new password. */
    private Reply forgetPassword(Req req) {
        String mobile = req.param("mobile");
        String step = req.param("step");
        String hint = "";
        if ("send".equals(step)) {
            ShopState.User user = state.userByLogin(mobile);
            if (user != null && mobile.equals(user.mobile)) {
                state.smsCodes.put(mobile, api.digits(6));
                return Reply.html(200, resetForm(mobile, "<p>验证码已发送至" + escape(mobile) + "</p>"));
            }
            hint = "<p>该手机号未注册</p>";
        } else if ("reset".equals(step)) {
            String kept = state.smsCodes.get(mobile);
            ShopState.User user = state.userByLogin(mobile);
            if (kept == null || !kept.equals(req.param("captcha")) || user == null) {
                return Reply.html(200, resetForm(mobile, "<p>验证码错误</p>"));
            }
            if (req.param("password").length() < 6) {
                return Reply.html(200, resetForm(mobile, "<p>密码至少6位</p>"));
            }
            state.smsCodes.remove(mobile);
            user.password = req.param("password");
            return Reply.html(200, page("找回密码", "<p>密码已重置，请返回应用重新登录</p>"));
        }
        return Reply.html(200, page("找回密码", "<h3>找回密码</h3>" + hint
                + "<form action=\"forget_password\" method=\"post\"><input type=\"hidden\" name=\"step\" value=\"send\">"
                + "<p>手机号 <input name=\"mobile\" value=\"" + escape(mobile) + "\"></p>"
                + "<p><button type=\"submit\">获取验证码</button></p></form>"));
    }

    private static String resetForm(String mobile, String hint) {
        return page("找回密码", "<h3>找回密码</h3>" + hint
                + "<form action=\"forget_password\" method=\"post\"><input type=\"hidden\" name=\"step\" value=\"reset\">"
                + "<input type=\"hidden\" name=\"mobile\" value=\"" + escape(mobile) + "\">"
                + "<p>验证码 <input name=\"captcha\"></p>"
                + "<p>新密码 <input type=\"password\" name=\"password\"></p>"
                + "<p><button type=\"submit\">重置密码</button></p></form>");
    }

    /** A shop's customer service about one order. */
    private Reply im(Req req) {
        ShopState.Shop shop = state.shops.get(req.param("shop_id"));
        if (shop == null) {
            return Reply.html(404, page("联系卖家", "<p>没有这个店铺</p>"));
        }
        return Reply.html(200, page(shop.name + "客服", "<h3>" + escape(shop.name) + "客服</h3>"
                + (req.param("order_id").isEmpty() ? "" : "<p>订单号：" + escape(req.param("order_id")) + "</p>")));
    }

    /** The goods of one category, as the banners and entrances link to it, and in-app links to the other categories. */
    private Reply topic(Req req) throws UnsupportedEncodingException {
        String category = req.param("category");
        String name = state.categories.get(category);
        if (name == null) {
            return Reply.html(404, page("专题", "<p>没有这个分类</p>"));
        }
        StringBuilder list = new StringBuilder("<h3>" + escape(name) + "</h3><ul>");
        for (ShopState.Goods g : state.goods.values()) {
            if (category.equals(g.category)) {
                list.append("<li><img src=\"").append(api.image(g.image, g.picWidth / 2, g.picHeight / 2)).append("\"> ")
                        .append(escape(g.title)).append(" ¥").append(escape(g.price)).append("</li>");
            }
        }
        list.append("</ul><p>");
        for (Map.Entry<String, String> other : state.categories.entrySet()) {
            if (!other.getKey().equals(category)) {
                list.append("<a href=\"").append(escape(api.topicLink(other.getKey(), other.getValue()))).append("\">")
                        .append(escape(other.getValue())).append("</a> ");
            }
        }
        return Reply.html(200, page(name, list.append("</p>").toString()));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
