/* Stand-in for ignition's IgnitedHttpResponse (an outside library): a status code and a body read whole, from the network or a cache. */
package com.github.ignition.support.http;

import java.nio.charset.StandardCharsets;

public class IgnitedHttpResponse {
	private final int statusCode;
	private final byte[] body;

	public IgnitedHttpResponse(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseBodyAsString() {
		return new String(body, StandardCharsets.UTF_8);
	}
}
