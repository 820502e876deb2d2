/*
 * Replaces the typeface of a view, or of every TextView under a view group, with a font loaded
 * from assets. A process-wide singleton caches each Typeface by its asset path. Later calls with
 * the same path reuse that object and do not read the font file again.
 */
package com.example.risenstapp.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 替换控件字体(assets 中的字体文件)
 */
public class FontUtils {
    private static FontUtils instance;
    /**
     * 已加载的字体, 同一路径只创建一次
     */
    private Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized FontUtils getInstance() {
        if (instance == null) {
            instance = new FontUtils();
        }
        return instance;
    }

    /**
     * 替换 view 的字体; view 为 ViewGroup 时替换其中所有 TextView 的字体
     *
     * @param path assets 中的字体路径, 如 font/xx.ttf
     */
    public void replaceFontFromAsset(View view, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), path);
            typefaces.put(path, typeface);
        }
        replaceFont(view, typeface);
    }

    private void replaceFont(View view, Typeface typeface) {
        // Subclasses of TextView such as Button match here too. The recursion goes depth-first
        // through nested groups, and views that are neither kind are left unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                replaceFont(group.getChildAt(i), typeface);
            }
        }
    }
}
