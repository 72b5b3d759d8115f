// Stand-in for the shop server's cart API (cart/list, cart/update, cart/remove, cart/number): the
// cart of the signed-in user, else of the device token, computed from ShopState and OrderState.
// Callers hold the ShopState lock.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

final class CartApi {

    private final ShopState state;
    private final Api api;

    CartApi(ShopState state, Api api) {
        this.state = state;
        this.api = api;
    }

    /** The reply for a cart path, or null for another path. */
    Reply answer(Req req) {
        switch (req.path) {
        case "cart/number": return number(req);
        case "cart/list": return list(req);
        case "cart/update": return update(req);
        case "cart/remove": return remove(req);
        default: return null;
        }
    }

    private Reply number(Req req) {
        int count = state.cartOf(req.token()).size();
        return Reply.json(object("r", r(req), "data", object("code", "0", "info", object("count", count))));
    }

    @SuppressWarnings("unchecked")
    private Reply list(Req req) {
        List<ShopState.CartLine> cart = state.cartOf(req.token());
        ShopState.User user = api.signedIn(req);
        Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
        Map<String, BigDecimal> totals = new LinkedHashMap<String, BigDecimal>();
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        long now = System.currentTimeMillis() / 1000;
        for (ShopState.CartLine line : cart) {
            ShopState.Goods goods = state.goods.get(line.goodsId);
            ShopState.Shop shop = state.shops.get(goods.shopId);
            JSONObject shopItem = shops.get(shop.shopId);
            if (shopItem == null) {
                shopItem = object("shop_id", shop.shopId, "shop_name", shop.name, "freight", shop.freight,
                        "goods", new JSONArray(), "campaign_info", campaigns(shop));
                JSONObject coupons = coupons(shop.shopId, user);
                if (coupons != null) {
                    shopItem.put("coupon_info", coupons);
                }
                shops.put(shop.shopId, shopItem);
                totals.put(shop.shopId, BigDecimal.ZERO);
                counts.put(shop.shopId, 0);
            }
            JSONArray prop = new JSONArray();
            prop.add(object("name", "颜色", "value", line.color, "is_show", "1"));
            prop.add(object("name", "尺码", "value", line.size, "is_show", "1"));
            JSONArray promote = new JSONArray();
            OrderState.Promotion p = state.orders.promotions.get(goods.goodsId);
            if (p != null && p.end > now) {
                promote.add(object("type", "discount", "title", p.title, "current_time", String.valueOf(now),
                        "end_time", String.valueOf(p.end)));
            }
            int limit = state.orders.limit(goods.goodsId);
            ((JSONArray) shopItem.get("goods")).add(object("sid", line.sid, "goods_id", goods.goodsId,
                    "twitter_id", goods.twitterId, "goods_title", goods.title, "amount", line.amount, "prop", prop,
                    "b_pic_url", api.image(goods.image, goods.picWidth, goods.picHeight),
                    "goods_price_origial", Double.valueOf(goods.originalPrice),
                    "goods_activity_price", Double.valueOf(goods.price), "stock", goods.stock,
                    "shelf", "1", "limit", limit > 0 ? 1 : 0, "limit_num", limit, "goods_promote", promote));
            totals.put(shop.shopId, totals.get(shop.shopId).add(new BigDecimal(goods.price).multiply(BigDecimal.valueOf(line.amount))));
            counts.put(shop.shopId, counts.get(shop.shopId) + line.amount);
        }
        JSONArray info = new JSONArray();
        int pieces = 0;
        for (JSONObject shopItem : shops.values()) {
            String shopId = (String) shopItem.get("shop_id");
            shopItem.put("total_price", totals.get(shopId).setScale(2).toPlainString());
            shopItem.put("count", String.valueOf(counts.get(shopId)));
            pieces += counts.get(shopId);
            info.add(shopItem);
        }
        String msg = cart.isEmpty() ? "购物车还是空的" : "共" + pieces + "件宝贝";
        return Reply.json(object("r", r(req), "data", object("code", "0", "total_num", cart.size(), "msg", msg, "url", "", "info", info)));
    }

    /** Free delivery (type 3) and the shop's campaigns (type 0), as the cart's shop row lists them. */
    @SuppressWarnings("unchecked")
    private JSONArray campaigns(ShopState.Shop shop) {
        JSONArray list = new JSONArray();
        for (OrderState.Offer c : OrderState.of(state.orders.campaigns, shop.shopId)) {
            list.add(object("text", c.title, "type", 0));
        }
        if (new BigDecimal(shop.freight).signum() == 0) {
            list.add(object("text", "包邮", "type", 3));
        }
        return list;
    }

    /** The shop's coupons (type 2); can_apply_status 2 once the user holds one, else 0. Null without coupons. */
    @SuppressWarnings("unchecked")
    private JSONObject coupons(String shopId, ShopState.User user) {
        List<OrderState.Offer> offers = OrderState.of(state.orders.shopCoupons, shopId);
        if (offers.isEmpty()) {
            return null;
        }
        JSONArray applys = new JSONArray();
        int best = 0;
        for (OrderState.Offer c : offers) {
            int held = user != null && user.coupons.contains(c.id) ? 2 : 0;
            applys.add(object("title", c.title, "coupon_apply_code", c.id, "credit", String.valueOf(c.credit),
                    "threshold", String.valueOf(c.threshold), "time_tips", "领取后7天内有效", "can_apply_status", held));
            best = Math.max(best, c.credit);
        }
        return object("text", "店铺优惠券，最高减" + best + "元", "remark", "每个账号每张限领一次", "type", 2, "coupon_applys", applys);
    }

    /** param "sid_amount,sid_amount": each amount within 1, the stock and the buyer's limit, else nothing changes. */
    private Reply update(Req req) {
        List<ShopState.CartLine> cart = state.cartOf(req.token());
        Map<ShopState.CartLine, Integer> changes = new LinkedHashMap<ShopState.CartLine, Integer>();
        for (String pair : req.param("param").split(",")) {
            int cut = pair.lastIndexOf('_');
            ShopState.CartLine line = cut < 0 ? null : line(cart, pair.substring(0, cut));
            int amount = cut < 0 ? 0 : Api.number(pair.substring(cut + 1), 0);
            if (line == null || amount < 1) {
                return result(req, "1", "购物车里没有这件商品");
            }
            ShopState.Goods goods = state.goods.get(line.goodsId);
            int limit = state.orders.limit(goods.goodsId);
            if (amount > goods.stock) {
                return result(req, "2", goods.title + "库存仅剩" + goods.stock + "件");
            }
            if (limit > 0 && amount > limit) {
                return result(req, "3", goods.title + "每人限购" + limit + "件");
            }
            changes.put(line, amount);
        }
        for (Map.Entry<ShopState.CartLine, Integer> e : changes.entrySet()) {
            e.getKey().amount = e.getValue();
        }
        return result(req, "0", "修改成功");
    }

    /** sid: one line id or several joined by ","; all must be in the caller's cart. */
    private Reply remove(Req req) {
        List<ShopState.CartLine> cart = state.cartOf(req.token());
        List<ShopState.CartLine> gone = new ArrayList<ShopState.CartLine>();
        for (String sid : req.param("sid").split(",")) {
            ShopState.CartLine line = line(cart, sid.trim());
            if (line == null) {
                return result(req, "1", "购物车里没有这件商品");
            }
            gone.add(line);
        }
        for (Iterator<ShopState.CartLine> it = cart.iterator(); it.hasNext();) {
            if (gone.contains(it.next())) {
                it.remove();
            }
        }
        return result(req, "0", "删除成功");
    }

    static ShopState.CartLine line(List<ShopState.CartLine> cart, String sid) {
        for (ShopState.CartLine line : cart) {
            if (line.sid.equals(sid)) {
                return line;
            }
        }
        return null;
    }

    private Reply result(Req req, String code, String msg) {
        return Reply.json(object("r", r(req), "data", object("code", code, "info", object("msg", msg))));
    }

    private String r(Req req) {
        return state.nextR(req.path);
    }
}
