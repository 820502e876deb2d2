/*
 * Exercises the gesture lock, the fingerprint check and push handling under Robolectric, signing
 * in through Host and then driving screens with made-up touches and broadcasts. The gesture tests
 * set a pattern either through the profile screen's switch or straight into shared preferences.
 * They then check the lock asked on a fresh launch or when the app comes back from the background,
 * with draw() turning cell numbers into touch events. The fingerprint test makes
 * ShadowFingerprintManager succeed or report an error. The push test sends each service's
 * registration broadcast and checks the channel id that results, then a message and its click.
 */
package com.example.risenstapp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.TransitionActivity;
import com.lorvinia.gesturelock.unlock.FristActivity;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The gesture lock and the fingerprint at the start and on return; push registration, messages and clicks. */
@RunWith(RobolectricTestRunner.class)
public class LockPushJobsTest {
    /**
     * draw() puts cell n at column n%3 and row n/3, so 0, 3, 6, 7, 8 runs down the left column and
     * then along the bottom row. The same digits are written as the stored pattern "03678" in the
     * return test.
     */
    static final int[] L = {0, 3, 6, 7, 8};
    /**
     * The top row of three cells, which does not match L.
     */
    private static final int[] WRONG = {0, 1, 2};

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void gestureLockIsSetOnTheProfileThenAskedAtTheStart() throws Exception {
        Activity home = Host.homeScreen("lisi", "Ls@2024");
        // the profile screen as the contact list opens it; its switch turns the lock on
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(home, PersonalInfoActivity.class).putExtra("Uuid", "U-1002")).setup().get();
        // Turning the switch on starts the pattern-setting screen.
        info.findViewById(R.id.wiperSwitch).performClick();
        Activity set = Host.next(info, 20000);
        assertTrue(set instanceof MainActivity);
        draw(set, L);
        // The first drawing only asks for the pattern again; the second, matching drawing saves it
        // and closes the screen.
        assertEquals("请再次绘制手势密码", title(set));
        draw(set, L);
        assertTrue(ShareUtils.getIsLock(set));
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());

        // the next start asks for the pattern and waits for it (no reconnect behind the lock)
        Activity index = Host.launch();
        Activity lock = Host.next(index, MainActivity.class);
        assertEquals("请输入手势密码", title(lock));
        // The six idle seconds show that the launch screen starts nothing while the lock is
        // waiting.
        idle(6000);
        assertNull(shadowOf(index).peekNextStartedActivity());
        draw(lock, WRONG);
        // One wrong try leaves four more.
        assertEquals("密码输入错误，还可以输入4次", title(lock));
        assertFalse(lock.isFinishing());
        draw(lock, L);
        assertTrue(lock.isFinishing());
        // The lock screen's result code is handed to the launch screen with receiveResult, and
        // only then must the home screen open.
        shadowOf(index).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), null);
        Host.next(index, HomePageActivity.class);
    }

    @Test
    public void gestureLockOnReturnRefusesFiveWrongPatternsAndFristActivityClearsIt() throws Exception {
        Activity login = Host.signIn(Host.loginScreen(), "lisi", "Ls@2024");
        ActivityController<? extends Activity> home = Host.controller(Host.next(login, HomePageActivity.class));
        ShareUtils.setIsLock(home.get(), true);
        // The pattern is written straight into the "lock" preferences, using the same cells as L.
        home.get().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("pattern", "03678").commit();
        // the app goes to the background and comes back: the lock is asked with request 32
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                home.get().getPackageName(), 1, null);
        // The shadow ActivityManager reports the app's process as background, so stopping the home
        // screen marks the app as held.
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        ActivityManager am = (ActivityManager) home.get().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        home.pause().stop();
        assertTrue(MyApplication.ishold);
        home.restart().start().resume();
        Activity lock = Host.next(home.get(), MainActivity.class);
        for (int i = 0; i < 5; i++) {
            draw(lock, WRONG);
        }
        assertTrue(lock.isFinishing());
        // Result code 0 is Activity.RESULT_CANCELED. Passing it back must finish the home screen
        // and clear the stored id.
        assertEquals(0, shadowOf(lock).getResultCode());
        shadowOf(home.get()).receiveResult(lock.getIntent(), 0, null);
        assertTrue(home.get().isFinishing());
        assertEquals("", MyApplication.getId());

        Activity reset = Robolectric.buildActivity(FristActivity.class).setup().get();
        // This button on the reset screen turns the gesture lock off.
        reset.findViewById(R.id.replse).performClick();
        assertFalse(ShareUtils.getIsLock(reset));
    }

    @Test
    public void fingerprintAtTheStartGoesOnWhenTheHostAcceptsAndToTheLoginOnAnError() throws Exception {
        Host.homeScreen("lisi", "Ls@2024");
        Context app = RuntimeEnvironment.getApplication();
        // The platform reports fingerprint support, detected hardware and one enrolled print, so
        // launching shows the fingerprint dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fm = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ShareUtils.setIsFingerprintLock(app, true);
        Activity index = Host.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        sensor.authenticationSucceeds();
        Host.next(index, HomePageActivity.class);
        assertFalse(dialog.isShowing());

        // the host's fingerprint service gives up (too many tries): no gesture lock, so on to the login screen
        index = Host.launch();
        // The shadow keeps the callback of the pending authentication in a static field, read here
        // by reflection so an error can be delivered to the second launch.
        FingerprintManager.AuthenticationCallback callback =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "尝试次数过多，请稍后再试");
        assertEquals("尝试次数过多，请稍后再试", ShadowToast.getTextOfLatestToast());
        Host.next(index, LoginActivity.class);
        // Sets a static flag that stays set for later code in the same process.
        MyApplication.isShowPassword = true;
    }

    @Test
    public void pushRegistrationGoesWithTheLoginAndAClickedMessageOpensThePushedForm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity login = Host.loginScreen();
        // each push service's registration id becomes the channel id; a failed bind keeps it
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "bind")
                .putExtra("error_code", 0).putExtra("channel_id", "bd-channel-7"));
        Host.waitFor(() -> "bd-channel-7".equals(MyApplication.CHANNELID), 20000);
        // A bind with a nonzero error code. No wait follows it, and the next registration replaces
        // the id anyway.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "bind")
                .putExtra("error_code", 10001).putExtra("channel_id", "bd-channel-8"));
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setCommandArguments(Collections.singletonList("mi-reg-9"));
        register.setResultCode(0);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", register));
        Host.waitFor(() -> "mi-reg-9".equals(MyApplication.CHANNELID), 20000);
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token-42"));
        Host.waitFor(() -> "hw-token-42".equals(MyApplication.CHANNELID), 20000);
        Host.next(Host.signIn(login, "lisi", "Ls@2024"), HomePageActivity.class);
        // The last registration wins, so the Huawei token is the id sent with the login and saved
        // as the user's pushid.
        assertEquals("hw-token-42", Host.server.store.userBy("id", "lisi").get("pushid"));

        // a pass-through message shows a notification and sets the badge
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data",
                "{\"title\":\"新的通知\",\"content\":\"请查收春节安排\",\"badge\":\"3\"}".getBytes("UTF-8")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1, 20000);
        assertEquals("新的通知", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        boolean badge = false;
        // Scans every broadcast the application sent for a badge update whose count is 3, the
        // badge value in the message.
        for (Intent b : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            badge |= "android.intent.action.BADGE_COUNT_UPDATE".equals(b.getAction()) && b.getIntExtra("badge_count", 0) == 3;
        }
        assertTrue(badge);

        // its click opens the pushed form with the record's data
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("event_type", "NOTIFICATION_OPENED")
                .putExtra("pushMsg", "[{\"vduuid\":\"push_form\",\"vdtitle\":\"通知\",\"vdurl\":\""
                        + MyApplication.STRURL + "/rsmas2/ds/get?coll=notice&recId=notice-025\"}]"));
        // The click must open the transition screen first, and the pushed form is started from
        // there.
        Activity transition = Host.next(login, TransitionActivity.class);
        Activity form = Host.next(transition, PushFromActivity.class);
        assertTrue(Host.settle(form).contains("关于做好春节期间安全生产工作的通知"));
    }

    /** Draws the pattern on the lock screen's nine dots as a finger does: down, through the dots, up. */
    static void draw(Activity lock, int... cells) throws Exception {
        View view = lock.findViewById(R.id.lpv_lock);
        // Each cell is a third of the shorter side, and a touch lands at the cell's centre. For a
        // 300 px view, cell 7 is column 1, row 2, giving x=150 and y=250.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length+1 times: the first index is the down, the middle ones are
        // moves, and the extra last index repeats the final cell for the up.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, size * (cell % 3 + 0.5f), size * (cell / 3 + 0.5f), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Settling lets the lock screen finish its response before the caller reads the title or
        // the result.
        Host.settle(lock);
    }

    private static String title(Activity lock) {
        return ((TextView) lock.findViewById(R.id.title_text)).getText().toString();
    }

    private static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each 100 ms step gives Host.waitFor a turn with a condition that is already true, so
            // work that is due can run while wall time passes.
            Host.waitFor(() -> true, 100);
            Thread.sleep(100);
        }
    }
}
