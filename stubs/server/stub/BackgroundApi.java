// Stand-in for the shop server's push side and promoted coupons: im/open_pushctl (may the app open
// the push WebSocket: only when signed in), the push WebSocket itself (PushServer),
// notification/query_push_msg_android (hands out the oldest message queued for polling) and
// coupon/apply (claims a promoted coupon for the signed-in user). The public methods are what
// tests use to push, queue and read; answer is called with the ShopState lock held.
package stub;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.json.simple.JSONObject;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

public final class BackgroundApi {

    private final ShopState state;
    private final PushServer push;
    private final Deque<JSONObject> polled = new ArrayDeque<JSONObject>();
    private int nextPid = 1;

    BackgroundApi(ShopState state) throws IOException {
        this.state = state;
        push = new PushServer(state);
    }

    void stop() {
        push.stop();
    }

    /** The reply for one of this file's paths, or null. */
    Reply answer(Req req) {
        switch (req.path) {
        case "im/open_pushctl": return Reply.json(object("r", r(req), "data", object("can_connect", state.signedIn(req.token()) != null ? 1 : 0)));
        case "notification/query_push_msg_android": return polledMessage(req);
        case "coupon/apply": return applyCoupon(req);
        default: return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Reply polledMessage(Req req) {
        JSONObject message = polled.poll();
        if (message == null) {
            message = object("msg", "", "url", "", "login", 0, "logintitle", "", "type", "");
        }
        message.put("r", r(req));
        return Reply.json(message);
    }

    private Reply applyCoupon(Req req) {
        ShopState.User user = state.signedIn(req.token());
        if (user == null) {
            return Reply.error(400, -1, "not_login", "请先登录");
        }
        ShopState.Coupon coupon = state.coupon(req.param("coupon_apply_code"));
        JSONObject data;
        if (coupon == null) {
            data = object("code", 1, "message", "优惠券不存在");
        } else if (!user.coupons.add(coupon.code)) {
            data = object("code", 2, "message", "你已经领取过这张优惠券");
        } else {
            user.newCoupons.add(coupon.code);
            data = object("code", 0, "message", "领取成功：" + coupon.title, "data", object("can_apply_status", 0));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    private String r(Req req) {
        return state.nextR(req.path);
    }

    // ---- for tests ----

    /** The push WebSocket's address, for the app's "imurl" setting. */
    public String pushUrl() {
        return push.url();
    }

    /** Whether the user has an open push connection. */
    public boolean connected(String userId) {
        return push.connected(userId);
    }

    /** Sends a pushPush frame with this code (0 = a message) to the user's connections; returns its pid. */
    public String push(String userId, int code, String alert, String url) throws IOException {
        String pid;
        synchronized (state) {
            pid = String.valueOf(nextPid++);
        }
        JSONObject data = object("pid", pid, "from", "0", "to", userId, "type", "1", "msgSound", 1, "alert", alert,
                "fromNick", "", "url", url, "msgNum", "1");
        push.send(userId, object("event", "pushPush", "data", object("code", code, "data", data)).toJSONString());
        return pid;
    }

    /** The text frames the app sent on its push connections, oldest first. */
    public List<String> received() {
        return push.received;
    }

    /** Queues a message for the next notification/query_push_msg_android. */
    public void queuePolled(String msg, String url) {
        synchronized (state) {
            polled.add(object("msg", msg, "url", url, "login", 0, "logintitle", "", "type", "1"));
        }
    }

    /** Promotes a coupon on the start-up full-screen ad (note/promote_coupon), with a picture of that name. */
    public void promoteFullScreen(String code, String title, String image) {
        synchronized (state) {
            ShopState.Coupon coupon = new ShopState.Coupon();
            coupon.code = code;
            coupon.title = title;
            coupon.slot = "full-screen";
            coupon.image = image;
            state.coupons.add(coupon);
        }
    }
}
