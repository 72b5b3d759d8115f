/*
 * Handles the return from a QQ wallet web payment. The activity is opened with a data URI and
 * reads its result and response query parameters. It shows a toast for success, cancel or failure
 * and broadcasts an order-list refresh. Unless the payment succeeded, it opens the main screen on
 * the pending-payment orders, then closes itself. decode and hexToInt form a separate
 * percent-decoder.
 */
package com.valnorix.hd.qqapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.alert.CustomToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class QQPayResultActivity extends BaseActivity
{
	private final String QQPAY_RESULT_TYPE_SUCCESS = "complete";
	private final String QQPAY_RESULT_TYPE_CANCEL  = "cancel";
	private final String QQPAY_RESULT_TYPE_ERROR   = "error";
	private JsonParser mJsonParser = new JsonParser();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		initView();
		getIntentData();
	}
	private void initView()
	{
		((TextView)findViewById(R.id.title)).setText("QQ支付");
		((TextView)findViewById(R.id.tips)).setText("请稍后……");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Only the intent's data URI is read; when it is null or empty, handlePayResult does nothing
	 * and the activity stays open.
	 */
	private void getIntentData(){
		Intent data = getIntent();
		if(data != null){
			String payData = data.getDataString();
			handlePayResult(payData);
		}
	}
   
	private void handlePayResult(String payData){
        if(!TextUtils.isEmpty(payData)){
			payData = payData.replace("?#", "?");
			Uri retUri = Uri.parse(payData);
			String response = retUri.getQueryParameter("response");
			String result  =  retUri.getQueryParameter("result");
			// Missing either parameter closes the screen with no toast, broadcast or redirect.
			if(TextUtils.isEmpty(response) || TextUtils.isEmpty(result)){
				//缺少返回参数
				finish();
				return;
			}
			
			// response must be JSON whose data object holds resultCode and retmsg.
			JsonObject retJo  = mJsonParser.parse(response).getAsJsonObject().getAsJsonObject("data");
			
			int resultCode = retJo.get("resultCode").getAsInt();
			String resultMsg = retJo.get("retmsg").getAsString();
			
			boolean isSucceed = false;
			if(! TextUtils.isEmpty(result)){
				//发送广播 刷新订单列表
				sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
				
				// Success needs both result "complete" and resultCode 0; "complete" with another
				// code counts as a cancel when retmsg is empty and as a failure otherwise.
				if(QQPAY_RESULT_TYPE_SUCCESS.equals(result)){
					if(resultCode == 0){
						//QQ 钱包 wap 支付 成功
						isSucceed = true;
						//Toast
						CustomToast.makeText(this, "支付成功", 4000).show();
					}else{
						//QQ 钱包 wap 支付 失败
						if(TextUtils.isEmpty(resultMsg)){
							//中断或取消
							CustomToast.makeText(this, "取消支付", 4000).show();
						}else{
							//失败
							CustomToast.makeText(this, "支付失败", 4000).show();
						}
					}
				}else if(QQPAY_RESULT_TYPE_CANCEL.equals(result)){
					//Toast
					CustomToast.makeText(this, "取消支付", 4000).show();
				}else if(QQPAY_RESULT_TYPE_ERROR.equals(result)){
					//Toast
					CustomToast.makeText(this, "支付失败", 4000).show();
				}else{
					//未知结果
					//Toast
					CustomToast.makeText(this, "支付失败", 4000).show();
				}
				
				// Every outcome except success sends the user to MainActivity with order_list_type
				// 1 and the pending-payment title; finish closes this screen either way.
				if(isSucceed == false){
					step2NoPayTab();
				}
				finish();
			}
		}		
	}
	
	
	private void step2NoPayTab(){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("order_list_type", 1);
		intent.putExtra("title", "待付款");
		startActivity(intent);
	}
	
	/**
	 * Decodes %XX escapes, and also "+" to a space when convertPlus is set; a string with neither
	 * is returned unchanged. Adjacent escapes are gathered as bytes and turned into text with
	 * charset together, so a character spanning several bytes comes out whole. A bad or cut-off
	 * escape such as a trailing "%4" throws when throwOnFailure is set, otherwise writes the
	 * replacement character; three characters are skipped either way. Example: "a%20b+c" with
	 * convertPlus gives "a b c".
	 */
	public String decode(String s, boolean convertPlus, Charset charset, boolean throwOnFailure) {
		int i = 0;
		if (s.indexOf('%') != -1 || (convertPlus && s.indexOf('+') != -1)) {
			StringBuilder result = new StringBuilder(s.length());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (i < s.length()) {
				char c = s.charAt(i);
				if (c == '%') {
					do {
						if (i + 2 < s.length()) {
							int d1 = hexToInt(s.charAt(i + 1));
							int d2 = hexToInt(s.charAt(i + 2));
							if (d1 != -1 && d2 != -1) {
								out.write((byte) ((d1 << 4) + d2));
							} else if (throwOnFailure) {
								throw new IllegalArgumentException("Invalid % sequence at " + i + ": " + s);
							} else {
								byte[] bytes = "\ufffd".getBytes(charset);
								out.write(bytes, 0, bytes.length);
							}
						} else if (throwOnFailure) {
							throw new IllegalArgumentException("Invalid % sequence at " + i + ": " + s);
						} else {
							byte[] bytes = "\ufffd".getBytes(charset);
							out.write(bytes, 0, bytes.length);
						}
						i += 3;
					} while (i < s.length() && s.charAt(i) == '%');
					result.append(new String(out.toByteArray(), charset));
					out.reset();
					continue;
				}
				if (convertPlus && c == '+') {
					c = ' ';
				}
				result.append(c);
				i++;
			}
			s = result.toString();
		}
		return s;
	}

	/**
	 * Value of one hex digit in either case, e.g. 'b' or 'B' gives 11; any other character gives
	 * -1.
	 */
	private static int hexToInt(char c) {
		return ('0' <= c && c <= '9') ? c - '0' : ('a' <= c && c <= 'f') ? c - 'a' + 10 : ('A' <= c && c <= 'F') ? c - 'A' + 10 : -1;
	}
}
