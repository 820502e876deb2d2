package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvinia.util.TCHttpUrlUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host starts the application, and the server setting points every named address at this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @BeforeClass
    public static void pointAtThisMachine() {
        System.setProperty("risen.server", "http://127.0.0.1:18085");
    }

    @AfterClass
    public static void clearSetting() {
        System.clearProperty("risen.server");
    }

    @Test
    public void settingPointsTheNamedAddressesAtThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("http://127.0.0.1:18085/plugins/linktimegroup/linktimegroup", TCHttpUrlUtil.UPDATAGROUP);
        assertEquals("http://127.0.0.1:18085/fujian", TCHttpUrlUtil.DOWNLOADURL);
        assertEquals("127.0.0.1", TCHttpUrlUtil.host);
    }
}
