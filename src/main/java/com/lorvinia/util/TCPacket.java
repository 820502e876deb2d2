/*
 * An IQ provider that stores group details from incoming group IQs in the local UserGroup table.
 * The constructor initializes and opens the shared database; parseIQ reads the group attributes by
 * position and inserts a row at the group end tag if that id is new. The database is closed when
 * the iq element ends, and the method returns null instead of an IQ object.
 */
package com.lorvinia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TCPacket  implements IQProvider{
	String id;
	SQLiteDatabase db; 
	public TCPacket(Context context){
		DatabaseManager.initializeInstance(new DBOpenHelper(context));
		db = DatabaseManager.getInstance().openDatabase();
	}
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ContentValues values = new ContentValues();
		while (true) {
			int eventTypes = parser.nextTag();
			if (eventTypes == XmlPullParser.START_TAG) {
				if ("member".equals(parser.getName())) {

					continue;
				}
				else if ("group".equals(parser.getName())) {
					// Attributes are read by position (0 is the id, 1 the description, 2 the
					// manager), so their order in the XML matters.
					id = parser.getAttributeValue(0) + "@linktimegroup.risenmobile";
					String groupDesc = parser.getAttributeValue(1);
					String groupManager = parser.getAttributeValue(2);
					values.put("groupId", id);
					values.put("groupDesc", groupDesc);
					values.put("groupManager", groupManager);
				}
			} else if (eventTypes == XmlPullParser.END_TAG) {
				if ("member".equals(parser.getName())) {

					continue;
				} else if ("group".equals(parser.getName())) {
					// store the group only if it is not known yet
					String sqlfindgroupId = "select * from UserGroup where groupId=?";
					// The id is passed as a bound parameter, and the cursor is closed once the
					// count has been checked.
					Cursor cursor = db.rawQuery(sqlfindgroupId, new String[] { id });
							if (cursor.getCount() < 1) {
								db.insert("UserGroup", null, values);
							}
							cursor.close();
				} 
				else if ("iq".equals(parser.getName())) {
					DatabaseManager.getInstance().closeDatabase();
					break;
				}
			}
		}
		return null;
	}

}
