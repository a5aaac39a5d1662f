/* Stand-in for ignition's IgnitedHttpRequest (an outside library): sends one Apache request and reads its answer whole. */
package com.github.ignition.support.http;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

public class IgnitedHttpRequest {
	private final AbstractHttpClient httpClient;
	private final HttpUriRequest request;

	IgnitedHttpRequest(AbstractHttpClient httpClient, HttpUriRequest request) {
		this.httpClient = httpClient;
		this.request = request;
	}

	public HttpUriRequest unwrap() {
		return request;
	}

	public IgnitedHttpResponse send() throws ConnectException {
		try {
			HttpResponse response = httpClient.execute(request);
			byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
			return new IgnitedHttpResponse(response.getStatusLine().getStatusCode(), body);
		} catch (IOException e) {
			ConnectException failure = new ConnectException(e.getMessage());
			failure.initCause(e);
			throw failure;
		}
	}
}
