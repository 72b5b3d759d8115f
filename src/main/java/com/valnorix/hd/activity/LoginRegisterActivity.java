/*
 * Hosts one fragment at a time in R.id.container and keeps the label of btn_register in step with
 * it: the label names the page a tap switches to. onCreate adds the login page only on a fresh
 * start, because after a restore the fragment manager brings back whichever page was showing.
 */
package com.valnorix.hd.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.register.LoginFragment;
import com.valnorix.hd.register.RegisterFragment;

/**
 * Login screen: shows LoginFragment, and RegisterFragment after a tap on btn_register. The
 * fragments read the extras "r" and "toBuy" from this activity's intent, and call showDialog and
 * dismissDialog on it.
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView mSwitchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_login_register_layout);
		mSwitchButton = (TextView) findViewById(R.id.btn_register);
		mSwitchButton.setOnClickListener(this);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
		}
		// A restored activity may come back on the register page.
		boolean onRegister = getFragmentManager().findFragmentById(R.id.container) instanceof RegisterFragment;
		mSwitchButton.setText(onRegister ? R.string.login_switch_login : R.string.login_switch_register);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			// Switches between the login and register pages.
			Fragment current = getFragmentManager().findFragmentById(R.id.container);
			// Each switch creates a fresh fragment with replace, so going back to a page starts it
			// anew instead of showing the earlier instance.
			if (current instanceof RegisterFragment) {
				getFragmentManager().beginTransaction().replace(R.id.container, new LoginFragment()).commit();
				mSwitchButton.setText(R.string.login_switch_register);
			} else {
				getFragmentManager().beginTransaction().replace(R.id.container, new RegisterFragment()).commit();
				mSwitchButton.setText(R.string.login_switch_login);
			}
			break;

		// Only btn_register has this listener; any other id is ignored.
		default:
			break;
		}
	}
}
