/*
 * Builds Volley string requests with URL-encoded query values and adds them to the app-wide
 * MyApplication.requestQueue, one request per URL-taking constructor unless the URL is null or
 * empty. The URL constructors differ in HTTP method, in whether the rebuilt query keeps its
 * trailing '&', in whether a loading dialog is shown, and in which error listener they attach.
 * Every request sends the session kept in the static CommonActivitySupport.JSESSIONID as a Cookie
 * header and updates it from the response's Set-Cookie header, so all requests share one session.
 * A single static ProgressDialog is shared by all instances: dilogLoad replaces it and
 * errorListener dismisses it.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

import com.example.risenstapp.view.timeselector.Utils.TextUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取数据的统一接口
 */
public class StringRequestUtil {
    /**
     * Read later by errorListener and dilogLoad; stays null when a constructor returns early on an
     * empty URL.
     */
    Context mcontext;
    /**
     * Static, so one loading dialog is shared by every instance and outlives the instance that
     * showed it; nothing in this class dismisses it after a successful response.
     */
    public static ProgressDialog dialog;

    /**
     * Delegates with noEncode false, which in the target constructor drops the query's trailing
     * '&'; sends a GET without a loading dialog.
     */
    public StringRequestUtil(Context context, String stringUrl, Response.Listener<String> mResponseListener) {
        this(context, stringUrl, mResponseListener, false);
    }

    /**
     * Delegates with noEncode false to the constructor that shows loadingTxt before sending a GET;
     * there, false keeps a trailing '&' on the rebuilt query.
     */
    public StringRequestUtil(Context context, String stringUrl, Response.Listener<String> mResponseListener, String loadingTxt) {
        this(context, stringUrl, mResponseListener, loadingTxt, false);
    }

    /**
     * Only shows the loading dialog; no request is sent.
     */
    public StringRequestUtil(Context mcontext, String loadingTxt) {
        this.mcontext = mcontext;
        dilogLoad(loadingTxt);
    }

    /**
     * 获取数据的统一接口
     */
    public StringRequestUtil(final Context mcontext, int model, String myurl, Response.Listener<String> mResponseListener) {
        // model goes to StringRequest as the Volley method code, so this is the one constructor
        // that can send a method other than GET.
        this.mcontext = mcontext;
        try {
            // Rebuilds the query: each value after the first '=' is URL-encoded as UTF-8, names
            // and segments without '=' are copied unchanged, and the last '&' is dropped. Example:
            // "list.do?id=1&name=a b&flag" becomes "list.do?id=1&name=a+b&flag". Values must
            // arrive unencoded, because a '%' is itself encoded to "%25".
            if (myurl.contains("?")) {
                String urlParam = "";
                // Limit -1 keeps an empty query, so "a.do?" still has urlSplit[1] = "", which
                // splits into one empty segment.
                String[] urlSplit = myurl.split("\\?", -1);
                String[] paramSplit = urlSplit[1].split("&");
                for (String aParamSplit : paramSplit) {
                    if (aParamSplit.contains("=")) {
                        // split("=")[0] is the text before the first '='; a segment "=x" gives an
                        // empty name.
                        String paramName = aParamSplit.split("=")[0];
                        // Everything after the first '=' is kept as the value.
                        // "k=" yields an empty value and is written back as "k=".
                        String paramVal = aParamSplit.split("=", 2).length > 1 ? aParamSplit.split("=", 2)[1] : "";
                        if ("".equals(paramVal)) {
                            urlParam += paramName + "=";
                        } else {
                            // URLEncoder turns spaces into '+' and non-ASCII characters into UTF-8
                            // percent escapes.
                            String paramUrl = URLEncoder.encode(paramVal, "UTF-8");
                            urlParam += paramName + "=" + paramUrl;
                        }
                    } else {
                        // A segment without '=', such as "flag", is appended as it is and is not
                        // encoded.
                        urlParam += aParamSplit;
                    }
                    urlParam += "&";
                }
                // Every segment appended a '&', so urlParam is never empty and always ends in '&'.
                // For "a.do?" the single empty segment gives "&", which is trimmed to "", and the
                // result is "a.do?".
                if (urlParam.substring(urlParam.length() - 1, urlParam.length()).contains("&")) {
                    urlParam = urlParam.substring(0, urlParam.length() - 1);
                }
                myurl = urlSplit[0] + "?" + urlParam;
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the original URL is sent, because myurl is only reassigned after
            // the whole loop succeeds.
            LogUtil.e("aaaaaa", e.toString());
        }
        // errorListener is an instance field, and its initializer runs before this constructor
        // body, so it is already set here even though it is declared further down.
        StringRequest mStringRequest = new StringRequest(model, myurl,
                mResponseListener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsessionid;
                try {
                    Map<String, String> headers = response.headers;
                    jsessionid = headers.get("Set-Cookie");
                    String parsed;
                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // name.
                    parsed = new String(response.data, "UTF-8");
                    // Only a Set-Cookie value containing ';' is inspected. "JSESSIONID=abc;
                    // Path=/" stores "JSESSIONID=abc", while a bare "JSESSIONID=abc" with no ';'
                    // leaves the stored session as it was.
                    if (jsessionid != null && jsessionid.contains(";")) {
                        for (int i = 0; i < jsessionid.split(";").length; i++) {
                            if (jsessionid.split(";")[i].contains("JSESSIONID")) {
                                if (!CommonActivitySupport.JSESSIONID.equals(jsessionid.split(";")[i].contains("JSESSIONID"))) {
                                    // The first segment containing JSESSIONID becomes the shared
                                    // session value, which getHeaders sends on later requests from
                                    // any instance.
                                    CommonActivitySupport.JSESSIONID = jsessionid.split(";")[i];
                                }
                                break;
                            }
                        }
                    }
                    // parseCacheHeaders lets Volley cache the response according to its HTTP cache
                    // headers.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String cookieHeader = "Cookie";
                // With a stored session, the Cookie header carries it, e.g. "JSESSIONID=abc"; when
                // CONFIGCODE is 10066 a fixed User-Agent is added as well.
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(cookieHeader, CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066) {
                        map.put("User-Agent", "acme-oaclient");
                    }
                    return map;
                } else if (MyApplication.CONFIGCODE == 10066) {
                    Map<String, String> map = new HashMap<>();
                    map.put("User-Agent", "acme-oaclient");
                    return map;
                } else {
                    return super.getHeaders();
                }
            }
        };
        // Sets an initial timeout of 500000000 ms (about 5.8 days) with one retry, so in practice
        // a request ends through a server or network error rather than a timeout.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f));
        // The request runs asynchronously: the constructor returns at once, and the outcome
        // arrives on mResponseListener or the error listener.
        MyApplication.requestQueue.add(mStringRequest);
        LogUtil.d("debugUrl", myurl);
    }

    /**
     * Counts errors that errorListener has handled on this instance.
     */
    int num = 0;
    /**
     * Used by every request constructor except the one taking flag. On the first error it shows a
     * dialog whose text depends on network availability, dismisses the shared loading dialog and
     * broadcasts the action "com.login".
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.e("- -", error.toString());
            // Later errors on the same instance return here, so each instance shows at most one
            // error dialog and sends at most one broadcast.
            if (num > 0) {
                return;
            } else {
                num++;
            }
            String errMsg;
            // mcontext is set by every constructor that queues a request, so it is non-null
            // whenever this runs.
            if (!NetworkAvailable.isNetworkAvailable(mcontext)) {
                errMsg = "网络不可用,请检查您的网络!";
            } else {
                errMsg = "请求数据出错了!";
            }
            DialogUtil dialogErr = new DialogUtil(mcontext);
            dialogErr.viewInfo(R.layout.dialog_cancel, errMsg, false, 1);
            MyApplication.requestQueue.cancelAll(this);
            // dialog is null if no loading dialog has been shown since the class was loaded, for
            // example when only the non-dialog constructors were used.
            if (dialog != null) {
                dialog.dismiss();
            }
            // The broadcast is sent after the first error whatever its cause, whether the network
            // is down or the request failed.
            Intent intentLogin = new Intent("com.login");
            mcontext.sendBroadcast(intentLogin);
        }
    };

    /**
     * 获取数据的统一接口
     */
    public StringRequestUtil(Context mcontext, String myurl, Response.Listener<String> mResponseListener
            , String str, boolean noEncode) {
        LogUtil.e("debugUrl", myurl);
        this.mcontext = mcontext;
        try {
            // Encodes values the same way as the model constructor. The trailing '&' is handled by
            // noEncode: true drops it, false keeps it, so "a?x=1" becomes "a?x=1" or "a?x=1&"
            // respectively.
            if (myurl.contains("?")) {
                String urlParam = "";
                String[] urlSplit = myurl.split("\\?", -1)[1].split("&");
                for (String aUrlSplit : urlSplit) {
                    if (aUrlSplit.contains("=")) {
                        String paramName = aUrlSplit.split("=")[0];
                        String paramVal = aUrlSplit.split("=", 2).length > 1 ? aUrlSplit.split("=", 2)[1] : "";
                        if ("".equals(paramVal)) {
                            urlParam += paramName + "=";
                        } else {
                            String paramUrl = URLEncoder.encode(paramVal, "UTF-8");
                            urlParam += paramName + "=" + paramUrl;
                        }
                    } else {
                        urlParam += aUrlSplit;
                    }
                    urlParam += "&";
                }
                if (noEncode) {
                    // split("\\?")[0] is the part of the URL before the first '?'.
                    myurl = myurl.split("\\?")[0] + "?" + urlParam.substring(0, urlParam.length() - 1);
                } else {
                    myurl = myurl.split("\\?")[0] + "?" + urlParam;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Shows str in the shared dialog before the request is queued; in this class only
        // errorListener dismisses it.
        dilogLoad(str);
        LogUtil.e("StringRequestUtil", myurl + "\n" + getUrlParamEncoder(myurl));
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, getUrlParamEncoder(myurl),
                mResponseListener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsessionid;
                try {
                    Map<String, String> headers = response.headers;
                    jsessionid = headers.get("Set-Cookie");
                    String parsed;
                    parsed = new String(response.data, "UTF-8");
                    if (jsessionid != null && jsessionid.contains(";")) {
                        for (int i = 0; i < jsessionid.split(";").length; i++) {
                            if (jsessionid.split(";")[i].contains("JSESSIONID")) {
                                if (!CommonActivitySupport.JSESSIONID.equals(jsessionid.split(";")[i].contains("JSESSIONID"))) {
                                    CommonActivitySupport.JSESSIONID = jsessionid.split(";")[i];
                                }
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
                String cookieHeader = "Cookie";
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(cookieHeader, CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066) {
                        map.put("User-Agent", "acme-oaclient");
                    }
                    return map;
                } else if (MyApplication.CONFIGCODE == 10066) {
                    Map<String, String> map = new HashMap<>();
                    map.put("User-Agent", "acme-oaclient");
                    return map;
                } else {
                    return super.getHeaders();
                }
            }
        };
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f));
        MyApplication.requestQueue.add(mStringRequest);
    }

    /**
     * 获取数据的统一接口
     */
    public StringRequestUtil(Context mcontext, String myurl, Response.Listener<String> mResponseListener, boolean noEncode) {
        // A null or empty URL returns before mcontext is set and queues nothing, so neither
        // listener is ever called.
        if (myurl == null || "".equals(myurl)) {
            return;
        }
        this.mcontext = mcontext;
        try {
            if (myurl.contains("?")) {
                String urlParam = "";
                String[] urlSplit = myurl.split("\\?", -1)[1].split("&");
                for (String aUrlSplit : urlSplit) {
                    if (aUrlSplit.contains("=")) {
                        String paramName = aUrlSplit.split("=")[0];
                        String paramVal = aUrlSplit.split("=", 2).length > 1 ? aUrlSplit.split("=", 2)[1] : "";
                        if ("".equals(paramVal)) {
                            urlParam += paramName + "=";
                        } else {
                            String paramUrl = URLEncoder.encode(paramVal, "UTF-8");
                            urlParam += paramName + "=" + paramUrl;
                        }
                    } else {
                        urlParam += aUrlSplit;
                    }
                    urlParam += "&";
                }
                LogUtil.e("url", urlParam);
                // Opposite of the loading-dialog constructor: noEncode true keeps the trailing '&'
                // ("a?x=1" becomes "a?x=1&"), and false drops it ("a?x=1").
                if (noEncode) {
                    myurl = myurl.split("\\?")[0] + "?" + urlParam;
                } else {
                    if (TextUtil.isEmpty(urlParam)) {
                        myurl = myurl.split("\\?")[0] + "?" + urlParam;
                    } else {
                        // The conditional strips one trailing '&' when present.
                        myurl = myurl.split("\\?")[0] + "?" + (urlParam.substring(urlParam.length() - 1, urlParam.length()).contains("&") ?
                                urlParam.substring(0, urlParam.length() - 1) : urlParam);
                    }
                }
                LogUtil.e("urlaa", myurl);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, myurl,
                mResponseListener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsessionid;
                try {
                    Map<String, String> headers = response.headers;
                    jsessionid = headers.get("Set-Cookie");
                    String parsed;
                    parsed = new String(response.data, "UTF-8");
                    if (jsessionid != null && jsessionid.contains(";")) {
                        for (int i = 0; i < jsessionid.split(";").length; i++) {
                            if (jsessionid.split(";")[i].contains("JSESSIONID")) {
                                if (!CommonActivitySupport.JSESSIONID.equals(jsessionid.split(";")[i].contains("JSESSIONID"))) {
                                    CommonActivitySupport.JSESSIONID = jsessionid.split(";")[i];
                                }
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
                String cookieHeader = "Cookie";
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(cookieHeader, CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066) {
                        map.put("User-Agent", "acme-oaclient");
                    }
                    return map;
                } else if (MyApplication.CONFIGCODE == 10066) {
                    Map<String, String> map = new HashMap<>();
                    map.put("User-Agent", "acme-oaclient");
                    return map;
                } else {
                    return super.getHeaders();
                }
            }
        };
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f));
        MyApplication.requestQueue.add(mStringRequest);
        LogUtil.d("debugUrl", myurl);
    }

    /**
     * 获取数据的统一接口
     */
    public StringRequestUtil(Context mcontext, String myurl, boolean flag, Response.Listener<String> mResponseListener) {
        // Same early return as above: no request and no callback for a null or empty URL.
        if (myurl == null || "".equals(myurl)) {
            return;
        }
        this.mcontext = mcontext;
        try {
            if (myurl.contains("?")) {
                String urlParam = "";
                String[] urlSplit = myurl.split("\\?", -1)[1].split("&");
                for (String aUrlSplit : urlSplit) {
                    if (aUrlSplit.contains("=")) {
                        String paramName = aUrlSplit.split("=")[0];
                        String paramVal = aUrlSplit.split("=", 2).length > 1 ? aUrlSplit.split("=", 2)[1] : "";
                        if ("".equals(paramVal)) {
                            urlParam += paramName + "=";
                        } else {
                            String paramUrl = URLEncoder.encode(paramVal, "UTF-8");
                            urlParam += paramName + "=" + paramUrl;
                        }
                    } else {
                        urlParam += aUrlSplit;
                    }
                    urlParam += "&";
                }
                LogUtil.e("url", urlParam);
                // This constructor always drops the trailing '&'.
                if (urlParam.substring(urlParam.length() - 1, urlParam.length()).contains("&")) {
                    urlParam = urlParam.substring(0, urlParam.length() - 1);
                }
                String encodedUrl = myurl.split("\\?")[0] + "?" + urlParam;
                LogUtil.e("urlaa", encodedUrl);
                myurl = encodedUrl;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.i("WifiAdmin===>e:", e.toString());
        }
        // Uses errorListener01, so a failure is only logged: no dialog, no dismissal and no
        // broadcast.
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, myurl,
                mResponseListener, errorListener01) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsessionid;
                try {
                    Map<String, String> headers = response.headers;
                    jsessionid = headers.get("Set-Cookie");
                    String parsed;
                    parsed = new String(response.data, "UTF-8");
                    if (jsessionid != null && jsessionid.contains(";")) {
                        for (int i = 0; i < jsessionid.split(";").length; i++) {
                            if (jsessionid.split(";")[i].contains("JSESSIONID")) {
                                if (!CommonActivitySupport.JSESSIONID.equals(jsessionid.split(";")[i].contains("JSESSIONID"))) {
                                    CommonActivitySupport.JSESSIONID = jsessionid.split(";")[i];
                                }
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
                String cookieHeader = "Cookie";
                if (!"".equals(CommonActivitySupport.JSESSIONID)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(cookieHeader, CommonActivitySupport.JSESSIONID);
                    if (MyApplication.CONFIGCODE == 10066) {
                        map.put("User-Agent", "acme-oaclient");
                    }
                    return map;
                } else if (MyApplication.CONFIGCODE == 10066) {
                    Map<String, String> map = new HashMap<>();
                    map.put("User-Agent", "acme-oaclient");
                    return map;
                } else {
                    return super.getHeaders();
                }
            }
        };
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f));
        MyApplication.requestQueue.add(mStringRequest);
        LogUtil.d("debugUrl", myurl);
    }

    /**
     * Logs the error only; the caller gets no callback when a request fails.
     */
    Response.ErrorListener errorListener01 = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.i("WifiAdmin===>error:", error.toString());
        }
    };

    /**
     * Replaces the shared static dialog with a new one showing loadingText; touches outside the
     * dialog do not close it.
     */
    public void dilogLoad(String loadingText) {
        // First use creates and shows the dialog without checking whether the Activity is
        // finishing.
        if (dialog == null) {
            dialog = new ProgressDialog(mcontext);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(loadingText);
            dialog.show();
        } else {
            // If the context is an Activity that is finishing, or destroyed (checked only on API
            // 17 and up, where isDestroyed exists), the old dialog is left in place and no new one
            // is shown.
            if (mcontext instanceof Activity) {
                if (((Activity) mcontext).isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (((Activity) mcontext).isDestroyed()) {
                        return;
                    }
                }
            }
            // The old dialog is dismissed before the new one is built, so only one is showing at a
            // time. Any exception is printed and swallowed, which can leave dialog null or set to
            // a dialog that was never shown.
            try {
                dialog.dismiss();
                dialog = null;
                dialog = new ProgressDialog(mcontext);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(loadingText);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String getUrlParamEncoder(String urlPath) {
        String bPath = urlPath.substring(0, urlPath.indexOf("?") + 1);
        String url_str = urlPath.substring(urlPath.indexOf("?") + 1, urlPath.length());
        String[] paramsSplit = url_str.split("\\&");
        return urlPath;
    }
}
