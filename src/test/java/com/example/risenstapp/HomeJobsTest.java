/*
 * Robolectric tests that sign three users in through Host against the stub server, then walk the
 * home screen's bottom tabs and check the texts each one shows. home() and tab() wrap
 * Host.homeScreen and Host.settle, so a check always runs on a window whose texts have stopped
 * changing. Other helpers find views by type, tap by text and fake a slow drag to trigger paging.
 * The server starts once per class, and each test's screens are destroyed after it. The update
 * test edits the server's version data and restores it in a finally block.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.view.Star_Bar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home shell (tabs from the config, update check, logout) and every home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // startServer stops a server left by an earlier class first, so this class sees the data
        // as it ships.
        Host.startServer();
    }

    /** The screens a test opened are closed after it, as the system destroys them. */
    @After
    public void closeHomes() {
        // Without this, activities of a finished test would stay in Host's list and run on the
        // looper during the next test.
        Host.closeAll();
    }

    /** Host.homeScreen, once its texts stay. */
    static Activity home(String user, String password) throws Exception {
        // homeScreen returns once HomePageActivity is started, but its tabs and lists are still
        // loading from the server.
        Activity home = Host.homeScreen(user, password);
        Host.settle(home);
        return home;
    }

    /** Presses the bottom tab with the title and waits for its screen. */
    static List<String> tab(Activity home, String title) throws Exception {
        LinearLayout foot = (LinearLayout) home.findViewById(R.id.llFootView);
        for (int i = 0; i < foot.getChildCount(); i++) {
            TextView tv = (TextView) foot.getChildAt(i).findViewById(R.id.tv_message);
            // && binds tighter than ||, so a child matches when its tv_message text equals the
            // title, or when it is the last child, has no tv_message and the title is empty;
            // tab(home, "") therefore presses an icon-only last tab.
            if (tv != null && title.equals(tv.getText().toString()) || tv == null && i == foot.getChildCount() - 1 && "".equals(title)) {
                foot.getChildAt(i).performClick();
                // Returns the settled texts so callers can assert on the new tab at once.
                return Host.settle(home);
            }
        }
        // No foot child matched, for example a title the user's config does not offer.
        throw new AssertionError("no tab " + title);
    }

    /**
     * Each expected string must equal a whole shown text, not a part of one; the failure message
     * lists everything shown.
     */
    private static void has(List<String> texts, String... expected) {
        for (String e : expected) {
            assertTrue(e + " not in " + texts, texts.contains(e));
        }
    }

    @Test
    public void staffHomeShowsItsTabsAndSwitchesBetweenThem() throws Exception {
        Activity home = home("zhangsan", "Zs@2024");
        List<String> texts = Host.texts(home);
        has(texts, "应用", "资讯", "通讯录", "我的");
        // ApplicationFragment: user panel, notice ticker, news, app grid with the unread badge
        has(texts, "张三", "办公室", "关于做好春节期间安全生产工作的通知", "示范市召开数字政府建设推进会", "通知公告", "17", "更多应用");
        // ApplicationTabFragment: banner, tabs, the recommended page (NewsNestedScrollFragment)
        has(tab(home, "资讯"), "数字政府 服务为民", "推荐", "热点", "文件", "专题活动", "示范市召开数字政府建设推进会");
        // HotNewsFragment: the news list of the hot tab, the notices of the files tab
        clickText(home, "热点");
        has(Host.settle(home), "市政务服务中心推出“一网通办”新举措", "2024-06-27");
        // a row opens its record's page
        clickText(home, "市政务服务中心推出“一网通办”新举措");
        // Host.next takes the next start home made, skipping login-screen starts, and starts that
        // screen before its texts are settled.
        has(Host.settle(Host.next(home)), "新闻详情", "市政务服务中心推出“一网通办”新举措", "2024-06-27", "示范市新闻中心");
        clickText(home, "文件");
        has(Host.settle(home), "关于做好春节期间安全生产工作的通知", "关于召开年度工作总结会议的通知");
        // paging: a drag to the end of the 20 notices of page 1 loads page 2
        RecyclerView files = (RecyclerView) find(home.findViewById(R.id.layout_content), RecyclerView.class, 20);
        drag(files, 3000);
        // 25 or more items means page 2 was appended after page 1's 20.
        Host.waitFor(() -> files.getAdapter().getItemCount() >= 25, 20000);
        has(tab(home, "我的"), "张三", "示范市人民政府/办公室", "退出登录");
        // the user's stars show without a background picture
        assertEquals(4f, ((Star_Bar) home.findViewById(R.id.starBar)).getStarMark(), 0f);
        has(tab(home, "应用"), "通知公告", "更多应用");
    }

    @Test
    public void leaderTabs() throws Exception {
        Activity home = home("lisi", "Ls@2024");
        // ApplicationTwoFragment: the grid and the notice list
        has(Host.texts(home), "工作台", "新闻", "办件", "动态", "我的", "通知公告", "关于做好春节期间安全生产工作的通知");
        // NewsTabFragment; its web tab is ApplicationFragment's web mode, whose links run the router
        has(tab(home, "新闻"), "通知", "应用", "门户", "关于召开年度工作总结会议的通知");
        clickText(home, "门户");
        Host.settle(home);
        WebView web = (WebView) home.findViewById(R.id.web_content);
        // The portal address depends on the stub server's port, which is free-chosen at start.
        assertEquals(portal(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "onclick://openToast(欢迎访问门户)"));
        assertEquals("欢迎访问门户", ShadowToast.getTextOfLatestToast());
        // TabFormFragment: tabs and the keyword search
        has(tab(home, "办件"), "通知", "公告", "通报", "关于调整办公时间的通知");
        home.findViewById(R.id.fileSearchView1).performClick();
        ((EditText) home.findViewById(R.id.edtSearch)).setText("防汛");
        // Requiring one notice present and another absent proves the list was filtered by the
        // keyword, not merely extended.
        Host.waitFor(() -> Host.texts(home).contains("关于做好防汛工作的通知") && !Host.texts(home).contains("关于调整办公时间的通知"), 20000);
        // ListFormFragment1 and MyCenterFragment
        has(tab(home, "动态"), "工作圈", "今天参加了市里组织的志愿服务活动，收获满满！");
        has(tab(home, "我的"), "李四", "副主任", "修改密码", "退出登录");
    }

    @Test
    public void demoTabs() throws Exception {
        Activity home = home("wangwu", "Ww@2024");
        // ThematicFragment first, ComponentApplicationFragment, WebViewFragment, UserFragment (icon-only tab)
        has(Host.texts(home), "专题", "组件", "消息", "门户", "垃圾分类宣传周");
        has(tab(home, "组件"), "常用服务", "全部应用", "全市开展安全生产大检查", "应用中心");
        tab(home, "门户");
        // The web tab's view is looked up by type, taking the first WebView found depth-first.
        WebView web = (WebView) first(home.findViewById(R.id.layout_content), WebView.class);
        assertEquals(portal(), shadowOf(web).getLastLoadedUrl());
        // The empty title selects the icon-only last tab.
        has(tab(home, ""), "王五", "部门: 示范市人民政府/信息中心", "退出登录");
    }

    @Test
    public void afterLogoutElsewhereTheMyTabAsksForSignIn() throws Exception {
        Activity home = home("zhangsan", "Zs@2024");
        clickText(home, "更多应用");
        Activity more = RouterJobsTest.screen(home);
        clickText(more, "退出登录");
        // btnCancel is the dialog's confirm button; the logout test checks that its text is 确定.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("", MyApplication.getUuid());
        // All activities share one list of starts, so starts made by the logout are dropped before
        // checking what the tab press starts.
        Host.drain();
        tab(home, "我的");
        // With the uuid cleared, pressing 我的 must start the login screen.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    private static String portal() {
        return "http://127.0.0.1:" + Host.server.port() + "/files/web/portal.html";
    }

    @Test
    public void logoutEndsTheSessionAndGoesBackToTheStart() throws Exception {
        Activity home = home("zhangsan", "Zs@2024");
        // Signing in created this session on the stub server.
        assertTrue(Host.server.hasSession("U-1001"));
        tab(home, "我的");
        clickText(home, "退出登录");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = (TextView) dialog.findViewById(R.id.btnCancel);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // Waits up to 20 s for any start home makes and starts it as the system would.
        Activity start = Host.next(home, 20000);
        assertTrue(start instanceof IndexActivity);
        assertTrue(home.isFinishing());
        assertEquals("", MyApplication.getUuid());
        // The server-side logout finishes after the screen change, so it is polled rather than
        // checked once.
        Host.waitFor(() -> !Host.server.hasSession("U-1001"), 20000);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheDownload() throws Exception {
        Map<String, Object> v2 = new LinkedHashMap<String, Object>();
        v2.put("version", "2");
        v2.put("versionName", "2.0");
        v2.put("file", "app/RisenOA.apk");
        v2.put("downloadType", "1");
        v2.put("remark", "新增功能");
        @SuppressWarnings("unchecked")
        Map<String, Object> versions = (Map<String, Object>) Host.server.store.app.get("versions");
        // The entry is added before sign-in so the home screen's version check sees version 2.
        versions.put("10022", v2);
        try {
            Activity home = home("zhangsan", "Zs@2024");
            final AlertDialog[] offer = new AlertDialog[1];
            // Scans every shown dialog on each pass and keeps the last AlertDialog titled 版本更新.
            Host.waitFor(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d instanceof AlertDialog && "版本更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                        offer[0] = (AlertDialog) d;
                    }
                }
                return offer[0] != null;
            }, 20000);
            AlertDialog dialog = offer[0];
            assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("新增功能"));
            // The positive button begins the download; the finished file is opened with an
            // ACTION_VIEW start.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            final Intent[] install = new Intent[1];
            // Each pass takes one start from the application's list; a start that is not
            // ACTION_VIEW is consumed and dropped.
            Host.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction()), 20000);
            File apk = new File(install[0].getData().getPath());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The installed file must match the stub server's APK byte for byte.
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/server/data/files/app/RisenOA.apk").toPath()),
                    Files.readAllBytes(apk.toPath())));
        } finally {
            // The shared map is restored even when an assertion fails, so later tests in this
            // class see no update.
            versions.remove("10022");
        }
    }

    private static void clickText(Activity activity, String text) throws Exception {
        // Taps the view with this text anywhere in the activity's window.
        RouterJobsTest.tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first and in child order: the view itself if it has the type, otherwise the first
     * match under its children, or null if there is none.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View f = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A view of the type; for lists, one with at least that many items. */
    private static View find(View view, Class<?> type, int items) {
        // The cast assumes the type is RecyclerView; a list without an adapter or with fewer items
        // is passed over, and the search goes on into its children.
        if (type.isInstance(view) && ((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() >= items) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) view).getChildAt(i), type, items);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A finger drags the list up by the distance, slowly, and lets go. */
    private static void drag(View list, int distance) throws Exception {
        // The finger goes down at the horizontal centre, 10 px above the list's bottom edge.
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves 100 ms apart; for 3000 px each step is 100 px, so the drag takes 3 s.
        for (int i = 1; i <= 30; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y - distance * i / 30f, 0));
        }
        // Holding at the end point until 5000 ms brings the velocity near zero, so the release
        // does not fling.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5000, android.view.MotionEvent.ACTION_MOVE, x, y - distance, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 6000, android.view.MotionEvent.ACTION_UP, x, y - distance, 0));
        // The condition is already true, so this runs the looper once and lets the list react to
        // the gesture.
        Host.waitFor(() -> true, 100);
    }
}
