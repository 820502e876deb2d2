/*
 * A Smack IQ packet that asks the server to update a group. The constructor stores the manager,
 * member, group jid and description. toXML writes the iq envelope with id, to, from and type, then
 * the group payload from getChildElementXML, then any error element. The item list and node are
 * kept for callers but never appear in the XML.
 */
package com.lorvinia.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class TCIQ extends IQ {
	String from, to, jid, groupName;
	public TCIQ(String from, String to, String jid, String groupName){
		this.from = from;
		this.to = to;
		this.jid = jid;
		this.groupName = groupName;
		// A copy-on-write list means each iterator from getItems walks a snapshot, so later
		// additions do not disturb it.
		items = new CopyOnWriteArrayList<DiscoverItems.Item>();
	}
	private final List<DiscoverItems.Item> items;
	private String node;
	/**
	 * This field shadows the type in IQ. It stays null until setType is called, and toXML writes
	 * "get" in that case.
	 */
	private Type type;

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public void setType(Type type) {
		if (type == null) {
			this.type = Type.GET;
		} else {
			this.type = type;
		}
	}

	public void addItem(DiscoverItems.Item item) {
		synchronized (items) {
			items.add(item);
		}
	}

	public Iterator<DiscoverItems.Item> getItems() {
		synchronized (items) {
			return Collections.unmodifiableList(items).iterator();
		}
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	@Override
	public String getChildElementXML() {
		// Builds the group element: desc holds groupName, id holds jid without its group-domain
		// suffix, managers holds from without its domain, and member holds to without its domain.
		// For example, "g1" plus the group suffix becomes "g1".
		StringBuilder builder1 = new StringBuilder();
		builder1.append("<group desc=\"");
		builder1.append(groupName);
		builder1.append("\" id=\"");
		builder1.append(jid.replace("@linktimegroup.lkmobile", ""));
		builder1.append("\" managers=\"");
		builder1.append(from.replace("@lkmobile", ""));
		builder1.append("\">");
		builder1.append("<member>");
		builder1.append(to.replace("@lkmobile", ""));
		builder1.append("</member>");
		builder1.append("</group>");
		StringBuilder builder = new StringBuilder();
		builder.append("<query=\"linktime:iq:group\">");
		builder.append(builder1.toString());
		builder.append("</query>");
		return builder.toString();
	}


	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<iq ");
		if (getPacketID() != null) {
			// The action attribute is written only together with the packet id; the to and from
			// attributes are XML-escaped.
			buf.append("id=\"" + getPacketID() + "\" action=\"UpdateGroup\"");
		}
		if (getTo() != null) {
			buf.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
		}
		if (getFrom() != null) {
			buf.append("from=\"").append(StringUtils.escapeForXML(getFrom())).append("\" ");
		}
		if (type == null) {
			buf.append(" type=\"get\">");
		} else {
			buf.append(" type=\"").append(getType()).append("\">");
		}
		// Add the payload section if there is one.
		String queryXML = getChildElementXML();
		if (queryXML != null) {
			buf.append(queryXML);
		}
		// Add the error sub-packet, if there is one.
		XMPPError error = getError();
		if (error != null) {
			buf.append(error.toXML());
		}
		buf.append("</iq>");
		return buf.toString();
	}
}
