/*
 * Finds a configuration JSON string for the first entry split out of the given text and passes it
 * to the ConfigInfo callback. If the application-level store already holds a value for that id,
 * the value is delivered at once. Otherwise a request is built for the index config URL with the
 * id as a query parameter. A response that parses to a ConfigModel with a non-null id is stored
 * and then delivered. A parse failure shows a toast, and the callback is not called.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.network.StringRequestUtil;

public class GetConfigInfo {
    Context mContext;
    ConfigInfo configInfo;

    public GetConfigInfo(ConfigInfo configInfo,Context context) {
        mContext = context;
        this.configInfo = configInfo;
    }
    public void getConfigInfoData(String txt ) {
        // An empty split result returns quietly and the callback never fires. subTxtArray is
        // called again on the next line, so the text is split twice.
        if(StringUtil.subTxtArray(txt).length == 0){
            return;
        }
            String vduuid = StringUtil.subTxtArray(txt)[0];
            // An empty first element also ends the call without calling the callback.
            if("".equals(vduuid)) {
                return;
        }else{
            // No cached configuration: fetch it from the server
            if ("".equals(MyApplication.getRsViewVD(vduuid))) {
                // For example, vduuid "abc" produces INDEXCONFIG + "?vduuid=abc"; the value is
                // appended as is.
                final String url = MyApplication.INDEXCONFIG+"?vduuid=" + vduuid;
                new StringRequestUtil(mContext, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        LogUtil.d("GetConfigInfo","====GetConfigInfo网络配置文件:"+json);
                        ConfigModel mConfigModel = (ConfigModel) AnalyseJsonUtil.AnalyseJson(url,json, mContext,ConfigModel.class.getSimpleName());
                        if (mConfigModel == null) {
                            Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A null id is rejected as well, because it is the key used for storing
                        // the JSON below.
                        if (mConfigModel.id == null) {
                            Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The JSON is stored before the callback runs, keyed by the id from the
                        // parsed model rather than by the requested vduuid.
                        MyApplication.setIndexRsViewVD_ID(mConfigModel.id, json);
                        configInfo.configInfo(json);
                    }
                });
            }else {
                LogUtil.d("GetConfigInfo","====GetConfigInfo网络配置文件:"+MyApplication.getRsViewVD(vduuid));
                // This path runs the callback synchronously, before getConfigInfoData returns.
                configInfo.configInfo(MyApplication.getRsViewVD(vduuid));
            }
        }

    }
    public interface ConfigInfo{
        public void configInfo(String configInfo);
    }
}
