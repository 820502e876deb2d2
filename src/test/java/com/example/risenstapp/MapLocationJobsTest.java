package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.SelectLocationActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The form's map component (issue 13) and its location row with the place picker (SelectLocationActivity, issues 13 and 15). */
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
        // the row opens the picker, which takes the host's fix (its POI search around it needs AMap's cloud)
        Activity picker = FormJobsTest.open(form, "地点");
        assertTrue(picker instanceof SelectLocationActivity);
        PickerMapJobsTest.fixUntil(120.1489, 30.2900, () -> field(picker, "mAmapLocation") != null);
        assertEquals(30.28769, ((AMapLocation) field(picker, "mAmapLocation")).getLatitude(), 1e-4);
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
