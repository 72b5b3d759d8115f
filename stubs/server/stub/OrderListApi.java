// Stand-in for the shop server's order pages: a user's orders by state with their counts
// (order/list_classify*), an order's detail (order/info), cancelling, removing and receiving it and
// reminding its seller, cancelling orders paid together (order/close_multi), its express steps
// (order/express_info), a plain refund page, the comment form's goods tags and the comment
// (goods/tag, shop/comment: kept with the goods' comments the item page shows), and an address made
// default or removed. Replies are computed from the request, ShopState and OrderState. Callers hold
// the ShopState lock.
package stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import stub.OrderState.Address;
import stub.OrderState.Line;
import stub.OrderState.Order;
import stub.OrderState.PayWay;
import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.OrderApi.list;
import static stub.OrderApi.money;
import static stub.ShopServer.object;
import static stub.ShopServer.putAll;

/**
 * Requests are dispatched by path in answer, which gives null for any path it does not serve. List
 * pages and counts both build rows from the signed-in user's orders, sorted newest first; unpaid
 * orders that share a totalId are grouped into one row. The actions change the shared OrderState
 * orders and addresses and the goods' seed JSON in place, so later list, info, express and tag
 * calls see those changes.
 */
final class OrderListApi {

    /** Rows of a list page (orders paid together and not yet paid make one row). */
    private static final int PAGE = 10;
    private static final String[] SHOP_RATINGS = { "attitude", "fast", "quality" };

    private final ShopState state;
    private final OrderState orders;
    private final Api api;
    private final OrderApi orderApi;
    private final String base;

    OrderListApi(ShopState state, Api api, OrderApi orderApi, String base) {
        this.state = state;
        this.orders = state.orders;
        this.api = api;
        this.orderApi = orderApi;
        this.base = base;
    }

    /** The reply for one of these paths, or null for another path. */
    Reply answer(Req req) {
        switch (req.path) {
        case "order/list_classify_statistic": return counts(req);
        case "order/list_classify": return page(req);
        case "order/info": return info(req);
        case "order/close": case "order/remove": case "order/recv_confirm": case "order/notify_seller": return act(req);
        case "order/close_multi": return closeTogether(req);
        case "order/express_info": return express(req);
        case "order/refund": return refundPage(req);
        case "goods/tag": return tags(req);
        case "shop/comment": return comment(req);
        case "order/addr_default": case "order/addr_delete": return address(req);
        default: return null;
        }
    }

    // ---- lists ----

    /** Whether an order is in the list of a state: 0 all, 1 unpaid, 2 sent, 3 to comment, 4 refunding, 5 paid and not sent. */
    private static boolean in(Order o, int state) {
        switch (state) {
        case 1: return o.status == 10;
        case 2: return o.status == 30;
        case 3: return o.status == 40 && !o.commented;
        case 4:
            for (Line l : o.lines) {
                if (!l.refund.isEmpty()) {
                    return true;
                }
            }
            return false;
        case 5: return o.status == 20;
        default: return true;
        }
    }

    /** The list's rows of a state, newest first: unpaid orders paid together share a row. */
    private List<List<Order>> rows(ShopState.User user, int listState) {
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders.orders.values()) {
            if (user != null && o.userId.equals(user.userId) && in(o, listState)) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Long.compare(b.ctime, a.ctime));
        Map<String, List<Order>> rows = new LinkedHashMap<String, List<Order>>();
        for (Order o : mine) {
            rows.computeIfAbsent(merged(o) ? o.totalId : o.orderId, k -> new ArrayList<Order>()).add(o);
        }
        return new ArrayList<List<Order>>(rows.values());
    }

    private static boolean merged(Order o) {
        return o.status == 10 && !o.totalId.isEmpty();
    }

    private Reply counts(Req req) {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return orderApi.result(req, 1, "请先登录");
        }
        return Reply.json(object("r", orderApi.r(req), "data", object("code", 0, "data", object("wait_pay", rows(user, 1).size(),
                "wait_receive", rows(user, 2).size(), "wait_comment", rows(user, 3).size(), "refund", rows(user, 4).size(),
                "wait_send", rows(user, 5).size()))));
    }

    /** A page (from 0) of a state's list (status): its orders, and for each row of orders paid together its merge_info. */
    @SuppressWarnings("unchecked")
    private Reply page(Req req) {
        List<List<Order>> rows = rows(api.signedIn(req), Api.number(req.param("status"), 0));
        int page = Api.number(req.param("page"), 0);
        JSONArray data = new JSONArray();
        JSONArray merge = new JSONArray();
        for (int i = page * PAGE; i >= 0 && i < rows.size() && i < page * PAGE + PAGE; i++) {
            BigDecimal total = BigDecimal.ZERO;
            List<String> ids = new ArrayList<String>();
            for (Order o : rows.get(i)) {
                data.add(order(req, o));
                total = total.add(o.total);
                ids.add(o.orderId);
            }
            Order first = rows.get(i).get(0);
            if (merged(first)) {
                merge.add(object("total_id", first.totalId, "show_pay_button", 1, "show_cancel_button", 1, "status_text", "待付款",
                        "coupon_msg", "", "total_price", money(total), "buyer_uid", first.userId, "pay_channel", first.payChannel,
                        "cancel_dialog_data", object("title", "确定取消这些订单吗？", "confirm", "取消订单", "cancel", "再想想",
                                "context", list("订单 " + String.join("、", ids) + " 是一起下单的，将一起取消。", "取消后不能恢复。"))));
            }
        }
        return Reply.json(object("r", orderApi.r(req), "data", object("code", 0, "data", data, "merge_info", merge)));
    }

    private static String text(int status) {
        switch (status) {
        case 10: return "待付款";
        case 20: return "待发货";
        case 30: return "卖家已发货";
        case 40: return "交易成功";
        default: return "交易关闭";
        }
    }

    private static boolean removable(Order o) {
        return o.status == 50 || o.status == 40 && o.commented;
    }

    private static String time(long seconds) {
        return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    /** Step i of an order's express, one every six hours after it was sent. */
    private static JSONObject step(Order o, int i) {
        return object("context", o.steps.get(i), "time", time(o.sendTime + i * 6 * 3600L));
    }

    /** An order as Order.builder reads it: order (OrderInfo), goods and address. */
    @SuppressWarnings("unchecked")
    private JSONObject order(Req req, Order o) {
        ShopState.Shop shop = state.shops.get(o.shopId);
        JSONArray goods = new JSONArray();
        for (int i = 0; i < o.lines.size(); i++) {
            Line l = o.lines.get(i);
            ShopState.Goods g = state.goods.get(l.goodsId);
            JSONObject line = object("sid", l.sid, "mid", o.orderId + "_" + i, "goods_id", l.goodsId, "twitter_id", l.twitterId,
                    "goods_title", l.title, "goods_activity_price", l.price, "amount", String.valueOf(l.amount),
                    "b_pic_url", api.image(g.image, g.picWidth, g.picHeight),
                    "prop", list(object("name", "颜色", "value", l.color), object("name", "尺码", "value", l.size)));
            if (o.status >= 20 && o.status < 50) {
                putAll(line, "refund_url", base + "order/refund?order_id=" + o.orderId + "&goods_id=" + l.goodsId + "&access_token="
                        + req.token(), "refund_button_text", l.refund.isEmpty() ? "申请退款" : "查看退款", "refund_status_text", l.refund);
            }
            goods.add(line);
        }
        JSONArray steps = new JSONArray();
        for (int i = 0; i < o.steps.size(); i++) {
            steps.add(step(o, i));
        }
        JSONArray favorable = new JSONArray();
        if (o.favorable.signum() > 0) {
            favorable.add(object("type", 1, "word", "已优惠¥" + money(o.favorable)));
        }
        JSONArray treaty = new JSONArray();
        for (Object t : seedArray(o.lines.get(0).goodsId, "treaty")) {
            treaty.add(object("type", treaty.size(), "text", t, "img", api.image("treaty_" + treaty.size(), 32, 32)));
        }
        PayWay way = orderApi.payWay(o.payChannel);
        boolean single = o.totalId.isEmpty();
        JSONObject info = object("order_id", o.orderId, "total_id", o.totalId, "status", String.valueOf(o.status),
                "status_text", text(o.status), "shop_id", o.shopId, "shop_name", shop.name,
                "shop_face_img", api.image("shop_" + o.shopId, 80, 80), "buyer_uid", o.userId, "total_price", money(o.total),
                "goods_price", money(o.goodsTotal), "freight", money(o.freight), "express_price", money(o.freight),
                "coupon", money(o.favorable), "coupon_msg", "", "favorable", favorable, "comment", o.comment,
                "pay_channel", o.payChannel, "pay_name", way == null ? "" : way.name,
                "express_company", o.expressCompany, "express_id", o.expressId, "express", steps,
                "ctime", time(o.ctime), "pay_time", time(o.payTime), "send_time", time(o.sendTime), "receive_time", time(o.receiveTime),
                "status_msg", o.status == 20 ? "付款成功，卖家会尽快为你发货" : "",
                "show_pay_button", o.status == 10 && single ? 1 : 0, "show_cancel_button", o.status == 10 && single ? 1 : 0,
                "show_receive_button", o.status == 30 ? "1" : "0", "is_commented", o.status == 40 && !o.commented ? "1" : "0",
                "show_remove_button", removable(o) ? "1" : "0", "remove_msg", "删除后将不能恢复这个订单",
                "is_show_notify_seller_button", o.status == 20 ? 1 : 0, "show_notify_seller", o.notified ? 1 : 0,
                "im_channel", service(o.shopId, "im_channel"), "qq", service(o.shopId, "qq"), "mls_phone", "400-820-1234",
                "im_url", "1".equals(service(o.shopId, "im_channel")) ? base + "im/wap?shop_id=" + o.shopId + "&order_id=" + o.orderId : "",
                "is_haitao", orders.haitao.containsKey(o.lines.get(0).goodsId) ? 1 : 0, "treaty", treaty,
                "guarantee", object("title", treaty.isEmpty() ? "" : "服务保障"));
        return object("order", info, "goods", goods, "address", orderApi.address(o.address));
    }

    /** The shop's customer service (seed "shop_pages": its qq or im_channel), or "". */
    private String service(String shopId, String key) {
        JSONObject page = api.category.page(shopId);
        return page == null ? "" : (String) page.get(key);
    }

    // ---- one order ----

    /** The signed-in user's order named by order_id, in any status, or null. */
    private Order mine(Req req) {
        return orderApi.order(req, api.signedIn(req));
    }

    private Reply info(Req req) {
        Order o = mine(req);
        if (o == null) {
            return Reply.error(400, -1, "订单不存在", "订单不存在");
        }
        return Reply.json(object("r", orderApi.r(req), "data", object("code", 0, "data", list(order(req, o)))));
    }

    /** Cancels an unpaid order, removes a closed or commented one, receives a sent one, or reminds the seller of a paid one. */
    private Reply act(Req req) {
        Order o = mine(req);
        int from = req.path.equals("order/close") ? 10 : req.path.equals("order/recv_confirm") ? 30
                : req.path.equals("order/notify_seller") ? 20 : -1;
        if (o == null || (from < 0 ? !removable(o) : o.status != from || from == 10 && !o.totalId.isEmpty())) {
            return orderApi.result(req, 1, o == null ? "订单不存在" : "订单状态已变化，请刷新后再试");
        }
        switch (req.path) {
        case "order/close":
            o.status = 50;
            return orderApi.result(req, 0, "订单已取消");
        case "order/remove":
            orders.orders.remove(o.orderId);
            return orderApi.result(req, 0, "订单已删除");
        case "order/recv_confirm":
            o.status = 40;
            o.receiveTime = System.currentTimeMillis() / 1000;
            return orderApi.result(req, 0, "已确认收货");
        default:
            o.notified = true;
            return orderApi.result(req, 0, "已提醒卖家发货");
        }
    }

    /** Cancels the unpaid orders paid together under total_id. */
    private Reply closeTogether(Req req) {
        ShopState.User user = api.signedIn(req);
        int closed = 0;
        for (Order o : orders.orders.values()) {
            if (user != null && o.userId.equals(user.userId) && merged(o) && o.totalId.equals(req.param("total_id"))) {
                o.status = 50;
                closed++;
            }
        }
        return closed == 0 ? orderApi.result(req, 1, "订单不存在或已支付") : orderApi.result(req, 0, "订单已取消");
    }

    /** A sent order's express (express_id as the order's), its steps newest first. */
    @SuppressWarnings("unchecked")
    private Reply express(Req req) {
        Order o = mine(req);
        if (o == null || o.expressId.isEmpty() || !o.expressId.equals(req.param("express_id"))) {
            return Reply.error(400, -1, "暂无物流信息", "暂无物流信息");
        }
        JSONArray steps = new JSONArray();
        for (int i = o.steps.size() - 1; i >= 0; i--) {
            steps.add(step(o, i));
        }
        Address a = o.address;
        ShopState.Shop shop = state.shops.get(o.shopId);
        return Reply.json(object("r", orderApi.r(req), "data", object("order_id", o.orderId, "express_id", o.expressId,
                "express_company", o.expressCompany, "ctime", time(o.sendTime), "express_link", "", "seller_nickname", shop.name,
                "buyer_address", object("addr_id", a.id, "nickname", a.name, "phone", a.phone, "address", a.text(),
                        "province", a.province.name, "city", a.city.name, "district", a.district.name),
                "seller_address", object("shop_name", shop.name, "partner_qq", service(o.shopId, "qq")), "express", steps)));
    }

    /** The refund page of a goods of a paid order; with apply=1 it asks the refund. */
    private Reply refundPage(Req req) {
        Order o = mine(req);
        Line line = null;
        for (Line l : o == null || o.status < 20 || o.status >= 50 ? new ArrayList<Line>() : o.lines) {
            line = l.goodsId.equals(req.param("goods_id")) ? l : line;
        }
        if (line == null) {
            return Reply.html(404, "<html><body><p>该商品不能退款</p></body></html>");
        }
        if ("1".equals(req.param("apply")) && line.refund.isEmpty()) {
            line.refund = "退款中";
        }
        String body = "<h3>申请退款</h3><p>订单号 " + o.orderId + "：" + line.title + " ¥" + line.price + "</p><p>"
                + (line.refund.isEmpty() ? "<a href=\"order/refund?order_id=" + o.orderId + "&goods_id=" + line.goodsId
                        + "&access_token=" + req.token() + "&apply=1\">提交退款申请</a>" : "退款状态：" + line.refund) + "</p>";
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><base href=\"" + base + "\"><title>申请退款</title></head><body>"
                + body + "</body></html>");
    }

    // ---- comments ----

    @SuppressWarnings("unchecked")
    private JSONArray seedArray(String goodsId, String key) {
        JSONObject g = api.goods.seed(goodsId);
        if (!(g.get(key) instanceof JSONArray)) {
            g.put(key, new JSONArray());
        }
        return (JSONArray) g.get(key);
    }

    /** The tags (seed "tags", ids from 1) of the goods named in goods_id ("a,b") that have some. */
    @SuppressWarnings("unchecked")
    private Reply tags(Req req) {
        JSONArray infos = new JSONArray();
        for (String goodsId : req.param("goods_id").split(",")) {
            JSONArray tags = new JSONArray();
            for (Object t : seedArray(goodsId, "tags")) {
                tags.add(object("tag_id", tags.size() + 1, "content", ((JSONObject) t).get("content")));
            }
            if (!tags.isEmpty()) {
                infos.add(object("goods_id", goodsId, "tags", tags));
            }
        }
        return Reply.json(object("r", orderApi.r(req), "data", object("header", "给宝贝贴个标签吧", "tInfos", infos)));
    }

    private static int stars(String rating) {
        try {
            return (int) Float.parseFloat(rating);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A received order's comment: three shop ratings (1 to 5), and for each goods (mid as order/info
     * gives it) a level, a text (needed below 3) and tag ids. Each goods comment joins the goods'
     * comments (anonymous ones without the nickname) and counts its tags.
     */
    @SuppressWarnings("unchecked")
    private Reply comment(Req req) {
        ShopState.User user = api.signedIn(req);
        Order o = mine(req);
        String refused = o == null ? "订单不存在" : o.status != 40 || o.commented ? "这个订单不能评价" : null;
        for (String key : SHOP_RATINGS) {
            refused = refused == null && stars(req.param("shopComments[" + key + "]")) < 1 ? "请给店铺打分" : refused;
        }
        for (int i = 0; refused == null && i < o.lines.size(); i++) {
            String at = "goodsComments[" + i + "]";
            int level = stars(req.param(at + "[level]"));
            refused = !req.param(at + "[mid]").equals(o.orderId + "_" + i) ? "评价的商品不在订单中" : level < 1 ? "请给商品打分"
                    : level < 3 && req.param(at + "[content]").trim().isEmpty() ? "请填写不满意的原因" : null;
        }
        if (refused != null) {
            return Reply.json(object("r", orderApi.r(req), "code", 1, "message", refused, "alert_info", ""));
        }
        o.commented = true;
        String day = time(System.currentTimeMillis() / 1000).substring(0, 10);
        for (int i = 0; i < o.lines.size(); i++) {
            Line l = o.lines.get(i);
            String at = "goodsComments[" + i + "]";
            seedArray(l.goodsId, "comments").add(object("nickname", "1".equals(req.param("anonymous")) ? "匿名买家" : user.nickname,
                    "content", req.param(at + "[content]"), "point", stars(req.param(at + "[level]")), "style", l.color + " " + l.size,
                    "time", day));
            JSONArray tags = seedArray(l.goodsId, "tags");
            for (String id : req.param(at + "[tag_ids]").split(",")) {
                int tag = Api.number(id, 0);
                if (tag >= 1 && tag <= tags.size()) {
                    JSONObject t = (JSONObject) tags.get(tag - 1);
                    t.put("count", ((Number) t.get("count")).intValue() + 1);
                }
            }
        }
        return Reply.json(object("r", orderApi.r(req), "code", 0, "message", "评价成功", "alert_info", ""));
    }

    // ---- addresses ----

    /** Makes one of the user's addresses the default, or removes it. */
    private Reply address(Req req) {
        ShopState.User user = api.signedIn(req);
        Address a = orders.addresses.get(req.param("addr_id"));
        if (user == null || a == null || !a.userId.equals(user.userId)) {
            return orderApi.result(req, 1, "地址不存在");
        }
        if (req.path.equals("order/addr_default")) {
            orders.defaults.put(user.userId, a.id);
            return orderApi.result(req, 0, "已设为默认地址");
        }
        orders.addresses.remove(a.id);
        return orderApi.result(req, 0, "地址已删除");
    }
}
