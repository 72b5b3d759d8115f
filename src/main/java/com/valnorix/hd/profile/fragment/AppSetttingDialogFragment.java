package com.valnorix.hd.profile.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.utils.BaseAPI;
import com.valnorix.hd.utils.TaobaoUtil;

/**
 * The settings dialog opened from the personal page: version notes, clearing the web cache and, for
 * a logged-in user, logging out. Any row closes it.
 */
public class AppSetttingDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), R.style.DialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		view.findViewById(R.id.version_update).setOnClickListener(this);
		view.findViewById(R.id.clear_cache).setOnClickListener(this);
		View logout = view.findViewById(R.id.setting_profile_exit);
		logout.setOnClickListener(this);
		logout.setVisibility(ValnorixPrefences.isLogin(getActivity()) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_update:
			new VersionUpdateFragment().show(getFragmentManager(), "");
			break;
		case R.id.clear_cache:
			TaobaoUtil.cleanCache();
			CustomToast.makeText(getActivity(), R.string.profile_cache_cleared, 2000).show();
			break;
		case R.id.setting_profile_exit:
			// as after a 60003 reply: the user's data goes and user_logout is sent
			BaseAPI.getInstance().toLogin();
			break;
		}
		dismiss();
	}
}
