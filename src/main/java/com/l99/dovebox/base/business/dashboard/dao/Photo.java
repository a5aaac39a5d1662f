/*
 * A serializable holder of one photo's big_path, read and set directly.
 */
package com.l99.dovebox.base.business.dashboard.dao;

import java.io.Serializable;

/**
 * One photo of a multi-photo post.
 */
public class Photo implements Serializable {
	public String big_path;
}
