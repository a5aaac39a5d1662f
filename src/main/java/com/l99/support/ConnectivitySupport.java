/*
 * Reads the active network from ConnectivityManager and sorts it into three states.
 */
package com.l99.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivitySupport {
	public enum NetState {
		NET_NOT_CONNECT, NET_WIFI, NET_MOBILE
	}

	public static NetState getConnectivityState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as not connected.
		if (info == null || !info.isConnected())
			return NetState.NET_NOT_CONNECT;
		// Every connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
		// mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_WIFI : NetState.NET_MOBILE;
	}
}
