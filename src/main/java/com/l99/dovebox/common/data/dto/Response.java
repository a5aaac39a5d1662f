/*
 * The shape of every server reply. DoveboxClient passes Response.class to its base client and
 * hands it the code field through its code override. Each caller reads from data only the members
 * its request fills. Members a request leaves out keep their defaults: null, 0 or false.
 */
package com.l99.dovebox.common.data.dto;

import com.l99.dovebox.base.business.dashboard.dao.CheckLocal;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.FilterTime;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.nyx.data.dto.NYXUser;

import java.util.List;

/**
 * A dovebox server answer: code and msg tell why a request was refused, data holds what it
 * returned (only the members that request fills are set).
 */
public class Response {
	public int code;
	public String msg;
	public Data data;

	/**
	 * The members are independent of each other. One answer fills only a few of them, so the
	 * object lists must be checked for null before use.
	 */
	public static class Data {
		public UserFull user;
		public List<NYXUser> users;
		/** Total count of the users list over all pages. */
		public int number;
		public List<Dashboard> dashboards;
		public List<Notify> notifys;
		public List<PinMediaType> pinmediatypes;
		/** Years and months that have posts. */
		public List<FilterTime> times;
		public CheckLocal check_local;
		public Avatar avatar;
		/** The app's latest version (api 11). */
		public Version version;
		/** New for the signed-in user (api 601): unread notifications, followers, friend requests. */
		public int notify_num, following_num, friendreq_num;
	}

	public static class Version {
		public int versionCode;
		public String versionName;
		/** Where the new version downloads from. */
		public String url;
	}

	public static class Avatar {
		public String avatars_path;
	}
}
