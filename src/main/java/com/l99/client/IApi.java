package com.l99.client;

/**
 * Describes the requests of one server, each known by its api id.
 */
public interface IApi {
	/**
	 * The full address, host plus the request's path.
	 */
	String url(int api);

	/** 1 for GET, 2 for POST. */
	int type(int api);

	/** 2 for basic auth, anything else for none. */
	int auth(int api);

	String host();

	int port();
}
