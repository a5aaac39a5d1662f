/*
 * Base class for calling the server's HTTP API through one shared IgnitedHttp client. A subclass
 * supplies an IApi that maps each integer method id to a URL, a request type (1 for GET, 2 for
 * POST) and an auth mode; it also supplies basic auth and a cache lookup. request builds a GET
 * with the params as an encoded query string, or a POST with them as a UTF-8 form body. upload
 * sends one or two files plus the params as multipart text parts. Each path applies basic auth
 * when the auth mode is 2, and send failures are printed and yield a null response.
 */
package com.l99.client;

import com.github.ignition.support.http.IgnitedHttp;
import com.github.ignition.support.http.IgnitedHttpRequest;
import com.github.ignition.support.http.IgnitedHttpResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * @ClassName: HttpClient
 * @Description: 客户端网络请求基类
 * 
 */
public abstract class HttpClient {

	/**
	 * In milliseconds, so 20 seconds, used as both the socket read timeout and the connection
	 * timeout.
	 */
	private static final int SOCKET_TIMEOUT = 20 * 1000;
	
	protected IgnitedHttp s_http = new IgnitedHttp();
	protected IApi s_api;
	
	public HttpClient() {
		s_http.setGzipEncodingEnabled(true);
		s_http.setMaximumConnections(5);
		
		s_http.setSocketTimeout(SOCKET_TIMEOUT);
		s_http.setConnectionTimeout(SOCKET_TIMEOUT);
		s_http.setDefaultHeader("X-DoveBox-API-Version", "2.0");
		// getApi is called from this constructor, before any subclass field initializers run, so
		// an implementation must not depend on subclass fields.
		s_api = this.getApi();
	}
	

	/**
	* ---返回缓存数据---
	 * 功能描述:  根据requestURL找到相应缓存数据; 
	 */
	
	protected IgnitedHttpResponse request(int method, List<ApiParam<?>> params, boolean isReset, IgnitedHttpResponse localResponse) 
		throws UnsupportedEncodingException, ConnectException {
		String strApi = s_api.url(method);
		IgnitedHttpRequest request = null;
		IgnitedHttpResponse response = null;
		
		switch (s_api.type(method)) {
		case 1: // GET
			StringBuilder buffer = new StringBuilder(strApi);
			if (null != params && !params.isEmpty()) {
				buffer.append("?").append(URLEncodedUtils.format(params, "UTF-8"));
			}
			String url = buffer.toString();
			// Only GET consults the cache, keyed by the full URL with its encoded query; for
			// example, params a=1 and b="x y" give "<url>?a=1&b=x+y". A non-null cached response
			// is returned without any network call.
			response = getCache(url, method);
			if (response != null ) {
				return response;
			}
			
			request = s_http.get(url);							
			break;
		case 2: // POST
			if (null != params && !params.isEmpty()) {
				UrlEncodedFormEntity payload = new UrlEncodedFormEntity(params, "UTF-8");
				payload.setContentType("application/x-www-form-urlencoded; charset=UTF-8 ");
				request = s_http.post(strApi, payload);
			} else {
				request = s_http.post(strApi);
			}
			break;
		}
		
		// Only auth mode 2 changes the request; basicAuth receives the underlying Apache client
		// and request plus the API host and port.
		switch (s_api.auth(method)) {
		case 2: // Basic auth
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		try {
			// Any exception from sending is printed and swallowed, leaving response null, so
			// callers must check for null.
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Builds the request the same way as the protected overload but never looks in the cache, so a
	 * GET always goes to the network.
	 */
	public IgnitedHttpResponse request(int method, List<ApiParam<?>> params) throws UnsupportedEncodingException, ConnectException {
		String strApi = s_api.url(method);
		IgnitedHttpRequest request = null;
		switch (s_api.type(method)) {
		case 1: // GET
			StringBuilder buffer = new StringBuilder(strApi);
			if (null != params && !params.isEmpty()) {
				buffer.append("?").append(URLEncodedUtils.format(params, "UTF-8"));
			}
			String url = buffer.toString();
			
			request = s_http.get(url);							
			break;
		case 2: // POST
			// With no params the POST is sent without a body.
			if (null != params && !params.isEmpty()) {
				UrlEncodedFormEntity payload = new UrlEncodedFormEntity(params, "UTF-8");
				payload.setContentType("application/x-www-form-urlencoded; charset=UTF-8 ");
				request = s_http.post(strApi, payload);
			} else {
				request = s_http.post(strApi);
			}
			break;
		}
		
		switch (s_api.auth(method)) {
		case 2: // Basic auth
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		
		IgnitedHttpResponse response = null;
		try {
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	protected IgnitedHttpResponse upload(int method, List<ApiParam<?>> params, String name, String value) throws UnsupportedEncodingException, ConnectException {
		String strApi = s_api.url(method);
		IgnitedHttpRequest request = null;
		
		MultipartEntity multipart = new MultipartEntity();
		// The file is opened from the path in value and added under the part name in name; each
		// param then becomes a UTF-8 text part built from its value's toString.
		FileBody fileBody = new FileBody(new File(value));
		multipart.addPart(name, fileBody);
		if (null != params && !params.isEmpty()) {
			for (ApiParam<?> param : params) {
				StringBody stringBody = new StringBody(param.value.toString(),Charset.forName("UTF-8"));
				multipart.addPart(param.name, stringBody);
			}
		}
		request = s_http.post(strApi, multipart);
		
		switch (s_api.auth(method)) {
		case 2: // Basic auth
			basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
			break;
		}
		
		IgnitedHttpResponse response = null;
		try {
			response = request.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
		
		public IgnitedHttpResponse upload(int method, List<ApiParam<?>> params, String name1, String value1,String name2, String value2) throws UnsupportedEncodingException, ConnectException {
			String strApi = s_api.url(method);
			IgnitedHttpRequest request = null;
			
			// Unlike the single-file upload, this entity uses browser-compatible multipart mode;
			// the two files are added under name1 and name2 before the text params.
			MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			FileBody fileBody1 = new FileBody(new File(value1));
			FileBody fileBody2 = new FileBody(new File(value2));
			
			multipart.addPart(name1, fileBody1);
			multipart.addPart(name2, fileBody2);
			
			if (null != params && !params.isEmpty()) {
				for (ApiParam<?> param : params) {
					StringBody stringBody = new StringBody(param.value.toString(),Charset.forName("UTF-8"));
					multipart.addPart(param.name, stringBody);
				}
			}
			request = s_http.post(strApi, multipart);
	
			
			switch (s_api.auth(method)) {
			case 2: // Basic auth
				basicAuth(s_http.getHttpClient(), request.unwrap(), s_api.host(), s_api.port());
				break;
			}
			
			IgnitedHttpResponse response = null;
			try {
				response = request.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
	
	/**
	 * Supplies the method-id table that is read for URL, request type, auth mode, host and port.
	 */
	protected abstract IApi getApi();
	protected abstract void basicAuth(AbstractHttpClient httpClient, HttpRequest httpRequest, String host, int port);
	/**
	 * Returns a stored response for a GET URL and method id, or null so that the request goes to
	 * the network.
	 */
	protected abstract IgnitedHttpResponse getCache(String url, int method);
}
