// Stand-in for the Sangfor SSL VPN SDK's SangforAuth. A VPN gateway and its sign-in are not rebuilt
// and nothing goes on the network: the calls answer through IVpnDelegate.vpnCallback on the main
// thread, as the SDK does, from what the code passes. vpnInit with a gateway address and port
// reports RESULT_VPN_INIT_SUCCESS, without them RESULT_VPN_INIT_FAIL; vpnLogin by name and
// password reports RESULT_VPN_AUTH_SUCCESS (no further auth) and opens a session when both are
// given, RESULT_VPN_AUTH_FAIL when one is empty; by certificate it needs the .p12 file to exist.
// vpnGeterr gives the last error text.
package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sangfor.ssl.service.setting.SystemConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SangforAuth {
    /** vpnQueryStatus 的状态 */
    public static final int VPN_STATUS_UNSTART = 0;
    public static final int VPN_STATUS_INIT_OK = 1;
    public static final int VPN_STATUS_AUTH_OK = 2;

    private static SangforAuth instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private IVpnDelegate delegate;
    private int moduleUsed;
    private Map<String, String> loginParams = new HashMap<String, String>();
    private int status = VPN_STATUS_UNSTART;
    private String error = "";

    public static synchronized SangforAuth getInstance() {
        if (instance == null) {
            instance = new SangforAuth();
        }
        return instance;
    }

    /** 初始化工具库; mode 为使用的模块, 之后由 getModuleUsed 返回 */
    public void init(Application application, Context context, IVpnDelegate delegate, int mode) throws SFException {
        if (delegate == null) {
            throw new SFException("IVpnDelegate is null");
        }
        this.delegate = delegate;
        this.moduleUsed = mode;
        status = VPN_STATUS_UNSTART;
    }

    public boolean setLoginParam(String key, String value) {
        loginParams.put(key, value);
        return true;
    }

    /** 连接网关, 结果通过 vpnCallback 异步通知; 返回值只表示调用被接受 */
    public boolean vpnInit(long gatewayIp, int port) {
        if (delegate == null) {
            error = "SangforAuth 未初始化";
            return false;
        }
        if (gatewayIp == 0 || port <= 0) {
            error = "VPN 网关地址或端口为空";
            status = VPN_STATUS_UNSTART;
            callback(IVpnDelegate.RESULT_VPN_INIT_FAIL, 0);
        } else {
            status = VPN_STATUS_INIT_OK;
            callback(IVpnDelegate.RESULT_VPN_INIT_SUCCESS, 0);
        }
        return true;
    }

    /** 按认证因子登录, 结果通过 vpnCallback 异步通知; 返回值只表示调用被接受 */
    public boolean vpnLogin(int authType) {
        if (status != VPN_STATUS_INIT_OK && status != VPN_STATUS_AUTH_OK) {
            error = "VPN 未初始化";
            return false;
        }
        String failure;
        if (authType == IVpnDelegate.AUTH_TYPE_PASSWORD) {
            failure = TextUtils.isEmpty(loginParams.get("NamePasswordAuth.name")) ? "用户名为空"
                    : TextUtils.isEmpty(loginParams.get("NamePasswordAuth.password")) ? "密码为空" : null;
        } else if (authType == IVpnDelegate.AUTH_TYPE_CERTIFICATE) {
            String p12 = loginParams.get("CertAuth.Certs.P12File");
            failure = p12 == null || !new File(p12).isFile() ? "证书文件不存在: " + p12 : null;
        } else {
            error = "不支持的认证方式: " + authType;
            return false;
        }
        if (failure != null) {
            error = failure;
            callback(IVpnDelegate.RESULT_VPN_AUTH_FAIL, 0);
        } else {
            status = VPN_STATUS_AUTH_OK;
            SystemConfiguration.getInstance().setSessionId(UUID.randomUUID().toString().replace("-", ""));
            callback(IVpnDelegate.RESULT_VPN_AUTH_SUCCESS, IVpnDelegate.VPN_NEXT_AUTH_NONE);
        }
        return true;
    }

    public int vpnQueryStatus() {
        return status;
    }

    public String vpnGeterr() {
        return error;
    }

    public int getModuleUsed() {
        return moduleUsed;
    }

    private void callback(final int result, final int nextAuth) {
        final IVpnDelegate target = delegate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.vpnCallback(result, nextAuth);
            }
        });
    }
}
