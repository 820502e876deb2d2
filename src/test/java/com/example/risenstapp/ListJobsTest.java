/*
 * Drives the app's list screens under Robolectric by tapping views found by their visible text,
 * then checks both what the screens show and what the test server's store holds. Each test starts
 * from the signed-in home screen through home(), walks into a grid entry with open(), and waits
 * with Host.waitFor for replies that arrive later. Some tests stage data by editing store
 * collections directly before a screen loads it, and remove the staged record afterward. The
 * helpers click, open, search, check and pullDown act out user gestures; byTitle and byTitleOrNull
 * look records up in the store, and rows counts list items without header or footer views.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.activity.AppLoginActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.FromListEditActivity;
import com.example.risenstapp.activity.FromNewListActivity;
import com.example.risenstapp.activity.FromPicList2Activity;
import com.example.risenstapp.activity.FromPicListActivity;
import com.example.risenstapp.activity.RepresentStyleActivity;
import com.example.risenstapp.activity.SearchFileActivity;
import com.example.risenstapp.activity.SearchNewActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.StarRatingDetailsActivity;
import com.example.risenstapp.activity.TableActivity;
import com.example.risenstapp.activity.TableDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The list screens, reached from the home screen's grids "列表样式" and "表单页签". */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /** Replies still on their way reach their screens before the test ends, not the next test. */
    @After
    public void drain() throws Exception {
        // The condition only turns true once 1.5 s of wall time has passed, so this waits about
        // that long through Host.waitFor; the 10000 ms limit leaves room above that pause.
        long end = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > end, 10000);
    }

    @BeforeClass
    public static void server() throws Exception {
        // The server starts once for the whole class, so changes one test makes to the store, such
        // as deleted notices, stay visible to tests that run after it.
        Host.startServer();
    }

    @Test
    public void noticeListPagesSearchesMarksReadDeletesAndOpensARow() throws Exception {
        Activity list = open(open(home(), "列表样式"), "通知列表");
        assertTrue(list instanceof FromListActivity);
        final ListView lv = list.findViewById(R.id.xListView);
        // The stored count is read before paging. The first page must show 20 rows; the
        // more-button then has to bring the list up to every stored notice. For example, with 25
        // stored, the wait below expects 20 and the later wait expects 25.
        int stored = Host.server.store.coll("notice").size();
        Host.waitFor(() -> rows(lv) == 20, 20000);
        // Selecting the last position scrolls the more footer into view, so the text-based click
        // has a target.
        lv.setSelection(lv.getCount() - 1);
        click(list, "查看更多");
        Host.waitFor(() -> rows(lv) == stored, 20000);

        search(list, "网络安全");
        Host.waitFor(() -> rows(lv) == 1, 20000);
        Map<String, Object> row = byTitle("notice", "关于开展网络安全检查的通知");
        // The record is forced to unread in the store, so the mark-read step must visibly change
        // it from "0" to "1".
        row.put("isRead", "0");
        // each answer is handled (its toast shown, its refresh sent) before the next step
        int toasts = ShadowToast.shownToastCount();
        click(list, "已读");
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts, 20000);
        assertEquals("1", row.get("isRead"));
        // Each action should add one toast. This wait therefore needs two toasts beyond the
        // starting count: one from marking read and one from deleting.
        click(list, "删除");
        Host.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1, 20000);
        assertNull(Host.server.store.find("notice", (String) row.get("id")));

        search(list, "体检");
        Host.waitFor(() -> rows(lv) == 1, 20000);
        // A second search narrows the list to one row before that row is opened.
        assertTrue(open(list, "关于组织干部职工体检的通知") instanceof FromActivity);
    }

    @Test
    public void batchScreenMarksAndDeletesTheChosenRows() throws Exception {
        Activity edit = open(open(home(), "列表样式"), "批量处理");
        assertTrue(edit instanceof FromListEditActivity);
        Host.settle(edit);
        List<Map<String, Object>> notices = Host.server.store.coll("notice");
        // The first two notices are taken by position in the shared store, so they are whichever
        // records come first after earlier tests have run.
        Map<String, Object> first = notices.get(0);
        Map<String, Object> second = notices.get(1);
        // Edit mode shows the row check boxes that check() ticks.
        click(edit, "编辑");
        check(edit, (String) first.get("title"));
        check(edit, (String) second.get("title"));
        click(edit, "删除");
        // One condition covers both ids, so the wait ends only after the slower of the two
        // deletions reaches the store.
        Host.waitFor(() -> Host.server.store.find("notice", (String) first.get("id")) == null
                && Host.server.store.find("notice", (String) second.get("id")) == null, 20000);
    }

    @Test
    public void pictureListsShowTheirRowsRefreshAndOpen() throws Exception {
        Activity grid = open(home(), "列表样式");
        // Maps each picture-list label to the collection whose first title that screen must show;
        // two labels share message and two share topic. HashMap order is unspecified, so the
        // screens open in no fixed order.
        Map<String, String> screens = new HashMap<>();
        screens.put("新闻中心", "news");
        screens.put("消息", "message");
        screens.put("提醒", "message");
        screens.put("专题活动", "topic");
        screens.put("活动一览", "topic");
        for (Map.Entry<String, String> e : screens.entrySet()) {
            Activity a = open(grid, e.getKey());
            assertTrue(a instanceof FromPicListActivity);
            String title = (String) Host.server.store.coll(e.getValue()).get(0).get("title");
            Host.waitFor(() -> Host.texts(a).contains(title), 20000);
            // Each screen is finished before the next label is opened from the same grid.
            a.finish();
        }
        // The news centre is opened again and kept for the pull-down check below.
        Activity center = open(grid, "新闻中心");
        Activity news = open(grid, "新闻快讯");
        assertTrue(news instanceof FromNewListActivity);
        // The first stored news title is expected on both the news-flash list and the picture-news
        // list.
        String top = (String) Host.server.store.coll("news").get(0).get("title");
        Host.waitFor(() -> Host.texts(news).contains(top), 20000);

        Activity pics = open(grid, "图片新闻");
        assertTrue(pics instanceof FromPicList2Activity);
        Host.waitFor(() -> Host.texts(pics).contains(top), 20000);
        // another user adds a news item: pulling the list down shows it
        Map<String, Object> added = new HashMap<>(Host.server.store.coll("news").get(0));
        added.put("id", "news-new");
        added.put("title", "新发布的图片新闻");
        Host.server.store.coll("news").add(0, added);
        for (Activity a : new Activity[] {center, pics}) {
            pullDown(a.findViewById(R.id.xListView));
            Host.waitFor(() -> Host.texts(a).contains("新发布的图片新闻"), 20000);
            assertTrue(open(a, "新发布的图片新闻") instanceof FromActivity);
        }
        // The map removed is the same instance that was added, so the store is left as it was for
        // later tests.
        Host.server.store.coll("news").remove(added);
    }

    @Test
    public void searchAndDetailScreens() throws Exception {
        Activity grid = open(home(), "列表样式");
        Activity search = open(grid, "文件检索");
        // The class name is the failure message, so a failing run shows which screen opened
        // instead.
        assertTrue(search.getClass().getName(), search instanceof SearchFileActivity);
        search(search, "办公时间");
        Host.waitFor(() -> Host.texts(search).contains("关于调整办公时间的通知"), 20000);

        Activity deputies = open(grid, "代表风采");
        assertTrue(deputies instanceof RepresentStyleActivity);
        Host.waitFor(() -> Host.texts(deputies).contains("王建国"), 20000);
        Activity deputy = open(deputies, "王建国");
        Host.waitFor(() -> Host.texts(deputy).contains("代表详情") && Host.texts(deputy).contains("长期扎根基层教育，推动教育均衡发展。"), 20000);

        Activity table = open(grid, "文件资料");
        assertTrue(table instanceof TableActivity);
        Host.waitFor(() -> Host.texts(table).contains("行政许可办理规定"), 20000);
        Activity more = open(table, "更多");
        assertTrue(more instanceof TableDetailActivity);
        Host.waitFor(() -> Host.texts(more).contains("差旅费管理办法"), 20000);

        // a window nobody has scored yet is listed too
        Map<String, Object> unrated = new HashMap<>(Host.server.store.coll("rating").get(0));
        unrated.put("id", "rating-new");
        unrated.put("title", "新开窗口");
        unrated.put("content", "尚未评分的窗口");
        // A blank score makes this record the not-yet-rated case.
        unrated.put("score", "");
        // The record is inserted before the screen opens, so the screen's first load already
        // includes it.
        Host.server.store.coll("rating").add(0, unrated);
        Activity rating = open(grid, "服务评价");
        assertTrue(rating instanceof StarRatingDetailsActivity);
        Host.waitFor(() -> Host.texts(rating).contains("流程清楚，材料一次性告知。"), 20000);
        // Once a rated window's comment has appeared, the unrated row must be there in the same
        // load, with no further wait.
        assertTrue(Host.texts(rating).contains("尚未评分的窗口"));
        Host.server.store.coll("rating").remove(unrated);

        Activity people = open(grid, "人员名录");
        assertTrue(people instanceof AddressListActivity);
        Host.waitFor(() -> Host.texts(people).contains("13800000002"), 20000);
    }

    @Test
    public void yearBarTabsSearchAndSlideButtons() throws Exception {
        Activity grid = open(home(), "列表样式");
        Activity byYear = open(grid, "按年查看");
        assertTrue(byYear instanceof FromListActivity);
        // The year bar's current year is read first. Two taps on the previous-year button should
        // move it back two years, to the year given to the first notice: if the bar shows Y, the
        // wait expects Y-2 together with that notice's title.
        String year = ((TextView) byYear.findViewById(R.id.tvTime)).getText().toString();
        String older = String.valueOf(Integer.parseInt(year) - 2);
        Host.server.store.coll("notice").get(0).put("year", older);
        String title = (String) Host.server.store.coll("notice").get(0).get("title");
        click(byYear, "上一年");
        click(byYear, "上一年");
        Host.waitFor(() -> Host.texts(byYear).contains(older) && Host.texts(byYear).contains(title), 20000);
        byYear.finish();

        Activity second = open(grid, "分类通知");
        assertTrue(second instanceof SecondFromListActivity);
        // The tab label carries the count of notice-type records, so 7 matching rows give the
        // label "通知 (7)", and the list must then show exactly that many rows.
        List<Map<String, Object>> notices = new java.util.ArrayList<>();
        for (Map<String, Object> r : Host.server.store.coll("notice")) {
            if ("通知".equals(r.get("type"))) {
                notices.add(r);
            }
        }
        click(second, "通知 (" + notices.size() + ")");
        Host.waitFor(() -> rows((ListView) second.findViewById(R.id.listview)) == notices.size(), 20000);
        Map<String, Object> first = notices.get(0);
        // The store value is captured before the tap, and the wait passes once it differs,
        // whatever the new value is.
        Object read = first.get("isRead");
        click(second, "已读");
        Host.waitFor(() -> !read.equals(first.get("isRead")), 20000);
        click(second, "删除");
        Host.waitFor(() -> Host.server.store.find("notice", (String) first.get("id")) == null, 20000);
        search(second, "节能");
        Host.waitFor(() -> rows((ListView) second.findViewById(R.id.listview)) == 1, 20000);
        assertTrue(open(second, "关于开展节能宣传周活动的通知") instanceof FromActivity);

        // a photo from the album, cropped, uploaded and reported through the header button
        click(second, "拍照上报");
        // The popup that the header button opened is taken from the application shadow, and its
        // album entry is tapped.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.album).performClick();
        ShadowActivity shadow = Shadows.shadowOf(second);
        // The album pick and the crop are both started for a result. The crop request is read only
        // after the album result is delivered, because the crop starts from that result.
        Intent album = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop's result carries a 4×4 bitmap as its "data" extra.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // String.valueOf turns a missing record into "null", so the wait keeps going until the
        // report exists. The text then relies on the map's key=value form to show a .png name
        // followed by a fileUrl entry.
        Host.waitFor(() -> String.valueOf(byTitleOrNull("notice", "现场照片")).contains(".png, fileUrl="), 20000);

        Activity search = open(grid, "搜索新闻");
        assertTrue(search instanceof SearchNewActivity);
        EditText input = search.findViewById(R.id.search_et_input);
        input.setText("安全");
        ListView suggestions = search.findViewById(R.id.search_list_view);
        // Typing filters the suggestion list down to one entry before the search action runs.
        Host.waitFor(() -> suggestions.getCount() == 1, 20000);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.waitFor(() -> Host.texts(search).contains("全市开展安全生产大检查"), 20000);
        input.setText("");
        // After the field is cleared, the word just searched must appear as the first suggestion.
        Host.waitFor(() -> "安全".equals(suggestions.getAdapter().getItem(0)), 20000);
    }

    @Test
    public void qrLoginIsConfirmed() throws Exception {
        Activity confirm = open(open(home(), "表单页签"), "扫码登录");
        assertTrue(confirm instanceof AppLoginActivity);
        Host.settle(confirm);
        click(confirm, "确认登录");
        // The QR record only has to leave its waiting state; which state it moves to is not
        // checked.
        Host.waitFor(() -> !"waiting".equals(Host.server.store.find("qrlogin", "QR-2026-0001").get("state")), 20000);
    }

    /** The home screen after zhangsan signs in, once its texts stay. */
    static Activity home() throws Exception {
        Activity a = Host.homeScreen("zhangsan", "Zs@2024");
        Host.settle(a);
        return a;
    }

    /** Taps the search bar (it opens its field) and types the words. */
    static void search(Activity a, String words) {
        EditText edt = a.findViewById(R.id.edtSearch);
        // The field is hidden until the search bar is tapped. Tapping only when it is hidden lets
        // repeated searches on one screen type straight into the field.
        if (edt.getVisibility() != View.VISIBLE) {
            a.findViewById(R.id.fileSearch).performClick();
        }
        edt.setText(words);
    }

    /** Ticks the check box of the row that shows the title. */
    static void check(Activity a, String title) {
        View row = Host.find(a.getWindow().getDecorView(), title);
        // Climbs from the matching text view to the row that sits directly in the ListView, so the
        // check box found belongs to that row and not to another.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.cb_tag).performClick();
    }

    /**
     * Returns the first record in store order whose title matches, or null, so callers can poll
     * for a record that does not exist yet.
     */
    static Map<String, Object> byTitleOrNull(String coll, String title) {
        for (Map<String, Object> r : Host.server.store.coll(coll)) {
            if (title.equals(r.get("title"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Same lookup as byTitleOrNull, but a missing title fails the test at once.
     */
    static Map<String, Object> byTitle(String coll, String title) {
        for (Map<String, Object> r : Host.server.store.coll(coll)) {
            if (title.equals(r.get("title"))) {
                return r;
            }
        }
        throw new AssertionError("no record " + title);
    }

    static int rows(ListView lv) {
        // Header and footer views are counted by getCount. For example, 20 items plus one loading
        // footer gives 21 − 0 − 1 = 20.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A finger drags the list down from its top and lets go. */
    static void pullDown(View v) {
        // All events share one down time. Moves go from y=40 to y=1000 in steps of 40, which is 25
        // moves, each timed y ms after the down at y=10; the up comes at 1100 ms, so the drag
        // looks like one continuous gesture.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /** Clicks the view showing the text as a person does, then starts the screen the app opens. */
    static Activity open(Activity from, String text) throws Exception {
        Host.drain(); // screens started before the click are not the one it opens
        // Waiting for the text first lets lists that fill in later become clickable before the
        // tap.
        Host.waitFor(() -> Host.find(from.getWindow().getDecorView(), text) != null, 20000);
        click(from, text);
        // The screen returned is whatever Host.next reports as started from the source activity
        // after the click.
        Activity a = Host.next(from);
        Host.settle(a);
        return a;
    }

    /** An item of a list or grid, or the nearest clickable view that shows the text. */
    static void click(Activity from, String text) throws Exception {
        click(from.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) throws Exception {
        Host.waitFor(() -> Host.find(root, text) != null, 20000);
        View child = Host.find(root, text);
        // Walks from the text view up through its parents. The first view with a click listener
        // gets the click; if an AdapterView comes first, it gets an item click for the child
        // directly below it, which child follows one level behind p, so getPositionForView
        // resolves the row.
        for (View p = child; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(child);
                av.performItemClick(child, pos, av.getItemIdAtPosition(pos));
                return;
            }
            child = p;
        }
        // Reached when no ancestor has a listener and none is an AdapterView.
        throw new AssertionError("nothing to click at " + text);
    }
}
