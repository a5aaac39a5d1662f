/* Stand-in for ignition's IgnitedHttp (an outside library): builds requests on an Apache DefaultHttpClient. */
package com.github.ignition.support.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

public class IgnitedHttp {
	private final PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
	private final DefaultHttpClient httpClient = new DefaultHttpClient(connections);
	private final Map<String, String> defaultHeaders = new HashMap<String, String>();

	public void setGzipEncodingEnabled(boolean enabled) {
		httpClient.removeRequestInterceptorByClass(RequestAcceptEncoding.class);
		httpClient.removeResponseInterceptorByClass(ResponseContentEncoding.class);
		if (enabled) {
			httpClient.addRequestInterceptor(new RequestAcceptEncoding());
			httpClient.addResponseInterceptor(new ResponseContentEncoding());
		}
	}

	public void setMaximumConnections(int max) {
		connections.setMaxTotal(max);
		connections.setDefaultMaxPerRoute(max);
	}

	public void setSocketTimeout(int timeout) {
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	public void setConnectionTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
	}

	public void setDefaultHeader(String name, String value) {
		defaultHeaders.put(name, value);
	}

	public AbstractHttpClient getHttpClient() {
		return httpClient;
	}

	public IgnitedHttpRequest get(String url) {
		return request(new HttpGet(url));
	}

	public IgnitedHttpRequest post(String url) {
		return request(new HttpPost(url));
	}

	public IgnitedHttpRequest post(String url, HttpEntity payload) {
		HttpPost post = new HttpPost(url);
		post.setEntity(payload);
		return request(post);
	}

	private IgnitedHttpRequest request(HttpRequestBase request) {
		for (Map.Entry<String, String> header : defaultHeaders.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		return new IgnitedHttpRequest(httpClient, request);
	}
}
