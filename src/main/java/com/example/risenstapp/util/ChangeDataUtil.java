/*
 * Resolves configured field references against rows of list data, either for a single value or for
 * the title of every row.
 */
package com.example.risenstapp.util;

import com.example.risenstapp.model.ConfigModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按配置取列表数据中的值
 */
public class ChangeDataUtil {

    /**
     * 配置值([ds.xxx] 或 xxx)是该行数据的 key 时取数据中的值; 不是时, [ds.xxx] 得到 "",
     * 其它配置值本身即是内容(如颜色 #FF0000)
     */
    public static String getValueByKey(Map<String, String> data, String configValue) {
        // A key found in the row returns its value through StringUtil.getString; otherwise the
        // result depends only on whether the config value holds a key reference.
        String key = StringUtil.getConfigKey(configValue);
        if (data.containsKey(key)) {
            return StringUtil.getString(data.get(key));
        }
        return StringUtil.hasConfigKey(configValue) ? "" : configValue;
    }

    /**
     * 每行数据按列表配置的标题取出, 得到标题列表
     */
    public static List<String> fromObject(ConfigModel.ViewDesign.Body.ContentList contentList, List<Map<String, String>> data) {
        // Produces one title per row, in row order; an empty data list gives an empty list.
        List<String> list = new ArrayList<>();
        for (Map<String, String> map : data) {
            list.add(getValueByKey(map, contentList.title));
        }
        return list;
    }
}
