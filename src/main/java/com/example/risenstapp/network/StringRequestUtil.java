/*
 * Sends HTTP requests through the shared Volley queue in MyApplication and hands each response
 * body, decoded as UTF-8, to the caller's listener. Every request-building constructor first
 * rebuilds the query string with each parameter value URL-encoded. It then creates a StringRequest
 * whose parseNetworkResponse copies a JSESSIONID cookie segment into the static
 * CommonActivitySupport.JSESSIONID, and whose getHeaders sends it back as a Cookie header, so
 * every request in the process shares one session. Building an instance queues the request at
 * once. Some constructors also show the static progress dialog through dilogLoad, and failures go
 * to errorListener or, in one constructor, to errorListener01.
 */
package com.example.risenstapp.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.NetworkAvailable;
import com.example.risenstapp.view.timeselector.Utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StringRequestUtil {
    /**
     * Static, so one progress dialog is shared by every instance; dilogLoad replaces it, and
     * errorListener dismisses it but leaves the reference set, so a later dilogLoad takes its
     * replace branch.
     */
    public static ProgressDialog dialog;
    /**
     * Counts the error dialogs this instance has shown; errorListener reads and bumps it so that
     * each instance shows at most one.
     */
    int errorDialogCount = 0;
    Context        mcontext;
    //不为-1时请求出错不弹出提示
    private int mErrorTip = -1;


    /**
     * Delegates to the boolean constructor with false, so the URL keeps no trailing '&' and errors
     * go to errorListener; no progress dialog is shown.
     */
    public StringRequestUtil(Context context, String url, Response.Listener<String> listener) {
        this(context, url, listener, false);
    }

    /**
     * Field initializers run before any constructor body, so this listener already exists when the
     * constructors pass it to a StringRequest. It logs every error, then shows a dialog only when
     * mErrorTip is -1 and this instance has not shown one yet.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogUtil.e("- -", volleyError.toString());
            // Any value other than -1, as set by the int-option constructors, makes the error
            // silent apart from the log line above.
            if (mErrorTip != -1) {
                return;
            }
            // errorDialogCount belongs to this instance, so each StringRequestUtil shows its error
            // dialog at most once. Later errors only log.
            if (errorDialogCount > 0) { //避免次数太多,倒是对话框重复,这个次数是用来指定提示次数的
                return;
            }
            errorDialogCount++;
            // Starts with the general request-error message and swaps in the network message when
            // NetworkAvailable reports no connection, so the user sees which case applies.
            String str = "\u8bf7\u6c42\u6570\u636e\u51fa\u9519\u4e86!";
            if (!NetworkAvailable.isNetworkAvailable(mcontext))
                str = "\u7f51\u7edc\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!";
            new DialogUtil(mcontext).viewInfo(R.layout.dialog_cancel, str, false, 1);
            // Cancels queued requests whose tag is this listener object, then dismisses the shared
            // progress dialog so it does not stay on screen after the failure.
            MyApplication.requestQueue.cancelAll(this);
            if (dialog != null) {
                dialog.dismiss();
            }
            // Broadcasts an intent with the action "com.login" through the stored context on every
            // error that reaches this point.
            Intent intent = new Intent("com.login");
            mcontext.sendBroadcast(intent);
        }
    };

    /**
     * The request is already queued by the chained constructor when mErrorTip is assigned; the
     * listener reads the field only when an error is delivered.
     */
    public StringRequestUtil(Context context, String url, Response.Listener<String> listener, int option) {
        this(context, url, listener);
        this.mErrorTip = option;
    }

    public StringRequestUtil(Context mcontext, int method, String url, Response.Listener<String> listener, int errorOption) {
        this(mcontext, method, url, listener);
        this.mErrorTip = errorOption;
    }

    public StringRequestUtil(Context context, String url, Response.Listener<String> listener, String title) {
        this(context, url, listener, title, false);
    }


    /**
     * Requires a non-null url, since url.contains is called without a check. It shows the progress
     * dialog with title and queues a GET request that reports errors to errorListener.
     */
    public StringRequestUtil(Context context, String url, Response.Listener<String> listener, String title, boolean isChangeParams) {
        LogUtil.e("debugUrl", url);
        this.mcontext = context;
        try {
            //对url中每个参数值进行UTF-8编码
            if (url.contains("?")) {
                // Everything after the first '?' is treated as the query; the part before it is
                // kept unchanged and rejoined below.
                String oldParams = url.substring(url.indexOf("?") + 1);
                String newParams = "";
                // Builds the query again one '&'-separated piece at a time. For example "q=a
                // b&id=7&flag" becomes "q=a+b&id=7&flag&": values are encoded, bare pieces are
                // copied, and an '&' follows each piece. Values must arrive unencoded, because
                // "%20" would become "%2520".
                for (String s : oldParams.split("\\&")) {
                    if (s.contains("=")) {
                        // Limit 2 splits only at the first '=', so "x=1=2" gives key "x" and value
                        // "1=2", which encodes to "1%3D2"; keys are never encoded.
                        String[] arrayStr = s.split("=", 2);
                        String paramsKey = arrayStr[0];
                        String paramsValue = "";
                        if (arrayStr.length > 1) {
                            paramsValue = arrayStr[1];
                        }
                        // An empty value such as "k=" is kept as "k=", with nothing passed to
                        // URLEncoder.
                        if ("".equals(paramsValue)) {
                            newParams = newParams + paramsKey + "=";
                        } else {
                            newParams = newParams + paramsKey + "=" + URLEncoder.encode(paramsValue, "UTF-8");
                        }
                    } else {
                        newParams = newParams + s;
                    }
                    newParams = newParams + "&";
                }
                // Rejoins path and query. The query always ends with '&', because the loop runs at
                // least once even when nothing follows the '?'.
                url = url.split("\\?")[0] + "?" + newParams;
                // Here true removes the trailing '&' and false keeps it, so "a?q=1" is sent as
                // "a?q=1&" by default.
                if (isChangeParams) {
                    url = url.substring(0, url.length() - 1);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Shows or replaces the shared progress dialog before the request is queued, so it is
        // visible while the request runs.
        dilogLoad(title);
        LogUtil.e("StringRequestUtil", url + "\n" + getUrlParamEncoder(url));
        // getUrlParamEncoder returns its argument unchanged, so the URL sent is the one rebuilt
        // above.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getUrlParamEncoder(url), listener, errorListener) {
            //重写 parseNetworkResponse 方法，解析SessionID
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Reads the Set-Cookie header value and picks out its JSESSIONID segment; a
                    // header with no ';' is skipped entirely.
                    String sessionId = response.headers.get("Set-Cookie");
                    // The body is always decoded as UTF-8, whatever charset the response declares;
                    // UnsupportedEncodingException becomes a ParseError below.
                    String parsed = new String(response.data, "UTF-8");
                    if (sessionId != null && sessionId.contains(";")) {
                        // Takes the first segment that contains "JSESSIONID". For
                        // "JSESSIONID=abc123; Path=/" it stores "JSESSIONID=abc123", and every
                        // later request sends that value as its Cookie header.
                        for (int i = 0; i < sessionId.split(";").length; i++) {
                            if (sessionId.split(";")[i].contains("JSESSIONID") && !CommonActivitySupport.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))) {
                                CommonActivitySupport.JSESSIONID = sessionId.split(";")[i];
                                break;
                            }
                        }
                    }
                    // HttpHeaderParser builds cache metadata from the response headers so the
                    // queue's cache handling sees this response.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            //构造head ,发送session的时候需要，下面是我的Http的Head，需要添加JSESSIONID 进去
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // With a stored session the Cookie header carries it; with none, the parent's
                // headers are used unless the CONFIGCODE check below applies.
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", CommonActivitySupport.JSESSIONID);
                    // When MyApplication.CONFIGCODE equals 10066 a fixed User-Agent is added, both
                    // with and without a session cookie.
                    if (MyApplication.CONFIGCODE == 10066)
                        headers.put("User-Agent", "risencn-hzjgoa");
                    return headers;
                } else {
                    if (MyApplication.CONFIGCODE == 10066) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "risencn-hzjgoa");
                        return headers;
                    } else
                        return super.getHeaders();
                }

            }
        };
        // 5 * 100000000 is a 500,000,000 ms initial timeout, with 1 retry and a backoff multiplier
        // of 1, so a retry gets the same timeout; the product still fits in an int.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 100000000, 1, 1));
        // Queuing happens in the constructor, so the caller holds no handle to the request and
        // starts it just by creating the object.
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * A null or empty url returns early: nothing is queued and mcontext stays null. This version
     * shows no progress dialog.
     */
    public StringRequestUtil(Context context, String url, Response.Listener<String> listener, boolean isChangeParams) {
        if (url == null || "".equals(url))
            return;
        this.mcontext = context;
        try {  //对url中每个参数值进行UTF-8编码
            if (url.contains("?")) {
                String oldParams = url.substring(url.indexOf("?") + 1);

                String newParams = "";
                for (String s : oldParams.split("\\&")) {
                    if (s.contains("=")) {
                        String[] arrayStr = s.split("=", 2);
                        String paramsKey = arrayStr[0];
                        String paramsValue = "";
                        if (arrayStr.length > 1) {
                            paramsValue = arrayStr[1];
                        }
                        if ("".equals(paramsValue)) {
                            newParams = newParams + paramsKey + "=";
                        } else {
                            newParams = newParams + paramsKey + "=" + URLEncoder.encode(paramsValue, "UTF-8");
                        }
                    } else {
                        newParams = newParams + s;
                    }
                    newParams = newParams + "&";
                }
                LogUtil.e("url", newParams);
                // Here true keeps the trailing '&' and false removes it, the opposite of the title
                // constructor's flag.
                if (isChangeParams) {
                    url = url.split("\\?")[0] + "?" + newParams;
                } else {
                    if (TextUtil.isEmpty(newParams)) {
                        url = url.split("\\?")[0] + "?" + newParams;
                    } else
                        url = url.split("\\?")[0] + "?" + (newParams.substring(newParams.length() - 1, newParams.length()).contains("&") ? newParams.substring(0, newParams.length() - 1) : newParams);

                }
                LogUtil.e("urlaa", url);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        // Same GET request, session and header handling as the title constructor, but with no
        // progress dialog and the rebuilt URL passed straight in.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener) {
            //重写 parseNetworkResponse 方法，解析SessionID
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String sessionId = response.headers.get("Set-Cookie");
                    String parsed = new String(response.data, "UTF-8");
                    if (sessionId != null && sessionId.contains(";")) {
                        for (int i = 0; i < sessionId.split(";").length; i++) {
                            if (sessionId.split(";")[i].contains("JSESSIONID") && !CommonActivitySupport.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))) {
                                CommonActivitySupport.JSESSIONID = sessionId.split(";")[i];
                                break;
                            }
                        }
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066)
                        headers.put("User-Agent", "risencn-hzjgoa");
                    return headers;
                } else {
                    if (MyApplication.CONFIGCODE == 10066) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "risencn-hzjgoa");
                        return headers;
                    } else
                        return super.getHeaders();
                }

            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 100000000, 1, 1));
        MyApplication.requestQueue.add(stringRequest);
        LogUtil.d("debugUrl", url);
    }

    /**
     * Only logs the error: no dialog, no broadcast, no cancel and no dialog dismissal; only the
     * constructor that takes the boolean before the listener uses it.
     */
    Response.ErrorListener errorListener01 = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            LogUtil.i("WifiAdmin===>error:", volleyError.toString());
        }
    };

    /**
     * For callers that want failures to pass silently. It rebuilds the query like the others but
     * always trims the trailing '&', and null or empty urls are ignored.
     */
    public StringRequestUtil(Context mcontext, String url, boolean isChangeParams, final Response.Listener<String> listener) {
        if (url == null || "".equals(url))
            return;
        this.mcontext = mcontext;

        try {  //对url中每个参数值进行UTF-8编码
            if (url.contains("?")) {
                String oldParams = url.substring(url.indexOf("?") + 1);

                String newParams = "";
                for (String s : oldParams.split("\\&")) {
                    if (s.contains("=")) {
                        String[] arrayStr = s.split("=", 2);
                        String paramsKey = arrayStr[0];
                        String paramsValue = "";
                        if (arrayStr.length > 1) {
                            paramsValue = arrayStr[1];
                        }
                        if ("".equals(paramsValue)) {
                            newParams = newParams + paramsKey + "=";
                        } else {
                            newParams = newParams + paramsKey + "=" + URLEncoder.encode(paramsValue, "UTF-8");
                        }
                    } else {
                        newParams = newParams + s;
                    }
                    newParams = newParams + "&";
                }
                LogUtil.e("url", newParams);
                // The trim is unconditional here; there is no flag to keep the trailing '&'.
                url = url.split("\\?")[0] + "?" + (newParams.substring(newParams.length() - 1, newParams.length()).contains("&") ? newParams.substring(0, newParams.length() - 1) : newParams);  //拼接到url;
                LogUtil.e("urlaa", url);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            LogUtil.i("WifiAdmin===>e:", e1.toString());
        }

        // Wires errorListener01, so mErrorTip and errorDialogCount have no effect on requests from
        // this constructor.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, errorListener01) {
            //重写 parseNetworkResponse 方法，解析SessionID
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String sessionId = response.headers.get("Set-Cookie");
                    String parsed = new String(response.data, "UTF-8");
                    if (sessionId != null && sessionId.contains(";")) {
                        for (int i = 0; i < sessionId.split(";").length; i++) {
                            if (sessionId.split(";")[i].contains("JSESSIONID") && !CommonActivitySupport.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))) {
                                CommonActivitySupport.JSESSIONID = sessionId.split(";")[i];
                                break;
                            }
                        }
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    LogUtil.i("WifiAdmin===>e:", e.toString());
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066)
                        headers.put("User-Agent", "risencn-hzjgoa");
                    return headers;
                } else {
                    if (MyApplication.CONFIGCODE == 10066) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "risencn-hzjgoa");
                        return headers;
                    } else
                        return super.getHeaders();
                }

            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 100000000, 1, 1));
        MyApplication.requestQueue.add(stringRequest);
        LogUtil.d("debugUrl", url);
    }


    /**
     * requestType is a Request.Method constant passed straight to Volley, so callers can send
     * something other than GET. url must be non-null, and no progress dialog is shown.
     */
    public StringRequestUtil(Context c, int requestType, String url, Response.Listener<String> listener) {
        this.mcontext = c;
        try {
            //对url中每个参数值进行UTF-8编码
            if (url.contains("?")) {
                String oldParams = url.substring(url.indexOf("?") + 1);
                String newParams = "";
                for (String s : oldParams.split("\\&")) {
                    if (s.contains("=")) {
                        String[] arrayStr = s.split("=", 2);
                        String paramsKey = arrayStr[0];
                        String paramsValue = "";
                        if (arrayStr.length > 1) {
                            paramsValue = arrayStr[1];
                        }
                        if ("".equals(paramsValue)) {
                            newParams = newParams + paramsKey + "=";
                        } else {
                            newParams = newParams + paramsKey + "=" + URLEncoder.encode(paramsValue, "UTF-8");
                        }
                    } else {
                        newParams = newParams + s;
                    }
                    newParams = newParams + "&";
                }

                url = url.split("\\?")[0] + "?" + (newParams.substring(newParams.length() - 1, newParams.length()).contains("&") ? newParams.substring(0, newParams.length() - 1) : newParams);
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("aaaaaa", e.toString());
        }
        // The rebuilt query stays in the URL even for a POST; no body or form parameters are
        // supplied by this class.
        StringRequest stringRequest = new StringRequest(requestType, url, listener, errorListener) {
            //重写 parseNetworkResponse 方法，解析SessionID
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String sessionId = response.headers.get("Set-Cookie");
                    String parsed = new String(response.data, "UTF-8");
                    if (sessionId != null && sessionId.contains(";")) {
                        for (int i = 0; i < sessionId.split(";").length; i++) {
                            if (sessionId.split(";")[i].contains("JSESSIONID") && !CommonActivitySupport.JSESSIONID.equals(sessionId.split(";")[i].contains("JSESSIONID"))) {
                                CommonActivitySupport.JSESSIONID = sessionId.split(";")[i];
                                break;
                            }
                        }
                    }
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            //构造head ,发送session的时候需要，下面是我的Http的Head，需要添加JSESSIONID 进去
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Cookie", CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066)
                        headers.put("User-Agent", "risencn-hzjgoa");
                    return headers;
                } else {
                    if (MyApplication.CONFIGCODE == 10066) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "risencn-hzjgoa");
                        return headers;
                    } else
                        return super.getHeaders();
                }

            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5 * 100000000, 1, 1));
        MyApplication.requestQueue.add(stringRequest);
        LogUtil.d("debugUrl", url);
    }


    /**
     * Only shows the shared progress dialog with the given message and queues nothing.
     */
    public StringRequestUtil(Context context, String s) {
        mcontext = context;
        dilogLoad(s);
    }

    /**
     * Creates the dialog when none exists; otherwise it replaces the existing one, unless the
     * context is an Activity that is finishing or destroyed, in which case the old dialog is left
     * as it is.
     */
    public void dilogLoad(String show) {
        // Because dialog is static, it can hold one created for an earlier context, which is why
        // the else branch rebuilds it for mcontext.
        if (dialog == null) {
            dialog = new ProgressDialog(mcontext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(show);
            dialog.show();
        } else {
            // Showing a dialog on a finishing or destroyed Activity would fail, so the method
            // returns before touching the existing dialog.
            if (mcontext instanceof Activity) {
                //Activity已结束或已销毁时不再重建对话框
                if (((Activity) mcontext).isFinishing()) {
                    return;
                }
                // Activity.isDestroyed is only available from API 17, so on older versions only
                // isFinishing is checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity) mcontext).isDestroyed()) {
                        return;
                    }
                }
            }
            // Dismisses the old dialog before showing the new one, so at most one progress dialog
            // stays attached through this field.
            try {
                dialog.dismiss();
                dialog = null;
                dialog = new ProgressDialog(mcontext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(show);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //截取url中的参数部分,url原样返回
    private String getUrlParamEncoder(String url) {
        // Without a '?', indexOf returns -1, so pre becomes empty and param the whole url, and no
        // exception is thrown.
        String pre = url.substring(0, url.indexOf("?") + 1);
        String param = url.substring(url.indexOf("?") + 1, url.length());
        String[] paramArray = param.split("\\&");
        return url;
    }


}
