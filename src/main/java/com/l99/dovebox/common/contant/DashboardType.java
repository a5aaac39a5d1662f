/*
 * Holds the set of post types the client renders, sent as a request parameter.
 */
package com.l99.dovebox.common.contant;

/** The post types the app can show: 10 text, 20 one photo, 21 a photo array. */
public class DashboardType {
	/** The d_t parameter of the timeline requests: the supported types, comma separated. */
	public static String getSupportedTypes() {
		return "10,20,21";
	}
}
