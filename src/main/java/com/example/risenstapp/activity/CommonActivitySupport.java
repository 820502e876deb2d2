/*
 * Supplies the base activity that the app's screens extend: setUpViewAndData wires the shared
 * helpers (ActionUtil, AnalyseJsonUtil, four SharedPreferences stores and one reusable
 * ProgressDialog), and it must run before any method that reads preferences, preferencesLogInfo,
 * actionUtil or dialog. The lifecycle hooks track page views and clear the badge. When the app
 * returns from the background they raise the gesture lock screen, and when it goes to the
 * background they post the stored usage log to MyApplication.LOGURL. getHttpUrl expands
 * placeholder tokens in configured URLs from user info, device data, location and intent extras.
 * onActivityResult routes results from the lock screen, image pickers, camera OCR and QR scanning
 * into ID card recognition, HTTP GETs or ActionUtil actions.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.example.basiclibery.util.FileUtils;
import com.example.basiclibery.util.LogUtil;
import com.lorvinia.util.TimeUtile;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.badge.BadgeUtil;
import com.example.risenstapp.fragment.TabFormFragment;
import com.example.risenstapp.network.HttpUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.NetworkAvailable;
import com.example.risenstapp.util.SPUtil;
import com.example.risenstapp.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.util.XmppConnectTool;
import com.tencent.stat.StatService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放Activity公用方法
 */
public class CommonActivitySupport extends TCComActivity implements View.OnClickListener {
    /**
     * Static and shared by every subclass; setUpViewAndData overwrites it, so it refers to
     * whichever activity was set up last.
     */
    public static Context mContext;//获取上下文
    /**
     * The "info" store, read by getRsViewVD and written by setIndexRsViewVD_ID; null until
     * setUpViewAndData runs.
     */
    public SharedPreferences preferences;//本地数据缓存相关一
    SharedPreferences.Editor editor;//本地数据缓存相关二
    private static final String TAG = "BaseActivity";
    /**
     * Static, so all activities share one handle to the "userInfo" store; saveUserInfo fetches it
     * again before writing.
     */
    static SharedPreferences preferencesUserInfo;//用户信息
    /**
     * The "logInfo" store: each key is a timestamp from TimeUtile.getDate and each value is an app
     * id; onStop uploads it and removes what was sent.
     */
    SharedPreferences preferencesLogInfo;//日志信息
    /**
     * Reused as the editor for both the userInfo store and the helper store, so it holds whichever
     * was edited last.
     */
    SharedPreferences.Editor userEditor;//本地数据缓存相关二
    SharedPreferences.Editor logEditor;//本地数据缓存相关二

    public AnalyseJsonUtil analyseJsonUtil;
    public ActionUtil actionUtil;
    /**
     * One loading dialog per activity, created in setUpViewAndData; showMsgDialog and
     * dismissDialog check isShowing, so repeated calls don't stack dialogs.
     */
    private ProgressDialog dialog;

    /**
     * Whole-string match for 11 digits starting 13, 14, 15, 17 or 18: "13812345678" matches, while
     * "16812345678" and the 10-digit "1381234567" do not.
     */
    public static Pattern phonePattern = Pattern.compile("^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$");

    public static String JSESSIONID = "" ;
    public static String fileType = "";
    /**
     * Empty default so subclasses can register this activity as a listener and override only what
     * they need.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        // The parent setup runs first; everything below assumes it has completed.
        super.setUpViewAndData(savedInstanceState);

        mContext = this;
        //不要标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //当前Activity类名
        MyApplication.localclass = getLocalClassName();
        // 实例化
        actionUtil = ActionUtil.newInstance(this);
        analyseJsonUtil = new AnalyseJsonUtil();
        //本地数据缓存相关三
        preferences = this.getSharedPreferences("info", Context.MODE_PRIVATE);
        //本地用户信息缓存相关三
        preferencesUserInfo = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        //本地日志信息缓存相关三
        preferencesLogInfo = this.getSharedPreferences("logInfo", Context.MODE_PRIVATE);

        // Kept as a static on MyApplication so saveHelperInfo and other code outside this activity
        // use the same store.
        MyApplication.preferencesHelperInfo = getSharedPreferences("support", Context.MODE_PRIVATE);

        // Checked only once, at setup; a failed check shows a toast but does not stop the rest of
        // the setup.
        boolean netAvalible = NetworkAvailable.isNetworkAvailable(this);//网络是否可用

        dialog = new ProgressDialog(this);
        // Touches outside the dialog do not dismiss it; dismissDialog or the OCR callbacks close
        // it.
        dialog.setCanceledOnTouchOutside(false);

        if (!netAvalible) {
            toast("\u7f51\u7edc\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc!");
        }
    }

    /**
     * Armed by the first exitBy2Click call and reset by a timer 2000 ms later.
     */
    boolean isExit = false;

    @Override
    protected void onStop() {
        // When another activity of this app is still in the foreground (for example while moving
        // between screens), the method returns early: ishold is not set and no upload happens.
        // Otherwise ishold is set so onResume shows the lock, and the log is sent.
        super.onStop();
        // 判断程序当前是否处于后台
        if (isAppBeHolding()) {
            MyApplication.ishold = true;
        } else {
            return;
        }

        // An empty LOGURL means no log endpoint is configured, so nothing is uploaded.
        if ("".equals(MyApplication.LOGURL)) {
            //说明日志功能，没有配置地址
        } else {
            // A snapshot is taken before sending; the success handler compares it with the live
            // store so that it deletes only entries that were actually sent.
            final Map<String, ?> logInfo = preferencesLogInfo.getAll();

            // A fresh queue is used for this upload, and both listeners stop it once the single
            // request finishes.
            final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("devicecode", getAndroidId());
                JSONArray data = new JSONArray();
                // Each entry becomes one object, for example key "t1" with value "app7" gives
                // {"appid":"app7","userid":<current id>,"usetime":"t1"}; the cast holds because
                // saveLogInfo writes only strings.
                for (Map.Entry<String, ?> entry : logInfo.entrySet()) {
                    String key = entry.getKey();
                    String value = (String) entry.getValue();
                    JSONObject logObj = new JSONObject();
                    logObj.put("appid", value);
                    logObj.put("userid", MyApplication.getUserInfoValue("id"));
                    logObj.put("usetime", key);
                    data.put(logObj);
                }
                jsonObject.put("data", data);
                LogUtil.e("- -\u53c2\u6570", jsonObject.toString());

                //返回Json数据格式
                JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MyApplication.LOGURL, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.d("- -", "response -> " + response.toString());
                                // Success is judged only by the text "true" appearing anywhere in
                                // the response body; on any other body the log is kept for the
                                // next upload.
                                if (response.toString().contains("true")) {
                                    // 上传成功后清除已上传的本地日志
                                    SharedPreferences.Editor uploadedEditor = preferencesLogInfo.edit();
                                    for (Map.Entry<String, ?> entry : logInfo.entrySet()) {
                                        // A key is removed only if its stored value still equals
                                        // the one sent. Entries saved after the snapshot are not
                                        // in it, and a timestamp rewritten with another app id no
                                        // longer matches, so both stay for a later upload.
                                        if (entry.getValue() != null && entry.getValue().equals(preferencesLogInfo.getString(entry.getKey(), null))) {
                                            uploadedEditor.remove(entry.getKey());
                                        }
                                    }
                                    // commit writes to disk synchronously before the queue is
                                    // stopped.
                                    uploadedEditor.commit();
                                }
                                requestQueue.stop();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("- -", error.getMessage(), error);
                        requestQueue.stop();
                    }
                }) {
                    //设置请求头
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json; charset=UTF-8");
                        return headers;
                    }

                };
                requestQueue.add(mJsonObjectRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 判断程序是否在后台运行的任务
    private boolean isAppBeHolding() {
        ActivityManager am = (ActivityManager) this.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // 获取当前包名
        String packageName = this.getApplicationContext().getPackageName();
        // 获取正在运行的应用列表
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        // 便利运行的应用
        if (runningAppProcessInfos == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfos) {

            if (appProcessInfo.processName.equals(packageName) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with trackEndPage in onPause, using the simple class name as the page name.
        StatService.trackBeginPage(this, this.getClass().getSimpleName());
        // ActionUtil 是各页面共用的一个对象: 回到前台的页面重新成为它的页面
        ActionUtil.newInstance(this);
        //清除应用角标
        if (MyApplication.badgeStart) {
            BadgeUtil.clearBadge(this);
        }

        // ishold was set in onStop when the whole app went to the background.
        if (MyApplication.ishold) {
            //从后台返回时启动手势锁
            if (!(this instanceof IndexActivity) && !ShareUtils.getIsFingerprintLock(getApplicationContext()) & ShareUtils.getIsLock(getApplicationContext())) {
                Intent intent = new Intent(this, MainActivity.class);
                // Request code 32 is checked in onActivityResult, where result code 0 clears the
                // cached data and finishes this activity.
                startActivityForResult(intent, 32);
            }
            // Cleared whether or not the lock was shown, so one return from the background raises
            // the lock at most once.
            MyApplication.ishold = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, this.getClass().getSimpleName());

    }

    public String getRsViewVD(String id) {
        // Returns "" when the id has never been stored.
        return preferences.getString(id, "");
    }

    /**
     * //本地数据缓存相关四
     */
    public void setIndexRsViewVD_ID(String id, String viewid) {
        editor = preferences.edit();
        editor.putString(id, viewid);
        editor.commit();
    }

    public void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 替换url中的环境变量
     */
    public String getHttpUrl(String url) {
        Intent intent = getIntent();

        url = url.replace("[app.userId]", MyApplication.getId())
                .replace("[app.curusercode]", MyApplication.getName())
                .replace("[app.curuserid]", MyApplication.getUuid())
                .replace("[app.curorganizeid]", MyApplication.getDepartmentId())
                .replace("[app.curmobile]", MyApplication.getMobile())
                .replace("[app.curdeviceid]", getAndroidId())
                .replace("[app.deviceType]", getModel())
                .replace("[app.sex]", MyApplication.getUserInfoValue("sex"))
                .replace("[app.post]", MyApplication.getUserInfoValue("post"))
                .replace("[app.departmentFullPath]", MyApplication.getUserInfoValue("departmentFullPath"))
                .replace("[app.email]", MyApplication.getUserInfoValue("email"))
                .replace("[app.virtualNum]", MyApplication.getUserInfoValue("virtualNum"))
                .replace("[app.officeShort]", MyApplication.getUserInfoValue("officeShort"))
                .replace("[app.officeNum]", MyApplication.getUserInfoValue("officeNum"))
                .replace("[app.organizeId]", MyApplication.getUserInfoValue("organizeId"));
        // Live coordinates are used when either one is set. Without them only config code 10035
        // falls back to the coordinates stored in user info; for any other config the location
        // tokens stay in the URL.
        if ((MyApplication.LONGITUDE != null) | (MyApplication.LATITUDE != null)) {
            url = url.replace("[app.longitude]", MyApplication.LONGITUDE)
                    .replace("[app.latitude]", MyApplication.LATITUDE)
                    .replace("app.longitude", MyApplication.LONGITUDE)
                    .replace("app.latitude", MyApplication.LATITUDE);
        } else if (MyApplication.CONFIGCODE == 10035) {
            url = url.replace("[app.longitude]", MyApplication.getUserInfoValue("longitude"))
                    .replace("[app.latitude]", MyApplication.getUserInfoValue("latitude"))
                    .replace("app.longitude", MyApplication.getUserInfoValue("longitude"))
                    .replace("app.latitude", MyApplication.getUserInfoValue("latitude"));
        }

        // Bare tokens without brackets. The search tokens are blanked rather than filled.
        url = url.replace("app.deviceType", getModel())
                .replace("app.userId", MyApplication.getId())
                .replace("app.curusercode", MyApplication.getName())
                .replace("app.curuserid", MyApplication.getUuid())
                .replace("app.organizeId", MyApplication.getOrganizeId())
                .replace("app.curorganizeid", MyApplication.getDepartmentId())
                .replace("app.curmobile", MyApplication.getMobile())
                .replace("app.curdeviceid", getAndroidId())
                .replace("app.sex", MyApplication.getUserInfoValue("sex"))
                .replace("app.post", MyApplication.getUserInfoValue("post"))
                .replace("app.departmentFullPath", MyApplication.getUserInfoValue("departmentFullPath"))
                .replace("app.email", MyApplication.getUserInfoValue("email"))
                .replace("app.virtualNum", MyApplication.getUserInfoValue("virtualNum"))
                .replace("app.officeShort", MyApplication.getUserInfoValue("officeShort"))
                .replace("app.officeNum", MyApplication.getUserInfoValue("officeNum"))
                .replace("this.searchWhere", "")//环境替换
                .replace("this.searchType", "");//环境替换

        // Replaced only when a tab form has set a non-empty id; otherwise "this.tabLayoutId" stays
        // as written.
        if (!TextUtils.isEmpty(TabFormFragment.tabLayoutId)) {
            url = url.replace("this.tabLayoutId", TabFormFragment.tabLayoutId);
        }

        //处理环境变量里边含有this.onclickItemId这个参数
        if (intent.hasExtra("onclickItemId") && url.contains("this.itemId")) {
            String onclickItemId = intent.getStringExtra("onclickItemId");
            url = url.replace("this.itemId", onclickItemId);
        }

        if (url.contains("?")) {
            //替换参数中的环境变量
            String[] strUrl = url.split("\\?");

            String[] temParam;
            String key;
            String value;
            if (strUrl.length < 2) {
                //问号后没有参数
                return url.contains("?") ? url + "&" : url;
            } else {
                // Only the text between the first and second "?" is scanned.
                temParam = strUrl[1].split("&");

                for (String str : temParam) {
                    if (str.contains("=")) {
                        value = "";
                        // A value is read only when the pair splits into exactly two parts;
                        // "a=b=c" leaves it empty.
                        if (str.split("=").length == 2) {
                            //取出来的值格式为[XXXXXX],需要去掉[]
                            value = str.split("=")[1].replace(")", "");
                        }

                        key = value.replace("[", "").replace("]", "").replace("this.", "");

                        //根据参数名到传递进来的参数值中查找并替换
                        if (intent.hasExtra(key)) {
                            // Replaces every occurrence of the raw value anywhere in the URL, not
                            // just in this pair.
                            url = url.replace(value, intent.getStringExtra(key));
                        }
                    }
                }
            }
        }

        // The trailing "&" lets callers append further parameters straight after any URL that has
        // a query.
        return url.contains("?") ? url + "&" : url;
    }

    public String getExtensionalHttpUrl(String url) {
        // Only the user-name token is expanded here; no other placeholder is touched.
        url = url.replace("[app.curusername]", MyApplication.getName());
        return url;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(Map<String, String> map) {
        // Fetched again here, so the static handle is set even if setup has not run; keys not in
        // the map keep their old values.
        preferencesUserInfo = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userEditor = preferencesUserInfo.edit();
        for (String mapKey : map.keySet()) {
            userEditor.putString(mapKey, map.get(mapKey));
        }
        userEditor.commit();
        //这里必须给全局变量重新赋值，因为全局变量后续要使用这里面的值
        ((MyApplication) getApplication()).resetPreferencesUserInfo();
    }

    /**
     * 保存日志信息
     */
    public void saveLogInfo(String appId) {

        //添加日志信息
        logEditor = preferencesLogInfo.edit();
        // The timestamp is the key, so two saves that get the same timestamp keep only the later
        // app id.
        TimeUtile timeUtile = new TimeUtile();
        String time = timeUtile.getDate();
        // Requires setUpViewAndData to have set preferencesLogInfo.
        logEditor.putString(time, appId);
        logEditor.commit();
        //这里必须给全局变量重新赋值，因为全局变量后续要使用这里面的值
        ((MyApplication) getApplication()).resetPreferencesLogInfo();
    }


    /**
     * 保存辅助信息
     */
    public void saveHelperInfo(Map<String, String> map) {
        // Writes to the store that setUpViewAndData placed on MyApplication.
        userEditor = MyApplication.preferencesHelperInfo.edit();
        for (String mapKey : map.keySet()) {
            userEditor.putString(mapKey, map.get(mapKey));
        }
        userEditor.commit();
        //这里必须给全局变量重新赋值，因为全局变量后续要使用这里面的值
        ((MyApplication) getApplication()).resetPreferencesHelperInfo();
    }

    //存储单个用户信息字段
    public void saveUserNameAndPassWord(String userName, String passWord) {
        userEditor = preferencesUserInfo.edit();
        // The first argument is the key and the second is the value, in the same store as
        // saveUserInfo.
        userEditor.putString(userName, passWord);
        userEditor.commit();
    }

    /**
     * 获取单个信息
     */
    public String getUserInfo(String keyWord) {
        // Returns "" when the key is absent.
        if (preferencesUserInfo.contains(keyWord)) {
            return preferencesUserInfo.getString(keyWord, "");
        }
        return "";
    }

    public String getAndroidId() {
        return Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getModel() {
        // Spaces are removed, so a model "A B 1" becomes "AB1"; getBrand does the same.
        return Build.MODEL.replaceAll(" ", "");
    }

    public String getBrand() {
        return Build.BRAND.replaceAll(" ", "");
    }

    public String getRelease() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
        // and the event is then dispatched normally. Other actions go to the window first and then
        // to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Bounds come from the window location, and the comparisons are strict. Example: an EditText
     * at (100,200) sized 300x80 keeps the keyboard for a touch at (150,250) and hides it for
     * (50,250) or for any point on its edge. Null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void exitBy2Click() {
        // The first call shows a toast and opens a 2000 ms window. A second call inside that
        // window finishes the activity and ends the process.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    // The timer cancels itself after its single run, ending its thread.
                    timer.cancel();
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 获取当前版本
     */
    public String getCurrentVersion() {
        PackageInfo info = null;
        String versionName = "";
        try {
            // Reads the version of the package named by MyApplication.CONFIGPACKGE; "" is returned
            // when that package is not installed.
            info = getPackageManager().getPackageInfo(MyApplication.CONFIGPACKGE, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return versionName;
    }

    /**
     * startActivityForResult
     *
     * @param requestCode activity上一个页面传递的参数
     * @param resultCode  返回的结果码
     * @param data        返回的Intent对象
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult");

        // Checked before the null-data return because the lock screen may return no Intent.
        // Processing continues after finish.
        if (requestCode == 32 && resultCode == 0) {
            //清除基本数据
            MyApplication.removeCaching();
            finish();
        }

        if (data == null) {
            return;
        }
        //正面照片
        if (requestCode == ActionUtil.REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == RESULT_OK) {
            // A gallery pick is turned into a file path and recognized without a follow-up action.
            String filePath = getRealPathFromURI(data.getData());
            recIDCard("front", filePath, null);
        }
        //反面照片
        if (requestCode == ActionUtil.REQUEST_CODE_PICK_IMAGE_BACK && resultCode == RESULT_OK) {
            String filePath = getRealPathFromURI(data.getData());
            recIDCard("back", filePath, null);
        }
        //拍照识别身份证
        if (requestCode == ActionUtil.REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (data != null) {
                String action = data.getStringExtra(Constants.KEY_ACTION);
                String[] array = StringUtil.subTxtArray(action);
                if (array.length == 0) {
                    return;
                }
                // The loading dialog is closed by the OCR callbacks in recIDCard.
                showMsgDialog("\u6b63\u5728\u52a0\u8f7d,\u8bf7\u7a0d\u5019...");
                // The function name before "(" is replaced, so "scan(a,b)" becomes
                // "openRSView(a,b)"; every other occurrence of that name in the string is replaced
                // too.
                String rsAction = action.replace(action.substring(0, action.indexOf("(")), "openRSView");
                String contentType = data.getStringExtra("contentType");
                String filePath = FileUtils.getSaveFile(this).getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath, rsAction);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath, rsAction);
                    }
                }
            }
        } else {
            // Runs for every result that is not a successful camera result, including the picker
            // and lock results, so those also reach the extra checks below.
            if (data.hasExtra("action")) {
                String action = data.getStringExtra("action");
                LogUtil.d(TAG, action);
                String[] array = StringUtil.subTxtArray(action);
                LogUtil.d(TAG, "onActivityResult array:" + array.length);
                //判断二维码内容中是否含有URL
                if (array.length > 2 || (array.length == 1 && array[0].contains("http:"))) {
                    String urlStr;
                    if (array.length == 1 && array[0].contains("http:")) {
                        urlStr = array[0];
                    } else {
                        urlStr = array[2];
                    }
                    if (String.valueOf(urlStr).contains("http:")) {
                        doGetUrl(urlStr);
                    } else {
                        actionUtil.getConfigInfo(action, "");
                    }
                } else if (data.hasExtra("title")) {
                    String title = data.getStringExtra("title");
                    LogUtil.d(TAG, "onActivityResult title:" + title);
                    //这里说明是二维码随机内容
                    if (!TextUtils.isEmpty(title) & title.startsWith("http")) {
                        doGetUrl(title);
                    } else {
                        actionUtil.setOnclick(title);
                    }
                } else {
                    toast("\u4e8c\u7ef4\u7801\u626b\u63cf\u53c2\u6570\u914d\u7f6e\u9519\u8bef");
                }
            } else if (data.hasExtra("FromQRCode")) {
                String FromQRCode = data.getStringExtra("FromQRCode");
                // The scanned text is passed on with the broadcast action "com.jsr" to any
                // receiver registered for it.
                Intent mBroadcastIntent = new Intent("com.jsr");
                mBroadcastIntent.putExtra("FromQRCode", FromQRCode);
                this.sendBroadcast(mBroadcastIntent);
            }
        }
    }

    /**
     * Shows its own dialog, separate from the shared one, and sends one GET on a fresh queue that
     * each listener stops.
     */
    private void doGetUrl(final String urlstr) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("\u6b63\u5728\u63d0\u4ea4\u6570\u636e,\u8bf7\u7a0d\u5019...");
        progressDialog.show();
        String actionUrl;
        // 用户信息只填入本应用服务器的地址
        actionUrl = urlstr.startsWith(MyApplication.STRURL + "/") ? getHttpUrl(urlstr) : urlstr;
        LogUtil.d(TAG, actionUrl);
        final RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(actionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                requestQueue.stop();
                try {
                    // A "msg" field is shown as is. Otherwise success needs "true" and no "html"
                    // in the body, and a body that is not JSON counts as failure.
                    JSONObject json = new JSONObject(s);
                    if (json.has("msg")) {
                        toast(json.getString("msg"));
                    } else {
                        if (s.contains("true") & !s.contains("html")) {
                            toast("\u64cd\u4f5c\u6210\u529f");
                        } else {
                            toast("\u64cd\u4f5c\u5931\u8d25");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("\u64cd\u4f5c\u5931\u8d25");
                }
                LogUtil.i("LEST", "\u8fd4\u56de\u7ed3\u679c\uff1a" + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Log.e("debug", volleyError.getMessage(), volleyError);
                requestQueue.stop();
                toast("\u64cd\u4f5c\u5931\u8d25");
            }
        });
        //设置超时和重试
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * 显示提示
     */
    @Override
    public void showDialog(String warn) {
        // A single button closes the dialog; nothing else happens on dismissal.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("\u63d0\u9192")
                .setMessage(warn)
                .setNegativeButton("\u786e\u5b9a",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }

    public void showToast(String warn) {
        Toast.makeText(this, warn, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据图片名获取图片所在通用库的ID
     */
    public static int getResourceId(String imageName) {
        // The name is cut at the first dot, so "icon.png" gives "icon" and "a.b.png" gives "a".
        // The id is read by reflection from R.mipmap, and 0 is returned when no field has that
        // name.
        Field field;
        int resourceId = 0;
        String image;
        if (imageName.contains(".")) {
            image = imageName.split("\\.")[0];
        } else {
            image = imageName;
        }
        try {
            field = R.mipmap.class.getField(image);
            resourceId = Integer.parseInt(field.get(null).toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return resourceId;
    }

    /**
     * 获取当前窗口宽
     */
    public int getWinWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 根据手机的分辨率从 dip => px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px => dip
     */
    public static int px2dip(Context context, float pxValue) {
        // The same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, which truncates to
        // 33.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 验证是否是手机号
     */
    public static boolean isPhone(String text) {
        Matcher m = phonePattern.matcher(text);
        return m.matches();
    }

    public static void exitApp(final Activity activity) {
        // Logout happens only when the dialog's confirm listener fires.
        final DialogUtil dialogUtil = new DialogUtil(activity);
        View.OnClickListener lis = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知服务器注销登录
                final String refresh = MyApplication.STRURL + "/rsmas2/mdm/loginout?user=" + MyApplication.getUuid();
                new Thread() {
                    public void run() {
                        new HttpUtil().httpGet(refresh);
                    }
                }.start();

                SPUtil.clear(activity);
                MyApplication.removeCaching();
                MyApplication.removeConfigCaching();
                ShareUtils.setIsLock(activity, false);
                ShareUtils.setIsFingerprintLock(activity, false);
                //清除用户个人缓存
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().clearMemoryCache();
                //关闭连接--
                XmppConnectTool.closeConnection();

                dialogUtil.dismiss();
                activity.startActivity(new Intent(activity, IndexActivity.class));
                // Other activities listening for "exitapp" can close themselves; IndexActivity is
                // started first so the app keeps a screen.
                Intent intents = new Intent("exitapp");
                activity.sendBroadcast(intents);
                activity.finish();
            }
        };
        dialogUtil.setOnClick(lis);
        dialogUtil.viewInfo(R.layout.dialog_cancel, "\u786e\u5b9a\u8981\u9000\u51fa\u767b\u5f55\u5e76\u4e14\u6e05\u9664\u6240\u6709\u7f13\u5b58\u5417?", true, 0);
    }

    public static void grantUriPermission(Context context, Uri mUri, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Gives read and write access to the URI to every package whose activity can handle the
        // intent, so an external app (such as a camera) can use the file.
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            context.grantUriPermission(resInfo.activityInfo.packageName, mUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * 显示加载中窗口
     */
    public void showMsgDialog(String msg) {
        // If the dialog is already showing, the new message is not applied.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    /**
     * 隐藏加载中窗口
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reads the MediaStore DATA column and falls back to the URI's own path when there is no
     * cursor, no such column, no row or a null value.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (null == cursor) {
            res = contentUri.getPath();
        } else {
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst() && column_index != -1) {
                    res = cursor.getString(column_index);
                }
            } finally {
                cursor.close();
            }
            if (res == null) {
                res = contentUri.getPath();
            }
        }
        return res;
    }

    /**
     * action is null for gallery picks and an openRSView action for camera shots. On success the
     * result text goes to ActionUtil before the action runs.
     */
    private void recIDCard(String idCardSide, String filePath, final String action) {
        // 身份证识别
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // A null result closes nothing, so the loading dialog stays open.
                if (result != null) {
                    dismissDialog();
                    actionUtil.setScanInfo(result.toString());
                    actionUtil.getConfigInfo(action, "");
                }
            }

            @Override
            public void onError(OCRError error) {
                dismissDialog();
                // alertText posts to the UI thread, so the alert works whichever thread the
                // listener runs on.
                alertText("\u63d0\u793a", "\u89e3\u6790\u9519\u8bef\uff01");
            }
        });
    }


    //弹窗提示方法抽取
    public void alertText(final String title, final String message) {
        // Posting through runOnUiThread lets callers on background threads show the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(CommonActivitySupport.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("\u786e\u5b9a", null)
                        .show();
            }
        });
    }
    /**********
     * activity跳转抽取，把context统一出来
     * *****************/
    public void baseStartActivity(Class cls){
        startActivity(new Intent(this, cls));

    }
    public void baseStartActivity(Class cls, Map<String,String> params){

        Intent intent = new Intent(this, cls);
        for (String key : params.keySet()) {
            intent.putExtra(key, params.get(key));
        }
        // Request code 10000 has no branch of its own in onActivityResult; its data goes through
        // the general extra checks.
        startActivityForResult(intent, 10000);
    }
}
