/*
 * Supplies an access token, returning the one cached in preferences when it is non-empty.
 * Otherwise getAccessToken asks oauth/authorize for a code, and getTokenFromNet trades that code
 * at oauth/access_token and caches any non-empty token. Both steps print and swallow exceptions
 * and ignore non-200 replies, so a failed fetch returns null or the empty cached value and callers
 * must check it.
 */
package com.valnorix.hd.net;

import android.text.TextUtils;

import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class NoAccessTokenRequestUtils {

	public static String getAccessToken(){
		// A string literal is interned, so every caller locks the same object; a thread that waits
		// here then reads the token the first thread cached and skips the network.
		synchronized("accesstokenlock"){
			String accessToken = ValnorixPrefences.getAccesstoken(ValnorixApplication.getInstance());
			if(TextUtils.isEmpty(accessToken)){
				// No cached token: request an authorization code, then exchange it for a token
				List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				httpParams.add(new BasicNameValuePair("response_type", "code"));
				httpParams.add(new BasicNameValuePair("client_id", ValnorixApplication.CLIENT_CODE + ""));
				httpParams.add(new BasicNameValuePair("redirect_uri", ""));
				HttpApi httpApi = new HttpApiImpl();
				HttpGet httpGet = httpApi.createAccessTokenHttpGet(StringUtils.getAbsoluteUrl("oauth/authorize"), httpParams);
				try{
					HttpResponse httpResponse = httpApi.excuteHttpGet(httpGet);
					String code = null;
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String responseStr = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
						JSONObject jsonObject = (JSONObject) JSONValue.parse(responseStr);
						code = JSonUtils.getString(jsonObject, "code");
						// Without a code no exchange happens and the method returns whatever empty
						// value preferences held.
						if(!TextUtils.isEmpty(code)){
							accessToken = getTokenFromNet(code); 
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return accessToken;
		}
		
		
	}
	
	private static String getTokenFromNet(String code){
		String accessToken = null;
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("grant_type", "authorization_code"));
		httpParams.add(new BasicNameValuePair("client_id", ValnorixApplication.CLIENT_CODE + ""));
		httpParams.add(new BasicNameValuePair("code", code));
		httpParams.add(new BasicNameValuePair("redirect_uri", ""));
		HttpApi httpApi = new HttpApiImpl();
		HttpGet httpGet = httpApi.createAccessTokenHttpGet(StringUtils.getAbsoluteUrl("oauth/access_token"), httpParams);
		try{
			HttpResponse httpResponse = httpApi.excuteHttpGet(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No charset is given here, so the entity's declared one is used, or ISO-8859-1,
				// unlike the UTF-8 used for the code reply.
				String responseStr = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = (JSONObject) JSONValue.parse(responseStr);
				accessToken = JSonUtils.getString(jsonObject, "access_token");
				if(!TextUtils.isEmpty(accessToken)){
					// Caching here is what lets later getAccessToken calls return without any
					// request.
					ValnorixPrefences.setAccesstoken(ValnorixApplication.getInstance(), accessToken);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return accessToken;
	}
}
