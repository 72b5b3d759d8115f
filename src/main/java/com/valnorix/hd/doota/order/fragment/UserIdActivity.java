/*
 * Lets the user enter an ID card number for an order address, checks its format locally, and posts
 * it to the server. onCreate reads the prefilled number, the address id and a request token from
 * the starting intent, then binds the views. The save button runs checkUserId, and only on success
 * saveUserId. The request token is shared state: it is sent with the save, replaced by the token
 * in the response, and handed back in the result intent when the server returns code 0.
 */
package com.valnorix.hd.doota.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.BaseActivity;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.view.DeletableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UserIdActivity extends BaseActivity implements View.OnClickListener{
	private View mBackBtn;
	private View mFinishBtn;
	private DeletableEditText mUserIdEditText;
	private String mUserIdStr;
	private String mUserAddrStr;
	private String mRequestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_id_layout);
        getIntentData();
        initView();
    }
    
    /**
     * Any extra that is absent stays null, and saveUserId still adds a null address id or token as
     * a parameter.
     */
    private void getIntentData() {
    	Intent intent = getIntent();
    	if (intent != null) {
    		mUserIdStr = intent.getStringExtra("user_id");
    		mUserAddrStr = intent.getStringExtra("addr_id");
    		mRequestToken = intent.getStringExtra("r");
    	}
    }

	private void initView() {
		mBackBtn = findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mFinishBtn = findViewById(R.id.save_btn);
		mFinishBtn.setOnClickListener(this);
		
		mUserIdEditText = ((DeletableEditText)findViewById(R.id.user_id_edit));
		if (!TextUtils.isEmpty(mUserIdStr)) {
			mUserIdEditText.setText(mUserIdStr);
			Editable etext = mUserIdEditText.getText();
			// Places the cursor after the prefilled number, so typing appends instead of inserting
			// at the start.
			Selection.setSelection(etext, etext.length());
		}
	}

	@Override
	public void onClick(View v) {
		int type = v.getId();
		switch (type) {
		case R.id.back_btn:
			// Leaving by back sets no result, so the starting activity sees RESULT_CANCELED and
			// gets no new token.
			finish();
			break;
		case R.id.save_btn:
			if (checkUserId()) {
				saveUserId();
			}
			break;
		}
	}
	
	/**
	 * Accepts only 15 digits, or 17 digits followed by a digit, X or x; every other input shows
	 * the same format-error toast and returns false. For example, "11010519900101123X" passes
	 * because its first 17 characters match [0-9]* and its last is X, while a 16-character input
	 * fails at the length branch.
	 */
	private boolean checkUserId() {
		String userId = mUserIdEditText.getText().toString();
		String tempIdNum = "";
		String tempLastNum = "";
		// For a 15-character input tempLastNum stays empty and is never checked; for other lengths
		// both stay empty and the length branch rejects the input first.
		if (userId.length() == 18) {
			tempIdNum = userId.substring(0, 17);
			tempLastNum = userId.substring(17, 18);
		} else if (userId.length() == 15) {
			tempIdNum = userId;
		}
		boolean result = false;
		// Branch order matters: isNumeric matches an empty string, so the empty and length checks
		// must run before it.
		if (TextUtils.isEmpty(userId)) {
			CustomToast.makeText( this, "身份证格式有误", 2000).show();
		} else if (!(userId.length() == 15 || userId.length() == 18)) {
			CustomToast.makeText( this, "身份证格式有误", 2000).show();
		} else if (!isNumeric(tempIdNum)) {
			CustomToast.makeText( this, "身份证格式有误", 2000).show();
		} else if (userId.length() == 18 && !isValiableChar(tempLastNum)) {
			CustomToast.makeText( this, "身份证格式有误", 2000).show();
		} else {
			result = true;
		}
		
		return result;
	}
	
	private void saveUserId() {
		String userId = mUserIdEditText.getText().toString();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("card_number", userId));
		params.add(new BasicNameValuePair("addr_id", mUserAddrStr));
		params.add(new BasicNameValuePair("r", mRequestToken));
		
		// The request runs asynchronously; the listener callbacks show toasts and, on success,
		// finish this activity.
		Request.doAsyncRequestWithHandlder(params, "order/addr_update_card_number", "POST",
				new Request.RequestListener() {
					@Override
					public void onException(Request.RequestException e) {
						CustomToast.makeText(UserIdActivity.this, "保存失败", 2000).show();
					}
					
					@Override
					public void onComplete(String response) {
						// An empty response shows nothing and leaves the screen open.
						if(!TextUtils.isEmpty(response)){
							JSONObject object = (JSONObject)JSONValue.parse(response);
							JSONObject data = JSonUtils.getJSonObject(object, "data");
							// A missing code defaults to -1 and so falls to the failure branch.
							// The token is read from the top level, not from data, and is replaced
							// whatever the code.
							int statuCode = JSonUtils.getIntDefault(data, "code", -1);
							mRequestToken = JSonUtils.getString(object, "r");
							String message = JSonUtils.getString(data, "msg");
							switch (statuCode) {
							case 0:
								if (!TextUtils.isEmpty(message)) {
									CustomToast.makeText(UserIdActivity.this, message, 2000).show();
								} else {
									CustomToast.makeText(UserIdActivity.this, "保存成功", 2000).show();
								}
								// Returns the refreshed token so the starting activity can use it
								// for its next request.
								Intent resultIntent = new Intent();
								resultIntent.putExtra("r", mRequestToken);
								UserIdActivity.this.setResult(Activity.RESULT_OK, resultIntent);
								UserIdActivity.this.finish();
								break;
							default:
								if (!TextUtils.isEmpty(message)) {
									CustomToast.makeText(UserIdActivity.this, message, 2000).show();
								} else {
									CustomToast.makeText(UserIdActivity.this, "保存失败", 2000).show();
								}
								break;
							}
						}
					}
				});
	}
	
	/**
	 * The * lets an empty string match, so isNumeric("") is true.
	 */
	private boolean isNumeric(String str){ 
		   Pattern pattern = Pattern.compile("[0-9]*"); 
		   Matcher isNum = pattern.matcher(str);
		   if( !isNum.matches() ){
		       return false; 
		   } 
		   return true; 
	}
	
	/**
	 * Matches exactly one character, a digit, X or x; longer or empty strings fail.
	 */
	private boolean isValiableChar(String str) {
		Pattern pattern = Pattern.compile("(\\d|X|x)"); 
		   Matcher isNum = pattern.matcher(str);
		   if( !isNum.matches() ){
		       return false; 
		   } 
		   return true; 
	}
	
}
