package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, VPN, root config, sign-in, home; and a wrong password that stays on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    static Activity toLogin() throws Exception {
        Activity index = Host.launch();
        assertTrue(index instanceof IndexActivity);
        Activity login = Host.next(index, 20000);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    static Activity signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void startsThroughSignInToTheHomeScreen() throws Exception {
        Activity login = signIn(toLogin(), "zhangsan", "Zs@2024");
        Activity home = Host.next(login, 20000);
        assertTrue(home instanceof HomePageActivity);
        assertEquals("zhangsan", MyApplication.getId());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        final Activity login = signIn(toLogin(), "zhangsan", "wrong");
        Host.waitFor(() -> "用户名与密码不匹配".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(!login.isFinishing());
    }
}
