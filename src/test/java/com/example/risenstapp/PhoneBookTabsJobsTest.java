package com.example.risenstapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * PhoneBookFragment as the home tabs "PhoneBook2" (the config id in the tab's onClick) and
 * "PhoneBookLocation" (the config id in the home config's bottom.navButtons.item3), for the stand-in's
 * role "book" (user chener).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTabsJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @After
    public void closeHomes() {
        Host.closeAll();
    }

    @Test
    public void configuredPhoneBookTabsListTheirEntriesAndOpenTheOrgLists() throws Exception {
        Activity home = HomeJobsTest.home("chener", "Ce@2025");

        // PhoneBook2: the fragment loads the tab's config pbk_tab and its entries from the stand-in
        HomeJobsTest.tab(home, "通讯录");
        ListView entries = entries(home, "全部组织", "本部门", "手机通讯录");
        Activity all = tapEntry(home, entries, "全部组织");
        assertTrue(all instanceof PhoneBookListActivity);
        ListView orgs = (ListView) all.findViewById(R.id.xListView);
        Host.waitFor(() -> rows(orgs).containsAll(Arrays.asList("示范市人民政府", "示范市团委")), 20000);
        Activity dept = tapEntry(home, entries, "本部门");
        ListView colleagues = (ListView) dept.findViewById(R.id.xListView);
        Host.waitFor(() -> rows(colleagues).containsAll(Arrays.asList("陈二", "王五")), 20000);
        Activity book = tapEntry(home, entries, "手机通讯录");
        assertTrue(book instanceof AddressBookActivity);
        ListView tree = (ListView) book.findViewById(R.id.listview);
        Host.waitFor(() -> rows(tree).contains("市政府"), 20000);

        // PhoneBookLocation, straight from PhoneBook2: the home config's item3 (pbk_unit): the signed-in user's unit and department
        HomeJobsTest.tab(home, "本单位");
        ListView unit = entries(home, "示范市人民政府", "信息中心");
        assertFalse(rows(unit).contains("全部组织"));
        Activity org = tapEntry(home, unit, "示范市人民政府");
        ListView depts = (ListView) org.findViewById(R.id.xListView);
        Host.waitFor(() -> rows(depts).containsAll(Arrays.asList("办公室", "信息中心", "财政局")), 20000);
        assertFalse(rows(depts).contains("示范市团委"));
        // and back: the PhoneBook2 tab's own entries again
        HomeJobsTest.tab(home, "通讯录");
        entries(home, "全部组织", "本部门", "手机通讯录");
    }

    /** The phone book fragment's list, once it shows the entries. */
    private static ListView entries(Activity home, String... titles) throws Exception {
        ViewGroup content = (ViewGroup) home.findViewById(R.id.layout_content);
        Host.waitFor(() -> content.findViewById(R.id.xListView) != null
                && rows((ListView) content.findViewById(R.id.xListView)).containsAll(Arrays.asList(titles)), 20000);
        return (ListView) content.findViewById(R.id.xListView);
    }

    /** Taps an entry row (the row handles its own click) and returns the screen it opens. */
    private static Activity tapEntry(Activity home, ListView list, String title) throws Exception {
        PhoneBookJobsTest.rowWith(list, title).performClick();
        return Host.next(home);
    }

    private static List<String> rows(ListView list) {
        return list.getAdapter() == null ? Arrays.<String>asList() : PhoneBookJobsTest.rowTexts(list);
    }
}
