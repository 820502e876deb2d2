package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ThematicFragment pages its list; AmapLocationUtil keeps the host's GPS fix. */
@RunWith(RobolectricTestRunner.class)
public class ThematicLocationJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @After
    public void close() {
        Host.closeAll();
    }

    @Test
    public void thematicTabLoadsTheNextPageAtTheEndOfItsList() throws Exception {
        Activity home = HomeJobsTest.home("wangwu", "Ww@2024");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.lv_content);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 10, 20000); // page 1: rows=10 of the 11 topics
        assertTrue(Host.texts(home).contains("垃圾分类宣传周"));
        assertFalse(Host.texts(home).contains("节约用水宣传月"));
        // the finger drags to the end of page 1 and lets go: page 2 is asked for and shown below page 1
        for (int i = 0; i < 5 && !Host.texts(home).contains("节约用水宣传月"); i++) {
            drag(list);
            Host.settle(home);
        }
        assertTrue(Host.texts(home).contains("节约用水宣传月"));
        assertEquals(11, ((com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter) list.getAdapter())
                .getInnerAdapter().getItemCount());
        // page 2 was short: the next drag to the end says there is no more and asks for nothing
        drag(list);
        Host.waitFor(() -> Host.texts(home).contains("没有更多了"), 20000);
        assertEquals(11, ((com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter) list.getAdapter())
                .getInnerAdapter().getItemCount());
        // the user leaves the app and comes back: page 1 is shown again, in place of the list
        Host.controller(home).pause().stop().restart().start().resume();
        RecyclerView.Adapter<?> items = ((com.example.risenstapp.recyclerview.HeaderAndFooterRecyclerViewAdapter) list.getAdapter())
                .getInnerAdapter();
        Host.waitFor(() -> items.getItemCount() != 11, 20000);
        assertEquals(10, items.getItemCount());
    }

    /**
     * The home screen's AmapLocationUtil takes the host's GPS fix into MyApplication. AMap fills a GPS fix's address
     * only by its cloud's reverse geocoding, so the fix has none here: as the code's rule says, a fix without an address
     * is not stored into the user info and sends no partial-refresh broadcast ("RSUIViewVD_ID").
     */
    @Test
    public void aGpsFixWithoutAnAddressIsKeptInMemoryOnly() throws Exception {
        Activity home = HomeJobsTest.home("zhangsan", "Zs@2024");
        PickerMapJobsTest.fixUntil(120.1489, 30.2900, () -> !MyApplication.LATITUDE.isEmpty());
        assertEquals(30.2877, Double.parseDouble(MyApplication.LATITUDE), 0.001); // AMap's GCJ-02 of the fix
        assertEquals("", MyApplication.ADDRESS);
        assertEquals("120.153576", MyApplication.getUserInfoValue("longitude")); // as the server gave it
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse("RSUIViewVD_ID".equals(sent.getAction()));
        }
        assertTrue(Host.texts(home).contains("张三"));
    }

    /** A finger drags the list up, slowly, and lets go. */
    private static void drag(View list) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - 100 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, y - 3000, 0));
        Host.waitFor(() -> true, 100);
    }
}
