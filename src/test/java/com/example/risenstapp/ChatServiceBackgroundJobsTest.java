package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvinia.service.ChatService;
import com.lorvinia.service.ChatService1;
import com.lorvinia.util.XmppConnectTool;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** The chat in the background: the battery receiver and ChatService1 sign the saved user in to chat again. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceBackgroundJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void aBatteryChangeAndChatService1SignTheSavedUserInToChatAgain() throws Exception {
        // earlier wangwu used the app; then another app of the suite started it with her name and password: the start
        // signed her in and started the chat service, which signed her in to chat and kept her name
        Host.homeScreen("wangwu", "Ww@2024");
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("userName", "wangwu").putExtra("passWord", "Ww@2024"));
        signedIn();

        // the process ended; a battery change reaches the receiver declared in the manifest, which starts the chat service
        processEnded();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        signedIn();

        // the system starts the declared ChatService1 (nothing in the app starts it): with no push service running,
        // it starts the chat service (every 5 s)
        processEnded();
        ServiceController<ChatService1> watch = Robolectric.buildService(ChatService1.class,
                new Intent(app, ChatService1.class)).create().startCommand(0, 1);
        signedIn();

        // with the push service running it starts nothing
        ActivityManager.RunningServiceInfo push = new ActivityManager.RunningServiceInfo();
        push.service = new ComponentName(app, "com.risencn.service.PushInfoService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(push));
        Thread.sleep(5500);
        drainServices();
        Thread.sleep(5500);
        assertNull(shadowOf(app).getNextStartedService());
        watch.destroy();
    }

    /** The chat service signed the saved user in to the chat stand-in. */
    private static void signedIn() throws Exception {
        Host.waitFor(() -> ChatService.cm != null, 20000);
        assertEquals("wangwu@fydj", ChatService.uName);
        assertTrue(XmppConnectTool.getConnection().isAuthenticated());
        assertTrue(XmppConnectTool.getConnection().getUser().startsWith("wangwu@fydj/"));
    }

    /** What the app held is gone with its process: its screens, the chat connection and the signed-in state. */
    private static void processEnded() {
        Host.closeAll();
        XmppConnectTool.closeConnection();
        ChatService.cm = null;
        ChatService.uName = "";
        drainServices();
    }

    private static void drainServices() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // dropped
        }
    }
}
