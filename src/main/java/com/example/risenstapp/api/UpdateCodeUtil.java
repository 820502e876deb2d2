/*
 * Returns the config code unchanged as the phone type code for the version-update request.
 */
package com.example.risenstapp.api;

/**
 * 版本更新接口(IF_GETSYSVERSION)中区分应用的手机类型编号
 */
public class UpdateCodeUtil {

    /**
     * 更新服务以各版本的配置编号(CONFIGCODE)登记安装包, 编号即该版本的更新编号
     */
    public static int getUpdateCode(int configCode) {
        return configCode;
    }
}
