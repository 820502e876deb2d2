/*
 * Tests the router's action strings: openRSView for every template id in SCREENS, grid actions
 * that open the web view, the browser, the dialer and SMS or show toasts, the top-right menu's
 * close action, a list dialog, a year picker, a comment popup and a type reload. Each test logs in
 * through HomeJobsTest.home, and Host.closeAll destroys the opened screens afterwards. Taps go
 * through tap, which scrolls an AdapterView to its end when the text is not yet shown, then climbs
 * from the found view to the first clickable view or adapter item. popup finds popup-window roots
 * through WindowManagerGlobal by reflection.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.route.ActionUtil;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The router's actions (ActionUtil) as the server's configs name them. */
@RunWith(RobolectricTestRunner.class)
public class RouterJobsTest {

    /** One stand-in view per template id of ActionUtil's clsMap, and the screen that id opens. */
    private static final String[][] SCREENS = {
            {"app_center", "LT_APP_001", "AppCenterActivity"}, {"gps_sign", "GPS_APP_001", "GPSSignInActivity"},
            {"notice_list", "LT_STR_001", "FromListActivity"}, {"notice_new", "FT_STR_001", "FromActivity"},
            {"news_detail", "FTD_STR_001", "FromActivity", "news-012"}, {"second_list", "LTST_STR_001", "SecondFromListActivity"},
            {"leave_tabs", "FT_TAB_001", "TabLayoutActivity"}, {"notice_search", "LTSH_STR_001", "SearchFileActivity"},
            {"meeting_list", "LT_MTR_001", "MeetingActivity"},
            {"doc_table", "TABLT_STR_001", "TableActivity"}, {"doc_detail", "TABLT_MOR_001", "TableDetailActivity"},
            {"pbk_list", "FT_PBK_001", "PhoneBookListActivity"}, {"pbk_detail", "FT_PBKD_001", "PhoneBookDetailActivity", "U-1002"},
            {"info_tab", "FT_TAB_100", "TabInformationActivity"}, {"app_login", "ZTD_STR_001", "AppLoginActivity"},
            {"gps_area", "GPS_APP_002", "LocationAreaActivity"}, {"report_eval", "ZTD_STR_002", "ReportEvaluationActivity"},
            {"circle_detail", "FT_TAB_400", "WeChatDetailActivity", "post-1"}, {"meeting_flow", "LT_MTR_002", "MeetingFlowActivty"},
            {"news_list", "LT_STR_002", "FromPicListActivity"}, {"messages", "XXPP", "MessageActivity"},
            {"grid_more", "LT_Nine_009", "GridViewActivity"}, {"deputy_list", "LT_STR_003", "RepresentStyleActivity"},
            {"rating_detail", "FT_TAB_500", "StarRatingDetailsActivity"},
            {"select_loc", "SelectLocation_APP_001", "SelectLocationActivity"},
            {"notice_bytime", "TAB_LT_STR", "FromListActivity"}, {"notice_edit", "LT_STR_004", "FromListEditActivity"},
            {"msg_list", "LT_STR_005", "FromPicListActivity"}, {"topic_list", "LT_STR_006", "FromPicListActivity"},
            {"topic_multi", "LT_STR_007", "FromPicListActivity"}, {"news_scroll", "LT_STR_008", "FromPicList2Activity"},
            {"info_list2", "LT_STR_009", "TabInformationActivity"}, {"circle", "LT_WECHAT_001", "WeChatCircleActivity"},
            {"news_new", "LT_STR_NEW_001", "FromNewListActivity"}, {"search_new", "SEARCH_AC", "SearchNewActivity"},
            {"meeting_cal", "LT_MTR_003", "MeetingActivity"}, {"edit_pwd", "EDIT_PWD", "ChangePasswordActivity"}};

    @BeforeClass
    public static void server() throws Exception {
        // The server is started once for the class.
        Host.startServer();
    }

    /** The screens a test opened are closed after it, as the system destroys them. */
    @After
    public void closeHomes() {
        Host.closeAll();
    }

    @Test
    public void openRSViewOpensTheScreenOfEachTemplateIdWithItsConfig() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        // Failures are collected instead of thrown, so one run reports every id that does not open
        // its screen.
        List<String> failed = new ArrayList<String>();
        for (String[] s : SCREENS) {
            try {
                Host.drain();
                // a list row hands on its record's id, a grid item its title
                new ActionUtil(home).setOnclick("openRSView(" + s[0] + ")", s.length > 3 ? s[3] : "", null, "", "");
                Intent intent = Host.started(home);
                // Keeps only the part after the last dot, so ".activity.FromActivity" becomes
                // "FromActivity".
                assertEquals(s[2], intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                assertEquals(s[1], intent.getStringExtra("vTempId"));
                // The model extra is the config as JSON; its id must be the one named in the
                // action.
                ConfigModel config = new Gson().fromJson(intent.getStringExtra("model"), ConfigModel.class);
                assertEquals(s[0], config.id);
                // The started intent is launched for real, and the screen must still be open once
                // its texts have settled.
                Activity screen = Host.start(intent);
                Host.settle(screen);
                assertFalse(screen.isFinishing());
            } catch (Throwable e) {
                failed.add(s[0] + "/" + s[1] + ": " + e);
            }
        }
        // The message lists each failing id and template id with its error.
        assertTrue(failed.toString(), failed.isEmpty());
    }

    /** Presses the item or button showing the text, as a person taps it. */
    static void tap(View root, String text) throws Exception {
        View v = Host.find(root, text);
        // The first AdapterView in depth-first order is the only one scrolled.
        AdapterView<?> items = (AdapterView<?>) first(root, AdapterView.class);
        if (v == null && items != null) {
            // an item further down: the list scrolls to it as a person scrolls
            items.setSelection(items.getCount() - 1);
            Host.waitFor(() -> true, 100);
            v = Host.find(root, text);
        }
        assertTrue("no " + text, v != null);
        // A clickable view wins over its AdapterView parent here, the reverse of
        // PhoneBookJobsTest.click; otherwise an item click is made on an AdapterView parent, or
        // the loop climbs one level.
        while (true) {
            View parent = (View) v.getParent();
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            v = parent;
        }
        // Gives the looper time to run what the click posted.
        Host.waitFor(() -> true, 100);
    }

    /** The root view of a popup window holding the id. */
    static View popup(int id) {
        // WindowManagerGlobal is a hidden framework class, so it is loaded and called through
        // ReflectionHelpers.
        Object wmg = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(RouterJobsTest.class.getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        String[] names = ReflectionHelpers.callInstanceMethod(wmg, "getViewRootNames");
        View found = null;
        // Every window root is checked, popups included; when several hold the id, the last one
        // found is returned, and null when none does.
        for (String name : names) {
            View root = ReflectionHelpers.callInstanceMethod(wmg, "getRootView", ReflectionHelpers.ClassParameter.from(String.class, name));
            if (root != null && root.findViewById(id) != null) {
                found = root;
            }
        }
        return found;
    }

    private static Activity grid(Activity home, String item) throws Exception {
        // Taps the item in the home screen's window and returns the screen it opened once its
        // texts have settled.
        tap(home.getWindow().getDecorView(), item);
        return screen(home);
    }

    /** Host.next, once the screen's texts stay. */
    static Activity screen(Activity from) throws Exception {
        // Host.settle returns the screen's texts once they stay, which the tests use as the
        // screen's content.
        Activity screen = Host.next(from);
        Host.settle(screen);
        return screen;
    }

    @Test
    public void gridActionsOpenTheWebViewBrowserDialerAndSmsAndShowToasts() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        // The more-apps grid holds one item for each kind of action tested below.
        Activity more = grid(home, "更多应用");
        View root = more.getWindow().getDecorView();
        tap(root, "门户网站");
        Intent web = Host.started(more);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("门户", web.getStringExtra("title"));
        // The web view gets the title and an absolute URL built from the local server's port.
        assertEquals("http://127.0.0.1:" + Host.server.port() + "/files/web/portal.html", web.getStringExtra("url"));
        tap(root, "浏览器");
        Intent browser = Host.started(more);
        // The browser item uses a view intent for the same URL instead of the in-app web view.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + Host.server.port() + "/files/web/portal.html", browser.getDataString());
        tap(root, "办公电话");
        Intent dial = Host.started(more);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        tap(root, "发短信");
        Intent sms = Host.started(more);
        // The SMS item uses SENDTO with an smsto: URI, not a view intent.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());
        tap(root, "提示");
        assertEquals("欢迎使用移动办公", ShadowToast.getTextOfLatestToast());
        tap(root, "检查更新");
        // The update check asks the server, so its toast is waited for; String.valueOf covers a
        // toast text that is still null.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("服务器正常, 最新版本 1.0"), 20000);
        // a number the dialer check refuses
        new ActionUtil(more).setOnclick("openCallView(12345)");
        // A five-digit number fails the dialer's check: only a toast is shown and no intent is
        // checked.
        assertEquals("号码不合法", ShadowToast.getTextOfLatestToast());
        // return(): the back button of the screen
        more.findViewById(R.id.tvBack).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void topRightMenuClosesTheApp() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        Activity more = grid(home, "更多应用");
        more.findViewById(R.id.ivRight).performClick();
        // The popup window shows after the click, so the window roots are searched until the menu
        // list appears.
        Host.waitFor(() -> popup(R.id.lvMenu) != null, 20000);
        ListView menu = (ListView) popup(R.id.lvMenu).findViewById(R.id.lvMenu);
        Host.settle(more);
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        // Replaced so that System.exit throws instead of ending the test JVM; the exit status is
        // recorded first.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, including the one for putting the previous
            // manager back.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            tap(menu, "关闭程序");
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so that later tests run under the previous manager.
            System.setSecurityManager(before);
        }
        // Closing the app exits with status 0 and finishes the screen as well.
        assertEquals(0, exit[0]);
        assertTrue(more.isFinishing());
    }

    @Test
    public void alertListDialogShowsTheListAndOpensTheChosenItem() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        // Consumes a second login screen that the start may open before the home screen is tapped.
        Host.drain();
        tap(home.getWindow().getDecorView(), "选择新闻");
        // The dialog's items load after it shows, so the wait is on one of its items, not only on
        // the dialog.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全市开展安全生产大检查") != null, 20000);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(Host.find(list.getWindow().getDecorView(), "选择新闻") != null);
        tap(list.getWindow().getDecorView(), "全市开展安全生产大检查");
        // Host.settle returns the detail screen's texts, which must hold its title, date and body.
        List<String> detail = Host.settle(Host.next(home));
        assertTrue(detail.toString(), detail.contains("新闻详情") && detail.contains("2024-06-26")
                && detail.contains("全市开展安全生产大检查。近日，全市开展安全生产大检查，相关负责人表示将持续推进各项工作落实。"));
    }

    @Test
    public void datePickerShowsTheChosenYear() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        Activity lists = grid(home, "列表样式");
        Activity byYear = grid(lists, "按年查看");
        TextView year = (TextView) byYear.findViewById(R.id.tvTime);
        byYear.findViewById(R.id.rlCentMenus).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first NumberPicker in the dialog is taken as the year picker.
        android.widget.NumberPicker years = (android.widget.NumberPicker) first(picker.getWindow().getDecorView(), android.widget.NumberPicker.class);
        years.setValue(2024);
        // Confirming sets the year in the header and reloads the list for that year.
        tap(picker.getWindow().getDecorView(), "确定");
        List<String> texts = Host.settle(byYear);
        assertEquals("2024", year.getText().toString());
        assertTrue(texts.contains("关于做好春节期间安全生产工作的通知"));
    }

    @Test
    public void commentPopupSendsTheTypedComment() throws Exception {
        // Logs in as a different user from the other tests.
        Activity home = HomeJobsTest.home("lisi", "Ls@2024");
        LinearLayoutTabs.tap(home, "动态");
        tap(home.getWindow().getDecorView(), "今天参加了市里组织的志愿服务活动，收获满满！");
        Activity post = screen(home);
        // The count is read through String.valueOf and then parsed, so it works whether the store
        // holds a number or a string.
        int before = Integer.parseInt(String.valueOf(Host.server.store.find("circle", "post-1").get("comment")));
        post.findViewById(R.id.iv_message).performClick();
        // The comment box is in a popup window, found by its edit field's id.
        View pop = popup(R.id.popup_live_comment_edit);
        assertEquals("发送", ((TextView) pop.findViewById(R.id.popup_live_comment_send)).getText().toString());
        ((EditText) pop.findViewById(R.id.popup_live_comment_edit)).setText("赞一个");
        pop.findViewById(R.id.popup_live_comment_send).performClick();
        // The send reaches the server: the post's comment count grows by one.
        Host.waitFor(() -> Integer.parseInt(String.valueOf(Host.server.store.find("circle", "post-1").get("comment"))) == before + 1, 20000);
        // The stored comments printed as text contain the new entry's content.
        assertTrue(String.valueOf(Host.server.store.find("circle", "post-1").get("comments")).contains("content=赞一个"));
        // a comma in the comment is stored with the rest
        post.findViewById(R.id.iv_message).performClick();
        // A new popup opens for the second comment and is looked up again.
        View again = popup(R.id.popup_live_comment_edit);
        ((EditText) again.findViewById(R.id.popup_live_comment_edit)).setText("赞一个,写得好");
        again.findViewById(R.id.popup_live_comment_send).performClick();
        Host.waitFor(() -> Integer.parseInt(String.valueOf(Host.server.store.find("circle", "post-1").get("comment"))) == before + 2, 20000);
        List<?> comments = (List<?>) Host.server.store.find("circle", "post-1").get("comments");
        // The last stored comment keeps the whole text, comma included, in one content field.
        assertEquals("赞一个,写得好", ((Map<?, ?>) comments.get(comments.size() - 1)).get("content"));
    }

    @Test
    public void reloadRSViewShowsTheChosenTypeOnly() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        Activity lists = grid(home, "列表样式");
        Activity byType = grid(lists, "分类通知");
        assertTrue(Host.texts(byType).contains("关于召开年度工作总结会议的通知"));
        // The type tab's label carries the item count in brackets, so the whole label is tapped.
        tap(byType.getWindow().getDecorView(), "通知 (9)");
        List<String> texts = Host.settle(byType);
        assertTrue(texts.contains("关于做好春节期间安全生产工作的通知"));
        // After the reload only items of the chosen type remain, so an item from the list before
        // is gone.
        assertFalse(texts.contains("关于召开年度工作总结会议的通知"));
    }

    /**
     * Depth-first, the view itself first; returns null when no view of the type exists.
     */
    static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = first(((ViewGroup) view).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Presses a bottom tab of the home screen. */
    static class LinearLayoutTabs {
        static void tap(Activity home, String title) throws Exception {
            RouterJobsTest.tap(home.findViewById(R.id.llFootView), title);
            Host.settle(home);
        }
    }
}
