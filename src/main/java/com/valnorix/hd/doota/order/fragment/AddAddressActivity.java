/*
 * Collects an address as an area choice plus a street line and hands both back to the caller in a
 * result intent. On creation it prefills the fields from the launching intent and requests the
 * area lists from order/addr_select. The response reaches mHandler on the main thread, which fills
 * initAddressInfo and opens the area picker. Picking sets pid, cid, did and the area text, and
 * submitting returns them all with result code 200.
 */
package com.valnorix.hd.doota.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.doota.address.model.Area;
import com.valnorix.hd.doota.order.dialog.AreaSeclectDialog;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 添加收货地址
 */
@SuppressWarnings("unchecked")
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private View backBtn;
	private View submitBtn;
	private TextView textview_area;
	private EditText detailAddressEt;
	private AddressInfo initAddressInfo; // 地区信息
	AreaSeclectDialog choiceDialog; // 地区选择
	/**
	 * Sent with the area request, then replaced by the "r" value of its response.
	 */
	private String r; // 网络请求需要的参数
	private String initAddrId;
	private String pid;
	private String cid;
	private String did;
	/**
	 * Message codes that carry the area request's outcome from the network callbacks to mHandler;
	 * the success message holds the raw response text in obj.
	 */
	private final int INITAREASUCCESS = 1004;
	private final int INITAREAFAIL = 1005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_layout);
		
		hideSoftInputOutsideEditText();

		backBtn = findViewById(R.id.back_btn);
		submitBtn = findViewById(R.id.submit_btn);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		textview_area = (TextView) findViewById(R.id.textview_area);
		textview_area.setOnClickListener(this);
		detailAddressEt = (EditText) findViewById(R.id.edittext_street);
		initAddrId = getIntent().getStringExtra("addr_id");
		r = getIntent().getStringExtra("r");
		String street = getIntent().getStringExtra("street");
		String area = getIntent().getStringExtra("area");
		if (!TextUtils.isEmpty(street)) {
			detailAddressEt.setText(street);
		}
		if (!TextUtils.isEmpty(area)) {
			textview_area.setText(area);
		}
		// Runs after the extras are applied, so prefilled text stays visible while the lists load;
		// a successful load opens the picker by itself.
		initArea();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn:
			String area = textview_area.getText().toString();
			// Both checks trim, so whitespace-only input counts as empty; the toast shows and the
			// screen stays open.
			if (TextUtils.isEmpty(area.trim())) {
				CustomToast.makeText(this,
						getString(R.string.address_area_null), 2000).show();
				break;
			}
			String detailAddress = detailAddressEt.getText().toString();
			if (TextUtils.isEmpty(detailAddress.trim())) {
				CustomToast.makeText(this,
						getString(R.string.address_null), 2000).show();
				break;
			}
			// Joined with no separator and untrimmed: area "P C D" and street "No. 5" give "P C
			// DNo. 5".
			String addressString = area + detailAddress;
			Intent dataIntent = new Intent();
			// pid, cid and did come from the area picker; they are null until an area is chosen.
			dataIntent.putExtra("pid", pid);
			dataIntent.putExtra("cid", cid);
			dataIntent.putExtra("did", did);
			dataIntent.putExtra("street", detailAddress);
			dataIntent.putExtra("area", area);
			dataIntent.putExtra("address_string", addressString);
			// The caller gets code 200, not RESULT_OK; leaving by the back button sets no result
			// at all.
			setResult(200, dataIntent);
			finish();
			break;
		case R.id.textview_area:
			// initAddressInfo is set only by a code 0 response, so taps before that, or after a
			// failed load, do nothing.
			if (initAddressInfo != null) {
				showAreaDialog();
			}
			break;
		}
	}

	/**
	 * The area picker as AddressAddFragment shows it: pid, cid and did and the area text follow
	 * the choice, a level left unpicked taking the first entry of its list.
	 */
	private void showAreaDialog() {
		// A new dialog is built only when none is showing, so repeated taps or the automatic open
		// after loading don't stack pickers.
		if (choiceDialog == null || !choiceDialog.isShowing()) {
			choiceDialog = new AreaSeclectDialog(this, R.style.DialogStyle, initAddressInfo, new AreaSeclectDialog.ActionCallbackListenner() {
				@Override
				public void actionSure(AddressInfo address) {
					Area p = picked(address.provinceSelectArea, address.provinceList);
					Area c = picked(address.citySelectArea, address.cityList);
					Area d = picked(address.districtSelectArea, address.districtList);
					pid = p.pid;
					cid = c.cid;
					did = d.did;
					textview_area.setText(p.province + " " + c.city + " " + d.district);
				}

				@Override
				public void actionCancel() {
				}
			});
			choiceDialog.show();
		}
	}

	/**
	 * Returns the chosen area, else the list's first entry; an empty list yields an Area built
	 * from an empty object instead, so list.get(0) never throws IndexOutOfBoundsException.
	 */
	private static Area picked(Area area, List<Area> list) {
		return area != null ? area : list.isEmpty() ? Area.builder(new JSONObject()) : list.get(0);
	}

	/**
	 * 初始化地区
	 */
	private void initArea() {
		showDialog();
		final List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
		nameParams.add(new BasicNameValuePair("r", r));
		// Both callbacks only post a message, leaving all view and field updates to mHandler's
		// thread.
		Request.doAsyncRequest(nameParams, "order/addr_select",
				"GET", new Request.RequestListener() {
					@Override
					public void onException(Request.RequestException e) {
						Message m = new Message();
						m.what = INITAREAFAIL;
						mHandler.sendMessage(m);
					}

					@Override
					public void onComplete(String response) {
						Message m = new Message();
						m.obj = response;
						m.what = INITAREASUCCESS;
						mHandler.sendMessage(m);
					}
				});
	}

	/**
	 * Created during activity construction on the main thread, so messages are dispatched on the
	 * main looper; overriding dispatchMessage means every message, success or failure, first
	 * dismisses the dialog and clears isRequestServer.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			dismissDialog();
			isRequestServer = false;
			switch (msg.what) {
			case INITAREASUCCESS:
				String areaString = (String) msg.obj;
				if (!TextUtils.isEmpty(areaString)) {
					JSONObject object = (JSONObject) JSONValue
							.parse(areaString);
					// The status code and message sit inside the top-level "data" object, and the
					// area lists sit one level deeper in its own "data".
					JSONObject o = JSonUtils.getJSonObject(object, "data");
					r = JSonUtils.getString(object, "r");
					int status = JSonUtils.getInt(o, "code");
					// Only codes 0 and 29101 are handled; any other code leaves initAddressInfo
					// unset and shows nothing.
					switch (status) {
					case 0:
						initAddressInfo = new AddressInfo();
						JSONObject dataObject = JSonUtils.getJSonObject(o,
								"data");
						JSONArray pArray = JSonUtils.getJSonArray(dataObject,
								"province");
						// Each level fills an Area list and a name list in the same order, so
						// index i of one matches index i of the other.
						for (int i = 0; i < pArray.size(); i++) {
							Area pArea = Area.builder((JSONObject) pArray
									.get(i));
							initAddressInfo.provinceList.add(pArea);
							initAddressInfo.provinceArray.add(pArea.province);
						}
						JSONArray cArray = JSonUtils.getJSonArray(dataObject,
								"city");
						for (int i = 0; i < cArray.size(); i++) {
							Area cArea = Area.builder((JSONObject) cArray.get(i));
							initAddressInfo.cityList.add(cArea);
							initAddressInfo.cityArray.add(cArea.city);
						}
						JSONArray dArray = JSonUtils.getJSonArray(dataObject,
								"district");
						for (int i = 0; i < dArray.size(); i++) {
							Area dArea = Area.builder((JSONObject) dArray
									.get(i));
							initAddressInfo.districtList.add(dArea);
							initAddressInfo.districtArray.add(dArea.district);
						}
						// Opens the picker as soon as the lists are loaded.
						showAreaDialog();
						break;

					case 29101:
						String tipContent = JSonUtils.getString(o, "msg");
						CustomToast.makeText(AddAddressActivity.this,
								tipContent, 2000).show();
						break;
					}
				}
				break;
			case INITAREAFAIL:
				// A failed request shows nothing; the dialog was already dismissed above.
				break;
			}
		};
	};
}
