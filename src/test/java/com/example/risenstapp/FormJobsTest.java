package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.risenstapp.activity.FromActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Forms (GUIDE job 9): FromActivity with CustomXmlListView reached from the home screen's grid. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    /** A notice opened from its list shows the record; the edited title is saved through the tool bar and the list shows it. */
    @Test
    public void noticeFormShowsTheRecordAndSavesThroughTheToolsBar() throws Exception {
        ShadowLog.stream = System.out;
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

    private static Activity home() throws Exception {
        Activity home = Host.home("zhangsan", "Zs@2024");
        Host.waitFor(() -> texts(home).contains("发布通知"), 20000);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen started before a person taps anything
        }
        return home;
    }

    /** As the system does when the screen above finishes: the screen below is paused and resumed. */
    private static void back(Activity to) {
        android.app.Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(to);
        in.callActivityOnResume(to);
    }

    /** Taps what shows the text, as a person does, and starts the screen the app opens. */
    private static Activity open(Activity from, String text) throws Exception {
        tap(from, text);
        return Host.next(from, 20000);
    }

    /** Taps the view that shows the text: a list or grid item, or the nearest clickable view around it. */
    private static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("nothing shows " + text + " in " + texts(activity));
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
    private static EditText edit(Activity form, String id) {
        View row = form.getWindow().getDecorView().findViewWithTag(id);
        return (EditText) row.findViewById(R.id.tvContent);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        return Host.texts(activity);
    }
}
