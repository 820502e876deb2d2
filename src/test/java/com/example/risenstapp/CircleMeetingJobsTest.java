/*
 * Checks the meeting screens and the work circle, all reached from the home grid's 更多应用 entry.
 * ListJobsTest's open and click helpers tap a label and take the screen it leads to. Expected
 * titles, dates and post text are read from Host.server.store rather than written into the test,
 * so the checks follow whatever the data holds. After each test, ListJobsTest's drain clears what
 * the test left behind.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.MeetingActivity;
import com.example.risenstapp.activity.MeetingFlowActivty;
import com.example.risenstapp.activity.WeChatCircleActivity;
import com.example.risenstapp.activity.WeChatDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Meetings and the circle, from the home screen's grid "更多应用". */
@RunWith(RobolectricTestRunner.class)
public class CircleMeetingJobsTest {

    @After
    public void drain() throws Exception {
        // Uses a fresh ListJobsTest instance only to reach its drain(), so both classes clean up
        // the same way.
        new ListJobsTest().drain();
    }

    @BeforeClass
    public static void server() throws Exception {
        // Starts the shared server once for the class, before any test builds a screen.
        Host.startServer();
    }

    @Test
    public void meetingsListCalendarAndMonthPages() throws Exception {
        Activity grid = ListJobsTest.open(ListJobsTest.home(), "更多应用");
        Activity list = ListJobsTest.open(grid, "会议安排");
        assertTrue(list instanceof MeetingActivity);
        // Formatted as yyyy-MM-dd because meetingOn matches stored dates by this prefix.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        String title = meetingOn(today);
        Host.waitFor(() -> Host.texts(list).contains(title), 20000);
        assertTrue(ListJobsTest.open(list, title) instanceof FromActivity);
        assertTrue(ListJobsTest.open(list, "预约") instanceof FromActivity);
        // The list is finished before the calendar is opened from the same grid.
        list.finish();

        Activity cal = ListJobsTest.open(grid, "会议日历");
        assertTrue(cal instanceof MeetingActivity);
        Calendar day = Calendar.getInstance();
        // Picks a neighbouring day in the same month: the day before, or the day after when today
        // is the 1st. So the 15th gives the 14th and the 1st gives the 2nd, and the calendar shows
        // the day without paging.
        day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        String other = meetingOn(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        // Clicks the calendar cell whose text is the day number.
        ListJobsTest.click(cal, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        Host.waitFor(() -> Host.texts(cal).contains(other), 20000);
        cal.finish();

        Activity flow = ListJobsTest.open(grid, "会议一览");
        assertTrue(flow instanceof MeetingFlowActivty);
        WebView web = flow.findViewById(R.id.webview);
        ListJobsTest.click(flow, "第一会议室");
        Host.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("f.room=第一会议室"), 20000);
        // The web view must load the list page under the server base held in the risen.server
        // system property.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(System.getProperty("risen.server") + "/rsmas2/web/list?"));
        ListJobsTest.click(flow, "选择月份");
        Dialog picker = ShadowDialog.getLatestDialog();
        ListJobsTest.click(picker.getWindow().getDecorView(), "确定");
        // The first seven characters of a yyyy-MM-dd date are yyyy-MM, the month the picker starts
        // on.
        String month = today.substring(0, 7);
        // The picker is confirmed unchanged, so the URL must add the current month after the room
        // filter.
        Host.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("f.room=第一会议室&date=" + month), 20000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void circlePostsLikesAndComments() throws Exception {
        Activity circle = ListJobsTest.open(ListJobsTest.open(ListJobsTest.home(), "更多应用"), "工作圈");
        assertTrue(circle instanceof WeChatCircleActivity);
        // post is the map in the server's store itself, so later changes made by the server are
        // visible through it.
        Map<String, Object> post = Host.server.store.coll("circle").get(0);
        String likes = String.valueOf(post.get("likes"));
        Host.waitFor(() -> Host.texts(circle).contains(post.get("contentTxt")), 20000);
        View row = Host.find(circle.getWindow().getDecorView(), (String) post.get("contentTxt"));
        // Climbs from the text view to the nearest ancestor that contains layout_likes, which is
        // the whole post row.
        while (row.findViewById(R.id.layout_likes) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.layout_likes).performClick();
        // Passes once the stored likes value differs from the one read before the tap.
        Host.waitFor(() -> !likes.equals(String.valueOf(post.get("likes"))), 20000);

        Host.drain(); // what the like started before the tap is not the screen the tap opens
        row.findViewById(R.id.layout_comment).performClick();
        // The comment button must open WeChatDetailActivity; the class name is the failure
        // message.
        Activity detail = Host.next(circle, 20000);
        assertTrue(detail.getClass().getSimpleName(), detail instanceof WeChatDetailActivity);
        Map<String, Object> first = ((List<Map<String, Object>>) post.get("comments")).get(0);
        Host.waitFor(() -> Host.texts(detail).contains(first.get("content")), 20000);
        detail.findViewById(R.id.iv_message).performClick();
        comment("向你学习");
        Host.waitFor(() -> Host.texts(detail).contains("向你学习"), 20000);
        // Tapping the post's text must also open its detail screen.
        assertTrue(ListJobsTest.open(circle, (String) post.get("contentTxt")) instanceof WeChatDetailActivity);
    }

    /** Types the comment into the popup the app opened and presses its send button. */
    private static void comment(String text) throws Exception {
        // Polls until a popup exists and is showing, since the app opens it after the comment
        // button's click.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 20000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.popup_live_comment_edit)).setText(text);
        popup.getContentView().findViewById(R.id.popup_live_comment_send).performClick();
    }

    /**
     * Returns the title of the first stored meeting whose date starts with the given day, and
     * fails the test when there is none.
     */
    private static String meetingOn(String date) {
        List<Map<String, Object>> rows = Host.server.store.coll("meeting");
        for (Map<String, Object> r : rows) {
            if (String.valueOf(r.get("date")).startsWith(date)) {
                return (String) r.get("meetingTitle");
            }
        }
        throw new AssertionError("no meeting on " + date);
    }
}
