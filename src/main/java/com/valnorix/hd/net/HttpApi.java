package com.valnorix.hd.net;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Builds GET and POST requests from a URL and name-value parameters and runs them, returning the
 * raw response. The token-request builder, unlike the other two builders, declares no
 * RequestException, and execution throws only IOException.
 */
public interface HttpApi{
	HttpPost createHttpPost(String apiUrl, List<NameValuePair> params) throws Request.RequestException;
	
	HttpGet createHttpGet(String apiUrl, List<NameValuePair> params) throws Request.RequestException;
	
	HttpGet createAccessTokenHttpGet(String apiUrl, List<NameValuePair> params);
	
	HttpResponse excuteHttpGet(HttpGet httpGet) throws IOException;
	
	HttpResponse excuteHttpPost(HttpPost httpPost) throws IOException;
	
}
