/*
 * Runs a two-step phone registration: the registration panel collects a mobile number and
 * password, and verifyRegisterInfo posts them to account/register_verify. A passing verification
 * calls getAuthCode, which asks for an SMS captcha and, on success, switches to the code panel
 * with a 60-second resend countdown. Pressing OK on that panel calls register, which posts the
 * account with the captcha and an MD5 security string built from the Wi-Fi MAC address. A
 * successful result stores the user profile, broadcasts a login action and closes the activity.
 * The SMSReceiver listener fills in the code automatically, and onFail shows dialogs for failed
 * registration statuses.
 */
package com.valnorix.hd.register;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.SMSReceiver;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.RegisterModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listens for clicks on its own buttons and for SMS codes. mView, the three edit texts and
 * mCountDownTimer are shared by the panel switching and request callbacks.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, SMSReceiver.OnReciveAuthCodeListener {
	private EditText mEditTextPwd, mEditTextPhone, mEditTextAuthCode;
	private View mView;
	private CountDownTimer mCountDownTimer;
	/**
	 * Every listener parses its JSON with fromJsonWithNoException, so each branch checks the model
	 * for null before reading fields.
	 */
	private Gson mGson = new Gson();// 全局解析匹配
	/**
	 * Read from the hosting intent; when true, onSuccess skips the one-key register dialog and
	 * only broadcasts the login.
	 */
	private boolean toBuy = false;
	/**
	 * Taken from the intent extra "r". It is sent as the "r" parameter of register_verify only
	 * when non-empty, and it is passed into every statistics event as it is, even if null.
	 */
	private String referrer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        referrer = getActivity().getIntent().getStringExtra("r");
        toBuy = getActivity().getIntent().getBooleanExtra("toBuy", false);
        // Paired with removeAuthCodeListener in onDestroy, so onReceiveAuthCode is only called
        // while the fragment exists.
        SMSReceiver.addAuthCodeListener(this);
    }

	@Override
	public void onDestroy() {

		super.onDestroy();
        SMSReceiver.removeAuthCodeListener(this);

		// The timer exists only once switchToAuthPanel has run. Cancelling it stops onTick and
		// onFinish from updating the button after destruction.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.register_view, container, false);
		initUI();
		return mView;
	}

	private void initUI() {

		TextView textView = (TextView) mView.findViewById(R.id.register_tips);
		// Each link of the promotion chain is null-checked, so the tip shows only when the whole
		// path down to the title object exists; otherwise the view is removed from layout.
		if (AppConstants.promotecoupon != null
				&& AppConstants.promotecoupon.data != null
				&& AppConstants.promotecoupon.data.registerForm != null
				&& AppConstants.promotecoupon.data.registerForm.c != null) {
			String tips = AppConstants.promotecoupon.data.registerForm.c.title;
			textView.setText(tips);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}

		mEditTextPwd = (EditText) mView.findViewById(R.id.register_pwd);
		mEditTextPhone = (EditText) mView.findViewById(R.id.register_phone);
		mEditTextAuthCode = (EditText) mView.findViewById(R.id.register_authcode);
		mView.findViewById(R.id.btn_ok).setOnClickListener(this);
		mView.findViewById(R.id.register_btn_authcode).setOnClickListener(this);
		
		// Registration always starts on the phone/password panel.
		switchToRegisterPanel();
		
	}

	/**
	 * 获取字符串的中文字符个数
	 *
	 * @param name
	 */
	public int getChineseCount(String name) {
		int count = 0;
		char[] cTemp = name.toCharArray();
		for (int i = 0; i < name.length(); i++) {
			if (isChinese(cTemp[i]) == true) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 判断一个字符是否是中文
	 *
	 * @param c
	 */
	public boolean isChinese(char c) {
		// Besides CJK ideographs, this also accepts general punctuation, CJK symbols and
		// halfwidth/fullwidth forms. A fullwidth letter or an em dash therefore counts as Chinese
		// too.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) || (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) || (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}

	/**
	 * 验证昵称是否只由中文、字母、数字和下划线组成
	 *
	 * @param c
	 */
	private boolean verifyNickName(String c) {
		// Requires one or more characters, each a CJK ideograph in the range 4E00 to 9FA5, an
		// ASCII letter, a digit or an underscore. String.valueOf turns a null argument into the
		// text "null", which matches.
		String regex = "^[\\x{4e00}-\\x{9fa5}a-zA-Z0-9\\_]+$";
		return String.valueOf(c).matches(regex);
	}

	/**
	 * Shows only panel 1 and stops any running resend countdown.
	 */
	private void switchToRegisterPanel() {

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		mView.findViewById(R.id.registerpanel0).setVisibility(View.GONE);
		mView.findViewById(R.id.registerpanel2).setVisibility(View.GONE);
		mView.findViewById(R.id.registerpanel1).setVisibility(View.VISIBLE);

		// The fade-in and the one-key entry both depend on isCanUseSim, which is evaluated
		// separately each time.
		if (isCanUseSim()) {
			mView.findViewById(R.id.registerpanel1).startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
		}

		if (isCanUseSim()) {
			mView.findViewById(R.id.register_useonekey).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.register_useonekey).setVisibility(View.GONE);
		}

	}

	/**
	 * Clears and focuses the code field, shows only panel 2, and puts the phone number into the
	 * prompt through the register_authphone format string.
	 */
	private void switchToAuthPanel(String phone) {
		mEditTextAuthCode.setText("");
		mEditTextAuthCode.requestFocus();
		mView.findViewById(R.id.registerpanel0).setVisibility(View.GONE);
		mView.findViewById(R.id.registerpanel1).setVisibility(View.GONE);
		mView.findViewById(R.id.registerpanel2).setVisibility(View.VISIBLE);
		TextView textView = (TextView) mView.findViewById(R.id.register_authphone);
		String string = String.format(getString(R.string.register_authphone), phone);
		textView.setText(string);

		final CustomTextView button = (CustomTextView) mView.findViewById(R.id.register_btn_authcode);
		// The resend button stays disabled until the countdown's onFinish re-enables it.
		button.setEnabled(false);

		// Runs for 60000 ms with a tick every 1000 ms. The new timer is stored in mCountDownTimer
		// so that switchToRegisterPanel and onDestroy can cancel it.
		mCountDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds left; for example, 45999 ms left displays
				// 45.
				String string = String.format(getString(R.string.register_authcode1), millisUntilFinished / 1000);
				button.setText(string);
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText(getString(R.string.register_authcode2));
			}
		};
		mCountDownTimer.start();

	}

	/**
	 * isShown is true only if the panel and all its ancestors are visible and attached. onClick
	 * uses this to decide which step OK performs.
	 */
	private boolean inRegisterPanel() {
		View view = mView.findViewById(R.id.registerpanel1);
		return view.isShown();
	}

	/**
	 * Reports whether panel 0, the one-key panel, is currently displayed.
	 */
	private boolean isOneKeyPanel() {
		View view = mView.findViewById(R.id.registerpanel0);
		return view.isShown();
	}

	/**
	 * Returns true only when the airplane-mode setting is not 1 and the SIM state is READY. Any
	 * exception along the way yields false.
	 */
	private boolean isCanUseSim() {
		try {
			int isAirplaneMode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			if (isAirplaneMode != 1) {
				TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				if (TelephonyManager.SIM_STATE_READY == manager.getSimState()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The btn_ok branch does different work depending on which panel is showing.
		if (v.getId() == R.id.btn_back) {
		} else if (v.getId() == R.id.btn_ok) {

			if (inRegisterPanel()) {
				verifyRegisterInfo();
			} else {
				String pwd = mEditTextPwd.getText().toString();
				String mobile = mEditTextPhone.getText().toString();
				String authcode = mEditTextAuthCode.getText().toString();

				if (TextUtils.isEmpty(authcode)) {
					CustomToast.makeText(getActivity(), R.string.register_authcode_empty, 2000).show();
					return;
				}

				register(pwd, mobile, authcode);
			}
		} else if (v.getId() == R.id.register_btn_authcode) {
			final String mobile = mEditTextPhone.getText().toString();
			// Resending reads the phone field as it is now.
			getAuthCode(mobile);
		} else if (v.getId() == R.id.register_usephone) {
			switchToRegisterPanel();
		}
	}

	/**
	 * Weights each Chinese character (per isChinese) as 2 and any other character as 1, with a
	 * limit of 20. "中文ab" scores 2*2+2 = 6 and passes; eleven Chinese characters score 22 and
	 * fail.
	 */
	public boolean verifyNickNameLength(String nickName) {
		int chineseCount = getChineseCount(nickName);
		int otherCount = nickName.length() - chineseCount;
		int count = chineseCount * 2 + otherCount;
		if (count <= 20) {
			return true;
		}
		return false;
	}

	/**
	 * 验证用户输入信息
	 */
	private void verifyRegisterInfo() {
		// Checks run in order: empty mobile, empty password, then a password shorter than 6
		// characters. The first failure shows a toast and returns before the dialog or request.
		final String pwd = mEditTextPwd.getText().toString();
		final String mobile = mEditTextPhone.getText().toString();

		if (TextUtils.isEmpty(mobile)) {
			CustomToast.makeText(getActivity(), R.string.register_mobile_empty, 2000).show();
			return;
		}

		if (TextUtils.isEmpty(pwd)) {
			CustomToast.makeText(getActivity(), R.string.register_password_empty, 2000).show();
			return;
		}
		if (pwd.length() < 6) {
			CustomToast.makeText(getActivity(), R.string.register_password_short, 2000).show();
			return;
		}

		((BaseActivity) getActivity()).showDialog(getString(R.string.register_verify));
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Mobile and password are already known to be non-empty at this point.
		if (!TextUtils.isEmpty(pwd)) {
			params.add(new BasicNameValuePair("password", pwd));
		}

		if (!TextUtils.isEmpty(mobile)) {
			params.add(new BasicNameValuePair("mobile", mobile));
		}

		if (!TextUtils.isEmpty(referrer)) {
			params.add(new BasicNameValuePair("r", referrer));
		}

		Request.RequestListener listener = new Request.RequestListener() {
			@Override
			public void onException(Request.RequestException e) {
				((BaseActivity) getActivity()).dismissDialog();
				// Status -1 is treated as a network failure; any other status parses the error
				// body.
				if (e.getStatusCode() != -1) {
					if (!TextUtils.isEmpty(e.getResponse())) {
						RegisterModel model = mGson.fromJsonWithNoException(e.getResponse(), RegisterModel.class);
						// Either of these two error strings means the number is already taken.
						// onFail(3) shows the dialog offering login or password recovery.
						if (model != null && ("bound_to_another_account".equals(model.error) || "mobile_already_active".equals(model.error))) {
							onFail(3, mobile, null);
						} else if (model != null && !TextUtils.isEmpty(model.getError())) {
							CustomToast.makeText(getActivity(), model.getError(), 2000).show();
						} else {
							CustomToast.makeText(getActivity(), R.string.serverbusy, 2000).show();
						}
					}
				} else {
					CustomToast.makeText(getActivity(), getResources().getString(R.string.network_error_hint), 2000).show();
				}
			}

			@Override
			public void onComplete(String response) {
				((BaseActivity) getActivity()).dismissDialog();

				if (!TextUtils.isEmpty(response)) {
					RegisterModel model = mGson.fromJsonWithNoException(response, RegisterModel.class);
					// Any error_code other than -1 counts as a passed verification and goes
					// straight to requesting the SMS code. Only -1 falls through to the error
					// checks.
					if (model != null && model.error_code != -1) {
						getAuthCode(mobile);
					} else if (model != null && ("bound_to_another_account".equals(model.error) || "mobile_already_active".equals(model.error))) {
						onFail(3, mobile, null);
					} else if (model != null && !TextUtils.isEmpty(model.getError())) {
						CustomToast.makeText(getActivity(), model.getError(), 2000).show();
					} else {
						CustomToast.makeText(getActivity(), R.string.register_verify_error, 2000).show();
					}
				}
			}
		};
		Request.doAsyncRequestWithHandlder(getActivity(), params, "account/register_verify", "POST", listener);
	}

	/**
	 * Clears the code field and the prompt text before the request. On success, switchToAuthPanel
	 * fills the prompt again.
	 */
	private void getAuthCode(final String mobile) {
		mEditTextAuthCode.setText("");
		((TextView) mView.findViewById(R.id.register_authphone)).setText("");

		((BaseActivity) getActivity()).showDialog(getString(R.string.register_authcode));
		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("mobile", mobile));

		Request.RequestListener listener = new Request.RequestListener() {
			@Override
			public void onException(Request.RequestException e) {
				((BaseActivity) getActivity()).dismissDialog();
				// Unlike the other listeners, this one parses e.getMessage() rather than the
				// response body. A non-zero data.code shows the server's message.
				if (e.getStatusCode() != -1) {
					if (!TextUtils.isEmpty(e.getMessage())) {
						RegisterModel.AuthModel model = mGson.fromJsonWithNoException(e.getMessage(), RegisterModel.AuthModel.class);
						if (model != null && model.data != null && model.data.code != 0) {
							CustomToast.makeText(getActivity(), model.data.message, 2000).show();
						} else {
							CustomToast.makeText(getActivity(), R.string.serverbusy, 2000).show();
						}
					}
				} else {
					CustomToast.makeText(getActivity(), getResources().getString(R.string.network_error_hint), 2000).show();
				}
			}

			@Override
			public void onComplete(String response) {
				((BaseActivity) getActivity()).dismissDialog();
				if (!TextUtils.isEmpty(response)) {
					RegisterModel.AuthModel model = mGson.fromJsonWithNoException(response, RegisterModel.AuthModel.class);
					// Code 0 shows an optional server message and opens the code panel. Code -3
					// opens the panel without a message. Any other non-zero code shows the
					// server's message, and anything unparsable gives the generic error toast.
					if (model != null && model.data != null && model.data.code == 0) {
						if (!TextUtils.isEmpty(model.data.message)) {
							CustomToast.makeText(getActivity(), model.data.message, 2000).show();
						}
						switchToAuthPanel(mobile);
					}else if(model != null && model.data != null && model.data.code == -3){
						switchToAuthPanel(mobile);
					} else if (model != null && model.data != null && model.data.code != 0) {
						// 验证码错误
						CustomToast.makeText(getActivity(), model.data.message, 2000).show();
					} else {
						CustomToast.makeText(getActivity(), R.string.register_authcode_error, 2000).show();
					}
				}
			}
		};
		// This request is a GET and does not pass the activity, unlike the two POST requests.
		Request.doAsyncRequestWithHandlder(params, "account/register_sm_captcha", "GET", listener);
	}

	private void register(final String pwd, String mobile, String authcode) {
		
		// Falls back to an empty string when there is no connection info or the address is null,
		// so appendKey and the parameters never receive null.
		String macaddress = "";

		WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) macaddress = info.getMacAddress();
		if (macaddress == null) macaddress = "";
		// Combines the MAC address, an empty string and a fixed key; the result is MD5-hashed into
		// security_str below.
		String registeKeyTemp = StringUtils.appendKey(macaddress, "", "YOUR_REGISTER_KEY");

		((BaseActivity) getActivity()).showDialog(getString(R.string.register_commit));

		String secrityString = StringUtils.md5(registeKeyTemp);

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Email is always empty, gender is a fixed value and type is always "mobile"; only mobile,
		// password and captcha come from the user.
		params.add(new BasicNameValuePair("email", ""));
		params.add(new BasicNameValuePair("gender", "女"));
		params.add(new BasicNameValuePair("macaddress", macaddress));
		params.add(new BasicNameValuePair("security_str", secrityString));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("password", pwd));
		params.add(new BasicNameValuePair("captcha", authcode));
		params.add(new BasicNameValuePair("type", "mobile"));

		Request.RequestListener listener = new Request.RequestListener() {
			@Override
			public void onException(Request.RequestException e) {
				((BaseActivity) getActivity()).dismissDialog();
				if (e.getStatusCode() != -1) {
					if (!TextUtils.isEmpty(e.getResponse())) {
						RegisterModel model = mGson.fromJsonWithNoException(e.getResponse(), RegisterModel.class);
						// Only error_code -1 is treated as carrying a message to show. Any other
						// code, or a body that cannot be parsed, shows the server-busy toast.
						if (model == null || model.error_code != -1) {
							CustomToast.makeText(getActivity(), getResources().getString(R.string.serverbusy), 2000).show();
						} else {
							CustomToast.makeText(getActivity(), model.getError(), 2000).show();
						}
					}
				} else {
					CustomToast.makeText(getActivity(), getResources().getString(R.string.network_error_hint), 2000).show();
				}
			}

			@Override
			public void onComplete(String response) {
				((BaseActivity) getActivity()).dismissDialog();
				if (!TextUtils.isEmpty(response)) {
					RegisterModel model = mGson.fromJsonWithNoException(response, RegisterModel.class);
					// Success requires a user object. Its nickname, user_id and avatar are saved
					// to preferences, and the login action is broadcast before the activity
					// finishes.
					if (model == null || model.user == null) {
						CustomToast.makeText(getActivity(), getResources().getString(R.string.registerfail), 2000).show();
					} else {
						ValnorixPrefences.setNickName(getActivity(), model.user.nickname);
						ValnorixPrefences.setUserID(getActivity(), model.user.user_id);
						ValnorixPrefences.setAvatar(getActivity(), model.user.avatar);
						getActivity().sendBroadcast(new Intent("com.valnorix.app.action.user_login"));
						getActivity().finish();
						CustomToast.makeText(getActivity(), model.user.nickname + getResources().getString(R.string.regist_welcome), 2000).show();
					}
				}
			}
		};
		Request.doAsyncRequestWithHandlder(getActivity(), params, "account/register", "POST", listener);
	}

	/**
	 * 一键注册失败后
	 * 
	 * @param status 失败类型
	 * @param mobile 手机号
	 * @param msg status 为4时的提示信息
	 */
	public void onFail(int status, final String mobile, String msg) {

		if (status == 4) {
			if (!TextUtils.isEmpty(msg)) {
				CustomToast.makeText(getActivity(), msg, 2000).show();
			}
		} else if (status == 3) {

			MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(getActivity(), 2);
			builder.setTitleAndStyle(R.string.register_onekey_register_fail_title1, R.style.MessageBoxTitleStyle);

			builder.setMessageAndStyle(R.string.register_onekey_register_fail_des2, R.style.MessageBoxMessageStyle)
					.setOtherButton(R.string.register_onekey_register_fail_login, R.style.DoneButtonStyle, R.drawable.btn_warn_bg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).setCancelButton(R.string.register_onekey_register_fail_findpwd, R.style.CancelButtonStyle, R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();

			StatisticsRequestV1.postEventStatistic("statistics/reg_oneclick_fail", new String[] { "r", "type" },
					new String[] { referrer, "pop" });

		} else {
			MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(getActivity(), 2);
			builder.setTitleAndStyle(R.string.register_onekey_register_fail_title1, R.style.MessageBoxTitleStyle);

			builder.setMessageAndStyle(R.string.register_onekey_register_fail_des3, R.style.MessageBoxMessageStyle)
					.setOtherButton(R.string.register_onekey_register_fail_usephone, R.style.DoneButtonStyle, R.drawable.btn_warn_bg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Routes through onClick with the register_usephone view to switch to
							// the registration panel, then prefills the number and logs a "tel"
							// event.
							RegisterFragment.this.onClick(mView.findViewById(R.id.register_usephone));
							if (!TextUtils.isEmpty(mobile)) {
								mEditTextPhone.setText(mobile);
							}
							dialog.dismiss();

							StatisticsRequestV1.postEventStatistic("statistics/reg_oneclick_fail", new String[] { "r", "type" }, new String[] { referrer, "tel" });
						}
					}).setCancelButton(R.string.register_onekey_register_fail_retry, R.style.CancelButtonStyle, R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Logs an "again" event after passing the register_onekey view to
							// onClick.
							RegisterFragment.this.onClick(mView.findViewById(R.id.register_onekey));
							dialog.dismiss();

							StatisticsRequestV1.postEventStatistic("statistics/reg_oneclick_fail", new String[] { "r", "type" }, new String[] { referrer, "again" });
						}
					}).create().show();
			StatisticsRequestV1.postEventStatistic("statistics/reg_oneclick_fail", new String[] { "r", "type" }, new String[] { referrer, "pop" });
		}

	}

	/**
	 * Shows the one-key register dialog only when the screen was not opened to buy. It then sends
	 * the same login broadcast action as register().
	 */
	public void onSuccess() {
		if (!toBuy) {
			AppStateListener.showDialogForOnekeyRegister();
		}
		Intent intent = new Intent("com.valnorix.app.action.user_login");
		getActivity().sendBroadcast(intent);

	}

    @Override
    public void onReceiveAuthCode(String code) {
        // mEditTextAuthCode is null until onCreateView runs. isShown limits filling to when the
        // code panel is actually displayed.
        if (mEditTextAuthCode != null && mEditTextAuthCode.isShown()) {
            mEditTextAuthCode.setText(code);
            CharSequence text = mEditTextAuthCode.getText();
            // Moves the cursor to the end of the inserted code when the field text is a Spannable.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable)text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }
}
