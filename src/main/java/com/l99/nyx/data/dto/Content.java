/*
 * A plain field holder. It is Serializable, so it can be put into a Bundle or an Intent extra.
 */
package com.l99.nyx.data.dto;

import java.io.Serializable;

/**
 * A post shared into a chat: its link, title, icon and a short digest.
 */
public class Content implements Serializable {
	public long dashboard_id;
	public String title;
	public String url;
	public String icon;
	public String abstract_text;
}
