/*
 * Builds the settings dialog in two steps: onCreateDialog sizes and centres the window, and
 * onCreateView binds each row to onClick and shows the logout row only when the user is logged in.
 * onClick does the row's action and then always closes the dialog. That covers opening the version
 * dialog, clearing the cache with a toast, or handing logout to BaseAPI.
 */
package com.valnorix.hd.profile.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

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

	/** Sized as the personal panel's other dialogs (PersonalFragment, VersionUpdateFragment): 800 px wide, so each row reads whole. */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		Window dialogWindow = dialog.getWindow();
		// the decor first: laying it out sets a floating window to wrap its content, which would undo the size
		dialogWindow.getDecorView();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = 800;
		// The height follows the rows, so hiding the logout row makes the dialog shorter.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		view.findViewById(R.id.version_update).setOnClickListener(this);
		view.findViewById(R.id.clear_cache).setOnClickListener(this);
		View logout = view.findViewById(R.id.setting_profile_exit);
		logout.setOnClickListener(this);
		// The login state is read once, when the view is built, so it stays fixed while the dialog
		// is open.
		logout.setVisibility(ValnorixPrefences.isLogin(getActivity()) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_update:
			// The version dialog is shown through the same fragment manager before this one
			// dismisses, so it stays up on its own.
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
		// Reached after every branch, and also for a view id the switch does not know.
		dismiss();
	}
}
