/*
 * The JSON body the wwere server returns, which Gson reads into code, msg and villages.
 */
package com.l99.wwere.data;

import java.util.List;

/**
 * The wwere server's list of places near the user.
 */
public class Response {
	/** 1000 on success; otherwise msg tells why the request was refused. */
	public int code;
	public String msg;
	public List<Village> villages;
}
