// Stand-in for the shop server's cart and order data: purchase limits, platform coupons, overseas
// (haitao) goods, pay ways, banks and areas from the "orders" part of seed.json, the goods' timed
// discounts and shop coupons from their "promotion", the shops' campaigns from "shop_pages";
// addresses (one default per user), orders (the seed user's placed ones seeded in every status), the
// buyers' last pay channels and the shops they follow kept in memory.
// Read and changed under the ShopState lock, like the rest of the state.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OrderState {

    /** A timed discount on one goods: its title and end (seconds since the epoch). */
    static final class Promotion {
        String title;
        long end;
    }

    /** A shop campaign ("满200减20") or a coupon: credit off once the threshold is reached. */
    static final class Offer {
        String id, title;
        int credit, threshold;
    }

    /** A pay way (channel "bankCode__pmCode") or a bank of the bank lists. */
    static final class PayWay {
        String channel, name, desc;
        int showColor;
    }

    /** A province, city or district with the areas under it. */
    static final class Area {
        String id, name;
        final List<Area> children = new ArrayList<Area>();
    }

    static final class Address {
        String id, userId, name, phone, street, cardNumber = "";
        Area province, city, district;

        String text() {
            return province.name + " " + city.name + " " + district.name + " " + street;
        }
    }

    static final class Line {
        String sid, goodsId, twitterId, title, price, color, size;
        /** What a refund asked for this line says ("退款中"); empty when none was asked. */
        String refund = "";
        int amount;
    }

    /**
     * One shop's part of a purchase. Status 10 unpaid, 20 paid, 30 sent, 40 received, 50 closed.
     * A sent order has an express company, number and steps (oldest first, one every six hours from
     * sendTime); times are seconds since the epoch, 0 for not yet.
     */
    static final class Order {
        String orderId, totalId, userId, shopId, payChannel, bankName, comment;
        String expressCompany = "", expressId = "";
        final List<String> steps = new ArrayList<String>();
        int status;
        long ctime, payTime, sendTime, receiveTime;
        boolean commented, notified;
        Address address;
        BigDecimal goodsTotal, freight, favorable, total;
        final List<Line> lines = new ArrayList<Line>();
    }

    final Map<String, Integer> limits = new HashMap<String, Integer>();
    final Map<String, Promotion> promotions = new HashMap<String, Promotion>();
    final Map<String, List<Offer>> campaigns = new HashMap<String, List<Offer>>();
    final Map<String, List<Offer>> shopCoupons = new HashMap<String, List<Offer>>();
    final List<Offer> platCoupons = new ArrayList<Offer>();
    final Map<String, JSONObject> haitao = new HashMap<String, JSONObject>();
    final List<PayWay> payWays = new ArrayList<PayWay>();
    final List<PayWay> debit = new ArrayList<PayWay>();
    final List<PayWay> credit = new ArrayList<PayWay>();
    final List<Area> provinces = new ArrayList<Area>();

    final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, String> lastChannels = new HashMap<String, String>();
    /** Per user id: the default address's id (none set: the user's first). */
    final Map<String, String> defaults = new HashMap<String, String>();

    private final ShopState shop;
    private int nextAddress = 501;
    private int nextOrder = 90001;
    private int nextTotal = 7001;

    @SuppressWarnings("unchecked")
    OrderState(ShopState shop, JSONObject seed) {
        this.shop = shop;
        Map<String, Number> l = (Map<String, Number>) seed.get("limits");
        for (Map.Entry<String, Number> e : l.entrySet()) {
            limits.put(e.getKey(), e.getValue().intValue());
        }
        long now = System.currentTimeMillis() / 1000;
        // a goods' promotion and its coupons (the coupons of the goods' shop) are the goods' own, its
        // shop's campaigns taking money off are its shop page's
        for (JSONObject g : (List<JSONObject>) shop.seed.get("goods")) {
            JSONObject o = (JSONObject) g.get("promotion");
            if (o != null) {
                Promotion p = new Promotion();
                p.title = (String) o.get("title");
                p.end = now + ((Number) o.get("end_in")).longValue();
                promotions.put((String) g.get("goods_id"), p);
                shopCoupons.computeIfAbsent((String) g.get("shop_id"), k -> new ArrayList<Offer>()).addAll(offers((JSONArray) o.get("coupons"), "code", "title"));
            }
        }
        for (JSONObject page : (List<JSONObject>) shop.seed.get("shop_pages")) {
            for (JSONObject c : (List<JSONObject>) page.get("campaigns")) {
                if (c.containsKey("credit")) {
                    campaigns.computeIfAbsent((String) page.get("shop_id"), k -> new ArrayList<Offer>()).add(offer(c, "item_id", "text"));
                }
            }
        }
        platCoupons.addAll(offers((JSONArray) seed.get("plat_coupons"), "code", "title"));
        haitao.putAll((Map<String, JSONObject>) seed.get("haitao"));
        for (JSONObject o : (List<JSONObject>) seed.get("pay_ways")) {
            payWays.add(payWay((String) o.get("channel"), (String) o.get("name"), (String) o.get("desc"), o.get("show_color")));
        }
        JSONObject banks = (JSONObject) seed.get("banks");
        for (JSONObject o : (List<JSONObject>) banks.get("debit")) {
            debit.add(payWay(o.get("code") + "__" + o.get("pm"), (String) o.get("name"), "", null));
        }
        for (JSONObject o : (List<JSONObject>) banks.get("credit")) {
            credit.add(payWay(o.get("code") + "__" + o.get("pm"), (String) o.get("name"), "", null));
        }
        for (JSONObject p : (List<JSONObject>) seed.get("areas")) {
            Area province = area(p);
            for (JSONObject c : (List<JSONObject>) p.get("cities")) {
                Area city = area(c);
                for (JSONObject d : (List<JSONObject>) c.get("districts")) {
                    city.children.add(area(d));
                }
                province.children.add(city);
            }
            provinces.add(province);
        }
        for (JSONObject a : (List<JSONObject>) seed.get("addresses")) {
            addAddress(shop.userByLogin((String) a.get("user")).userId, (String) a.get("name"), (String) a.get("phone"),
                    (String) a.get("district"), (String) a.get("street"));
        }
        for (JSONObject p : (List<JSONObject>) seed.get("placed")) {
            place(p, now);
        }
    }

    /**
     * A seeded purchase: one order per goods (each of another shop, paid together when several) to
     * the user's first address, in a status reached days_ago days ago, with its express and refund.
     */
    @SuppressWarnings("unchecked")
    private void place(JSONObject p, long now) {
        String userId = shop.userByLogin((String) p.get("user")).userId;
        List<String> goods = (List<String>) p.get("goods");
        String totalId = goods.size() > 1 ? nextTotalId() : "";
        JSONObject express = (JSONObject) p.get("express");
        for (String goodsId : goods) {
            Order o = orders.get(placeOrder(userId, goodsId, addressesOf(userId).get(0).id, (String) p.get("channel")));
            o.totalId = totalId;
            o.status = ((Number) p.get("status")).intValue();
            o.ctime = now - ((Number) p.get("days_ago")).longValue() * 86400;
            o.payTime = o.status == 10 || o.status == 50 ? 0 : o.ctime + 300;
            if (express != null) {
                o.expressCompany = (String) express.get("company");
                o.expressId = (String) express.get("number");
                o.steps.addAll((List<String>) express.get("steps"));
                o.sendTime = o.ctime + 86400;
            }
            o.receiveTime = o.status == 40 ? o.sendTime + 2 * 86400 : 0;
            o.commented = Boolean.TRUE.equals(p.get("commented"));
            o.lines.get(0).refund = p.containsKey("refund") ? (String) p.get("refund") : "";
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Offer> offers(JSONArray seed, String idKey, String titleKey) {
        List<Offer> list = new ArrayList<Offer>();
        for (JSONObject o : (List<JSONObject>) seed) {
            list.add(offer(o, idKey, titleKey));
        }
        return list;
    }

    /** An offer of the seed; its credit and threshold given as numbers or as text. */
    private static Offer offer(JSONObject o, String idKey, String titleKey) {
        Offer offer = new Offer();
        offer.id = (String) o.get(idKey);
        offer.title = (String) o.get(titleKey);
        offer.credit = Integer.parseInt(String.valueOf(o.get("credit")));
        offer.threshold = Integer.parseInt(String.valueOf(o.get("threshold")));
        return offer;
    }

    private static PayWay payWay(String channel, String name, String desc, Object showColor) {
        PayWay p = new PayWay();
        p.channel = channel;
        p.name = name;
        p.desc = desc;
        p.showColor = showColor == null ? 0 : ((Number) showColor).intValue();
        return p;
    }

    private static Area area(JSONObject o) {
        Area a = new Area();
        a.id = (String) o.get("id");
        a.name = (String) o.get("name");
        return a;
    }

    // ---- for tests ----

    /** The amount of a cart line, or -1 when the line is gone. */
    public int cartAmount(String sid) {
        synchronized (shop) {
            for (List<ShopState.CartLine> cart : shop.carts.values()) {
                for (ShopState.CartLine line : cart) {
                    if (line.sid.equals(sid)) {
                        return line.amount;
                    }
                }
            }
            return -1;
        }
    }

    /** Adds an address in a district (an id of seed.json's areas); returns its id. */
    public String addAddress(String userId, String name, String phone, String districtId, String street) {
        synchronized (shop) {
            for (Area p : provinces) {
                for (Area c : p.children) {
                    for (Area d : c.children) {
                        if (d.id.equals(districtId)) {
                            return newAddress(userId, name, phone, p, c, d, street).id;
                        }
                    }
                }
            }
            throw new IllegalArgumentException("no district " + districtId);
        }
    }

    /** The ID card number kept with an address. */
    public String cardNumber(String addressId) {
        synchronized (shop) {
            return addresses.get(addressId).cardNumber;
        }
    }

    /** Gives a user a coupon (a shop coupon's or a platform coupon's code). */
    public void giveCoupon(String userId, String code) {
        synchronized (shop) {
            shop.users.get(userId).coupons.add(code);
        }
    }

    /** The ids of a user's orders, oldest first. */
    public List<String> ordersOf(String userId) {
        synchronized (shop) {
            List<String> ids = new ArrayList<String>();
            for (Order o : orders.values()) {
                if (o.userId.equals(userId)) {
                    ids.add(o.orderId);
                }
            }
            return ids;
        }
    }

    /** Makes an unpaid order of one piece of a goods, to be paid with this channel; returns its id. */
    public String placeOrder(String userId, String goodsId, String addressId, String channel) {
        synchronized (shop) {
            ShopState.Goods g = shop.goods.get(goodsId);
            Order o = new Order();
            o.orderId = nextOrderId();
            o.totalId = "";
            o.userId = userId;
            o.shopId = g.shopId;
            o.payChannel = channel;
            o.status = 10;
            o.ctime = System.currentTimeMillis() / 1000;
            o.address = addresses.get(addressId);
            Line l = new Line();
            l.goodsId = goodsId;
            l.twitterId = g.twitterId;
            l.title = g.title;
            l.price = g.price;
            l.color = g.colors.isEmpty() ? "" : g.colors.get(0);
            l.size = g.sizes.isEmpty() ? "" : g.sizes.get(0);
            l.amount = 1;
            o.lines.add(l);
            o.goodsTotal = new BigDecimal(g.price);
            o.freight = new BigDecimal(shop.shops.get(g.shopId).freight);
            o.favorable = BigDecimal.ZERO;
            o.total = o.goodsTotal.add(o.freight);
            orders.put(o.orderId, o);
            return o.orderId;
        }
    }

    /** An order's status: 10 unpaid, 20 paid, 30 sent, 40 received, 50 closed. */
    public int status(String orderId) {
        synchronized (shop) {
            return orders.get(orderId).status;
        }
    }

    /** Marks an order paid, as the payment service would once the buyer has paid. */
    public void markPaid(String orderId) {
        synchronized (shop) {
            orders.get(orderId).status = 20;
        }
    }

    // ---- used by the server ----

    int limit(String goodsId) {
        Integer limit = limits.get(goodsId);
        return limit == null ? 0 : limit;
    }

    static List<Offer> of(Map<String, List<Offer>> offers, String shopId) {
        List<Offer> list = offers.get(shopId);
        return list == null ? new ArrayList<Offer>() : list;
    }

    Address newAddress(String userId, String name, String phone, Area province, Area city, Area district, String street) {
        Address a = new Address();
        a.id = String.valueOf(nextAddress++);
        a.userId = userId;
        a.name = name;
        a.phone = phone;
        a.province = province;
        a.city = city;
        a.district = district;
        a.street = street;
        addresses.put(a.id, a);
        return a;
    }

    /** A user's addresses, the default (else the first kept) first. */
    List<Address> addressesOf(String userId) {
        List<Address> list = new ArrayList<Address>();
        for (Address a : addresses.values()) {
            if (a.userId.equals(userId)) {
                list.add(a.id.equals(defaults.get(userId)) ? 0 : list.size(), a);
            }
        }
        return list;
    }

    Area find(List<Area> areas, String id) {
        for (Area a : areas) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    String nextOrderId() {
        return String.valueOf(nextOrder++);
    }

    String nextTotalId() {
        return "T" + (nextTotal++);
    }
}
