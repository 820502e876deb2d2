/*
 * Defines the SQLite schema of the app's local store: when Android's SQLiteOpenHelper finds no
 * database file it calls onCreate, which creates seven tables by running one CREATE TABLE
 * statement per private helper. The tables hold user details, chat messages, groups, group
 * members, an organisation tree, per-contact message lists and the address-book department records
 * that DBHelper inserts, updates and queries. No rows are inserted here, so every table starts
 * empty.
 */
package com.lorvinia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * File name under the app's database directory; every DBOpenHelper instance opens this same
	 * file.
	 */
	private static final String DATABASE_NAME = "tcdatabase.db";// 数据库名

	/**
	 * Passed to SQLiteOpenHelper; when it is raised above the version stored in an existing file,
	 * onUpgrade runs instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;// 数据库版本

	public DBOpenHelper(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	/**
	 * Called only when the database file has just been created; no table refers to another, so the
	 * order of these calls has no effect on the result.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		///创建用户详细信息表
		CreateTableUserInfo(db);
		//创建用户发送和接受的消息表
		CreateTableUserMsg(db);
		//创建用户组织表
		CreateTableUserGroup(db);
		//创建用户成员表
		CreateTableUserMember(db);
		//创建组织和公司的列表
		CreateTableActAndOrg(db);
		///创建用户人员的消息列表
		CreateTableUserMsgList(db);
		//创建通讯录的部门表
		CreateTableDepartment(db);
	}

	/**
	 * Handles any version change by running onCreate again on the existing database, with no table
	 * dropped or altered beforehand.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	//创建用户详细信息表
	private void CreateTableUserInfo(SQLiteDatabase db) {
		// id is the autoincrement key; every other column is text about one user and their latest
		// chat.
		db.execSQL("CREATE TABLE \"UserInfo\" ("
				+ "\"userId\" TEXT DEFAULT 用户Id, "
				+ "\"userHeadUrl\" TEXT DEFAULT 头像URL, "
				+ "\"userName\" TEXT DEFAULT 用户名, "
				+ "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\"userLastMsg\" TEXT DEFAULT 最后聊天记录, "
				+ "\"userLastTime\" TEXT DEFAULT 最后聊天时间,"
				+ "\"userType\" TEXT DEFAULT 是否在线)");
	}
	///创建消息表
	private void CreateTableUserMsg(SQLiteDatabase db) {
		// Messages are keyed by the autoincrement msgId; sender, receiver, times, file path, read
		// flag and size are all stored as text.
		db.execSQL("CREATE TABLE \"UserMsg\" (\"msgId\" INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT 消息ID, "
				+ "\"sendUserName\" TEXT DEFAULT 用户名, "
				+ "\"sendUserId\" TEXT DEFAULT 发送UserId, "
				+ "\"msgContent\" TEXT DEFAULT 消息内容, "
				+ "\"receiveUserName\" TEXT DEFAULT 接受者UserName, "
				+ "\"receiveUserId\" TEXT DEFAULT 接受者Userid, "
				+ "\"sendTime\" TEXT DEFAULT 发送时间, "
				+ "\"receiveTime\" TEXT DEFAULT 接受时间, "
				+ "\"msgType\" TEXT," + "\"filepath\" TEXT,"
				+ "\"isreaded\" TEXT," + "\"fileSize\" Text DEFAULT 文件大小)");
	}
 ////创建组织表
	private void CreateTableUserGroup(SQLiteDatabase db) {
		// Has no primary key, so nothing at the schema level stops two rows from sharing a
		// groupId.
		db.execSQL("CREATE TABLE \"UserGroup\" ("
				+ "\"groupId\" TEXT, " + "\"groupDesc\" TEXT, "
				+ "\"groupManager\" TEXT)");
	}
	////创建成员表
	private void CreateTableUserMember(SQLiteDatabase db) {
		// Links a user to a group through the groupId text; each row also gets its own
		// autoincrement id.
		db.execSQL("CREATE TABLE \"UserMember\" ("
				+ "\"userId\" TEXT, " + "\"userName\" TEXT, "
				+ "\"userType\" TEXT DEFAULT 类型：1表示管理员；0表示普通用户, "
				+ "\"groupId\" TEXT, "
				+ "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\"avatarid\" TEXT)");
	}
    ////部门与组织表
	private void CreateTableActAndOrg(SQLiteDatabase db) {
		// Organisation tree rows; column names such as crUuid and crmmNodeType differ from
		// UserDepartment's uuid and cmmNodeType, so a query written for one table does not fit the
		// other.
		db.execSQL("CREATE TABLE \"ActAndOrg\" ("
				+ "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\"crUuid\" TEXT DEFAULT 父级UuId, "
				+ "\"crorgFullName\" TEXT DEFAULT 组织全称, "
				+ "\"crmmNodeType\" TEXT DEFAULT 判断是否是人员：U是人，其他是部门, "
				+ "\"cractName\" TEXT DEFAULT 人员姓名, "
				+ "\"cractMobile\" TEXT DEFAULT 电话, "
				+ "\"cractEmail\" TEXT DEFAULT 邮件, "
				+ "\"cractDepartment\" TEXT DEFAULT 部门, "
				+ "\"cractFullName\" TEXT DEFAULT 职务, "
				+ "\"cractVirtualNum\" TEXT DEFAULT 短号, "
				+ "\"relevanceOrgPath\" TEXT DEFAULT 所属部门, "
				+ "\"cractCode\" TEXT DEFAULT 政务通登陆账号, "
				+ "\"cractOfficeNum\" TEXT DEFAULT 固定电话, "
				+ "\"crorgLevelCode\" TEXT DEFAULT 父级的层级编码, "
				+ "\"crType\" TEXT DEFAULT 判断是本部门还是组织树1本部门，2组织树)");

	}
	/**
	 * One row per conversation partner for the signed-in account, written by
	 * DBHelper.insertUserMsgList and read back by getUserList.
	 */
	private void CreateTableUserMsgList(SQLiteDatabase db) {
		///创建用户人员消息列表
		db.execSQL("CREATE TABLE \"UserMsgList\" ("
				+ "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\"userId\" TEXT DEFAULT 用户Id, "
				+ "\"userLastMsg\" TEXT DEFAULT 最后发送或者接受到的消息, "
				+ "\"userLastTime\" TEXT DEFAULT 最后发送或者接受消息的时间, "
				+ "\"userMyId\" TEXT DEFAULT 登陆账号的UserId, "
				+ "\"userAvatar\" TEXT DEFAULT 用户的头像, "
				+ "\"userName\" TEXT DEFAULT 用户名)");
	}
	private void CreateTableDepartment(SQLiteDatabase db) {
		// Each column name here matches a key written by DBHelper.insertUserDepartment and read by
		// getActAndOrgList; cractCrorgUuid groups the rows that isDel removes and getAddTime
		// searches.
		db.execSQL("CREATE TABLE \"UserDepartment\" ("
				+"\"id\" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"\"uuid\" TEXT, "
				+"\"crorgLevelCode\" TEXT, "
				+"\"crorgFullName\" TEXT, "
				+"\"cmmNodeType\" TEXT, "
				+"\"cractName\" TEXT, "
				+"\"cractMobile\" TEXT, "
				+"\"cractEmail\" TEXT, "
				+"\"cractdepartment\" TEXT, "
				+"\"cractFullName\" TEXT, "
				+"\"cractVirtualNum\" TEXT, "
				+"\"cractOfficeNum\" TEXT, "
				+"\"relevanceOrgPath\" TEXT, "
				+"\"cractCode\" TEXT, "
				+"\"cractCrorgUuid\" TEXT, "
				+" \"addTime\" TEXT)");
	}
}
