package com.example.risenstapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubamap.PlaceSearch;
import stubserver.StubServer;

/** The host's part for tests and the start runner: the server stand-in, the looper, started services and activities. */
public class Host {
    public static StubServer server;
    /** AMap's place search stand-in, the JVM's HTTP(S) proxy */
    public static PlaceSearch places;
    /** the activities the host started, to destroy each one when it finishes, as the system does */
    private static final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

    /**
     * Starts the server stand-in on a free port and points the app's setting at it (before the app starts); starts
     * AMap's place search stand-in and makes it the proxy of every HTTP(S) connection that leaves this machine.
     */
    public static void startServer() throws Exception {
        if (server != null) {
            server.stop(); // each test class gets the server's data as it ships
            places.stop();
        }
        server = StubServer.start(0, new File("stubs/server/data"));
        System.setProperty("risen.server", "http://127.0.0.1:" + server.port());
        places = PlaceSearch.start(new File("target/amap/amap.p12"), new File("stubs/amap/data/places.json"));
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(places.port()));
        }
    }

    /** The launcher starts the app's launch activity, on a device that has an id. */
    public static Activity launch() throws Exception {
        endEarlierApp();
        deviceId();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The device's id (the launch gives it; a screen started without the launcher reads it too). */
    public static void deviceId() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Before a new start: what an earlier test's app still had in flight ends with it, as with its process. */
    public static void endEarlierApp() throws Exception {
        destroyFinished();
        for (int i = 0; i < 10; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException earlierApp) {
                // a reply for a screen of the earlier app
            }
            Thread.sleep(50);
        }
    }

    /** Starts the intent's activity as the system does (destroyed once it finishes). */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        return start((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The controller of an activity the host started (to take it to the background and back). */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : running) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started by the host: " + activity);
    }

    /** As when the process ends: destroys the activities still open. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
            running.remove(controller);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ended) {
                // already past that state
            }
        }
    }

    /** Forgets the activity starts made so far (all activities share one list of starts). */
    public static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // let go
        }
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        running.add(controller);
        return controller.get();
    }

    /** As the system does: destroys the activities that finished. */
    private static void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(running)) {
            if (controller.get().getApplication() != RuntimeEnvironment.getApplication()) {
                running.remove(controller); // an earlier test's app: ended, as when the process goes
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException ended) {
                    // already torn down with its test
                }
            } else if (controller.get().isDestroyed()) {
                running.remove(controller);
            } else if (controller.get().isFinishing()) {
                running.remove(controller);
                controller.pause().stop().destroy();
            }
        }
    }

    /** From the launcher through the VPN and the root config to the login screen. */
    public static Activity toLogin() throws Exception {
        return next(launch(), 20000);
    }

    /** Types the user and password into the login screen and presses the login button. */
    public static Activity signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(com.example.risenstapp.R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(com.example.risenstapp.R.id.edtPassword)).setText(password);
        login.findViewById(com.example.risenstapp.R.id.btnLogin).performClick();
        return login;
    }

    /** The start as a person goes through it: launcher, login with the user's name and password, home screen. */
    public static Activity home(String user, String password) throws Exception {
        return next(signIn(toLogin(), user, password), 20000);
    }

    /** Runs the main looper and the services the app started until the condition holds (or fails after the timeout). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            destroyFinished();
            shadowOf(Looper.getMainLooper()).idle();
            destroyFinished();
            runStartedServices();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** As the system does: creates each service that the app started and hands it the intent. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Waits until the activity starts another one, then starts that one as the system does. */
    public static Activity next(final Activity from, long timeoutMillis) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        }, timeoutMillis);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
        return start(cls, started[0]);
    }

    /**
     * Waits until the activity starts one of this class, then starts that one as the system does. Starts of other
     * screens before it are let go: IndexActivity tries again 5 s after it starts, so a start that took that long
     * starts the first screen twice.
     */
    public static Activity next(final Activity from, final Class<? extends Activity> cls) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        }, 20000);
        return start(started[0]);
    }

    /**
     * The intent of the next start the activity makes (a screen, or an action such as a dial), passing over starts of
     * the login screen: the launcher's retry (see next(activity, class)) starts it again at some moment of a test.
     */
    public static Intent started(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() == null || !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        }, 20000);
        return started[0];
    }

    /** The next screen the activity starts, started as the system does (starts of the login screen passed over). */
    public static Activity next(Activity from) throws Exception {
        return start(started(from));
    }

    /** From the launcher to the login screen (as toLogin, passing over other starts; a second one already made is let go). */
    public static Activity loginScreen() throws Exception {
        Activity login = next(launch(), LoginActivity.class);
        drain();
        return login;
    }

    /** Launcher, sign-in, home screen (as home, passing over other starts). */
    public static Activity homeScreen(String user, String password) throws Exception {
        return next(signIn(loginScreen(), user, password), HomePageActivity.class);
    }

    /** Runs the app until the texts on the activity's window stay the same for a second (at most 20 s). */
    public static List<String> settle(Activity activity) throws Exception {
        List<String> last = texts(activity);
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 20000;
        while (System.currentTimeMillis() - stableSince < 1000 && System.currentTimeMillis() < end) {
            waitFor(() -> true, 100);
            Thread.sleep(50);
            List<String> now = texts(activity);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            }
        }
        return last;
    }

    /** The texts shown on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The text of the activity's text view with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first shown text view whose text is exactly this one, under the view. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
