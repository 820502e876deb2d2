// Stand-in for the ConvenientBanner fork's SizeUtils: dp to pixels.
package com.bigkoo.convenientbanner.utils;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
