/*
 * Builds a refund record from a response object by reading its nested "data" object. Scalar fields
 * are copied as they are. Each "goods" entry becomes an OrderGoods through OrderGoods.builder, and
 * each "refund" entry becomes a RefundContent through RefundContent.builder, both kept in array
 * order. The private constructor means instances come only from builder, which returns null for a
 * null input.
 */
package com.valnorix.hd.doota.order.model;

import com.valnorix.hd.app.model.RefundContent;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 退款订单
 */
public class OrderRefund {
    public static final int INIT = 0;//初始化状态
    public static final int SUBMIT = 1;//提交退款
    public static final int AGREE = 2;//同意退款
    public static final int REFUSE = 3;//拒绝退款
    public  String order_id;//订单id
    public  String total_price;//总记金额
    public  String refund_price;//退款金额
    /**
     * Starts at INIT (0) until builder overwrites it with the parsed "status" value.
     */
    public  int status = 0;//退款状态
    public  String mls_phone;//客服电话
    public  String mls_qq;//客服qq
    public  String msg;//信息
    public  String alert;//提示消息
    public  String shop_name;//店铺名称
    public ArrayList<RefundContent> refundContentList = new ArrayList<RefundContent>();
    public ArrayList<OrderGoods> orderGoodList = new ArrayList<OrderGoods>();

    /**
     * Private, so builder is the only way to obtain an instance.
     */
    private OrderRefund(){
    }

    /**
     * 数据解析
     * @param jsonObject
     * @return
     */
    public static OrderRefund builder(JSONObject jsonObject){
        if(jsonObject != null){
            OrderRefund orderRefund = new OrderRefund();
            // Every later read, including both arrays, goes against this nested "data" object and
            // not the object passed in.
            JSONObject data = JSonUtils.getJSonObject(jsonObject, "data");
            orderRefund.order_id = JSonUtils.getString(data, "order_id");
            orderRefund.total_price = JSonUtils.getString(data, "total_price");
            orderRefund.refund_price = JSonUtils.getString(data, "refund_price");
            orderRefund.status = JSonUtils.getInt(data, "status");
            JSONArray jsonArray = JSonUtils.getJSonArray(data, "goods");
            // Goods are appended in the same order as the "goods" array, and each element is cast
            // to JSONObject before building.
            for(int i=0;i<jsonArray.size(); i++){
                OrderGoods orderGoods = OrderGoods.builder((JSONObject)jsonArray.get(i));
                orderRefund.orderGoodList.add(orderGoods);
            }
            orderRefund.mls_phone = JSonUtils.getString(data, "mls_phone");
            orderRefund.mls_qq = JSonUtils.getString(data, "mls_qq");
            orderRefund.msg = JSonUtils.getString(data, "msg");
            orderRefund.alert = JSonUtils.getString(data, "alert");
            orderRefund.shop_name = JSonUtils.getString(data, "shop_name");
            //退款数组
            JSONArray rfundArray = JSonUtils.getJSonArray(data, "refund");
            // Refund entries are appended in the same order as the "refund" array.
            for(int i=0; i < rfundArray.size(); i++){
                JSONObject refJsonObject = (JSONObject)rfundArray.get(i);
                RefundContent refundContent  = RefundContent.builder(refJsonObject);
                orderRefund.refundContentList.add(refundContent);
            }

            return orderRefund;
        }
        // A null input gives null, not an empty OrderRefund.
        return null;
    }
}
