/*
 * A Smack presence addressed to an org's room that carries a muc x extension. Both the address and
 * the history size are read when the packet is written, so longNo and maxHistory can be set after
 * construction.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.android.activities.R;
import com.l99.dovebox.DoveboxApp;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

/**
 * Joins an org's chat room (longNo@conference.DOMAIN) under the signed-in user's long_no, asking the room for up to
 * maxHistory of its last messages.
 */
public class OrgPresence extends Presence {
	public long longNo;
	public int maxHistory;

	public OrgPresence(Type type) {
		super(type);
		addExtension(new PacketExtension() {
			public String getElementName() {
				return "x";
			}

			public String getNamespace() {
				return "http://jabber.org/protocol/muc";
			}

			public String toXML() {
				// maxstanzas takes maxHistory as it is at send time; 0 asks the room for no
				// history.
				return "<x xmlns=\"http://jabber.org/protocol/muc\"><history maxstanzas=\"" + maxHistory + "\"/></x>";
			}
		});
	}

	@Override
	public String getTo() {
		DoveboxApp app = DoveboxApp.getInstance();
		return longNo + "@conference." + app.getString(R.string.xmpp_domain) + "/" + app.getUserFull().long_no;
	}
}
