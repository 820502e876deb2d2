package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.activity.AppCenterActivityTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** App centre (LT_APP_001 with DownloadApp, and the AppCenterActivityTest screen with DownloadService). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppCenterJobsTest {
    private static final String PKG = "com.example.approve";

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void installsAnAppWithProgressTellsTheServerAndRemovesIt() throws Exception {
        Activity center = Host.next(tap(home(), "应用中心"));
        assertTrue(center instanceof AppCenterActivity);
        Host.waitFor(() -> "安装".equals(button(center, 0, R.id.btOperation)), 20000);
        List<String> seen = watch(center, 0);
        click(center, 0, R.id.btOperation);
        busyUntil(() -> "完成".equals(button(center, 0, R.id.btOperation)));
        assertTrue(seen.toString(), seen.stream().anyMatch(t -> t.matches("[1-9][0-9]?%")));
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(40298, new File(install.getData().getPath()).length());

        // the host installs the package and announces it; the package receiver makes the "done" call
        installPackage(1);
        announce(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        Host.waitFor(() -> "删除".equals(button(center, 0, R.id.btOperation)), 20000);
        assertEquals("更新", button(center, 0, R.id.btUpdate));
        assertTrue(apps().contains("app-1"));

        click(center, 0, R.id.btOperation);
        Intent delete = started(Intent.ACTION_DELETE);
        assertEquals("package:" + PKG, delete.getDataString());
        Host.waitFor(() -> "安装".equals(button(center, 0, R.id.btOperation)), 20000);
        assertTrue(!apps().contains("app-1"));
    }

    @Test
    public void opensAnInstalledAppWithTheUser() throws Exception {
        installPackage(3);
        Activity more = Host.next(tap(home(), "更多应用"));
        Host.settle(more);
        tap(more, "打开审批");
        Intent open = started(Intent.ACTION_MAIN);
        assertEquals(PKG, open.getComponent().getPackageName());
        assertEquals("zhangsan", open.getStringExtra("userName"));
        assertEquals("Zs@2024", open.getStringExtra("passWord"));
    }

    @Test
    public void downloadScreenShowsTheStatusOfItsService() throws Exception {
        Activity center = Host.next(tap(home(), "应用中心"));
        Intent intent = new Intent(center.getIntent()).setClass(center, AppCenterActivityTest.class);
        Activity screen = Host.start(intent);
        Host.waitFor(() -> "安装".equals(button(screen, 2, R.id.btOperation)), 20000);
        List<String> seen = watch(screen, 2);
        click(screen, 2, R.id.btOperation);
        Host.waitFor(() -> "删除".equals(button(screen, 2, R.id.btOperation)), 20000);
        assertTrue(seen.toString(), seen.stream().anyMatch(t -> t.matches("[1-9][0-9]?%")));
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("数据看板.apk"));
    }

    /** The screens this test started are closed as the system closes them (the home tab's timers stop). */
    @After
    public void close() {
        Host.closeAll();
    }

    static Activity home() throws Exception {
        Activity home = Host.homeScreen("zhangsan", "Zs@2024");
        Host.settle(home);
        Host.drain(); // what the start left queued is not this job's
        return home;
    }

    /**
     * Runs the main looper. DownloadApp sends its ordered broadcasts from its own thread, and Robolectric sets each
     * one's pending result on the sending thread: when the next is sent before the last is delivered, the receiver's
     * onReceive runs for both and Robolectric then finishes one pending result twice ("Broadcast already finished").
     * That bookkeeping error of the host is passed over; a phone delivers ordered broadcasts one after another.
     */
    private static void busyUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (IllegalStateException e) {
                assertEquals("Broadcast already finished", e.getMessage());
            }
        }
    }

    /** What the row's button shows, each text in turn. */
    private static List<String> watch(Activity activity, int row) {
        List<String> seen = new ArrayList<>();
        TextView b = ((ListView) activity.findViewById(R.id.xlv_apps)).getChildAt(row).findViewById(R.id.btOperation);
        b.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        return seen;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> apps() {
        Object apps = Host.server.store.userBy("id", "zhangsan").get("apps");
        return apps instanceof List ? (List<Object>) apps : new ArrayList<>();
    }

    /** As the system's installer: the package with its launcher screen. */
    private static void installPackage(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * As the system announces a package: to the receivers the manifest declares for it (Robolectric's own
     * broadcasts give manifest receivers their actions only, not their data scheme).
     */
    private static void announce(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver r = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        r.onReceive(app, intent);
    }

    /** The next screen the app asked the system for with this action (others the start left queued are passed over). */
    static Intent started(String action) throws Exception {
        Intent[] out = new Intent[1];
        Host.waitFor(() -> (out[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && String.valueOf(action).equals(String.valueOf(out[0].getAction())), 20000);
        return out[0];
    }

    private static String button(Activity activity, int row, int id) {
        ListView lv = activity.findViewById(R.id.xlv_apps);
        View item = lv.getChildAt(row);
        View b = item == null ? null : item.findViewById(id);
        return b == null || b.getVisibility() != View.VISIBLE ? null : ((Button) b).getText().toString();
    }

    private static void click(Activity activity, int row, int id) {
        ((ListView) activity.findViewById(R.id.xlv_apps)).getChildAt(row).findViewById(id).performClick();
    }

    /** Taps the view that shows the text, as a person does: the item of its list or grid, or the view itself. */
    static Activity tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
        return activity;
    }

    static void tap(View root, String text) throws Exception {
        View[] found = new View[1];
        Host.waitFor(() -> (found[0] = Host.find(root, text)) != null, 20000);
        View v = found[0];
        View child = v;
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                return;
            }
            child = (View) p;
        }
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        throw new AssertionError("not tappable: " + text);
    }
}
