/*
 * Keeps one shared XMPP connection to TCHttpUrlUtil.host on port 5222, opened lazily by
 * getConnection under a class lock and dropped by closeConnection.
 */
package com.lorvinia.util;

import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * 公用xmpp连接工具类
 * 
 */
public class XmppConnectTool {

	private static volatile XMPPConnection con;

	private static void openConnection() {
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					TCHttpUrlUtil.host, 5222);
			config.setReconnectionAllowed(true);
			// con is assigned before connect, so after an XMPPException getConnection returns an
			// unconnected object and the next call retries through the isConnected branch.
			con = new XMPPConnection(config);
			con.connect();
			Log.d("--isConnected--", "--tags-form--连接成功");
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public static XMPPConnection getConnection() {
		Log.d("--isConnected--", "--tags-form--创建连接");
		if (null == con) {
			synchronized (XmppConnectTool.class) {
				if (null == con) {
					Log.d("--isConnected--", "--tags-form--初始化连接");
					openConnection();
				}
			}
		} else if (!con.isConnected()) {
			synchronized (XmppConnectTool.class) {
				if (null == con || !con.isConnected()) {
					Log.d("--isConnected--", "--tags-form--准备连接");
					openConnection();
				}
			}
		} else {
			Log.d("--isConnected--", "--tags-form--链接中");
		}

		return con;
	}

	public static void closeConnection() {
		if (null != con) {
			con.disconnect();
			// Clearing the field makes the next getConnection open a new connection.
			con = null;
		}
	}
}
