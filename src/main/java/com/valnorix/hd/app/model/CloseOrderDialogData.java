/*
 * Holds the message and the two button texts for a close-order dialog, read by builder from a
 * json-simple object.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class CloseOrderDialogData {
	public String msg = null;
	public String confirm = null;
	public String cancel = null;
	
	/**
	 * Private, so instances come only through builder.
	 */
	private CloseOrderDialogData(){
		
	}
	
	public static CloseOrderDialogData builder(JSONObject jobj) {
		// A null input yields null, so callers must check the result before showing the dialog.
		if (null == jobj) {
			return null;
		}
		CloseOrderDialogData closeObj = new CloseOrderDialogData();
		closeObj.msg = JSonUtils.getString(jobj, "msg");
		closeObj.confirm = JSonUtils.getString(jobj, "confirm");
		closeObj.cancel = JSonUtils.getString(jobj, "cancel");
		return closeObj;
	}

}
