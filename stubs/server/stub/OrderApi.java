// Stand-in for the shop server's order, address, payment and after-payment API: the confirm page
// (order/init*), orders (order/add*, kept per user at status 10 until a test marks them paid;
// OrderListApi answers the order pages),
// addresses and areas, bank lists, the pay links, WeChat's pay fields (mpay/wechat) and a plain pay
// page that never takes money (pay/*), the after-payment page (recommend/*), fast registration and
// shop follows. Replies are computed from the request, ShopState and OrderState. Callers hold the
// ShopState lock.
package stub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import stub.OrderState.Address;
import stub.OrderState.Area;
import stub.OrderState.Line;
import stub.OrderState.Offer;
import stub.OrderState.Order;
import stub.OrderState.PayWay;
import stub.ShopServer.Reply;
import stub.ShopServer.Req;

import static stub.ShopServer.object;

final class OrderApi {

    /** One shop's part of a confirm page or purchase, with the offers chosen for it. */
    private static final class Part {
        ShopState.Shop shop;
        final List<Line> lines = new ArrayList<Line>();
        final List<Offer> campaigns = new ArrayList<Offer>();
        final List<Offer> coupons = new ArrayList<Offer>();
        Offer campaign, coupon;
        BigDecimal goodsTotal = BigDecimal.ZERO, tax = BigDecimal.ZERO, freight, total;
        String currency;
    }

    /** What order/init and order/add compute from the goods asked. */
    private static final class Bill {
        final List<Part> parts = new ArrayList<Part>();
        final List<Offer> platCoupons = new ArrayList<Offer>();
        Offer platCoupon;
        BigDecimal total;
        boolean haitao;
    }

    private final ShopState state;
    private final OrderState orders;
    private final Api api;
    private final String base;
    private final OrderListApi list;

    OrderApi(ShopState state, Api api, String base) {
        this.state = state;
        this.orders = state.orders;
        this.api = api;
        this.base = base;
        list = new OrderListApi(state, api, this, base);
    }

    /** The reply for one of these paths, or null for another path. */
    Reply answer(Req req) {
        switch (req.path) {
        case "order/init": case "order/init_offline": case "order/init_multi_buynow": return init(req);
        case "order/add": case "order/add_cart": case "order/add_multi_buynow": return add(req);
        case "order/unpayed_update": return unpaidUpdate(req);
        case "order/addr_list": return addressList(req);
        case "order/addr_init": return addressInit(req);
        case "order/addr_add": return addressAdd(req);
        case "order/addr_select": return areas(req);
        case "order/addr_update_card_number": return cardNumber(req);
        case "bank/list": case "bank/only": return banks(req);
        case "pay/fetchurl": case "pay/send": case "mpay/wechat": return payLink(req);
        case "pay/page": return payPage(req);
        case "pay/verify": return verify(req);
        case "recommend/follow_seller": return followSeller(req);
        case "recommend/pay_success": return paySuccess(req);
        case "account/isset_password": return issetPassword(req);
        case "account/fastreg_sm_captcha": return api.smsCaptcha(req);
        case "account/fast_register": return fastRegister(req);
        default: return list.answer(req);
        }
    }

    // ---- confirm page and orders ----

    @SuppressWarnings("unchecked")
    private Reply init(Req req) {
        ShopState.User user = api.signedIn(req);
        List<Line> lines = asked(req);
        if (lines == null) {
            return Reply.error(400, -1, "商品已失效，请返回重新选择", "商品已失效");
        }
        Bill bill = bill(req, lines, user);
        Address address = address(req, user);
        JSONArray shops = new JSONArray();
        BigDecimal freight = BigDecimal.ZERO;
        for (Part p : bill.parts) {
            shops.add(part(p));
            freight = freight.add(p.freight);
        }
        JSONArray plat = new JSONArray();
        for (Offer c : bill.platCoupons) {
            plat.add(offer("coupon_id", c, c == bill.platCoupon));
        }
        String last = user == null ? null : orders.lastChannels.get(user.userId);
        JSONArray pay = new JSONArray();
        for (PayWay w : orders.payWays) {
            JSONObject way = object("pay_channel", w.channel, "pay_name", w.name, "desc", w.desc,
                    "pic_big_url", api.image("pay_" + w.channel.toLowerCase(), 60, 60), "show_color", w.showColor,
                    "system_default", (last == null ? w == orders.payWays.get(0) : w.channel.equals(last)) ? 1 : 0);
            if (w.channel.equals(last)) {
                pay.add(0, way);
            } else {
                pay.add(way);
            }
        }
        JSONObject data = object("total_price", money(bill.total), "is_haitao", bill.haitao ? 1 : 0, "pay", pay,
                "is_user_default_channel", last != null ? 1 : 0, "show_bank", 1, "show_bank_desc", "储蓄卡、信用卡支付",
                "express_channel", list(object("express_type", "1", "express_type_text", "快递", "express_price", money(freight))),
                "plat_coupon_info", plat, "goods", shops,
                "coupon_msg", bill.platCoupon == null ? "" : "已使用" + bill.platCoupon.title + "，立减" + bill.platCoupon.credit + "元");
        if (address != null) {
            data.put("addrInfo", address(address));
        }
        return Reply.json(object("r", r(req), "data", data));
    }

    private Reply add(Req req) {
        ShopState.User user = api.signedIn(req);
        if (user == null) {
            return Reply.error(400, -1, "请先登录", "请先登录");
        }
        List<Line> lines = asked(req);
        Address address = orders.addresses.get(req.param("addr_id"));
        String channel = req.param("pay_channel");
        if (lines == null) {
            return result(req, 1, "商品已失效，请返回重新选择");
        }
        if (address == null || !address.userId.equals(user.userId)) {
            return result(req, 1, "请选择收货地址");
        }
        if (payWay(channel) == null) {
            return result(req, 1, "请选择支付方式");
        }
        Bill bill = bill(req, lines, user);
        if (bill.haitao && address.cardNumber.isEmpty()) {
            return result(req, 1, "海外商品需要填写收货人身份证号");
        }
        if (!number(req.param("total_price")).equals(bill.total)) {
            return result(req, 1, "订单金额有变化，请返回重新确认");
        }
        // "shopId_message|shopId_message"; a purchase of one goods sends the message alone
        Map<String, String> comments = new LinkedHashMap<String, String>();
        for (String c : req.param("comment").split("\\|")) {
            int cut = c.indexOf('_');
            if (req.path.equals("order/add")) {
                comments.put(bill.parts.get(0).shop.shopId, c);
            } else if (cut > 0) {
                comments.put(c.substring(0, cut), c.substring(cut + 1));
            }
        }
        String totalId = bill.parts.size() > 1 ? orders.nextTotalId() : "";
        List<Order> made = new ArrayList<Order>();
        for (Part p : bill.parts) {
            Order o = new Order();
            o.orderId = orders.nextOrderId();
            o.totalId = totalId;
            o.userId = user.userId;
            o.shopId = p.shop.shopId;
            o.payChannel = channel;
            o.bankName = req.param("bank_name");
            o.comment = comments.containsKey(p.shop.shopId) ? comments.get(p.shop.shopId) : "";
            o.status = 10;
            o.ctime = System.currentTimeMillis() / 1000;
            o.address = address;
            o.lines.addAll(p.lines);
            o.goodsTotal = p.goodsTotal;
            o.freight = p.freight;
            o.favorable = credit(p.campaign).add(credit(p.coupon));
            o.total = p.total;
            orders.orders.put(o.orderId, o);
            made.add(o);
            if (p.coupon != null) {
                user.coupons.remove(p.coupon.id);
            }
        }
        if (bill.platCoupon != null) {
            user.coupons.remove(bill.platCoupon.id);
            made.get(0).favorable = made.get(0).favorable.add(credit(bill.platCoupon));
            made.get(0).total = made.get(0).total.subtract(credit(bill.platCoupon)).max(BigDecimal.ZERO);
        }
        if (req.path.equals("order/add_cart")) {
            for (Line l : lines) {
                state.cartOf(req.token()).removeIf(c -> c.sid.equals(l.sid));
            }
        }
        orders.lastChannels.put(user.userId, channel);
        JSONObject data = payment(req, made.get(0), channel);
        ShopServer.putAll(data, "code", 0, "msg", "订单提交成功", "direct", bill.total.signum() > 0 ? 1 : 0,
                "total_id", totalId, "is_total_id_empty", totalId.isEmpty() ? 1 : 0);
        return Reply.json(object("r", r(req), "data", data));
    }

    /**
     * The goods asked for: cart lines by "sid" (joined by "," or "_"), goods bought now
     * (goods_id, size and color as "name__value", amount), or several goods bought together
     * (goods_id[i], ...). Null when a goods is unknown, out of the caller's cart or short of stock.
     */
    private List<Line> asked(Req req) {
        List<Line> lines = new ArrayList<Line>();
        if (req.path.endsWith("multi_buynow")) {
            for (int i = 0; req.params.containsKey("goods_id[" + i + "]"); i++) {
                lines.add(line(req.param("goods_id[" + i + "]"), req.param("goods_id[" + i + "]"), req.param("color[" + i + "]"),
                        req.param("size[" + i + "]"), Api.number(req.param("amount[" + i + "]"), 0)));
            }
        } else if (!req.param("sid").isEmpty()) {
            for (String sid : req.param("sid").split("[,_]")) {
                ShopState.CartLine c = CartApi.line(state.cartOf(req.token()), sid);
                lines.add(c == null ? null : line(c.sid, c.goodsId, c.color, c.size, c.amount));
            }
        } else {
            lines.add(line(req.param("goods_id"), req.param("goods_id"), value(req.param("color")), value(req.param("size")),
                    Api.number(req.param("amount"), 0)));
        }
        return lines.isEmpty() || lines.contains(null) ? null : lines;
    }

    private Line line(String sid, String goodsId, String color, String size, int amount) {
        ShopState.Goods g = state.goods.get(goodsId);
        if (g == null || amount < 1 || amount > g.stock) {
            return null;
        }
        Line l = new Line();
        l.sid = sid;
        l.goodsId = goodsId;
        l.twitterId = g.twitterId;
        l.title = g.title;
        l.price = g.price;
        l.color = color;
        l.size = size;
        l.amount = amount;
        return l;
    }

    /** "颜色__白色" gives "白色". */
    private static String value(String prop) {
        int cut = prop.indexOf("__");
        return cut < 0 ? prop : prop.substring(cut + 2);
    }

    /**
     * Groups the goods by shop; each shop takes the campaign and coupon the request names for it
     * (shop_campaign[i] / shop_coupon[i], "0" for none), else the largest that applies. The
     * platform coupon works the same way (plat_coupon).
     */
    private Bill bill(Req req, List<Line> lines, ShopState.User user) {
        Bill bill = new Bill();
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        for (Line l : lines) {
            ShopState.Goods g = state.goods.get(l.goodsId);
            Part p = parts.get(g.shopId);
            if (p == null) {
                p = new Part();
                p.shop = state.shops.get(g.shopId);
                p.freight = new BigDecimal(p.shop.freight);
                parts.put(g.shopId, p);
            }
            p.lines.add(l);
            BigDecimal sum = new BigDecimal(l.price).multiply(BigDecimal.valueOf(l.amount));
            p.goodsTotal = p.goodsTotal.add(sum);
            JSONObject haitao = orders.haitao.get(l.goodsId);
            if (haitao != null) {
                bill.haitao = true;
                p.tax = p.tax.add(sum.multiply(new BigDecimal((String) haitao.get("tax_rate"))).setScale(2, BigDecimal.ROUND_HALF_UP));
                p.currency = (String) haitao.get("currency");
            }
        }
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal goods = BigDecimal.ZERO;
        int i = 0;
        for (Part p : parts.values()) {
            for (Offer c : OrderState.of(orders.campaigns, p.shop.shopId)) {
                if (p.goodsTotal.compareTo(BigDecimal.valueOf(c.threshold)) >= 0) {
                    p.campaigns.add(c);
                }
            }
            for (Offer c : OrderState.of(orders.shopCoupons, p.shop.shopId)) {
                if (user != null && user.coupons.contains(c.id) && p.goodsTotal.compareTo(BigDecimal.valueOf(c.threshold)) >= 0) {
                    p.coupons.add(c);
                }
            }
            boolean named = p.shop.shopId.equals(req.param("shop_campaign[" + i + "][shop_id]"));
            p.campaign = chosen(p.campaigns, named ? req.params.get("shop_campaign[" + i + "][item_id]") : null);
            named = p.shop.shopId.equals(req.param("shop_coupon[" + i + "][shop_id]"));
            p.coupon = chosen(p.coupons, named ? req.params.get("shop_coupon[" + i + "][coupon_id]") : null);
            p.total = p.goodsTotal.subtract(credit(p.campaign)).subtract(credit(p.coupon)).max(BigDecimal.ZERO).add(p.freight).add(p.tax);
            sum = sum.add(p.total);
            goods = goods.add(p.goodsTotal);
            bill.parts.add(p);
            i++;
        }
        for (Offer c : orders.platCoupons) {
            if (user != null && user.coupons.contains(c.id) && goods.compareTo(BigDecimal.valueOf(c.threshold)) >= 0) {
                bill.platCoupons.add(c);
            }
        }
        bill.platCoupon = chosen(bill.platCoupons, req.params.get("plat_coupon"));
        bill.total = sum.subtract(credit(bill.platCoupon)).max(BigDecimal.ZERO).setScale(2);
        return bill;
    }

    /** The offer with this id; with no id named, the largest; "0" (or an id that does not apply) for none. */
    private static Offer chosen(List<Offer> offers, String id) {
        Offer best = null;
        for (Offer o : offers) {
            if (id == null ? best == null || o.credit > best.credit : o.id.equals(id)) {
                best = o;
            }
        }
        return best;
    }

    private static BigDecimal credit(Offer o) {
        return o == null ? BigDecimal.ZERO : BigDecimal.valueOf(o.credit);
    }

    @SuppressWarnings("unchecked")
    private JSONObject part(Part p) {
        JSONArray goods = new JSONArray();
        for (Line l : p.lines) {
            ShopState.Goods g = state.goods.get(l.goodsId);
            goods.add(object("sid", l.sid, "goods_id", l.goodsId, "twitter_id", l.twitterId, "goods_title", l.title,
                    "goods_activity_price", l.price, "amount", String.valueOf(l.amount),
                    "b_pic_url", api.image(g.image, g.picWidth, g.picHeight),
                    "prop", list(object("name", "颜色", "value", l.color), object("name", "尺码", "value", l.size))));
        }
        JSONArray coupons = new JSONArray();
        for (Offer c : p.coupons) {
            coupons.add(offer("coupon_id", c, c == p.coupon));
        }
        JSONArray campaigns = new JSONArray();
        for (Offer c : p.campaigns) {
            campaigns.add(offer("item_id", c, c == p.campaign));
        }
        BigDecimal favorable = credit(p.campaign).add(credit(p.coupon));
        JSONObject shop = object("shop_id", p.shop.shopId, "shop_name", p.shop.name, "total_price", money(p.total),
                "goods_total_price", money(p.goodsTotal), "freight", money(p.freight),
                "freight_show", p.freight.signum() == 0 ? "包邮" : "", "favorable_credit", favorable.signum() > 0 ? money(favorable) : "",
                "goods", goods, "coupon_info", coupons, "campaign_discount_info", campaigns);
        if (p.currency != null) {
            ShopServer.putAll(shop, "tax", money(p.tax), "currency", p.currency,
                    "total_price_usd", money(p.total.divide(new BigDecimal(p.currency), 2, BigDecimal.ROUND_HALF_UP)));
        }
        return shop;
    }

    private static JSONObject offer(String idKey, Offer o, boolean checked) {
        return object(idKey, o.id, "title", o.title, "list_title", "（" + o.title + "）", "credit", String.valueOf(o.credit),
                "price_show", "-¥" + o.credit + ".00", "is_check", checked ? "1" : "0");
    }

    /** The address named by addr_id if it is the user's, else the user's first. */
    private Address address(Req req, ShopState.User user) {
        if (user == null) {
            return null;
        }
        Address named = orders.addresses.get(req.param("addr_id"));
        if (named != null && named.userId.equals(user.userId)) {
            return named;
        }
        List<Address> all = orders.addressesOf(user.userId);
        return all.isEmpty() ? null : all.get(0);
    }

    /** An address as AddressInfo reads it; address_detail holds the area lists an edit form starts from. */
    JSONObject address(Address a) {
        boolean isDefault = orders.addressesOf(a.userId).get(0) == a;
        return object("addr_id", a.id, "user_id", a.userId, "nickname", a.name, "phone", a.phone, "address", a.text(),
                "pid", a.province.id, "cid", a.city.id, "did", a.district.id, "street", a.street, "province", a.province.name,
                "city", a.city.name, "district", a.district.name, "card_number", a.cardNumber, "is_default", isDefault ? 1 : 0,
                "address_detail", areas(a.province, a.city));
    }

    /** How the first order of a purchase is paid: a UnionPay number, a QQ wallet link, or the pay page (and WeChat's fields). */
    @SuppressWarnings("unchecked")
    private JSONObject payment(Req req, Order o, String channel) {
        String url = channel.startsWith("UPMP") ? "TN" + o.orderId
                : channel.startsWith("QWALLETPAY") ? "mqqapi://wallet/pay?order_id=" + o.orderId
                : base + "pay/page?order_id=" + o.orderId + "&access_token=" + req.token();
        JSONObject data = object("order_id", o.orderId, "url", url, "is_unionpay", channel.startsWith("UPMP") ? 1 : 0,
                "is_mobqq", channel.startsWith("QWALLETPAY") ? 1 : 0);
        // Here the prepayid is made up from the order id and random hex, and the shop id stands in
        // as partnerid. With WeChat, the prepay id is issued by its own unified-order call and the
        // app-pay fields also carry an appid. So these fields only look like WeChat's.
        if (channel.startsWith("WXPAY")) {
            // WeChat's app-pay fields for the order (its shop as the merchant), signed over them all
            JSONObject wechat = object("partnerid", o.shopId, "prepayid", "wx" + o.orderId + api.hex(4), "noncestr", api.hex(8),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay");
            // WeChat makes the sign from the fields as key=value pairs, sorted by key and joined
            // with "&", with the merchant key appended, then hashes that with MD5 in upper case.
            // This stub instead hashes the TreeMap's printed "{k=v, k=v}" form with no key, so
            // WeChat would not accept this sign.
            wechat.put("sign", Api.md5(new TreeMap<Object, Object>(wechat).toString()));
            data.put("data", wechat);
        }
        return data;
    }

    PayWay payWay(String channel) {
        for (List<PayWay> list : List.of(orders.payWays, orders.debit, orders.credit)) {
            for (PayWay w : list) {
                if (w.channel.equals(channel)) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The user's unpaid order named by order_id (or by total_id, its first), else null. */
    Order order(Req req, ShopState.User user) {
        for (Order o : orders.orders.values()) {
            boolean named = o.orderId.equals(req.param("order_id")) || !o.totalId.isEmpty() && o.totalId.equals(req.param("total_id"));
            if (named && user != null && o.userId.equals(user.userId)) {
                return o;
            }
        }
        return null;
    }

    /** All orders paid together with this one. */
    private List<Order> together(Order order) {
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.orders.values()) {
            if (o == order || !order.totalId.isEmpty() && order.totalId.equals(o.totalId)) {
                list.add(o);
            }
        }
        return list;
    }

    private Reply unpaidUpdate(Req req) {
        Order o = order(req, api.signedIn(req));
        if (o == null || o.status != 10) {
            return Reply.json(object("r", r(req), "data", object("code", "1", "msg", "订单不存在或已支付")));
        }
        for (Order each : together(o)) {
            if (payWay(req.param("pay_channel")) != null) {
                each.payChannel = req.param("pay_channel");
                each.bankName = req.param("bank_name");
            }
            Address a = orders.addresses.get(req.param("addr_id"));
            if (a != null && a.userId.equals(o.userId)) {
                each.address = a;
            }
        }
        return Reply.json(object("r", r(req), "data", object("code", "0", "msg", "修改成功")));
    }

    // ---- addresses ----

    @SuppressWarnings("unchecked")
    private Reply addressList(Req req) {
        ShopState.User user = api.signedIn(req);
        List<Address> all = user == null ? new ArrayList<Address>() : orders.addressesOf(user.userId);
        int page = Api.number(req.param("page"), 0);
        JSONArray list = new JSONArray();
        for (int i = page * 10; i < all.size() && i < page * 10 + 10; i++) {
            list.add(address(all.get(i)));
        }
        return Reply.json(object("r", r(req), "data", object("code", 0, "addrInfo", list)));
    }

    private Reply addressInit(Req req) {
        ShopState.User user = api.signedIn(req);
        Address a = orders.addresses.get(req.param("addr_id"));
        if (user == null || a == null || !a.userId.equals(user.userId)) {
            return Reply.json(object("r", r(req), "data", object("code", 1, "msg", "地址不存在")));
        }
        return Reply.json(object("r", r(req), "data", object("code", 0, "addrInfo", list(address(a)))));
    }

    private Reply addressAdd(Req req) {
        ShopState.User user = api.signedIn(req);
        Area[] place = place(req);
        Area p = place[0], c = place[1], d = place[2];
        Address old = orders.addresses.get(req.param("addr_id"));
        String refused = user == null ? "请先登录" : d == null ? "请选择所在地区" : req.param("street").trim().isEmpty() ? "请填写详细地址"
                : !req.param("phone").matches("1\\d{10}") ? "请填写正确的手机号"
                : "edit".equals(req.param("type")) && (old == null || !old.userId.equals(user.userId)) ? "地址不存在" : null;
        if (refused != null) {
            return Reply.json(object("r", r(req), "data", object("code", 1, "msg", refused)));
        }
        Address a = "edit".equals(req.param("type")) ? old : orders.newAddress(user.userId, "", "", p, c, d, "");
        a.name = req.param("name");
        a.phone = req.param("phone");
        a.province = p;
        a.city = c;
        a.district = d;
        a.street = req.param("street");
        return Reply.json(object("r", r(req), "data", object("code", 0, "msg", "保存成功", "addr_id", a.id)));
    }

    /** The province, city and district asked for (pid, cid, did); null from the first one not found. */
    private Area[] place(Req req) {
        Area p = orders.find(orders.provinces, req.param("pid"));
        Area c = p == null ? null : orders.find(p.children, req.param("cid"));
        Area d = c == null ? null : orders.find(c.children, req.param("did"));
        return new Area[] { p, c, d };
    }

    /** All provinces with the cities and districts of the one named by pid (else the first), the city by cid (else its first). */
    private Reply areas(Req req) {
        Area p = orders.find(orders.provinces, req.param("pid"));
        p = p == null ? orders.provinces.get(0) : p;
        Area c = orders.find(p.children, req.param("cid"));
        return Reply.json(object("r", r(req), "data", object("code", 0, "msg", "", "data", areas(p, c == null ? p.children.get(0) : c))));
    }

    @SuppressWarnings("unchecked")
    private JSONObject areas(Area p, Area c) {
        JSONArray provinces = new JSONArray();
        for (Area a : orders.provinces) {
            provinces.add(object("pid", a.id, "province", a.name));
        }
        JSONArray cities = new JSONArray();
        for (Area a : p.children) {
            cities.add(object("pid", p.id, "cid", a.id, "city", a.name));
        }
        JSONArray districts = new JSONArray();
        for (Area a : c.children) {
            districts.add(object("cid", c.id, "did", a.id, "district", a.name));
        }
        return object("province", provinces, "city", cities, "district", districts);
    }

    /** An ID card number: 15 digits, or 17 digits and a digit or X. */
    private Reply cardNumber(Req req) {
        ShopState.User user = api.signedIn(req);
        Address a = orders.addresses.get(req.param("addr_id"));
        String card = req.param("card_number");
        if (user == null || a == null || !a.userId.equals(user.userId)) {
            return Reply.json(object("r", r(req), "data", object("code", 1, "msg", "请先选择收货地址")));
        }
        if (!card.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return Reply.json(object("r", r(req), "data", object("code", 2, "msg", "身份证号格式有误")));
        }
        a.cardNumber = card.toUpperCase();
        return Reply.json(object("r", r(req), "data", object("code", 0, "msg", "身份证号已保存")));
    }

    // ---- payment ----

    @SuppressWarnings("unchecked")
    private Reply banks(Req req) {
        JSONArray platform = new JSONArray();
        if (req.path.equals("bank/list")) {
            platform = banks(orders.payWays);
        }
        JSONObject lists = object("platform", platform, "debit", banks(orders.debit), "credit", banks(orders.credit));
        return Reply.json(object("r", r(req), "data", object("code", 0, "msg", "", "data", lists)));
    }

    @SuppressWarnings("unchecked")
    private JSONArray banks(List<PayWay> ways) {
        JSONArray list = new JSONArray();
        for (PayWay w : ways) {
            int cut = w.channel.indexOf("__");
            list.add(object("bankCode", w.channel.substring(0, cut), "pmCode", w.channel.substring(cut + 2), "bankName", w.name,
                    "desc", w.desc, "picUrlBig", api.image("pay_" + w.channel.toLowerCase(), 60, 60), "show_color", w.showColor));
        }
        return list;
    }

    /** A way to pay an unpaid order: code 0 with the link, 4 when its channel cannot pay, 9 when it is paid, 1 when unknown. */
    private Reply payLink(Req req) {
        Order o = order(req, api.signedIn(req));
        if (o == null) {
            return result(req, 1, "订单不存在");
        }
        if (o.status != 10) {
            return result(req, 9, "订单已支付，可在订单详情中查看");
        }
        String channel = req.param("pay_channel").isEmpty() ? o.payChannel : req.param("pay_channel");
        if (payWay(channel) == null) {
            return result(req, 4, "当前支付方式暂不可用，请选择其他支付方式");
        }
        JSONObject data = payment(req, o, channel);
        data.put("code", 0);
        return Reply.json(object("r", r(req), "data", data));
    }

    /** The plain pay page: it shows what is to be paid and never takes money. */
    private Reply payPage(Req req) {
        Order o = order(req, api.signedIn(req));
        if (o == null) {
            return Reply.html(404, "<html><body><p>订单不存在</p></body></html>");
        }
        StringBuilder body = new StringBuilder("<h3>订单支付</h3>");
        BigDecimal total = BigDecimal.ZERO;
        for (Order each : together(o)) {
            body.append("<p>订单号 ").append(each.orderId).append("：¥").append(money(each.total)).append("</p>");
            total = total.add(each.total);
        }
        PayWay way = payWay(o.payChannel);
        body.append("<p>支付方式：").append(way == null ? "" : way.name).append("</p><p>应付：¥").append(money(total))
                .append("</p><p>演示支付页，不会扣款，订单仍为待付款。</p><p><a href=\"doota://pay_back?order_id=")
                .append(o.orderId).append("\">返回应用</a></p>");
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                + body + "</body></html>");
    }

    /** status 1 once every order paid together with the named one is paid, else 0. */
    private Reply verify(Req req) {
        Order o = order(req, api.signedIn(req));
        int status = 0;
        if (o != null) {
            status = 1;
            for (Order each : together(o)) {
                status = each.status == 10 ? 0 : status;
            }
        }
        return Reply.json(object("r", r(req), "data", object("status", status)));
    }

    // ---- after payment ----

    @SuppressWarnings("unchecked")
    private Reply followSeller(Req req) {
        ShopState.User user = api.signedIn(req);
        Order o = order(req, user);
        JSONArray shops = new JSONArray();
        if (o != null) {
            Set<String> follows = api.category.followsOf(user.userId);
            for (Order each : together(o)) {
                ShopState.Shop s = state.shops.get(each.shopId);
                if (!follows.contains(s.shopId)) {
                    shops.add(object("shop_id", s.shopId, "shop_nick", s.name, "shop_face_img", api.image("shop_" + s.shopId, 80, 80)));
                }
            }
        }
        return Reply.json(object("r", r(req), "data", object("msg", shops.isEmpty() ? "" : "关注店铺，上新早知道", "data", shops)));
    }

    /** The goods wall (as twitter/selected pages it) without the goods of the paid order. */
    @SuppressWarnings("unchecked")
    private Reply paySuccess(Req req) {
        Order o = order(req, api.signedIn(req));
        JSONObject page = (JSONObject) JSONValue.parse(new String(api.selected(req).body, StandardCharsets.UTF_8));
        JSONArray tiles = new JSONArray();
        for (Object t : (JSONArray) page.get("data")) {
            boolean bought = false;
            for (Order each : o == null ? new ArrayList<Order>() : together(o)) {
                for (Line l : each.lines) {
                    bought |= l.twitterId.equals(((JSONObject) t).get("twitter_id"));
                }
            }
            if (!bought) {
                tiles.add(t);
            }
        }
        return Reply.json(object("r", r(req), "data", object("wording", "买了这些的人还喜欢", "twitter_list", tiles)));
    }

    private Reply issetPassword(Req req) {
        ShopState.User user = api.signedIn(req);
        int status = user == null || !user.password.isEmpty() ? 1 : 0;
        return Reply.json(object("r", r(req), "data", object("status", status)));
    }

    /** Registers a mobile with the SMS code fastreg_sm_captcha sent, an address and no password; signs the device in and takes its cart. */
    private Reply fastRegister(Req req) {
        String mobile = req.param("mobile");
        String nickname = req.param("nickname").trim();
        Area[] place = place(req);
        Area p = place[0], c = place[1], d = place[2];
        String kept = state.smsCodes.get(mobile);
        String refused = !mobile.matches("1\\d{10}") ? "手机号格式不正确" : state.userByLogin(mobile) != null ? "该手机号已注册"
                : kept == null || !kept.equals(req.param("captcha")) ? "验证码错误"
                : nickname.length() < 2 || nickname.length() > 15 ? "收货人姓名需为2到15个字"
                : d == null || req.param("street").trim().isEmpty() ? "请填写收货地址" : null;
        if (refused != null) {
            return Reply.error(400, -1, refused, refused);
        }
        state.smsCodes.remove(mobile);
        ShopState.User user = state.users.get(state.addUser(mobile, "", state.freeNickname(nickname)));
        Address a = orders.newAddress(user.userId, nickname, mobile, p, c, d, req.param("street"));
        List<ShopState.CartLine> guest = state.carts.remove("t:" + req.token());
        if (guest != null) {
            state.carts.put("u:" + user.userId, guest);
        }
        state.sessions.get(req.token()).userId = user.userId;
        return Reply.json(object("r", r(req), "data", object("user", object("user_id", user.userId, "nickname", user.nickname),
                "addr_id", a.id, "message", "注册成功")));
    }

    // ---- helpers ----

    Reply result(Req req, int code, String msg) {
        return Reply.json(object("r", r(req), "data", object("code", code, "msg", msg)));
    }

    String r(Req req) {
        return state.nextR(req.path);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            return BigDecimal.ONE.negate();
        }
    }

    @SuppressWarnings("unchecked")
    static JSONArray list(Object... items) {
        JSONArray array = new JSONArray();
        for (Object o : items) {
            array.add(o);
        }
        return array;
    }
}
