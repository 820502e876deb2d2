/*
 * Drives the tabbed screens through ListJobsTest's helpers and compares what they show with the
 * records in Host.server.store, so the expected texts follow the server's data. The paging tests
 * add twenty copied records to a collection, wait for the first page of 20 rows and then for all
 * stored rows after 查看更多, and remove the copies afterwards. The message-thread test sends text,
 * fakes a reply in the store, moves the main looper's clock forward for the polling, and answers
 * the file picker with a cached file.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.risenstapp.activity.StarRatingDetailsActivity;
import com.example.risenstapp.activity.TabInformationActivity;
import com.example.risenstapp.activity.TabLayoutActivity;
import com.example.risenstapp.view.FileSearchView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tabbed screens: each tab shows the fragment its config chooses; the message thread. */
@RunWith(RobolectricTestRunner.class)
public class TabbedJobsTest {

    /**
     * Reuses ListJobsTest's drain on a fresh instance after every test, so both classes share the
     * same cleanup.
     */
    @After
    public void drain() throws Exception {
        new ListJobsTest().drain();
    }

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void informationTabsShowTheirLists() throws Exception {
        Activity info = ListJobsTest.open(ListJobsTest.open(ListJobsTest.home(), "表单页签"), "综合信息");
        assertTrue(info instanceof TabInformationActivity);
        String notice = null;
        // Keeps the title of the first notice whose type is 通知: once notice is set, the ternary
        // returns the old value for every later record.
        for (Map<String, Object> r : Host.server.store.coll("notice")) {
            notice = notice == null && "通知".equals(r.get("type")) ? (String) r.get("title") : notice;
        }
        shows(info, notice);
        // each tab's fragment, and the screen rebuilt by the system on it (a rotation): it comes back
        ListJobsTest.click(info, "资讯");
        shows(info, (String) Host.server.store.coll("news").get(0).get("title"));
        // Each rebuild is expected to come back on the first tab with the notice, so every
        // following tab click starts from a freshly recreated screen.
        shows(info = rebuilt(info), notice);
        ListJobsTest.click(info, "评价");
        shows(info, "政务服务中心一号窗口  服务态度很好，办事效率高。");
        shows(info = rebuilt(info), notice);
        ListJobsTest.click(info, "星级");
        shows(info, "政务服务中心二号窗口");
        shows(info = rebuilt(info), notice);
        ListJobsTest.click(info, "讨论");
        shows(info, "好的，谢谢！");
        shows(info = rebuilt(info), notice);
        ListJobsTest.click(info, "请假");
        shows(info, "申请人");
    }

    /** 星级 after a second page: a refresh and a search each start again from page 1. */
    @Test
    public void starsTabRefreshAndSearchStartFromPageOne() throws Exception {
        // Twenty copies of the first rating, each with its own id, push the list past one page;
        // since copies differ from the original by id, removeAll later matches only these.
        List<Map<String, Object>> added = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Map<String, Object> r = new HashMap<>(Host.server.store.coll("rating").get(0));
            r.put("id", "rating-more-" + i);
            Host.server.store.coll("rating").add(r);
            added.add(r);
        }
        try {
            Activity info = ListJobsTest.open(ListJobsTest.open(ListJobsTest.home(), "表单页签"), "综合信息");
            ListJobsTest.click(info, "星级");
            shows(info, "政务服务中心二号窗口");
            ListView lv = info.findViewById(R.id.rlFragmentContent).findViewById(R.id.xListView);
            // Read after the copies were added, so stored counts the original ratings plus the 20
            // copies; rows reaching it means page 2 was appended to page 1's 20 rows.
            int stored = Host.server.store.coll("rating").size();
            Host.waitFor(() -> ListJobsTest.rows(lv) == 20, 20000);
            // Selecting the last row brings the 查看更多 footer into view before it is clicked.
            lv.setSelection(lv.getCount() - 1);
            ListJobsTest.click(lv, "查看更多");
            Host.waitFor(() -> ListJobsTest.rows(lv) == stored, 20000);
            // After the refresh broadcast the list must drop back to 20 rows, page 1 alone, rather
            // than keep the appended page.
            info.sendBroadcast(new Intent("com.refreshdata"));
            Host.waitFor(() -> ListJobsTest.rows(lv) == 20, 20000);
            lv.setSelection(lv.getCount() - 1);
            ListJobsTest.click(lv, "查看更多");
            Host.waitFor(() -> ListJobsTest.rows(lv) == stored, 20000);
            // the search lists this tab's notices (none): none of the ratings stay
            ((FileSearchView.startSearch) info).startSearch("");
            Host.waitFor(() -> ListJobsTest.rows(lv) == 0, 20000);
        } finally {
            // In finally so the copies leave the shared store even when a wait fails, keeping
            // other tests' row counts right.
            Host.server.store.coll("rating").removeAll(added);
        }
    }

    @Test
    public void ratingsAndNewsPageOnLoadMore() throws Exception {
        List<Map<String, Object>> added = new ArrayList<>();
        // Adds 20 ratings and 20 news, 40 records in all, titled 第0条 to 第19条 with ids such as
        // rating-more-3 or news-more-3.
        for (int i = 0; i < 20; i++) {
            for (String coll : new String[] {"rating", "news"}) {
                Map<String, Object> r = new HashMap<>(Host.server.store.coll(coll).get(0));
                r.put("id", coll + "-more-" + i);
                r.put("title", "第" + i + "条");
                Host.server.store.coll(coll).add(r);
                added.add(r);
            }
        }
        Activity grid = ListJobsTest.open(ListJobsTest.home(), "列表样式");
        for (String item : new String[] {"服务评价", "资讯列表"}) {
            Activity a = ListJobsTest.open(grid, item);
            ListView lv = a.findViewById(R.id.xListView);
            // StarRatingDetailsActivity lists ratings; the other item, 资讯列表, lists news.
            int stored = Host.server.store.coll(a instanceof StarRatingDetailsActivity ? "rating" : "news").size();
            Host.waitFor(() -> ListJobsTest.rows(lv) == 20, 20000);
            lv.setSelection(lv.getCount() - 1);
            ListJobsTest.click(a, "查看更多");
            Host.waitFor(() -> ListJobsTest.rows(lv) == stored, 20000);
            // Finishing the list lets the next item be opened from the grid.
            a.finish();
        }
        for (Map<String, Object> r : added) {
            // The id prefix tells which collection each copy went into, so news-more-* leave news
            // and rating-more-* leave rating.
            Host.server.store.coll(r.get("id").toString().startsWith("news") ? "news" : "rating").remove(r);
        }
    }

    @Test
    public void tabLayoutThreadSendsTextAndAFileAndPollsForNewMessages() throws Exception {
        Activity tabs = ListJobsTest.open(ListJobsTest.open(ListJobsTest.home(), "表单页签"), "请假管理");
        assertTrue(tabs instanceof TabLayoutActivity);
        shows(tabs, "申请人");
        ListJobsTest.click(tabs, "记录");
        shows(tabs, "家中有事");
        ListJobsTest.click(tabs, "会议");
        // The meeting tab's header is expected to start with today's date in yyyy-MM-dd followed
        // by " 共".
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Host.waitFor(() -> Host.texts(tabs).stream().anyMatch(t -> t.startsWith(today + " 共")), 20000);
        Host.settle(tabs);
        ListJobsTest.click(tabs, "讨论");
        shows(tabs, "好的，谢谢！");

        tabs.findViewById(R.id.btnSendMsg).performClick();
        // An empty input is refused with this toast before anything is sent.
        assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
        ((EditText) tabs.findViewById(R.id.edtIMContent)).setText("明天上午我来审批");
        tabs.findViewById(R.id.btnSendMsg).performClick();
        shows(tabs, "明天上午我来审批");

        Map<String, Object> reply = new HashMap<>(Host.server.store.coll("chatmsg").get(0));
        reply.put("id", "chat-reply");
        reply.put("content", "收到，谢谢");
        // Inserted at index 0, ahead of the stored messages, as a new reply from the other side.
        Host.server.store.coll("chatmsg").add(0, reply);
        // Moving the main looper's clock 61 s ahead lets the thread's timed polling that was
        // posted on it run, which is what brings the reply onto the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shows(tabs, "收到，谢谢");

        File photo = new File(tabs.getCacheDir(), "scene.png");
        // Three bytes are enough: only the upload of a file named scene.png is checked.
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        tabs.findViewById(R.id.slectfile).performClick();
        tabs.findViewById(R.id.layoutTK).performClick();
        ShadowActivity shadow = shadowOf(tabs);
        // The picker the screen started for a result is answered with RESULT_OK and the file's
        // URI, as a gallery would answer.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The store's files are keyed by path, so the upload shows as a key ending in /scene.png;
        // the sent chat message must then hold that path.
        Host.waitFor(() -> Host.server.store.files.keySet().stream().anyMatch(k -> k.endsWith("/scene.png")), 20000);
        assertTrue(Host.server.store.coll("chatmsg").stream().anyMatch(m -> String.valueOf(m.get("content")).endsWith("/scene.png")));
    }

    /** The system rebuilds the screen from its saved state, as after a rotation. */
    private static Activity rebuilt(Activity a) {
        // Host.controller returns the controller behind this activity; after recreate its get()
        // yields the new instance, which callers must use in place of the old one.
        ActivityController<? extends Activity> controller = Host.controller(a);
        controller.recreate();
        return controller.get();
    }

    private static void shows(Activity a, String text) throws Exception {
        // Waits up to 20 s for a view whose text equals this string exactly.
        Host.waitFor(() -> Host.texts(a).contains(text), 20000);
    }
}
