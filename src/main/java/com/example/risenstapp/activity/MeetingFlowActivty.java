/*
 * Shows a row of tabs built from the configuration in the intent's "model" extra, and loads a web
 * page for whichever tab is selected. setUpViewAndData parses the config first, then either
 * fetches the main data source to fill each tab's value before building the tabs, or builds them
 * at once when no data URL is set. Selecting a tab passes its onClick to ActionUtil, which has
 * this activity registered as its ChangeActivityData listener, and changeData loads the page
 * address with a progress dialog that the chrome client closes. The right header button can open a
 * year or year-month picker whose result updates nowYM, the title and the current page.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.lorvinia.util.TimeUtile;
import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.TagUtils;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * 会议流程审批(比较特殊的功能,支持时间切换和多个web页面切换)
 */
public class MeetingFlowActivty extends CommonActivitySupport implements ActionUtil.ChangeActivityData {
    private HeadBar headBar;
    private WebView webView;
    private ProgressDialog dialog;
    private ActionUtil actionUtil;
    private WindowsManagerUtil windowsManagerUtil;
    private LinearLayout llHeadMenus;
    private ConfigModel model;
    /**
     * When non-empty, addHeadMenus preselects the tab whose value equals this text instead of the
     * first tab.
     */
    private String dateTime;//默认打开的日期
    /**
     * Views of the currently selected tab; each tab click uses them to undo the previous selection
     * before marking the new one.
     */
    private RadioButton rbContent;
    private TextView tvTitle;
    /**
     * Index in tabLayout of the selected tab, used to look up its fontColor and fontSelectedColor
     * when it is deselected.
     */
    private int oldClickId;
    private View viewBottom;//底部下划线
    /**
     * Starts from an intent extra and is replaced by each picker result; changeData puts it in
     * place of this.inputDate in page addresses.
     */
    private String nowYM; // 当前选择的时间的 当前月份
    /**
     * The raw action string last passed to changeData, kept so that a newly picked date can reload
     * the same page.
     */
    private String currentWebUrl; // 当前webUrl的地址


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        // The model must be parsed before initView, initWebView and setHeadBarConfig, because
        // setHeadBarConfig and the later steps read model.viewDesign.
        setContentView(R.layout.meeting_flow_activty);
        String config = getIntent().getStringExtra("model");
        model = new Gson().fromJson(config, ConfigModel.class);
        initView();
        initWebView();
        setHeadBarConfig(); // 增加判断

        // The extra's name comes from the config's top.nowYM through StringUtil.getConfigKey; a
        // missing extra leaves nowYM empty, so no date is added to the title or put into URLs.
        String nowYMKey = StringUtil.getConfigKey(model.viewDesign.top.nowYM);
        nowYM = getIntent().getStringExtra(nowYMKey) == null ? "" : getIntent().getStringExtra(nowYMKey);
        setEspecialTitle(); // 设置特殊的时间

        // With a data URL the tabs are built only after the response has filled their values;
        // otherwise they show the static values from the config.
        if (!TextUtils.isEmpty(model.viewData.ds_Main.url)) {
            getData();
        } else {
            addHeadMenus();
        }
    }

    /**
     * 针对特殊的功能设置 主标题与nowYM
     */
    private void setEspecialTitle() {
        // Applies only to timeTyp "titletime": a title T with nowYM N is shown as "T(N)", and with
        // an empty nowYM as T alone.
        if ("titletime".equals(model.viewDesign.top.timeTyp)) {
            String title = model.viewDesign.top.title;
            if (!TextUtils.isEmpty(nowYM)) { // 如果不为空
                title += "(" + nowYM + ")";
            }
            headBar.setTitle(title);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        llHeadMenus = (LinearLayout) findViewById(R.id.llHeadMenus);
        webView = (WebView) findViewById(R.id.webview);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        actionUtil.setChangeActivityData(this); //加载下一个页面的url,打开设置
    }

    /**
     * 初始化webview
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setDomStorageEnabled(true);//设置适应Html5的一些方法
        webView.getSettings().setPluginState(WebSettings.PluginState.ON); // 设置支持插件
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  // js自动打开窗口必须设置
        webView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        webView.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置默认编码UTF8
        webView.getSettings().setUseWideViewPort(true);// 用于自适应宽高
        webView.getSettings().setLoadWithOverviewMode(true);// 用于自适应宽高
        webView.getSettings().setAppCacheEnabled(true); //缓存已加载数据
        // Script must run in the page for the code injected in onPageFinished and for the bridge
        // object registered below.
        webView.getSettings().setJavaScriptEnabled(true); // 非常重要,支持js交互
        webView.setWebChromeClient(new CommonWebChromeClient());
        webView.setWebViewClient(new CommonWebViewClient());
        // Page scripts reach JsObject under the name onClick.
        webView.addJavascriptInterface(new JsObject(), "onClick"); // 交互
    }

    /**
     * 得到webview使用的数据
     */
    private void getData() {
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }
        String url = getHttpUrl(model.viewData.ds_Main.url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Closes the static dialog held by StringRequestUtil once a response has arrived,
                // whatever the outcome of parsing.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    LogUtil.d("response", s);
                    InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(url, s, MeetingFlowActivty.this, "InfoValueModel");
                    // A null parse result ends here, so no tabs are added to the row.
                    if (infoValueModel == null) {
                        return;
                    }

                    if (infoValueModel.data == null & infoValueModel.records == null) {
                        toast("数据读取错误");
                        return;
                    }

                    Map<String, Object> values = null;
                    // The first row of data wins; the records map is used only when data is null.
                    if (infoValueModel.data != null) {
                        values = infoValueModel.data.get(0);
                    } else if (infoValueModel.records != null) {
                        values = infoValueModel.records;
                    }

                    for (int i = 0; i < model.viewDesign.body.formView.tabLayout.size(); i++) {//遍历view,设置控件
                        ConfigModel.ViewDesign.Body.FormView.TabLayout tabLayout = model.viewDesign.body.formView.tabLayout.get(i);
                        String key = "";
                        if (!TextUtils.isEmpty(tabLayout.value)) {
                            // Takes the text after the first dot, drops the last character and
                            // strips brackets, e.g. "[ds_Main.date]" gives "date"; with no dot the
                            // substring starts at index 0.
                            key = tabLayout.value.substring(tabLayout.value.indexOf(".") + 1, tabLayout.value.length() - 1)
                                    .replace("[", "").replace("]", "");
                        }
                        // A matched key overwrites the tab's value in the shared model; a null
                        // field becomes an empty string, which later hides that tab's RadioButton.
                        if (values.containsKey(key)) {
                            tabLayout.value = "null".equals(String.valueOf(values.get(key))) ? "" : String.valueOf(values.get(key));
                        }
                    }
                    // 最后添加
                    addHeadMenus();
                } catch (Exception e) {
                    // Any exception while mapping, including a colour string that parseColor
                    // rejects inside addHeadMenus, is reported as a conversion error, and the row
                    // may stay partly built.
                    e.printStackTrace();
                    toast("数据转换错误");
                }
            }
        });
    }

    private void setHeadBarConfig() {
        headBar.setTopInfo(model.viewDesign.top);
        // Header clicks go to this activity's onClick.
        headBar.setHeadBarOnclick(this);
    }

    /**
     * 添加头部菜单
     */
    private void addHeadMenus() {
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = model.viewDesign.body.formView.tabLayout;
        // One inflated item is appended to llHeadMenus for each tabLayout entry; an empty list
        // adds nothing, and the loop body with its divisions never runs.
        for (int i = 0; i < tabLayout.size(); i++) {
            View inflate = getLayoutInflater().inflate(R.layout.view_meeting_flow_tab_item2, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            // Up to three tabs split the screen width evenly; with more, each tab takes a third,
            // e.g. 1080 px with 5 tabs gives 360 px per tab and the row extends past the screen.
            if (tabLayout.size() > 3) {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / 3;
            } else {
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }

            final TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
            final RadioButton rbContent = (RadioButton) inflate.findViewById(R.id.rb_content);

            tvTitle.setText(tabLayout.get(i).title);

            final View viewBottom = inflate.findViewById(R.id.view_bottom);

            // The underline takes fontSelectedColor; without it the underline stays hidden even
            // when the tab is selected.
            if (!TextUtils.isEmpty(tabLayout.get(i).fontSelectedColor)) {
                viewBottom.setBackgroundColor(Color.parseColor(tabLayout.get(i).fontSelectedColor));
            } else {
                viewBottom.setVisibility(View.GONE);
            }

            configColor(tabLayout.get(i).fontColor, tvTitle);

            if (!TextUtils.isEmpty(tabLayout.get(i).backgroundColor)) {
                inflate.setBackgroundColor(Color.parseColor(tabLayout.get(i).backgroundColor));
            }

            // A tab's value is shown in its RadioButton; an empty value hides the button.
            if (!TextUtils.isEmpty(tabLayout.get(i).value)) {
                rbContent.setText(tabLayout.get(i).value);
            } else {
                rbContent.setVisibility(View.GONE);
            }

            inflate.setLayoutParams(layoutParams);
            llHeadMenus.addView(inflate);

            // This branch runs only when both this tab's value and dateTime are set, and selects
            // the tab whose value equals dateTime; when either is empty, the else branch selects
            // only tab 0.
            if (!TextUtils.isEmpty(tabLayout.get(i).value) && !TextUtils.isEmpty(dateTime)) {
                if (tabLayout.get(i).value.equals(dateTime)) {  //如果有固定日期,默认选中
                    this.rbContent = rbContent;
                    this.tvTitle = tvTitle;
                    oldClickId = i;
                    this.viewBottom = viewBottom;
                    rbContent.setChecked(true);
                    // Red is the default highlight; a configured fontSelectedColor set just below
                    // replaces it.
                    tvTitle.setTextColor(getResources().getColor(R.color.red01));
                    // Runs the tab's action immediately, so the initially selected tab acts
                    // without a tap.
                    actionUtil.setOnclick(tabLayout.get(i).onClick);
                    configColor(tabLayout.get(i).fontSelectedColor, tvTitle);
                    if (!TextUtils.isEmpty(tabLayout.get(i).fontSelectedColor)) {
                        viewBottom.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (i == 0) { //默认交给第一个赋值给id  i==0,
                    this.rbContent = rbContent;
                    this.tvTitle = tvTitle;
                    oldClickId = i;
                    this.viewBottom = viewBottom;
                    rbContent.setChecked(true);
                    tvTitle.setTextColor(getResources().getColor(R.color.red01));
                    actionUtil.setOnclick(tabLayout.get(i).onClick);
                    configColor(tabLayout.get(i).fontSelectedColor, tvTitle);
                    if (!TextUtils.isEmpty(tabLayout.get(i).fontSelectedColor)) {
                        viewBottom.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Copied into a final local so the listener keeps this tab's index.
            final int finalI = i;
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before selecting the tapped tab, the previous one gets black text or its own
                    // fontColor, and its underline is hidden if it had one.
                    if (MeetingFlowActivty.this.rbContent != null) { //初始赋值为null,所以第一次点击是不引用的,只要点击一次以后值不为空,就需要在点击里面设置上一个rbContent
                        MeetingFlowActivty.this.rbContent.setChecked(false);
                        MeetingFlowActivty.this.tvTitle.setTextColor(getResources().getColor(R.color.text_black));
                        configColor(tabLayout.get(oldClickId).fontColor, MeetingFlowActivty.this.tvTitle);
                        if (!TextUtils.isEmpty(tabLayout.get(oldClickId).fontSelectedColor)) {
                            MeetingFlowActivty.this.viewBottom.setVisibility(View.GONE);
                        }
                    }
                    // 将本次点击的设置为原先点击的值.用于设置上一条消息的初始化
                    RadioButton rbContentNew = (RadioButton) v.findViewById(R.id.rb_content);
                    TextView tvTitleNew = (TextView) v.findViewById(R.id.tv_title);
                    rbContentNew.setChecked(true);
                    tvTitleNew.setTextColor(getResources().getColor(R.color.red01));
                    View viewBottomNew = v.findViewById(R.id.view_bottom);
                    MeetingFlowActivty.this.rbContent = rbContentNew;
                    MeetingFlowActivty.this.tvTitle = tvTitleNew;
                    // The tapped tab becomes the one restored on the next tap; tapping the
                    // selected tab again reruns its action.
                    oldClickId = finalI;
                    MeetingFlowActivty.this.viewBottom = viewBottomNew;
                    actionUtil.setOnclick(tabLayout.get(finalI).onClick);  // 执行文件
                    configColor(tabLayout.get(finalI).fontSelectedColor, tvTitleNew);
                    if (!TextUtils.isEmpty(tabLayout.get(finalI).fontSelectedColor)) {
                        viewBottomNew.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    //配置字体颜色
    private void configColor(String color, TextView tvTitle) {
        // An empty colour leaves the text colour unchanged.
        if (!TextUtils.isEmpty(color)) {
            // 设置颜色
            tvTitle.setTextColor(Color.parseColor(color));
        }
    }

    @Override
    public void changeData(String url) {
        // Stored before the empty check so that a picker result can reload it; a null or empty url
        // loads nothing.
        this.currentWebUrl = url;// 将当前webUrl赋值
        if (!TextUtils.isEmpty(url)) {
            url = actionUtil.subTxtArray(url)[1]; // reloadRSView(标题,地址) 的地址
            // 需要加判断.如果topModel中的rightButton,封装了一个日历.
            // 需要对URL进行单独处理
            String rbOnclick = model.viewDesign.top.rightButton.onClick;
            if (!TextUtils.isEmpty(rbOnclick)) {
                // Only when the right button is a date picker and a date has been chosen is the
                // literal this.inputDate replaced, e.g. "...?month=this.inputDate" becomes
                // "...?month=" followed by nowYM.
                if (rbOnclick.contains("showinputDate")) {
                    if (!TextUtils.isEmpty(nowYM)) { // 如果不为空
                        url = url.replace("this.inputDate", nowYM); // 替换对应的日期控件的值
                    }
                }
            }

            LogUtil.d("MeetingFlowActivity", "====webview的url:" + url);
            // 对地址加载动画
            dialog = new ProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("正在加载数据");
            dialog.show();
            webView.loadUrl(url); //加载url
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBack) {
            // Back runs the configured leftButton action with its caption, the menus and the
            // template id.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
                    model.viewDesign.top.leftButton.caption,
                    model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {
            // 判断RightButton的按钮是否是
            String onClick = model.viewDesign.top.rightButton.onClick;
            if (!TextUtils.isEmpty(onClick)) {
                // The onClick string is split into key=value parameters, and the first one named
                // timeType picks the mode: YH selects year and month, any other value selects year
                // only; without timeType no picker opens.
                if (onClick.contains("showinputDate")) { // 如果单独执行时间
                    // 需要自己处理时间的逻辑.根据timeType来进行判断
                    String[] parameters = StringUtil.subTxtArray(onClick);
                    for (int i = 0; i < parameters.length; i++) {
                        String key = parameters[i].split("=")[0];
                        // A parameter without '=' gets an empty value, so "timeType" alone opens
                        // the year-only picker.
                        String value = (parameters[i].split("=").length > 1) ? parameters[i].split("=")[1] : "";

                        // 得到时间类型
                        // YH :精确到月
                        // 其他 : 精确到年
                        if ("timeType".equals(key)) {
                            if ("YH".equals(value)) { // 选择到月
                                timeSelected(nowYM, TimeSelector.MODE.YM);
                                return;
                            } else { // 如果选择到年
                                timeSelected(nowYM, TimeSelector.MODE.YEAR);
                                return;
                            }
                        }
                    }

                }
            }
        }
    }


    /**
     * 时间的选择器.
     *
     * @param currentTime
     * @param mode
     */
    private void timeSelected(String currentTime, final TimeSelector.MODE mode) {
        TimeSelector timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picked time is formatted to the mode's pattern, stored in nowYM, shown in
                // the title, and the last page is reloaded with it.
                String dialogTime = "";
                if (mode == TimeSelector.MODE.YM) {
                    dialogTime = TimeUtile.getsimpleDateForString(time, "yyyy-MM");
                } else {
                    dialogTime = TimeUtile.getsimpleDateForString(time, "yyyy");
                }

                nowYM = dialogTime;
                setEspecialTitle();
                changeData(currentWebUrl);
            }
        }, "2013-01-01 01:01", "2100-12-30 24:00");
        timeSelector.show();
        timeSelector.setMode(mode);


        // String.valueOf turns a null String into "null", so both null and empty currentTime start
        // the picker at TimeUtile.getDate(); otherwise nowYM is reformatted to the mode's pattern.
        if ("".equals(String.valueOf(currentTime)) | "null".equals(String.valueOf(currentTime))) {
            timeSelector.setDefaultTime(TimeUtile.getDate());
        } else {
            if (mode == TimeSelector.MODE.YM) {
                timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(currentTime, "yyyy-MM")); // 根据时间进行设置
            } else {
                timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(currentTime, "yyyy")); // 根据时间进行设置
            }
        }
    }

    /**
     * js交互
     */
    private class JsObject {
        /**
         * Page scripts can call onClick.fullscreen(); the body is empty, so the call has no
         * effect.
         */
        @JavascriptInterface
        public void fullscreen() {
        }
    }

    /**
     * Web浏览器视图客户端
     */
    class CommonWebViewClient extends WebViewClient {
        //网页加载完成时调用，可用于定位js请求地址到加载完成中进行定位
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After each page finishes, the string TagUtils.getJs builds for its URL is loaded
            // into the same view.
            view.loadUrl(TagUtils.getJs(url)); //js调用客户端
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For tada:tel links the text after the last '/' is the number, e.g. "tada:tel/12345"
            // opens the dialer with 12345 without placing the call.
            if (url.contains("tada:tel")) { //拦截打电话
                String tel = url.substring(url.lastIndexOf("/") + 1);
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                return true;
            } else if (url.contains("onclick")) { //uri执行js函数
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                actionUtil.setOnclick(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is cancelled first; the rest only logs which kind of certificate error
            // occurred.
            handler.cancel();
            LogUtil.i("TEST", "error.toString()-------" + error.toString());
            LogUtil.i("TEST", "error.getPrimaryError()-------" + error.getPrimaryError());
            LogUtil.i("TEST", "error.getCertificate()-------" + error.getCertificate());
            LogUtil.i("TEST", "sslCertificate.toString()-------" + error.getCertificate().toString());
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID: {
                    LogUtil.i("TEST", "4-------ssl date invalid");
                    break;
                }
                case SslError.SSL_EXPIRED: {
                    LogUtil.i("TEST", "1-------cert has expired");
                    break;
                }
                case SslError.SSL_IDMISMATCH: {
                    LogUtil.i("TEST", "2-------hostname dismatch");
                    break;
                }
                case SslError.SSL_INVALID: {
                    LogUtil.i("TEST", "5-------cert id invalid");
                    break;
                }
                case SslError.SSL_NOTYETVALID: {
                    LogUtil.i("TEST", "0-------cert is not yet valid");
                    break;
                }
                case SslError.SSL_UNTRUSTED: {
                    LogUtil.i("TEST", "3-------cert is not trusted");
                    break;
                }
            }
        }
    }

    /**
     * WebChromeClient,处理加载进度与js弹窗
     */
    private class CommonWebChromeClient extends WebChromeClient {
        // 当加载的页面的进度有所改变时会执行这个函数 （newProgress为已加载的百分比 0-100）
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Loading ends at 100, which closes the dialog created in changeData.
            if (newProgress == 100) {
                dialog.dismiss();//webview加载结束隐藏进度dialog
            }
        }

        //对需要处理的alert,js等进行处理
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Alerts are confirmed at once without showing a dialog; returning true tells WebView
            // the alert has been handled.
            result.confirm();
            return true;
        }
    }
}
