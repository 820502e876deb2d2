/*
 * Hosts one web page as a tab. newInstance stores the openWebView(...) text in the arguments.
 * onCreateView sets up a WebView, takes the address out of that text with ActionUtil.subTxtArray
 * and loads it through the activity's getHttpUrl. CommonWebViewClient catches links containing
 * "onclick", URL-decodes them and runs them through ActionUtil instead of navigating. reload does
 * nothing until the view has been created.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.route.ActionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 首页网页标签: 显示底部按钮 openWebView('标题','url') 里的网页。
 * 网页里带 onclick 的链接交给ActionUtil执行。
 */
public class WebViewFragment extends Fragment {

    private WebView webView;
    private ActionUtil actionUtil;

    public static WebViewFragment newInstance(String onClick) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        // Keeping the text in the arguments lets it survive when the system recreates the
        // fragment.
        arguments.putString("onClick", onClick);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ActionUtil is bound to the current activity and is created again each time the view is
        // rebuilt.
        actionUtil = new ActionUtil(getActivity());
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A wide viewport together with overview mode makes pages fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new CommonWebViewClient());
        String onClick = getArguments() == null ? null : getArguments().getString("onClick");
        if (!TextUtils.isEmpty(onClick)) {
            // 第二个参数是网址
            String[] params = actionUtil.subTxtArray(onClick);
            if (params.length > 1) {
                // Only loads when the split gives at least two pieces; replaceAll strips any
                // single quotes left around the address after getHttpUrl.
                webView.loadUrl(((CommonActivitySupport) getActivity()).getHttpUrl(params[1]).replaceAll("'", ""));
            }
        }
        return webView;
    }

    /**
     * 重新加载当前网页
     */
    public void reload() {
        // 没显示过的标签还没有网页
        if (webView != null) {
            webView.reload();
        }
    }

    private class CommonWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The check is case-sensitive and matches "onclick" anywhere in the URL, including the
            // query string.
            if (url.contains("onclick")) {
                String decodeUrl = url;
                try {
                    // Decoding turns percent-escapes back into the original characters so
                    // ActionUtil sees the action text; if decoding fails, the raw URL is used.
                    decodeUrl = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                actionUtil.setOnclick(decodeUrl);
                // Returning true stops the WebView from loading the intercepted URL itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
