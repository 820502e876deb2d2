/*
 * Drives the AMap location SDK only while MyApplication.locationStart is set. initAMapLocation
 * builds a client with continuous high-accuracy options and starts it. The listener then copies
 * each successful fix into MyApplication's static LONGITUDE, LATITUDE and ADDRESS fields. When the
 * coordinates differ from those stored in the user-info preferences and an address is present, it
 * saves them, reloads MyApplication's user info, broadcasts "RSUIViewVD_ID" from the current
 * activity and stops further updates. destoryAmapLocation releases the client and belongs after
 * initAMapLocation on the same instance.
 */
package com.example.risenstapp.locationmap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AmapLocationUtil {

    /**
     * Stays null if locationStart was false when initAMapLocation ran, so destoryAmapLocation then
     * has nothing to release; the listener also uses it to stop updates.
     */
    private AMapLocationClient locationClient;

    public void initAMapLocation(Activity activity) {
        if (MyApplication.locationStart) {
            // The client is given the application context rather than the activity itself.
            locationClient = new AMapLocationClient(activity.getApplicationContext());
            locationClient.setLocationOption(getDefaultOption());
            locationClient.setLocationListener(locationListener);
            if (null != locationClient) {
                locationClient.startLocation();
            }
        }
    }

    /**
     * Guarded by the same locationStart flag as initAMapLocation, so the flag must still be set
     * for onDestroy to be reached.
     */
    public void destoryAmapLocation() {
        if (MyApplication.locationStart) {
            // 销毁定位客户端。
            if (null != locationClient) {
                locationClient.onDestroy();
            }
        }

    }

    /**
     * 默认的定位参数
     */

    private AMapLocationClientOption getDefaultOption() {
        // With setOnceLocation(false) and a 3000 ms interval, the client keeps reporting roughly
        // every three seconds until stopLocation is called from the listener.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // GPS优先
        mOption.setGpsFirst(true);
        // 设置是否获取最近3s内精度最高的一次定位结果
        mOption.setOnceLocationLatest(false);
        // 设置网络请求超时时间，单位毫秒
        mOption.setHttpTimeOut(30000);
        // 设置定位间隔,单位毫秒
        mOption.setInterval(3000);
        // 设置是否返回地址描述
        mOption.setNeedAddress(true);
        // 设置是否只定位一次
        mOption.setOnceLocation(false);
        // 设置是否使用传感器
        mOption.setSensorEnable(false);
        // 设置是否开启WIFI扫描
        mOption.setWifiScan(true);

        // 设定定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

        // 设置是否开启缓存
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    // 定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Runs for every fix delivered by the client; a null location or a non-zero error code
        // leaves all stored values untouched.
        @Override
        public void onLocationChanged(AMapLocation location) {
            // 定位回调
            if (null != location) {
                // A zero error code marks a usable fix; the doubles become text by concatenation,
                // so the preference check below is an exact string match, e.g. a stored "116.3970"
                // against a new "116.397" counts as changed.
                if (location.getErrorCode() == 0) {
                    // 经度
                    MyApplication.LONGITUDE = location.getLongitude() + "";
                    // 纬度
                    MyApplication.LATITUDE = location.getLatitude() + "";
                    // 地址
                    MyApplication.ADDRESS = location.getAddress() == null ? "" : location.getAddress() + "";

                    LogUtil.e("MyApplication", "定位位置:" + MyApplication.LONGITUDE + "," + MyApplication.LATITUDE + "," + MyApplication.ADDRESS + "," + location.getLocationType());

                    // 位置有变化且地址不为空时，保存到用户信息并通知刷新
                    if (MyApplication.getUserInfoValue("longitude") == null
                            || MyApplication.getUserInfoValue("latitude") == null
                            || !MyApplication.LONGITUDE.equals(MyApplication.getUserInfoValue("longitude"))
                            || !MyApplication.LATITUDE.equals(MyApplication.getUserInfoValue("latitude"))
                    ) {
                        // With an empty address nothing is saved and location is not stopped, so
                        // updates continue until a fix that has an address arrives.
                        if (!TextUtils.isEmpty(MyApplication.ADDRESS)) {
                            Map<String, String> readMap = new HashMap<>();
                            readMap.put("longitude", MyApplication.LONGITUDE);
                            readMap.put("latitude", MyApplication.LATITUDE);
                            readMap.put("addrStr", MyApplication.ADDRESS);
                            // All three keys go into one editor and are committed synchronously,
                            // so the reload on the next lines reads the values just written.
                            SharedPreferences.Editor editor = MyApplication.preferencesUserInfo.edit();
                            Iterator it = readMap.keySet().iterator();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                editor.putString(key, readMap.get(key));
                            }
                            editor.commit();
                            MyApplication._this.resetPreferencesUserInfo();

                            // The broadcast is sent only when a current activity exists; the
                            // preference save above happens either way.
                            if (MyApplication.getActivity() != null) {
                                Intent intent = new Intent("RSUIViewVD_ID");
                                MyApplication.getActivity().sendBroadcast(intent);
                            }

                            // Stopping happens only on this save path; when the new coordinates
                            // equal the stored ones, fixes keep arriving every interval.
                            locationClient.stopLocation(); //获取到定位信息时，停止定位；避免源源不断的收到定位信息。
                        }
                    }
                }
            }
        }
    };

}
