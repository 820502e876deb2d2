/*
 * Checks whether a given file name is among the entries of the assets font folder.
 */
package com.example.risenstapp.util;

import android.content.Context;

import java.io.IOException;

/**
 * assets 资源工具
 */
public class AssetsUtil {
    /**
     * 字体文件所在的 assets 目录
     */
    private static final String FONT_DIR = "font";

    /**
     * assets/font 下是否有该文件
     */
    public static boolean isFileExists(Context context, String fileName) {
        try {
            // A listing failure or a null listing reads as not found; a name must equal an entry
            // exactly, for example "a.ttf" does not match a file inside a subfolder.
            String[] names = context.getAssets().list(FONT_DIR);
            if (names == null) {
                return false;
            }
            for (String name : names) {
                if (name.equals(fileName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
