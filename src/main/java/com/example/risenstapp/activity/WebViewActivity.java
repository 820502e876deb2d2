/*
 * A built-in browser screen: the header shows the title extra, the WebView loads the url extra,
 * and the back key steps back through web history before closing. After each page loads, the
 * script that TagUtils.getJs returns for that url is run in it. Links containing tada:tel open the
 * dialer. Links containing onclick are decoded and passed to actionUtil together with the title
 * and the model extra.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.risenstapp.R;
import com.example.risenstapp.util.TagUtils;
import com.example.risenstapp.view.HeadBar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 内部网页(openWebView): 显示 url, 标题为 title; 网页中带 onclick 的链接交给 ActionUtil 执行,
 * model 为打开它的页面的数据, 随这些动作传下去
 */
public class WebViewActivity extends CommonActivitySupport implements View.OnClickListener {
    private HeadBar headBar;
    private WebView webView;
    private String model;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        Intent intent = getIntent();
        // Data of the opening screen, handed on unchanged to every action started from this page.
        model = intent.getStringExtra("model");
        title = intent.getStringExtra("title");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        headBar = new HeadBar(this);
        headBar.setTitle(title);
        headBar.setBackIsHide(false);
        headBar.setRightIsHide(true);
        headBar.setHeadBarOnclick(this);
        layout.addView(headBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        // Height 0 with weight 1 lets the WebView fill the space below the header.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // Settings and clients are applied before loadUrl so the first page already runs with
        // JavaScript on and goes through CommonWebViewClient.
        initWebView();
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CommonWebViewClient());
        // Exposed to page scripts as window.onClick; its only method, fullscreen, has an empty
        // body.
        webView.addJavascriptInterface(new JsObject(), "onClick");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Header back button closes the screen without stepping back through web history, unlike
        // the back key.
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }

    /**
     * 返回键先在网页中后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key goes to the previous web page while there is one; on the first page it falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView stops its work while the activity is
        // still being torn down.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * js交互
     */
    private class JsObject {
        @JavascriptInterface
        public void fullscreen() {
        }
    }

    private class CommonWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs again on every finished load, including pages reached by links inside the
            // WebView.
            view.loadUrl(TagUtils.getJs(url)); //js调用客户端
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checked before onclick, so a url containing both goes to the dialer. The number is
            // the text after the last slash: tada:tel/12345 gives 12345. ACTION_DIAL only fills in
            // the dialer and does not place the call.
            if (url.contains("tada:tel")) { //拦截打电话
                String tel = url.substring(url.lastIndexOf("/") + 1);
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                return true;
            } else if (url.contains("onclick")) { //客户端动作
                try {
                    // Decoded so the action handler gets plain text; on failure the raw url is
                    // used.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // actionUtil comes from CommonActivitySupport; returning true keeps the WebView
                // from trying to load the url itself.
                actionUtil.setOnclick(url, title, null, model, "");
                return true;
            }
            // Any other url takes the default path, where the WebView loads it itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
