// Stand-in for the Sangfor SSL VPN SDK's IVpnDelegate: the callbacks through which SangforAuth
// reports init and login results (vpnCallback), relogins and the random-code image.
package com.sangfor.ssl;

public interface IVpnDelegate {
    /** vpnCallback 的 result */
    int RESULT_VPN_INIT_FAIL = -2;
    int RESULT_VPN_AUTH_FAIL = -1;
    int RESULT_VPN_INIT_SUCCESS = 1;
    int RESULT_VPN_AUTH_SUCCESS = 2;
    /** 认证成功时的下一认证因子: 没有了, 认证完成 */
    int VPN_NEXT_AUTH_NONE = 17;
    /** 认证因子 */
    int AUTH_TYPE_CERTIFICATE = 0;
    int AUTH_TYPE_PASSWORD = 1;

    void vpnCallback(int result, int nextAuth);

    void reloginCallback(int operStatus, int reloginStatus);

    void vpnRndCodeCallback(byte[] randCode);
}
