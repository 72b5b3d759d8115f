/*
 * Binds a list of AddressInfo rows into address_item views for a list owned by
 * AddressListFragment, and runs each row's edit, delete, set-default and pick actions.
 * setAdapterData picks each row's checkbox image and label from selectedAddressId, the row's
 * isDefault flag and defaultPosition. Edit opens AddressAddFragment through MainActivity and
 * refreshes the fragment once it is saved. Delete and set-default POST to the server with the
 * fragment's r value, write the r from each reply back onto the fragment, then redraw and
 * broadcast a refresh intent. In select mode a row tap hands the address to the fragment's
 * OnAddressSelected listener.
 */
package com.valnorix.hd.doota.address.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.adapter.ImageListCacheAdapter;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.doota.address.fragment.AddressAddFragment;
import com.valnorix.hd.doota.address.fragment.AddressListFragment;
import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 地址列表展示界面
 */
public class AddressListAdapter extends ImageListCacheAdapter {

    /**
     * 选择状态下初识地址ID
     */
    private String selectedAddressId;

    /**
     * 是否是流程地址选择
     */
    private boolean isSelectMode;

    /**
     * Held as passed in, not copied; a successful set-default rewrites isDefault on these same
     * objects in place.
     */
    private List<AddressInfo> addressInfos;

    /**
     * Owning fragment: supplies the r value sent with every request and overwritten by every
     * reply, the host activity, onRefresh, and the select-mode listener.
     */
    private AddressListFragment mAddressListFragment;

    /**
     * 默认选中位置
     */
    public int defaultPosition;

    /**
     * initAddressId may be null or empty, in which case rows are marked from isDefault and
     * defaultPosition instead of from a chosen id. The inherited inflater is taken from the
     * activity so getView can inflate rows.
     */
    public AddressListAdapter(Activity context, List<AddressInfo> addressInfos, String initAddressId, boolean isSelectMode, AddressListFragment addressListFragment) {
        super(context);
        this.inflater = context.getLayoutInflater();
        this.selectedAddressId = initAddressId;
        this.isSelectMode = isSelectMode;
        this.addressInfos = addressInfos;
        mAddressListFragment = addressListFragment;
    }

    /**
     * Only stores the id; nothing is redrawn until the list next calls getView or
     * notifyDataSetChanged runs.
     */
    public void setInitAddressId(String id) {
        this.selectedAddressId = id;
    }

    /**
     * Can change as a side effect of drawing: with no id set, binding a row whose isDefault is 1
     * stores that row's id here.
     */
    public String getSelectedAddressId() {
        return this.selectedAddressId;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows; getItem and setAdapterData still assume a non-null list.
        return addressInfos == null ? 0 : addressInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return addressInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Reuses convertView when given; setAdapterData resets every view state and rebinds every
     * listener, so nothing from the recycled row's previous address survives.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.address_item, null);
        }
        setAdapterData(convertView, position);
        return convertView;
    }

    private void setAdapterData(View convertView, final int position) {
        final AddressInfo addressInfo = addressInfos.get(position);
        TextView textview_address_area = (TextView) ViewHolderUtils.get(
                convertView, R.id.textview_address_Area);
        TextView textview_username = (TextView) ViewHolderUtils.get(
                convertView, R.id.textview_name);
        TextView textview_phone = (TextView) ViewHolderUtils.get(
                convertView, R.id.textview_phone);
        ImageView imageview_address_select_pre = (ImageView) ViewHolderUtils.get(
                convertView, R.id.imageview_address_select_pre);
        View layout_select_default = ViewHolderUtils.get(
                convertView, R.id.layout_select_default);
        final TextView textview_select_text = (TextView) ViewHolderUtils.get(
                convertView, R.id.textview_select_text);
        TextView textview_address_edit = (TextView) ViewHolderUtils.get(
                convertView, R.id.textview_address_edit);
        TextView textview_address_delete = (TextView) ViewHolderUtils.get(
                convertView, R.id.textview_address_delete);
        // Reset first because one branch below sets INVISIBLE and the view may be recycled from
        // such a row.
        imageview_address_select_pre.setVisibility(View.VISIBLE);
        // No chosen id: a row with isDefault 1 is checked and labelled default, and its id becomes
        // selectedAddressId, so rows drawn after it use the other branch. Example: rows A(0),
        // B(1), C(0), defaultPosition 0: A is checked as default, B is checked and stored, then C
        // is compared with B's id and shows unchecked with the set-default label.
        if (TextUtils.isEmpty(selectedAddressId)) {
            if (addressInfo.isDefault == 1) {
                imageview_address_select_pre
                        .setBackgroundResource(R.drawable.checkbox_icon_selected);
                textview_select_text.setText(convertView.getResources()
                        .getString(R.string.my_address_textview_defaultaddress));
                selectedAddressId = addressInfo.addressId;
            } else {
                // Non-default rows fall back to defaultPosition, which starts at 0 and moves only
                // after a successful set-default.
                if (position == defaultPosition) {
                    imageview_address_select_pre
                            .setBackgroundResource(R.drawable.checkbox_icon_selected);
                    textview_select_text.setText(convertView.getResources()
                            .getString(R.string.my_address_textview_defaultaddress));
                } else {
                    imageview_address_select_pre
                            .setBackgroundResource(R.drawable.checkbox_icon_unselected);
                    textview_select_text.setText(convertView.getResources()
                            .getString(R.string.my_address_textview_setdefault));
                }
            }
        } else {
            // A chosen id exists: only the row with the matching id is checked;
            // addressInfo.addressId must be non-null here.
            if (addressInfo.addressId.equals(selectedAddressId)) {
                imageview_address_select_pre
                        .setBackgroundResource(R.drawable.checkbox_icon_selected);
                if (addressInfo.isDefault == 1) {
                    textview_select_text
                            .setText(convertView
                                    .getResources()
                                    .getString(
                                            R.string.my_address_textview_defaultaddress));
                } else {
                    textview_select_text.setText(convertView.getResources()
                            .getString(R.string.my_address_textview_address));
                }
            } else {
                // The default row, when another row is chosen, hides its checkbox image (INVISIBLE
                // keeps its space) but keeps the default label.
                if (addressInfo.isDefault == 1) {
                    imageview_address_select_pre.setVisibility(View.INVISIBLE);
                    textview_select_text.setText(convertView.getResources()
                            .getString(R.string.my_address_textview_defaultaddress));
                } else {
                    imageview_address_select_pre
                            .setBackgroundResource(R.drawable.checkbox_icon_unselected);
                    textview_select_text.setText(convertView.getResources()
                            .getString(R.string.my_address_textview_setdefault));
                }
            }
        }

        textview_address_area.setText(addressInfo.address);
        textview_username.setText(addressInfo.nickName);
        textview_phone.setText(addressInfo.phone);
        // Edit opens AddressAddFragment for this address id, passing the fragment's current r.
        textview_address_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressAddFragment addressAddFragment = new AddressAddFragment(
                        mAddressListFragment.r, addressInfo.addressId,
                        new AddressAddFragment.OnAddressSave() {
                            @Override
                            public void onAddressSave(AddressAddFragment fragment,
                                                      String addr_id,
                                                      String pid, String cid,
                                                      String did,
                                                      String street,
                                                      String area,
                                                      String address,
                                                      String r,
                                                      boolean refresh) {
                                // The saved fields are not used; the edit screen is closed when
                                // hosted in MainActivity, and the list is refreshed in every case.
                                Activity activity = mAddressListFragment.getActivity();
                                if (activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).hideSecondFragment(fragment, true);
                                }
                                mAddressListFragment.onRefresh();
                            }
                        }
                );
                // The edit screen is shown only when the host is MainActivity; otherwise the tap
                // has no visible effect.
                Activity activity = mAddressListFragment.getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).showSecondFragment(addressAddFragment);
                }
            }
        });

        // Resolved once per bind so the click handlers below can capture them as finals.
        final String delDialogMessage = convertView.getResources().getString(
                R.string.my_address_dialog_deleteprompt);
        final String delDialogSureBtn = convertView.getResources().getString(
                R.string.my_address_dialog_sure);
        final String delDialogCancelBtn = convertView.getResources().getString(
                R.string.my_address_dialog_cancel);
        textview_address_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation first: the confirm button calls deleteAddress and
                // then dismisses, while cancel only dismisses.
                new MessageBoxDialog.Builder(mContext, 2)
                        .setTitleAndStyle("",
                                R.style.MessageBoxTitleStyle)
                        .setMessageAndStyle(delDialogMessage,
                                R.style.MessageBoxMessageStyle)
                        .setOtherButton(delDialogSureBtn,
                                R.style.DoneButtonStyle,
                                R.drawable.btn_warn_bg,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        deleteAddress(addressInfo);
                                        dialog.dismiss();
                                    }
                                }).setCancelButton(
                        delDialogCancelBtn,
                        R.style.CancelButtonStyle,
                        R.drawable.btn_done_bg,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
        // The tapped position travels with the request so a successful reply can move
        // defaultPosition to it.
        final int clickDefaultPosition = position;
        layout_select_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an address that is already the default sends no request.
                if (addressInfo.isDefault != 1) {
                    setDefaultAdress(addressInfo.addressId, clickDefaultPosition);
                }
            }
        });
        // Row taps act only in select mode with a listener set, passing the address and the
        // fragment's current r.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectMode && mAddressListFragment.getOnAddressSelected() != null) {
                    mAddressListFragment.getOnAddressSelected().onAddressSelected(
                            mAddressListFragment, addressInfo, mAddressListFragment.r);
                }
            }
        });
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAdress(final String addressId, final int clickDefaultPosition) {
        // Cancelable progress dialog, shown before the request and dismissed by either callback
        // unless the activity is finishing.
        final ProgressDialog progressDialog = ProgressDialog.show(
                mContext, "", "请稍候", true, true);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sends the address id and the fragment's r value.
        params.add(new BasicNameValuePair("addr_id", addressId));
        params.add(new BasicNameValuePair("r", mAddressListFragment.r));
        Request.doAsyncRequestWithHandlder(
                params,
                "order/addr_default",
                "POST",
                new Request.RequestListener() {
                    @Override
                    public void onException(Request.RequestException ex) {
                        // Failure only dismisses the dialog: no message is shown and no state
                        // changes.
                        if (!mContext.isFinishing())
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete(String response) {
                        // If the activity is finishing, the reply is ignored entirely, including
                        // its r value.
                        if (!mContext.isFinishing()) {
                            progressDialog.dismiss();
                            // An empty reply is skipped. Otherwise the top-level object carries r,
                            // and its data object carries code and msg.
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject object = (JSONObject) JSONValue
                                        .parse(response);
                                JSONObject o = JSonUtils.getJSonObject(object,
                                        "data");
                                // The new r is stored even when code is nonzero, so the next
                                // request sends it.
                                mAddressListFragment.r = JSonUtils.getString(object,
                                        "r");
                                int status = JSonUtils.getInt(o, "code");
                                // Code 0 means success: every item's flag is rewritten so that
                                // only ids equal to addressId get 1. Example: ids a, b, c with
                                // addressId b give flags 0, 1, 0.
                                if (status == 0) {
                                    defaultPosition = clickDefaultPosition;
                                    if (addressInfos != null) {
                                        for (AddressInfo info : addressInfos) {
                                            info.isDefault = TextUtils.equals(addressId, info.addressId) ? 1 : 0;
                                        }
                                    }
                                    // Outside select mode the chosen id is cleared, so the redraw
                                    // marks rows from the new isDefault flags.
                                    if (!isSelectMode) {
                                        selectedAddressId = null;
                                    }
                                    notifyDataSetChanged();
                                    CustomToast.makeText(
                                            mContext,
                                            mContext.getResources().getString(R.string.my_address_toast_setsuccess),
                                            4000).show();
                                    // Tells any receiver registered for this action that the
                                    // address list changed.
                                    mContext.sendBroadcast(new Intent("addresslist.broadcast.type.refresh"));
                                } else {
                                    // Any nonzero code shows the server's msg text in a toast.
                                    String tipContent = JSonUtils
                                            .getString(o, "msg");
                                    CustomToast
                                            .makeText(mContext, tipContent, 4000)
                                            .show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 删除地址
     */
    private void deleteAddress(final AddressInfo addressInfo) {
        // Sends the same parameter pair as set-default: the address id and the fragment's r.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("addr_id", addressInfo.addressId));
        params.add(new BasicNameValuePair("r", mAddressListFragment.r));
        final ProgressDialog progressDialog = ProgressDialog.show(
                mContext, "", "请稍候", true, true);
        // Same callback pattern as set-default, but a non-empty check is not applied before
        // parsing the reply.
        Request.doAsyncRequestWithHandlder(
                params,
                "order/addr_delete",
                "POST",
                new Request.RequestListener() {
                    @Override
                    public void onException(Request.RequestException ex) {
                        if (!mContext.isFinishing())
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete(String response) {
                        if (!mContext.isFinishing()) {
                            progressDialog.dismiss();
                            JSONObject object = (JSONObject) JSONValue
                                    .parse(response);
                            JSONObject o = JSonUtils.getJSonObject(object,
                                    "data");
                            // As with set-default, the reply's r replaces the fragment's value
                            // whatever the code.
                            mAddressListFragment.r = JSonUtils.getString(object, "r");

                            int status = JSonUtils.getInt(o, "code");
                            // On success the adapter's own list is not changed here; the chosen id
                            // is cleared, rows are redrawn, and the refresh broadcast is sent.
                            if (status == 0) {
                                CustomToast.makeText(
                                        mContext,
                                        mContext.getResources().getString(R.string.my_address_toast_deletesuccess),
                                        4000).show();
                                mContext.sendBroadcast(new Intent("addresslist.broadcast.type.refresh"));
                                selectedAddressId = null;
                                notifyDataSetChanged();
                            } else {
                                // On failure the server's msg is shown and the list and selection
                                // stay as they were.
                                String tipContent = JSonUtils
                                        .getString(o, "msg");
                                CustomToast.makeText(mContext, tipContent, 4000).show();
                            }
                        }
                    }
                });
    }

}
