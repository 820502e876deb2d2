/*
 * Holds the server addresses and domain names shared by the other utilities: base URLs for the web
 * service, file downloads and uploads, plugin request URLs built from URL, and the ServerYUMING
 * suffix that PullXmIUtil appends to user ids.
 */
package com.lorvinia.util;

public class TCHttpUrlUtil {
	public static String DOWNLOADURL = "http://203.0.113.10:8080/fujian/";
	public static String host = "203.0.113.10";
	public static int TCCode = 10036;
	public static String URL = "http://203.0.113.10:9090/";
	/**
	 * These plugin URLs are computed once from URL when the class initializes, so a later
	 * assignment to URL leaves them unchanged.
	 */
	public static String UPDATAGROUP = URL + "plugins/linktimegroup/linktimegroup";
	public static String SETACATAR = URL + "plugins/linktimeuserinfo/linktimeuserinfo?act=setAvatar";
	public static String MsgList = URL+"plugins/linktimechathistory/linktimechathistory";
	public static String addFavoriteFile= URL+"plugins/linktimefile/linktimefile?act=addFavoriteFile";
	public static String deleteFavoriteFile= URL+"plugins/linktimefile/linktimefile?act=deleteFavoriteFile";
	public static String histMsg= URL+"plugins/linktimechathistory/linktimechathistory?act=msglist";
	public static String clearMsgNum= URL+"plugins/linktimechathistory/linktimechathistory?act=msgrecvreceipt";
	
	public static final String YUMING = "LinkTime";
	public static final String ServerYUMING = "fydj";
	public static String UPLOADURL = "http://203.0.113.10:8080/upload/upload.action";
}
