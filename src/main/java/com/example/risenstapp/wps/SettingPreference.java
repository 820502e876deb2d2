/*
 * Stores string settings in one private SharedPreferences file. Each set commits synchronously,
 * and a read returns the given default for a key that was never written.
 */
package com.example.risenstapp.wps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 打开 wps 时传给它的参数(用户名、打开方式等), 存在本地
 */
public class SettingPreference {
    private static final String PREFERENCE_NAME = "wps_setting";
    private SharedPreferences preferences;

    public SettingPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void setSettingParam(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getSettingParam(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
