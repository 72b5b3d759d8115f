/*
 * Runs an add-or-edit address form with name, phone, an area (province, city, district) and a
 * street line. With a non-empty address id, loadData fetches that address from order/addr_init and
 * fills the fields; otherwise the form starts empty and saving adds a new address. Tapping the
 * area text fetches area lists from order/addr_select once, then opens AreaSeclectDialog, whose
 * choice sets pid, cid and did. Saving posts everything to order/addr_add and hands the result to
 * OnAddressSave. Every request sends the token r, which is replaced by the "r" field of each
 * parsed response.
 */
package com.valnorix.hd.doota.address.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.doota.address.dialog.AreaSeclectDialog;
import com.valnorix.hd.doota.address.dialog.AreaSeclectDialog.ActionCallbackListenner;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.doota.address.model.Area;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
import com.valnorix.hd.net.Request.RequestState;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.TitleBarMode;
import com.valnorix.hd.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AddressAddFragment extends BaseSecondFragment implements OnClickListener { 

	/**
	 * Token sent as "r" on every request and overwritten from each non-empty response, even one
	 * with a nonzero code; the latest value is passed to OnAddressSave.
	 */
	private String r;
	private EditText nameEt;
	private EditText phoneEt;
	private TextView textview_area;
	/**
	 * Ids of the chosen province, city and district; they stay null until an address loads or the
	 * area dialog confirms, and are sent on save as they stand.
	 */
	private String pid;
	private String cid;
	private String did;
	private EditText detailAddressEt;
	private AreaSeclectDialog choiceDialog;
	private RequestState addressState;
	/**
	 * Empty or null means add mode, non-empty means edit mode; after a successful load it is
	 * replaced by the server's addressId.
	 */
	private String initAddrId;
	/**
	 * Non-null means the area dialog can open straight away; null makes a tap on the area text
	 * fetch area lists first.
	 */
	private AddressInfo initAddressInfo;
	private RequestState areaState;
	private RequestState addAddressState;
	private OnAddressSave mOnAddressSave;
	
	/**
	 * The address id picks add or edit mode; the callback may be null, in which case a save only
	 * shows a toast.
	 */
	public AddressAddFragment(String r,String addrId,OnAddressSave onAddressSave) {
		this.r = r;
		this.initAddrId = addrId;
		this.mOnAddressSave = onAddressSave;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setFragmentSizeWithRatio(0.5f, 1f);
		// The RequestState objects are created here, so loadData, onClick and save must not run
		// before onCreate.
		addressState = new RequestState("order/addr_init");
		areaState = new RequestState("order/addr_select");
		addAddressState = new RequestState("order/addr_add");
	}

	@Override
	public void onDestroy() { 
		super.onDestroy(); 
	}

	public String initContent() {
		return "AddressAddFragment";
	}
	
	private void saveAddress(){ 
		// The in-flight flag drops repeated taps on Save until the current request completes or
		// fails.
		if(!addAddressState.isRequestServer){
			addAddressState.isRequestServer = true;
			showLoadingView();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", nameEt.getText().toString()));
			params.add(new BasicNameValuePair("phone", phoneEt.getText().toString()));
			params.add(new BasicNameValuePair("street", detailAddressEt.getText().toString()));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("cid", cid));
			params.add(new BasicNameValuePair("did", did));
			params.add(new BasicNameValuePair("addr_id", initAddrId));
			// An empty initAddrId sends "add" and a non-empty one "edit", so the mode follows the
			// id rather than a separate flag.
			params.add(new BasicNameValuePair("type", TextUtils.isEmpty(initAddrId)?"add":"edit"));
			params.add(new BasicNameValuePair("source", "1-"+ValnorixApplication.VERSION_NAME));			
			params.add(new BasicNameValuePair("r", r));
			
			Request.doAsyncRequestWithHandlder(getActivity(), params, 
					"order/addr_add", 
					"POST", new RequestListener() {
						
						@Override
						public void onException(RequestException e) {
							// The flag is cleared on failure too, otherwise Save would stay
							// disabled for the fragment's life.
							addAddressState.isRequestServer = false;
							hideLoadingView();
						}
						
						@Override
						public void onComplete(String result) {
							hideLoadingView();
							addAddressState.isRequestServer = false;
							saveAddressSuccess(result);
						}
					});
		}
	}
	
	private void saveAddressSuccess(String result){ 
		if(!TextUtils.isEmpty(result)){
			JSONObject jObj = (JSONObject) JSONValue.parse(result);
			JSONObject jDataObj = JSonUtils.getJSonObject(jObj, "data");
			// r is taken from the top level before the data code is checked, so a rejected save
			// still refreshes the token.
			r = JSonUtils.getString(jObj, "r");
			int code = JSonUtils.getInt(jDataObj, "code");
			if(code == 0){
				// Example: a null initAddrId gives the "save success" text, while an id such as
				// "17" keeps the "edit success" text.
				int msgResId = R.string.my_address_toast_editsuccess;
				if(TextUtils.isEmpty(initAddrId)){
					msgResId = R.string.my_address_toast_savesuccess;
				}
				CustomToast.makeText(getActivity(), msgResId, 2000).show();
				if(mOnAddressSave != null){
					String area = textview_area.getText().toString();
					String detailAddress = detailAddressEt.getText().toString();
					// Area text and street are joined with no separator, e.g. "P C D" and "No. 5"
					// give "P C DNo. 5".
					String addressString = area+detailAddress;
					mOnAddressSave.onAddressSave(this,initAddrId, pid, cid, did, detailAddress, area, addressString, r, !TextUtils.isEmpty(initAddrId));
				}
			}else{
				String msg = JSonUtils.getString(jDataObj, "msg");
				CustomToast.makeText(getActivity(), msg, 2000).show();
			}
		}
	}
	
	private void showAreaDialog(){
		// A new dialog is built only when none is showing, so fast double taps do not stack
		// dialogs.
		if(choiceDialog==null||!choiceDialog.isShowing()){
			
			choiceDialog = new AreaSeclectDialog(getActivity(), R.style.DialogStyle, initAddressInfo, new ActionCallbackListenner() {
				
				@Override
				public void actionSure(AddressInfo addressInfo) { 
					if(initAddressInfo!=null){
						// A level with nothing picked falls back to its first list entry; an empty
						// list leaves the selection null.
						if(addressInfo.provinceSelectArea==null&&addressInfo.provinceList.size()>0){
							addressInfo.provinceSelectArea = addressInfo.provinceList.get(0);
						}
						if(addressInfo.citySelectArea==null&&addressInfo.cityList.size()>0){
							addressInfo.citySelectArea = addressInfo.cityList.get(0);
						}
						if(addressInfo.districtSelectArea==null&&addressInfo.districtList.size()>0){
							addressInfo.districtSelectArea = addressInfo.districtList.get(0);
						}
						// A level that is still null yields an empty id and name, so the area text
						// can read like " C D" with a leading space.
						pid = addressInfo.provinceSelectArea!=null ? addressInfo.provinceSelectArea.pid:"";
						cid = addressInfo.citySelectArea!=null ? addressInfo.citySelectArea.cid:"";
						did = addressInfo.districtSelectArea!=null ? addressInfo.districtSelectArea.did:"";
						
						String pt = addressInfo.provinceSelectArea!=null ? addressInfo.provinceSelectArea.province : "";
						String ct = addressInfo.citySelectArea!=null ? addressInfo.citySelectArea.city : "";
						String dt = addressInfo.districtSelectArea!=null ? addressInfo.districtSelectArea.district : "";
						
						textview_area.setText(pt+" "+ct+" "+dt);
					} 
				}
				
				@Override
				public void actionCancel() { 
				}
			});
			choiceDialog.show();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textview_address_area:
			// Area lists are fetched lazily on the first tap; the dialog then opens from
			// getAreSuccess.
			if(initAddressInfo!=null){
				showAreaDialog();
			}else{
				getArea();
			}			
			break;
		default:
			break;
		}
	}
	
	private void getArea(){ 
		// Unlike save and load, this request shows no loading view, and a failure is silent apart
		// from clearing the flag.
		if(!areaState.isRequestServer){
			areaState.isRequestServer = true;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("r", r));
			Request.doAsyncRequestWithHandlder(getActivity(), nameValuePairs, 
					areaState.reqeustURL, "GET", new RequestListener() {
						
						@Override
						public void onException(RequestException e) {
							areaState.isRequestServer = false;
						}
						
						@Override
						public void onComplete(String result) {
							areaState.isRequestServer = false;
							getAreSuccess(result);
						}
					});
		}
	}
	
	private void getAreSuccess(String result){ 
		if(!TextUtils.isEmpty(result)){
			JSONObject jObj = (JSONObject) JSONValue.parse(result);
			JSONObject jDataObj = JSonUtils.getJSonObject(jObj, "data");
			r = JSonUtils.getString(jObj, "r");
			int code = JSonUtils.getInt(jDataObj, "code");
			// Code 0 builds the lists and opens the dialog, 29101 shows the server message for
			// four seconds, and any other code is ignored.
			switch (code) {
			case 0:
				// This runs only when initAddressInfo was null, because onClick calls getArea only
				// then, so no loaded address is overwritten.
				initAddressInfo = new AddressInfo();
				JSONObject jNeedObj = JSonUtils.getJSonObject(jDataObj, "data");
				JSONArray jProvinceArray = JSonUtils.getJSonArray(jNeedObj, "province");
				// Each level fills two parallel collections: Area objects for the ids and plain
				// names, with the same index in both.
				for(int i=0;i<jProvinceArray.size();i++){  
					Area area = Area.builder((JSONObject) jProvinceArray.get(i));
					initAddressInfo.provinceList.add(area);
					initAddressInfo.provinceArray.add(area.province);
				}
				JSONArray jCityArray = JSonUtils.getJSonArray(jNeedObj, "city");
				for(int i=0;i<jCityArray.size();i++){ 
					Area area = Area.builder((JSONObject) jCityArray.get(i));
					initAddressInfo.cityList.add(area);
					initAddressInfo.cityArray.add(area.city);
				}
				JSONArray jDictrictArray = JSonUtils.getJSonArray(jNeedObj, "district");
				// The district array fills the third level the same way; all three levels come
				// from one response.
				for(int i=0;i<jDictrictArray.size();i++){ 
					Area area = Area.builder((JSONObject) jDictrictArray.get(i));
					initAddressInfo.districtList.add(area);
					initAddressInfo.districtArray.add(area.district);
				}
				
				showAreaDialog();
				break;
			case 29101:
				String msg = JSonUtils.getString(jDataObj, "msg");
				CustomToast.makeText(getActivity(), msg, 4000).show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout params are not applied.
		View view = inflater.inflate(R.layout.my_address_layout, null);
		
		nameEt = (EditText) view.findViewById(R.id.name);
		
		phoneEt = (EditText) view.findViewById(R.id.phone);
		
		textview_area = (TextView) view.findViewById(R.id.textview_address_area);
		// Only the area text uses this fragment's onClick; the name, phone and street fields are
		// ordinary editors.
		textview_area.setOnClickListener(this);
		
		detailAddressEt = (EditText) view.findViewById(R.id.detail_address);
		
		return view;
	}

	@Override
	public TitleBarView setTitleView(TitleBarView titleBarView) {
		titleBarView.init(new TitleBarMode(1, 1, true))
		.setTitleWithStyle(R.string.fast_address_title, R.style.OtherTitleBarStyle)
		.setLeftBtnByIndex(0, "返回", R.drawable.ico_return_gray , new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActivty.hideSecondFragment(AddressAddFragment.this, true);
			}

		})
		.setRightBtnByIndex(0,"保存", -1, 
				new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name = nameEt.getText().toString();
				// Name length must be 2 to 15 characters inclusive: "A" (1) and a 16-character
				// name are rejected, "Al" passes. Phone and street are not checked here.
				if(name.length()<2||name.length()>15){
					CustomToast.makeText(getActivity(),
							getResources().getString(R.string.my_address_toast_nameprompt),
							2000).show();
					return;
				}
				saveAddress();
			}
		});
		return titleBarView;
	}

	@Override
	protected void reloadData() { 
	}

	@Override
	protected void loadData() { 
		// Only edit mode fetches existing data; in add mode the form starts empty and area lists
		// load on demand.
		if(!TextUtils.isEmpty(initAddrId)){
			initAddress();
		}
	}
	
	private void setInitAddress(String result){ 
		if(!TextUtils.isEmpty(result)){
			JSONObject jObj = (JSONObject) JSONValue.parse(result);
			JSONObject jDataObj = JSonUtils.getJSonObject(jObj, "data");
			r = JSonUtils.getString(jObj, "r");
			int code = JSonUtils.getInt(jDataObj, "code");
			if(code==0){
				JSONArray array = JSonUtils.getJSonArray(jDataObj, "addrInfo");
				// Only the first addrInfo entry is used; an empty array leaves the ids and
				// initAddressInfo unchanged.
				if(array.size()>0){
					initAddressInfo = AddressInfo.builder((JSONObject) array.get(0));
					// The server's addressId replaces the id given to the constructor, so later
					// saves send that value as addr_id and "edit" as type.
					initAddrId = initAddressInfo.addressId;
					pid = initAddressInfo.pid;
					cid = initAddressInfo.cid;
					did = initAddressInfo.did;
				}
				// This checks the field rather than the array, so an AddressInfo built earlier
				// also reaches the form.
				if(initAddressInfo!=null){
					nameEt.setText(initAddressInfo.nickName);
					phoneEt.setText(initAddressInfo.phone);
					detailAddressEt.setText(initAddressInfo.street);
					// The area label is rebuilt from the loaded names in the same space-separated
					// form the dialog writes.
					textview_area.setText(initAddressInfo.province+" "+initAddressInfo.city+" "+initAddressInfo.district);
				}
			}else{
				String msg = JSonUtils.getString(jDataObj, "msg");
				CustomToast.makeText(getActivity(), msg, 4000).show();
			}
		}
	}
	
	private void initAddress(){ 
		// Shares the in-flight pattern of save: the flag and loading view are cleared in both
		// callbacks before the result is handled.
		if(!addressState.isRequestServer){
			addressState.isRequestServer = true;
			showLoadingView();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("addr_id", initAddrId));
			// "version" is always sent as the fixed value "frm_list" alongside the address id and
			// token.
			nameValuePairs.add(new BasicNameValuePair("version", "frm_list"));
			nameValuePairs.add(new BasicNameValuePair("r", r));
			Request.doAsyncRequestWithHandlder(getActivity(), nameValuePairs, 
					"order/addr_init", "GET", new RequestListener() {
						
						@Override
						public void onException(RequestException e) {
							addressState.isRequestServer = false;
							hideLoadingView();
						}
						
						@Override
						public void onComplete(String result) {
							hideLoadingView();
							addressState.isRequestServer = false;
							setInitAddress(result);
						}
					});
		}
	}
	
	/**
	 * Callback after a successful save. isEdit is true when an address id was set, and
	 * addressTotal is the area text followed by the street with no separator.
	 */
	public interface OnAddressSave{
		public void onAddressSave(AddressAddFragment fragment,String addrId, String pid,
				String cid,String did,String detailAddress,String area,String addressTotal,String r,boolean isEdit);
	}
}
