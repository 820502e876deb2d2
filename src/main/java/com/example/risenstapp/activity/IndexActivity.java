/*
 * Runs the launch screen: it decides whether to resume straight into the home screen, unlock with
 * fingerprint or gesture, bring up one of several VPN clients, and then fetch the home view id and
 * its configuration before opening the login, home or a caller-chosen activity. setUpViewAndData
 * reads flags from MyApplication and either calls wakeApp or runs initSangforAuth then wayOfLogin,
 * whose unlock paths end in configVpn and initIndex. configVpn either goes straight to initWebView
 * or getIndexViewId when no VPN address is set, or hands off to a VPN client; the SangforAuth path
 * continues through vpnCallback and doVpnLogin until one of those two runs. One main-thread
 * Handler drives the fingerprint progress bars, the timed reconnect and the delayed web page,
 * while fields such as islock, isout, cls, userName and rsvd_Id carry state between these
 * callbacks.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.basiclibery.appstatus.AppStatusManager;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.RisenPushUtil;
import com.example.risenstapp.badge.BadgeUtil;
import com.example.risenstapp.badge.OSUtils;
import com.example.risenstapp.locationmap.AmapLocationUtil;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.FingerprintUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.TagUtils;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;
import com.lorvinia.gesturelock.unlock.MainActivity;
import com.lorvinia.gesturelock.unlock.ShareUtils;
import com.lorvinia.service.ChatService;
import com.lorvinia.util.XmppConnectTool;
import com.tencent.stat.StatService;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 启动页，负责VPN连接与登录跳转
 */
public class IndexActivity extends CommonActivitySupport implements View.OnClickListener, IVpnDelegate {
    /**
     * Log tag for the VPN steps, callbacks and host resolution below.
     */
    private static final String TAG = "IndexActivity";
    /**
     * Set true once fingerprint or gesture unlock succeeds; getIndexViewId then logs in with
     * credentials from getUserInfo instead of the userName and passWord taken from the intent.
     */
    boolean islock = false;
    RelativeLayout rlIndex;
    TextView ywxs;
    Button btnTg;
    Timer timer;
    /**
     * Written by the resolver thread in initSslVpn and read only after that thread is joined; null
     * means the VPN host could not be resolved.
     */
    private InetAddress m_iAddr = null;
    public IndexActivity() {
    }

    /**
     * 初始化界面
     */
    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);

        LogUtil.e("BadgeUtil",OSUtils.getSystem());
        // The app badge is cleared only when MyApplication.badgeStart is set.
        if(MyApplication.badgeStart){
            BadgeUtil.clearBadge(this);
        }

        //已有实例被带到前台时，就finish掉新开启的activity
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning before setContentView means this duplicate instance inflates no layout and
            // starts no unlock or VPN work.
            finish();
            return;
        }

        setContentView(R.layout.activity_index);

        // Credentials handed in by the caller are used by getIndexViewId for automatic login when
        // no unlock took place; passWord is read only when userName is present, otherwise both
        // keep their empty defaults.
        if (getIntent() != null && getIntent().getStringExtra("userName") != null) {
            userName = getIntent().getStringExtra("userName");
            passWord = getIntent().getStringExtra("passWord");
        }

        // isout is cleared here and set in onDestroy, so a late index response on the
        // unlocked-free path stops before navigating from a destroyed screen.
        isout = false;

        btnTg = (Button) findViewById(R.id.btnTg);
        btnTg.setOnClickListener(this);
        // One Timer per screen: initIndex and trimerSchedule schedule one-shot tasks on it, and
        // onDestroy cancels it so pending tasks post nothing.
        timer = new Timer();
        //获取底图
        rlIndex = (RelativeLayout) findViewById(R.id.rlIndex);
        ywxs = (TextView) findViewById(R.id.ywxs);
        imgAnim = (ImageView)findViewById(R.id.img_Anim);

        // 根据 CONFIGCODE 设定启动页效果，10006 为 loading 动画
        if (MyApplication.CONFIGCODE == 10001 || MyApplication.CONFIGCODE == 10009) {
            // For these two codes any open XmppConnectTool connection is closed and the loading
            // background is set; codes not listed keep the layout's own background.
            XmppConnectTool.closeConnection();
            rlIndex.setBackgroundResource(R.mipmap.bg_loading);
        } else if (MyApplication.CONFIGCODE == 10006) {
            imgAnim.setVisibility(View.INVISIBLE);
            imgAnim.setImageResource(R.mipmap.loading);
            Animation loadanim = AnimationUtils.loadAnimation(this, R.anim.loadanim);
            imgAnim.startAnimation(loadanim);
            rlIndex.setBackgroundResource(R.mipmap.bg_loading);
        }

        // webView stays null unless a login page URL is configured; onKeyDown and onDestroy check
        // it for null before use.
        if (!TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)) {
            webView = (WebView) findViewById(R.id.webView);
        }

        // An intent carrying data while Constants.isLogin is set skips unlock and VPN entirely and
        // goes home via wakeApp.
        if (getIntent().getData() != null && Constants.isLogin) {
            wakeApp();
        } else {
            // initSangforAuth registers this activity as the SangforAuth delegate before
            // wayOfLogin can reach configVpn, so results of the vpnInit call started there arrive
            // in vpnCallback.
            initSangforAuth();
            wayOfLogin();
        }


    }

    private void initSangforAuth() {
        // Only the "SangForVpn" type initialises SangforAuth here; a thrown SFException is printed
        // and the login flow carries on regardless.
        if ("SangForVpn".equals(MyApplication.VPN_TYPE)){
            SangforAuth sfAuth = SangforAuth.getInstance();
            // 调用init接口初始化工具库，结果通过vpnCallback通知
            try {
                LogUtil.i(TAG, "步骤1______初始化！ ");
                sfAuth.init(getApplication(), IndexActivity.this, IndexActivity.this, 1);
                // The connect timeout is passed to the library as the string "25".
                sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
            } catch (SFException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始加载指纹解锁
     */
    public void wayOfLogin() {
        // Three ways in: fingerprint lock if enabled, otherwise gesture lock via MainActivity,
        // otherwise no lock and the VPN starts at once.
        if (ShareUtils.getIsFingerprintLock(IndexActivity.this)) {
            FingerprintUtil.CheckFingerPrint(new FingerprintUtil.onCallBackCheckListener() {
                // Dialog held by the listener: built in onAuthenticationStart and dismissed on
                // success or error, together with removing message 0 so the progress bars stop.
                AlertDialog dialog ;
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    showToast("解锁成功");
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                        handler.removeMessages(0);
                    }
                    // Marks the session as unlocked so getIndexViewId logs in with the stored
                    // credentials.
                    islock = true;
                    configVpn();
                    initIndex();//5秒后重新连接
                }
                @Override
                public void onAuthenticationStart() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IndexActivity.this);
                    View view = LayoutInflater.from(IndexActivity.this).inflate(R.layout.layout_fingerprint, null);
                    // initView resets the bar position and starts the 100 ms progress loop on
                    // message 0.
                    initView(view);
                    builder.setView(view);
                    builder.setCancelable(false);
                    // Cancel only stops the progress loop and the fingerprint sensor; no VPN or
                    // login step is started from this button.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.removeMessages(0);
                            FingerprintUtil.cancel();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    showToast(helpString.toString());
                }

                @Override
                public void onAuthenticationFailed() {
                    showToast("解锁失败");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    showToast(errString.toString());
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                        handler.removeMessages(0);
                    }
                    // On a fingerprint error the gesture lock is offered if it is enabled, with
                    // its result returned to onActivityResult under request code 1.
                    if (ShareUtils.getIsLock(IndexActivity.this)) {
                        startActivityForResult(new Intent(IndexActivity.this, MainActivity.class), 1);
                    }else{
                        // Without a gesture lock the flow goes on unlocked: islock stays false, so
                        // automatic login later uses the intent credentials.
                        MyApplication.isShowPassword = false;
                        configVpn();
                        initIndex();//5秒后重新连接
                    }
                }
        });   }
        else if (ShareUtils.getIsLock(IndexActivity.this)) {
            startActivityForResult(new Intent(IndexActivity.this, MainActivity.class), 1);
        }else {
            // No lock at all: the VPN or index request starts immediately.
            configVpn();
            // 解锁界面(指纹, 手势)显示时不重连, 解锁后才开始计时
            if(TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)){
                initIndex();//5秒后重新连接
            }
        }
    }

    /**
     * 不同的vpn类型链接
     */
    public void configVpn() {
        // An empty VPN_IP means no VPN: a configured login web page is shown, otherwise the index
        // request runs directly. With an address, TRX, Vsg and Sp types are started by
        // MyApplication, and every other type, including "SangForVpn", goes through initSslVpn,
        // whose boolean result is not used here.
        if ("".equals(MyApplication.VPN_IP)) {
            if(!TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)){
                initWebView();
            }else{
                getIndexViewId();
            }
        } else if ("TRXVpn".equals(MyApplication.VPN_TYPE)){
            ((MyApplication) getApplication()).initializeTRX(IndexActivity.this);
        } else if ("VsgVpn".equals(MyApplication.VPN_TYPE)){
            ((MyApplication) getApplication()).initVsgVpn(IndexActivity.this);
        } else if ("SpVpn".equals(MyApplication.VPN_TYPE)){
            ((MyApplication) getApplication()).initSpVpn(IndexActivity.this);
        } else{
            //链接VPN
            initSslVpn();
        }
    }

    /**
     * 点返回键时的操作，webView退后浏览或者关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web page history; when there is none the screen finishes and the
        // key is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the non-locked path in getIndexViewId from navigating if its response arrives
        // after destruction.
        isout = true;
        // A null token removes every pending message, including the self-reposting progress loop
        // and any queued reconnect or web page display.
        handler.removeCallbacksAndMessages(null);
        if (timer!=null) {
            // Cancelling the Timer drops tasks from initIndex and trimerSchedule that have not run
            // yet.
            timer.cancel();
        }

        if (webView != null) {
            webView.removeAllViews();
            webView.clearView();
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        }

        // Releases the location client created in onCreate.
        if(mAmapLocationUtil!=null) mAmapLocationUtil.destoryAmapLocation();  //销毁高德定位
    }

    boolean isout;
    /**
     * The five progress bars of the fingerprint dialog; the handler lights one at a time in a
     * cycle.
     */
    TextView[] tv = new TextView[5];
    private void initView(View view) {

        // Restarting at zero makes each new dialog begin its animation at the first bar.
        postion = 0;
        tv[0] = (TextView) view.findViewById(R.id.tv_1);
        tv[1] = (TextView) view.findViewById(R.id.tv_2);
        tv[2] = (TextView) view.findViewById(R.id.tv_3);
        tv[3] = (TextView) view.findViewById(R.id.tv_4);
        tv[4] = (TextView) view.findViewById(R.id.tv_5);
        // First animation frame after 100 ms; the handler reposts itself from then on.
        handler.sendEmptyMessageDelayed(0, 100);

    }

    int postion = 0;
    @SuppressLint("NewApi")
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0: // 指纹解锁进度动画
                    // Worked cycle: postion 0 gives p 0, lighting tv[0] and clearing tv[4];
                    // postion 3 lights tv[3] and clears tv[2]; postion 5 wraps back to p 0. The
                    // loop runs every 100 ms until message 0 is removed.
                    int p = postion % 5;
                    if (p == 0) {
                        tv[4].setBackground(null);;
                        tv[p].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        tv[p].setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        tv[p - 1].setBackground(null);;
                    }
                    postion++;
                    handler.sendEmptyMessageDelayed(0, 100);

                    break;
                case 1: // 重新连接并显示退出按钮
                    // Later requests get 0 instead of the initial -1 as their StringRequestUtil
                    // argument.
                    mErrorTip = 0;
                    // Retries the whole connection once and shows btnTg so the user can quit;
                    // configVpn does not call initIndex, so no further timed retry follows.
                    configVpn();

                    btnTg.setVisibility(View.VISIBLE);
                    break;
                case 4: // 显示登录网页
                    // Posted two seconds after trimerSchedule to show and load the login page.
                    webView.setVisibility(View.VISIBLE);
                    initWebView();
                    break;
                default:
                    break;

            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes from the gesture unlock screen: 1 continues like a fingerprint success, 0
        // closes this screen, and any other code leaves it waiting.
        if (resultCode == 1) {
            islock = true;
            configVpn();
            initIndex();//5秒后重新连接
        } else if (resultCode == 0) {
            finish();
        }

    }

    /**
     * When set through setCls, getIndexViewId and getConfigInfo open this class in place of
     * LoginActivity.
     */
    private Class cls;
    public void setCls(Class cls) {
        this.cls = cls;
    }

    /**
     * 设置界面底图
     *
     * @param bgId
     */
    public void setBgId(int bgId) {
        // Replaces the background chosen in setUpViewAndData; rlIndex is bound there.
        rlIndex.setBackgroundResource(bgId);
    }


    /**
     * LOADING进入重连接并初始化链接
     */
    private void initIndex() {
        // 登录网页方式(LOGIN_WEBVIEW_URL)不重连
        if(timer==null || !TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)) return;
        // Schedules one 5-second task whose Timer thread only posts message 1, so the reconnect
        // itself runs on the main thread; each initIndex call yields at most one retry.
        timer.schedule(new TimerTask() {
            public void run() {
                // 要执行的操作
                handler.sendEmptyMessage(1);
            }

        }, 5000);
    }
    private void trimerSchedule() {
        if(timer==null) return;
        // One-shot 2-second delay before message 4 shows the login web page.
        timer.schedule(new TimerTask() {
            public void run() {
                // 要执行的操作
                handler.sendEmptyMessage(4);
            }

        }, 2000);
    }

    /**
     * 获得首页视图id
     */
    String userName = "";
    /**
     * userName and passWord default to empty strings; an empty userName means no automatic login.
     */
    String passWord = "";
    private String loginurl = "";
    /**
     * View id from the index response; it also serves as the storage key for that view's
     * configuration.
     */
    private String rsvd_Id = "";
    /**
     * Passed to every StringRequestUtil request; starts at -1 and becomes 0 after a timed retry.
     */
    private int mErrorTip = -1;
    public void getIndexViewId() {
        // Flow: the index response gives RSUIViewVD_ID; if it differs from the id saved under
        // "IndexRsViewVD_ID" the cached configuration is dropped and fetched again, if it matches
        // but nothing is cached under that id it is fetched, otherwise the cached configuration
        // drives navigation or login.
        final String url = MyApplication.INDEX;
        LogUtil.i("与网神VPN--TEST--第3步", "请求数据中");
        //做网络请求
        new StringRequestUtil(IndexActivity.this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("与网神VPN--TEST--第4步", "请求到数据===>" + response);
                // A null parse result ends the flow silently and the screen stays as it is.
                Map map = (Map) analyseJsonUtil.AnalyseJson(url, response, IndexActivity.this, "map");
                if (map == null) return;
                // String.valueOf turns a missing key into the text "null", which is then compared
                // and stored like any other id.
                rsvd_Id = String.valueOf(map.get("RSUIViewVD_ID"));
                String rsViewVD = getRsViewVD("IndexRsViewVD_ID");
                // Reports a custom StatService event named by the view id.
                StatService.trackCustomKVEvent(IndexActivity.this, rsvd_Id, null);
                if (!rsViewVD.equals(rsvd_Id)) {
                    //VD_ID不相同 刷新界面 将老版本配置删除,以便重新请求
                    MyApplication.removeConfigCaching();
                    setIndexRsViewVD_ID("IndexRsViewVD_ID", rsvd_Id);
                    getConfigInfo(rsvd_Id);
                } else {
                    // getConfigInfo stores the configuration under the view id itself, so an empty
                    // value here means that view's configuration was never saved.
                    if ("".equals(getRsViewVD(rsvd_Id))) {
                        getConfigInfo(rsvd_Id);
                    } else {
                        LogUtil.d("login", "配置早先已经保存到本地");
                        // For these four codes the cached configuration opens HomePageActivity
                        // directly with no login step.
                        if (MyApplication.CONFIGCODE == 10035 || MyApplication.CONFIGCODE == 10054 || MyApplication.CONFIGCODE == 10033 || MyApplication.CONFIGCODE == 10058) {
                            // 首页改变
                            Intent intent = new Intent(IndexActivity.this, HomePageActivity.class);
                            intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                            startActivity(intent);
                            IndexActivity.this.finish();
                            return;
                        }
                        LogUtil.d("login", "=====islock=" + islock + ",isout=" + isout + ",cls=" + cls + ",userName=" + userName);
                        // Not unlocked: stop if the screen was destroyed, open cls if one was set,
                        // otherwise log in automatically or show the login screen.
                        if (!islock) {
                            if (isout) {
                                return;
                            }
                            if (cls == null) {
                                Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                                if ((userName != null) && !("".equals(userName))) {
                                    LogUtil.d("login", "开始自动登录");
                                    // The two URL forms differ only in the separator before user:
                                    // "&" for these three codes, "?" otherwise. With user a and
                                    // password b the rest reads "user=a&password=b&deviceid=..."
                                    // followed by OS, model, push id and app version.
                                    if (MyApplication.CONFIGCODE == 10005 || MyApplication.CONFIGCODE == 10017 || MyApplication.CONFIGCODE == 10018) {
                                        loginurl = MyApplication.LOGIN + "&user=" + userName + "&password=" + passWord + "&deviceid=" + getAndroidId() + "&os=android&osver="
                                                + getRelease() + "&model=" + getModel() + "&pushid=" + MyApplication.CHANNELID + "&appVersion=" + getCurrentVersion();
                                    } else {
                                        loginurl = MyApplication.LOGIN + "?user=" + userName + "&password=" + passWord + "&deviceid=" + getAndroidId() + "&os=android&osver="
                                                + getRelease() + "&model=" + getModel() + "&pushid=" + MyApplication.CHANNELID + "&appVersion=" + getCurrentVersion();
                                    }
                                    // Only the base LOGIN address is logged, not the full URL with
                                    // credentials.
                                    LogUtil.d("login", "自动登录url=" + MyApplication.LOGIN);
                                    new StringRequestUtil(IndexActivity.this, loginurl, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            LogUtil.d("login", "自动登录response=" + response);
                                            // A null LoginModel falls to the empty else branch and
                                            // nothing further happens.
                                            LoginModel loginmodel = (LoginModel) analyseJsonUtil.AnalyseJson(loginurl, response, IndexActivity.this,
                                                    "LoginModel");
                                            if (loginmodel != null) {
                                                // A missing authenticated field sends the user to
                                                // the login screen without the error flag.
                                                if (loginmodel.authenticated == null) {
                                                    toast("用户信息返回错误");
                                                    Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                                    startActivity(intent);
                                                    IndexActivity.this.finish();
                                                    return;
                                                } else if ("0".equals(loginmodel.authenticated) || "-1".equals(loginmodel.authenticated) || "3".equals(loginmodel.authenticated)
                                                        || "2".equals(loginmodel.authenticated) || "4".equals(loginmodel.authenticated)
                                                        || "5".equals(loginmodel.authenticated)) {
                                                    toast("请重新验证");
                                                    Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                                    intent.putExtra("error", true);
                                                    startActivity(intent);
                                                    IndexActivity.this.finish();
                                                } else {
                                                    // The user is saved before MyApplication.getId is
                                                    // read for ChatService, then the home screen opens
                                                    // with the cached configuration.
                                                    saveUserInfo(loginmodel.user);
                                                    Intent intent = new Intent(IndexActivity.this, HomePageActivity.class);
                                                    Intent intentSer = new Intent(IndexActivity.this, ChatService.class);
                                                    intentSer.putExtra("userName", MyApplication.getId());
                                                    startService(intentSer);
                                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                                    startActivity(intent);
                                                    IndexActivity.this.finish();
                                                }
                                            } else {
                                                return;
                                            }
                                            // Reached only by the rejection and success branches,
                                            // since the null cases return first.
                                            Log.e("- -", "RSUIViewVD_ID——" + getRsViewVD(rsvd_Id));
                                        }
                                    });
                                } else {
                                    // No saved user name: plain login screen, still given the
                                    // cached configuration.
                                    intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                    startActivity(intent);
                                    IndexActivity.this.finish();
                                }

                            } else {
                                Intent intent = new Intent(IndexActivity.this, cls);
                                intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                startActivity(intent);
                                IndexActivity.this.finish();
                            }
                        } else {
                            // Unlocked path: credentials come from getUserInfo, the URL carries no
                            // appVersion, and the success branch starts ChatService without
                            // calling saveUserInfo.
                            if (MyApplication.CONFIGCODE == 10005 || MyApplication.CONFIGCODE == 10017 || MyApplication.CONFIGCODE == 10018) {
                                loginurl = MyApplication.LOGIN + "&user=" + getUserInfo("userName") + "&password=" + getUserInfo("passWord") + "&deviceid=" + getAndroidId()
                                        + "&os=android&osver=" + getRelease() + "&model=" + getModel() + "&pushid=" + MyApplication.CHANNELID;
                            } else {
                                loginurl = MyApplication.LOGIN + "?user=" + getUserInfo("userName") + "&password=" + getUserInfo("passWord")
                                        + "&deviceid=" + getAndroidId() + "&os=android&osver=" + getRelease() + "&model=" + getModel() + "&pushid=" + MyApplication.CHANNELID;
                            }
                            new StringRequestUtil(IndexActivity.this, loginurl, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    LogUtil.d("login", response);
                                    LoginModel loginmodel = (LoginModel) analyseJsonUtil.AnalyseJson(loginurl, response, IndexActivity.this, "LoginModel");
                                    // A null LoginModel leaves this screen showing with no
                                    // navigation.
                                    if (loginmodel != null) {
                                        if (loginmodel.authenticated == null) {
                                            toast("用户信息返回错误");
                                            Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                                            intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                            startActivity(intent);
                                            IndexActivity.this.finish();
                                            return;
                                        }
                                        if ("0".equals(loginmodel.authenticated) || "-1".equals(loginmodel.authenticated) || "3".equals(loginmodel.authenticated)
                                                || "2".equals(loginmodel.authenticated) || "4".equals(loginmodel.authenticated)
                                                || "5".equals(loginmodel.authenticated)) {
                                            toast("请重新验证");
                                            Intent intent = new Intent(IndexActivity.this, LoginActivity.class);
                                            intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                            intent.putExtra("error", true);
                                            startActivity(intent);
                                            IndexActivity.this.finish();
                                        } else {
                                            Intent intent = new Intent(IndexActivity.this, HomePageActivity.class);
                                            Intent intentSer = new Intent(IndexActivity.this, ChatService.class);
                                            intentSer.putExtra("userName", MyApplication.getId());
                                            startService(intentSer);
                                            intent.putExtra("RSUIViewVD_ID", getRsViewVD(rsvd_Id));
                                            startActivity(intent);
                                            IndexActivity.this.finish();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }, mErrorTip);
    }

    /**
     * 获取首页配置
     */
    private void getConfigInfo(final String rsViewId) {
        // Fetches the configuration for one view id and stores the raw response under that id,
        // which is what getIndexViewId later finds with getRsViewVD(rsvd_Id).
        String url = MyApplication.INDEXCONFIG + "?vduuid=" + rsViewId;
        new StringRequestUtil(IndexActivity.this, Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(final String response) {//返回一个html
                LogUtil.d("IndexActivity", "response:" + response);
                setIndexRsViewVD_ID(rsViewId, response);

                if (MyApplication.CONFIGCODE == 10035 || MyApplication.CONFIGCODE == 10054 || MyApplication.CONFIGCODE == 10033 || MyApplication.CONFIGCODE == 10058) {
                    // 首页改变
                    Intent intent = new Intent(IndexActivity.this, HomePageActivity.class);
                    // The whole response body, not the id, travels as the RSUIViewVD_ID extra,
                    // matching what the cached path passes.
                    intent.putExtra("RSUIViewVD_ID", response);
                    startActivity(intent);
                    IndexActivity.this.finish();
                } else {
                    Intent intent = null;
                    // An empty MyApplication.getId means nobody is logged in: cls or LoginActivity
                    // opens; otherwise the home screen opens directly.
                    if ("".equals(MyApplication.getId())) {
                        if (cls == null) {
                            intent = new Intent(IndexActivity.this, LoginActivity.class);//进入登录界面
                        } else {
                            intent = new Intent(IndexActivity.this, cls);
                        }
                    } else {
                        intent = new Intent(IndexActivity.this, HomePageActivity.class);
                    }
                    intent.putExtra("RSUIViewVD_ID", response);
                    startActivity(intent);
                    IndexActivity.this.finish();

                }
            }
        }, mErrorTip);
    }

    // 回调函数
    @Override
    public void vpnCallback(int result, int resultExt) {
        String errInfo;
        // Results of SangforAuth calls arrive here: init success starts the name-and-password
        // login, init or auth failure falls back to no-VPN navigation, and a final auth success
        // continues to the index or login page.
        SangforAuth sfAuth = SangforAuth.getInstance();
        switch (result) {
            case 1: // 初始化成功
                LogUtil.i("TEST", "步骤3______初始化成功！ ");
                LogUtil.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
                //  开始注册
                doVpnLogin(1); // 用户名+密码认证
                break;
            // Init failure and auth failure take the same route as having no VPN: login web page
            // if configured, otherwise the index request.
            case -2:
                //初始化VPN失败
                errInfo = sfAuth.vpnGeterr();
                LogUtil.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + errInfo);
                if(!TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)){
                    initWebView();
                }else{
                    getIndexViewId();
                }

                break;
            case -1:
                //认证失败
                errInfo = sfAuth.vpnGeterr();
                LogUtil.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
                if(!TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)){
                    initWebView();
                }else{
                    getIndexViewId();
                }
                break;
            case 2:
                // 某一类型认证成功时回调，resultExt 是下一个认证因子ID
                LogUtil.i("TEST", "步骤5______注册成功！ ");
                // Any other resultExt is the next factor to satisfy; 2 is left empty so the flow
                // stops there, and the rest go to doVpnLogin, which handles only 0 and 1.
                if (resultExt == 17) { // 认证成功
                    LogUtil.i(TAG, "welcom to sangfor sslvpn!");
                    // 资源请求
                    if (SangforAuth.getInstance().getModuleUsed() == 1) {
                        doResourceRequest();
                    }
                    if(!TextUtils.isEmpty(MyApplication.LOGIN_WEBVIEW_URL)){
                        initWebView();
                    }else{
                        getIndexViewId();
                    }

                } else { // 进行下一个认证因子认证
                    LogUtil.i(TAG, "auth success, and need next auth, next auth type is " + resultExt);
                    switch (resultExt){
                        case 2:
                            //如果需要短信认证的话添加这里
                            break;
                        default:
                            doVpnLogin(resultExt);
                            break;

                    }

                }
                break;
            case 3:
                // 注销之后回调
                LogUtil.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                break;
            case 4:
                // 注销cancel时回调
                LogUtil.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                break;
            case 5:
                // 启动L3VPN成功时回调
                LogUtil.i(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
                // 资源请求
                doResourceRequest();
                break;
            case -3:
                // 启动L3VPN失败时回调
                errInfo = sfAuth.vpnGeterr();
                LogUtil.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + errInfo);
                break;
            case 12:
                LogUtil.i(TAG, "online");
                break;
            case 13:
                LogUtil.i(TAG, "offline");
                break;
            default:
                LogUtil.i(TAG, "default result, vpn result is " + result);
                break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] randcodeImg) {
        // Logs "true" when the image data is null and "false" when an image arrived.
        LogUtil.d(TAG, "vpnRndCodeCallback data: " + Boolean.toString(randcodeImg == null));
        if (randcodeImg != null) {
            // 随机码图片
            ByteArrayInputStream byteImg = new ByteArrayInputStream(randcodeImg);
            Drawable codeImg = Drawable.createFromStream(byteImg, "rand_code");
        }
    }

    @Override
    public void reloginCallback(int operStatus, int reloginStatus) {
        // Relogin events are only logged; a reloginStatus of -1 is logged as success and every
        // other value as failure.
        switch (operStatus) {
            case 0:
                Log.e(TAG, "relogin callback start relogin start ...");
                break;
            case 1:
                Log.e(TAG, "relogin callback end relogin ...");
                if (reloginStatus == -1) {
                    Log.e(TAG, "relogin callback, relogin success!");
                } else {
                    Log.e(TAG, "relogin callback, relogin failed");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 链接VPN
     */
    public boolean initSslVpn() {
        LogUtil.i("TEST", "步骤2______开始初始化VPN，该初始化为异步接口，后续动作通过回调函数通知结果！ ");
        SangforAuth sfAuth = SangforAuth.getInstance();
        // Cleared first so a failed lookup cannot reuse an address from an earlier call.
        m_iAddr = null;
        // 在子线程中解析VPN地址
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    m_iAddr = InetAddress.getByName(MyApplication.VPN_IP);
                    LogUtil.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // An unresolved host returns false without calling vpnInit.
        if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
            LogUtil.d(TAG, "vpn host error");
            return false;
        }

        // vpnInit takes the dotted address converted with VpnCommon.ipToLong plus VPN_PORT; true
        // only means the call was accepted, and the outcome arrives later in vpnCallback.
        if (!sfAuth.vpnInit(VpnCommon.ipToLong(m_iAddr.getHostAddress()), MyApplication.VPN_PORT)) {
            LogUtil.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            return false;
        } else {
            return true;
        }
    }

    /**
     * 注册
     * @param authType 认证因子ID，0为证书认证，1为用户密码认证
     */
    public void doVpnLogin(int authType) {
        // Type 0 uses a certificate file, type 1 uses MyApplication.USER and PASSWD; any other
        // type only logs a warning and leaves result false. The login outcome itself is reported
        // later in vpnCallback.
        LogUtil.d(TAG, "doVpnLogin authType " + authType);

        SangforAuth sfAuth = SangforAuth.getInstance();
        boolean result = false;
        LogUtil.i("TEST", "步骤4______注册！ ");
        switch(authType) {
            case 0: // 证书认证
                // 不需要重设参数的直接使用setLoginParam接口的返回值就可以
                // 需要重设参数的，请重新赋值后再调用login接口，此处举例说明
                sfAuth.setLoginParam("CertAuth.Certs.PassWord", "123456");
                sfAuth.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");
                result = sfAuth.vpnLogin(0);
                break;
            case 1: // 用户密码认证
                // 不需要重设参数的直接使用setLoginParam接口的返回值就可以
                // 需要重设参数的，请重新赋值后再调用login接口，此处举例说明
                sfAuth.setLoginParam("NamePasswordAuth.name", MyApplication.USER); // 设置用户名
                sfAuth.setLoginParam("NamePasswordAuth.password", MyApplication.PASSWD);// 设置密码
                result = sfAuth.vpnLogin(1);
                break;
            default:
                Log.w("default authType", "default authType "+authType);
                break;
        }
        if(result){
            LogUtil.i("default authType","success to call login method");
        } else {
            LogUtil.i("default authType","fail to call login method");
        }
    }

    @Override
    public void onClick(View v) {
        // btnTg becomes visible only after a timed retry; its dialog closes this screen on click,
        // and both VPN branches show the same message.
        super.onClick(v);
        if (v.getId() == R.id.btnTg) {
            DialogUtil util = new DialogUtil(IndexActivity.this);
            util.setCanceledOnTouchOutside(false);
            util.setOnClick(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    IndexActivity.this.finish();
                }
            });
            if (!StringUtil.isEmpty(MyApplication.VPN_IP)) {
                util.viewInfo(R.layout.dialog_cancel, "若您在内网环境使用请点击确定,否则请点退出关闭程序！", true, false);
            } else {
                util.viewInfo(R.layout.dialog_cancel, "若您在内网环境使用请点击确定,否则请点退出关闭程序！", true, false);
            }

        }
    }

    /**
     * Builds an HTTP 1.1 client with UTF-8 content, no expect-continue, one-second connect and
     * read timeouts, the default http and https schemes on 80 and 443, and a thread-safe
     * connection manager so one client can serve several threads.
     */
    public HttpClient createHttpClient2() {
        BasicHttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 1000);
        HttpConnectionParams.setSoTimeout(params, 1000);
        // Register the default "http" and "https" protocol schemes.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The Vsg state listener is registered each time this screen becomes visible.
        if("VsgVpn".equals(MyApplication.VPN_TYPE)) {  //网神vpn进行判断资源请求是否开始
            ((MyApplication) getApplication()).registerVSGState(IndexActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private ImageView imgAnim;

    //高德定位
    private AmapLocationUtil mAmapLocationUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These run before super.onCreate, so app status, monitoring, push registration and
        // location are set up before the parent's creation work begins.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        ((MyApplication) getApplication()).startNBSAppAgent();//监测管理类

        new RisenPushUtil().doHWPush(this);//华为推送

        //高德定位
        mAmapLocationUtil = new AmapLocationUtil();
        mAmapLocationUtil.initAMapLocation(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Exposed to page scripts under the name "onClick"; its fullscreen method does nothing on the
     * native side.
     */
    private class JsObject {
        @JavascriptInterface
        public void fullscreen() {}
    }

    private void wakeApp() {
        // Opens the home screen with no configuration extra and closes this screen.
        Intent it = new Intent(this, HomePageActivity.class);
        startActivity(it);
        this.finish();
    }

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Turns on JavaScript, DOM storage, file access, app cache and wide viewport, installs the
        // clients below, then loads LOGIN_WEBVIEW_URL.
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new CustomWebViewChromeClient());
        webView.setWebViewClient(new CustomWebClient());
        webView.addJavascriptInterface(new JsObject(), "onClick");
        webView.loadUrl(MyApplication.LOGIN_WEBVIEW_URL);
    }

    private class CustomWebViewChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {// Alert
            // Alerts are confirmed at once with no dialog shown; returning true tells the WebView
            // the alert was handled.
            result.confirm();
            return true;
        }
    }

    class CustomWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page finishes, the script from TagUtils.getJs for that URL is loaded into
            // the same view.
            view.loadUrl(TagUtils.getJs(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The page signals the app by navigating to a URL containing loginApp() or exitApp();
            // either returns true so the WebView does not load it, while other URLs go to the
            // default handling.
            if(url.contains("loginApp()")){
                getIndexViewId();
            } else if(url.contains("exitApp()")){
                IndexActivity.this.finish();
            } else {
                return super.shouldOverrideUrlLoading(view,url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() stops the load for every certificate error; the lines after it only log the
            // error details and its type.
            handler.cancel();
            LogUtil.i("TEST", "error.toString()-------" + error.toString()); //类型
            LogUtil.i("TEST", "error.getPrimaryError()-------" + error.getPrimaryError()); //异常码
            LogUtil.i("TEST", "error.getCertificate()-------" + error.getCertificate()); //证书
            LogUtil.i("TEST", "sslCertificate.toString()-------" + error.getCertificate().toString());

            switch (error.getPrimaryError()){
                case SslError.SSL_DATE_INVALID:
                    LogUtil.i("TEST", "4-------ssl date invalid");
                    break;
                case SslError.SSL_EXPIRED:
                    LogUtil.i("TEST", "1-------cert has expired");
                    break;
                case SslError.SSL_IDMISMATCH:
                    LogUtil.i("TEST", "2-------hostname dismatch");
                    break;
                case SslError.SSL_INVALID:
                    LogUtil.i("TEST", "5-------cert id invalid");
                    break;
                case SslError.SSL_NOTYETVALID:
                    LogUtil.i("TEST", "0-------cert is not yet valid");
                    break;
                case SslError.SSL_UNTRUSTED:
                    LogUtil.i("TEST", "3-------cert is not trusted");
                    break;
            }
        }
    }

    private void doResourceRequest() {
    }

    /**
     * Pages are the given ImageViews; each page's view is its own key, so isViewFromObject
     * compares identity and instantiateItem adds the view at child index 0.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<ImageView> views;

        public ViewPagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the adapter restores no state.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }
}
