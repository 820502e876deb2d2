/*
 * Holds the app's global settings and logged-in user state in static fields. Version subclasses
 * assign server addresses and then call super.onCreate(). onCreate gives still-empty addresses
 * defaults built from STRURL, lets applyServerSetting move the listed addresses to one server,
 * opens the SharedPreferences files and starts tracking the current activity. User values come
 * from userInfo, a snapshot of the userInfo preferences that is re-read after each setter and
 * reset. The static preference helpers work only after onCreate, because the preference fields are
 * null until it runs.
 */
package com.example.risenstapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.TCApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.logutil.LogToFile;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.CrashHandler;
import com.lorvinia.util.TCHttpUrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

/**
 * 应用的全局配置与用户信息; 各版本(如 JCApplication)在 onCreate 里先设置地址再调用 super.onCreate()
 */
public class MyApplication extends TCApplication {
    /**
     * Set in onCreate; null before the application object is created.
     */
    public static MyApplication _this;
    /**
     * The application context, so static callers do not hold an activity.
     */
    public static Context context;

    //版本与地址
    public static int CONFIGZWTCODE;
    public static String CONFIGPACKGE = "";
    /**
     * Base address that the default registration, password, edit-info, time-confirm and login-SMS
     * addresses are built on when a version leaves them empty.
     */
    public static String STRURL = "";
    public static String INDEX = "";//首页视图id
    public static String INDEXCONFIG = "";//首页配置
    public static String LOGIN = "";//登录
    public static String LOGURL = "";//日志
    public static String PHONEBOOKDETAIL = "";
    public static String UPLOADFILE = "";
    public static String REGISTER = "";//注册、验证码、设置密码
    public static String REGISTERYTPE = "";
    public static String ResetPasswordUrl = "";
    public static String EditInfoUrl = "";//修改手机号
    public static String TIME_CONFIRM_URL = "";
    public static String loginSuccessSmsUrl = "";
    public static String LOGIN_WEBVIEW_URL = "";
    public static String GONGSHUSHENMEGUI = "";
    public static String ALLPHONEBOOKTITLE = "";
    public static String PHONEBOOKTITLE = "";
    public static String ZWTTITLE = "";
    public static String scanUrl = "";
    public static String reqOuterUrl = "";
    public static String wifiSSID = "";

    //vpn
    public static String VPN_TYPE = "";
    public static String VPN_IP = "";
    public static int VPN_PORT;
    public static String USER = "";
    public static String PASSWD = "";

    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static String buglyAppID = "";
    public static String WEI_XIN_APP_ID = "";
    public static String CHANNELID = "";//推送id

    /**
     * Feature switches that the version subclasses or other screens assign; all start false except
     * isShowPassword.
     */
    public static boolean isTest;
    public static boolean badgeStart;
    public static boolean locationStart;
    public static boolean isShowPassword = true;
    public static boolean isEnabledWps;
    public static boolean isrun;
    public static boolean ishold;
    public static String localclass = "";

    //定位
    public static String LONGITUDE = "";
    public static String LATITUDE = "";
    public static String ADDRESS = "";

    //上传附件的路径
    public static String filePath = "";
    public static String voicePath = "";
    public static String onePicPath = "";

    /**
     * A copy of options built in onCreate, differing only in resetViewBeforeLoading.
     */
    public static DisplayImageOptions optionsnoanimation;
    /**
     * One Volley queue shared by the whole app, created in onCreate.
     */
    public static RequestQueue requestQueue;
    public static ConfigModel.ViewDesign.Body.Search search;

    /**
     * Opened in onCreate; the setters and clear methods below write to these files with commit, so
     * the write finishes before the call returns.
     */
    public static SharedPreferences preferencesUserInfo;//用户信息
    public static SharedPreferences preferencesHelperInfo;//辅助信息
    static SharedPreferences preferencesLogInfo;//日志信息
    static SharedPreferences preferencesConfig;//配置缓存
    /**
     * Snapshot of every entry in the userInfo file; the getters read it, not the file.
     */
    static Map<String, ?> userInfo;

    /**
     * Last activity created or resumed; null before the first one and after it is destroyed.
     */
    private static Activity currentActivity;

    /**
     * 服务器设置: 系统属性 risen.server (如 http://127.0.0.1:8085) 把代码里的各服务器地址指向本机;
     * 未设置时用代码里写的地址
     */
    public static String SERVER = "";

    @Override
    public void onCreate() {
        // Must run first: BasicApplication.onCreate builds options, which optionsnoanimation is
        // cloned from below.
        super.onCreate();
        _this = this;
        context = getApplicationContext();
        //全局异常捕捉与日志文件
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.newinstance(this));
        LogToFile.init(this);
        //版本未设置的地址, 用主服务器上的默认地址
        if (TextUtils.isEmpty(REGISTER)) {
            REGISTER = STRURL + "/rsmas2/mdm/register?";
        }
        if (TextUtils.isEmpty(ResetPasswordUrl)) {
            ResetPasswordUrl = STRURL + "/rsmas2/mdm/changePassword?";
        }
        if (TextUtils.isEmpty(EditInfoUrl)) {
            EditInfoUrl = STRURL + "/rsmas2/mdm/editInfo?";
        }
        if (TextUtils.isEmpty(TIME_CONFIRM_URL)) {
            TIME_CONFIRM_URL = STRURL + "/rsmas2/mdm/timeConfirm";
        }
        if (TextUtils.isEmpty(loginSuccessSmsUrl)) {
            loginSuccessSmsUrl = STRURL + "/rsmas2/mdm/loginSms?";
        }
        // Runs after the defaults above so they are moved to the configured server as well.
        applyServerSetting();
        preferencesConfig = getSharedPreferences("info", Context.MODE_PRIVATE);
        preferencesHelperInfo = getSharedPreferences("support", Context.MODE_PRIVATE);
        // Loads the userInfo snapshot that the user getters depend on.
        resetPreferencesUserInfo();
        resetPreferencesLogInfo();
        requestQueue = Volley.newRequestQueue(this);
        // The clone keeps the caching and bitmap settings of options but leaves the view showing
        // its current image while a new one loads.
        optionsnoanimation = new DisplayImageOptions.Builder().cloneFrom(options).resetViewBeforeLoading(false).build();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // currentActivity is set on both create and resume, so it follows whichever activity
            // was most recently created or brought to the front.
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the current one, so destroying
                // a background activity keeps the reference to the visible one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * 把代码里写的地址换成设置的服务器(保留路径); 没有设置时原样返回
     */
    public static String toServer(String url) {
        // With no server configured, or an empty url, the url comes back unchanged.
        if (TextUtils.isEmpty(SERVER) || TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replaceFirst("^(https?:/+)?[^/?]+", SERVER);
    }

    static void applyServerSetting() {
        // The current SERVER value is the fallback, so a server assigned in code stays in force
        // when the property is absent; when both are empty, every address is left as it is.
        SERVER = System.getProperty("risen.server", SERVER);
        if (TextUtils.isEmpty(SERVER)) {
            return;
        }
        String host = SERVER.replaceFirst("^https?://", "").replaceFirst("[:/].*$", "");
        STRURL = toServer(STRURL);
        INDEX = toServer(INDEX);
        INDEXCONFIG = toServer(INDEXCONFIG);
        LOGIN = toServer(LOGIN);
        LOGURL = toServer(LOGURL);
        PHONEBOOK = toServer(PHONEBOOK);
        PHONEBOOKDETAIL = toServer(PHONEBOOKDETAIL);
        UPLOADFILE = toServer(UPLOADFILE);
        REGISTER = toServer(REGISTER);
        ResetPasswordUrl = toServer(ResetPasswordUrl);
        EditInfoUrl = toServer(EditInfoUrl);
        TIME_CONFIRM_URL = toServer(TIME_CONFIRM_URL);
        loginSuccessSmsUrl = toServer(loginSuccessSmsUrl);
        LOGIN_WEBVIEW_URL = toServer(LOGIN_WEBVIEW_URL);
        GONGSHUSHENMEGUI = toServer(GONGSHUSHENMEGUI);
        // VPN_IP is replaced only when the version set one, so versions without a VPN keep it
        // empty.
        if (!TextUtils.isEmpty(VPN_IP)) {
            VPN_IP = host;
        }
        // The chat module's host and addresses in TCHttpUrlUtil are moved to the same server as
        // the main app's.
        TCHttpUrlUtil.host = host;
        TCHttpUrlUtil.DOWNLOADURL = toServer(TCHttpUrlUtil.DOWNLOADURL);
        TCHttpUrlUtil.URL = toServer(TCHttpUrlUtil.URL);
        TCHttpUrlUtil.UPLOADURL = toServer(TCHttpUrlUtil.UPLOADURL);
        TCHttpUrlUtil.UPDATAGROUP = toServer(TCHttpUrlUtil.UPDATAGROUP);
        TCHttpUrlUtil.SETACATAR = toServer(TCHttpUrlUtil.SETACATAR);
        TCHttpUrlUtil.MsgList = toServer(TCHttpUrlUtil.MsgList);
        TCHttpUrlUtil.addFavoriteFile = toServer(TCHttpUrlUtil.addFavoriteFile);
        TCHttpUrlUtil.deleteFavoriteFile = toServer(TCHttpUrlUtil.deleteFavoriteFile);
        TCHttpUrlUtil.histMsg = toServer(TCHttpUrlUtil.histMsg);
        TCHttpUrlUtil.clearMsgNum = toServer(TCHttpUrlUtil.clearMsgNum);
    }

    /**
     * May return null; see currentActivity.
     */
    public static Activity getActivity() {
        return currentActivity;
    }

    public void resetPreferencesUserInfo() {
        preferencesUserInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The snapshot does not see later edits written straight through preferencesUserInfo until
        // this method or a setter runs again.
        userInfo = preferencesUserInfo.getAll();
    }

    public void resetPreferencesLogInfo() {
        preferencesLogInfo = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
    }

    public void resetPreferencesHelperInfo() {
        preferencesHelperInfo = getSharedPreferences("support", Context.MODE_PRIVATE);
    }

    /**
     * 登录时保存的用户信息中的一项, 没有时为 "null" (调用处据此显示默认值)
     */
    public static String getUserInfoValue(String key) {
        // The conditional expression has type Object, so a missing key or missing snapshot gives
        // the four-letter string "null", not a null reference.
        return String.valueOf(userInfo == null ? null : userInfo.get(key));
    }

    /**
     * 同上, 没有时为空串
     */
    private static String userInfoValue(String key) {
        // Missing key or missing snapshot gives an empty string.
        Object value = userInfo == null ? null : userInfo.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static void setUserInfoValue(String key, String value) {
        // commit finishes the write before the snapshot is re-read, so the matching getter returns
        // the new value at once.
        preferencesUserInfo.edit().putString(key, value).commit();
        userInfo = preferencesUserInfo.getAll();
    }

    public static String getId() {
        return userInfoValue("id");
    }

    public static String getUuid() {
        return userInfoValue("uuid");
    }

    public static String getName() {
        return userInfoValue("name");
    }

    public static String getMobile() {
        return userInfoValue("mobile");
    }

    public static void setMobile(String mobile) {
        setUserInfoValue("mobile", mobile);
    }

    public static String getOfficeNum() {
        return userInfoValue("officeNum");
    }

    public static void setOfficeNum(String officeNum) {
        setUserInfoValue("officeNum", officeNum);
    }

    public static String getVirtualNum() {
        return userInfoValue("virtualNum");
    }

    public static void setVirtualNum(String virtualNum) {
        setUserInfoValue("virtualNum", virtualNum);
    }

    public static String getOrganizeId() {
        return userInfoValue("organizeId");
    }

    public static String getDepartmentId() {
        return userInfoValue("departmentId");
    }

    /**
     * 缓存的视图配置
     */
    public static String getRsViewVD(String id) {
        // Cached JSON keyed by view id; empty string when nothing is cached.
        return preferencesConfig.getString(id, "");
    }

    public static void setIndexRsViewVD_ID(String id, String json) {
        // Same "info" file as getBleJson, so an id equal to "bleJson" would share that entry.
        preferencesConfig.edit().putString(id, json).commit();
    }

    public static String getBleJson() {
        return preferencesConfig.getString("bleJson", "");
    }

    public static void setBleJson(String json) {
        preferencesConfig.edit().putString("bleJson", json).commit();
    }

    public static boolean getSelfStartRemind() {
        // False until setSelfStartRemind stores a value.
        return preferencesHelperInfo.getBoolean("selfStartRemind", false);
    }

    public static void setSelfStartRemind(boolean remind) {
        preferencesHelperInfo.edit().putBoolean("selfStartRemind", remind).commit();
    }

    /**
     * 清除用户信息缓存
     */
    public static void removeCaching() {
        // The snapshot is re-read afterwards, so every user getter returns an empty string until
        // new data is saved.
        preferencesUserInfo.edit().clear().commit();
        userInfo = preferencesUserInfo.getAll();
    }

    /**
     * 清除配置缓存
     */
    public static void removeConfigCaching() {
        // Clears only the "info" file; user info and helper info are left as they are.
        preferencesConfig.edit().clear().commit();
    }

    //各版本的vpn与监测, 由版本的 Application 覆盖
    public void initVsgVpn(Context context) {
    }

    /**
     * Empty by default, like the other hooks here, so calling them on a version that does not
     * override them does nothing.
     */
    public void registerVSGState(Context context) {
    }

    public void logoutVSGState(Context context) {
    }

    public void initializeTRX(Context context) {
    }

    public void initSpVpn(Context context) {
    }

    public void startNBSAppAgent() {
    }
}
