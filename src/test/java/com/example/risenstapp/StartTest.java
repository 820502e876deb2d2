/*
 * Checks the app's start against the server that Host starts once for the class: signing in as
 * zhangsan with the right password must end on HomePageActivity with MyApplication's id set to
 * that user, and a wrong password must leave the LoginActivity open while the mismatch toast
 * shows.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, VPN, root config, sign-in, home; and a wrong password that stays on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void startsThroughSignInToTheHomeScreen() throws Exception {
        Activity home = Host.home("zhangsan", "Zs@2024");
        assertTrue(home instanceof HomePageActivity);
        assertEquals("zhangsan", MyApplication.getId());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        Activity login = Host.signIn(Host.toLogin(), "zhangsan", "wrong");
        assertTrue(login instanceof LoginActivity);
        // The toast appears only after the server answers, so the test waits up to 20 s for it
        // instead of reading it at once; the login screen not finishing then shows no other screen
        // followed.
        Host.waitFor(() -> "用户名与密码不匹配".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(login.isFinishing());
    }
}
