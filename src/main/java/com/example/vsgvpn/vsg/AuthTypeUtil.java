/*
 * Builds parameter Bundles for VSGService and starts VPN authentication with them. Every login
 * method follows the same path: basicInfoSet writes the gateway mode, address, port and SDK log
 * path, then the method adds the reauth flag, an auth type and any credentials that type needs,
 * and VSGService.authStart receives the result. Gateway and password values are read from static
 * MyApplication fields at call time, so those must be filled first. registerVSGState installs the
 * MyVSGStateListener whose callbacks call several of these login methods again, and the logout
 * methods end the session through VSGService.logout.
 */
package com.example.vsgvpn.vsg;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.example.risenstapp.MyApplication;
import com.torbezo.vpn.logic.VSGService;

/**
 * 启明星辰关于VPN木块相关
 */

public class AuthTypeUtil {


    /**
     * Shared by every login method and called before the per-type keys are put. The port is stored
     * as a string through String.valueOf, so an int 443 becomes "443".
     */
    private static void basicInfoSet(Bundle baseExtras) {
        baseExtras.putString("vsg_mode", "vsg_mode_cs");
        baseExtras.putString("vsg_gateway", MyApplication.VPN_IP);
        baseExtras.putString("vsg_port", String.valueOf(MyApplication.VPN_PORT));
        baseExtras.putString("keysdklogpath", Environment.getExternalStorageDirectory() + "/sss.log");

    }

    public static void userPasswordLogin(Context context, boolean reSend) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        // reSend fills vsg_reauth; the state listener always passes false when it starts a
        // follow-up factor.
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_password");
        // USER and PASSWD are read when this runs, so a login started before they are set sends
        // whatever they hold at that moment.
        bundle.putString("vsg_username", MyApplication.USER);
        bundle.putString("vsg_password", MyApplication.PASSWD);
        VSGService.authStart(context, bundle);
    }


    public static void certifactorLogin(Context context, boolean reSend) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_certificate");
        // The certificate comes from a fixed file path with the password entry set here, not from
        // any caller argument.
        bundle.putString("vsg_cert", "/data/local/tmp/test.p12");
        bundle.putString("vsg_cert_password", "");
        VSGService.authStart(context, bundle);
    }


    public static void anonymityLogin(Context context, boolean reSend) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_anonymity");
        VSGService.authStart(context, bundle);
    }


    public static void terminalLogin(Context context, boolean reSend) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_terminal");
        VSGService.authStart(context, bundle);
    }

    public static void terminalinfocollectLogin(Context context, boolean reSend) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_terminalcollectinfo");
        VSGService.authStart(context, bundle);
    }

    //动态令牌认证，令牌放入Bundle的keydynamictoken中
    public static void dynamicTokenLogin(Context context, boolean reSend, String dynamic_token) {
        // MyVSGStateListener only logs the token request and never calls this, so the code that
        // obtains the token must start this step.
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_dynamictoken");
        bundle.putString("keydynamictoken", dynamic_token);
        VSGService.authStart(context, bundle);
    }


    /**
     * Carries no code of its own; the code to submit goes through SmsLogin under keysms.
     */
    public static void SendsmsLogin(Context context, boolean reSend) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_sendsms");
        VSGService.authStart(context, bundle);

    }

    public static void SmsLogin(Context context, boolean reSend, String smsCode) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_sms");
        bundle.putString("keysms", smsCode);
        VSGService.authStart(context, bundle);

    }

    /**
     * Sends both the old and the new password in one request under the first-login change auth
     * type.
     */
    public static void pwdchangeLogin(Context context, boolean reSend, String oldpwd, String newpwd) {
        Bundle bundle = new Bundle();
        basicInfoSet(bundle);
        bundle.putBoolean("vsg_reauth", reSend);
        bundle.putString("vsg_authtype", "vsg_auth_firstloginpwdchange");
        bundle.putString("keyoldpassword", oldpwd);
        bundle.putString("keynewpassword", newpwd);
        VSGService.authStart(context, bundle);

    }


    /**
     * 注册VPN状态监听器
     */
    public static void registerVSGState(Context context) {
        // One listener, bound to the latest context: it replaces the one registered before. The
        // listener uses the context to start follow-up logins and, when it is an IndexActivity,
        // to react to a successful login.
        VSGService.unregisterListener(stateListener);
        // On the first call stateListener is still null, and that null is what unregisterListener
        // receives.
        stateListener = new MyVSGStateListener(context);
        VSGService.registerListener(stateListener);
    }

    /**
     * Static, so one listener exists per process, and it keeps the context from the most recent
     * registerVSGState call.
     */
    private static MyVSGStateListener stateListener;

    /**
     * 退出VPN
     */
    public static void logoutVSGState(Context context) {
        VSGService.logout(context, null);
    }

    /**
     * 退出VPN，第二个参数未使用
     */
    public static void logoutVSGState(Context context, String ip) {
        VSGService.logout(context, null);
    }



}
