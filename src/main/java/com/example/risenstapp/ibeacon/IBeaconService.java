/*
 * Runs a repeating Bluetooth LE scan in a started service and reports nearby registered beacons to
 * a server. Each scan result is parsed by fromScanData and kept in iBeaconList, one entry per
 * address. Every SCAN_PERIOD ms the handler stops the scan and sends one request joining the
 * scanned addresses found in the mac list from MyApplication.getBleJson. It then clears the list
 * and starts scanning again. A reply whose "success" is "true" triggers an "update" broadcast
 * carrying HAVE_MESSAGE. onStartCommand must run before any scan callback, handler tick or
 * onDestroy, because it creates iBeaconList.
 */
package com.example.risenstapp.ibeacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.ibeacon.IBeaconClass.iBeacon;
import com.example.risenstapp.network.StringRequestUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.example.risenstapp.ibeacon.IBeaconClass.fromScanData;

public class IBeaconService extends Service {

    /**
     * 蓝牙模块
     */
    private BluetoothManager bluetoothManager;
    /**
     * Static so that the static MyHandler can stop and restart the scan through it; it is set in
     * onCreate.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * 蓝牙扫描时间
     */
    private static final int SCAN_PERIOD = 3000;
    /**
     * Message 0 on this handler drives the scan cycle; the handler holds the service only weakly.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Devices seen in the current scan window, one per Bluetooth address; it is created in
     * onStartCommand and emptied after each upload.
     */
    private List<iBeacon> iBeaconList;
    /**
     * Registered addresses without colons, rebuilt from the "data" array of the BLE JSON each time
     * it is read.
     */
    private List<String> macList = new ArrayList<>();
    /**
     * 扫描结果
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A null result is ignored by addIBeacon.
            iBeacon ibeacon = fromScanData(device, rssi, scanRecord);
            addIBeacon(ibeacon);
        }
    };
    /**
     * Address, with colons, of the last device sent by judgeIn or getCommodity; a match skips a
     * repeat upload, and an empty string means none has been sent.
     */
    private String lastUploadedMac = "";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // On a device without BLE support a short message is shown and the service stops itself.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "系统不支持BLE模式", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // enable() only requests that the radio turn on; the scan below starts straight away
        // regardless.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        // Each start replaces the list, so devices collected under an earlier start are dropped.
        iBeaconList = new ArrayList<iBeacon>();
        // Queued before the scan starts, so message 0 ends this scan window after SCAN_PERIOD ms.
        // A cycle already queued by an earlier start is dropped, so only one cycle runs.
        myHandler.removeMessages(0);
        myHandler.sendEmptyMessageDelayed(0, SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works when started.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the handler from restarting the scan after the service
        // ends.
        myHandler.removeMessages(0);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        iBeaconList.clear();
    }

    /**
     * 添加一个ibeacon
     * @param ibeacon 需要添加的ibeacon
     */
    public void addIBeacon(iBeacon ibeacon) {
        if (ibeacon==null) {
            return;
        }
        // A repeat address replaces the old entry in place: for [A, B] with a new A', adding at 1
        // gives [A, A', B] and removing 0 gives [A', B].
        for (int i = 0; i < iBeaconList.size(); i++) {
            if (iBeaconList.get(i).bluetoothAddress.equals(ibeacon.bluetoothAddress)) {
                iBeaconList.add(i+1,ibeacon);
                iBeaconList.remove(i);
                return;
            }
        }
        iBeaconList.add(ibeacon);
    }

    /**
     * 判断ibeacon离开范围
     * @param iBeaconService ibeacon服务对象
     */
    private static void judgeOut(IBeaconService iBeaconService) {
        // Clears lastUploadedMac when that address is no longer in the scan list, so the device
        // can be uploaded again once it is seen later.
        boolean flag = false;
        for (int i = 0; i < iBeaconService.iBeaconList.size(); i++) {
            if (iBeaconService.iBeaconList.get(i).bluetoothAddress.equals(iBeaconService.lastUploadedMac)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            iBeaconService.lastUploadedMac = "";
        }
    }

    /**
     * 判断ibeacon是否进入范围
     */
    private void judgeIn() {
        //获取data数组，并提取其中的mac地址，保存在macList中
        try {
            // If the JSON cannot be parsed, macList becomes empty and no device matches; a missing
            // "data" array leaves the previous macList as it is.
            JSONObject jsonObject = new JSONObject(MyApplication.getBleJson());
            JSONArray data = jsonObject.optJSONArray("data");
            if (data!=null) {
                macList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // Each element of "data" must be a JSON object with a "mac" string; a missing
                    // "mac" adds an empty string.
                    jsonObject = (JSONObject) data.get(i);
                    macList.add(jsonObject.optString("mac"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            macList = new ArrayList<>();
        }
        //判断所有扫描到的ibeacon设备是否处于有效范围
        for (int i=0;i<iBeaconList.size();i++) {
            iBeacon ibeacon = iBeaconList.get(i);
            // Matching uses the address without colons, because macList holds addresses in that
            // form.
            if (macList.contains(ibeacon.bluetoothAddress.replace(":",""))) {
                //当该设备已经上传过，即是上一次连接的设备时，跳过上传
                if (lastUploadedMac.equals(ibeacon.bluetoothAddress)) {
                    // The break ends the whole loop, so at most one request is sent per call, and
                    // a repeat device also hides any later match.
                    break;
                }
                // Without an organizeId nothing is sent and lastUploadedMac stays unchanged.
                if (TextUtils.isEmpty(MyApplication.getUserInfoValue("organizeId"))) {
                    break;
                }
                String url;
                url = MyApplication.scanUrl.replace("[ds.data]",ibeacon.bluetoothAddress.replace(":",""))
                        .replace("[app.organizeId]",MyApplication.getUserInfoValue("organizeId"));
                // Recorded before the request is sent, so a failed request still blocks a retry
                // for this device.
                lastUploadedMac = ibeacon.bluetoothAddress;
                //上传网络
                LogUtil.e("IBeaconService","网络url:"+url);
                new StringRequestUtil(this, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            LogUtil.e("IBeaconService","网络返回:"+s);
                            JSONObject jsonObject = new JSONObject(s);
                            String success = jsonObject.optString("success");
                            // "success" is compared as text; optString turns a JSON true into
                            // "true".
                            if ("true".equals(success)) {
                                Intent intent = new Intent("update");
                                intent.putExtra("messageFlag",MessageFlag.HAVE_MESSAGE);
                                sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * 上传范围内所有支持设备
     */
    private void uploadSupportDevices() {
        // Nothing is sent when no scanned device is registered.
        String deviceList = getSupportDevices();
        if (TextUtils.isEmpty(deviceList)) {
            return;
        }
        // With scanned devices AA and BB both registered, "[ds.data]" becomes "AA,BB", and the
        // organize id and current user id fill the other two placeholders.
        String url = MyApplication.scanUrl.replace("[ds.data]",deviceList)
                .replace("[app.organizeId]",MyApplication.getUserInfoValue("organizeId"))
                .replace("[app.curuserid]",MyApplication.getUuid());
        LogUtil.e("IBeaconService","网络url:"+url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    LogUtil.e("IBeaconService","网络返回:"+s);
                    JSONObject jsonObject = new JSONObject(s);
                    String success = jsonObject.optString("success");
                    if ("true".equals(success)) {
                        Intent intent = new Intent("update");
                        intent.putExtra("messageFlag",MessageFlag.HAVE_MESSAGE);
                        sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取范围内所有设备的mac组合
     * @return mac组合串
     */
    private String getSupportDevices() {
        // Builds a comma-joined list of scanned addresses, without colons, that also appear in the
        // registered mac list.
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(MyApplication.getBleJson());
            JSONArray data = jsonObject.optJSONArray("data");
            if (data!=null) {
                macList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    jsonObject = (JSONObject) data.get(i);
                    macList.add(jsonObject.optString("mac"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            macList = new ArrayList<>();
        }
        // Order follows iBeaconList, which keeps the position where each address was first seen.
        for (int i=0;i<iBeaconList.size();i++) {
            iBeacon ibeacon = iBeaconList.get(i);
            String mac = ibeacon.bluetoothAddress.replace(":","");
            LogUtil.e("IBeaconService","所有"+ibeacon.bluetoothAddress.replace(":",""));
            if (macList.contains(mac)) {
                LogUtil.e("IBeaconService","包含"+ibeacon.bluetoothAddress.replace(":",""));
                builder.append(mac).append(",");
            }
        }
        String deviceList = builder.toString();
        if (TextUtils.isEmpty(deviceList)) {
            return "";
        } else {
            // The trailing comma is dropped: "AABB,CCDD," becomes "AABB,CCDD".
            if (",".equals(deviceList.substring(deviceList.length()-1))) {
                deviceList = deviceList.substring(0, deviceList.length()-1);
            }
        }
        return deviceList;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed service reachable.
     */
    static class MyHandler extends Handler {

        private WeakReference<IBeaconService> weakReference;

        /**
         * ibeacon服务handler
         * @param service ibeacon服务对象
         */
        public MyHandler(IBeaconService service) {
            super();
            weakReference = new WeakReference<>(service);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IBeaconService thisService = weakReference.get();
            // One cycle: stop scanning, upload this window's matches, empty the list, pause, scan
            // again and queue the next tick.
            if (msg.what==0) {
                mBluetoothAdapter.stopLeScan(thisService.mLeScanCallback);
                thisService.uploadSupportDevices();
                // Safe to clear here because uploadSupportDevices has already built its request
                // string from the list.
                thisService.iBeaconList.clear();
                try {
                    // Blocks the handler's thread for 500 ms between stopping and restarting the
                    // scan.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mBluetoothAdapter.startLeScan(thisService.mLeScanCallback);
                // Re-queuing makes the cycle repeat about every 3500 ms, that is SCAN_PERIOD plus
                // the pause, until onDestroy removes the message.
                sendEmptyMessageDelayed(0, SCAN_PERIOD);
            }
        }
    }

    /**
     * 根据不同产品进行不同的处理
     * @param ibeacon 扫描到的ibeacon对象
     */
    private void getCommodity(iBeacon ibeacon) {
        // Only the first branch sends a request. It needs this exact UUID, major, minor and
        // address, and it skips the address already held in lastUploadedMac.
        if (ibeacon==null) {
            return;
        }
        if ("fda50693-a4e2-4fb1-afcf-c6eb07647825".equalsIgnoreCase(ibeacon.proximityUuid)&&10002==ibeacon.major&&5208==ibeacon.minor) {
            if ("19:18:FC:03:E0:69".equalsIgnoreCase(ibeacon.bluetoothAddress)) {
                if (lastUploadedMac.equals(ibeacon.bluetoothAddress)) {
                    return;
                }
                LogUtil.e("iBeaconService","macType:"+lastUploadedMac+",ibeacon.bluetoothAddress"+ibeacon.bluetoothAddress);
                lastUploadedMac = ibeacon.bluetoothAddress;
                String url;
                // Unlike judgeIn, this branch keeps the colons in the address it puts into
                // "[ds.data]".
                url = MyApplication.scanUrl.replace("[ds.data]",ibeacon.bluetoothAddress)
                        .replace("[app.organizeId]",MyApplication.getUserInfoValue("organizeId"));
                new StringRequestUtil(this, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            LogUtil.e("IBeaconService","网络返回:"+s);
                            JSONObject jsonObject = new JSONObject(s);
                            String success = jsonObject.optString("success");
                            String records = jsonObject.optString("records");
                            // The broadcast needs both success "true" and "records" exactly "0".
                            if ("true".equals(success)&&"0".equals(records)) {
                                Intent intent = new Intent("update");
                                intent.putExtra("messageFlag",MessageFlag.HAVE_MESSAGE);
                                sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        //电子围栏
        else if ("fda50693-a4e2-4fb1-afcf-c6eb07647825".equalsIgnoreCase(ibeacon.proximityUuid)&&10==ibeacon.major&&7==ibeacon.minor) {

        }
        //楼顶设备
        else if ("fda50693-a4e2-4fb1-afcf-c6eb07647825".equalsIgnoreCase(ibeacon.proximityUuid)&&10111==ibeacon.major) {
            int minor = ibeacon.minor;
        }
    }
}
