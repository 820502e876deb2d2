/*
 * Turns a server response into an object chosen by the type string. "map" gives a Map, and "type"
 * gives a list of maps taken from a top-level array or from an object's data field. A model class
 * name gives that Gson model. Blank text, an unknown type and any parse exception all end in null
 * after logging, so callers need only a null check.
 */
package com.example.risenstapp.util;

import android.content.Context;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromList2Data;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.model.PhoneDataModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 解析服务端返回的json: type 为模型类名(ConfigModel, InfoValueModel ...), "map" 得到 Map,
 * "type" 得到列表(List&lt;Map&gt;)。无法解析的返回内容(如 html 错误页、空串)返回 null。
 */
public class AnalyseJsonUtil {
    private static final String TAG = "AnalyseJsonUtil";

    public static Object AnalyseJson(String url, String json, Context context, String type) {
        LogUtil.d(TAG, "url=" + url + "\njson=" + json);
        // Whitespace-only text counts as empty; for example, "  " returns null before Gson runs.
        if (json == null || "".equals(json.trim())) {
            LogUtil.e(TAG, "返回数据为空:" + url);
            return null;
        }
        Gson gson = new Gson();
        try {
            if ("map".equals(type)) {
                // The raw Map holds nested JSON objects as maps and numbers as Double.
                return gson.fromJson(json, Map.class);
            }
            if ("type".equals(type)) {
                // 列表: 直接是数组, 或包在 data 中
                JsonElement element = JsonParser.parseString(json);
                // An object without a data field leaves the element null, and Gson turns a null
                // element into a null result.
                if (element.isJsonObject()) {
                    element = element.getAsJsonObject().get("data");
                }
                // The anonymous TypeToken subclass keeps the generic element type that a plain
                // List.class would lose.
                Type listType = new TypeToken<List<Map<String, Object>>>() {
                }.getType();
                return gson.fromJson(element, listType);
            }
            // Unknown names are rejected before parsing, so a misspelled type logs its own
            // message.
            Class<?> cls = getModelClass(type);
            if (cls == null) {
                LogUtil.e(TAG, "未知的解析类型:" + type);
                return null;
            }
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            // 返回内容不是所需的json
            LogUtil.e(TAG, "数据解析错误:" + url + "\n" + e.toString());
            return null;
        }
    }

    /**
     * Matches exactly and case-sensitively against seven names; anything else, including null,
     * returns null.
     */
    private static Class<?> getModelClass(String type) {
        if ("ConfigModel".equals(type)) {
            return ConfigModel.class;
        } else if ("InfoValueModel".equals(type)) {
            return InfoValueModel.class;
        } else if ("FromListData".equals(type)) {
            return FromListData.class;
        } else if ("FromList2Data".equals(type)) {
            return FromList2Data.class;
        } else if ("IndexDataModel".equals(type)) {
            return IndexDataModel.class;
        } else if ("LoginModel".equals(type)) {
            return LoginModel.class;
        } else if ("PhoneDataModel".equals(type)) {
            return PhoneDataModel.class;
        }
        return null;
    }
}
