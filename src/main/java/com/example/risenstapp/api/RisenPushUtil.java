/*
 * Registers for Huawei push on EMUI devices only: it connects a HuaweiApiClient, asks for a token
 * once the connection is up, then disconnects when the request returns. Connection loss and
 * failure are only logged.
 */
package com.example.risenstapp.api;

import android.app.Activity;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.badge.OSUtils;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

/**
 * 推送注册
 */
public class RisenPushUtil {
    private static final String TAG = "RisenPushUtil";
    /**
     * Kept so a later call can disconnect the previous client and the token callback can
     * disconnect this one.
     */
    private HuaweiApiClient client;

    /**
     * 华为手机(EMUI)上连接华为移动服务并申请推送 token; token 由 HWReceiver.onToken 收到
     */
    public void doHWPush(Activity activity) {
        // On any other system the method returns without connecting.
        if (!OSUtils.SYS_EMUI.equals(OSUtils.getSystem())) {
            return;
        }
        // A repeated call drops the earlier connection before building a new one.
        if (client != null) {
            client.disconnect();
        }
        client = new HuaweiApiClient.Builder(activity)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        // The token is requested only after onConnected, because getToken needs a
                        // connected client.
                        HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
                            @Override
                            public void onResult(TokenResult result) {
                                LogUtil.d(TAG, "华为推送 token 申请已提交");
                                // The connection is no longer needed once the request has been
                                // handled.
                                if (client != null) {
                                    client.disconnect();
                                }
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        LogUtil.e(TAG, "华为移动服务连接断开:" + cause);
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        LogUtil.e(TAG, "华为移动服务连接失败:" + result.getErrorCode());
                    }
                })
                .build();
        // Connecting with the activity lets the service show resolution screens, such as
        // installing or updating Huawei Mobile Services.
        client.connect(activity);
    }
}
