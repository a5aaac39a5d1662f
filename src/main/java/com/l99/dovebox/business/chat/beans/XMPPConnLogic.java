/*
 * Holds one static XMPP connection, the long_no it belongs to and one message listener, all
 * guarded by the class lock that both getConnection and disconnect take. getConnection first drops
 * a connection whose user has signed out or changed. It then moves the listener over, creates the
 * connection if needed, and connects and logs in only where that is not done yet. A failure while
 * connecting or logging in discards the connection, so the next call starts from scratch.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.UserFull;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * The signed-in user's one XMPP connection (server and domain from config.xml), signed in as long_no with the
 * stored password MD5. A connection of another user is closed when the signed-in user changes.
 */
public class XMPPConnLogic {
	private static final XMPPConnLogic s_instance = new XMPPConnLogic();
	/**
	 * Static and shared by every caller, and only read or written under the class lock.
	 */
	private static XMPPConnection s_connection;
	private static long s_longNo;
	private static PacketListener s_listener;
	/**
	 * Only Message packets reach the listener; presences and other packets are filtered out.
	 */
	private static final PacketFilter MESSAGES = new PacketTypeFilter(Message.class);

	public static XMPPConnLogic getInstance() {
		return s_instance;
	}

	/**
	 * The connection, connected and signed in (again if it was dropped), or null when nobody is signed in. The last
	 * listener given (IMConnectionService) hears the messages of this and every later connection until disconnect(),
	 * each from before its sign-in on, so no offline message is missed.
	 */
	public XMPPConnection getConnection(PacketListener listener) throws XMPPException {
		synchronized (XMPPConnLogic.class) {
			UserFull user = DoveboxApp.getInstance().getUserFull();
			// Suppose user 7 was connected and user 8 is now signed in: the old connection closes.
			// disconnect also clears s_listener, so only a listener passed in this call carries
			// over.
			if (s_connection != null && (user == null || user.long_no != s_longNo)) {
				disconnect();
			}
			if (user == null) {
				return null;
			}
			// A new listener replaces the old one on the live connection; null keeps the current
			// one.
			if (listener != null && listener != s_listener) {
				if (s_connection != null) {
					if (s_listener != null) {
						s_connection.removePacketListener(s_listener);
					}
					s_connection.addPacketListener(listener, MESSAGES);
				}
				s_listener = listener;
			}
			if (s_connection == null) {
				DoveboxApp app = DoveboxApp.getInstance();
				ConnectionConfiguration config = new ConnectionConfiguration(app.getString(R.string.xmpp_host),
						Integer.parseInt(app.getString(R.string.xmpp_port)), app.getString(R.string.xmpp_domain));
				// No TLS is used; the login runs over SASL.
				config.setSecurityMode(SecurityMode.disabled);
				config.setSASLAuthenticationEnabled(true);
				// IMConnectionService connects again itself
				config.setReconnectionAllowed(false);
				s_connection = new XMPPConnection(config);
				s_longNo = user.long_no;
				if (s_listener != null) {
					s_connection.addPacketListener(s_listener, MESSAGES);
				}
			}
			try {
				if (!s_connection.isConnected()) {
					s_connection.connect();
				}
				if (!s_connection.isAuthenticated()) {
					// The resource is "dovebox", and the password is sent as stored.
					s_connection.login(String.valueOf(user.long_no), user.password, "dovebox");
				}
			} catch (XMPPException e) {
				// tried afresh next time
				s_connection.disconnect();
				s_connection = null;
				throw e;
			}
			return s_connection;
		}
	}

	/** Signs out: the connection and its listener are dropped. */
	public static void disconnect() {
		synchronized (XMPPConnLogic.class) {
			if (s_connection != null) {
				s_connection.disconnect();
				s_connection = null;
			}
			// Cleared even when there is no connection, so the next getConnection needs a listener
			// passed again.
			s_listener = null;
		}
	}
}
