// Stand-in for Tencent MTA analytics' StatService: the calls the app makes (custom events, page
// begin/end). Analytics are reported to Tencent's servers, which are not part of this build, so
// every call records nothing and returns.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    /** 自定义事件: 不上报, 直接返回 */
    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }

    /** 页面开始: 不上报, 直接返回 */
    public static void trackBeginPage(Context context, String pageName) {
    }

    /** 页面结束: 不上报, 直接返回 */
    public static void trackEndPage(Context context, String pageName) {
    }
}
