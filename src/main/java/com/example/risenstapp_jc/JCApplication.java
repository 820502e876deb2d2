/*
 * Configures the shared MyApplication for this build. onCreate assigns server addresses, phonebook
 * endpoints, VPN settings and feature flags to inherited fields, then calls the base onCreate.
 * Each VPN hook runs the base behaviour first and then the matching AuthTypeUtil step.
 */
package com.example.risenstapp_jc;

import android.content.Context;

import com.example.risenstapp.MyApplication;
import com.example.vsgvpn.vsg.AuthTypeUtil;

public class JCApplication extends MyApplication {

    @Override
    public void onCreate() {
        CONFIGCODE = 10022;
        CONFIGZWTCODE = 10001;
        CONFIGPACKGE = "com.example.risenstapp_jc";
        STRURL = "http://10.168.4.3:8085";
        // INDEX, INDEXCONFIG and LOGIN are built by concatenating STRURL, so they must be assigned
        // after it.
        INDEX = STRURL + "/rsmas2/vd/vdroot?appid=rsapp";
        INDEXCONFIG = STRURL + "/rsmas2/vd/vdcode";
        LOGIN = STRURL + "/rsmas2/mdm/login";
        PHONEBOOK = "http://10.71.80.130:8090/pt/public/service/findChildrenOrgMixedAccount.action?strMap.typeEnum" +
                "=1,2,3&strMap.cractNature=2&";
        PHONEBOOKDETAIL = "http://10.71.80.130:8090/pt/public/service/getAccountRelevanceOrgPath.action?cractUuid=";
        UPLOADFILE = "http://10.168.4.3/upload/upload.action";
        ALLPHONEBOOKTITLE = "全区通讯录";
        PHONEBOOKTITLE = "部门通讯录";
        LOGURL = "";

        VPN_TYPE = "VsgVpn";
        VPN_IP = "203.0.113.10";
        VPN_PORT = 443;
        USER = "YOUR_VPN_USER";
        PASSWD = "YOUR_VPN_PASSWORD";
        ResetPasswordUrl = "";
        isTest = false;
        locationStart=true;
        APP_ID = "YOUR_APP_ID";
        APP_KEY = "YOUR_APP_KEY";
        badgeStart=true;
        buglyAppID = "YOUR_BUGLY_APP_ID";

        // Runs after all assignments, so anything the base onCreate reads from these fields sees
        // this build's values.
        super.onCreate();
    }

    @Override
    public void initVsgVpn(Context context) {
        super.initVsgVpn(context);
        // Called after the base initialization, this performs the user-and-password VPN login.
        AuthTypeUtil.userPasswordLogin(context,true);
    }

    @Override
    public void registerVSGState(Context context) {
        super.registerVSGState(context);
        AuthTypeUtil.registerVSGState(context);
    }
    @Override
    public void logoutVSGState(Context context) {
        super.logoutVSGState(context);
        AuthTypeUtil.logoutVSGState(context);
    }

}
