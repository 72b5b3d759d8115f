/*
 * Shows a centered dialog with three cascading spinners for province, city and district, seeded
 * from an AddressInfo whose lists back the spinner adapters directly. Picking a province clears
 * the city and district lists and asks the server for that province's cities and districts.
 * Picking a city clears the districts and fetches them. Network callbacks post messages to
 * mHandler, which parses the JSON, refills the shared lists and refreshes the adapters. One
 * request runs at a time, guarded by isRequestServer, and Cancel or Sure dismisses the dialog
 * before notifying the callback.
 */
package com.valnorix.hd.doota.address.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.doota.address.model.Area;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AreaSeclectDialog extends Dialog implements View.OnClickListener {
	private View cancelButton;
	private View sureButton;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner districtSpinner;
	private ArrayAdapter<String> province_adapter;
	private ArrayAdapter<String> city_adapter;
	private ArrayAdapter<String> district_adapter;
	private AddressInfo address;
	private Activity mContext;
	private ActionCallbackListenner listenner;
	/**
	 * True from sending a lookup until mHandler has handled its reply or failure, so a second
	 * lookup is not started while one is running.
	 */
	private boolean isRequestServer;
	/**
	 * Set when a province is picked while a lookup is running; the pending reply is then ignored
	 * and a fresh province lookup is sent.
	 */
	private boolean provinceChangedWhilePending;
	private final int PROVINCESELECTSUCCESS = 1000;
	private final int PROVINCESELECTFAIL = 1001;
	private final int CITYSELECTSUCCESS = 1002;
	private final int CITYSELECTFAIL = 1003;

	public interface ActionCallbackListenner {
		public void actionCancel();

		public void actionSure(AddressInfo address);
	}

	/**
	 * The window is sized before the address is stored, but the address must be non-null by
	 * onCreate, which reads its arrays and initial positions.
	 */
	public AreaSeclectDialog(Context context, int theme,
			AddressInfo initAddressInfo, ActionCallbackListenner listenner) {
		super(context, theme);
		this.mContext = (Activity) context;
		this.listenner = listenner;
		setAreaSelectDialogDetail();
		this.address = initAddressInfo;
	}

	public AreaSeclectDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_area_select_dialog);
		Window window = getWindow();
		window.setWindowAnimations(R.style.Theme_animation);
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.CENTER;
		window.setAttributes(param);
		cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		sureButton = findViewById(R.id.sure_button);
		sureButton.setOnClickListener(this);
		provinceSpinner = (Spinner) findViewById(R.id.province_spinnner);
		citySpinner = (Spinner) findViewById(R.id.city_spinnner);
		districtSpinner = (Spinner) findViewById(R.id.country_spinnner);
		// Each adapter wraps the AddressInfo list itself, so later clear/add calls on
		// address.cityArray and the others, followed by notifyDataSetChanged, change what the
		// spinners show.
		province_adapter = new AreaSelectAdapter(mContext, -1,
				address.provinceArray);
		city_adapter = new AreaSelectAdapter(mContext, -1, address.cityArray);
		district_adapter = new AreaSelectAdapter(mContext, -1,
				address.districtArray);
		province_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		city_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		district_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(province_adapter);
		citySpinner.setAdapter(city_adapter);
		districtSpinner.setAdapter(district_adapter);
		// The listeners below skip a callback for these initial positions as long as the selected
		// area object is unchanged, so opening the dialog does not trigger a lookup.
		provinceSpinner.setSelection(address.initProvincePosition, true);
		citySpinner.setSelection(address.initCityPosition, true);
		districtSpinner.setSelection(address.initDistrictPosition, true);
		provinceSpinner.setOnItemSelectedListener(provinceSelectListener);
		citySpinner.setOnItemSelectedListener(citySelectListener);
		districtSpinner.setOnItemSelectedListener(districtSelectListener);
		// A district list holding one empty name means the area has no districts, so the district
		// spinner is disabled.
		if (address.districtArray.size() == 1
				&& TextUtils.isEmpty(address.districtArray.get(0))) {
			districtSpinner.setEnabled(false);
		}
	}

	private AdapterView.OnItemSelectedListener provinceSelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Reference comparison: with initProvincePosition 3 and provinceSelectArea being
			// provinceList.get(3), reselecting item 3 returns early and keeps the loaded cities.
			if (position == address.initProvincePosition
					&& address.provinceList.get(position) == address.provinceSelectArea) {
				return;
			}
			address.provinceSelectArea = address.provinceList.get(position);
			address.citySelectArea = null;
			address.districtSelectArea = null;
			// City and district lists are emptied before the lookup so the spinners show nothing
			// from the previous province until the reply refills them.
			address.cityList.clear();
			address.cityArray.clear();
			city_adapter.notifyDataSetChanged();
			address.districtList.clear();
			address.districtArray.clear();
			district_adapter.notifyDataSetChanged();
			// Records the new position so a repeated callback for this province hits the early
			// return above.
			address.initProvincePosition = position;
			getProvinceSelectData();
			Debug.trace(
					"zhangsan",
					"pn="
							+ address.provinceList.get(position).province);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};

	private AdapterView.OnItemSelectedListener citySelectListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Same guard as for provinces, keyed on initCityPosition and citySelectArea.
			if (position == address.initCityPosition
					&& address.cityList.get(position) == address.citySelectArea) {
				return;
			}
			address.citySelectArea = address.cityList.get(position);
			address.districtSelectArea = null;
			address.districtList.clear();
			address.districtArray.clear();
			district_adapter.notifyDataSetChanged();
			address.initCityPosition = position;
			// Only districts are cleared here; the city list stays because the province has not
			// changed.
			getCitySelectData();
			Debug.trace("zhangsan", "cn=" + address.cityList.get(position).city);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	private AdapterView.OnItemSelectedListener districtSelectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Needs no server call: the district is the last level, so the choice is just stored.
			address.districtSelectArea = address.districtList.get(position);
			address.initDistrictPosition = position;
			Debug.trace("zhangsan",
					"dn=" + address.districtList.get(position).district);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			listenner.actionCancel();
			break;
		case R.id.sure_button:
			// Dismisses first, then hands the listener the same AddressInfo whose selection fields
			// the listeners updated.
			dismiss();
			listenner.actionSure(address);
			break;
		}
	}

	/**
	 * Adapter that shows the closed spinner with its own item layout; the -1 resource id passed to
	 * the superclass is not used by this getView.
	 */
	public class AreaSelectAdapter extends ArrayAdapter<String> {
		LayoutInflater mLayoutInflater = null;

		public AreaSelectAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = getItem(position);
			// Inflates a new row on every call and ignores convertView.
			View view = mLayoutInflater.inflate(R.layout.address_select_item,
					null);
			view.setBackgroundColor(Color.TRANSPARENT);
			TextView mNameView = (TextView) view.findViewById(R.id.item_text);
			mNameView.setText(item);
			return view;
		}
	}

	private void setAreaSelectDialogDetail() {
		Window window = getWindow();
		WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.CENTER;
		// The dialog takes 90% of the screen width; for example, a screenWidth of 1080 gives 972.
		param.width = (int) (AppConstants.screenWidth * 0.9);
		window.setAttributes(param);
	}

	/**
	 * Asks the server for the cities and districts of the chosen province. Only one lookup runs at
	 * a time: while isRequestServer is set, a new selection is remembered and fetched once the
	 * pending reply has arrived.
	 */
	private void getProvinceSelectData() {
		if (!isRequestServer) {
			isRequestServer = true;
			List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
			// Sends only the province id, so the reply carries both the city list and the district
			// list.
			nameParams.add(new BasicNameValuePair("pid", address.provinceSelectArea.pid));
			Request.doAsyncRequest(nameParams, "order/addr_select", "GET",
					new Request.RequestListener() {

						@Override
						public void onException(
								com.valnorix.hd.net.Request.RequestException e) {
							Message m = new Message();
							m.what = PROVINCESELECTFAIL;
							mHandler.sendMessage(m);
						}

						@Override
						public void onComplete(String response) {
							Message m = new Message();
							m.obj = response;
							m.what = PROVINCESELECTSUCCESS;
							mHandler.sendMessage(m);
						}
					});
		} else {
			// Remembers the change instead of starting a second request; mHandler sends the lookup
			// after the pending reply.
			provinceChangedWhilePending = true;
		}
	}

	/**
	 * Fetches the districts for the selected province and city. When a lookup is already running,
	 * it returns without sending a request or setting a flag.
	 */
	private void getCitySelectData() {
		if (!isRequestServer) {
			isRequestServer = true;
			List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
			nameParams.add(new BasicNameValuePair("pid", address.provinceSelectArea.pid));
			nameParams.add(new BasicNameValuePair("cid", address.citySelectArea.cid));

			Request.doAsyncRequest(nameParams, "order/addr_select", "GET",
					new Request.RequestListener() {

						@Override
						public void onException(
								com.valnorix.hd.net.Request.RequestException e) {
							Message m = new Message();
							m.what = CITYSELECTFAIL;
							mHandler.sendMessage(m);
						}

						@Override
						public void onComplete(String response) {
							Message m = new Message();
							m.obj = response;
							m.what = CITYSELECTSUCCESS;
							mHandler.sendMessage(m);
						}
					});
		}
	}

	/**
	 * Network callbacks only post messages here; the parsing and all spinner and list changes
	 * happen in this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case PROVINCESELECTSUCCESS: {
				String result = (String) msg.obj;
				// A reply that arrives after the province was changed again is dropped, so the
				// cities of the old province never fill the lists.
				if (!TextUtils.isEmpty(result) && !provinceChangedWhilePending) {
					// Expected shape: a top-level "data" object holding "code" and "msg", plus a
					// nested "data" object with "city" and "district" arrays.
					JSONObject o = JSonUtils.getJSonObject(
							(JSONObject) JSONValue.parse(result), "data");
					int status = JSonUtils.getInt(o, "code");
					switch (status) {
					case 0: {
						JSONObject dataObject = JSonUtils.getJSonObject(o,
								"data");
						JSONArray cArray = JSonUtils.getJSonArray(dataObject,
								"city");
						int i;
						for (i = 0; i < cArray.size(); i++) {
							Area cArea = Area
									.builder((JSONObject) cArray.get(i));
							address.cityList.add(cArea);
							address.cityArray.add(cArea.city);
						}
						// The first city becomes the selection so that Sure returns a complete
						// address without the user touching the city spinner.
						if (address.cityList.size() > 0) {
							city_adapter.notifyDataSetChanged();
							citySpinner.setSelection(0, true);
							address.citySelectArea = address.cityList.get(0);
						}
						JSONArray dArray = JSonUtils.getJSonArray(dataObject,
								"district");
						for (i = 0; i < dArray.size(); i++) {
							Area dArea = Area
									.builder((JSONObject) dArray.get(i));
							address.districtList.add(dArea);
							address.districtArray.add(dArea.district);
						}
						// Same no-district rule as in onCreate. With one empty name the spinner is
						// disabled and districtSelectArea stays null, as the province listener
						// left it.
						if (address.districtList.size() > 0) {
							if (address.districtArray.size() == 1
									&& TextUtils.isEmpty(address.districtArray
											.get(0))) {
								districtSpinner.setEnabled(false);
							} else {
								districtSpinner.setEnabled(true);
								districtSpinner.setSelection(0, true);
								address.districtSelectArea = address.districtList
										.get(0);
							}
							district_adapter.notifyDataSetChanged();
						}
					}
						break;
					// For this code the server's "msg" text is shown in a toast, using 4000 as its
					// duration. Other codes change nothing.
					case 29101: {
						String tipContent = JSonUtils.getString(o, "msg");
						CustomToast.makeText(mContext, tipContent, 4000).show();
					}
						break;
					}
				}
			}
				break;
			case CITYSELECTSUCCESS: {
				String cityResult = (String) msg.obj;
				if (!TextUtils.isEmpty(cityResult) && !provinceChangedWhilePending) {
					JSONObject o = JSonUtils.getJSonObject(
							(JSONObject) JSONValue.parse(cityResult), "data");
					int status = JSonUtils.getInt(o, "code");
					switch (status) {
					case 0: {
						JSONArray dArray = JSonUtils.getJSonArray(JSonUtils
								.getJSonObject(o, "data"), "district");
						for (int i = 0; i < dArray.size(); i++) {
							Area dArea = Area
									.builder((JSONObject) dArray.get(i));
							address.districtList.add(dArea);
							address.districtArray.add(dArea.district);
						}
						if (address.districtList.size() > 0) {
							if (address.districtArray.size() == 1
									&& TextUtils.isEmpty(address.districtArray
											.get(0))) {
								districtSpinner.setEnabled(false);
							} else {
								districtSpinner.setEnabled(true);
								districtSpinner.setSelection(0, true);
								address.districtSelectArea = address.districtList
										.get(0);
							}
							district_adapter.notifyDataSetChanged();
						}

					}
						break;
					case 29101: {
						String tipContent = JSonUtils.getString(o, "msg");
						CustomToast.makeText(mContext, tipContent, 4000).show();
					}
						break;
					}
				}
			}
				break;
			}
			// Runs after every message, including the failure messages that have no case, so a
			// failed lookup still releases the one-request guard.
			isRequestServer = false;
			if (provinceChangedWhilePending) {
				provinceChangedWhilePending = false;
				// Looks up whichever province is selected now, since provinceSelectArea was
				// updated when the change arrived.
				getProvinceSelectData();
			}
		}
	};

	@Override
	public void show() {
		// Skips showing when the activity is missing or finishing, because a dialog cannot attach
		// a window to an activity that is going away.
		if (mContext == null || mContext.isFinishing()) {
			return;
		}
		super.show();
	}

}
