/*
 * Keeps two independent last-in-first-out stacks, one of OrgAndAct lists and one of BackupTxt
 * entries, each created on its first push. A pop returns the most recent item, or null when
 * nothing was pushed or the stack is empty.
 */
package com.example.risenstapp.util;

import com.example.risenstapp.model.OrgAndAct;

import java.util.List;
import java.util.Stack;

public class ListUtil {
    private Stack<List<OrgAndAct>> listbackup;
    private Stack<BackupTxt> backupTxt;

    public int getSize() {
        // Only the list stack is counted; a stack that was never created counts as 0.
        return listbackup == null ? 0 : listbackup.size();
    }


    public void addList(List<OrgAndAct> listbackup2) {
        if (listbackup == null) {
            listbackup = new Stack<List<OrgAndAct>>();
        }
        // Stack.add puts the list on top, so for example adding A then B makes getList return B,
        // then A, then null.
        listbackup.add(listbackup2);
    }

    public void addbackupTxt(BackupTxt backupTxt1) {
        if (backupTxt == null) {
            backupTxt = new Stack<BackupTxt>();
        }
        backupTxt.add(backupTxt1);
    }

    public BackupTxt getBackupTxt() {
        BackupTxt backupTxt1 = null;
        try {
            if (backupTxt != null) {
                // Stack.pop throws EmptyStackException when the stack is empty; the catch turns
                // that into a null return.
                backupTxt1 = backupTxt.pop();
            }
        } catch (Exception e) {
            // an empty stack yields null
        }
        return backupTxt1;
    }

    public List<OrgAndAct> getList() {
        List<OrgAndAct> listbackup1 = null;
        try {
            if (listbackup != null) {
                listbackup1 = listbackup.pop();
            }
        } catch (Exception e) {
            // an empty stack yields null
        }
        return listbackup1;
    }
}
