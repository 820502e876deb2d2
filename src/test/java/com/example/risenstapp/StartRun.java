package com.example.risenstapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. It starts the server stand-in, launches the app from its launcher,
 * signs in on the login screen as a person does with the user given (-Drun.user, -Drun.password), prints the
 * texts of each screen it passes, writes a PNG of the home screen, then starts the app a second time.
 * Run with: bash start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @Test
    public void start() throws Exception {
        String user = System.getProperty("run.user", "zhangsan");
        String password = System.getProperty("run.password", "Zs@2024");
        Activity index = show(Host.launch());
        Activity login = show(Host.next(index, 20000));
        Host.signIn(login, user, password);
        Activity home = show(Host.next(login, 20000));
        screenshot(home, new File("target/screens/home.png"));

        System.out.println("== second start (the saved user)");
        for (Activity a : new Activity[] {index, login, home}) {
            a.finish();
        }
        Activity again = show(Host.launch());
        show(Host.next(again, 20000));
    }

    private static Activity show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.settle(activity));
        return activity;
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getPath());
    }
}
