/*
 * Turns server JSON strings into app models and, for group lists, into rows of the local SQLite
 * tables. The constructor registers a DBOpenHelper with DatabaseManager and opens the shared
 * database. Only parenJson uses it: it writes UserGroup and UserMember and calls closeDatabase
 * when done, even after a parse error. The other methods build lists or single objects without
 * touching the database, and most of them catch JSONException and return what was parsed up to
 * that point. Ids get a suffix: "@fydj" for people and "@linktimegroup.fydj" for groups.
 */
package com.lorvinia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.model.FavoriteFiles;
import com.lorvinia.model.GroupFile;
import com.lorvinia.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtile {
	
	Context mContext;
	SQLiteDatabase db;
	 
	/**
	 * Must run before parenJson, since that method writes through the db opened here.
	 */
	public JsonUtile(Context context) {
		DatabaseManager.initializeInstance(new DBOpenHelper(context));
		db = DatabaseManager.getInstance().openDatabase();
		mContext = context;
	}

	/**
	 * Expects an object whose "data" array holds one object per contact; a missing "data" key or
	 * malformed input gives an empty list.
	 */
	public List<User> parenUser(String ranstring) {
		// 解析全部用户
		List<User> allUser = new ArrayList<User>();
		try {

			JSONObject jsonObject = null;
			jsonObject = new JSONObject(ranstring);

			JSONArray jsonArray = jsonObject
					.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				User user = new User();
				jsonObject = jsonArray.getJSONObject(i);

				if (jsonObject.has("type"))
					user.setUserType(jsonObject.getString("type"));
				if (jsonObject.has("id")){
					String id = jsonObject.getString("id");
					if ("1".equals(jsonObject
							.getString("type"))) {
						id = id
								+ "@linktimegroup."
								+ "fydj";
					} else {
						id = id + "@" + "fydj";
					}
					user.setUserId(id);
				}
				if (jsonObject.has("isonline"))
					user.setIsonline(jsonObject.getString("isonline"));
				if (jsonObject.has("lasttime"))
					user.setMsgTime(jsonObject.getString("lasttime"));
				if (jsonObject.has("lastmsg"))
					user.setUserLastMsg(jsonObject.getString("lastmsg"));
				if (jsonObject.has("name"))
					user.setUserName(jsonObject.getString("name"));
				if (jsonObject.has("avatarid"))
					user.setAvatarid(jsonObject.getString("avatarid"));
				if (jsonObject.has("unreadcount"))
					user.setUnreadcount(jsonObject.getString("unreadcount"));
				// The message count starts at "0" whatever the input holds.
				user.setUserMseCount("0");
				allUser.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allUser;
	}

	/**
	 * Replaces the stored group list with the "groups" array: all UserGroup rows are deleted, then
	 * one row is inserted per group with its suffixed id, desc and name. For each group that
	 * carries "members", that group's UserMember rows are cleared and rebuilt. If "groups" is
	 * missing, the exception comes before the delete and the table is left as it was. A later
	 * JSONException stops at the failing element and keeps the rows already written.
	 */
	public void parenJson(String ranstring) {
		 
		JSONObject jsonObject = null;
		JSONArray jsonArray;
		try {
			jsonObject = new JSONObject(ranstring);
			jsonArray = jsonObject.getJSONArray("groups");
			// 清除群组表
			db.execSQL("delete from UserGroup");
			String userMembers = "";

			for (int i = 0; i < jsonArray.length(); i++) {

				jsonObject = jsonArray.getJSONObject(i);
				ContentValues value = new ContentValues();

				// The same suffixed id is rebuilt for the member delete and the member update
				// below; all three must stay identical for the rows to match.
				if (jsonObject.has("id")) {
					value.put("groupId",
							jsonObject.getString("id") + "@linktimegroup."
									+ "fydj");
					if (!"".equals(userMembers)) {
						userMembers = userMembers + ","
								+ value.getAsString("userId");
					} else {
						userMembers = userMembers + ","
								+ value.getAsString("userId");
					}

				}
				if (jsonObject.has("desc")) {
					value.put("groupDesc", jsonObject.getString("desc"));
				}
				if (jsonObject.has("name")) {
					value.put("groupManager", jsonObject.getString("name"));
				}
				db.insert("UserGroup", null, value);

				if (jsonObject.has("members")) {
					JSONArray jsonArrayMember = jsonObject
							.getJSONArray("members");
					// 清除该群的成员
					db.delete("UserMember", "groupId = ?",
							new String[] { jsonObject.getString("id")
									+ "@linktimegroup."
									+ "fydj" });
					String olduserMembers = "";
					for (int m = 0; m < jsonArrayMember.length(); m++) {
						JSONObject memberObject = jsonArrayMember.getJSONObject(m);
						ContentValues memberValue = new ContentValues();
						if (memberObject.has("id")) {
							memberValue.put("userId", memberObject.getString("id")
									+ "@" + "fydj");
							if (!"".equals(olduserMembers)) {
								olduserMembers = olduserMembers + ","
										+ memberValue.getAsString("userId");
							} else {
								olduserMembers = olduserMembers + ","
										+ memberValue.getAsString("userId");
							}

						}
						if (memberObject.has("name"))
							memberValue.put("userName", memberObject.getString("name"));
						if (memberObject.has("type"))
							memberValue.put("userType", memberObject.getString("type"));
						// Also records the member's avatar through the context, so mContext must
						// be a TCComActivity here; any other context throws ClassCastException,
						// which the JSONException catch does not handle.
						if (memberObject.has("avatarid")){
							memberValue.put("avatarid",
									memberObject.getString("avatarid"));
							((TCComActivity)mContext).setSpAvatarid(memberObject.getString("id") + "@" + "fydj", memberObject.getString("avatarid"));
							
						}

						memberValue.put("groupId", value.getAsString("groupId"));
						// 查询当前群当前用户是否为空
						Cursor cursor = db
								.rawQuery(
										"select * from UserMember where userId = ? and groupId = ?",
										new String[] {
												memberValue.getAsString("userId"),
												value.getAsString("groupId") });
						// This group's members were deleted just above, so a row exists here only
						// when the same member id appeared earlier in this array; the later entry
						// then overwrites that row instead of adding a second one.
						if (cursor.getCount() <= 0) {
							db.insert("UserMember", null, memberValue);
						} else {
							db.update("UserMember", memberValue, "groupId = ? and userId = ?",
									new String[] {
											jsonObject.getString("id")
													+ "@linktimegroup."
													+ "fydj",memberValue.getAsString("userId")});
						}
						cursor.close();
					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, giving back the database opened in the
			// constructor.
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * Builds a contact record from the "records" object only when "success" is true; false, a
	 * missing key or any other exception yields null.
	 */
	public ActAndXiHUOrg togetJson(String ajson) {

		try {
			JSONObject jsonObject;
			JSONObject json = new JSONObject(ajson);

			if (json.getBoolean("success")) {
				ActAndXiHUOrg actAndXiHUOrg = new ActAndXiHUOrg();
				
				jsonObject=json.getJSONObject("records");
				actAndXiHUOrg.setCractName(jsonObject.getString("cractName"));
				// A JSON null reads back as the text "null", so those fields are left unset. These
				// six keys and cractName must exist or the whole result is null; only cractCode is
				// optional.
				if(!"null".equals(jsonObject.getString("cractPost")))
					actAndXiHUOrg.setCractFullName(jsonObject.getString("cractPost"));
				if(!"null".equals(jsonObject.getString("cractMobile")))
					actAndXiHUOrg.setCractMobile(jsonObject.getString("cractMobile"));
				if(!"null".equals(jsonObject.getString("cractVirtualNum")))
					actAndXiHUOrg.setCractVirtualNum(jsonObject.getString("cractVirtualNum"));
				if(!"null".equals(jsonObject.getString("cractEmail")))
					actAndXiHUOrg.setCractEmail(jsonObject.getString("cractEmail"));
				if(!"null".equals(jsonObject.getString("cractOfficeNum")))
					actAndXiHUOrg.setCractOfficeNum(jsonObject.getString("cractOfficeNum"));
				if(!"null".equals(jsonObject.getString("relevanceOrgPath")))
					actAndXiHUOrg.setRelevanceOrgPath(jsonObject.getString("relevanceOrgPath"));
				if(jsonObject.has("cractCode"))
					actAndXiHUOrg.setCractCode(jsonObject.getString("cractCode"));
				return actAndXiHUOrg;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage().toString());
		}

		return null;
	}
	
	/**
	 * getString turns the "data" value into text that is parsed again as an array, and the first
	 * element's avatarid is returned; an empty array, a missing key or bad JSON all give "".
	 */
	public String togetAvatar(String data){
		String avatarid="";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			jsonObject = jsonArray
					.getJSONObject(0);
			if(jsonObject.has("avatarid"))
				avatarid = jsonObject.getString("avatarid") ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return avatarid;
		 
	}

	/**
	 * Takes a bare top-level array of file objects, unlike the parsers that unwrap "data"; each
	 * absent key leaves its field unset. Keys are matched as spelled, including "donwloadcount"
	 * and "filesiez".
	 */
	public List<GroupFile> parenGroupFile(String str) {
		List<GroupFile> groupFile = new ArrayList<GroupFile>();
		try {
			JSONObject jsonObject = null;
			JSONArray jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {
				GroupFile file = new GroupFile();
				jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("filepublishtime"))
					file.setFilePublishTime(jsonObject
							.getString("filepublishtime"));
				if (jsonObject.has("filedelete"))
					file.setFileDelete(jsonObject.getString("filedelete"));
				if (jsonObject.has("groupid"))
					file.setGroupId(jsonObject.getString("groupid"));
				if (jsonObject.has("filename"))
					file.setFileName(jsonObject.getString("filename"));
				if (jsonObject.has("fileactive"))
					file.setFileActive(jsonObject.getString("fileactive"));
				if (jsonObject.has("filetype"))
					file.setFileType(jsonObject.getString("filetype"));
				if (jsonObject.has("owner"))
					file.setOwner(jsonObject.getString("owner"));
				if (jsonObject.has("ownerjid"))
					file.setOwnerJID(jsonObject.getString("ownerjid"));
				if (jsonObject.has("filepath"))
					file.setFilePath(jsonObject.getString("filepath"));
				if (jsonObject.has("id"))
					file.setId(jsonObject.getString("id"));
				if (jsonObject.has("fileversion"))
					file.setFileVersion(jsonObject.getString("fileversion"));
				if (jsonObject.has("fileid"))
					file.setFileId(jsonObject.getString("fileid"));
				if (jsonObject.has("donwloadcount"))
					file.setDonwLoadCount(jsonObject.getString("donwloadcount"));
				if (jsonObject.has("filesiez"))
					file.setFileSize(jsonObject.getString("filesiez"));
				groupFile.add(file);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupFile;
	}

	/**
	 * Unwraps "data" the same way as togetAvatar and copies each known key into a FavoriteFiles; a
	 * JSONException returns the items read before it.
	 */
	public List<FavoriteFiles> getFavoriteFiles(String str) {
		List<FavoriteFiles> aFavoriteFiles = new ArrayList<FavoriteFiles>();
		
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject(str);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				FavoriteFiles files = new FavoriteFiles();
				jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.has("fileid"))
					files.setFileid(jsonObject.getString("fileid"));
				if (jsonObject.has("filename"))
					files.setFilename(jsonObject.getString("filename"));
				if (jsonObject.has("filesiez"))
					files.setFilesiez(jsonObject.getString("filesiez"));
				if (jsonObject.has("filetype"))
					files.setFiletype(jsonObject.getString("filetype"));
				if (jsonObject.has("fileurl"))
					files.setFileurl(jsonObject.getString("fileurl"));
				if (jsonObject.has("id"))
					files.setId(jsonObject.getString("id"));
				if (jsonObject.has("owner"))
					files.setOwner(jsonObject.getString("owner"));
				
				if (jsonObject.has("recvtime"))
					files.setRecvtime(jsonObject.getString("recvtime"));
				if (jsonObject.has("sender"))
					files.setSender(jsonObject.getString("sender"));
				if (jsonObject.has("sendername"))
					files.setSendername(jsonObject.getString("sendername"));
				if (jsonObject.has("submittime"))
					files.setSubmittime(jsonObject.getString("submittime"));
				
				aFavoriteFiles.add(files);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aFavoriteFiles;
	}
	
}
