// Stand-in for the shop server's sharing API: which sites a user has bound (the links the connect/auth
// bind flow leaves), posts to a bound site (connect/share), the site's friends (connect/friends), the
// user's magazines (group/joined_list, group/create) and goods collected into them (twitter/forward).
// Callers hold the ShopState lock; Store keeps what these calls change.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

public final class ShareApi {

    /** Magazines, posts and the friends of the stand-in Weibo site (from seed.json); what tests read. */
    public static final class Store {
        private final ShopState state;
        final List<String> friends = new ArrayList<String>();
        final Map<String, Magazine> magazines = new LinkedHashMap<String, Magazine>();
        final List<String[]> posts = new ArrayList<String[]>();
        private int nextGroupId = 501;

        @SuppressWarnings("unchecked")
        Store(ShopState state, JSONObject seed) {
            this.state = state;
            friends.addAll((List<String>) seed.get("weibo_friends"));
            for (JSONObject o : (List<JSONObject>) seed.get("magazines")) {
                addMagazine(state.userByLogin((String) o.get("owner")).userId, (String) o.get("name"));
            }
        }

        /** Adds a magazine owned by a user; returns its group id. */
        public String addMagazine(String userId, String name) {
            synchronized (state) {
                Magazine m = new Magazine();
                m.groupId = String.valueOf(nextGroupId++);
                m.name = name;
                m.ownerId = userId;
                magazines.put(name, m);
                return m.groupId;
            }
        }

        /** The texts a user posted to a site (weibo, txweibo, qzone), oldest first. */
        public List<String> posts(String userId, String type) {
            synchronized (state) {
                List<String> texts = new ArrayList<String>();
                for (String[] post : posts) {
                    if (post[0].equals(userId) && post[1].equals(type)) {
                        texts.add(post[2]);
                    }
                }
                return texts;
            }
        }

        /** The twitter ids collected into a magazine, or null when there is no magazine of that name. */
        public List<String> collected(String name) {
            synchronized (state) {
                Magazine m = magazines.get(name);
                return m == null ? null : new ArrayList<String>(m.twitterIds);
            }
        }
    }

    static final class Magazine {
        String groupId, name, ownerId;
        final List<String> twitterIds = new ArrayList<String>();
    }

    private final ShopState state;
    private final Store store;
    private final Api api;

    ShareApi(ShopState state, Api api) {
        this.state = state;
        this.store = state.share;
        this.api = api;
    }

    /** The reply for a sharing path, or null when the path is not one of them. */
    Reply answer(Req req) {
        switch (req.path) {
        case "connect/status": return status(req);
        case "connect/share": return share(req);
        case "connect/friends": return friends(req);
        case "group/joined_list": return joinedList(req);
        case "group/create": return create(req);
        case "twitter/forward": return forward(req);
        default: return null;
        }
    }

    private Reply status(Req req) {
        String userId = userId(req);
        if (userId == null) {
            return notLoggedIn();
        }
        JSONObject status = new JSONObject();
        for (String site : Pages.SITES.keySet()) {
            ShopServer.putAll(status, site, bound(userId, site) ? "1" : "0");
        }
        return Reply.json(object("status", status, "r", r(req)));
    }

    /** Posts to a bound site: the text sent, else the goods' title. Not bound is a 400, as the app expects. */
    private Reply share(Req req) {
        String userId = userId(req);
        if (userId == null) {
            return notLoggedIn();
        }
        String type = req.param("type");
        String site = Pages.SITES.get(type);
        if (site == null || !bound(userId, type)) {
            return Reply.error(400, -1, "not_bound", "请先绑定" + (site == null ? type : site) + "账号");
        }
        String text = req.param("text").trim();
        if (text.isEmpty()) {
            ShopState.Goods goods = state.goodsByTwitter(req.param("twitter_id"));
            if (goods == null) {
                return Reply.error(400, -1, "no_content", "没有要分享的内容");
            }
            text = goods.title;
        }
        store.posts.add(new String[] { userId, type, text });
        return Reply.json(object("status", 1, "message", "已分享到" + site, "r", r(req)));
    }

    /** A page of the bound site's friends: nickname, user_id and avatar_url. */
    @SuppressWarnings("unchecked")
    private Reply friends(Req req) {
        String userId = userId(req);
        if (userId == null) {
            return notLoggedIn();
        }
        if (!bound(userId, req.param("type"))) {
            return Reply.error(400, -1, "not_bound", "请先绑定账号");
        }
        JSONArray data = new JSONArray();
        int offset = Math.max(Api.number(req.param("offset"), 0), 0);
        int end = Math.min(offset + Api.number(req.param("limit"), 10), store.friends.size());
        for (int i = offset; i < end; i++) {
            data.add(object("nickname", store.friends.get(i), "user_id", String.valueOf(9001 + i),
                    "avatar_url", api.image("friend_" + i, 60, 60)));
        }
        return Reply.json(object("data", data, "r", r(req)));
    }

    /** A page of the magazines a user owns, newest first. */
    @SuppressWarnings("unchecked")
    private Reply joinedList(Req req) {
        List<Magazine> own = new ArrayList<Magazine>();
        for (Magazine m : store.magazines.values()) {
            if (m.ownerId.equals(req.param("user_id"))) {
                own.add(0, m);
            }
        }
        JSONArray data = new JSONArray();
        int offset = Math.max(Api.number(req.param("offset"), 0), 0);
        for (int i = offset; i < own.size() && i < offset + Api.number(req.param("limit"), 20); i++) {
            Magazine m = own.get(i);
            data.add(object("group_id", m.groupId, "name", m.name, "logo_path", api.image("magazine_" + m.groupId, 60, 60),
                    "description", m.twitterIds.size() + "件宝贝", "followStatus", "1"));
        }
        return Reply.json(object("data", data, "r", r(req)));
    }

    /** A new magazine; a name any user already has is refused with status "0". */
    private Reply create(Req req) {
        String userId = userId(req);
        if (userId == null) {
            return notLoggedIn();
        }
        String name = req.param("name").trim();
        if (name.isEmpty()) {
            return Reply.error(400, -1, "empty_name", "杂志名称不能为空");
        }
        if (store.magazines.containsKey(name)) {
            return Reply.json(object("status", "0", "message", "名称已被使用", "r", r(req)));
        }
        return Reply.json(object("status", "1", "group_id", store.addMagazine(userId, name), "r", r(req)));
    }

    /** Collects goods into one of the user's magazines, and posts the text to each bound site asked for. */
    private Reply forward(Req req) {
        String userId = userId(req);
        if (userId == null) {
            return notLoggedIn();
        }
        Magazine m = store.magazines.get(req.param("group_name"));
        ShopState.Goods goods = state.goodsByTwitter(req.param("stid"));
        if (m == null || !m.ownerId.equals(userId) || goods == null) {
            return Reply.error(400, -1, "forward_failed", "收进失败");
        }
        if (!m.twitterIds.contains(goods.twitterId)) {
            m.twitterIds.add(goods.twitterId);
        }
        StringBuilder message = new StringBuilder("已收进杂志“" + m.name + "”");
        for (String type : req.param("shareTypes").split(",")) {
            if (Pages.SITES.get(type) != null && bound(userId, type)) {
                String text = req.param("tContent").isEmpty() ? goods.title : req.param("tContent");
                store.posts.add(new String[] { userId, type, text });
                message.append("，已同步到").append(Pages.SITES.get(type));
            }
        }
        return Reply.json(object("status", 1, "message", message.toString(), "r", r(req)));
    }

    private boolean bound(String userId, String type) {
        for (Map.Entry<String, String> link : state.links.entrySet()) {
            if (link.getKey().startsWith(type + ":") && link.getValue().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private String userId(Req req) {
        ShopState.User user = api.signedIn(req);
        return user == null ? null : user.userId;
    }

    private static Reply notLoggedIn() {
        return Reply.error(400, -1, "not_login", "请先登录");
    }

    private String r(Req req) {
        return state.nextR(req.path);
    }
}
