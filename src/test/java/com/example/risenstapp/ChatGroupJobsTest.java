package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorvinia.djim.activity.ChatActivity;
import com.lorvinia.djim.activity.GroupListActivity;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat (job 21): groups, with lisi acting through her own XMPP connection and her app's requests. */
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
        Activity groups = ChatJobsTest.open(home, "openChatGroupList()");
        assertTrue(groups instanceof GroupListActivity);
        assertEquals("项目组", Host.settle(groups).get(1));
        RecyclerView list = (RecyclerView) groups.findViewById(R.id.rlv_content);
        list.getChildAt(0).performClick();
        Activity chat = Host.next(groups, 20000);
        assertTrue(chat instanceof ChatActivity);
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
}
