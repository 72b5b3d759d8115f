// Stand-in for the shop server's cart and order data: purchase limits, timed discounts, shop
// campaigns and shop coupons from the "orders" part of seed.json. Read and changed under the
// ShopState lock, like the rest of the state.
package stub;

import java.util.ArrayList;
import java.util.HashMap;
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

    /** A shop campaign ("满200减20") or a shop coupon: credit off once the threshold is reached. */
    static final class Offer {
        String id, title;
        int credit, threshold;
    }

    final Map<String, Integer> limits = new HashMap<String, Integer>();
    final Map<String, Promotion> promotions = new HashMap<String, Promotion>();
    final Map<String, List<Offer>> campaigns = new HashMap<String, List<Offer>>();
    final Map<String, List<Offer>> shopCoupons = new HashMap<String, List<Offer>>();

    private final ShopState shop;

    @SuppressWarnings("unchecked")
    OrderState(ShopState shop, JSONObject seed) {
        this.shop = shop;
        Map<String, Number> l = (Map<String, Number>) seed.get("limits");
        for (Map.Entry<String, Number> e : l.entrySet()) {
            limits.put(e.getKey(), e.getValue().intValue());
        }
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JSONObject> e : ((Map<String, JSONObject>) seed.get("promotions")).entrySet()) {
            Promotion p = new Promotion();
            p.title = (String) e.getValue().get("title");
            p.end = now + ((Number) e.getValue().get("end_in")).longValue();
            promotions.put(e.getKey(), p);
        }
        offers((JSONObject) seed.get("campaigns"), "item_id", campaigns);
        offers((JSONObject) seed.get("shop_coupons"), "code", shopCoupons);
    }

    @SuppressWarnings("unchecked")
    private static void offers(JSONObject seed, String idKey, Map<String, List<Offer>> into) {
        for (Map.Entry<String, JSONArray> e : ((Map<String, JSONArray>) seed).entrySet()) {
            List<Offer> list = new ArrayList<Offer>();
            for (JSONObject o : (List<JSONObject>) e.getValue()) {
                Offer offer = new Offer();
                offer.id = (String) o.get(idKey);
                offer.title = (String) o.get("title");
                offer.credit = ((Number) o.get("credit")).intValue();
                offer.threshold = ((Number) o.get("threshold")).intValue();
                list.add(offer);
            }
            into.put(e.getKey(), list);
        }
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

    // ---- used by the server ----

    int limit(String goodsId) {
        Integer limit = limits.get(goodsId);
        return limit == null ? 0 : limit;
    }

    static List<Offer> of(Map<String, List<Offer>> offers, String shopId) {
        List<Offer> list = offers.get(shopId);
        return list == null ? new ArrayList<Offer>() : list;
    }
}
