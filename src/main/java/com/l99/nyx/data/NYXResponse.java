/*
 * The reply that Gson fills: code and msg come with every request, and data carries whichever of
 * user, users or path the request returns.
 */
package com.l99.nyx.data;

import com.l99.nyx.data.dto.NYXUser;

import java.util.List;

/**
 * An answer of the chat (NYX) server.
 */
public class NYXResponse {
	/** 1000 on success; otherwise msg tells why the request was refused. */
	public int code;
	public String msg;
	public Data data;

	public static class Data {
		public NYXUser user;
		public List<NYXUser> users;
		/** An uploaded file's stored path (api 110). */
		public String path;
	}
}
