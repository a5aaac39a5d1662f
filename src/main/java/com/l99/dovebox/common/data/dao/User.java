/*
 * The basic user shape that posts, notifications and UserFull share.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

public class User implements Serializable {
	public long account_id;
	public long long_no;
	public String name;
	public String photo_path;
}
