/*
 * Keeps one lazily created, shared instance of mutable order flags; callers read and write its
 * public fields directly, and its strings start empty.
 */
package com.valnorix.hd.doota.order.model;

public class OrderRecordFlag {

	private static OrderRecordFlag orderRecordFlag;
	public boolean buyOne = false;
	public String orderId = "";
	public String totalId = "";
	public String orderResult = "";
	public String r = "";
    public String recommendOrderId = "";

	public static OrderRecordFlag getOrderRecordFlag() {
		if (orderRecordFlag == null) {
			orderRecordFlag = new OrderRecordFlag();
		}
		return orderRecordFlag;
	}

	private OrderRecordFlag() {
	}
}
