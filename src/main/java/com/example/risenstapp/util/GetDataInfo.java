/*
 * Fetches data from a URL and passes the parsed InfoValueModel to the DataInfo callback. The
 * context must be a CommonActivitySupport, which turns the given url into the full HTTP address. A
 * loading message is passed to the request.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;

public class GetDataInfo {
    Context mContext;
    /**
     * The listener reads this field when the response arrives, so a second call on the same
     * instance before then changes the URL given to the parser.
     */
    private String urlString = "";
    DataInfo dataInfo;

    public GetDataInfo(DataInfo dataInfo, Context context) {
        this.mContext = context;
        this.dataInfo = dataInfo;

    }

    public void getDataInfo(String url) {
        // The cast throws ClassCastException if the context is any other type.
        urlString = ((CommonActivitySupport) mContext).getHttpUrl(url);
        new StringRequestUtil(mContext, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // This dialog is a static field shared through StringRequestUtil, not owned by
                // this instance.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                // Wrap a bare JSON array in the expected response envelope
                if (json.startsWith("[")){
                    // For example, "[1,2]" becomes {"success":"true","error":"","data":[1,2]}.
                    json = "{\"success\":\"true\",\"error\":\"\",\"data\":"+json+"}";
                }
                InfoValueModel infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString, json, mContext, InfoValueModel.class.getSimpleName());
                // If parsing fails, a toast is shown and the callback is skipped.
                if (infoValueModel == null) {
                    Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                dataInfo.dataInfo(infoValueModel);
            }
        },"正在加载，请稍候...");
    }

    public interface DataInfo{
        public void dataInfo(InfoValueModel infoValue);
    }
}
