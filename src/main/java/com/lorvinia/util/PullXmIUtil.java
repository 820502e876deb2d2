/*
 * Turns XML text into model lists with XmlPullParser event loops: parse reads a stream of user
 * elements into User objects, and getUserMsg reads a message string into UserMsg objects. Both
 * walk events until END_DOCUMENT and keep one object under construction. Child tags fill that
 * object as they start, and the object is appended to the result list when its enclosing element
 * ends. At each message end, getUserMsg also rewrites content and file names, building download
 * paths from TCHttpUrlUtil fields and Base64-decoding content for the ftp and http protocols.
 */
package com.lorvinia.util;

import android.util.Xml;

import com.lorvinia.model.User;
import com.lorvinia.model.UserMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import android.util.Base64;

public class PullXmIUtil {

	public PullXmIUtil() {
	}
	/**
	 * The list is created at START_DOCUMENT, before any user can be committed. Each child's text
	 * is read by stepping one event with next() and calling getText, so the text must directly
	 * follow the start tag. Parser and I/O exceptions propagate to the caller.
	 */
	public static List<User> parse(InputStream xml)throws Exception{
		User user = null;
		List<User> users = null;
		XmlPullParser pullParser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		pullParser.setInput(xml, "UTF-8"); //设置输入流 并指明编码方式
		
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				users = new ArrayList<User>();
				break;
			case XmlPullParser.START_TAG:
				// A user start tag opens a new User, and its child tags write into it until the
				// matching end tag commits it.
				if ("user".equals(pullParser.getName())) {
					user = new User();
				} else if ("id".equals(pullParser.getName())) {
					pullParser.next();
					String userid = pullParser.getText();
					// ids of 32 or more characters belong to groups
					if (userid.length() >= 32) {
						// For example, a 5-character id "abcde" becomes "abcde@fydj", while an id
						// of 32 or more characters gets the group suffix before ServerYUMING
						// instead.
						userid = userid + "@linktimegroup." + TCHttpUrlUtil.ServerYUMING;
					} else {
						userid = userid + "@" + TCHttpUrlUtil.ServerYUMING;
					}
					user.setUserId(userid);
				} else if ("name".equals(pullParser.getName())) {
					pullParser.next();
					user.setUserName(pullParser.getText());
				} else if ("type".equals(pullParser.getName())) {
					pullParser.next();
					user.setUserType(pullParser.getText());
				} else if ("lasttime".equals(pullParser.getName())) {
					pullParser.next();
					user.setMsgTime(pullParser.getText());
				} else if ("lastmsg".equals(pullParser.getName())) {
					pullParser.next();
					user.setUserLastMsg(pullParser.getText());
				} else if ("avatarid".equals(pullParser.getName())) {
					pullParser.next();
					user.setAvatarid(pullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("user".equals(pullParser.getName())) {
					// Only the user end tag commits the current object; clearing it afterwards
					// keeps one user's fields from leaking into the next.
					users.add(user);
					user = null;
				}
				break;
			}
			
			eventType = pullParser.next();
		}
		return users;
	}
	
	@SuppressWarnings("resource")
	public static List<UserMsg> getUserMsg(String message) {
		InputStream inputStream = null;
		try {
			byte bytes[] = message.getBytes("UTF-8");
			inputStream = new ByteArrayInputStream(bytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (inputStream == null) {
			return null;
		}

		List<UserMsg> userMsgdb = new ArrayList<UserMsg>();
		UserMsg usersd = null;

		try {
			final XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			final XmlPullParser pullParser = pullParserFactory.newPullParser();

			pullParser.setInput(inputStream, "UTF-8"); // 为xml设置要解析的xml数据
			int eventType = pullParser.getEventType();
			try {
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagName = pullParser.getName();
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The first pending message starts with type 1, the code used below for
						// anything that is neither image nor file.
						usersd = new UserMsg();
						usersd.setMsgType(1);
						break;
					case XmlPullParser.START_TAG:
						if ("message".equals(tagName)) {
							// String.valueOf turns a missing attribute into the text "null" rather
							// than a null reference.
							usersd.setReceiveUserId(String.valueOf(pullParser.getAttributeValue("", "to")));
							String from = String.valueOf(pullParser.getAttributeValue("", "from"));
							String msgId = String.valueOf(pullParser.getAttributeValue("", "id"));
							usersd.setSendUserId(from);
							usersd.setMsgId(msgId);
						} else if ("body".equals(tagName)) {
							// Body text is taken only while content is still unset; String.valueOf
							// renders null as "null", so both checks cover unset content. A name
							// element, by contrast, always overwrites content, so a name that
							// comes before body causes the body to be skipped.
							if ("null".equals(String.valueOf(usersd.getMsgContent()))
									| "".equals(String.valueOf(usersd.getMsgContent()))) {
								usersd.setMsgContent(pullParser.nextText());
							}
						} else if ("url".equals(tagName)) {
							usersd.setFileName(pullParser.nextText());
						} else if ("size".equals(tagName)) {
							usersd.setFileSize(String.valueOf(pullParser.nextText()));
						} else if ("name".equals(tagName)) {
							usersd.setMsgContent(pullParser.nextText());
						} else if ("type".equals(tagName)) {
							// Maps the type text to a code: "image" gives 3, "file" gives 2, and
							// any other text gives 1.
							String type = String.valueOf(pullParser.nextText());
							if ("image".equals(type)) {
								usersd.setMsgType(3);
							} else if ("file".equals(type)) {
								usersd.setMsgType(2);
							} else {
								usersd.setMsgType(1);
							}
						} else if ("fromname".equals(tagName)) {
							// The same sender name and send time fill both the sender and receiver
							// fields.
							String fromName = String.valueOf(pullParser.nextText());
							usersd.setSendUserName(fromName);
							usersd.setReceiveUserName(fromName);
						} else if ("sendtime".equals(tagName)) {
							String sendTime = String.valueOf(pullParser.nextText());
							usersd.setSendTime(sendTime);
							usersd.setReceiveTime(sendTime);
						} else if ("img".equals(tagName)) {
							usersd.img = String.valueOf(pullParser.nextText());
						} else if ("protocol".equals(tagName)) {
							usersd.protocol = String.valueOf(pullParser.nextText());
						} else if ("fromid".equals(tagName)) {
							usersd.fromid = String.valueOf(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if ("message".equals(tagName)) {
							String msg = String.valueOf(usersd.getMsgContent());
							// An image marker in the content, together with an img value of at
							// least five '#'-separated parts, replaces the content with a fixed
							// notice and builds the file URL from part 4 and then part 0. For
							// example, img "a#b#c#d#e" gives DOWNLOADURL + "ftp/tempimage/e/a".
							if (msg.contains("#img_1#") && usersd.img != null
									&& usersd.img.split("#").length >= 5) {
								usersd.setMsgContent("您收到一张图片");
								usersd.setFileName(TCHttpUrlUtil.DOWNLOADURL
										+ "ftp/tempimage/"
										+ usersd.img.split("#")[4] + "/"
										+ usersd.img.split("#")[0]);
								usersd.setMsgType(3);
							}
							// For the ftp and http protocols, the content is Base64 text of GB2312
							// bytes and is decoded, and backslashes in the file name become
							// slashes. Under ftp, "dir\f.txt" becomes DOWNLOADURL +
							// "ftp/offlinfile/dir/f.txt"; under http, the name stays relative.
							if ("ftp".equals(String
									.valueOf(usersd.protocol))) {
								usersd.setMsgContent(new String(
										Base64.decode(usersd
												.getMsgContent(), Base64.DEFAULT),
										"GB2312"));
								usersd.setFileName(TCHttpUrlUtil.DOWNLOADURL
										+ "ftp/offlinfile/"
										+ usersd.getFileName()
												.replace("\\", "/"));
							} else if ("http".equals(String
									.valueOf(usersd.protocol))) {
								usersd.setMsgContent(new String(
										Base64.decode(usersd
												.getMsgContent(), Base64.DEFAULT),
										"GB2312"));
								usersd.setFileName(usersd.getFileName()
										.replace("\\", "/"));
							}
							// Adding the message and starting a fresh type-1 object ensures that
							// no field carries over to the next message.
							userMsgdb.add(usersd);
							usersd = new UserMsg();
							usersd.setMsgType(1);
						}
						break;
					}
					eventType = pullParser.next();
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return userMsgdb;
	}
	
}
