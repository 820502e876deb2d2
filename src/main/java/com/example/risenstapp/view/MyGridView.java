/*
 * GridView that lays out every row at full height, for use inside scrolling parents.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;

public class MyGridView extends android.widget.GridView{


    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }


    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override

//    以最大高度测量，使GridView完整展开（可嵌套在滚动控件中）。
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit in the remaining 30. AT_MOST with that bound lets the grid take all the height its
        // rows need.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
