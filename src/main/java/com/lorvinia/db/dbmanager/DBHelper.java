/*
 * Wraps one shared SQLiteDatabase for reads and writes on the tables DBOpenHelper creates. The
 * constructor registers a fresh DBOpenHelper with DatabaseManager and keeps the database it opens
 * in db, which every later method uses directly. Department rows are written from ActAndXiHUOrg
 * objects, replaced by uuid, removed by cractCrorgUuid and read back through caller-supplied
 * SELECT statements. Message-list rows are written from User objects and read the same way. Table
 * names and SQL text come from the caller.
 */
package com.lorvinia.db.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 *
 */
public class DBHelper {

	/**
	 * Set once in the constructor; every method reads and writes through it.
	 */
	SQLiteDatabase db;
	/**
	 * Only insertUserMsgList uses it, by casting it to TCComActivity.
	 */
	Context mcontext;

	/**
	 * Each new DBHelper passes a new DBOpenHelper to DatabaseManager before asking it to open the
	 * database.
	 */
	public DBHelper(Context context) {
		DatabaseManager.initializeInstance(new DBOpenHelper(context));
		db = DatabaseManager.getInstance().openDatabase();

		mcontext=context;
	}

	 //新增组织或者公司信息到数据库
	 public int insertUserDepartment(ActAndXiHUOrg org, String tableName){
		 ContentValues values=new ContentValues();

		 values.put("uuid",org.getUuid());
		 values.put("crorgLevelCode",org.getCrorgLevelCode());
		 values.put("crorgFullName",org.getCrorgFullName());
		 values.put("cmmNodeType",org.getCmmNodeType());
		 values.put("cractName",org.getCractName());

		 values.put("cractMobile",org.getCractMobile());
		 values.put("cractEmail",org.getCractEmail());
		 values.put("cractdepartment",org.getCractdepartment());
		 values.put("cractFullName",org.getCractFullName());
		 values.put("cractVirtualNum",org.getCractVirtualNum());

		 values.put("cractOfficeNum",org.getCractOfficeNum());
		 values.put("relevanceOrgPath",org.getRelevanceOrgPath());
		 values.put("cractCode",org.getCractCode());
		 values.put("cractCrorgUuid",org.getCractCrorgUuid());
		 values.put("addTime",org.getAddTime());


		 // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; that long is
		 // narrowed to int here.
		 return (int)db.insert(tableName,null,values);
	 }
	////插入用户消息到数据库

	public int insertUserMsgList(User user,String tableName){
		ContentValues values=new ContentValues();
		values.put("userId",user.getUserId());
		values.put("userLastMsg",user.getUserLastMsg());
		values.put("userLastTime",user.getMsgTime());
		// The cast throws ClassCastException when this helper was built with any other Context;
		// userMyId itself comes from the static TCComActivity.sendUserId.
		TCComActivity tcact=(TCComActivity)mcontext;
		values.put("userMyId", TCComActivity.sendUserId);
		values.put("userAvatar",user.getAvatarid());
		values.put("userName",user.getUserName());

		return (int)db.insert(tableName,null,values);
	}
	public void deleteTable(String tableName){
		// Removes every row but keeps the table; tableName is joined straight into the statement,
		// so it must be a plain table name.
		db.execSQL("delete from "+tableName);
	}

	/////删除组织数据
	public boolean isDel(String cractCrorgUuid,String tableName){
		boolean isdel=false;
		 // Matches on cractCrorgUuid; true only when at least one row was removed.
		 if(db.delete(tableName,"cractCrorgUuid=?",new String[]{cractCrorgUuid})>0){
			 isdel=true;
		 }
		return  isdel;
	}
    /**
     * Returns the largest addTime among UserDepartment rows with this cractCrorgUuid, or "" when
     * there are none; addTime is TEXT, so ordering is by string comparison, e.g. "2" sorts after
     * "10".
     */
    public String getAddTime(String cractCrorgUuid){
		String time="";
		// limit 0,1 keeps one row starting at offset 0; String.valueOf turns a null id into the
		// text "null".
		Cursor cursor=db.rawQuery("select * from UserDepartment where cractCrorgUuid=? order by addTime desc limit 0,1",new String[]{String.valueOf(cractCrorgUuid)});
		if(cursor.getCount()>0&&cursor.moveToFirst()){
			time=cursor.getString(cursor.getColumnIndex("addTime"));
		}
		cursor.close();
		return  time;
	}
	public void isDelete(String cractCrorgUuid){
	}

	////更新部门表数据
	public boolean updataDepart(String id,ActAndXiHUOrg org,String tableName){
		boolean isUpdata=false;
		ContentValues values=new ContentValues();
		values.put("uuid",org.getUuid());
		values.put("crorgLevelCode",org.getCrorgLevelCode());
		values.put("crorgFullName",org.getCrorgFullName());
		values.put("cmmNodeType",org.getCmmNodeType());
		values.put("cractName",org.getCractName());

		values.put("cractMobile",org.getCractMobile());
		values.put("cractEmail",org.getCractEmail());
		values.put("cractdepartment",org.getCractdepartment());
		values.put("cractFullName",org.getCractFullName());
		values.put("cractVirtualNum",org.getCractVirtualNum());

		values.put("cractOfficeNum",org.getCractOfficeNum());
		values.put("relevanceOrgPath",org.getRelevanceOrgPath());
		values.put("cractCode",org.getCractCode());
		// Rows are matched on their uuid column against id; cractCrorgUuid and addTime are not in
		// values, so matched rows keep their old ones, and the result is true when at least one
		// row changed.
		if (db.update(tableName,values,"uuid=?",new String[]{id})>0){
			isUpdata=true;
		}

		return  isUpdata;
	}
	///查询组织信息
	public List<ActAndXiHUOrg> getActAndOrgList(String[] args,String sql){
		List<ActAndXiHUOrg> actAndXiHUOrgs=new ArrayList<ActAndXiHUOrg>();
		// sql is the full SELECT statement and args are its ? arguments.
		Cursor cursor=db.rawQuery(sql,args);
		// The query must return every column read below, since each is looked up by name; these
		// are UserDepartment's column names, and cractCrorgUuid and addTime are not read.
		while (cursor.moveToNext()){
			ActAndXiHUOrg actAndXiHUOrg=new ActAndXiHUOrg();
			actAndXiHUOrg.setCractCode(cursor.getString(cursor.getColumnIndex("cractCode")));
			actAndXiHUOrg.setCmmNodeType(cursor.getString(cursor.getColumnIndex("cmmNodeType")));
			actAndXiHUOrg.setCractdepartment(cursor.getString(cursor.getColumnIndex("cractdepartment")));
			actAndXiHUOrg.setCractEmail(cursor.getString(cursor.getColumnIndex("cractEmail")));
			// Falls back to cractName when cractFullName is null, empty or the text "null"; e.g.
			// cractFullName "" with cractName "X" gives "X", while any other cractFullName is
			// kept.
			actAndXiHUOrg.setCractFullName(cursor.getString(cursor.getColumnIndex("cractFullName"))==null?cursor.getString(cursor.getColumnIndex("cractName")):("".equals(cursor.getString(cursor.getColumnIndex("cractFullName")))|"null".equals(cursor.getString(cursor.getColumnIndex("cractFullName"))))?cursor.getString(cursor.getColumnIndex("cractName")):cursor.getString(cursor.getColumnIndex("cractFullName")));
		actAndXiHUOrg.setCractMobile(cursor.getString(cursor.getColumnIndex("cractMobile")));
		actAndXiHUOrg.setCractName(cursor.getString(cursor.getColumnIndex("cractName")));
		actAndXiHUOrg.setCractOfficeNum(cursor.getString(cursor.getColumnIndex("cractOfficeNum")));
		actAndXiHUOrg.setCractVirtualNum(cursor.getString(cursor.getColumnIndex("cractVirtualNum")));
		actAndXiHUOrg.setCrorgFullName(cursor.getString(cursor.getColumnIndex("crorgFullName")));
		actAndXiHUOrg.setCrorgLevelCode(cursor.getString(cursor.getColumnIndex("crorgLevelCode")));
		actAndXiHUOrg.setRelevanceOrgPath(cursor.getString(cursor.getColumnIndex("relevanceOrgPath")));
		actAndXiHUOrg.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		actAndXiHUOrgs.add(actAndXiHUOrg);
		}
		cursor.close();
		 return  actAndXiHUOrgs;
	}

	////查询用户消息列表
	public List<User> getUserList(String []queryArgs,String sql){
		List<User> users=new ArrayList<User>();

		// sql holds the whole SELECT statement and queryArgs its ? arguments.
		Cursor cursor=db.rawQuery(sql,queryArgs);
		// Each row becomes one User; the query must return userAvatar, userLastTime, userId and
		// userLastMsg, as UserMsgList does, and an empty result gives an empty list.
		while (cursor.moveToNext()){
			User user=new User();
			user.setAvatarid(cursor.getString(cursor.getColumnIndex("userAvatar")));
			user.setMsgTime(cursor.getString(cursor.getColumnIndex("userLastTime")));
			user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			user.setUserLastMsg(cursor.getString(cursor.getColumnIndex("userLastMsg")));
			user.setUserMseCount(cursor.getString(cursor.getColumnIndex("userAvatar")));
			user.setAvatarid(cursor.getString(cursor.getColumnIndex("userAvatar")));
			user.setAvatarid(cursor.getString(cursor.getColumnIndex("userAvatar")));
			users.add(user);
		}
		cursor.close();
		return users;
	}


}
