/*
 * Robolectric tests that drive the app's server settings, sign-in, register, password and
 * own-details screens by typing into their real views, tapping buttons and waiting for the toast,
 * dialog or next screen each step brings. A stub server started once for the class answers their
 * requests. Each test checks the app's static state in MyApplication, its shared preferences and
 * the server's user store. Tests that change a stored user restore that record in a finally block,
 * because the store is shared by every test in the class. Screens still open are closed after each
 * test.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.risenstapp.activity.A_DebugActivity;
import com.example.risenstapp.activity.ChangeInfoActivity;
import com.example.risenstapp.activity.ChangePasswordActivity;
import com.example.risenstapp.activity.ForgetPasswordActivity;
import com.example.risenstapp.activity.GridViewActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.LoginActivity2;
import com.example.risenstapp.activity.LoginActivity3;
import com.example.risenstapp.activity.LoginForVpnActivity;
import com.example.risenstapp.activity.RegisterActivity;
import com.example.risenstapp.activity.RegisterActivity2;
import com.example.risenstapp.activity.SetPasswordActivity;
import com.example.risenstapp.activity.WelcomActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import stubserver.StubServer;

/** The server settings screen, the sign-in screens, register, passwords and own phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * One server serves the whole class, so a user record changed by one test is still changed in
     * the next unless that test puts it back.
     */
    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void debugScreenPointsTheStartAtTheAddressesTyped() throws Exception {
        // A second server on port 0 takes any free port and serves the same data. A session found
        // on it can only come from the addresses typed on the settings screen, not from the shared
        // server.
        StubServer other = StubServer.start(0, new File("stubs/server/data"));
        try {
            // The base of every address typed below, built from the port this second server was
            // actually given.
            String at = "http://127.0.0.1:" + other.port();
            Host.deviceId();
            Activity debug = Host.start(new Intent(RuntimeEnvironment.getApplication(), A_DebugActivity.class));
            typeAddresses(debug, at);
            type(debug, R.id.edtVpn, "127.0.0.1");
            type(debug, R.id.edtProt, "443");
            type(debug, R.id.edtVpnUserName, "vpnuser");
            type(debug, R.id.edtVpnPWD, "vpnpass");
            // The link button takes all the fields typed above, and the start screen is expected
            // to follow.
            debug.findViewById(R.id.btnLink).performClick();
            Activity index = Host.next(debug, IndexActivity.class);
            // a volume key on the splash does not close it (asked at once: the app finishes it on its own later)
            index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            // The finishing check runs right after the key event, before the splash's own delayed
            // close can make it true.
            assertFalse(index.isFinishing());
            Activity home = Host.next(Host.signIn(Host.next(index, LoginActivity.class), "zhangsan", "Zs@2024"), HomePageActivity.class);
            // The session on the second server proves the sign-in request went to the typed login
            // address.
            assertTrue(other.hasSession("U-1001"));

            Activity again = Host.start(new Intent(RuntimeEnvironment.getApplication(), A_DebugActivity.class));
            // A fresh settings screen shows the login address saved by the first link, read back
            // from storage.
            assertEquals(at + "/rsmas2/mdm/login", Host.text(again, R.id.edtLOGIN));
            again.findViewById(R.id.btnClear).performClick();
            assertEquals("", Host.text(again, R.id.edtLOGIN));
            // Clearing must also drop the LOGIN key from the DebugInfo preferences, not just empty
            // the field.
            assertFalse(again.getSharedPreferences("DebugInfo", Context.MODE_PRIVATE).contains("LOGIN"));

            // a server without a VPN: its four fields left empty, the start goes on as before
            typeAddresses(again, at);
            again.findViewById(R.id.btnLink).performClick();
            Activity noVpn = Host.next(again, IndexActivity.class);
            Host.next(Host.signIn(Host.next(noVpn, LoginActivity.class), "lisi", "Ls@2024"), HomePageActivity.class);
            assertTrue(other.hasSession("U-1002"));
            // With the VPN fields left empty, the expected values are an empty VPN address and a
            // port of 443.
            assertEquals("", MyApplication.VPN_IP);
            assertEquals(443, MyApplication.VPN_PORT);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the extra server holding
            // its port.
            other.stop();
        }
    }

    @Test
    public void signInSavesTheUserAndSendsThePushId() throws Exception {
        Activity login = Host.loginScreen();
        // The broadcast copies a successful bind answer from the push service: error code 0 and a
        // channel id.
        Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", "bind")
                .putExtra("error_code", 0).putExtra("channel_id", "channel-4711");
        // Setting the package keeps delivery to the app's own receivers.
        bind.setPackage(login.getPackageName());
        login.sendBroadcast(bind);
        try {
            // Sign-in waits up to 20000 ms until the receiver has stored the channel id, so the
            // login request can carry it.
            Host.waitFor(() -> "channel-4711".equals(MyApplication.CHANNELID), 20000);
            Activity home = Host.next(Host.signIn(login, "zhangsan", "Zs@2024"), HomePageActivity.class);
            assertEquals("U-1001", MyApplication.getUuid());
            assertEquals("zhangsan", userInfo("userName"));
            // The stored user's pushid shows the channel id reached the server along with the
            // sign-in.
            assertEquals("channel-4711", Host.server.store.userBy("id", "zhangsan").get("pushid"));
            assertTrue(broadcastSent("loginsuccess"));
        } finally {
            // Cleared in finally, so tests after this one start with no channel id.
            MyApplication.CHANNELID = "";
        }
    }

    @Test
    public void eachLoginAnswerLeadsWhereTheCodeSendsIt() throws Exception {
        Activity login = Host.loginScreen();
        // Each case resets the toasts first, so a toast left from the case before cannot satisfy
        // the wait.
        signInToast(login, "", "x", "请输入用户名");
        signInToast(login, "zhangsan", "", "请输入密码");
        signInToast(login, "zhouba", "Zb@2024", "此用户已被禁用");
        signInToast(login, "13800000099", "x", "用户手机不存在");
        signInToast(login, "13800000009", "x", "重复用户名");

        // the SMS step: the code field comes up, a wrong code is refused, the one sent signs in
        signInToast(login, "sunqi", "Sq@2024", "验证码已发送,请输入验证码");
        // The first answer for this user turns on the code field; sending again with it empty
        // gives the next toast.
        assertEquals(View.VISIBLE, login.findViewById(R.id.edtCode).getVisibility());
        signInToast(login, "sunqi", "Sq@2024", "请输入验证码");
        type(login, R.id.edtCode, "000000");
        signInToast(login, "sunqi", "Sq@2024", "短信验证码验证失败");
        // lastCode returns the code the server last sent to that phone, so only the real code
        // passes.
        type(login, R.id.edtCode, Host.server.lastCode("13800000005"));
        Host.next(Host.signIn(login, "sunqi", "Sq@2024"), HomePageActivity.class);
    }

    @Test
    public void weakPasswordLeadsToChangingIt() throws Exception {
        // The map is the store's own record: the assertion on its password below sees the server's
        // change, and finally writes the old password back.
        Map<String, Object> zhaoliu = Host.server.store.userBy("id", "zhaoliu");
        try {
            Activity login = Host.signIn(Host.loginScreen(), "zhaoliu", "123456");
            Host.waitFor(() -> dialogSays("您的密码属于简易密码，请修改密码!"), 20000);
            // The cancel button of the weak-password dialog is what opens the change-password
            // screen here.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
            Activity change = Host.next(login, ChangePasswordActivity.class);
            changePassword(change, "123456", "Zl@2024", "Zl@2024");
            Host.waitFor(() -> alertSays("密码修改成功, 请重新登录"), 20000);
            // The negative button of the success alert closes the change screen, as the wait on
            // its finishing shows.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Host.waitFor(change::isFinishing, 20000);
            assertEquals("Zl@2024", zhaoliu.get("password"));
            Host.next(Host.signIn(login, "zhaoliu", "Zl@2024"), HomePageActivity.class);
        } finally {
            zhaoliu.put("password", "123456");
        }
    }

    @Test
    public void loginActivity2SignsInByPhoneOrAccount() throws Exception {
        // Config code 10035 gives the start that opens home before sign-in; the grid item then
        // leads to LoginActivity2.
        Activity grid = formsGrid(10035);
        clickText(grid, "修改密码2");
        Activity login2 = Host.next(grid, LoginActivity2.class);
        login2.findViewById(R.id.btn_login).performClick();
        // Both fields empty gives the alert at once, before any request is sent.
        assertTrue(alertSays("登录信息不能为空！"));
        type(login2, R.id.edit_userName, "13800000001");
        type(login2, R.id.edit_pass, "wrong");
        clickToast(login2, R.id.btn_login, "用户名与密码不匹配");
        // This tap switches from phone to account sign-in, which the label check confirms.
        login2.findViewById(R.id.layout_part2).performClick();
        assertEquals("账号", Host.text(login2, R.id.tv_userName));
        type(login2, R.id.edit_userName, "zhangsan");
        type(login2, R.id.edit_pass, "Zs@2024");
        login2.findViewById(R.id.btn_login).performClick();
        Host.waitFor(login2::isFinishing, 20000);
        // A successful sign-in finishes the screen with result code 250 for the screen that
        // started it.
        assertEquals(250, shadowOf(login2).getResultCode());
        assertEquals("U-1001", MyApplication.getUuid());
        // signed in, the same item now opens the password screen
        clickText(grid, "修改密码2");
        Host.next(grid, ChangePasswordActivity.class);
    }

    @Test
    public void homeTabThatNeedsSignInGetsLoginActivity2sResult() throws Exception {
        MyApplication.CONFIGCODE = 10035;
        // The index points at the guest app, whose home tab needs sign-in and so opens
        // LoginActivity2.
        MyApplication.INDEX = MyApplication.STRURL + "/rsmas2/vd/vdroot?appid=rsguest";
        Activity home = Host.next(Host.launch(), HomePageActivity.class);
        // Earlier tests can leave home screens in the start queue, so the loop steps past them
        // until it reaches the guest home.
        while (!home.getIntent().getStringExtra("RSUIViewVD_ID").contains("guest_home")) {
            home = Host.next(home, HomePageActivity.class); // a start left over from the test before
        }
        Activity login2 = Host.next(home, LoginActivity2.class);
        Intent request = login2.getIntent();
        login2.findViewById(R.id.layout_part2).performClick();
        type(login2, R.id.edit_userName, "zhangsan");
        type(login2, R.id.edit_pass, "Zs@2024");
        login2.findViewById(R.id.btn_login).performClick();
        Host.waitFor(login2::isFinishing, 20000);
        assertEquals("U-1001", MyApplication.getUuid());
        // as the system does: the result goes back to a start for result only, and the home screen reloads
        int requestCode = -1;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(home).getNextStartedActivityForResult()) != null) {
            // Identity comparison with == picks out the one start that opened this LoginActivity2
            // among all those queued.
            requestCode = started.intent == request ? started.requestCode : requestCode;
        }
        assertTrue(requestCode >= 0);
        // The result is delivered by hand, using the code the login screen set, the way the system
        // returns it to the caller.
        shadowOf(home).receiveResult(request, shadowOf(login2).getResultCode(), null);
        // Settling lets the reload triggered by the result finish before checking that home is
        // still open.
        Host.settle(home);
        assertFalse(home.isFinishing());
    }

    @Test
    public void loginActivity3SignsInMembersByIdCardAndOrganisations() throws Exception {
        Activity grid = formsGrid(10054);
        clickText(grid, "修改密码2");
        Activity login3 = Host.next(grid, LoginActivity3.class);
        type(login3, R.id.edit_username, "33010219900101");
        type(login3, R.id.edit_pwd, "Zs@2024");
        // A 14-digit number is refused as an ID card before any request is sent.
        clickToast(login3, R.id.btn_login, "请输入正确的身份证信息");

        // Switching to the organisation mode changes the label and drops the ID-card format check.
        login3.findViewById(R.id.parent_organization).performClick();
        assertEquals("用户名", Host.text(login3, R.id.tv_username));
        type(login3, R.id.edit_username, "tuanwei");
        type(login3, R.id.edit_pwd, "Tw@2024");
        login3.findViewById(R.id.btn_login).performClick();
        Host.waitFor(login3::isFinishing, 20000);
        assertEquals("U-2001", MyApplication.getUuid());

        // A new screen starts in member mode, where an 18-character ID card number is accepted.
        Activity again = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity3.class));
        type(again, R.id.edit_username, "330102199001011234");
        type(again, R.id.edit_pwd, "Zs@2024");
        again.findViewById(R.id.btn_login).performClick();
        Host.waitFor(again::isFinishing, 20000);
        assertEquals("U-1001", MyApplication.getUuid());

        // the register link: RegisterActivity2 checks what is typed
        again.findViewById(R.id.btn_register).performClick();
        Activity reg = Host.next(again, RegisterActivity2.class);
        clickToast(reg, R.id.btn_register, "注册信息不能为空！");
        type(reg, R.id.edit_username, "12345");
        type(reg, R.id.edit_registerCode, "R1");
        type(reg, R.id.edit_pwd, "Ab@12345");
        type(reg, R.id.edit_pwdConfirm, "Ab@12345");
        // The check order here is empty fields first, then ID format, then the password match.
        clickToast(reg, R.id.btn_register, "请输入正确的身份证信息");
        type(reg, R.id.edit_username, "330102199001011234");
        type(reg, R.id.edit_pwdConfirm, "Ab@54321");
        clickToast(reg, R.id.btn_register, "两次密码不一致！");
        // In organisation mode an empty register code still gives the empty-fields toast.
        reg.findViewById(R.id.parent_organization).performClick();
        type(reg, R.id.edit_registerCode, "");
        clickToast(reg, R.id.btn_register, "注册信息不能为空！");
    }

    @Test
    public void welcomeScreenSignsInThroughTheVpnToHome() throws Exception {
        Host.deviceId();
        Activity welcome = Host.start(new Intent(RuntimeEnvironment.getApplication(), WelcomActivity.class));
        // Two seconds on the main looper let the welcome screen's delayed step run and open the
        // VPN login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity login = Host.next(welcome, LoginForVpnActivity.class);
        signInToast(login, "zhangsan", "wrong", "用户名与密码不匹配");
        Activity home = Host.next(Host.signIn(login, "zhangsan", "Zs@2024"), HomePageActivity.class);
        assertEquals("zhangsan", MyApplication.getId());
    }

    @Test
    public void invitedUserRegistersWithTheSmsCodeAndSetsAPassword() throws Exception {
        // Looked up by mobile; finally puts the record back to invited with no password so it can
        // be used again.
        Map<String, Object> wujiu = Host.server.store.userBy("mobile", "13900000007");
        try {
            // Signing in with an invited number sends the user to register, with the number filled
            // in.
            Activity login = Host.signIn(Host.loginScreen(), "13900000007", "x");
            Activity reg = Host.next(login, RegisterActivity.class);
            assertEquals("13900000007", Host.text(reg, R.id.edit_phone1));
            clickToast(reg, R.id.btn_sure, "验证码不能为空！");
            reg.findViewById(R.id.btn_code).performClick();
            // After a send, the code button counts down in its text and stays disabled until the
            // count ends.
            Host.waitFor(() -> Host.text(reg, R.id.btn_code).startsWith("重新发送("), 20000);
            assertFalse(reg.findViewById(R.id.btn_code).isEnabled());
            type(reg, R.id.edit_code, "000000");
            clickToast(reg, R.id.btn_sure, "验证码不匹配，重新验证");
            type(reg, R.id.edit_code, Host.server.lastCode("13900000007"));
            reg.findViewById(R.id.btn_sure).performClick();
            Activity set = Host.next(reg, SetPasswordActivity.class);
            type(set, R.id.edit_psd1, "12345");
            type(set, R.id.edit_psd2, "12345");
            clickToast(set, R.id.btn_login, "密码小于6位");
            type(set, R.id.edit_psd1, "Wj@2024");
            type(set, R.id.edit_psd2, "Wj@2025");
            clickToast(set, R.id.btn_login, "密码不一致");
            type(set, R.id.edit_psd2, "Wj@2024");
            set.findViewById(R.id.btn_login).performClick();
            Activity login2 = Host.next(set, LoginActivity.class);
            // Setting the password makes the stored user active, and the new password then signs
            // in.
            assertEquals("active", wujiu.get("status"));
            Host.next(Host.signIn(login2, "13900000007", "Wj@2024"), HomePageActivity.class);
            assertEquals("wujiu", MyApplication.getId());
        } finally {
            wujiu.put("status", "invited");
            wujiu.remove("password");
        }
    }

    @Test
    public void forgottenPasswordIsResetByTheSmsCode() throws Exception {
        Map<String, Object> zhengshi = Host.server.store.userBy("id", "zhengshi");
        try {
            Activity login = Host.loginScreen();
            // The tv_register view is the one that opens the forgotten-password screen.
            login.findViewById(R.id.tv_register).performClick();
            Activity forget = Host.next(login, ForgetPasswordActivity.class);
            clickToast(forget, R.id.btn_code, "用户名不能为空！");
            type(forget, R.id.edit_user, "zhengshi");
            type(forget, R.id.edit_phone, "13800000001");
            clickToast(forget, R.id.btn_code, "该用户不存在或用户名手机不匹配！");
            type(forget, R.id.edit_phone, "13800000009");
            forget.findViewById(R.id.btn_code).performClick();
            // Waits until the server has sent a code to that phone; before then lastCode is empty.
            Host.waitFor(() -> !Host.server.lastCode("13800000009").isEmpty(), 20000);
            type(forget, R.id.edit_code, Host.server.lastCode("13800000009"));
            type(forget, R.id.edit_password, "Zs@2026");
            type(forget, R.id.edit_password2, "Zs@2027");
            clickToast(forget, R.id.btn_sure, "密码不一致，请重新输入！");
            type(forget, R.id.edit_password2, "Zs@2026");
            clickToast(forget, R.id.btn_sure, "重设密码成功");
            // The success toast comes with the screen closing, so finishing is already true here.
            assertTrue(forget.isFinishing());
            Host.next(Host.signIn(login, "zhengshi", "Zs@2026"), HomePageActivity.class);
        } finally {
            // Puts back the password this user had before the reset.
            zhengshi.put("password", "Zs@2025");
        }
    }

    @Test
    public void passwordChangedFromThePersonCentreLeadsBackToTheStart() throws Exception {
        Map<String, Object> qianyi = Host.server.store.userBy("id", "qianyi");
        try {
            Activity home = Host.homeScreen("qianyi", "Qy@2025");
            clickText(home, "我的");
            // The person centre's items load after the tab tap, so the test waits for the password
            // item.
            Host.waitFor(() -> Host.texts(home).contains("修改密码"), 20000);
            clickText(home, "修改密码");
            Activity change = Host.next(home, ChangePasswordActivity.class);
            // The empty and mismatch checks give their alerts at once; the wrong old password
            // needs a server answer, hence the wait.
            changePassword(change, "Qy@2025", "", "");
            assertTrue(alertSays("密码不能为空！"));
            changePassword(change, "Qy@2025", "Qy@2026", "Qy@2027");
            assertTrue(alertSays("两次输入的密码不一致！"));
            changePassword(change, "wrong", "Qy@2026", "Qy@2026");
            Host.waitFor(() -> alertSays("原密码错误"), 20000);
            changePassword(change, "Qy@2025", "Qy@2026", "Qy@2026");
            Host.waitFor(() -> alertSays("密码修改成功, 请重新登录"), 20000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // After a change, the app goes back through the start screen to a login screen.
            Activity login = Host.next(Host.next(change, IndexActivity.class), LoginActivity.class);
            // The saved password is cleared to an empty string, and the login field shows it
            // empty.
            assertEquals("", userInfo("passWord"));
            assertEquals("", Host.text(login, R.id.edtPassword));
            assertEquals("Qy@2026", qianyi.get("password"));
        } finally {
            qianyi.put("password", "Qy@2025");
        }
    }

    @Test
    public void ownPhoneNumbersAreChanged() throws Exception {
        Map<String, Object> wangwu = Host.server.store.userBy("id", "wangwu");
        // The edit address is kept so it can be restored, both after the failing request and in
        // finally.
        String editInfoUrl = MyApplication.EditInfoUrl;
        try {
            Host.homeScreen("wangwu", "Ww@2024");
            Activity info = Host.start(new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class));
            assertEquals("13800000003", Host.text(info, R.id.edit_phone));
            type(info, R.id.edit_phone, "12345");
            info.findViewById(R.id.btn_selected).performClick();
            // A 5-digit number gives the format alert.
            Host.waitFor(() -> alertSays("手机号码格式不正确"), 20000);
            type(info, R.id.edit_phone, "13800000033");
            type(info, R.id.edit_officephone, "0571-88880033");
            type(info, R.id.edit_virtualphone, "660033");
            // a request that fails leaves the button for another try
            MyApplication.EditInfoUrl = editInfoUrl.replace("editInfo", "noSuchPage");
            info.findViewById(R.id.btn_selected).performClick();
            // The wait proves a failed request enables the button again.
            Host.waitFor(() -> info.findViewById(R.id.btn_selected).isEnabled(), 20000);
            MyApplication.EditInfoUrl = editInfoUrl;
            info.findViewById(R.id.btn_selected).performClick();
            Host.waitFor(() -> alertSays("修改成功"), 20000);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Host.waitFor(info::isFinishing, 20000);
            // Success updates the app's own mobile as well as the server's record.
            assertEquals("13800000033", MyApplication.getMobile());
            assertEquals("13800000033", wangwu.get("mobile"));
            assertEquals("660033", wangwu.get("virtualNum"));
        } finally {
            MyApplication.EditInfoUrl = editInfoUrl;
            wangwu.put("mobile", "13800000003");
            wangwu.put("officeNum", "0571-88880003");
            wangwu.put("virtualNum", "660003");
        }
    }

    // ---- helpers ----

    /** As the system does at the end: the screens still open are closed. */
    @After
    public void closeAll() {
        // Runs after every test, pass or fail, so the next test does not start among screens left
        // open.
        Host.closeAll();
    }

    /** The start in a flavour that opens the home screen before sign-in, on to the grid of forms. */
    private Activity formsGrid(int configCode) throws Exception {
        // The config code picks the start flavour; 10035 and 10054 both reach a grid with the item
        // these tests tap.
        MyApplication.CONFIGCODE = configCode;
        final Activity home = Host.next(Host.launch(), HomePageActivity.class);
        // The tab text appears only once home has loaded, so tapping before the wait could miss
        // it.
        Host.waitFor(() -> Host.texts(home).contains("表单页签"), 20000);
        clickText(home, "表单页签");
        final Activity grid = Host.next(home, GridViewActivity.class);
        Host.waitFor(() -> Host.texts(grid).contains("修改密码2"), 20000);
        return grid;
    }

    private static String userInfo(String key) {
        // Reads the userInfo preferences the app writes at sign-in; the result is null when the
        // key was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The server settings screen's addresses and titles, pointing at the server at {@code at}. */
    private static void typeAddresses(Activity debug, String at) {
        // Only addresses and titles are typed; the VPN fields are left as they are, so a caller
        // that wants them empty must clear them first.
        type(debug, R.id.edtCONFIGZWTCODE, "10001");
        type(debug, R.id.edtSTRURL, at + "/rsmas2/vd/vdroot?appid=rsapp");
        type(debug, R.id.edtINDEXCONFIG, at + "/rsmas2/vd/vdcode");
        type(debug, R.id.edtLOGIN, at + "/rsmas2/mdm/login");
        type(debug, R.id.edtPHONEBOOK, at + "/pt/public/service/findChildrenOrgMixedAccount.action?");
        type(debug, R.id.edtPHONEBOOKDETAIL, at + "/pt/public/service/getAccountRelevanceOrgPath.action?cractUuid=");
        type(debug, R.id.edtUPLOADFILE, at + "/upload/upload.action");
        type(debug, R.id.edtALLPHONEBOOKTITLE, "全区通讯录");
        type(debug, R.id.edtPHONEBOOKTITLE, "部门通讯录");
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void clickToast(Activity a, int id, final String toast) throws Exception {
        // Reset before the click, so only a toast shown after this click can end the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        Host.waitFor(() -> ShadowToast.showedToast(toast), 20000);
    }

    private static void signInToast(Activity login, String user, String password, final String toast) throws Exception {
        // Same reset-then-wait order as clickToast, but for a sign-in with the given user and
        // password.
        ShadowToast.reset();
        Host.signIn(login, user, password);
        Host.waitFor(() -> ShadowToast.showedToast(toast), 20000);
    }

    private static void changePassword(Activity a, String old, String pwd, String confirm) {
        // Fills all three fields before submitting; an empty string tests the empty-field check.
        type(a, R.id.edit_oldpassword, old);
        type(a, R.id.edit_newpassword, pwd);
        type(a, R.id.edit_confirmpassword, confirm);
        a.findViewById(R.id.btn_selected).performClick();
    }

    private static boolean alertSays(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into "null", so a dialog with no message never
        // matches, and a hidden dialog never counts.
        return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private static boolean dialogSays(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the app's own dialog layout has tvMsgContext; for any other dialog the view is null
        // and the check fails.
        View v = d == null ? null : d.findViewById(R.id.tvMsgContext);
        return v != null && message.equals(((TextView) v).getText().toString());
    }

    private static boolean broadcastSent(String action) {
        // Looks through every broadcast the application has sent in this test, not just the latest
        // one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the shown text as a person does: its clickable view, or its item in a list or grid. */
    private static void clickText(Activity a, String label) throws Exception {
        // A one-element array holds the match because the lambda can only assign through an
        // effectively final holder.
        final View[] found = new View[1];
        // Waits up to 20000 ms for the text to appear anywhere under the window's decor view.
        Host.waitFor(() -> (found[0] = Host.find(a.getWindow().getDecorView(), label)) != null, 20000);
        View v = found[0];
        // The walk climbs from the text's view toward the root, stopping at the first ancestor
        // that can react to a tap.
        while (true) {
            View parent = (View) v.getParent();
            // A view with its own click listener is tapped directly, as a person's finger would.
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // Inside a list or grid the rows have no listeners of their own, so the item click
            // goes through the adapter view with the row's position and id.
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            v = parent;
        }
    }
}
