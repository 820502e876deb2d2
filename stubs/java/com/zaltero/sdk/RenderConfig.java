// Stand-in for the OFD SDK's RenderConfig (beside OFDViewCtrl): process-wide render settings that
// OFDViewCtrl sets (page colours for day / night mode, low-CPU mode) and the document last opened.
package com.zaltero.sdk;

import android.graphics.Color;

import com.zaltero.sdk.pdf.PDFDoc;

public class RenderConfig {
    /** 页面底色 */
    public static int pageBackgroundColor = Color.WHITE;
    /** 页面文字颜色 */
    public static int pageForegroundColor = Color.BLACK;
    /** 单核设备上用省内存的位图格式 */
    public static boolean lowCpuMode;
    public static PDFDoc cachedDoc;
}
