/*
 * Pairs a method name with a JSON params object. builder makes one from a JSON object, and the
 * class can move between Android components as a Parcelable or through Java serialization.
 */
package com.valnorix.hd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnorix.hd.utils.JSonUtils;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class ParamObject implements Parcelable, Serializable{

	private static final long serialVersionUID = 1L;
	public String method;
	public JSONObject params;

	/**
	 * Returns null for null input; otherwise copies the "method" and "params" entries through
	 * JSonUtils.
	 */
	public static ParamObject builder(JSONObject jsonObject){
		ParamObject paramObject = null;
		if(jsonObject != null){
			paramObject = new ParamObject();
			paramObject.method = JSonUtils.getString(jsonObject, "method");
			paramObject.params = JSonUtils.getJSonObject(jsonObject, "params");
		}else{
			paramObject = null;
		}
		return paramObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(method);
		// The order here, method then params, must match the reads in createFromParcel, or the
		// wrong values land in each field.
		dest.writeSerializable(params);
	}
	public static final Parcelable.Creator<ParamObject> CREATOR = new Parcelable.Creator<ParamObject>(){

		@Override
		public ParamObject createFromParcel(Parcel source) {
			ParamObject paramObject = new ParamObject();
			paramObject.method = source.readString();
			// params was written with writeSerializable, so it comes back as a Serializable and
			// needs this cast.
			paramObject.params = (JSONObject)source.readSerializable();
			return paramObject;
		}

		@Override
		public ParamObject[] newArray(int size) {
			return new ParamObject[size];
		}
	};
}
