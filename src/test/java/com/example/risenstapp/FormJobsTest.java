package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectLocationActivity;
import com.example.risenstapp.dialog.ListDialog;
import com.example.risenstapp.view.CustomXmlListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Forms: FromActivity with CustomXmlListView reached from the home screen's grid. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    private static Map<String, Object> sample;

    /** The component sample as the data file holds it: tests that save it put it back after them. */
    @Before
    public void keep() {
        sample = new java.util.LinkedHashMap<String, Object>(Host.server.store.find("sample", "sample-1"));
    }

    /** The app closed: its screens destroyed, so its timers do not run into the next test's app. */
    @After
    public void close() {
        Host.closeAll();
        synchronized (Host.server.store) {
            Map<String, Object> row = Host.server.store.find("sample", "sample-1");
            row.clear();
            row.putAll(sample);
        }
    }

    /** A notice opened from its list shows the record; the edited title is saved through the tool bar and the list shows it. */
    @Test
    public void noticeFormShowsTheRecordAndSavesThroughTheToolsBar() throws Exception {
        Activity list = open(home(), "通知公告");
        Host.waitFor(() -> texts(list).contains("关于召开年度工作总结会议的通知"), 20000);
        Activity form = open(list, "关于召开年度工作总结会议的通知");
        assertTrue(form instanceof FromActivity);
        Host.waitFor(() -> texts(form).contains("李四"), 20000);
        EditText title = edit(form, "title");
        assertEquals("关于召开年度工作总结会议的通知", title.getText().toString());
        title.setText("关于召开年度工作总结会议的补充通知");
        tap(form, "保存");
        Host.waitFor(form::isFinishing, 20000);
        assertEquals("关于召开年度工作总结会议的补充通知", Host.server.store.find("notice", "notice-024").get("title"));
        back(list);
        Host.waitFor(() -> texts(list).contains("关于召开年度工作总结会议的补充通知"), 20000);
    }

    /** The form of every component shows the record's data; its pickers change it; the send button saves it. */
    @Test
    public void componentFormPickersAndSendButton() throws Exception {
        Activity form = formAll();
        List<String> shown = texts(form);
        for (String value : new String[] {"张三", "2026-12-17 09:30", "浙江杭州西湖区", "重要", "李四;王五", "NO-2026-001",
                "工作安排.pdf", "李四 审核", "同意"}) {
            assertTrue(value + " in " + shown, shown.contains(value));
        }
        // date: the wheels turned to next year and the 20th, confirmed
        tap(form, "2026-12-17");
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = views(picker.getWindow().getDecorView(), NumberPicker.class);
        wheels.get(0).setValue(2027);
        wheels.get(2).setValue(20);
        tap(picker, "确定");
        assertTrue(texts(form).contains("2027-12-20"));
        // area: the city picker opens on the record's area; 宁波 chosen
        tap(form, "浙江杭州西湖区");
        tap(ShadowDialog.getLatestDialog(), "宁波");
        tap(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(texts(form).contains("浙江宁波海曙区"));
        // the alert list of levels
        tap(form, "重要");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(texts(form).contains("紧急"));
        tap(form, "保存");
        Map<String, Object> row = Host.server.store.find("sample", "sample-1");
        Host.waitFor(() -> "2027-12-20".equals(row.get("date")), 20000);
        assertEquals("3", row.get("level"));
        assertEquals("浙江#330000*宁波#330200*海曙区#330203", row.get("area"));
        // the send button in the form sends its own fields and closes the form
        edit(form, "title").setText("组件示例二");
        tap(form, "提交");
        Host.waitFor(form::isFinishing, 20000);
        assertEquals("组件示例二", row.get("title"));
        assertEquals("2027-12-20", row.get("date"));
        assertEquals("app,sms", row.get("channels"));
    }

    /** The people picker (SelectMuchActivity) adds a person through "com.jsr"; the location and address book rows open their pickers; the alert list. */
    @Test
    public void peoplePickerAddsAPersonAndTheLocationRowOpensItsPicker() throws Exception {
        Activity form = formAll();
        Activity much = open(form, "李四;王五");
        tap(much, "市政府");
        tap(much, "办公室");
        Host.waitFor(() -> texts(much).contains("张三"), 20000);
        row(much, "张三").findViewById(R.id.list_right).performClick();
        tap(much, "确定");
        finished(much);
        Host.waitFor(() -> texts(form).contains("李四;王五；张三"), 20000);
        tap(form, "保存");
        Map<String, Object> row = Host.server.store.find("sample", "sample-1");
        Host.waitFor(() -> "李四;王五;张三&&&U-1002@U-1003@zhangsan".equals(row.get("people")), 20000);
        assertTrue(open(form, "示范市人民政府") instanceof SelectLocationActivity);
        // a people row with its address book parameters opens SelectActivity on the org tree; the person chosen comes back
        form.getWindow().getDecorView().findViewWithTag("people3").performClick();
        Activity select = Host.next(form);
        assertTrue(select instanceof SelectActivity);
        ListView org = (ListView) select.findViewById(R.id.lv_Org);
        ((CheckBox) PhoneBookJobsTest.walk(org, "市政府", "财政局", "孙七").findViewById(R.id.chk_Select)).setChecked(true);
        select.findViewById(R.id.btn_selected).performClick();
        finished(select);
        back(form);
        Host.waitFor(() -> texts(form).contains("孙七"), 20000);
        // then the alert list (openAlertView), on the form again, lists the news; an item opens its page
        form.getWindow().getDecorView().findViewWithTag("category").performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog, 20000);
        Dialog alert = ShadowDialog.getLatestDialog();
        tap(alert, "全市开展安全生产大检查");
        Activity page = Host.next(form);
        assertEquals("news_detail,,recId=news-010", page.getIntent().getStringExtra("param"));
        page.finish();
        finished(page);
        back(form);
        tap(form, "保存");
        Host.waitFor(() -> String.valueOf(row.get("people3")).startsWith("孙七"), 20000);
        // the people, copy and code rows tapped twice each: the form keeps its own two receivers
        for (String text : new String[] {"李四;王五；张三", "请选择抄送", "NO-2026-001"}) {
            tap(form, text);
            tap(form, text);
        }
        assertEquals(2, formReceivers(form));
        Host.drain();
    }

    /** A form in a tab (TabFragment): a required field left empty is refused; filled in, the leave is sent. */
    @Test
    public void tabFormRefusesAnEmptyRequiredFieldThenSends() throws Exception {
        Activity forms = open(home(), "表单页签");
        Activity tabs = open(forms, "请假管理");
        Host.waitFor(() -> texts(tabs).contains("事由"), 20000);
        int leaves = Host.server.store.coll("leave").size();
        tap(tabs, "提交");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("不能为空!"));
        tabs.getWindow().getDecorView().findViewWithTag("kind").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        for (String date : new String[] {"startDate", "endDate"}) {
            tabs.getWindow().getDecorView().findViewWithTag(date).performClick();
            tap(ShadowDialog.getLatestDialog(), "确定");
        }
        edit(tabs, "reason").setText("感冒发烧");
        tap(tabs, "提交");
        Host.waitFor(tabs::isFinishing, 20000);
        assertEquals(leaves + 1, Host.server.store.coll("leave").size());
        Map<String, Object> leave = Host.server.store.coll("leave").get(0);
        assertEquals("病假", leave.get("kind"));
        assertEquals("感冒发烧", leave.get("reason"));
        // the tab's form goes with its screen, and so do the receivers it registered
        Host.waitFor(tabs::isDestroyed, 20000);
        assertEquals(0, formReceivers(tabs));
    }

    /** The head bar's button sends the form (FTD_STR_001): refused while the text is empty, then stored. */
    @Test
    public void headBarButtonSendsTheForm() throws Exception {
        Activity forms = open(home(), "表单页签");
        Activity reply = open(forms, "意见反馈");
        Host.waitFor(() -> texts(reply).contains("发送"), 20000);
        tap(reply, "发送");
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        views(reply.getWindow().getDecorView(), EditText.class).get(0).setText("希望增加会议室预约");
        tap(reply, "发送");
        Host.waitFor(reply::isFinishing, 20000);
        Map<String, Object> row = Host.server.store.coll("feedback").get(0);
        assertEquals("希望增加会议室预约", row.get("content"));
        assertEquals("示范市人民路1号", row.get("place")); // the user's address, as the location row shows it
        // a user with no stored address: the location row shows the code's own place, and it is sent
        Host.closeAll();
        Activity other = open(open(Host.homeScreen("qianyi", "Qy@2025"), "表单页签"), "意见反馈");
        views(other.getWindow().getDecorView(), EditText.class).get(0).setText("食堂菜品单一");
        tap(other, "发送");
        Host.waitFor(other::isFinishing, 20000);
        assertEquals("杭州市西湖区", Host.server.store.coll("feedback").get(0).get("place"));
    }

    /** A push notification's click opens its form (TransitionActivity, openView, PushFromActivity) with the record; it closes. */
    @Test
    public void pushNotificationOpensItsForm() throws Exception {
        Activity home = home();
        Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        click.setPackage(home.getPackageName());
        click.putExtra("title", "通知");
        click.putExtra("custom_content", new JSONObject().put("vduuid", "push_form").put("vdtitle", "通知")
                .put("vdurl", System.getProperty("risen.server") + "/rsmas2/ds/get?coll=notice&id=notice-025")
                .put("appaction", "").toString());
        home.sendBroadcast(click);
        Activity push = Host.next(Host.next(home));
        assertTrue(push instanceof PushFromActivity);
        Host.waitFor(() -> texts(push).contains("工作安排.pdf"), 20000);
        assertEquals("关于做好春节期间安全生产工作的通知", edit(push, "title").getText().toString());
        // saved in place: an emptied content is refused, then the record itself is updated
        int notices = Host.server.store.coll("notice").size();
        edit(push, "content").setText("");
        tap(push, "保存");
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        edit(push, "content").setText("请各单位做好节日值班安排。");
        tap(push, "保存");
        Host.waitFor(push::isFinishing, 20000);
        assertEquals("请各单位做好节日值班安排。", Host.server.store.find("notice", "notice-025").get("content"));
        assertEquals(notices, Host.server.store.coll("notice").size());
    }

    /** The form of every component: home grid, the forms page, its item. */
    static Activity formAll() throws Exception {
        Activity forms = open(home(), "表单页签");
        Host.waitFor(() -> texts(forms).contains("表单组件"), 20000);
        Activity form = open(forms, "表单组件");
        Host.waitFor(() -> texts(form).contains("组件示例"), 20000);
        return form;
    }

    /** The home screen, once its grid shows. */
    static Activity home() throws Exception {
        Activity home = Host.homeScreen("zhangsan", "Zs@2024");
        Host.waitFor(() -> texts(home).contains("发布通知"), 20000);
        return home;
    }

    /** As the system does when the screen above finishes: the screen below is paused and resumed. */
    static void back(Activity to) {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(to);
        in.callActivityOnResume(to);
    }

    /** As the system does with a screen that finished: paused, destroyed, its window removed. */
    static void finished(Activity a) {
        assertTrue(a.isFinishing());
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnDestroy(a);
        a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
    }

    /** How many receivers the screen's forms (CustomXmlListView) hold registered. */
    static long formReceivers(Activity screen) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.context == screen.getBaseContext() && w.broadcastReceiver.getClass().getEnclosingClass() == CustomXmlListView.class).count();
    }

    /** Taps what shows the text, as a person does, and starts the screen the app opens. */
    static Activity open(Activity from, String text) throws Exception {
        tap(from, text);
        return Host.next(from);
    }

    /** Taps the view that shows the text: a list or grid item, or the nearest clickable view around it. */
    static void tap(Activity activity, String text) throws Exception {
        Host.waitFor(() -> Host.find(activity.getWindow().getDecorView(), text) != null, 20000);
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(Dialog dialog, String text) throws Exception {
        Host.waitFor(() -> Host.find(dialog.getWindow().getDecorView(), text) != null, 20000);
        tap(dialog.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View v = Host.find(root, text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text);
        }
        for (View c = v; c != null && c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** The input box of the form's field (the row and its box both carry the field's id). */
    static EditText edit(Activity form, String id) {
        View row = form.getWindow().getDecorView().findViewWithTag(id);
        return (EditText) row.findViewById(R.id.tvContent);
    }

    /** The list row that shows the text. */
    static View row(Activity activity, String text) {
        View v = Host.find(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    static List<String> texts(Activity activity) {
        return Host.texts(activity);
    }
}
