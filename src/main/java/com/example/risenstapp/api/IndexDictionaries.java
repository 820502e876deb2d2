package com.example.risenstapp.api;

import com.example.risenstapp.activity.CommonActivitySupport;

/**
 * 图标字典: 服务端配置中的本地图标名(可带扩展名) -> 图片资源 id
 */
public class IndexDictionaries {

    /**
     * @return mipmap 中同名图片的资源 id, 没有该图标时为 0
     */
    public int getMapV(String key) {
        if (key == null) {
            return 0;
        }
        return CommonActivitySupport.getResourceId(key);
    }
}
