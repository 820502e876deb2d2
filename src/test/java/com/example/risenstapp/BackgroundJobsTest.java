/*
 * Robolectric tests that drive the running app against one local server, started once for the
 * class by Host, and check the side effects of its background work. Those effects are entries in
 * the server's log store, broadcasts, toasts, files and static fields. Each test opens a signed-in
 * screen through Host, then feeds a system shadow: the Bluetooth LE scan callback, the Wi-Fi
 * manager and its broadcasts, the ActivityManager process list, or an uncaught thread exception.
 * Virtual time on the main looper is advanced where the app waits on timers, and Host.waitFor
 * polls for results that arrive from other threads. The log helper reads the newest entry of one
 * kind from the shared store under its lock.
 */
package com.example.risenstapp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.example.risenstapp.activity.CalendarActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.PadHomeActivity;
import com.example.risenstapp.utils.UtilPath;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.model.ActAndXiHUOrg;
import com.lorvinia.util.DBGetData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The iBeacon service, the phone book database, the Wi-Fi portal join, the crash and usage logs, the calendar and pad screens, the battery receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server and its store are static and shared, so log entries written by earlier tests
        // in the run stay visible to later ones.
        Host.startServer();
    }

    @Test
    public void beaconsTheHostSeesAreSignedInAndTheHomeScreenIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The BLE feature flag is set before the home screen opens, so any feature check made
        // while it starts sees BLE as present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Host.homeScreen("wangwu", "Ww@2024");
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getSingleLeScanCallback below needs exactly one registered callback, so this waits until
        // the scan has started and only one is listening.
        Host.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().size() == 1, 20000);
        // the host's Bluetooth sees the office hall's beacon (an iBeacon advertisement)
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        // The 9-byte head fills offsets 0 to 8; the rest of the 30-byte record stays zero except
        // the two bytes set next.
        System.arraycopy(head, 0, record, 0, head.length);
        record[26] = 2;
        record[28] = 7;
        // The record is delivered as if heard at an RSSI of -60 from that device address.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("19:18:FC:03:E0:69"), -60, record);
        // the scan window ends after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The server is reached from a background thread, so the entry is polled for rather than
        // read at once.
        Host.waitFor(() -> log("beacon") != null, 20000);
        assertEquals("市政府一楼大厅", log("beacon").get("place"));
        assertEquals("U-1003", log("beacon").get("user"));
        // Any broadcast with the action "update" counts, wherever it sits in the list of intents
        // the application has sent.
        Host.waitFor(() -> {
            for (Intent b : shadowOf(app).getBroadcastIntents()) {
                if ("update".equals(b.getAction())) {
                    return true;
                }
            }
            return false;
        }, 20000);
    }

    @Test
    public void thePhoneBookDatabaseIsCopiedFromTheAppAndRead() throws Exception {
        Activity home = Host.homeScreen("lisi", "Ls@2024");
        File db = new File(UtilPath.DATABASE_PATH, UtilPath.DATABASE_FILENAME);
        // The copy runs in the background after the home screen opens, so the test waits for the
        // file before reading from it.
        Host.waitFor(db::exists, 20000);
        // a chat screen opened afterwards reads a department from it
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(home, PersonalInfoActivity.class).putExtra("Uuid", "U-1002")).setup().get();
        List<String> names = new ArrayList<>();
        // The handler runs on the main looper and expects msg.obj to be a list of ActAndXiHUOrg
        // rows; it collects each row's name.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                for (Object o : (List<?>) msg.obj) {
                    names.add(((ActAndXiHUOrg) o).getCractName());
                }
            }
        };
        // The query's last argument is the opened screen, so PersonalInfoActivity must be a
        // TCComActivity or this cast throws.
        DBGetData.getLocationData("", "ORG-11", handler, (TCComActivity) info);
        Host.waitFor(() -> !names.isEmpty(), 20000);
        // Row order from the query is not fixed, so the names are sorted before comparing their
        // list text.
        Collections.sort(names);
        assertEquals("[张三, 李四]", names.toString());
    }

    @Test
    public void theOfficeWifiRowJoinsThroughTheHostAndSignsInAtThePortal() throws Exception {
        Activity home = Host.homeScreen("lisi", "Ls@2024");
        VpnPayOfdJobsTest.tab(home, 4);
        VpnPayOfdJobsTest.click(home, "连接办公Wi-Fi");
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        boolean added = false;
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
            // WifiConfiguration keeps a plain-text SSID wrapped in double quotes, so the match
            // includes them.
            added |= "\"RisenOffice\"".equals(c.SSID);
        }
        assertTrue(added);
        // the host joins the network: its connection info and the connected broadcasts
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("RisenOffice");
        shadowOf(wifi).setConnectionInfo(joined);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // setExtraInfo is not public on NetworkInfo, so it is called by reflection; the value is
        // the quoted SSID, matching the configured network.
        ReflectionHelpers.callInstanceMethod(connected, "setExtraInfo",
                ReflectionHelpers.ClassParameter.from(String.class, "\"RisenOffice\""));
        // The same connected broadcast goes out twice, and the main looper is drained after each
        // send so its receivers run before the next one.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two seconds of virtual time let delayed work after the connect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(() -> "认证成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("U-1002", log("wifi").get("user"));
    }

    @Test
    public void crashesAreCaughtAndTheUsageLogGoesOutWhenTheAppIsInTheBackground() throws Exception {
        // The exception is left uncaught so it reaches the default uncaught-exception handler;
        // join returns only after that handler has run on the dying thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("配置读取失败");
        });
        worker.start();
        worker.join();
        boolean caught = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("全局异常捕捉")) {
            caught |= item.msg.contains("配置读取失败");
        }
        assertTrue(caught);

        // the flavours with a log server (JC has none) send the apps used when the app goes to the background
        String logUrl = MyApplication.LOGURL;
        // The log address is swapped for the server's usage endpoint and put back in finally, so
        // later tests see the old value.
        MyApplication.LOGURL = MyApplication.STRURL + "/rsmas2/log/usage";
        try {
            Activity login = Host.signIn(Host.loginScreen(), "zhangsan", "Zs@2024");
            ActivityController<? extends Activity> home = Host.controller(Host.next(login, HomePageActivity.class));
            Host.settle(home.get());
            GridView grid = find(home.get().getWindow().getDecorView());
            // Clicking position 0 opens the first app in the grid; the usage entry is expected to
            // name it as "notice".
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            // The process list reports this app's own package at background importance, pid 1, so
            // the app finds itself in the background when the screen stops.
            ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
            proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
            home.pause().stop();
            Host.waitFor(() -> log("usage") != null, 20000);
            assertEquals("notice", log("usage").get("appid"));
            assertEquals("zhangsan", log("usage").get("userid"));
            home.destroy();
        } finally {
            MyApplication.LOGURL = logUrl;
            // ishold is a static flag, so it is cleared here to keep it from leaking into other
            // tests.
            MyApplication.ishold = false;
        }
    }

    @Test
    public void theCalendarShowsTodayAndThePadScreenLoadsTheHomeData() throws Exception {
        // the calendar and pad screens (declared, opened by no code) in the running app
        Activity calendar = Robolectric.buildActivity(CalendarActivity.class,
                new Intent().putExtra("model", "{\"viewDesign\":{\"body\":{}}}")).setup().get();
        // Calendar.MONTH counts from 0, hence the +1, and no part is zero-padded; month 2 and day
        // 5 give "-3-5" at the end of the expected text.
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), Host.text(calendar, R.id.tv_curDay));
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH),
                Host.text(calendar, R.id.tv_curDate));
        // the pad screen, given the home config as the start gives it to the home screen, loads the home data
        Activity home = Host.homeScreen("zhangsan", "Zs@2024");
        // All extras from the home screen's start intent are copied onto the pad screen's intent.
        Host.start(new Intent(home, PadHomeActivity.class).putExtras(home.getIntent()));
        Host.waitFor(() -> PadHomeActivity.indexDataModel != null, 20000);
        // Both screens keep their model in static fields, so these are the values from this run's
        // last load.
        assertEquals(HomePageActivity.model.id, PadHomeActivity.model.id);
        assertTrue(PadHomeActivity.indexDataModel.data.size() > 0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The latest entry of this kind in the server stand-in's log. */
    private static Map<String, Object> log(String kind) {
        // The store is locked because server threads append to its log list; walking backwards
        // returns the newest match, or null if none exists.
        synchronized (Host.server.store) {
            for (int i = Host.server.store.logs.size() - 1; i >= 0; i--) {
                if (kind.equals(Host.server.store.logs.get(i).get("kind"))) {
                    return Host.server.store.logs.get(i);
                }
            }
        }
        return null;
    }

    /**
     * A depth-first, pre-order walk that returns the first GridView found that is shown (it and
     * all its ancestors visible), or null when there is none.
     */
    private static GridView find(android.view.View view) {
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView g = find(((android.view.ViewGroup) view).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }
}
