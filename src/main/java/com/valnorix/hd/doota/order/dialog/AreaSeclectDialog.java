/*
 * Lets the user pick a province, city and district from three linked spinners, whose lists live in
 * a shared AddressInfo. Picking a province or a city clears the lists that depend on it and
 * fetches new ones from order/addr_select. The reply is posted to a Handler on the main thread,
 * which parses it, refills the lists and refreshes the adapters. One flag lets only one request
 * run at a time; a selection made meanwhile is remembered and fetched when the running reply
 * arrives. The sure and cancel buttons close the dialog and report to the caller's callback,
 * passing the AddressInfo on sure.
 */
package com.valnorix.hd.doota.order.dialog;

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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.doota.address.model.Area;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.net.Request.RequestException;
import com.valnorix.hd.net.Request.RequestListener;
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

    /**
     * Both methods are called after the dialog is dismissed. actionSure receives the same
     * AddressInfo instance the dialog has been changing, not a copy made by this class.
     */
    public interface ActionCallbackListenner {
        public abstract void actionSure(AddressInfo address);

        public abstract void actionCancel();
    }

    /**
     * The SUCCESS codes do double duty: they tag reply messages and are also stored in
     * pendingRequest to say which fetch to restart.
     */
    private final int PROVINCESELECTSUCCESS = 1000;
    private final int PROVINCESELECTFAIL = 1001;

    private final int CITYSELECTSUCCESS = 1002;
    private final int CITYSELECTFAIL = 1003;

    private Spinner provinceSpinner, citySpinner, districtSpinner;

    private ArrayAdapter<String> province_adapter, city_adapter, district_adapter;

    /**
     * True from the moment a request is sent until the handler has processed its reply; both fetch
     * methods check it before sending.
     */
    private boolean isRequestServer;
    /**
     * 0 means nothing is queued, otherwise one of the two SUCCESS codes. The last writer wins, so
     * a city pick after a queued province pick replaces it.
     */
    private int pendingRequest;
    private ActionCallbackListenner listenner;
    private View cancelButton;
    private View sureButton;
    /**
     * Holds the selection state and the parallel lists (Area objects plus their display strings)
     * that the adapters and listeners read and rewrite.
     */
    private AddressInfo address;
    private Activity mContext;

    /**
     * The context is cast to Activity, so it must be one. The width is 90% of
     * AppConstants.screenWidth, e.g. 1080 gives 972. initAddressInfo must already hold the lists
     * and initial positions, because onCreate reads them.
     */
    public AreaSeclectDialog(Context context, int theme, AddressInfo initAddressInfo, ActionCallbackListenner listenner) {
        super(context, theme);
        mContext = (Activity)context;
        this.listenner = listenner;
        Window window = getWindow();

        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.CENTER;
        param.width = (int) (AppConstants.screenWidth * 0.9);

        window.setAttributes(param);

        address = initAddressInfo;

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

        // The adapters wrap the AddressInfo string lists themselves. Every later clear or add on
        // those lists is what the spinners show once notifyDataSetChanged runs. The -1 resource id
        // is never used for rows, because getView inflates its own layout.
        province_adapter = new AreaSelectAdapter(mContext, -1, address.provinceArray);
        city_adapter = new AreaSelectAdapter(mContext, -1, address.cityArray);
        district_adapter = new AreaSelectAdapter(mContext, -1, address.districtArray);

        province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        district_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        provinceSpinner.setAdapter(province_adapter);
        citySpinner.setAdapter(city_adapter);
        districtSpinner.setAdapter(district_adapter);

        // The saved positions are restored before the listeners are attached, so these calls do
        // not run any listener code directly.
        provinceSpinner.setSelection(address.initProvincePosition, true);
        citySpinner.setSelection(address.initCityPosition, true);
        districtSpinner.setSelection(address.initDistrictPosition, true);

        provinceSpinner.setOnItemSelectedListener(provinceSelectListener);
        citySpinner.setOnItemSelectedListener(citySelectListener);
        districtSpinner.setOnItemSelectedListener(districtSelectListener);

        // A lone empty district name marks a city without districts, so the spinner is disabled
        // rather than offering a blank choice.
        if (address.districtArray.size() == 1 && TextUtils.isEmpty(address.districtArray.get(0))) {
            districtSpinner.setEnabled(false);
        }

    }

    /**
     * Takes no address or callback and does not size the window; only the Activity is stored.
     */
    public AreaSeclectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = (Activity)context;
    }

    /**
     * getView inflates a fresh row on every call and ignores convertView. Drop-down rows use the
     * standard resource set in onCreate instead.
     */
    public class AreaSelectAdapter extends ArrayAdapter<String> {

        LayoutInflater mLayoutInflater = null;

        public AreaSelectAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);

            View view = mLayoutInflater.inflate(R.layout.address_select_item, null);
            view.setBackgroundColor(Color.TRANSPARENT);

            TextView mNameView = (TextView) view.findViewById(R.id.item_text);
            mNameView.setText(item);
            return view;
        }
    }

    /**
     * The dialog closes before the callback runs. Sure hands over the address as it stands, which
     * can still lack a city or district if a fetch has not come back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                listenner.actionCancel();
                break;

            case R.id.sure_button:
                dismiss();
                listenner.actionSure(address);
                break;

            default:
                break;
        }

    }

    /**
     * Built without an explicit Looper, so it runs on the thread that creates the dialog. Views
     * are only touched here, never on the request thread. Because dispatchMessage is overridden,
     * every message passes the pending check below before any parsing.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {

            // A reply that arrives after a newer selection is dropped and the newer fetch starts.
            if (pendingRequest != 0) {
                // For example, province A is picked and its request sent. Province B is then
                // picked, which clears the lists and sets pendingRequest. When A's reply arrives,
                // its body is ignored, the flag is reset, and the fetch for B (the current
                // provinceSelectArea) goes out.
                int next = pendingRequest;
                pendingRequest = 0;
                isRequestServer = false;
                // Any other nonzero value is CITYSELECTSUCCESS.
                if (next == PROVINCESELECTSUCCESS) {
                    getProvinceSelectData();
                } else {
                    getCitySelectData();
                }
                return;
            }

            switch (msg.what) {

                case PROVINCESELECTSUCCESS: {
                    String result = (String) msg.obj;
                    if (!TextUtils.isEmpty(result)) {
                        // The body is nested: the outer "data" object carries code and msg, and an
                        // inner "data" holds the city and district arrays.
                        org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) JSONValue.parse(result);
                        JSONObject o = JSonUtils.getJSonObject(jsonObject, "data");
                        int status = JSonUtils.getInt(o, "code");
                        switch (status) {
                            case 0:
                                JSONObject dataObject = JSonUtils.getJSonObject(o, "data");
                                JSONArray cArray = JSonUtils.getJSonArray(dataObject, "city");
                                // Appends to the lists, relying on the province listener having
                                // cleared them before the request. cityList and cityArray grow in
                                // step, so a spinner position indexes both.
                                for (int i = 0; i < cArray.size(); ++i) {
                                    Area cArea = Area.builder((JSONObject) cArray.get(i));
                                    address.cityList.add(cArea);
                                    address.cityArray.add(cArea.city);
                                }

                                if (address.cityList.size() > 0) {
                                    city_adapter.notifyDataSetChanged();
                                    // Setting citySelectArea to the same object the spinner now
                                    // shows means that when the city listener reports position 0
                                    // with districts loaded, it returns early instead of fetching
                                    // again.
                                    citySpinner.setSelection(0, true);
                                    address.citySelectArea = address.cityList.get(0);
                                }

                                JSONArray dArray = JSonUtils.getJSonArray(dataObject, "district");
                                for (int i = 0; i < dArray.size(); ++i) {
                                    Area dArea = Area.builder((JSONObject) dArray.get(i));
                                    address.districtList.add(dArea);
                                    address.districtArray.add(dArea.district);
                                }

                                // The same lone-empty-name test as in onCreate. Otherwise the
                                // first district becomes the selection so the address is complete
                                // without further input.
                                if (address.districtArray.size() == 1 && TextUtils.isEmpty(address.districtArray.get(0))) {
                                    districtSpinner.setEnabled(false);
                                } else {
                                    districtSpinner.setEnabled(true);
                                    districtSpinner.setSelection(0, true);
                                    address.districtSelectArea = address.districtList.get(0);
                                }
                                district_adapter.notifyDataSetChanged();
                                break;

                            // The server's msg text is shown for 4000 ms and the lists stay empty.
                            // The flag is still reset after the switch.
                            case 29101:
                                String tipContent = JSonUtils.getString(o, "msg");
                                CustomToast.makeText(mContext, tipContent, 4000).show();
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

                // A city reply carries only districts; the city list is left as it is.
                case CITYSELECTSUCCESS: {
                    String cityResult = (String) msg.obj;
                    if (!TextUtils.isEmpty(cityResult)) {
                        org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) JSONValue.parse(cityResult);
                        JSONObject o = JSonUtils.getJSonObject(jsonObject, "data");
                        int status = JSonUtils.getInt(o, "code");
                        switch (status) {
                            case 0:
                                JSONObject dataObject = JSonUtils.getJSonObject(o, "data");

                                JSONArray dArray = JSonUtils.getJSonArray(dataObject, "district");
                                for (int i = 0; i < dArray.size(); ++i) {
                                    Area dArea = Area.builder((JSONObject) dArray.get(i));
                                    address.districtList.add(dArea);
                                    address.districtArray.add(dArea.district);
                                }

                                if (address.districtArray.size() == 1 && TextUtils.isEmpty(address.districtArray.get(0))) {
                                    districtSpinner.setEnabled(false);
                                } else {
                                    districtSpinner.setEnabled(true);
                                    districtSpinner.setSelection(0, true);
                                    address.districtSelectArea = address.districtList.get(0);
                                }
                                district_adapter.notifyDataSetChanged();
                                break;

                            case 29101:
                                String tipContent = JSonUtils.getString(o, "msg");
                                CustomToast.makeText(mContext, tipContent, 4000).show();
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;
            }
            // Reached for every current reply, including the FAIL codes that have no case above, so a
            // failed request also reopens the gate and later selections can fetch again.
            isRequestServer = false;

        }

        ;
    };

    private OnItemSelectedListener provinceSelectListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The first layout reports the restored position, whose lists are already loaded.
            if (address.provinceSelectArea == address.provinceList.get(position) && !address.cityList.isEmpty()) {
                address.initProvincePosition = position;
                return;
            }

            // The dependent selections and lists are cleared before fetching, so the reply's
            // appends start from empty lists. An unanswered sure press would pass a null city and
            // district.
            address.provinceSelectArea = address.provinceList.get(position);

            address.citySelectArea = null;
            address.districtSelectArea = null;

            address.cityList.clear();
            address.cityArray.clear();
            city_adapter.notifyDataSetChanged();

            address.districtList.clear();
            address.districtArray.clear();
            district_adapter.notifyDataSetChanged();

            // Saved so the position can be restored the next time a dialog is built from this
            // AddressInfo.
            address.initProvincePosition = position;
            getProvinceSelectData();
            Debug.trace("devuser", "pn=" + address.provinceList.get(position).province);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Sends the selected province's pid. The listener callbacks only post messages, so all parsing
     * and view work stays in mHandler. A failure message carries no body.
     */
    private void getProvinceSelectData() {

        // Only one request runs at a time. A selection made while a request is pending changes the
        // selected area and clears the lists, and its fetch starts once the pending reply arrives.
        if (!isRequestServer) {
            isRequestServer = true;

            List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
            nameParams.add(new BasicNameValuePair("pid", address.provinceSelectArea.pid));

            Request.doAsyncRequest(nameParams, "order/addr_select", "GET",
                    new RequestListener() {

                        @Override
                        public void onException(RequestException e) {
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
            // No request is sent now; the handler starts this fetch when the running reply comes
            // in, using whatever province is selected then.
            pendingRequest = PROVINCESELECTSUCCESS;
        }
    }

    private OnItemSelectedListener citySelectListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The first layout reports the restored position, whose districts are already loaded.
            if (address.citySelectArea == address.cityList.get(position) && !address.districtList.isEmpty()) {
                address.initCityPosition = position;
                return;
            }

            // Only the district state is cleared here; the province and city lists stay as loaded.
            address.citySelectArea = address.cityList.get(position);

            address.districtSelectArea = null;
            address.districtList.clear();
            address.districtArray.clear();
            district_adapter.notifyDataSetChanged();

            address.initCityPosition = position;
            getCitySelectData();
            Debug.trace("devuser", "cn=" + address.cityList.get(position).city);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Sends both pid and cid, so provinceSelectArea and citySelectArea must already be set.
     */
    private void getCitySelectData() {

        if (!isRequestServer) {
            isRequestServer = true;

            List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
            nameParams.add(new BasicNameValuePair("pid", address.provinceSelectArea.pid));
            nameParams.add(new BasicNameValuePair("cid", address.citySelectArea.cid));

            Request.doAsyncRequest(nameParams, "order/addr_select", "GET",
                    new RequestListener() {

                        @Override
                        public void onException(RequestException e) {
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
        } else {
            // Overwrites any queued province fetch. After a province change the city listener runs
            // for the new first city, so the queued city fetch covers both.
            pendingRequest = CITYSELECTSUCCESS;
        }

    }


    /**
     * Picking a district sends no request. It only records the Area at the same index in
     * districtList, which runs in step with districtArray.
     */
    private OnItemSelectedListener districtSelectListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            address.districtSelectArea = address.districtList.get(position);
            address.initDistrictPosition = position;
            Debug.trace("devuser", "dn=" + address.districtList.get(position).district);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Skips showing while the Activity is finishing, since a dialog cannot be added to a window
     * that is being torn down.
     */
    @Override
    public void show() {
        if ( mContext != null && !mContext.isFinishing())
        {
            super.show();
        }
    }
}
