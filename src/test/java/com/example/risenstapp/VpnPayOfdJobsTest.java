/*
 * Exercises the app's VPN, pay and OFD paths against the server Host starts once for the class.
 * The VSG test logs out from the settings tab, checks the started services, the cleared id and the
 * return to IndexActivity, then feeds two states to VSGService's listeners. The Sangfor test goes
 * from the welcome screen through LoginForVpnActivity to home, then again through the gesture
 * lock. The pay test checks the unpaid order and a cancelled WeChat answer; the OFD test checks
 * the licence toast. tab, click and confirm press views as a finger does and settle the app before
 * and after.
 */
package com.example.risenstapp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginForVpnActivity;
import com.example.risenstapp.activity.WelcomActivity;
import com.example.risenstapp.activity.ZalteroOFDActivity;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.wxapi.WXPayEntryActivity;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.sangfor.ssl.SangforAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torbezo.vpn.logic.CharonVpnService;
import com.torbezo.vpn.logic.VSGService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The VSG and Sangfor VPN paths, WeChat pay from a config, the OFD viewer's licence check. */
@RunWith(RobolectricTestRunner.class)
public class VpnPayOfdJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void vsgVpnCarriesTheStartToTheConfigAndTheSettingsRowLogsItOut() throws Exception {
        Activity home = Host.homeScreen("lisi", "Ls@2024");
        // The settings tab has no text to find, so it is pressed by position: index 4 is the fifth
        // child of the footer bar.
        tab(home, 4);
        click(home, "注销VPN并退出");
        // Logging out waits on the app's confirmation dialog, so its 确定 button must be pressed for
        // anything to happen.
        confirm("确定要退出登录并且清除所有缓存吗?");
        Application app = RuntimeEnvironment.getApplication();
        boolean logout = false;
        Intent service;
        // Drains every started service; |= keeps logout true after the first CharonVpnService
        // intent with the logout flag "true", whatever comes after it.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            logout |= CharonVpnService.class.getName().equals(service.getComponent().getClassName())
                    && "true".equals(service.getStringExtra("vsg_user_logout_flag"));
        }
        assertTrue(logout);
        assertTrue(home.isFinishing());
        // An empty id shows the saved user was cleared along with the logout.
        assertEquals("", MyApplication.getId());
        assertTrue(Host.next(home, 20000) instanceof IndexActivity);
        // two states sent at once (connecting, then connected) reach a listener in their order
        List<Integer> states = new ArrayList<>();
        VSGService.StateListener listener = (state, error) -> states.add(state);
        VSGService.registerListener(listener);
        // Both states are sent through ReflectionHelpers before the looper runs, so the check is
        // that the queued deliveries keep their order.
        for (int state : new int[] {VSGService.AuthState.STATE_CONNECTING, VSGService.AuthState.STATE_CONNECTED}) {
            ReflectionHelpers.callStaticMethod(VSGService.class, "stateNotify", ClassParameter.from(int.class, state), ClassParameter.from(int.class, 0));
        }
        // Runs the deliveries posted to the main looper; before this the list is still empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistered before the assert, so a failing assert leaves no listener behind for later
        // tests.
        VSGService.unregisterListener(listener);
        assertEquals(Arrays.asList(VSGService.AuthState.STATE_CONNECTING, VSGService.AuthState.STATE_CONNECTED), states);
    }

    @Test
    public void sangforVpnOpensAfterTheLoginForVpnAndAfterTheWelcomeScreensLock() throws Exception {
        // the welcome screen of the flavours that start with it: no lock, so on to LoginForVpnActivity after 2 s
        Host.deviceId();
        Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        // Moving the clock 2 s lets the welcome screen's delayed move to the login screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = Host.next(welcome, 20000);
        assertTrue(login instanceof LoginForVpnActivity);
        ((EditText) login.findViewById(R.id.edtUserName)).setText("lisi");
        ((EditText) login.findViewById(R.id.edtPassword)).setText("Ls@2024");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(Host.next(login, 20000) instanceof HomePageActivity);
        // The Sangfor session must be authenticated once the home screen is reached.
        assertEquals(SangforAuth.VPN_STATUS_AUTH_OK, SangforAuth.getInstance().vpnQueryStatus());

        // with the gesture lock on, the welcome screen asks for it (request 1), then its own Sangfor path
        // and the saved user lead to the home screen
        ShareUtils.setIsLock(login, true);
        // commit writes the pattern at once, before the next welcome screen reads the lock
        // settings.
        login.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("pattern", "03678").commit();
        welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        Activity lock = Host.next(welcome, MainActivity.class);
        LockPushJobsTest.draw(lock, LockPushJobsTest.L);
        // The lock screen's result code is handed back to the welcome screen by hand, as
        // Robolectric does not route results between activities.
        shadowOf(welcome).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), null);
        assertTrue(Host.next(welcome, 20000) instanceof HomePageActivity);
    }

    @Test
    public void wechatPayFromTheSettingsRowIsNotPaidWithoutWeChatAndACancelledPaymentShows() throws Exception {
        Activity home = Host.homeScreen("lisi", "Ls@2024");
        tab(home, 4);
        click(home, "微信支付会员年费");
        // Without WeChat the app stops at this toast, but the order was already created on the
        // server.
        Host.waitFor(() -> "请先安装微信客服端".equals(ShadowToast.getTextOfLatestToast()), 20000);
        List<Map<String, Object>> orders = Host.server.store.coll("payorder");
        // Orders are appended, so the last one is the order this click made.
        Map<String, Object> order = orders.get(orders.size() - 1);
        assertEquals("U-1002", order.get("user"));
        assertEquals("0.01", order.get("amount"));
        assertEquals("unpaid", order.get("status"));

        // WeChat answers the app's pay entry with a cancelled payment, as its app does
        PayResp resp = new PayResp();
        // A cancelled response tied to the order's prepay id, packed into extras the way the
        // WeChat SDK reads them back.
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = String.valueOf(order.get("prepayid"));
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=";
        // The intent carries the extras the WeChat SDK checks on an incoming answer (token key,
        // content, SDK version, sending package and checksum); with them WXPayEntryActivity
        // handles the response.
        Intent answer = new Intent(home, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 0x27000D41)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D41, "com.tencent.mm"));
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
        // The entry screen closes itself after showing the cancel toast.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void ofdViewerShowsItsLicenceError() throws Exception {
        Activity viewer = Robolectric.buildActivity(ZalteroOFDActivity.class,
                new Intent().putExtra("filePaths", "/sdcard/risen/doc.ofd")).setup().get();
        // The toast shows the licence check failed, while the viewer's view is still inflated.
        assertEquals("The license is invalid!", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.findViewById(R.id.ofdviewer) != null);
    }

    /** Presses the button labelled 确定 on the app's question dialog (DialogUtil) that asks this. */
    private static void confirm(String question) {
        // Only a showing DialogUtil whose views hold the question is answered; if none is found,
        // the test fails at once instead of pressing an unrelated 确定.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogUtil && d.isShowing() && Host.find(d.getWindow().getDecorView(), question) != null) {
                Host.find(d.getWindow().getDecorView(), "确定").performClick();
                return;
            }
        }
        throw new AssertionError("no question shown");
    }

    /** Presses a tab of the home screen's bottom bar (the settings tab shows an icon only). */
    static void tab(Activity home, int index) throws Exception {
        Host.settle(home);
        ((ViewGroup) ReflectionHelpers.getField(home, "llFootView")).getChildAt(index).performClick();
        // Settling again lets the chosen tab's content load before the caller looks for texts.
        Host.settle(home);
    }

    /** Clicks the shown view with this text (or the nearest clickable one holding it), as a finger does, and lets the app run. */
    static void click(Activity activity, String text) throws Exception {
        Host.settle(activity);
        View view = Host.find(activity.getWindow().getDecorView(), text);
        // The text is often inside a row that takes the clicks, so parents are climbed until one
        // is clickable; at the root, the click goes to the last view reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle(activity);
    }
}
