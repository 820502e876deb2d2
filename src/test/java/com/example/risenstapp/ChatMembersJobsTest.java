/*
 * Drives the chat screens end to end under Robolectric. Each test signs in through the launcher
 * and the login screen, then opens MActivity or GroupActivity from an explicit intent and walks to
 * a group's member screen. Screens started for a result (picker, scanner, album) are built by hand
 * from the intent the shadow recorded. Their result is handed back with receiveResult. Groups are
 * created directly over HTTP with groupOfWangwu and read back with groupsOf, so each test checks
 * both what the screen lists and what the server holds. Lists fill from background requests, so
 * every check polls for up to 20 s.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.route.ActionUtil;
import com.lorvinia.appchat.GroupActivity;
import com.lorvinia.appchat.OtherGroupMemberActivity;
import com.lorvinia.appchat.OtherToChatActivity;
import com.lorvinia.mainfun.addgroupmember.AddGroupMember;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.msg.activity.GroupMemberActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.service.ChatService;
import com.lorvinia.util.FileAndImgManage;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.zxinglibrary.TCMipcaActivityCapture;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Chat: MActivity's four tabs, group members (GroupMemberActivity with AddGroupMember and the vCard QR,
 *  OtherGroupMemberActivity with SelectMuchActivity); wangwu signed in, tuanwei on his own phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatMembersJobsTest {

    /**
     * Delegates to ChatJobsTest.server(), so this class runs against the same server that class
     * starts, once before any test here.
     */
    @BeforeClass
    public static void server() throws Exception {
        ChatJobsTest.server();
    }

    /**
     * Walks the four tabs in order: messages, contacts, departments, groups. Each tab is opened by
     * clicking its layout, and the following steps read the ListView that tab shows.
     */
    @Test
    public void mActivityShowsMessagesContactsDepartmentsAndGroups() throws Exception {
        signIn("wangwu", "Ww@2024");
        // tuanwei writes to wangwu from his own phone
        XMPPConnection tuanwei = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "fydj"));
        // A raw Smack connection to port 5222, service fydj, plays the second phone. It logs in
        // with the shared ChatService.password, so no account setup is needed.
        tuanwei.connect();
        tuanwei.login("tuanwei", ChatService.password, "Smack");
        Message m = new Message("wangwu@fydj", Message.Type.chat);
        m.setBody("团员名单已报送");
        tuanwei.sendPacket(m);
        // Waits until the server's message list for the recipient (type userlist, up to 20
        // entries) contains the body. Only then does the sender disconnect and MActivity get
        // built, so its first load already includes the message.
        Host.waitFor(() -> new TCHttpUtil().httpGet(TCHttpUrlUtil.MsgList + "?type=userlist&owner=wangwu&count=20").contains("团员名单已报送"), 20000);
        tuanwei.disconnect();
        Activity tabs = mActivity("wangwu");
        // 消息: the conversation with its last message and the unread count
        ListView messages = (ListView) tabs.findViewById(R.id.listmessge);
        Host.waitFor(() -> Host.texts(tabs).contains("团员名单已报送"), 20000);
        View row = ChatJobsTest.row(messages, "示范市团委");
        assertEquals("团员名单已报送", ((TextView) row.findViewById(R.id.tvHisMsg)).getText().toString());
        // Exactly one message was sent in this test, so the conversation row's unread badge must
        // read 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.tvPhoneCount)).getText().toString());
        // 通讯录: the people of the local phone book
        tabs.findViewById(R.id.Layout_img).performClick();
        ListView people = (ListView) tabs.findViewById(R.id.lv_ContactsAct);
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(people).containsAll(Arrays.asList("王五", "赵六", "孙七")), 20000);
        // 部门: the top organisations, a department found by its name, then its people
        tabs.findViewById(R.id.Layout_image04).performClick();
        // Lets the tab switch finish before the department list is read; otherwise the poll could
        // look at a list that is not yet filled.
        Host.settle(tabs);
        ListView departments = (ListView) tabs.findViewById(R.id.lv_Org);
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(departments).containsAll(Arrays.asList("示范市人民政府", "示范市团委")), 20000);
        ((EditText) tabs.findViewById(R.id.search)).setText("信息中心");
        // Setting the search text alone filters the list; nothing is submitted, and the wait
        // passes only once the filtered rows include the department.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(departments).contains("信息中心"), 20000);
        tap(departments, "信息中心");
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(departments).contains("王五"), 20000);
        // a search inside it, cleared: 信息中心 again, not the top
        ((EditText) tabs.findViewById(R.id.search)).setText("王");
        ((View) departments.getParent()).findViewById(R.id.iv_delete).performClick();
        // After the search box is cleared, the header must still name the department that was
        // entered. This shows the clear returns to that level rather than to the top
        // organisations.
        assertEquals("信息中心", ((TextView) MActivity.headBar.findViewById(R.id.tv_Title)).getText().toString());
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(departments).contains("王五"), 20000);
        // 群组: a new group, created from the header's menu (an empty name is refused first)
        tabs.findViewById(R.id.Layout_quzu).performClick();
        Host.settle(tabs);
        // The header's right image opens the menu that holds btnGroupMember, which shows the
        // create-group dialog.
        MActivity.headBar.getImgRight().performClick();
        tabs.findViewById(R.id.btnGroupMember).performClick();
        // The first press is made with the name box empty; the expected toast is the refusal, and
        // the dialog stays, so the next lines reuse it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtGroupName)).setText("信息组");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        ListView groups = (ListView) tabs.findViewById(R.id.lvGroup);
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(groups).contains("信息组"), 20000);
        // groupsOf returns the raw response text, so this only checks that the name appears
        // somewhere in it.
        assertTrue(groupsOf("wangwu").contains("信息组"));
        // a long press shows 删除; confirmed, the group leaves the list and the server
        View group = ChatJobsTest.row(groups, "信息组");
        // The list's long-click listener is called directly with the row and its real position.
        // That reveals the row's tvDel, whose click asks for confirmation through an AlertDialog.
        groups.getOnItemLongClickListener().onItemLongClick(groups, group, groups.getPositionForView(group), 0);
        group.findViewById(R.id.tvDel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> !PhoneBookJobsTest.rowTexts(groups).contains("信息组"), 20000);
        assertFalse(groupsOf("wangwu").contains("信息组"));
    }

    @Test
    public void addGroupMemberAddsThePersonPickedToTheGroup() throws Exception {
        signIn("wangwu", "Ww@2024");
        Activity members = membersOf(groupOfWangwu("g-add", "督办组"));
        GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
        // the add tile after the members opens AddGroupMember
        ChatJobsTest.drain();
        // The add tile sits after every member, so it is the grid's last item. Clicking position
        // getCount() - 1 starts AddGroupMember for a result.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        // Robolectric does not run the started activity; its intent is taken from the shadow and
        // the screen built from it. Its result is later passed back through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(members).getNextStartedActivityForResult();
        Activity add = Robolectric.buildActivity(AddGroupMember.class, pick.intent).setup().get();
        ListView list = (ListView) add.findViewById(R.id.lv_Org);
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains("财政局"), 20000);
        // into 财政局, then searched by name on the server
        tap(list, "财政局");
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains("预算科"), 20000);
        ((EditText) add.findViewById(R.id.search)).setText("赵六");
        // The wait needs 赵六 present and 预算科 gone. This shows the list switched to the search
        // results instead of still listing the department's children.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains("赵六") && !PhoneBookJobsTest.rowTexts(list).contains("预算科"), 20000);
        // the search cleared: 财政局's own people again (孙七); then searched once more
        add.findViewById(R.id.iv_delete).performClick();
        // Clearing the search must bring back the department's own people, not the top of the
        // tree.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains("孙七"), 20000);
        ((EditText) add.findViewById(R.id.search)).setText("赵六");
        // Searching a second time checks that search still works after a clear.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains("赵六") && !PhoneBookJobsTest.rowTexts(list).contains("预算科"), 20000);
        tap(list, "赵六");
        add.findViewById(R.id.btnSend).performClick();
        // Pressing send must finish AddGroupMember, leaving a result code and intent for the
        // member screen.
        assertTrue(add.isFinishing());
        // The member screen gets the picker's own result code and intent, as the system would
        // deliver them.
        shadowOf(members).receiveResult(pick.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Host.waitFor(() -> Host.texts(members).contains("赵六"), 20000);
        // The picked person's group list on the server must now include the group, not only the
        // screen.
        assertTrue(groupsOf("zhaoliu").contains("督办组"));
    }

    @Test
    public void aMembersVCardQrScannedOnTheMemberScreenAddsThem() throws Exception {
        // 钱一's phone: her own card (PersonalInfoActivity, from MActivity's contacts tab) draws her vCard QR
        Activity home = signIn("qianyi", "Qy@2025");
        // The contacts tab of this user's MActivity leads to her own card, which draws her vCard
        // QR.
        Activity tabs = mActivity("qianyi");
        tabs.findViewById(R.id.Layout_img).performClick();
        ListView people = (ListView) tabs.findViewById(R.id.lv_ContactsAct);
        Host.settle(tabs);
        // The header's right image reveals the search_act box of the contacts tab.
        MActivity.headBar.getImgRight().performClick();
        ((EditText) tabs.findViewById(R.id.search_act)).setText("钱一");
        // Waiting also for 王五 to vanish ensures the list is the filtered one before the single row
        // is tapped.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(people).contains("钱一") && !PhoneBookJobsTest.rowTexts(people).contains("王五"), 20000);
        ChatJobsTest.drain();
        tap(people, "钱一");
        Activity card = ChatJobsTest.next(tabs, PersonalInfoActivity.class);
        // The QR image is expected in the ZXING folder, named from the user's JID plus ".jpg". A
        // length above zero means the card has written it.
        File png = new File(new FileAndImgManage(card).getTypePath(FileAndImgManage.Type.ZXING), "qianyi@fydj.jpg");
        Host.waitFor(() -> png.length() > 0, 20000);
        // she signs out (exitApp) and wangwu signs in; his member screen's QR button opens the scanner, which reads her card from the album
        ChatJobsTest.drain();
        // Runs the app's exitApp() action against the home screen, which shows a dialog.
        new ActionUtil(home).setOnclick("exitApp()");
        // The dialog's btnCancel is the button after which IndexActivity and then LoginActivity
        // are expected.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        Activity login = ChatJobsTest.next(ChatJobsTest.next(home, IndexActivity.class), LoginActivity.class);
        Host.settle(ChatJobsTest.next(Host.signIn(login, "wangwu", "Ww@2024"), HomePageActivity.class));
        Activity members = membersOf(groupOfWangwu("g-qr", "宣传组"));
        ChatJobsTest.drain();
        ((TCHeadBar) members.findViewById(R.id.xhBar)).getImgRight().performClick();
        // The member screen's header button must start TCMipcaActivityCapture for a result.
        ShadowActivity.IntentForResult scan = shadowOf(members).getNextStartedActivityForResult();
        assertEquals(TCMipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(TCMipcaActivityCapture.class, scan.intent).setup().get();
        // The scanner starts the camera first; taking that intent off the queue makes the next one
        // read the album picker's.
        shadowOf(scanner).getNextStartedActivityForResult(); // the camera, not used
        Host.find(scanner.getWindow().getDecorView(), "从相册选择").performClick();
        ShadowActivity.IntentForResult album = shadowOf(scanner).getNextStartedActivityForResult();
        // Returning the saved QR file as the album's pick makes the scanner decode it and finish
        // straight away.
        shadowOf(scanner).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(scanner.isFinishing());
        // ZXing reads back the vCard her card put in
        assertEquals("BEGIN:VCARD\nVERSION:2.1\nN:钱;一\nTITLE:科员\nTEL;WORK;VOICE:0571-88880009\nTEL;CELL;VOICE:13800000009"
                + "\nEMAIL;PREF;INTERNET:\nUSERID:qianyi\nEND:VCARD", shadowOf(scanner).getResultIntent().getStringExtra("title"));
        // The decoded vCard reaches the member screen in the extra "title", and the member screen
        // adds the user named in it.
        shadowOf(members).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.waitFor(() -> Host.texts(members).contains("钱一"), 20000);
        // The scanned user's groups on the server must now include the group.
        assertTrue(groupsOf("qianyi").contains("宣传组"));
    }

    /** GroupActivity (the phone book's 政务通 row, hidden by the JC flavour) starts from its manifest entry. */
    @Test
    public void otherGroupMemberScreenAddsThePeopleThePickerReturns() throws Exception {
        signIn("wangwu", "Ww@2024");
        String group = groupOfWangwu("g-pick", "应急组");
        // GroupActivity is built directly from its manifest entry, with no extras.
        Activity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lvGroup);
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains(group), 20000);
        ChatJobsTest.drain();
        tap(list, group);
        Activity chat = ChatJobsTest.next(groups, OtherToChatActivity.class);
        chat.findViewById(R.id.btnGroupMember).performClick();
        Activity members = ChatJobsTest.next(chat, OtherGroupMemberActivity.class);
        Host.waitFor(() -> Host.texts(members).contains("王五"), 20000);
        GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
        ChatJobsTest.drain();
        // As on GroupMemberActivity, the last grid item is the add tile, which starts
        // SelectMuchActivity for a result.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowActivity.IntentForResult pick = shadowOf(members).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SelectMuchActivity.class, pick.intent).setup().get();
        ListView org = (ListView) picker.findViewById(R.id.lv_Org);
        // Walks the org tree through three levels and clicks the person row's list_right to select
        // that person.
        PhoneBookJobsTest.walk(org, "市政府", "财政局", "孙七").findViewById(R.id.list_right).performClick();
        picker.findViewById(R.id.btn_selected).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(members).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.waitFor(() -> Host.texts(members).contains("孙七"), 20000);
        // The selected person's groups on the server must contain the group.
        assertTrue(groupsOf("sunqi").contains(group));
    }

    /** The user signs in on the login screen the launcher leads to. */
    private static Activity signIn(String user, String password) throws Exception {
        // Called before launching so that ChatJobsTest.next takes the login screen this launch
        // opens.
        ChatJobsTest.drain();
        Activity login = ChatJobsTest.next(Host.launch(), LoginActivity.class);
        Activity home = ChatJobsTest.next(Host.signIn(login, user, password), HomePageActivity.class);
        Host.settle(home);
        return home;
    }

    /** MActivity: nothing in the code starts it, so it starts from its manifest entry with the user's name. */
    private static Activity mActivity(String user) throws Exception {
        // The userName extra is the only input given; it names whose chats and groups MActivity
        // loads.
        return Robolectric.buildActivity(MActivity.class, new Intent().putExtra("userName", user)).setup().get();
    }

    /** wangwu's group, made by his app earlier (wangwu its manager and only member). */
    private static String groupOfWangwu(String id, String name) throws Exception {
        // Creates the group straight on the server with the given id and name. The same user is
        // both its only member and its manager. The name is returned so callers can find the
        // group's row.
        new TCHttpUtil().httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=createGroup&groupid=" + id + "&groupname=" + name
                + "&members=wangwu&managers=wangwu");
        return name;
    }

    /** MActivity's groups tab, the group's chat (ToChatActivity), its 群成员 button: GroupMemberActivity listing wangwu. */
    private static Activity membersOf(String group) throws Exception {
        // Always opens as wangwu, so only groups that list him as a member can be reached this
        // way.
        Activity tabs = mActivity("wangwu");
        tabs.findViewById(R.id.Layout_quzu).performClick();
        ListView groups = (ListView) tabs.findViewById(R.id.lvGroup);
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(groups).contains(group), 20000);
        ChatJobsTest.drain();
        tap(groups, group);
        Activity chat = ChatJobsTest.next(tabs, ToChatActivity.class);
        chat.findViewById(R.id.btnGroupMember).performClick();
        Activity members = ChatJobsTest.next(chat, GroupMemberActivity.class);
        // The grid must show the creator before callers act, since the add tile follows the loaded
        // members.
        Host.waitFor(() -> Host.texts(members).contains("王五"), 20000);
        return members;
    }

    /** The groups of a user and their members, as the stand-in keeps them. */
    private static String groupsOf(String user) {
        // Returns the response body unparsed; callers test it with String.contains.
        return new TCHttpUtil().httpGet(TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner=" + user);
    }

    /** Taps the shown row of the list that shows the text. */
    private static void tap(ListView list, String text) throws Exception {
        // Settles the list's own activity first, so its rows are laid out before one is searched.
        Host.settle((Activity) list.getContext());
        View row = ChatJobsTest.row(list, text);
        // indexOfChild counts only attached rows, so the first visible position is added to get
        // the adapter position. For example, the third child when the first visible item is 4 is
        // position 6.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
