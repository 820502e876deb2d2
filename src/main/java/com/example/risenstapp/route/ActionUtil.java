/*
 * Turns action strings of the form name(arg,arg,...) from configured screens into behaviour:
 * launching activities mapped from template ids, posting form data, opening web pages, dialers,
 * cameras, wifi setup, downloads and popups. setOnclick is the entry point. It parses arguments
 * with subTxtArray and first sends the user to a login screen when an argument asks for login and
 * no user name is stored. It then runs the first branch whose keyword occurs in the string. An
 * openRSView without a target goes through getConfigInfo, which loads the view config and calls
 * setOnclick again with a target. Results return through ChangeActivityData, broadcasts and
 * activity results.
 */
package com.example.risenstapp.route;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.example.basiclibery.BasicApplication;
import com.example.basiclibery.util.FileUtils;
import com.example.basiclibery.util.LogUtil;
import com.lorvinia.util.TimeUtile;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.activity.AppLoginActivity;
import com.example.risenstapp.activity.ChangePasswordActivity;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.activity.CreateQRCodeActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.FromListEditActivity;
import com.example.risenstapp.activity.FromNewListActivity;
import com.example.risenstapp.activity.FromPicList2Activity;
import com.example.risenstapp.activity.FromPicListActivity;
import com.example.risenstapp.activity.GPSSignInActivity;
import com.example.risenstapp.activity.GridViewActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.LocationAreaActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.LoginActivity2;
import com.example.risenstapp.activity.LoginActivity3;
import com.example.risenstapp.activity.MeetingActivity;
import com.example.risenstapp.activity.MeetingFlowActivty;
import com.example.risenstapp.activity.MessageActivity;
import com.example.risenstapp.activity.PhoneBookDetailActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ReportEvaluationActivity;
import com.example.risenstapp.activity.RepresentStyleActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.ScanningPictureActivity;
import com.example.risenstapp.activity.SearchFileActivity;
import com.example.risenstapp.activity.SearchNewActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectLocationActivity;
import com.example.risenstapp.activity.StarRatingDetailsActivity;
import com.example.risenstapp.activity.TabInformationActivity;
import com.example.risenstapp.activity.TabLayoutActivity;
import com.example.risenstapp.activity.TableActivity;
import com.example.risenstapp.activity.TableDetailActivity;
import com.example.risenstapp.activity.WeChatCircleActivity;
import com.example.risenstapp.activity.WeChatDetailActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.dialog.ListDialog;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.model.ParameterDataModel;
import com.example.risenstapp.model.WeiXinParamsBean;
import com.example.risenstapp.network.DownLoadFile;
import com.example.risenstapp.network.DownloadApp;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.CustomPopWindow;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.util.PackageUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.example.risenstapp.wifimanager.WifiAdmin;
import com.example.risenstapp.wifimanager.WifiReceiver;
import com.example.risenstapp.wxapi.WxPayApi;
import com.google.gson.Gson;
import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.lorvinia.djim.activity.GroupListActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.service.ChatService;
import com.lorvinia.zxinglibrary.TCMipcaActivityCapture;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the state that actions share between calls: the bound activity, the download helper, the
 * clsMap routing table, the scan map, the listener and the attachment-download progress objects.
 * Getting it through newInstance keeps that state alive while the user moves between screens.
 */
public class ActionUtil {
    /**
     * Shared instance created by newInstance; the openAlertView branch hands this field, which is
     * not necessarily the current object, to ListDialog.
     */
    public static ActionUtil actionUtil;
    /**
     * Static so the dialog shown by connectWifi can be reached without an ActionUtil reference;
     * the connectWifi response listener dismisses it when it is still showing.
     */
    public static ProgressDialog wifiProgressDialog;
    /**
     * Activity that every launch, dialog and toast uses. Many branches cast it to
     * CommonActivitySupport, and the TXL target casts it to HomePageActivity, so those actions
     * need the bound activity to be of that type.
     */
    Activity mContext;
    /**
     * Created only in the constructor, so it stays bound to the first activity even after
     * newInstance rebinds mContext; used by the addAPP, deleteAPP and openApp branches.
     */
    DownloadApp da;
    /**
     * Must be set before an openView action runs; when it is null that branch shows a toast and
     * launches nothing.
     */
    public String dataUrl;
    /*
     *拍照上传
     */
    public String LCUrl = "";
    /**
     * Target file of the latest openCamera or openAlbum call, named by getPhotoFileName under
     * BasicApplication.photoPath; the camera intent writes its picture to this path.
     */
    public File imgFile;
    /**
     * Filled by setScanInfo and attached to openRSView launches while non-empty. Only setScanInfo
     * clears it, so on the shared instance the same entries keep riding along on later launches
     * until the next scan replaces them.
     */
    private Map<String, String> scanInfoMap = new HashMap<>();
    /**
     * Request code for the OCR CameraActivity launched by openScanIDCard; most other launches here
     * use 1, openWebView uses 200 and openAlbum uses 2.
     */
    public static final int REQUEST_CODE_CAMERA = 102;
    public static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;
    public static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;

    /**
     * Binds the activity, builds the download helper and fills clsMap once; later rebinding
     * through newInstance rebuilds neither.
     */
    public ActionUtil(Activity context) {
        mContext = context;
        da = new DownloadApp(mContext);
        configMapClass();
    }

    /**
     * Creates the shared instance on first use and on every call rebinds mContext to the given
     * activity. Example: screen A calls newInstance, then screen B does; any later action run
     * through the shared instance, even one started from A, launches from and shows dialogs on B.
     */
    public static ActionUtil newInstance(Activity context) {
        if (actionUtil == null) {
            actionUtil = new ActionUtil(context);
        }
        actionUtil.mContext = context;
        return actionUtil;
    }

    /**
     * Template id to activity class. Several ids share one class, FT_IM_001 maps to null, and
     * FT_HWS_002 is present only when the handwriting class loads; a null lookup makes the
     * openRSView and openMap branches return without launching.
     */
    Map<String, Class> clsMap;

    /**
     * Builds the routing table; called once, from the constructor.
     */
    private void configMapClass() {
        clsMap = new HashMap<>();
        //首页
        clsMap.put("NT_APP_001", HomePageActivity.class);
        //应用中心
        clsMap.put("LT_APP_001", AppCenterActivity.class);
        //签到
        clsMap.put("GPS_APP_001", GPSSignInActivity.class);
        //待办列表
        clsMap.put("LT_STR_001", FromListActivity.class);
        clsMap.put("FT_STR_001", FromActivity.class);
        clsMap.put("FTD_STR_001", FromActivity.class);
        //已办列表
        clsMap.put("LTST_STR_001", SecondFromListActivity.class);
        //tablayout加载单个界面
        clsMap.put("FT_TAB_001", TabLayoutActivity.class);
        //搜索表单
        clsMap.put("LTSH_STR_001", SearchFileActivity.class);
        //会议管理
        clsMap.put("LT_MTR_001", MeetingActivity.class);
        //地址簿
        clsMap.put("LT_ADDRESS_001", AddressListActivity.class);
        //表单中心二期
        clsMap.put("TABLT_STR_001", TableActivity.class);
        clsMap.put("TABLT_MOR_001", TableDetailActivity.class);
        // 通讯录
        clsMap.put("FT_PBK_001", PhoneBookListActivity.class);
        clsMap.put("FT_PBKD_001", PhoneBookDetailActivity.class);
        // 新版IM
        clsMap.put("FT_IM_001", null); // 动态跳转
        // 通讯录
        clsMap.put("FT_TAB_100", TabInformationActivity.class);
        clsMap.put("ZTD_STR_001", AppLoginActivity.class);
        //定位
        clsMap.put("GPS_APP_002", LocationAreaActivity.class);
        //评价
        clsMap.put("ZTD_STR_002", ReportEvaluationActivity.class);
        // 微信 前半截
        clsMap.put("FT_TAB_400", WeChatDetailActivity.class);
        // 会议流程圆环
        clsMap.put("LT_MTR_002", MeetingFlowActivty.class);
        //需要查看明细图片的列表
        clsMap.put("LT_STR_002", FromPicListActivity.class);
        //--首页消息模块（信息列表）
        clsMap.put("XXPP", MessageActivity.class);
        //--首页九宫格
        clsMap.put("LT_Nine_009", GridViewActivity.class);
        //---首页个人风采
        clsMap.put("LT_STR_003", RepresentStyleActivity.class);
        //---个人主页 星级
        clsMap.put("FT_TAB_500", StarRatingDetailsActivity.class);
        //--选址项目
        clsMap.put("SelectLocation_APP_001", SelectLocationActivity.class);
        clsMap.put("TAB_LT_STR", FromListActivity.class);
        //--个人 工作
        clsMap.put("LT_STR_004", FromListEditActivity.class);
        //--发文拟稿
        clsMap.put("LT_STR_005", FromPicListActivity.class);
        // 产品选型（选择产品）
        clsMap.put("LT_STR_006", FromPicListActivity.class);
        //--发文审批
        clsMap.put("LT_STR_007", FromPicListActivity.class);
        //--图片模式
        clsMap.put("LT_STR_008", FromPicList2Activity.class);
        //--外围项目查看用的界面(grid)(个人页管理和新界面)
        clsMap.put("LT_STR_009", TabInformationActivity.class);
        //--发现微圈
        clsMap.put("LT_WECHAT_001", WeChatCircleActivity.class);
        //--待办列表(角标模式)
        clsMap.put("LT_STR_NEW_001", FromNewListActivity.class);
        //--查查
        clsMap.put("SEARCH_AC", SearchNewActivity.class);
        //--待办新样式
        clsMap.put("LT_STR_010", FromPicListActivity.class);
        //--会议管理
        clsMap.put("LT_MTR_003", MeetingActivity.class);
        // 修改密码
        clsMap.put("EDIT_PWD", ChangePasswordActivity.class);
        // 手写签名
        try {
            // Loaded by name so the handwriting module can be absent: on ClassNotFoundException no
            // map entry is added, the class reference stays null, and FT_HWS_002 then resolves to
            // null.
            handWritingSignClass = Class.forName("com.example.handwritingsign.itf.HandWritingSignActivity");
            clsMap.put("FT_HWS_002", handWritingSignClass);
        } catch (ClassNotFoundException e) {
            handWritingSignClass = null;
        }
    }

    /**
     * Returns null for unknown ids and for ids mapped to null.
     */
    private Class getClsMapValue(String key) {
        return clsMap.get(key);
    }

    /**
     * Config parsed by the latest getConfigInfo call; each call overwrites it, including from the
     * network callback.
     */
    ConfigModel flcModel;

    /**
     * Single callback to the hosting screen. It receives the whole action string for reloadRSView,
     * the money value for updateParameter, the picked time from the time selector and the resolved
     * URL for openHeadMenusWebView.
     */
    public interface ChangeActivityData {
        void changeData(String data);
    }

    public ChangeActivityData changeActivityData;

    /**
     * Replaces any earlier listener, so the shared instance keeps whichever screen set it last.
     */
    public void setChangeActivityData(ChangeActivityData changeActivityData) {
        this.changeActivityData = changeActivityData;
    }

    /**
     * Runs an action with no item id, menus, model or target; an openRSView called this way goes
     * through getConfigInfo.
     */
    public void setOnclick(String actionTypes) {
        this.setOnclick(actionTypes, "", null, "", "");
    }

    /**
     * Input box of the openMessage popup, kept so the send handler can read its text.
     */
    EditText popup_live_comment_edit;
    /**
     * Text typed in the openMessage popup, saved just before the generated actionServer call;
     * getParams substitutes it for [this.editContent], and it stays set until the next send.
     */
    private String editContent = "";

    /**
     * @param actionTypes
     * @param onclickItemId
     * @param headMenusModel
     * @param modelData      用于传入页面原始数据及拆分后动态添加按钮等
     * @param target
     */
    public void setOnclick(String actionTypes, final String onclickItemId, HeadMenusModel headMenusModel, String modelData, String target) {
        // An empty or null action dispatches nothing.
        if ("".equals(actionTypes) | actionTypes == null) {
            return;
        }
        // Parsed once for the login check and openToast; most branches parse again. The result is
        // null when parsing throws, for example for a string with no parentheses.
        final String[] actionArray = subTxtArray(actionTypes);
        //提前判断是否执行登录页面
        if (actionArray != null) {
            for (int i = 0; i < actionArray.length; i++) {
                // An argument asks for login when it is exactly mobileAppLogin or is
                // mobileAppLogin=true; for the key=value form the part after the first = is
                // compared, so mobileAppLogin=false passes through.
                boolean isLogin = actionArray[i].contains("mobileAppLogin");
                if (isLogin && ("mobileAppLogin".equals(actionArray[i]) || "true".equals(actionArray[i].split("=")[1]))) {
                    // An empty stored user name means nobody is logged in. The login screen is
                    // picked by MyApplication.CONFIGCODE and started with request code 1, and this
                    // call returns without running the action.
                    String userName = ((CommonActivitySupport) mContext).getUserInfo("userName");
                    if ("".equals(userName)) {
                        Intent intent = new Intent();
                        // 根据版本可以跳转指定或右上角切换
                        if (MyApplication.CONFIGCODE == 10054 || MyApplication.CONFIGCODE == 10058) {
                            intent.setClass(mContext, LoginActivity3.class);
                        } else {
                            if (MyApplication.CONFIGCODE == 10033) {
                                // 添加手机登录界面
                                intent.setClass(mContext, LoginActivity.class);
                            } else {
                                intent.setClass(mContext, LoginActivity2.class);
                            }
                        }
                        mContext.startActivityForResult(intent, 1);
                        return;
                    }
                }
            }
        }
        // openRSView(vduuid,orgUuid,key=value,...) opens the screen for a template.
        if (actionTypes.contains("openRSView")) {
            final String[] newUrlArrary = subTxtArray(actionTypes);
            LogUtil.d("debug", actionTypes);
            // Without a target the template id is not known yet, so getConfigInfo loads the config
            // and calls back in with it.
            if (target == null || "".equals(target)) {
                getConfigInfo(actionTypes, onclickItemId);
            } else {
                // TXL is handed to HomePageActivity, so it requires the bound activity to be that
                // screen.
                if ("TXL".equals(target)) {
                    ((HomePageActivity) mContext).getIntoPhoneBook();
                } else {
                    // Spaces are removed so that a padded template id still matches a clsMap key.
                    target = target.replaceAll(" ", "");
                    Class cls = getClsMapValue(target);
                    if (cls == null) return;

                    Intent intent = new Intent(mContext, cls);
                    intent.putExtra("vTempId", target);
                    // param carries the raw text between the outer parentheses; param01 below
                    // carries the whole action string.
                    intent.putExtra("param", subTxt(actionTypes));
                    intent.putExtra("onclickItemId", onclickItemId);
                    // The second argument becomes orgUuid; the first, the vduuid, reaches the
                    // screen only inside param and param01.
                    if (newUrlArrary.length >= 2) {
                        intent.putExtra("orgUuid", newUrlArrary[1]);
                        LogUtil.e("ActionUtil", "ActionUtil跳转页面:(orgUuid," + newUrlArrary[1] + ")");
                    }
                    // Every argument from the third on becomes an extra. Example:
                    // openRSView(v1,org1,type=2,flag) gives type="2" and flag="", because a piece
                    // without = gets an empty value; for a=b=c only b is kept.
                    for (int i = 2; i < newUrlArrary.length; i++) {
                        String key = newUrlArrary[i].split("=")[0];
                        String s = "";
                        if (newUrlArrary[i].split("=").length > 1)
                            s = newUrlArrary[i].split("=")[1];
                        intent.putExtra(key, s);
                        LogUtil.e("ActionUtil", "ActionUtil跳转页面:(" + key + "," + s + ")");
                    }
                    intent.putExtra("param01", actionTypes);
                    intent.putExtra("model", modelData);
                    // The handwriting screen gets isHWS=dialog.
                    if (handWritingSignClass != null && cls == handWritingSignClass) {
                        intent.putExtra("isHWS", "dialog");
                    }
                    // HashMap is Serializable, so the map from the latest setScanInfo travels as
                    // one extra.
                    if (scanInfoMap.size() > 0) {
                        intent.putExtra("scanInfoMap", (Serializable) scanInfoMap);
                    }
                    // Request code 1 is shared with most launches here; the result goes to the
                    // bound activity.
                    mContext.startActivityForResult(intent, 1);
                    LogUtil.e("ActionUtil", "ActionUtil跳转页面:" + actionTypes + ",onclickItemId=" + onclickItemId + ",目的页:" + getClsMapValue(target).getSimpleName());
                }
            }
        } else if (actionTypes.contains("openView")) {
            // openView opens PushFromActivity for a pushed message, using the URL the caller
            // stored in dataUrl.
            Intent intent = new Intent(mContext, PushFromActivity.class);
            intent.putExtra("model", modelData);
            if (dataUrl == null) {
                Toast.makeText(mContext, "推送消息的接口Url拼接错误", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("dataUrl", dataUrl);
            mContext.startActivityForResult(intent, 1);
        }
        // 内部网页
        else if (actionTypes.contains("openWebView")) {

            // openWebView(title,url): the URL goes through getHttpUrl with single quotes removed.
            // An empty first argument falls back to onclickItemId as the title; otherwise the
            // title is URL-decoded, so Daily+Report becomes Daily Report.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("model", modelData);
            intent.putExtra("url", ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[1]).replaceAll("'", ""));
            String title = onclickItemId;
            if ("".equals(((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[0]).replaceAll("'", ""))) {
                intent.putExtra("title", title);
            } else {
                title = ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[0]).replaceAll("'", "");

                try {
                    title = URLDecoder.decode(title, "UTF-8");

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                intent.putExtra("title", title);
            }
            // Request code 200 separates web view results from the code-1 launches; the title,
            // fallback or decoded, is also reported as a custom StatService event.
            mContext.startActivityForResult(intent, 200);
            StatService.trackCustomKVEvent(mContext, title, null);

        }
        // 外部网页
        else if (actionTypes.contains("openRSBrowser")) {
            // openRSBrowser takes everything between the outer parentheses as one URL, commas
            // included, and hands it to the system viewer.
            Uri uri = Uri.parse(subTxt(actionTypes));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);

        } else if (actionTypes.contains("close")) {
            // close finishes the activity and then ends the whole process with System.exit, so all
            // other screens go too.
            mContext.finish();
            System.exit(0);
        } else if (actionTypes.contains("return()")) {
            mContext.finish();
        } else if (actionTypes.contains("showMenu")) {
            //有头部menu时才显示菜单栏
            if (headMenusModel == null) return;
            // Shows the menu only when the header has a top-right menu with items; the item id is
            // passed to the popup as the template id.
            if (headMenusModel.topRightMenu == null) return;
            if (headMenusModel.topRightMenu.items == null) return;
            MenuPopWindwUtil menuPopWindwUtil = new MenuPopWindwUtil(mContext);
            // 添加模板id
            menuPopWindwUtil.show(headMenusModel.topRightMenu, onclickItemId);
        } else if (actionTypes.contains("reloadRSView")) {
            // Without a listener, reloadRSView does nothing.
            if (changeActivityData != null) {
                changeActivityData.changeData(actionTypes);
            }
        }
        // 时间选择器
        else if (actionTypes.contains("openRSDateView")) {
            // modelData here is the current date value, which also picks the selector mode; see
            // timeSelected.
            timeSelected(modelData);
        } else if (actionTypes.contains("openQRCodeView")) {
            // Passes the whole action string and the config code to the QR scanner; config 10019
            // asks for a red header bar, and every other config sends the string "null".
            Intent intent = new Intent(mContext, TCMipcaActivityCapture.class);
            if (MyApplication.CONFIGCODE == 10019) {
                intent.putExtra("headbar", "red");
            } else {
                intent.putExtra("headbar", "null");
            }
            intent.putExtra("action", actionTypes);
            intent.putExtra("configCode", MyApplication.CONFIGCODE);
            mContext.startActivityForResult(intent, 1);
        } else if (actionTypes.contains("openMessage")) {
            // openMessage shows the bottom comment popup; see showWechatBottom.
            showWechatBottom(actionTypes, onclickItemId);
        } else if (actionTypes.contains("actionServer")) {
            // 共享对象的 mContext 会随前台页面改变，回调里用发出请求的页面
            final Activity mContext = this.mContext;

            // actionServer(op,endpoint,key=value,...): op picks what happens after the response,
            // endpoint is resolved by getHttpUrl, and the remaining pieces become form parameters
            // in getParams. With fewer than two arguments nothing is sent.
            final String[] urlArrary = subTxtArray(actionTypes);
            if (urlArrary.length < 2) return;
            // Modal progress dialog on the captured activity; both the response listener and the
            // error listener dismiss it.
            final ProgressDialog dialog = new ProgressDialog(mContext);
            dialog.setMessage("正在提交数据,请稍候...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            String renturnUrl = urlArrary[1];
            String url = ((CommonActivitySupport) mContext).getHttpUrl(renturnUrl);
            LogUtil.e("- -", "actionServer------" + url);
            // Uses the application-wide Volley queue, so the request is not tied to the lifetime
            // of the sending screen.
            RequestQueue mQueue = MyApplication.requestQueue;
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtil.e("debug", "response -> " + response);
                            dialog.dismiss();
                            // wxPay: any response text containing true is parsed as
                            // WeiXinParamsBean, and its params go to WxPayApi. Otherwise the msg
                            // field is shown, and a non-JSON reply only prints a stack trace.
                            if ("wxPay".equals(urlArrary[0])) {
                                if (response.contains("true")) {
                                    WeiXinParamsBean weiXinParamsBean = new Gson().fromJson(response, WeiXinParamsBean.class);
                                    WxPayApi wxPayApi = new WxPayApi(mContext);
                                    wxPayApi.pay(weiXinParamsBean.params);
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        ((CommonActivitySupport) mContext).toast(jsonObject.get("msg").toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ("updateParameter".equals(urlArrary[0])) {
                                // updateParameter: success must be the string "true"; on success
                                // data.money goes to the listener, otherwise msg is toasted.
                                ParameterDataModel parameterDataModel = new Gson().fromJson(response, ParameterDataModel.class);
                                if ("true".equals(parameterDataModel.success)) {
                                    if (changeActivityData != null)
                                        changeActivityData.changeData(parameterDataModel.data.money);
                                } else {
                                    ((CommonActivitySupport) mContext).toast(parameterDataModel.msg);
                                }
                            } else if (response.contains("true") & !response.contains("html")) {
                                // Generic success path: the text must contain true and not html.
                                // This is a plain substring test, so an HTML page counts as a
                                // failure even when it contains true.
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response);
                                    // A non-empty msg is shown; otherwise a default success toast
                                    // appears.
                                    if (jsonObject.has("msg") && !"".equals(jsonObject.get("msg"))) {
                                        ((CommonActivitySupport) mContext).toast(jsonObject.get("msg").toString());
                                    } else {
                                        ((CommonActivitySupport) mContext).toast("操作成功");
                                    }
                                } catch (JSONException e) {
                                    // When success text cannot be parsed, a failure alert is
                                    // shown, yet the op-specific steps below still run with
                                    // jsonObject left null.
                                    new AlertDialog.Builder(mContext)
                                            .setTitle("提示").setMessage("操作失败")
                                            .setNegativeButton("确定", null).show();
                                }
                                // Follow-up by op name: update broadcasts com.refreshdata and
                                // closes the screen, update2 only broadcasts, and attachment only
                                // closes. An op not named below stops after the toast.
                                if ("update".equals(urlArrary[0])) {
                                    mContext.sendBroadcast(new Intent("com.refreshdata"));
                                    mContext.finish();
                                } else if ("listdelete".equals(urlArrary[0])) {
                                    // listdelete, isread, likeRefresh and listdelete2 send a
                                    // "refresh" broadcast with isSuccess set and type set to the
                                    // op name; listdelete is also what the openMessage popup
                                    // sends.
                                    Intent intent = new Intent("refresh");
                                    intent.putExtra("isSuccess", true);
                                    intent.putExtra("type", "listdelete");
                                    mContext.sendBroadcast(intent);
                                } else if ("isread".equals(urlArrary[0])) {
                                    Intent intent = new Intent("refresh");
                                    intent.putExtra("isSuccess", true);
                                    intent.putExtra("type", "isread");
                                    mContext.sendBroadcast(intent);
                                } else if ("sign".equals(urlArrary[0])) {
                                    // sign and sign2 broadcast com.closethis with closetype set to
                                    // the op name, then close the sending screen.
                                    Intent intent = new Intent("com.closethis");
                                    intent.putExtra("closetype", "sign");
                                    mContext.sendBroadcast(intent);
                                    mContext.finish();
                                } else if ("update2".equals(urlArrary[0])) {
                                    mContext.sendBroadcast(new Intent("com.refreshdata"));
                                } else if ("attachment".equals(urlArrary[0])) {
                                    mContext.finish();
                                } else if ("likeRefresh".equals(urlArrary[0])) {
                                    Intent intent = new Intent("refresh");
                                    intent.putExtra("isSuccess", true);
                                    // likesNum is forwarded only when the success reply parsed and
                                    // carries that field.
                                    if (jsonObject != null && jsonObject.has("likesNum")) {
                                        try {
                                            intent.putExtra("likesNum", jsonObject.get("likesNum").toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    intent.putExtra("type", "likeRefresh");
                                    mContext.sendBroadcast(intent);
                                } else if ("listdelete2".equals(urlArrary[0])) {
                                    Intent intent = new Intent("refresh");
                                    intent.putExtra("isSuccess", true);
                                    intent.putExtra("type", "listdelete2");
                                    mContext.sendBroadcast(intent);
                                    mContext.finish();
                                } else if ("sign2".equals(urlArrary[0])) {
                                    Intent intent = new Intent("com.closethis");
                                    intent.putExtra("closetype", "sign2");
                                    mContext.sendBroadcast(intent);
                                    mContext.finish();
                                }
                            } else {

                                // Failure path: a non-empty msg is shown as an alert, while an
                                // empty or missing msg or a non-JSON reply shows a generic failure
                                // toast.
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("msg") && !"".equals(jsonObject.get("msg"))) {
                                        new AlertDialog.Builder(mContext)
                                                .setTitle("提示").setMessage(jsonObject.get("msg").toString())
                                                .setNegativeButton("确定", null).show();
                                    } else {
                                        ((CommonActivitySupport) mContext).toast("操作失败");
                                    }
                                } catch (JSONException e) {
                                    ((CommonActivitySupport) mContext).toast("操作失败");
                                }


                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a network or server error the dialog is dismissed, and both the raw
                    // Volley message and a generic failure toast appear.
                    dialog.dismiss();
                    Log.e("debug--hhhhh", arg0.getMessage(), arg0);
                    Toast.makeText(mContext, arg0.getMessage(), Toast.LENGTH_SHORT).show();
                    ((CommonActivitySupport) mContext).toast("提交失败");

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Builds the form from the third argument on. A value without = is empty.
                    // this.id and [this.itemId] become onclickItemId, [this.editContent] becomes
                    // editContent, and then getHttpUrl runs. A value still containing [this. is
                    // blanked, and the result is URL-encoded. Example: with item id 42,
                    // uuid=this.id gives uuid=42, and x=[this.other] gives an empty x.
                    Map<String, String> map = new HashMap<>();
                    for (int i = 2; i < urlArrary.length; i++) {
                        String key = urlArrary[i].split("=")[0];
                        String s = "";
                        if (urlArrary[i].split("=").length > 1)
                            s = urlArrary[i].split("=")[1];

                        if (s.contains("this.id")) {
                            s = s.replace("this.id", onclickItemId);
                        }
                        if (s.contains("[this.itemId]")) {
                            s = s.replace("[this.itemId]", onclickItemId);
                        }
                        if (s.contains("[this.editContent]")) {
                            s = s.replace("[this.editContent]", editContent);
                        }
                        s = ((CommonActivitySupport) mContext).getHttpUrl(s);
                        if (s.contains("[this.")) {
                            s = "";
                        }
                        try {
                            s = URLEncoder.encode(s, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        map.put(key, s);
                    }
                    LogUtil.e("ActionUtil", "ActionUtil请求参数:" + map.toString());
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A stored JSESSIONID is sent as the Cookie header. Config 10066 also sends a
                    // fixed User-Agent, with or without a session. Any other case falls back to
                    // Volley's default headers.
                    if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Cookie", CommonActivitySupport.JSESSIONID);
                        if (MyApplication.CONFIGCODE == 10066) {
                            headers.put("User-Agent", "vendorapp-client");
                        }
                        return headers;
                    } else {
                        if (MyApplication.CONFIGCODE == 10066) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("User-Agent", "vendorapp-client");
                            return headers;
                        }
                    }
                    return super.getHeaders();
                }
            };
            // DefaultRetryPolicy(50000, 1, 1) sets a 50 s first timeout and one retry. With
            // multiplier 1, Volley doubles the timeout to 100 s for the retry, so a timed-out POST
            // can reach the server twice.
            request.setRetryPolicy(new DefaultRetryPolicy(5 * 10000, 1, 1));
            mQueue.add(request);
        } else if (actionTypes.contains("deleteAPP")) {
            // deleteAPP reads the third argument and needs at least three arguments. When a fourth
            // argument in key=value form exists, its value is passed as a package: URI.
            final String[] urlArrary = subTxtArray(actionTypes);
            if (urlArrary.length > 3 && urlArrary[3].contains("=")) {
                da.delete("package:" + urlArrary[3].split("=")[1], urlArrary[2]);
            } else {
                da.delete(null, urlArrary[2]);
            }
        } else if (actionTypes.contains("openApp") && !actionTypes.contains("openAppByCommand")) {
            final String[] urlArrary = subTxtArray(actionTypes);
            // openApp needs three arguments, with the second and third in key=value form; the text
            // before = is ignored. The openAppByCommand exclusion keeps that keyword out of this
            // branch, since it also contains openApp.
            da.startApp(urlArrary[0], urlArrary[1].split("=")[1], urlArrary[2].split("=")[1]);

        } else if (actionTypes.contains("openAppByCommand")) {
            // openAppByCommand(uri) uses the first argument as a view URI. It launches only when
            // PackageUtil finds an activity for it; otherwise a not-installed toast appears.
            Uri uri = Uri.parse(subTxtArray(actionTypes)[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 验证是否安装应用
            if (PackageUtil.queryIntentActivity(mContext, intent)) {
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "未安装该应用", Toast.LENGTH_SHORT).show();
            }

        } else if (actionTypes.contains("addAPP")) {
            final String[] urlArrary = subTxtArray(actionTypes);
            if (urlArrary.length > 3 && urlArrary[3].contains("=")) {
                // addAPP downloads from the first argument and passes modelData, the third
                // argument and an optional package: URI taken from a fourth key=value argument.
                da.downFile(urlArrary[0], "" + "package:" + urlArrary[3].split("=")[1], modelData, urlArrary[2]);
            } else {
                da.downFile(urlArrary[0], null, modelData, urlArrary[2]);
            }
        } else if (actionTypes.contains("openPeopleView")) {
            // openPeopleView opens SelectActivity with fixed extras: empty book, top and org info,
            // select set to 1 and unique set to 0.
            Intent intent = new Intent(mContext, SelectActivity.class);
            intent.putExtra("addressBook", "");
            intent.putExtra("addressSelect", "1");
            intent.putExtra("addressTop", "");
            intent.putExtra("addressUnique", "0");
            intent.putExtra("actAndOrgInfo", "");
            mContext.startActivityForResult(intent, 1);
        } else if (actionTypes.contains("openCallView")) {
            final String[] urlArrary = subTxtArray(actionTypes);
            // With no arguments at all, a missing-number toast is shown.
            if (urlArrary == null || urlArrary.length <= 0) {
                ((CommonActivitySupport) mContext).toast("号码未填写");
                return;
            }
            // Only the first argument is dialled, after StringUtil.isMobileNum accepts it; call
            // only opens the dialer.
            String num = subTxtArray(actionTypes)[0];
            if (StringUtil.isMobileNum(num))
                call(num, mContext);
            else
                ((CommonActivitySupport) mContext).toast("号码不合法");

        } else if (actionTypes.contains("openSMSView")) {
            // Uses the same number validation as openCallView, without its empty check.
            String num = subTxtArray(actionTypes)[0];
            if (StringUtil.isMobileNum(num))
                sms(num, mContext);
            else
                ((CommonActivitySupport) mContext).toast("号码不合法");
        } else if (actionTypes.contains("createQRCode")) {
            Intent intent = new Intent(mContext, CreateQRCodeActivity.class);
            // The item id comes from the bound activity's own launch intent, the onclickItemId
            // extra that openRSView puts there, not from this call's onclickItemId.
            intent.putExtra("itemId", mContext.getIntent().getStringExtra("onclickItemId"));
            mContext.startActivityForResult(intent, 1);
        }
        //打开附件(图片，文件)
        else if (actionTypes.contains("openRSAttachment")) {
            // openRSAttachment(url,name,path,flag): the name is URL-decoded. Flag 1 previews the
            // image in ScanPicActivity, flag 0 downloads the file with a progress dialog, and any
            // other flag does nothing.
            String pictureURL = subTxtArray(actionTypes)[0];
            String pictureName = subTxtArray(actionTypes)[1];
            try {
                pictureName = URLDecoder.decode(pictureName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String pictureDownloadPath = subTxtArray(actionTypes)[2];
            String isPicture = subTxtArray(actionTypes)[3];
            if ("1".equals(isPicture)) {
                Intent intent = new Intent(mContext, ScanPicActivity.class);
                intent.putExtra("pictureURL", pictureURL);
                mContext.startActivity(intent);
            } else if ("0".equals(isPicture)) {
                // progressDialog, downLoadFile and receiveBroadCast are fields because
                // DownLoadReceiveBroadCast updates and clears them when the download ends.
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                downLoadFile = new DownLoadFile(mContext);
                // A receiver left from an earlier download is unregistered first, so only one
                // receiver listens for progress.
                if (receiveBroadCast != null) {
                    try {
                        mContext.unregisterReceiver(receiveBroadCast);
                    } catch (IllegalArgumentException e) {
                        // 已随原页面注销
                    }
                }
                // The new receiver listens for com.download progress broadcasts and unregisters
                // itself once progress reaches 100.
                receiveBroadCast = new DownLoadReceiveBroadCast();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.download");
                DownLoadFile.registerReceiver(mContext, receiveBroadCast, intentFilter);
                downLoadFile.donwloadFile(pictureURL, pictureName, pictureDownloadPath);
            }
        }
        //打开地图
        else if (actionTypes.contains("openMap")) {
            // openMap launches the clsMap entry for target with the model and item id, and does
            // nothing for an unknown target.
            Class cls = getClsMapValue(target);
            if (cls == null) return;
            Intent intent = new Intent(mContext, cls);
            intent.putExtra("model", modelData);
            intent.putExtra("onclickItemId", onclickItemId);
            mContext.startActivity(intent);
        } else if (actionTypes.contains("openHeadMenusWebView")) {

            // openHeadMenusWebView does not open a screen. It hands the resolved second argument,
            // with quotes removed, to the listener, and does nothing without a listener.
            if (changeActivityData != null) {
                final String[] urlArrary = subTxtArray(actionTypes);
                String url = ((CommonActivitySupport) mContext).getHttpUrl(
                        urlArrary[1]).replaceAll("'", "");
                changeActivityData.changeData(url);
            }
        } else if (actionTypes.contains("exitApp")) {
            // exitApp leaves through CommonActivitySupport.exitApp instead of ending the process
            // the way close does.
            CommonActivitySupport.exitApp(mContext);
        }
        // 扫描图片
        else if (actionTypes.contains("openScanningPhoto")) {
            // openScanningPhoto passes the whole action string to the scanner. The resolved first
            // argument becomes the title, or onclickItemId when it resolves to empty.
            Intent intent = new Intent(mContext, ScanningPictureActivity.class);
            intent.putExtra("action", actionTypes);
            String Httpurl = ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[0]).replaceAll("'", "");
            if ("".equals(Httpurl)) {
                intent.putExtra("title", onclickItemId);
            } else {
                intent.putExtra("title", ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[0]).replaceAll("'", ""));
            }
            mContext.startActivityForResult(intent, 1);
            // 拍照上传用
        } else if (actionTypes.contains("openPictureHeadUpload")) {
            final String[] urlArrary = subTxtArray(actionTypes);
            // openPictureHeadUpload keeps the second argument in LCUrl, then offers the camera or
            // album popup.
            LCUrl = urlArrary[1];
            showPopupWindow();
        } else if (actionTypes.contains("editPwd")) {

            // editPwd uses the same title and URL rules as openWebView but opens
            // ChangePasswordActivity without expecting a result.
            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
            intent.putExtra("model", modelData);
            ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[1]).replaceAll("'", "");
            intent.putExtra("url", ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[1]).replaceAll("'", ""));
            if ("".equals(((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[0]).replaceAll("'", ""))) {
                intent.putExtra("title", onclickItemId);
            } else {
                intent.putExtra("title", ((CommonActivitySupport) mContext).getHttpUrl(subTxtArray(actionTypes)[0]).replaceAll("'", ""));
            }
            mContext.startActivity(intent);

        } else if (actionTypes.contains("connectWifi")) {
            // connectWifi(ssid,password,type): type must parse as an int after trimming, or
            // Integer.parseInt throws. The SSID is stored in MyApplication.wifiSSID, and
            // WifiReceiver.mark is reset to 0 before connecting.
            String ssid = subTxtArray(actionTypes)[0];
            MyApplication.wifiSSID = ssid;
            String password = subTxtArray(actionTypes)[1];
            int type = Integer.parseInt(subTxtArray(actionTypes)[2].trim());
            wifiProgressDialog = new ProgressDialog(mContext);
            wifiProgressDialog.setMessage("正在认证...");
            wifiProgressDialog.setCanceledOnTouchOutside(false);
            wifiProgressDialog.show();
            WifiReceiver.mark = 0;
            WifiAdmin wifiAdmin = new WifiAdmin(mContext);
            boolean isConnectNet = wifiAdmin.openWifi();
            // 已连接目标wifi且无需重新打开wifi时,直接发起认证请求
            if (wifiAdmin.isConnectCurWifi(ssid) && !isConnectNet) {
                // Only a non-empty MyApplication.reqOuterUrl triggers the request; its response
                // listener closes the dialog and reports success. Both paths return without
                // re-adding the network.
                if (!TextUtils.isEmpty(MyApplication.reqOuterUrl)) {
                    LogUtil.i("WifiAdmin===>TEST", "外部请求链接,请求中");
                    //发起一条外部请求
                    new StringRequestUtil(mContext, MyApplication.reqOuterUrl, false, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (wifiProgressDialog != null) {
                                if (wifiProgressDialog.isShowing()) {
                                    wifiProgressDialog.dismiss();
                                }
                                Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
                            }
                            LogUtil.i("WifiAdmin===>TEST", "外部请求链接,成功");
                        }
                    });
                }
                return;
            }
            // Otherwise a configuration is built from the SSID, password and type and added for
            // that SSID.
            WifiConfiguration wifiConfiguration = wifiAdmin.createWifiInfo(ssid, password, type);
            wifiAdmin.addNetwork(wifiConfiguration, ssid);
        } else if (actionTypes.contains("openScanIDCard")) {
            final String[] urlArrary = subTxtArray(actionTypes);
            LogUtil.d("debug", actionTypes);
            if (urlArrary.length > 1 && "mobileAppLogin".equals(urlArrary[1])) {
                String userName = ((CommonActivitySupport) mContext).getUserInfo("userName");
                if ("".equals(userName)) {
                    Intent intent = new Intent();
                    //根据版本可以跳转指定或右上角切换
                    if (MyApplication.CONFIGCODE == 10054 || MyApplication.CONFIGCODE == 10058) {
                        intent.setClass(mContext, LoginActivity3.class);
                    } else {
                        intent.setClass(mContext, LoginActivity2.class);
                    }
                    mContext.startActivityForResult(intent, 1);
                    return;
                }
            }
            // The OCR token must be ready. The first tap only starts initAccessToken and shows a
            // not-ready toast; initAccessToken sets Constants.hasGotToken on success, so the
            // camera opens on a later tap.
            if (!Constants.hasGotToken) {
                initAccessToken();
                Toast.makeText(mContext, "token还未成功获取", Toast.LENGTH_SHORT).show();
            } else {
                // The camera saves to FileUtils.getSaveFile and gets the SDK licence with native
                // mode enabled. The action string rides along under Constants.KEY_ACTION, and the
                // result comes back with REQUEST_CODE_CAMERA.
                Intent intent = new Intent(mContext, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        FileUtils.getSaveFile(mContext).getAbsolutePath());
                intent.putExtra("nativeToken", OCR.getInstance().getLicense());
                intent.putExtra("nativeEnable",
                        true);
                intent.putExtra("contentType", "IDCardFront");
                intent.putExtra(Constants.KEY_ACTION, actionTypes);
                mContext.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else if (actionTypes.contains("showGetUrl")) {
            // showGetUrl requests the resolved second argument and toasts the reply's msg.
            // optString gives an empty toast when msg is missing, and non-JSON replies only print
            // a stack trace.
            final String[] urlArrary = subTxtArray(actionTypes);
            if (urlArrary.length > 1) {
                new StringRequestUtil(mContext, ((CommonActivitySupport) mContext).getHttpUrl(urlArrary[1]), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtil.d(ActionUtil.class.getSimpleName(), "请求结果:" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            ToastUtils.showShortToast(mContext, object.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else if (actionTypes.contains("openAlertView")) {
            // ListDialog receives the raw model and the static shared instance, which is this
            // object only when this object came from newInstance.
            ListDialog dialog = new ListDialog(mContext, R.style.Common_Dialog, modelData, actionUtil);
            dialog.show();
        } else if (actionTypes.contains("openToast")) {
            // openToast shows the first parsed argument as it is.
            if (actionArray.length > 0) {
                Toast.makeText(mContext, actionArray[0], Toast.LENGTH_SHORT).show();
            }
        } else if (actionTypes.contains("openShare")) {
            // openShare sends fixed strings through showShare.
            showShare("标题", "内容", "", "http://sharesdk.cn");
        } else if (actionTypes.contains("openChatGroupList")) {
            // For CONFIGZWTCODE 10000, the chat service is started with the user id before the
            // group list opens; other configs open the list directly.
            if (MyApplication.CONFIGZWTCODE == 10000) {
                Intent intent = new Intent(mContext, ChatService.class);
                intent.putExtra("userName", MyApplication.getId());
                mContext.startService(intent);
            }
            //显示群组列表
            Intent intent = new Intent(mContext, GroupListActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Progress dialog of the current attachment download; the receiver sets its percentage and
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private DownLoadFile downLoadFile;
    private DownLoadReceiveBroadCast receiveBroadCast;

    /**
     * Returns the text between the first ( and the last ), so openToast(hello) gives hello. Empty
     * input returns empty, with a toast except for configs 10054 and 10058. Input missing either
     * parenthesis makes substring throw.
     */
    public String subTxt(String actionTypes) {
        if ("".equals(actionTypes)) {
            if (MyApplication.CONFIGCODE != 10054 && MyApplication.CONFIGCODE != 10058) {
                Toast.makeText(mContext, "数据传输错误!", Toast.LENGTH_SHORT).show();
            }
            return "";
        }
        return actionTypes.substring(
                actionTypes.indexOf("(") + 1, actionTypes.lastIndexOf(")"));

    }

    /**
     * 截取后并分割成数组
     *
     * @param actionTypes
     * @return
     */
    public String[] subTxtArray(String actionTypes) {
        // Splits the argument list. When the whole string contains a comma, single quotes are
        // removed and the text between the outer parentheses is split on commas. Otherwise subTxt
        // extracts the text and it is split on "],". Example: openWebView('Title','page') gives
        // [Title, page], and openToast('hi') gives [hi]. Any exception returns null.
        String[] array = null;
        try {
            // String.valueOf turns null into "null", so both null and empty input end here;
            // "".split yields a one-element array holding an empty string, not an empty array.
            if ("".equals(String.valueOf(actionTypes)) | "null".equals(String.valueOf(actionTypes))) {
                if (MyApplication.CONFIGCODE != 10054 && MyApplication.CONFIGCODE != 10058) {
                    Toast.makeText(mContext, "数据传输错误!", Toast.LENGTH_SHORT).show();
                }
                return "".split("],");
            }
            // The comma test looks at the whole string, not only the argument list. String.split
            // drops trailing empty pieces, so openX(a,b,) yields two elements.
            if (actionTypes.indexOf(",") != -1) {
                actionTypes = actionTypes.replaceAll("'", "");
                String content = actionTypes.substring(
                        actionTypes.indexOf("(") + 1, actionTypes.lastIndexOf(")"));
                array = content.split(",");
            } else {
                String str = subTxt(actionTypes.replaceAll("'", ""));
                array = str.split("],");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 从本地缓存或接口中获取配置文件
     *
     * @param onclickItemId
     * @param actionTypes
     */
    public void getConfigInfo(final String actionTypes, final String onclickItemId) {
        // Takes the first argument as vduuid, reports it to StatService and resolves its config. A
        // cached entry from MyApplication.getRsViewVD is parsed directly; otherwise the config is
        // fetched from INDEXCONFIG. Either way setOnclick runs again with the config's menus, raw
        // JSON and template id. A non-empty template id sends that call down the target branch
        // instead of back here.
        final String[] urlArrary = subTxtArray(actionTypes);
        if (urlArrary != null && urlArrary.length != 0) {
            final String vduuid = subTxtArray(actionTypes)[0];
            // An empty vduuid, as in openRSView(), stops here.
            if ("".equals(vduuid)) return;
            StatService.trackCustomKVEvent(mContext, vduuid, null);

            //获取配置文件
            if (!"".equals(MyApplication.getRsViewVD(vduuid))) {
                String models = MyApplication.getRsViewVD(vduuid);
                LogUtil.d("ActionUtil", "==ActionUtil本地配置文件:" + models);
                flcModel = new Gson().fromJson(models, ConfigModel.class);
                setOnclick(actionTypes, onclickItemId, flcModel.viewDesign.menus, MyApplication.getRsViewVD(vduuid), flcModel.viewTemplate.id);
            } else {
                final String url = MyApplication.INDEXCONFIG + "?vduuid=" + vduuid;

                new StringRequestUtil(mContext, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        LogUtil.d("ActionUtil", "==ActionUtil网络配置文件:" + response);

                        // AnalyseJsonUtil parses the reply; a null model, or one without an id,
                        // counts as a read failure and nothing launches.
                        flcModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url, response, mContext, "ConfigModel");

                        if (flcModel == null) {
                            Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (flcModel.id == null) {
                            Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Caches the raw reply under flcModel.id from the reply before
                            // dispatching again.
                            MyApplication.setIndexRsViewVD_ID(flcModel.id, response);
                            setOnclick(actionTypes, onclickItemId, flcModel.viewDesign.menus, response, flcModel.viewTemplate.id);
                        }
                    }
                });
            }
        }

    }


    // 选择器
    private void timeSelected(String type) {
        // Opens the time selector within its fixed range and passes the picked time string to the
        // listener; the mode and default are set after show.
        TimeSelector timeSelector = new TimeSelector(mContext, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                if (changeActivityData != null) {
                    changeActivityData.changeData(time);
                }
            }
        }, "2013-01-01 01:01", "2100-12-30 24:00");
        timeSelector.show();
        // A 4-character value is read as yyyy and picks year mode. Anything else gets " 00:00"
        // appended, is read as yyyy-MM-dd HH:mm, and uses year-month-day mode.
        if (type.length() == 4) {
            timeSelector.setMode(TimeSelector.MODE.YEAR);
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(type, "yyyy"));
        } else {
            timeSelector.setMode(TimeSelector.MODE.YMD);
            timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(type + " 00:00",
                    "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * @param type      区别电话、短信和聊天：@Telephone->电话，@Sms->短信，@@Im->聊天
     * @param text
     * @param username
     * @param hxAccount
     */
    public void phoneAction(String type, String text, String username, String hxAccount) {
        // Builds the intent by type: @Telephone opens the dialer, @Sms opens the messaging app for
        // the number given as a tel: URI, and @@Im opens the chat screen with the display name and
        // chat account. Any other type starts the empty Intent created here.
        Intent intent = new Intent();
        //拨打电话
        if ("@Telephone".equals(type)) {
            Uri uri = Uri.parse("tel:" + text);
            intent = new Intent(Intent.ACTION_DIAL, uri);
        }
        //发短信
        else if ("@Sms".equals(type)) {
            Uri uri = Uri.parse("tel:" + text);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "vnd.android-dir/mms-sms");
        }
        //聊天详细页面
        else if ("@@Im".equals(type)) {
            intent = new Intent(mContext, ToChatActivity.class);
            intent.putExtra("friendName1", username);
            intent.putExtra("receiveName", hxAccount);
        }
        mContext.startActivity(intent);

    }

    //根据包名直接启动一个app
    @SuppressLint("NewApi")
    private void doStartApplicationWithPackageName(String packagename) {
        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        // Returns quietly when the package is not installed.
        try {
            packageinfo = mContext.getPackageManager().getPackageInfo(
                    packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Takes the first launcher activity the package declares and starts it by explicit
        // component.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }


    /**
     * 打开拨号界面
     *
     * @param phoneNumber 电话号码
     */
    public static void call(String phoneNumber, Context context) {
        // ACTION_DIAL only fills in the dialer; no call is placed and no call permission is
        // needed.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * 发送短信（调用系统发送短信界面，显示短信内容）
     *
     * @param phoneNumber 电话号码
     */
    public static void sms(String phoneNumber, Context context) {
        // SENDTO with an smsto: URI opens the messaging app for that number with an empty body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                .parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", "");
        context.startActivity(intent);
    }

    /**
     * Requests the OCR access token. Success only sets Constants.hasGotToken, which openScanIDCard
     * checks, and failure is shown through alertText.
     */
    private void initAccessToken() {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                Constants.hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, mContext);
    }

    /**
     * Posts the alert to the UI thread, so callbacks on other threads can use it.
     */
    public void alertText(final String title, final String message) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * Rebuilds scanInfoMap from the text between the first { and the last }. Pieces are split on
     * commas, and each piece holding = is cut at its first =; the key is trimmed but the value is
     * not. Example: x{a=1, b=2=3, c} gives a=1 and b=2=3, and c is skipped. Throws when either
     * brace is missing.
     */
    public Map<String, String> setScanInfo(String actionTypes) {
        String content = actionTypes.substring(
                actionTypes.indexOf("{") + 1, actionTypes.lastIndexOf("}"));
        String[] split = content.split(",");
        scanInfoMap.clear();

        for (String s : split) {
            if (s.contains("=")) {
                String key = s.substring(0, s.indexOf("="));
                String value = s.substring(s.indexOf("=") + 1, s.length());
                scanInfoMap.put(key.trim(), value);
            }
        }
        return scanInfoMap;
    }

    /**
     * Forwards to the bound activity, which must be a CommonActivitySupport.
     */
    public void saveLogInfo(String actionTypes) {
        ((CommonActivitySupport) mContext).saveLogInfo(actionTypes);
    }

    /**
     * Returns the versionName of the package named by MyApplication.CONFIGPACKGE, or empty when
     * that package is not installed.
     */
    public String getCurrentVersion() {
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(MyApplication.CONFIGPACKGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        return version;
    }

    private void showWechatBottom(final String actionTypes, final String onclickItemId) {
        // 用于popwindow的view 处理遮盖键盘的问题
        final String[] urlArrary = subTxtArray(actionTypes);
        // openMessage(hint,buttonLabel,endpoint,param,...) needs at least four arguments; the
        // third and later ones feed the generated request.
        if (urlArrary.length < 4) return;

        final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                .setView(R.layout.pop_wechatmessage)
                .size(WindowManager.LayoutParams.MATCH_PARENT
                        , WindowManager.LayoutParams.WRAP_CONTENT).setFocusable(true)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                })
                .create();
        // The second setSoftInputMode call replaces the first, so the popup resizes above the
        // keyboard.
        popWindow.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popWindow.getPopupWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View inflate = popWindow.getPopupWindow().getContentView();
        // The popup is shown before its views are wired, so the handlers below are set on an
        // already visible popup.
        popWindow.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
        //取得文本内容，对UUID进行提交
        popup_live_comment_edit = (EditText) inflate.findViewById(R.id.popup_live_comment_edit);
        TextView popup_live_comment_send = (TextView) inflate.findViewById(R.id.popup_live_comment_send);
        popup_live_comment_edit.setHint(urlArrary[0]);
        popup_live_comment_send.setText(urlArrary[1]);
        popup_live_comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On send, builds actionServer('listdelete','endpoint','p1,p2,...'). Example:
                // openMessage(Write,Send,api/reply,id=this.id,text=[this.editContent]) yields
                // params id set to the item id and text set to the typed text. subTxtArray strips
                // the single quotes again, so grouping the params inside one pair of quotes does
                // not change the split.
                StringBuilder builder = new StringBuilder();
                builder.append("'");
                for (int i = 3; i < urlArrary.length; i++) {
                    builder.append(urlArrary[i]);
                    if (i != urlArrary.length - 1) {
                        builder.append(",");
                    }
                }
                builder.append("'");
                String replace = "actionServer('listdelete','" + urlArrary[2] + "'," + builder.toString() + ")";
                // editContent must be set before setOnclick, because getParams reads the field
                // when Volley builds the body.
                editContent = popup_live_comment_edit.getText().toString();
                setOnclick(replace, onclickItemId, null, "", "");
                popWindow.getPopupWindow().dismiss();
            }
        });

        // Toggles the soft keyboard so it opens together with the popup's input box.
        InputMethodManager im = (InputMethodManager) popup_live_comment_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Bottom popup with camera, album and cancel buttons. It dims the window to half opacity while
     * open, and the dismiss listener restores full opacity whichever button closes it.
     */
    private void showPopupWindow() {

        View view = View.inflate(mContext, R.layout.popup_view, null);

        Button btnCamera = (Button) view.findViewById(R.id.camera);
        Button btnAlbum = (Button) view.findViewById(R.id.album);
        Button btnCancel = (Button) view.findViewById(R.id.cancel);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //点击拍照按钮
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                openCamera();
            }
        });
        //点击打开相册按钮
        btnAlbum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                openAlbum();
            }
        });
        //点击取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        //动画效果
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        //设置背景的透明度
        backgroundAlpha(0.5f);
        //关闭时恢复背景的透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        //设置Popupwindow显示位置（从底部弹出）
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }


    //设置屏幕背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the bound activity's whole window; 0.5 dims it and 1 restores it.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Creates a fresh imgFile and asks the camera app to write the photo there. The result returns
     * with request code 1, the same code most launches in setOnclick use.
     */
    public void openCamera() {
        //创建File对象，用于储存拍摄后的相片
        imgFile = new File(BasicApplication.photoPath, getPhotoFileName());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));

        mContext.startActivityForResult(intent, 1);

    }

    /**
     * Sets a fresh imgFile as well, but the pick intent does not pass it on; the chosen image
     * returns with request code 2.
     */
    public void openAlbum() {

        //创建File对象，用于储存选取的相片
        imgFile = new File(BasicApplication.photoPath, getPhotoFileName());

        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        mContext.startActivityForResult(openAlbumIntent, 2);
    }

    //用当前时间给取得的图片命名，需要注意的是图片名称必须带有后缀名
    private String getPhotoFileName() {
        // The name has the form PNG_yyyyMMdd_HHmmss.png, and the quotes make PNG literal text. Its
        // resolution is one second, so two photos taken in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }

    /**
     * 上报自定义统计事件
     *
     * @param actionTypes
     */
    public void sendCustomKVEvent(String actionTypes) {
        // Reports the first argument, parsed by StringUtil.subTxtArray rather than this class's
        // subTxtArray, as a custom StatService event. No arguments, or an empty first argument,
        // report nothing.
        if (StringUtil.subTxtArray(actionTypes).length == 0) {
            return;
        }

        String codeImei = StringUtil.subTxtArray(actionTypes)[0];

        if ("".equals(codeImei)) return;

        StatService.trackCustomKVEvent(mContext, codeImei, null);


    }


    /**
     * Progress listener for attachment downloads. The data extra is a fraction, so 0.42 becomes 42
     * on the dialog. At 100 or more it unregisters itself, clears receiveBroadCast so the next
     * download does not unregister it again, opens the file from fileUrl and closes the dialog.
     */
    public class DownLoadReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.download".equals(intent.getAction())) {
                double percent = intent.getDoubleExtra("data", 0);
                percent = percent * 100;
                progressDialog.setProgress((int) percent);
                if (percent >= 100) {
                    context.unregisterReceiver(this);
                    receiveBroadCast = null;
                    String filePath = intent.getStringExtra("fileUrl");
                    downLoadFile.openDonwload(filePath);
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Calls the static share(boolean, Activity, String, String, String, String) of the share
     * module by reflection, so the module can be absent. The path argument is not used, and an
     * empty string is passed in its place. Any failure, including a missing module, is only
     * printed.
     */
    private void showShare(String title, String text, String path, String url) {
        try {
            Class<?> shareClass = Class.forName("com.example.sharesdk_library.util.ShareUtil");
            Method share = shareClass.getDeclaredMethod("share"
                    , boolean.class, Activity.class, String.class, String.class, String.class, String.class);
            share.invoke(null, false, mContext, title, text, "", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handwriting screen class when its module loads, else null; openRSView compares the launched
     * class with it to add isHWS.
     */
    private Class<?> handWritingSignClass;
}
