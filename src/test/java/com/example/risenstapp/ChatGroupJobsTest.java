package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorvinia.appchat.GroupActivity;
import com.lorvinia.appchat.OtherGroupMemberActivity;
import com.lorvinia.appchat.OtherToChatActivity;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.djim.activity.ChatActivity;
import com.lorvinia.djim.activity.GroupListActivity;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import org.jivesoftware.smack.packet.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat: groups, with lisi acting through her own XMPP connection and her app's requests. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        ChatJobsTest.server();
    }

    @Test
    public void groupListOpensTheGroupChatAndAMessageReachesEveryMember() throws Exception {
        Activity home = ChatJobsTest.zhangsanSignedIn();
        // lisi's app made the group 项目组 with zhangsan in it
        new TCHttpUtil().httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=createGroup&groupid=g17&groupname=项目组&members=lisi$zhangsan&managers=lisi");
        ChatJobsTest.say("g17@linktimegroup.fydj", "周报请今天交");
        Host.waitFor(() -> ChatJobsTest.rows("select * from UserMsg where msgContent=? and sendUserId=? and receiveUserName=?",
                "周报请今天交", "g17@linktimegroup.fydj", "lisi@fydj") == 1, 20000);
        // the grid's 群组: openChatGroupList()
        Activity groups = ChatJobsTest.open(home, "openChatGroupList()", GroupListActivity.class);
        Host.settle(groups);
        Host.drain();
        ChatJobsTest.row((RecyclerView) groups.findViewById(R.id.rlv_content), "项目组").performClick();
        Activity chat = Host.next(groups, ChatActivity.class);
        Host.waitFor(() -> Host.texts(chat).contains("周报请今天交"), 20000);
        ((EditText) chat.findViewById(R.id.edit_text)).setText("好的");
        chat.findViewById(R.id.bt_send).performClick();
        Host.waitFor(() -> {
            for (Message m : ChatJobsTest.toLisi) {
                if ("好的".equals(m.getBody()) && m.getFrom().startsWith("g17@linktimegroup.fydj")) {
                    return true;
                }
            }
            return false;
        }, 20000);
    }

    /** GroupActivity is the phone book's 政务通 row, shown by the flavour with CONFIGZWTCODE 10000; JC hides it, so it starts from its manifest entry. */
    @Test
    public void groupScreenCreatesAGroupAddsAMemberChatsAndDeletesIt() throws Exception {
        ChatJobsTest.zhangsanSignedIn();
        ChatJobsTest.lisi();
        Activity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        groups.findViewById(R.id.btnGroupMember).performClick();
        // an empty name is refused
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtGroupName)).setText("督查组");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        Host.waitFor(() -> Host.texts(groups).contains("督查组"), 20000);
        ListView list = (ListView) groups.findViewById(R.id.lvGroup);
        Host.drain();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = Host.next(groups, OtherToChatActivity.class);
        // members: the add tile opens the person picker, which answers 李四
        chat.findViewById(R.id.btnGroupMember).performClick();
        Activity members = Host.next(chat, OtherGroupMemberActivity.class);
        GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
        Host.settle(members);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
        assertEquals("com.example.risenstapp.activity.SelectMuchActivity", pick.getComponent().getClassName());
        shadowOf(members).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cractCode", "lisi@fydj"));
        Host.waitFor(() -> new TCHttpUtil().httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner=lisi").contains("督查组"), 20000);
        // a message in the group reaches lisi from the group
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明早九点集合");
        chat.findViewById(R.id.btnToChatSend).performClick();
        Host.waitFor(() -> {
            for (Message m : ChatJobsTest.toLisi) {
                if ("明早九点集合".equals(m.getBody()) && m.getFrom().contains("@linktimegroup.fydj")) {
                    return true;
                }
            }
            return false;
        }, 20000);
        // a photo sent in the group is listed among its files (群文件) and downloads from there
        chat.findViewById(R.id.layoutTK).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(chat.getExternalFilesDir(null), "site.jpg");
        Files.write(photo.toPath(), "photo of the site".getBytes(StandardCharsets.UTF_8));
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.btnGroupFile).performClick();
        Activity files = Host.next(chat, GroupFileActivity.class);
        Host.waitFor(() -> Host.texts(files).contains("site.jpg"), 20000);
        // the phone's own files beside them (its storage mounted): each row gives its time
        ListView local = files.findViewById(R.id.lvSdkFile);
        android.view.View row = local.getAdapter().getView(0, null, local);
        assertTrue(((android.widget.TextView) row.findViewById(R.id.tvFileCreateTime)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        ((ListView) files.findViewById(R.id.lvGroupFile)).getChildAt(0).findViewById(R.id.itemRl).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "AndroidMobile/Cache/site.jpg");
        Host.waitFor(() -> saved.length() == photo.length(), 20000);
        // 删除 takes the file off the list
        ((ListView) files.findViewById(R.id.lvGroupFile)).getChildAt(0).findViewById(R.id.btnDel).performClick();
        Host.waitFor(() -> !Host.texts(files).contains("site.jpg"), 20000);
        // a long press shows 删除; confirmed, the group is gone
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.getChildAt(0).findViewById(R.id.tvDel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !Host.texts(groups).contains("督查组"), 20000);
        assertTrue(!new TCHttpUtil().httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner=lisi").contains("督查组"));
    }
}
