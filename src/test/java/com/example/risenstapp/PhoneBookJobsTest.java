/*
 * Robolectric tests that drive the phone book screens against a local server: walking the org tree
 * to a person's call card, drilling a config-driven list down to a detail, picking departments for
 * a form field, and searching people and apps. Each test starts from home(), which logs in,
 * settles the home screen and records it in lastHome so the @After hook can cancel the application
 * tab's news timer. Navigation goes through open, which waits for a view with the text, clicks it
 * through click and returns Host.next. The list helpers rowWith, rowTexts and clickRow build each
 * adapter row anew with getView(i, null, list) and match it by texts, so they work on rows that
 * are not laid out.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.PhoneBookDetailActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.SearchActivity;
import com.example.risenstapp.activity.TELCallActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.example.risenstapp.fragment.ApplicationFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The phone book tab, the org tree, the config-driven list, the detail, the search and a person's card. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every test still logs in again through home().
        Host.startServer();
    }

    @Test
    public void phoneBookTabWalksTheOrgTreeToAPersonAndBack() throws Exception {
        Activity home = home();
        HomeJobsTest.tab(home, "通讯录");
        // The org button exists only after the tab's fragment has inflated its layout, so the wait
        // has to come before the click.
        Host.waitFor(() -> home.findViewById(R.id.organizationAB) != null, 20000);
        home.findViewById(R.id.organizationAB).performClick();
        // Host.next returns the screen that the click started, here the org tree.
        Activity book = Host.next(home);
        assertTrue(book instanceof AddressBookActivity);
        ListView list = (ListView) book.findViewById(R.id.listview);
        // walk taps the two upper levels and waits for the person row; the separate clickRow then
        // opens the person's card.
        walk(list, "市政府", "办公室", "李四");
        clickRow(list, "李四");
        Activity card = Host.next(book);
        assertTrue(card.getClass().getName(), card instanceof TELCallActivity);
        // The card loads the number after it opens, so the field is polled until it holds the
        // expected value.
        Host.waitFor(() -> "13800000002".equals(Host.text(card, R.id.phonenumber)), 20000);
        card.findViewById(R.id.calllo).performClick();
        // The call button starts a dial intent, not a direct call, with a tel: URI built from the
        // shown number.
        Intent dial = Host.started(card);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        card.findViewById(R.id.sendmsglo).performClick();
        assertEquals("smsto:13800000002", Host.started(card).getDataString());
        // The third button copies a short number rather than the mobile number; both the clipboard
        // and the toast are checked.
        card.findViewById(R.id.shortsendmsglo).performClick();
        ClipboardManager cm = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("660002", cm.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // back: one level up
        book.findViewById(R.id.tvBack).performClick();
        // The same ListView instance is reused after going back, so rowTexts reads the adapter
        // again until the level above shows.
        Host.waitFor(() -> rowTexts(list).contains("信息中心"), 20000);
    }

    @Test
    public void configuredListDrillsDownToADetail() throws Exception {
        Activity home = home();
        // The phone book entry in the more-apps grid opens the config-driven list, not the org
        // tree of the tab.
        Activity more = open(home, "更多应用");
        Activity pbk = open(more, "通讯录");
        assertTrue(pbk instanceof PhoneBookListActivity);
        ListView list = (ListView) pbk.findViewById(R.id.xListView);
        Host.waitFor(() -> rowTexts(list).contains("示范市人民政府"), 20000);
        clickRow(list, "示范市人民政府");
        // Clicking an org replaces the contents of the same ListView, so the wait is on one child,
        // and then a different child is clicked.
        Host.waitFor(() -> rowTexts(list).contains("财政局"), 20000);
        clickRow(list, "办公室");
        Host.waitFor(() -> rowTexts(list).contains("13800000002"), 20000);
        // a person's menu icon dials
        View row = rowWith(list, "13800000002");
        ((ViewGroup) row.findViewById(R.id.llRightMenu)).getChildAt(0).performClick();
        // The first child of the row's right menu starts a dial intent for that row's number.
        assertEquals("tel:13800000002", Host.started(pbk).getDataString());
        clickRow(list, "13800000002");
        Activity detail = Host.next(pbk);
        assertTrue(detail instanceof PhoneBookDetailActivity);
        // The detail shows the org path joined with a slash, so the wait matches the whole path
        // string.
        Host.waitFor(() -> Host.texts(detail).contains("示范市人民政府/办公室"), 20000);
        assertTrue(Host.texts(detail).contains("副主任"));
        // the tab's action carries the person's field
        ((ViewGroup) detail.findViewById(R.id.llTabLayout)).getChildAt(0).performClick();
        // Only the end of the URL is compared because its start carries the server's host and
        // port; the uuid comes from the person's record.
        assertTrue(Host.started(detail).getDataString().endsWith("portal.html?uuid=U-1002"));
        // back: the level above again
        pbk.findViewById(R.id.tvBack).performClick();
        Host.waitFor(() -> rowTexts(list).contains("财政局"), 20000);
    }

    @Test
    public void configuredListSelectsDepartmentsForAFormField() throws Exception {
        Activity form = open(open(home(), "更多应用"), "通讯录选择");
        // The form's fields come from its config, so the label is waited for before it can be
        // tapped.
        Host.waitFor(() -> Host.texts(form).contains("部门"), 20000);
        Activity pick = open(form, "部门");
        ListView picks = (ListView) pick.findViewById(R.id.xListView);
        Host.waitFor(() -> rowTexts(picks).contains("示范市人民政府"), 20000);
        // With nothing checked, the action button only shows a toast and leaves the picker open.
        pick.findViewById(R.id.btnAction).performClick();
        assertEquals("请选择通讯录", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) rowWith(picks, "示范市人民政府").findViewById(R.id.cbx)).setChecked(true);
        ((android.widget.CheckBox) rowWith(picks, "示范市团委").findViewById(R.id.cbx)).setChecked(true);
        // With two rows checked, the action hands them back and finishes the picker.
        pick.findViewById(R.id.btnAction).performClick();
        Host.waitFor(() -> pick.isFinishing(), 20000);
        // Both names end up in a single text of the form, so the check looks for one text that
        // contains both.
        Host.waitFor(() -> Host.texts(form).stream().anyMatch(t -> t.contains("示范市人民政府") && t.contains("示范市团委")), 20000);
    }

    @Test
    public void searchFindsPeopleFromTheTabAndAppsFromTheShippedDatabase() throws Exception {
        Activity home = home();
        HomeJobsTest.tab(home, "通讯录");
        // The search entry is taken from the phone book tab, which makes the search a people
        // search.
        Activity search = open(home, "找人");
        assertTrue(search instanceof SearchActivity);
        EditText edt = (EditText) search.findViewById(R.id.edtSearch);
        edt.setText("李");
        // Once there is text, the clear button shows the search label and runs the search instead
        // of closing.
        assertEquals("搜索", Host.text(search, R.id.btnClear));
        search.findViewById(R.id.btnClear).performClick();
        ListView list = (ListView) search.findViewById(R.id.listview);
        // The adapter is null until the first results arrive, and rowTexts needs one, so the null
        // check comes first.
        Host.waitFor(() -> list.getAdapter() != null && rowTexts(list).contains("李四"), 20000);
        clickRow(list, "李四");
        Activity card = Host.next(search);
        assertTrue(card instanceof TELCallActivity);
        Host.waitFor(() -> "lisi@example.gov".equals(Host.text(card, R.id.mail)), 20000);
        // empty text: the button closes the screen
        edt.setText("");
        // With the text emptied, the same button switches to the cancel label, and pressing it
        // finishes the screen.
        assertEquals("取消", Host.text(search, R.id.btnClear));
        search.findViewById(R.id.btnClear).performClick();
        assertTrue(search.isFinishing());

        // apps: the app's own apps.db
        Intent apps = new Intent(home, SearchActivity.class).putExtra("type", "找应用");
        // Built directly with the type extra instead of being navigated to; setup() runs create,
        // start and resume.
        Activity appSearch = Robolectric.buildActivity(SearchActivity.class, apps).setup().get();
        ListView appList = (ListView) appSearch.findViewById(R.id.listview);
        // An empty query lists all six apps of the shipped database.
        assertEquals(6, appList.getAdapter().getCount());
        assertTrue(rowTexts(appList).contains("掌上督查"));
        ((EditText) appSearch.findViewById(R.id.edtSearch)).setText("审批");
        appSearch.findViewById(R.id.btnClear).performClick();
        // The query keeps only the single app whose name contains it.
        assertEquals(java.util.Arrays.asList("移动审批"), rowTexts(appList));
        // an app row is no person: no call screen opens
        clickRow(appList, "移动审批");
        // A null next started activity shows that the app row click started nothing.
        assertEquals(null, org.robolectric.Shadows.shadowOf(appSearch).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Taps the view showing the text (a list row, a grid cell or a clickable view) and returns the screen it opens. */
    static Activity open(Activity from, String text) throws Exception {
        // The text may appear only after a load, so the decor view is searched until it is found,
        // then searched again for the click.
        Host.waitFor(() -> Host.find(from.getWindow().getDecorView(), text) != null, 20000);
        click(Host.find(from.getWindow().getDecorView(), text));
        return Host.next(from);
    }

    /**
     * Climbs from v through its parents; at each level an item click on the parent AdapterView is
     * tried before the view's own click listeners. A row child with its own listener therefore
     * still gets an item click, and an AssertionError is thrown if the climb reaches a parent that
     * is not a View.
     */
    static void click(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> av = (android.widget.AdapterView<?>) c.getParent();
                int pos = av.getPositionForView(c);
                av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        throw new AssertionError("not clickable: " + v);
    }

    /** Down the org list: taps each level once it shows, then gives the row of the last one (a person) once it shows. */
    static View walk(ListView list, String... levels) throws Exception {
        for (int i = 0; i < levels.length; i++) {
            String level = levels[i];
            Host.waitFor(() -> rowTexts(list).contains(level), 20000);
            if (i < levels.length - 1) {
                clickRow(list, level);
            }
        }
        return rowWith(list, levels[levels.length - 1]);
    }

    /**
     * Returns the first row whose texts contain the exact text; the row comes fresh from getView
     * and is not the one on screen, so clicks on it go only to listeners the adapter set on that
     * view.
     */
    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The home screen from the latest home() call; stopTicker reads it and sets it back to null,
     * so a test that never called home() skips the cleanup.
     */
    private static Activity lastHome;

    /**
     * Home screens are never destroyed under the host, and the application tab's news ticker
     * (ApplicationFragment.timer1, a java.util.Timer) keeps posting into the main looper of later
     * tests: it is stopped after each test.
     */
    @After
    public void stopNewsTicker() throws Exception {
        stopTicker();
    }

    static void stopTicker() throws Exception {
        // Nothing to stop when no home screen was opened since the last cleanup.
        if (lastHome == null) {
            return;
        }
        for (Fragment f : ((FragmentActivity) lastHome).getSupportFragmentManager().getFragments()) {
            if (f instanceof ApplicationFragment) {
                // timer1 is a private field of the fragment, so it is read through reflection; it
                // may still be null if the fragment never started its ticker.
                java.lang.reflect.Field t = ApplicationFragment.class.getDeclaredField("timer1");
                t.setAccessible(true);
                if (t.get(f) != null) {
                    ((java.util.Timer) t.get(f)).cancel();
                }
            }
        }
        // Cleared so the next test's @After does not reach a home screen from an earlier test.
        lastHome = null;
    }

    /** The start to the home screen, once its texts stay. */
    static Activity home() throws Exception {
        // Logs in through Host and returns the resulting home screen.
        Activity a = Host.homeScreen("zhangsan", "Zs@2024");
        Host.settle(a);
        // Run after settle, so a second login screen that the start may open is consumed before
        // the test continues.
        Host.drain(); // the start's second login screen, if any
        lastHome = a;
        return a;
    }

    /**
     * Flattens the texts of all rows in adapter order; the waits call it on every poll so it sees
     * each new load. It needs an adapter, which the search test checks for before calling it.
     */
    static List<String> rowTexts(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null) {
                out.addAll(texts(v));
            }
        }
        return out;
    }

    /**
     * Clicks the first row with the exact text, passing the adapter's own item id as a real tap
     * would; on failure the message lists every row text so the level that is shown can be seen.
     */
    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v != null && texts(v).contains(text)) {
                list.performItemClick(v, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    /**
     * Depth-first, parent before children; empty TextViews are left out, so a row with a title and
     * an empty subtitle yields only the title.
     */
    static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
