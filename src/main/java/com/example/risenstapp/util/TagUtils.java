/*
 * Builds a javascript: URL that a WebView runs to reroute onclick handlers naming functions the
 * page does not define.
 */
package com.example.risenstapp.util;

import com.example.basiclibery.util.LogUtil;

/**
 * 网页与客户端的交互脚本
 */
public class TagUtils {

    /**
     * 页面加载完成后注入的脚本: 页面标签的 onclick 调用的是页面中没有的函数(客户端动作,
     * 如 openRSView('..')) 时, 点击改为跳转到 "onclick:动作", 由 WebViewClient 的
     * shouldOverrideUrlLoading 拦截并交给 ActionUtil 执行。
     */
    public static String getJs(String url) {
        LogUtil.d("TagUtils", "注入js:" + url);
        // The function name is the onclick text before its first '(' once leading spaces are
        // stripped. For onclick="openRSView('a')" with no such window function, a click goes to
        // onclick: plus the percent-encoded text. The inner closure binds act for each element,
        // because var is function-scoped and a plain closure would see only the last value.
        // Returning false cancels the element's default action.
        return "javascript:(function(){"
                + "var tags=document.getElementsByTagName('*');"
                + "for(var i=0;i<tags.length;i++){"
                + "var act=tags[i].getAttribute('onclick');"
                + "if(!act){continue;}"
                + "var name=act.replace(/^\\s+/,'').split('(')[0];"
                + "if(typeof window[name]=='function'){continue;}"
                + "tags[i].onclick=(function(a){return function(){"
                + "window.location.href='onclick:'+encodeURIComponent(a);return false;};})(act);"
                + "}})()";
    }
}
