package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.SelectLocationActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The form's map component and its location row with the place picker (SelectLocationActivity). */
@RunWith(RobolectricTestRunner.class)
public class MapLocationJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.startServer();
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /** The map row marks the host's first GPS fix, its marker opens and closes its window; the location row is required; its picker gets the host's fix. */
    @Test
    public void mapComponentMarksTheHostsFixAndTheLocationRowIsRequired() throws Exception {
        Activity form = FormJobsTest.open(FormJobsTest.open(FormJobsTest.home(), "表单页签"), "外勤登记");
        assertTrue(form instanceof FromActivity);
        View row = form.getWindow().getDecorView().findViewWithTag("map");
        AMap aMap = ((TextureMapView) row.findViewById(R.id.mapview)).getMap();
        // the host's fix (WGS-84) is marked in AMap's coordinates (GCJ-02)
        PickerMapJobsTest.fixUntil(120.1489, 30.2900, () -> marker(form).getPosition() != null);
        Marker marker = marker(form);
        assertEquals(30.28769, marker.getPosition().latitude, 1e-4);
        assertEquals(120.15361, marker.getPosition().longitude, 1e-4);
        assertEquals("地址:", marker.getTitle());
        PickerMapJobsTest.tap(aMap, marker);
        assertTrue(marker.isInfoWindowShown());
        PickerMapJobsTest.tap(aMap, marker);
        assertFalse(marker.isInfoWindowShown());
        // the location row is required: refused while no place is chosen
        FormJobsTest.tap(form, "登记");
        assertEquals("地点不能为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.server.store.coll("fieldwork").isEmpty());
        // the row opens the picker, which takes the host's fix (its place search around it: the next test)
        Activity picker = FormJobsTest.open(form, "地点");
        assertTrue(picker instanceof SelectLocationActivity);
        PickerMapJobsTest.fixUntil(120.1489, 30.2900, () -> field(picker, "mAmapLocation") != null);
        assertEquals(30.28769, ((AMapLocation) field(picker, "mAmapLocation")).getLatitude(), 1e-4);
    }

    /** The picker lists the places around the host's fix, nearest first, then those a search matches; the chosen one goes into the form's row and its submit. */
    @Test
    public void pickerListsPlacesAroundTheFixSearchesAndHandsTheChosenOneToTheForm() throws Exception {
        Activity form = FormJobsTest.open(FormJobsTest.open(FormJobsTest.home(), "表单页签"), "外勤登记");
        Activity picker = FormJobsTest.open(form, "地点");
        ListView list = (ListView) picker.findViewById(R.id.xListView);
        // AMap's place search (its stand-in) around the fix in AMap's coordinates (120.15361, 30.28769), 1000 m
        PickerMapJobsTest.fixUntil(120.1489, 30.2900, () -> list.getAdapter() != null);
        assertEquals(Arrays.asList("示范市人民政府", "人民路公交站", "示范市市民服务中心", "示范市图书馆", "人民公园",
                "示范市第一医院", "中山路邮政局"), titles(list));
        // a search: the places whose name or address holds the words
        picker.findViewById(R.id.fileSearch).performClick();
        ((EditText) picker.findViewById(R.id.edtSearch)).setText("中山路");
        Host.waitFor(() -> titles(list).size() == 3, 20000);
        assertEquals(Arrays.asList("人民路公交站", "示范市第一医院", "中山路邮政局"), titles(list));
        FormJobsTest.tap(picker, "示范市第一医院");
        FormJobsTest.tap(picker, "确定");
        Host.waitFor(() -> Host.texts(form).contains("中山路100号示范市第一医院"), 20000);
        FormJobsTest.tap(form, "登记");
        Host.waitFor(() -> !Host.server.store.coll("fieldwork").isEmpty(), 20000);
        assertEquals("中山路100号示范市第一医院@@@120.16@@@30.29", Host.server.store.coll("fieldwork").get(0).get("place"));
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PoiItem) {
                out.add(((PoiItem) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return out;
    }

    private static Marker marker(Activity form) throws Exception {
        return (Marker) field(form, "marker");
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
