/*
 * Runs the launch screen: it checks the stored lock settings and routes the user through
 * fingerprint unlock, the gesture-lock activity, or straight to the login page after two seconds.
 * A successful unlock reaches configVpn. That either starts the version check at once or first
 * authenticates the VPN and resumes it in vpnResultSuccess. getIndexViewId compares the server's
 * view id with the stored one. It fetches and caches a new configuration through getConfigInfo
 * when the id changed or nothing is cached, and otherwise sends a login request to pick the login
 * page or the home page. The handler and the fingerprint dialog share tv and postion to animate a
 * five-step highlight.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.basiclibery.appstatus.AppStatusManager;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.listener.VpnCallResultListener;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.FingerprintUtil;
import com.example.risenstapp.vpn.SangForVpn;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;

import java.util.Map;

/**
 * 欢迎页面
 */
public class WelcomActivity extends CommonActivitySupport implements VpnCallResultListener {
    /**
     * Counts animation ticks; the lit cell is postion % 5, so the counter keeps growing and only
     * its remainder matters.
     */
    private int postion = 0;
    private FrameLayout welcomContainer;
    /**
     * Filled from the fingerprint dialog layout by initView(View); the cells stay null until then,
     * so message 0 must not reach the handler earlier.
     */
    private TextView[] tv = new TextView[5];
    /**
     * Set in vpnResultSuccess and passed on as the isAuthVpn extra when the flow falls back to the
     * login page.
     */
    private boolean isAuthVpn; // 是否已通过vpn认证
    /**
     * Each message 0 lights one cell, clears the one before, and reposts itself after 100 ms, so
     * the loop runs until removeMessages(0) or onDestroy stops it.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                int index = postion % 5;
                // Example: postion 5 gives index 0, so cell 4, lit on the previous tick, is
                // cleared instead of reading cell -1.
                if (index == 0) {
                    tv[4].setBackground(null);
                    tv[index].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tv[index].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    tv[index - 1].setBackground(null);
                }
                postion++;
                // Rescheduling here keeps the loop alive; every path that closes the dialog
                // removes message 0 to stop it.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status is set before super.onCreate, so it is already normal while the superclass
        // creation code runs.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        // 判断activity是否被销毁重启
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // The screen closes before any layout or routing is done, so nothing below runs for
            // such an intent.
            finish();
            return;
        }
        setContentView(R.layout.welcom_activity);
        // 初始化控件
        initView();
        // 判断跳转的页面
        wayOfLogin();

    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        // welcomContainer is kept because dispatcher later posts its delayed jump on it.
        ImageView welcomeBackground = (ImageView) findViewById(R.id.welcome_bac);
        welcomContainer = (FrameLayout) findViewById(R.id.welcom_container);
        welcomeBackground.setBackgroundResource(R.mipmap.bg_loading);

    }

    /**
     * Binds the five cells from the inflated dialog layout, resets the counter so the highlight
     * starts at cell 0, and sends the first tick after 100 ms.
     */
    private void initView(View view) {
        postion = 0;
        tv[0] = (TextView) view.findViewById(R.id.tv_1);
        tv[1] = (TextView) view.findViewById(R.id.tv_2);
        tv[2] = (TextView) view.findViewById(R.id.tv_3);
        tv[3] = (TextView) view.findViewById(R.id.tv_4);
        tv[4] = (TextView) view.findViewById(R.id.tv_5);
        handler.sendEmptyMessageDelayed(0, 100);
    }

    // 判断登录方式，如果使用指纹，跳转到指纹解锁界面
    private void wayOfLogin() {
        //判断若开启指纹登录
        if (ShareUtils.getIsFingerprintLock(this)) {
            //启动指纹登录解锁
            FingerprintUtil.CheckFingerPrint(new FingerprintUtil.onCallBackCheckListener() {
                // Created in onAuthenticationStart and dismissed by the success and error
                // callbacks; it stays null if those arrive before the start callback.
                AlertDialog dialog;
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    showToast("解锁成功");
                    // The animation is stopped only when the dialog is showing, but configVpn runs
                    // either way.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(0);
                    }
                    configVpn();
                }

                @Override
                public void onAuthenticationStart() {
                    // The dialog is not cancelable, so it closes only through the Cancel button or
                    // an authentication result.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomActivity.this);
                    View view = LayoutInflater.from(WelcomActivity.this).inflate(R.layout.layout_fingerprint, null);
                    initView(view);
                    builder.setView(view);
                    builder.setCancelable(false);
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops the highlight loop and the fingerprint check.
                            handler.removeMessages(0);
                            FingerprintUtil.cancel();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    // A hint, like a single failed match below, only shows a toast and leaves the
                    // dialog open for another try.
                    showToast(helpString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    showToast("解锁失败");
                }

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    showToast(errString.toString());
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        handler.removeMessages(0);
                    }
                    //判断若开启手势，则进入手势解锁界面
                    if (ShareUtils.getIsLock(WelcomActivity.this)) {
                        // Request code 1 sends the gesture result back to onActivityResult.
                        startActivityForResult(new Intent(WelcomActivity.this, MainActivity.class), 1);
                    } else {
                        // With no gesture lock, the error path clears MyApplication.isShowPassword
                        // and goes to the login page.
                        MyApplication.isShowPassword = false;
                        dispatcher();
                    }
                }
            });
        } else {
            //判断若开启手势，则进入手势解锁界面
            if (ShareUtils.getIsLock(this)) {
                // Without fingerprint lock, the gesture lock comes before the timed jump to login.
                startActivityForResult(new Intent(this, MainActivity.class), 1);
            } else {
                dispatcher();
            }
        }

    }

    /**
     * 延时跳转到登录页面
     */
    private void dispatcher() {
        // Needs initView() to have set welcomContainer; after two seconds it opens the login page
        // and finishes this screen.
        welcomContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomActivity.this, LoginForVpnActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);

    }

    /**
     * vpn配置
     */
    private void configVpn() {
        // When VPN_IP is not empty, the VPN object is built with this activity as both context and
        // listener, and the flow continues in vpnResultSuccess.
        if ("".equals(MyApplication.VPN_IP)) { // vpn未开启
            // 判断版本号是否有变化，没有直接读取本地配置文件，没有则请求配置文件，并保存到本地
            getIndexViewId();
        } else { // vpn已经开启
            // vpn验证
            new SangForVpn(this, this);
        }
    }

    /**
     * 获取版本号
     */
    private void getIndexViewId() {
        // Calls the index endpoint and reads RSUIViewVD_ID from the parsed map; a null map ends
        // the flow and the user stays on this screen.
        final String url = MyApplication.INDEX;
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Map map = (Map) analyseJsonUtil.AnalyseJson(url, response, WelcomActivity.this, "map");
                if (map == null) {
                    return;
                }
                // String.valueOf turns a missing key into the text null instead of throwing.
                String rsvd_Id = String.valueOf(map.get("RSUIViewVD_ID"));
                // 版本号有变化,直接请求新的配置文件
                if (!getRsViewVD("IndexRsViewVD_ID").equals(rsvd_Id)) {
                    MyApplication.removeConfigCaching();
                    setIndexRsViewVD_ID("IndexRsViewVD_ID", rsvd_Id);
                    getConfigInfo(rsvd_Id);
                } else {
                    // getConfigInfo stores the config under the view id itself, so an empty value
                    // means nothing is cached for it yet.
                    if ("".equals(getRsViewVD(rsvd_Id))) { // 当前没有配置文件
                        getConfigInfo(rsvd_Id);
                    } else {
                        // Version and cache are current, so a login request with the stored user
                        // name and password, device id, OS release, model and push channel id
                        // decides the next screen.
                        final String loginurl = MyApplication.LOGIN + "?user=" + getUserInfo("userName") + "&password=" + getUserInfo("passWord") +
                                "&deviceid=" + getAndroidId() + "&os=android&osver=" + getRelease() + "&model=" + getModel() +
                                "&pushid=" + MyApplication.CHANNELID;
                        new StringRequestUtil(WelcomActivity.this, loginurl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                LogUtil.d("login", response);
                                LoginModel loginModel = (LoginModel) analyseJsonUtil.AnalyseJson(loginurl, response, WelcomActivity.this, "LoginModel");
                                if (loginModel == null) {
                                    return;
                                } else if (loginModel.authenticated == null) {
                                    toast("用户信息返回错误");
                                    Intent intent = new Intent(WelcomActivity.this, LoginForVpnActivity.class);
                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                    // The extra is added only after VPN authentication has
                                    // succeeded.
                                    if (isAuthVpn) {
                                        intent.putExtra("isAuthVpn", isAuthVpn);
                                    }
                                    startActivity(intent);
                                    finish();
                                } else if ("0".equals(loginModel.authenticated) || "-1".equals(loginModel.authenticated) || "3".equals(loginModel.authenticated) ||
                                        "2".equals(loginModel.authenticated) || "4".equals(loginModel.authenticated) || "5".equals(loginModel.authenticated)) {
                                    toast("请重新验证");
                                    Intent intent = new Intent(WelcomActivity.this, LoginForVpnActivity.class);
                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                    if (isAuthVpn) {
                                        intent.putExtra("isAuthVpn", isAuthVpn);
                                    }
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(WelcomActivity.this, HomePageActivity.class);
                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 请求配置文件
     */
    private void getConfigInfo(final String rsViewId) {
        // Fetches the config for the given view id with GET, caches the raw response under that
        // id, and hands the same text to the home page as RSUIViewVD_ID.
        String url = MyApplication.INDEXCONFIG + "?vduuid=" + rsViewId;
        new StringRequestUtil(this, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                setIndexRsViewVD_ID(rsViewId, response);
                Intent intent = new Intent(WelcomActivity.this, HomePageActivity.class);
                intent.putExtra("RSUIViewVD_ID", response);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the gesture screen continues like a fingerprint success; any code other
        // than 1 or 0 leaves this screen showing.
        if (resultCode == 1) {
            configVpn();
        } else if (resultCode == 0) { // 手势解锁未通过，直接退出
            finish();
        }
    }

    @Override
    public void vpnResultSuccess() {
        // After VPN authentication the same version check runs as on the path without a VPN, and
        // the flag marks later login-page intents.
        getIndexViewId();
        isAuthVpn = true;
    }

    @Override
    protected void onDestroy() {
        // Clearing all messages stops the self-reposting highlight loop once the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
