package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.risenstapp.activity.HomePageActivity;
import com.lorvinia.gesturelock.unlock.FristActivity;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 22 and 23: the gesture lock and the fingerprint at the start and on return; push registration, messages and clicks. */
@RunWith(RobolectricTestRunner.class)
public class LockPushJobsTest {
    private static final int[] L = {0, 3, 6, 7, 8};
    private static final int[] WRONG = {0, 1, 2};

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void gestureLockIsSetOnTheProfileThenAskedAtTheStart() throws Exception {
        ActivityController<? extends Activity> start = launch();
        Activity home = Host.next(Host.signIn(Host.next(start.get(), 20000), "zhangsan", "Zs@2024"), 20000);
        start.destroy();
        // the profile screen as the contact list opens it; its switch turns the lock on
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(home, PersonalInfoActivity.class).putExtra("Uuid", "U-1001")).setup().get();
        info.findViewById(R.id.wiperSwitch).performClick();
        Activity set = Host.next(info, 20000);
        assertTrue(set instanceof MainActivity);
        draw(set, L);
        assertEquals("请再次绘制手势密码", title(set));
        draw(set, L);
        assertTrue(ShareUtils.getIsLock(set));
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());

        // the next start asks for the pattern and waits for it (no reconnect behind the lock)
        while (shadowOf(set).getNextStartedActivity() != null) {
            // screens started before this start (all activities share the host's list)
        }
        Activity index = Host.launch();
        Intent ask = started(index);
        Activity lock = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
        assertEquals("请输入手势密码", title(lock));
        idle(6000);
        assertNull(shadowOf(index).peekNextStartedActivity());
        draw(lock, WRONG);
        assertEquals("密码输入错误，还可以输入4次", title(lock));
        assertFalse(lock.isFinishing());
        draw(lock, L);
        assertTrue(lock.isFinishing());
        shadowOf(index).receiveResult(ask, shadowOf(lock).getResultCode(), null);
        assertTrue(Host.next(index, 20000) instanceof HomePageActivity);
    }

    @Test
    public void gestureLockOnReturnRefusesFiveWrongPatternsAndFristActivityClearsIt() throws Exception {
        Activity login = Host.signIn(Host.toLogin(), "zhangsan", "Zs@2024");
        ActivityController<? extends Activity> home = controller(started(login));
        ShareUtils.setIsLock(home.get(), true);
        home.get().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("pattern", "03678").commit();
        // the app goes to the background and comes back: the lock is asked with request 32
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                home.get().getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) home.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        home.pause().stop();
        assertTrue(MyApplication.ishold);
        home.restart().start().resume();
        Intent ask = started(home.get());
        Activity lock = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
        for (int i = 0; i < 5; i++) {
            draw(lock, WRONG);
        }
        assertTrue(lock.isFinishing());
        assertEquals(0, shadowOf(lock).getResultCode());
        shadowOf(home.get()).receiveResult(ask, 0, null);
        assertTrue(home.get().isFinishing());
        assertEquals("", MyApplication.getId());

        Activity reset = Robolectric.buildActivity(FristActivity.class).setup().get();
        reset.findViewById(R.id.replse).performClick();
        assertFalse(ShareUtils.getIsLock(reset));
    }

    /** Draws the pattern on the lock screen's nine dots as a finger does: down, through the dots, up. */
    private static void draw(Activity lock, int... cells) throws Exception {
        View view = lock.findViewById(R.id.lpv_lock);
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, size * (cell % 3 + 0.5f), size * (cell / 3 + 0.5f), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        Host.settle(lock);
    }

    private static String title(Activity lock) {
        return ((TextView) lock.findViewById(R.id.title_text)).getText().toString();
    }

    private static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Host.waitFor(() -> true, 100);
            Thread.sleep(100);
        }
    }

    /** The launcher starts the app (as Host.launch), keeping the controller so that the finished start screen is destroyed as the system does. */
    private static ActivityController<? extends Activity> launch() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return controller(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The intent of the activity that the given one starts next. */
    private static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
