/*
 * Tests the people pickers that hand their choice back to a form, the sign-in map and the area
 * map, reusing PhoneBookJobsTest's home, open, walk and row helpers and its stopTicker after each
 * test. Location comes from Robolectric's shadow LocationManager: fixUntil grants the permission,
 * enables GPS and feeds the same fix, with the main looper's clock moved on, until a condition
 * holds. Marker taps go through tap, which finds the marker-click listeners registered on AMap's
 * internal delegate by reflection and calls them directly instead of sending a touch.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.MyApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The pickers that hand their choice back to a form, the sign-in map, the area map and the location. */
@RunWith(RobolectricTestRunner.class)
public class PickerMapJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is started once for the class.
        Host.startServer();
    }

    @After
    public void stopNewsTicker() throws Exception {
        // Cancels the news timer of the home screen that the test opened, as PhoneBookJobsTest
        // does.
        PhoneBookJobsTest.stopTicker();
    }

    @Test
    public void peoplePickersHandTheirChoiceBackToTheForm() throws Exception {
        Activity form = PhoneBookJobsTest.open(PhoneBookJobsTest.open(PhoneBookJobsTest.home(), "更多应用"), "通讯录选择");
        // one level at a time (SelectActivity)
        Activity one = PhoneBookJobsTest.open(form, "审批人");
        assertTrue(one instanceof SelectActivity);
        ListView list = (ListView) one.findViewById(R.id.lv_Org);
        // walk clicks the two org levels and returns the person row, whose selection checkbox
        // check then ticks.
        check(PhoneBookJobsTest.walk(list, "市政府", "财政局", "孙七"));
        // a search hit opens too: 财政局 found by name lists its children
        ((EditText) one.findViewById(R.id.searched)).setText("财政");
        // The clear button runs the search for the typed text.
        one.findViewById(R.id.btnClear).performClick();
        // The results list the matching department but not the person from the level browsed
        // before.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).contains("财政局") && !PhoneBookJobsTest.rowTexts(list).contains("孙七"), 20000);
        PhoneBookJobsTest.clickRow(list, "财政局");
        // Clicking a search hit lists its children in the same list, a sub-unit and the person.
        Host.waitFor(() -> PhoneBookJobsTest.rowTexts(list).containsAll(Arrays.asList("预算科", "孙七")), 20000);
        // The select button hands the chosen person back to the form and closes the picker.
        one.findViewById(R.id.btn_selected).performClick();
        Host.waitFor(() -> Host.texts(form).contains("孙七"), 20000);

        // several people (SelectMuchActivity)
        Activity much = PhoneBookJobsTest.open(form, "接收人");
        assertTrue(much instanceof SelectMuchActivity);
        ListView muchList = (ListView) much.findViewById(R.id.lv_Org);
        // In the multi picker the row's right-hand view adds that person, instead of a checkbox.
        PhoneBookJobsTest.walk(muchList, "市政府", "办公室", "张三").findViewById(R.id.list_right).performClick();
        much.findViewById(R.id.btn_selected).performClick();
        // The form joins the chosen names into one text, so the check looks for a text that
        // contains the name.
        Host.waitFor(() -> Host.texts(form).stream().anyMatch(t -> t.contains("张三")), 20000);
    }


    @Test
    public void signInMapPlacesTheRowsAndItsMarkerButtonsSignIn() throws Exception {
        Activity more = PhoneBookJobsTest.open(PhoneBookJobsTest.home(), "更多应用");
        // the home screen's location (AmapLocationUtil) takes the host's GPS fix
        fixUntil(120.1489, 30.2900, () -> !MyApplication.LONGITUDE.isEmpty());
        // The stored longitude is checked within 0.002 of 120.153, not against the 120.1489 that
        // was fed in, so the app does not store the fix as given.
        assertEquals(120.153, Double.parseDouble(MyApplication.LONGITUDE), 0.002);
        Activity gps = PhoneBookJobsTest.open(more, "考勤签到");
        AMap aMap = ((MapView) gps.findViewById(R.id.mapView)).getMap();
        // The screen puts two markers on the map from its rows.
        Host.waitFor(() -> aMap.getMapScreenMarkers().size() == 2, 20000);
        Marker point = marker(aMap.getMapScreenMarkers(), "示范市人民政府");
        assertEquals(30.287459, point.getPosition().latitude, 1e-6);
        // The marker is tapped twice through its click listeners before the panel is checked.
        tap(aMap, point);
        tap(aMap, point);
        assertEquals("示范市人民政府", ((TextView) gps.findViewById(R.id.tvPTitle)).getText().toString());
        ViewGroup menus = (ViewGroup) gps.findViewById(R.id.llMenus);
        // The panel holds two menu buttons, and the first one signs in.
        assertEquals(2, menus.getChildCount());
        assertEquals("签到", ((TextView) menus.getChildAt(0)).getText().toString());
        menus.getChildAt(0).performClick();
        // String.valueOf keeps the check from failing on a null toast text while the server's
        // reply is pending.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到成功"), 20000);
        // The server stored the sign-in with the id of the tapped place.
        assertEquals("point-1", Host.server.store.coll("signin").get(0).get("placeId"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void areaMapLoadsAfterTheFirstFixShowsAMarkerAndSearches() throws Exception {
        Activity more = PhoneBookJobsTest.open(PhoneBookJobsTest.home(), "更多应用");
        Activity area = PhoneBookJobsTest.open(more, "周边事件");
        AMap aMap = ((MapView) area.findViewById(R.id.map_view)).getMap();
        // the markers the screen put on the map (this map view is not laid out, so AMap lists none on screen)
        Field placed = area.getClass().getDeclaredField("markers");
        // The private marker list of the screen is read once, and the later waits poll the list
        // object read here.
        placed.setAccessible(true);
        List<Marker> markers = (List<Marker>) placed.get(area);
        // The markers are only loaded after the first fix, so fixes are fed until four are placed.
        fixUntil(120.1489, 30.2900, () -> markers.size() == 4);
        // Marker titles carry a label prefix before the event name, and marker() compares whole
        // titles.
        Marker water = marker(markers, "活动名称：人民路积水点");
        tap(aMap, water);
        // The tap fills the info panel with the bare name and the sponsor.
        assertEquals("人民路积水点", ((TextView) area.findViewById(R.id.area_title)).getText().toString());
        assertEquals("市城管局", ((TextView) area.findViewById(R.id.area_sponsor)).getText().toString());
        // navigation hand-off: no map app on this host
        area.findViewById(R.id.area_image).performClick();
        // The navigation button finds no map app to hand off to and only shows a toast.
        assertEquals("没有安装高德/百度地图客户端", ShadowToast.getTextOfLatestToast());
        // search from the top-right button
        area.findViewById(R.id.ivRight).performClick();
        // The search box is a view inside the included file_search layout, not a direct child of
        // the screen.
        EditText edt = (EditText) area.findViewById(R.id.file_search).findViewById(R.id.edtSearch);
        edt.setText("施工");
        // A key-down of Enter runs the search, with no button involved.
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.waitFor(() -> markers.size() == 1, 20000);
        // The search leaves one marker, the one whose title matches the keyword.
        assertEquals("活动名称：文三路施工围挡", markers.get(0).getTitle());
    }

    /** The host's GPS gives fixes (time moving on between them) until the condition holds. */
    static void fixUntil(double lon, double lat, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The app's permission check passes only after this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // At most 40 rounds, each moving the main looper's clock 3 seconds (120 seconds in all),
        // then delivering a fresh fix stamped with the current time.
        for (int i = 0; i < 40 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLongitude(lon);
            l.setLatitude(lat);
            l.setAccuracy(5);
            l.setAltitude(12);
            Bundle extras = new Bundle();
            // The satellite count is put in the extras, where location code reads it.
            extras.putInt("satellites", 8);
            l.setExtras(extras);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            // A short wait and a sleep let the main looper and background threads handle the fix
            // before the condition is checked again.
            Host.waitFor(() -> true, 100);
            Thread.sleep(200);
        }
        // Still waits up to 20 seconds after the rounds end, and fails there if the condition
        // never holds.
        Host.waitFor(done, 20000);
    }

    /**
     * Returns the first marker whose title equals the given one exactly; otherwise it throws an
     * AssertionError.
     */
    static Marker marker(List<Marker> markers, String title) {
        for (Marker m : markers) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** A tap on a marker as the map delivers it: to the marker-click listeners the screen gave AMap (3dmap 7.7.0). */
    @SuppressWarnings("unchecked")
    static void tap(AMap aMap, Marker marker) throws Exception {
        Object delegate = null;
        // The delegate is the AMap field whose type name ends in IAMap; if there are several, the
        // last one found is used.
        for (Field f : AMap.class.getDeclaredFields()) {
            if (f.getType().getName().endsWith("IAMap")) {
                f.setAccessible(true);
                delegate = f.get(aMap);
            }
        }
        for (Field f : delegate.getClass().getDeclaredFields()) {
            // Only concrete types from the com.amap packages are tried as the registry.
            if (f.getType().getName().startsWith("com.amap") && !f.getType().isInterface()) {
                try {
                    // A type counts as the listener registry when it has a public a(int) that
                    // returns a List; other types throw NoSuchMethodException and are skipped.
                    Method get = f.getType().getMethod("a", int.class);
                    if (List.class.equals(get.getReturnType())) {
                        f.setAccessible(true);
                        // The registry is keyed by the listener interface's hashCode, so this
                        // returns the listeners registered for marker clicks, and each one is
                        // called in order.
                        for (Object l : (List<Object>) get.invoke(f.get(delegate), AMap.OnMarkerClickListener.class.hashCode())) {
                            ((AMap.OnMarkerClickListener) l).onMarkerClick(marker);
                        }
                        // Stops after the first registry found, so listeners are called only once
                        // per tap.
                        return;
                    }
                } catch (NoSuchMethodException e) {
                    // not the listener registry
                }
            }
        }
        // No field of the delegate matched, so no tap can be delivered.
        throw new AssertionError("no marker listeners");
    }

    /**
     * Ticks the row's selection checkbox; the row is the one walk returned.
     */
    private static void check(View row) {
        ((android.widget.CheckBox) row.findViewById(R.id.chk_Select)).setChecked(true);
    }
}
