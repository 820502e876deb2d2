/*
 * Drives a SangforAuth SSL VPN session: the constructor initialises the library with this object
 * as its delegate, resolves the VPN host on a worker thread, then starts an asynchronous vpnInit
 * whose outcome arrives in vpnCallback. When init succeeds it logs in with the user name and
 * password held on MyApplication, and a further auth step requested by the library goes back into
 * doVpnLogin with that type. The listener's vpnResultSuccess is called on full authentication and
 * also on init failure and auth failure, so callers learn only that the VPN attempt has ended.
 * newInstance keeps one static instance, so the context and listener passed on later calls are
 * ignored.
 */
package com.example.risenstapp.vpn;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.listener.VpnCallResultListener;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * VPN的实现类，主要实现VPN初始化、vpn登录及返回结果的解析
 * VPN初始化失败、登录失败时同样会回调vpnResultSuccess()
 */


public class SangForVpn implements IVpnDelegate {


    /**
     * Shared instance handed out by newInstance; nothing in this class resets it.
     */
    private static SangForVpn sangForVpn;

    private static final String TAG = "SangForVpn";
    /**
     * Written by the resolver thread in initSslVpn and read by the caller only after join returns.
     */
    private static InetAddress inetAddress;
    private VpnCallResultListener vpnCallResultListener;
    private Context context;

    public static SangForVpn newInstance(Context context, VpnCallResultListener listener) {
        if (sangForVpn == null) {
            sangForVpn = new SangForVpn(context, listener);
        }
        return sangForVpn;
    }

    //初始化SSLVPN
    public SangForVpn(Context context, VpnCallResultListener vpnCallResultListener) {
        this.context = context;
        setVpnCallResult(vpnCallResultListener);
        initSangforAuth();
    }

    private void initSangforAuth() { // 初始化深信服vpn工具
        if (!"".equals(MyApplication.VPN_IP)) {
            SangforAuth mSFAuth = SangforAuth.getInstance();
            try {
                Log.i("TEST", "步骤一——初始化！");
                // The context must be an Activity, because its Application is passed to init; any
                // other Context type fails this cast.
                mSFAuth.init(((Activity) context).getApplication(), context, this, 1);
                mSFAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
            } catch (SFException e) {
                e.printStackTrace();
            }
            // Its boolean result is discarded, so a host or vpnInit failure is only logged and no
            // listener call follows from it.
            initSslVpn();
        }
    }

    private boolean initSslVpn() {
        LogUtil.i("TEST", "步骤2______开始初始化VPN，该初始化为异步接口，后续动作通过回调函数通知结果！ ");
        SangforAuth mSFAuth = SangforAuth.getInstance();
        // Cleared first so an address left from an earlier call cannot pass the check below as a
        // fresh lookup.
        inetAddress = null;
        // 在子线程中解析VPN地址，并等待其结束
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    inetAddress = InetAddress.getByName(MyApplication.VPN_IP);
                    LogUtil.i(TAG, "ip Addr is : " + inetAddress.getHostAddress());
                } catch (UnknownHostException e1) {
                    e1.printStackTrace();
                }
            }
        });
        // join blocks the calling thread until the lookup ends, so the DNS query runs off the main
        // thread, where Android refuses network access, while the caller still waits for the
        // result.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // An unknown host leaves inetAddress null, so the method returns false here and vpnInit is
        // never called.
        if ((inetAddress == null || inetAddress.getHostAddress() == null)) {
            LogUtil.d(TAG, "vpn host error");
            return false;
        } else if (!mSFAuth.vpnInit(VpnCommon.ipToLong(inetAddress.getHostAddress()),
                MyApplication.VPN_PORT)) {
            // vpnInit takes the IPv4 address converted to a long by VpnCommon.ipToLong plus the
            // configured port; a false return is logged with the library's error value.
            LogUtil.d(TAG, "vpn init fail, errno is " + mSFAuth.vpnGeterr());
            return false;
        }
        return true;
    }

    @Override
    public void vpnCallback(int result, int nextAuth) { // vpn的回调函数
        SangforAuth mSFAuth = SangforAuth.getInstance();

        // Only init failure (-2), auth failure (-1) and a result of 2 with nextAuth 17 reach the
        // listener; every other code is just logged.
        switch (result) {
            case 1: // 步骤3 vpn初始化成功
                LogUtil.i("TEST", "步骤3______初始化成功！ ");
                LogUtil.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + mSFAuth.vpnQueryStatus());
                // 这里进行用户名密码登陆操作
                doVpnLogin(1);
                break;

            case -2: // 初始化失败
                LogUtil.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + mSFAuth.vpnGeterr());
                if (vpnCallResultListener != null) {
                    vpnCallResultListener.vpnResultSuccess();
                }
                break;

            case 2: // 步骤5 vpn认证回调
                LogUtil.i("TEST", "步骤5______注册成功！ ");
                // With nextAuth 17, resources are requested only when getModuleUsed() returns 1,
                // and the listener is notified in either case.
                if (nextAuth == 17) { // 认证成功，申请资源
                    LogUtil.i(TAG, "welcom to sangfor sslvpn!");
                    if (mSFAuth.getModuleUsed() == 1) {
                        doResourceRequest();
                    }
                    if (vpnCallResultListener != null) {
                        vpnCallResultListener.vpnResultSuccess();
                    }
                } else { // 下一动作认证
                    LogUtil.i(TAG, "auth success, and need next auth, next auth type is " + nextAuth);
                    // A further step of type 2 gets no answer here; any other type goes back to
                    // doVpnLogin, where only 0 and 1 actually issue a login.
                    if (nextAuth != 2) {
                        doVpnLogin(nextAuth);
                    }
                }
                break;

            case -1: // 认证失败
                mSFAuth.vpnGeterr();
                LogUtil.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + mSFAuth.vpnGeterr());
                if (vpnCallResultListener != null) {
                    vpnCallResultListener.vpnResultSuccess();
                }
                break;

            case 3:
                LogUtil.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                break;

            case 4:
                LogUtil.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                break;

            case -3: // 客户端启动失败
                LogUtil.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + mSFAuth.vpnGeterr());
                break;

            case 5: // 客户端启动成功
                LogUtil.i(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                doResourceRequest();
                break;

            case 12:
                LogUtil.i(TAG, "online");
                break;

            case 13:
                LogUtil.i(TAG, "offline");
                break;
            default:
                LogUtil.i(TAG, "default result, vpn result is " + result);
                break;
        }
    }

    @Override
    public void reloginCallback(int result, int err) {
        switch (result) {
            case 0: // 开始重新登录
                Log.e(TAG, "relogin callback start relogin start ...");
                break;

            case 1: // 重新登录结束
                Log.e(TAG, "relogin callback end relogin ...");
                if (err == -1) {
                    Log.e(TAG, "relogin callback, relogin success!");
                } else {
                    Log.e(TAG, "relogin callback, relogin failed");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] randCode) {
        // The logged boolean is true when no code image arrived.
        LogUtil.d(TAG, "vpnRndCodeCallback data: " + Boolean.toString(randCode == null));
        if (randCode != null) {
            InputStream input = new ByteArrayInputStream(randCode);
            Drawable d = Drawable.createFromStream(input, "rand_code");
        }
    }

    // 该函数实现多种登陆方式，需要内部先设置好属性param值
    public void doVpnLogin(int auth) {
        // Sets the login parameters for the chosen type, then calls vpnLogin; the real outcome
        // arrives later in vpnCallback as result 2 or -1, while ret only tells whether the login
        // call itself was accepted.
        LogUtil.d(TAG, "doVpnLogin authType " + auth);
        SangforAuth mSFAuth = SangforAuth.getInstance();
        boolean ret = false;
        LogUtil.i("TEST", "步骤4______注册！ ");
        switch (auth) {
            case 0: // 证书认证
                // Certificate login reads a PKCS#12 file from a fixed path on external storage.
                mSFAuth.setLoginParam("CertAuth.Certs.PassWord", "123456");
                mSFAuth.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");

                ret = mSFAuth.vpnLogin(0);
                break;

            case 1: // 用户名密码认证
                // The credentials come from static fields on MyApplication, so they must be set
                // before the init-success callback fires.
                mSFAuth.setLoginParam("NamePasswordAuth.name", MyApplication.USER);
                mSFAuth.setLoginParam("NamePasswordAuth.password", MyApplication.PASSWD);

                ret = mSFAuth.vpnLogin(1);
                break;
            default:
                // Any type other than 0 or 1 logs a warning and leaves ret false, so the failure
                // line below is logged too.
                Log.w("default authType", "default authType " + auth);
                break;
        }
        if (ret) {
            LogUtil.i("default authType", "success to call login method");
        } else {
            LogUtil.i("default authType", "fail to call login method");
        }
    }

    private void doResourceRequest() {
    }


    /**
     * Replacing the listener on the shared instance redirects every later callback to the new one.
     */
    public void setVpnCallResult(VpnCallResultListener vpnCallResult) {
        this.vpnCallResultListener = vpnCallResult;
    }
}
