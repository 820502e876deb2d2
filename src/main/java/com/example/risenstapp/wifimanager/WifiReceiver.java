/*
 * Receives Wi-Fi broadcasts and, when the device joins the network named by
 * MyApplication.wifiSSID, sends a delayed request to MyApplication.reqOuterUrl, closing
 * ActionUtil's progress dialog with a success toast once it answers. Joining any other network
 * closes that dialog with a failure toast instead. The static mark counts qualifying CONNECTED
 * broadcasts across receiver instances, and the request is sent only when it reaches exactly 2.
 * Disconnects and Wi-Fi on/off changes are only printed.
 */
package com.example.risenstapp.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;

public class WifiReceiver extends BroadcastReceiver {

    private Handler handler = new Handler();
    /**
     * Static, so the count is shared by every receiver instance; this class never resets it, so
     * once it passes 2 later connections send nothing.
     */
    public static int mark = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Signal strength changes are matched only so they skip the other branches.
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            System.out.println("WifiAdmin===>网络状态改变");
            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            if (state.equals(NetworkInfo.State.DISCONNECTED)) {
                System.out.println("WifiAdmin===>wifi网络连接断开");
            } else if (state.equals(NetworkInfo.State.CONNECTED) && !networkInfo.getExtraInfo().contains("<unknown ssid>") && !networkInfo.getExtraInfo().contains("0X")) {
                // The extra info holds the SSID; broadcasts whose extra info contains "<unknown
                // ssid>" or "0X" are skipped before mark is counted, and any other network counts
                // too.
                mark++;
                WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();

                System.out.println("WifiAdmin===>连接到网络: " + connectionInfo.getSSID());
                System.out.println("WifiAdmin===>mark: " + mark);
                // getSSID returns the name in double quotes, so wifiSSID is wrapped before
                // comparing.
                if (connectionInfo.getSSID().equals("\"" + MyApplication.wifiSSID + "\"")) {
                    // Example: the first matching CONNECTED broadcast raises mark to 1 and sends
                    // nothing, the second raises it to 2 and sends the request, a third makes it 3
                    // and sends nothing.
                    if (mark == 2) {
                        requestOuterUrl(context);
                    }
                } else {
                    if (ActionUtil.wifiProgressDialog != null) {
                        if (ActionUtil.wifiProgressDialog.isShowing()) {
                            ActionUtil.wifiProgressDialog.dismiss();
                        }
                        // The failure toast is shown whenever the dialog exists, whether or not it
                        // was still showing.
                        Toast.makeText(context, "认证失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra is read as WIFI_STATE_DISABLED.
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                System.out.println("WifiAdmin===>系统关闭wifi");
            } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                System.out.println("WifiAdmin===>系统开启wifi");
            }
        }
    }

    private void requestOuterUrl(final Context context) {
        // With no URL configured nothing is sent and the progress dialog stays open.
        if (!TextUtils.isEmpty(MyApplication.reqOuterUrl)) {
            LogUtil.i("WifiAdmin===>TEST", "外部请求链接,请求中");

            // The request runs 2000 ms later on this receiver's Handler, which is bound to the
            // looper of the thread that created the receiver.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only a success listener is given, so the dialog and success toast are
                    // handled only once a response arrives.
                    StringRequestUtil stringRequestUtil = new StringRequestUtil(context, MyApplication.reqOuterUrl, false, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String str) {
                            if (ActionUtil.wifiProgressDialog != null) {
                                if (ActionUtil.wifiProgressDialog.isShowing()) {
                                    ActionUtil.wifiProgressDialog.dismiss();
                                }
                                Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
                            }
                            LogUtil.i("WifiAdmin===>TEST", "外部请求链接,成功");
                        }
                    });
                }
            }, 2000);

        }

    }
}
