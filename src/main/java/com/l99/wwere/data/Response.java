package com.l99.wwere.data;

import java.util.List;

/**
 * The wwere server's list of places near the user.
 */
public class Response {
	public List<Village> villages;
}
