package com.example.risenstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.risenstapp_jc.JCApplication;
import com.lorvinia.util.TCHttpUrlUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host starts the JC flavour, and the server setting points every named address at this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private static String setting;

    @BeforeClass
    public static void pointAtThisMachine() {
        setting = System.setProperty("risen.server", "http://127.0.0.1:18085");
    }

    @AfterClass
    public static void restoreSetting() {
        System.setProperty("risen.server", setting);
    }

    @Test
    public void startsTheJcFlavourWithItsAddressesOnThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JCApplication);
        assertEquals(10022, MyApplication.CONFIGCODE);
        assertEquals(10001, MyApplication.CONFIGZWTCODE);
        assertEquals("VsgVpn", MyApplication.VPN_TYPE);
        assertEquals("http://127.0.0.1:18085/rsmas2/vd/vdroot?appid=rsapp", MyApplication.INDEX);
        assertEquals("http://127.0.0.1:18085/rsmas2/mdm/login", MyApplication.LOGIN);
        assertTrue(MyApplication.PHONEBOOK.startsWith("http://127.0.0.1:18085/pt/public/service/findChildrenOrgMixedAccount.action?"));
        assertEquals("http://127.0.0.1:18085/upload/upload.action", MyApplication.UPLOADFILE);
        assertEquals("127.0.0.1", MyApplication.VPN_IP);
        assertEquals("http://127.0.0.1:18085/plugins/linktimegroup/linktimegroup", TCHttpUrlUtil.UPDATAGROUP);
        assertEquals("http://127.0.0.1:18085/fujian/", TCHttpUrlUtil.DOWNLOADURL);
        assertEquals("http://127.0.0.1:18085/upload/upload.action", TCHttpUrlUtil.UPLOADURL);
        assertEquals("127.0.0.1", TCHttpUrlUtil.host);
    }
}
