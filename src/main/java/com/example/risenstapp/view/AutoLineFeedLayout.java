/*
 * Flow layout that places children left to right and starts a new row when the next child would
 * pass the right padding. Padding and spacing come from custom attributes. Every layout pass tags
 * each child with its index and routes its clicks to an optional OnItemClick listener.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.R;

public class AutoLineFeedLayout extends ViewGroup implements View.OnClickListener {

    private static final String TAG = "AutoLineFeedLayout";
    private static final boolean DEBUG = true;

    public AutoLineFeedLayout(Context context) {
        this(context, null);
    }

    public AutoLineFeedLayout(Context context,
                              AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public AutoLineFeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** padding起/终 垂/平 */
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    /** 水平/垂直间距 */
    private int itemSpacing = 0;
    private int rowSpacing = 0;


    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.AutoLineFeedLayout);
        // The horizontalSpacing attribute feeds rowSpacing, the gap between rows, and
        // verticalSpacing feeds itemSpacing, the gap between children in a row.
        rowSpacing = (int) ta.getDimension(R.styleable.AutoLineFeedLayout_horizontalSpacing,0);
        paddingLeft = (int) ta.getDimension(R.styleable.AutoLineFeedLayout_paddingLeft,0);
        paddingTop = (int) ta.getDimension(R.styleable.AutoLineFeedLayout_paddingTop,0);
        paddingBottom = (int) ta.getDimension(R.styleable.AutoLineFeedLayout_paddingBottom,0);
        itemSpacing = (int)ta.getDimension(R.styleable.AutoLineFeedLayout_verticalSpacing,0);
        paddingRight = (int) ta.getDimension(R.styleable.AutoLineFeedLayout_paddingRight,0);
        ta.recycle();
    }

    private void log(String log) {
        if (DEBUG)
            LogUtil.i(TAG, log);
    }
   private int mWidth;
    @Override

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        log("l="+l+" t="+t+" r="+r+" b="+b);
        int mWidth = getWidth();
        this.mWidth = mWidth;
        int count = getChildCount();
        int cursorX = paddingLeft;
        int cursorY = paddingTop;
        int rowH = 0;
        log("mWidth="+mWidth);
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            // A 0 spec is UNSPECIFIED with size 0, so each child reports its preferred size, not
            // limited by this layout's width.
            v.measure(0,0);
            int vWidth = v.getMeasuredWidth();
            int vHeight = v.getMeasuredHeight();
            log("w="+vWidth+"  h="+vHeight);
            //如果当前宽度不足则另起一行
            if (cursorX + vWidth > (mWidth - paddingRight) &&cursorX > paddingLeft) {
                cursorX = paddingLeft;
                // The row step uses the height of the tallest child of the finished row.
                cursorY = cursorY+rowH+rowSpacing;
                rowH = 0;
            }
            rowH = Math.max(rowH, vHeight);

            v.layout(cursorX, cursorY, vWidth+cursorX, vHeight+cursorY);

            cursorX = cursorX+vWidth+itemSpacing;

            // The index tag replaces any tag the child had and is read back in onClick.
            v.setTag(i);
            v.setOnClickListener(this);

        }

    }
    public OnItemClick mOnItemClick;


    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }


    public interface OnItemClick {

        void onSingleClick(View v,int position);

    }

    @Override
    public void onClick(View v) {
        // The position is the child index stored during the last layout pass.
        int position = (int) v.getTag();
        if (mOnItemClick != null){
            mOnItemClick.onSingleClick(v,position);
        }
    }
}
