package com.example.risenstapp.util;

/**
 * 全局状态标记
 */
public class Constants {
    /**
     * 识别身份证时随拍照 Intent 传递并带回的动作串的 key
     */
    public static final String KEY_ACTION = "key_action";
    /**
     * 已登录(供外部链接唤起应用时判断)
     */
    public static boolean isLogin = false;
    /**
     * 文字识别 token 是否已获取
     */
    public static boolean hasGotToken = false;
    /**
     * wps 编辑后是否保存了文件
     */
    public static boolean isWpsSave = false;
}
