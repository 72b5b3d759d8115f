/*
 * Runs the account login screen. A typed username and password are posted asynchronously to
 * "account/login". On success the user's nickname, id and avatar are saved to preferences and a
 * user_login broadcast is sent. The fragment registers its own receiver for that broadcast in
 * onCreate and unregisters it in onDestroy, so a successful login ends the host activity. The QQ
 * Zone button goes through the Tencent SDK, whose result comes back through onActivityResult into
 * mUiListener and opens a web callback page. Weibo, txweibo and forgotten-password open
 * WebActivity pages, and Weixin hands off to WXUtil.
 */
package com.valnorix.hd.register;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.model.LoginModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.net.HttpApiImpl;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.wxapi.WXUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener 
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same action is broadcast by onComplete in login, so this receiver also reacts to
		// logins started from this fragment.
		getActivity().registerReceiver(user_login_receiver,
				new IntentFilter("com.valnorix.app.action.user_login"));
		// The "r" extra from the launching intent is kept and sent to the server as the "r"
		// parameter only when it is non-empty.
		redirectUrl = getActivity().getIntent().getStringExtra("r");
		mTencent = 	ValnorixApplication.getInstance().getTencent();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_view, container, false);
		initUI(view);
		return view;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering must match the registration in onCreate; Android throws
		// IllegalArgumentException for a receiver that is not registered.
		getActivity().unregisterReceiver(user_login_receiver);
	}
	
	private void initUI(View view)
	{
		SlidingDrawer slidingDrawer = (SlidingDrawer)view.findViewById(R.id.slidingdrawer);
		final ImageView imageView = (ImageView)view.findViewById(R.id.handle);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
        	@Override
        	public void onDrawerOpened() {
        		imageView.setImageResource(R.drawable.arrow_close);
        	}
		});
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
        	
			@Override
			public void onDrawerClosed() {
				imageView.setImageResource(R.drawable.arrow_open);
			}
		});
		mEditTextUserName = (EditText) view.findViewById(R.id.login_username);
		mEditTextPwd = (EditText) view.findViewById(R.id.login_pwd);
		mEditTextPwd.setOnFocusChangeListener( new View.OnFocusChangeListener() 
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String strUser = mEditTextUserName.getText().toString();
				if( hasFocus ){
					isMobileNum(strUser);
				}
			}
		});
		
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		view.findViewById(R.id.login_qqzone).setOnClickListener(this);
		view.findViewById(R.id.login_weixin).setOnClickListener(this);
		view.findViewById(R.id.login_sina).setOnClickListener(this);
		view.findViewById(R.id.login_txweibo).setOnClickListener(this);
		view.findViewById(R.id.btn_forget).setOnClickListener(this);
	}
	
	/**
	 * Returns true only when the whole string parses as a long. For example, "13800000000" and
	 * "-5" give true. "abc" and "" give false, and so does a string of more than 19 digits,
	 * because it overflows and throws NumberFormatException.
	 */
	public static boolean isMobileNum(String mobiles) 
	{
		if(TextUtils.isEmpty(mobiles))
			return false;
		try{
			Long.parseLong(mobiles);
			return true;
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * 用户名或密码为空时，使用CustomToast显示对应提示；否则提交登录请求。
	 */
	private void login()
	{
		final String userName = mEditTextUserName.getText().toString();
		final String password = mEditTextPwd.getText().toString();
		
		if( !TextUtils.isEmpty( userName )){
			isMobileNum(userName);
		}
		// Username is checked before password, so when both are empty only the nickname-empty
		// message is shown.
		if (TextUtils.isEmpty(userName)) {
			CustomToast.makeText(getActivity(),
					R.string.login_nickname_empty, 2000).show();
		} else if (TextUtils.isEmpty(password)) {
			CustomToast.makeText(getActivity(),
					R.string.login_password_empty, 2000).show();
		} else {
			((BaseActivity) getActivity()).showDialog(getString(R.string.bind_user_logining));
			// The request carries username, password, the stored app access token, and "r" when a
			// redirect was supplied.
			final List<NameValuePair> params = new ArrayList<NameValuePair>();	
			params.add(new BasicNameValuePair("username", userName));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("access_token", ValnorixPrefences.getAccesstoken(getActivity())));
			if( !TextUtils.isEmpty( redirectUrl )){
				params.add(new BasicNameValuePair("r",redirectUrl));
			}
			
			// The callbacks run after the request completes, possibly after the fragment has
			// detached, which is why each one first checks getActivity() before touching the
			// dialog or resources.
			Request.doAsyncRequestWithHandlder( getActivity(), params, "account/login",	"POST", new Request.RequestListener() {
				
				@Override
				public void onException(Request.RequestException e) {
					if( getActivity() == null || getActivity().isFinishing()){
						return;
					}
					((BaseActivity) getActivity()).dismissDialog();
					// A status code of -1 is shown as a network error. Any other failure with a
					// non-empty body shows the server's own message when error_code is -1, and the
					// generic busy text otherwise. A failure with an empty body shows nothing.
					if (e.getStatusCode() == -1) {
						CustomToast.makeText(getActivity(),
								getResources().getString(R.string.network_error_hint), 2000).show();
					} else {
						if( !TextUtils.isEmpty(e.getResponse()) ){
							LoginModel model =	mGson.fromJsonWithNoException(e.getResponse(), LoginModel.class); 
							if( model != null && model.error_code == -1 ){
								CustomToast.makeText(getActivity(), model.getError(), 2000).show();
							}else{
								CustomToast.makeText(getActivity(), getResources().getString(R.string.serverbusy), 2000).show();
							}
						}
					}
				}
				
				@Override
				public void onComplete(String response) {
					if( getActivity() == null ){
						return;
					}
					((BaseActivity) getActivity()).dismissDialog();
					// A non-empty body that parses to a model with a user is saved, then
					// user_login and orderrefresh are broadcast. A non-empty body without a user
					// shows nothing, and an empty body shows the invalid username or password
					// message.
					if( !TextUtils.isEmpty( response ))
					{
						LoginModel model = mGson.fromJsonWithNoException(response, LoginModel.class);
						if( model != null && model.user != null){
							ValnorixPrefences.setNickName( getActivity(), model.user.nickname);
							ValnorixPrefences.setUserID( getActivity(), model.user.user_id );
							ValnorixPrefences.setAvatar( getActivity(), model.user.avatar );
							getActivity().sendBroadcast(new Intent("com.valnorix.app.action.user_login"));
							getActivity().sendBroadcast(new Intent("com.valnorix.app.action.orderrefresh"));
						}
					}else{
						CustomToast.makeText(getActivity(), getResources().getString(R.string.invalid_username_password), 2000).show();
					}
				}
			});
		}
	}
	
	private boolean fromwx = false;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10100 with result code 10101 is passed to the SDK's handleLoginData,
		// which delivers the parsed result to mUiListener.
		if (requestCode == 10100) {
			if( resultCode == 10101 ){
				if( mTencent != null )
					mTencent.handleLoginData(data, mUiListener);
			}
        }
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent intent	= null;
		switch(v.getId())
		{
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_back:
			shut_donw = false;
			getActivity().finish();
			break;
			
		case R.id.login_qqzone:
		{
			shut_donw = false;
			// The SDK session is logged out before login starts, and the new login reports to
			// mUiListener. Nothing happens if no Tencent instance was obtained in onCreate.
			if( mTencent != null )
			{
				mTencent.logout(getActivity());
				mTencent.login(getActivity(), "all", mUiListener);
			}
			break;
		}
		case R.id.login_weixin:
		{
			loginByWeixin();
			break;
		}
		case R.id.btn_forget:
			// A fresh intent opens the forgotten-password page in WebActivity with a localized
			// title.
			intent= new Intent();
			intent.putExtra("webtitle",	getResources().getString(R.string.login_btn_get_passwd));
			intent.putExtra("uri", HttpApiImpl.FORGET_PASSWORD);
			intent.setClass(getActivity(), WebActivity.class);
			startActivity(intent);
			break;
		case R.id.login_sina:
			shut_donw = false;
			StatisticsRequestV1.postEventStatistic(getActivity(), "connection_button_touched", "{\"type\":\"weibo\"}");
			// The host activity's launching intent is retargeted and reused, so any extras it
			// already holds, such as "r", travel to WebActivity. The uri becomes the absolute form
			// of "connect/auth" followed by "?type=weibo".
			intent = getActivity().getIntent();  
			intent.setClass( getActivity(), WebActivity.class );
			intent.putExtra("uri", StringUtils.getAbsoluteUrl(baseWeiboUrl ) + WEIBO );
			intent.putExtra("webtitle", "互联登录" );
			startActivity( intent );
			break;
		case R.id.login_txweibo:
			shut_donw = false;
			StatisticsRequestV1.postEventStatistic(getActivity(), "connection_button_touched", "{\"type\":\"txweibo\"}");
			// Same flow as the Weibo button, but the uri ends with "?type=txweibo".
			intent = getActivity().getIntent();  
			intent.setClass( getActivity(), WebActivity.class );
			intent.putExtra("uri", StringUtils.getAbsoluteUrl(baseWeiboUrl ) + QQWEIBO );
			intent.putExtra("webtitle", "互联登录" );
			startActivity( intent );
			break;
		default:
			break;
		}
	}
	
	private String schemaUrl;
	private boolean shut_donw = true;
	
	private void loginByWeixin() 
	{
		// Authorization is requested only when checkWX returns true.
		if( WXUtil.checkWX(getActivity(), true) ){
			WXUtil.auth( "auth" );
		}
	}
	
	
	private Gson mGson = new Gson();
	private boolean mRequest_Isset = false;
	
	/**
	 * Opens schemaUrl through CommonFunc when it is non-empty, then finishes the host activity in
	 * every case.
	 */
	private BroadcastReceiver user_login_receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if( !TextUtils.isEmpty( schemaUrl )){
				CommonFunc.paraseWebInternelProtocol(schemaUrl, getActivity());
			}
			getActivity().finish();
		}
	};
	
	private static final String WEIBO = "?type=weibo";
	private static final String QZONE = "?type=qzone";
	private static final String QQWEIBO = "?type=txweibo";
	private static final String baseWeiboUrl = "connect/auth";
	
	private String loginPrompt;
	private String redirectUrl;
	private EditText mEditTextUserName;
	private EditText mEditTextPwd;
	private Dialog mDialogSetPwd;
	public Tencent mTencent; 
	
	/**
	 * Receives the SDK login result as a JSONObject. A missing openid, access_token or expires_in
	 * key throws JSONException, which is caught and printed, so no page opens.
	 */
	private IUiListener mUiListener = new IUiListener() {
		
		@Override
		public void onError(UiError error) {
			Debug.info("error:"+error);
		}
		
		@Override
		public void onComplete(Object response) {
			try {
				
				JSONObject obj = (JSONObject) response;
				
				final String openid = obj.getString("openid");
				final String accessToken = obj.getString("access_token");
				final String expires_in = obj.getString("expires_in");
				HashMap<String, String> params =  new HashMap<String, String>();
				params.put("openid", openid);
				params.put("qzone_access_token", accessToken);
				params.put("expires_in", expires_in);
				// The type "qzone_client" and the app's own access token go with the SDK token, so
				// the server can link the QQ login to this device session.
				params.put("type", "qzone_client");
				// Concatenating with an empty string turns the imei value into text, whatever its
				// type.
				params.put("imei", ValnorixApplication.imei + "");
				params.put("access_token", ValnorixPrefences.getAccesstoken(getActivity()));
				
				// The parameters are appended to "connect/client_callback", and the resulting URL
				// is opened in WebActivity.
				String url = StringUtils.appendUrl( "connect/client_callback", params);
				
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("uri", url);
				getActivity().startActivity(intent);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Cancelling the SDK login leaves the screen unchanged.
		@Override
		public void onCancel() 
		{
		}
	};
	
}
