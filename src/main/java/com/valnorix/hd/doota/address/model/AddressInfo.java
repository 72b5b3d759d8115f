/*
 * Holds one shipping address parsed from a server JSON object, together with the province, city
 * and district choice lists sent with it. builder copies the scalar fields, then walks each area
 * array, fills a list of Area objects and a parallel list of names, and records the index and
 * object whose id matches the address's pid, cid or did. toJsonObj writes the name, phone,
 * postcode and region fields back out under different keys.
 */
package com.valnorix.hd.doota.address.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AddressInfo {
    
	public String addressId = "";
	public String userId = "";
	public String cTime = "";
	public String uTime = "";
	public String nickName = "";
	public String phone = "";
	public String postcode = "";
	public String pid = "";
	public String cid = "";
	public String did = "";
	public String street = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String address = "";
	public String cardNumber = "";
	public int isDefault;

	/**
	 * Each Area list and its String list are filled in the same loop, so index i in provinceList
	 * belongs to the name at index i in provinceArray.
	 */
	public ArrayList<Area> provinceList = new ArrayList<Area>();
	public ArrayList<Area> cityList = new ArrayList<Area>();
	public ArrayList<Area> districtList = new ArrayList<Area>();

	public ArrayList<String> provinceArray = new ArrayList<String>();
	public ArrayList<String> cityArray = new ArrayList<String>();
	public ArrayList<String> districtArray = new ArrayList<String>();

	/**
	 * The index of the entry matching pid, cid or did; when nothing matches it stays 0, which is
	 * the same as choosing the first entry.
	 */
	public int initProvincePosition;
	public int initCityPosition;
	public int initDistrictPosition;

	/**
	 * Null when no entry in the matching array has this address's id.
	 */
	public Area provinceSelectArea;
	public Area citySelectArea;
	public Area districtSelectArea;

	/**
	 * The values are inserted as they are; ids, cardNumber and address are left out.
	 */
	public String toJsonObj(){
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("\"userName\":\"" + nickName + "\",");
		sb.append("\"telNumber\":\"" + phone + "\",");
		sb.append("\"addressPostalCode\":\"" + postcode + "\",");
		sb.append("\"proviceFirstStageName\":\"" + province + "\",");
		sb.append("\"addressCitySecondStageName\":\"" + city + "\",");
		sb.append("\"addressCountiesThirdStageName\":\"" + district + "\",");
		sb.append("\"addressDetailInfo\":\"" + street + "\"");
		sb.append("}");
		return sb.toString();
	}

	public static AddressInfo builder(JSONObject object) {
		if (object == null) {
			return null;
		}
		AddressInfo orderAddress = new AddressInfo();
		orderAddress.addressId = JSonUtils.getString(object, "addr_id");
		orderAddress.userId = JSonUtils.getString(object, "user_id");
		orderAddress.cTime = JSonUtils.getString(object, "ctime");
		orderAddress.uTime = JSonUtils.getString(object, "utime");
		orderAddress.nickName = JSonUtils.getString(object, "nickname");
		orderAddress.phone = JSonUtils.getString(object, "phone");
		orderAddress.postcode = JSonUtils.getString(object, "postcode");
		orderAddress.pid = JSonUtils.getString(object, "pid");
		orderAddress.cid = JSonUtils.getString(object, "cid");
		orderAddress.did = JSonUtils.getString(object, "did");
		orderAddress.street = JSonUtils.getString(object, "street");
		orderAddress.province = JSonUtils.getString(object, "province");
		orderAddress.city = JSonUtils.getString(object, "city");
		orderAddress.district = JSonUtils.getString(object, "district");
		orderAddress.address = JSonUtils.getString(object, "address");
		orderAddress.cardNumber = JSonUtils.getString(object, "card_number");
		orderAddress.isDefault = JSonUtils.getInt(object, "is_default");

		// The "address_detail" object holds the "province", "city" and "district" arrays read
		// below.
		JSONObject areaObject = JSonUtils.getJSonObject(object, "address_detail");

		int i;

		JSONArray pArray = JSonUtils.getJSonArray(areaObject, "province");
		for (i = 0; i < pArray.size(); i++) {
			Area pArea = Area.builder((JSONObject) pArray.get(i));
			// If several entries share the id, the last one wins; for example, matches at 2 and 5
			// leave initProvincePosition at 5.
			if (pArea.pid.equals(orderAddress.pid)) {
				orderAddress.initProvincePosition = i;
				orderAddress.provinceSelectArea = pArea;
			}
			orderAddress.provinceList.add(pArea);
			orderAddress.provinceArray.add(pArea.province);
		}

		JSONArray cArray = JSonUtils.getJSonArray(areaObject, "city");
		for (i = 0; i < cArray.size(); i++) {
			Area cArea = Area.builder((JSONObject) cArray.get(i));
			if (cArea.cid.equals(orderAddress.cid)) {
				orderAddress.initCityPosition = i;
				orderAddress.citySelectArea = cArea;
			}
			orderAddress.cityList.add(cArea);
			orderAddress.cityArray.add(cArea.city);
		}

		JSONArray dArray = JSonUtils.getJSonArray(areaObject, "district");
		for (i = 0; i < dArray.size(); i++) {
			Area dArea = Area.builder((JSONObject) dArray.get(i));
			if (dArea.did.equals(orderAddress.did)) {
				orderAddress.initDistrictPosition = i;
				orderAddress.districtSelectArea = dArea;
			}
			orderAddress.districtList.add(dArea);
			orderAddress.districtArray.add(dArea.district);
		}
		return orderAddress;
	}

}
