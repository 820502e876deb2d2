/*
 * Builds a parameterized query on the common table, filtering by a search term and a parent uuid
 * when they are given. It reopens the database file, copies each row into an ActAndXiHUOrg, closes
 * the database, and posts the list to the caller's handler as message 4. The query runs on the
 * calling thread.
 */
package com.lorvinia.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.risen.tclibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.model.ActAndXiHUOrg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从本地通讯录库 (common 表) 读取某一层的人员与部门
 */
public class DBGetData {

    /**
     * 查询 uuid 下的人员与部门 (seaName 非空时按姓名、手机、拼音简写、短号模糊匹配), 结果以 what=4 发给 handler;
     * 本地库不存在时提示并返回
     */
    public static void getLocationData(String seaName, String uuid, Handler handler, TCComActivity activity) {
        if (activity.dbSql == null) {
            Toast.makeText(activity, activity.getResourcesString(R.string.tsbdsjjzsb), Toast.LENGTH_LONG).show();
            return;
        }
        List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();
        // "where 1=1" lets each optional filter begin with " and ", whichever filters apply.
        String sql = "select DISTINCT * from common where 1=1";
        List<String> args = new ArrayList<String>();
        // A blank term adds no name filter. Otherwise the same "%term%" is bound four times, once
        // for each "?" in the OR group. For example, "li" matches a row whose name, mobile, short
        // pinyin or virtual number contains "li".
        if (!"".equals(seaName.trim())) {
            sql += " and (crActAndOrgName like ? or crActAndOrgMoblie like ? or cractPyjx like ? or crActAndVirnum like ?)";
            for (int i = 0; i < 4; i++) {
                args.add("%" + seaName + "%");
            }
        }
        // An empty uuid leaves the parent unfiltered, so every level is searched.
        if (!"".equals(uuid)) {
            sql += " and crorgParentUuid=?";
            args.add(uuid);
        }
        // Rows are ordered by node type first, then by the order column.
        sql += " group by crActAndOrgName order by crActAndOrgType,crActOrd asc";
        // 每次查询后关闭, 所以这里重新打开
        if (new File(activity.databaseFilePath).exists()) {
            activity.dbSql = SQLiteDatabase.openOrCreateDatabase(activity.databaseFilePath, null);
        }
        Cursor cs = activity.dbSql.rawQuery(sql, args.toArray(new String[0]));
        while (cs.moveToNext()) {
            ActAndXiHUOrg org = new ActAndXiHUOrg();
            org.setCractName(cs.getString(cs.getColumnIndex("crActAndOrgName")));
            // addTime is the time of this query, not a stored column.
            org.setAddTime(TimeUtile.getDate());
            org.setCmmNodeType(cs.getString(cs.getColumnIndex("crActAndOrgType")));
            org.setCractFullName(cs.getString(cs.getColumnIndex("crActAndOrgPost")));
            org.setCractCode(cs.getString(cs.getColumnIndex("cractCode")));
            org.setCractCrorgUuid(cs.getString(cs.getColumnIndex("crorgParentUuid")));
            // Both the full name above and the department are read from crActAndOrgPost.
            org.setCractdepartment(cs.getString(cs.getColumnIndex("crActAndOrgPost")));
            org.setCractEmail(cs.getString(cs.getColumnIndex("crActEmail")));
            org.setCractMobile(cs.getString(cs.getColumnIndex("crActAndOrgMoblie")));
            org.setCractVirtualNum(cs.getString(cs.getColumnIndex("crActAndVirnum")));
            org.setUuid(cs.getString(cs.getColumnIndex("crActAndOrgUnid")));
            org.setCrorgFullName(cs.getString(cs.getColumnIndex("crActAndOrgName")));
            list.add(org);
        }
        cs.close();
        activity.dbSql.close();
        // obj carries the list, which is empty when nothing matched.
        Message message = handler.obtainMessage();
        message.what = 4;
        message.obj = list;
        handler.sendMessage(message);
    }
}
