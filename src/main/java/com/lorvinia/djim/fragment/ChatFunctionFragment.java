/*
 * Builds a paged panel of function cells from the keys of FunctionUtils.FUNCTION_MAP. The keys are
 * split into pages of up to eight, each page is a four-column GridView sized from the window
 * width, and the pages go into a ViewPager. The indicator is shown only when there is more than
 * one page. Every grid shares one click listener from GlobalOnItemClickManagerUtils, which acts on
 * the cell position.
 */
package com.lorvinia.djim.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.risen.tclibrary.R;
import com.lorvinia.djim.adapter.EmotionPagerAdapter;
import com.lorvinia.djim.adapter.FunctionGridViewAdapter;
import com.lorvinia.djim.util.FunctionUtils;
import com.lorvinia.djim.util.GlobalOnItemClickManagerUtils;
import com.lorvinia.djim.util.Utils;
import com.lorvinia.djim.view.IndicatorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatFunctionFragment extends BaseFragment{
    private ViewPager viewPager;
    private IndicatorView indicatorView;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chat_emotion;
    }

    @Override
    protected void initView() {
        // Both lookups must come before initFunction, which uses these views.
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_chat_vp);
        indicatorView = (IndicatorView) rootView.findViewById(R.id.chat_emotion_indicator);
        initFunction();
    }

    private void initFunction(){
        int windowsWidth = new WindowsManagerUtil(activity).getWindowsWidth();
        int padding = Utils.dp2px(activity, 12);
        // Cell size in pixels. For example, a width of 1080 with 36 padding (12dp at density 3)
        // gives (1080 - 180) / 4 = 225.
        int itemSize = (windowsWidth - padding * 5) / 4;
        // Four columns and two rows give the eight cells per page used in the loop below.
        int rows = 2;
        // With the same numbers: 36 * 5 + 2 * 225 = 630. Both the grids and the pager use this
        // height.
        int gridViewHeight = padding * (rows + 3) + rows * itemSize;
        List<GridView> pages = new ArrayList<>();
        List<String> items = new ArrayList<>();
        // Keys come in insertion order, so a cell's position on its page matches its order in the
        // map; the current two keys give a single page.
        for (Iterator<String> it = FunctionUtils.FUNCTION_MAP.keySet().iterator(); it.hasNext();) {
            items.add(it.next());
            // Eight cells fill one page. For example, ten keys give a full page of eight here and
            // a page of two from the check below.
            if (items.size() == 8) {
                pages.add(createFunctionGridView(items, windowsWidth, padding, itemSize, gridViewHeight));
                items = new ArrayList<>();
            }
        }
        // Adds the last partial page; nothing is added when the key count is a multiple of eight,
        // including zero.
        if (items.size() > 0) {
            pages.add(createFunctionGridView(items, windowsWidth, padding, itemSize, gridViewHeight));
        }
        // initIndicator gets the page count, for example 2 for ten keys; with a single page the
        // indicator is hidden instead.
        if (pages.size() > 1) {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.initIndicator(pages.size());
        } else {
            indicatorView.setVisibility(View.GONE);
        }
        EmotionPagerAdapter adapter = new EmotionPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        // The pager takes the same width and height as each page so the grids fit it exactly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowsWidth, gridViewHeight);
        viewPager.setLayoutParams(params);
    }

    /**
     * imageSize goes to the adapter as the cell size, while gvWidth and gvHeight set the grid's
     * own layout size.
     */
    private GridView createFunctionGridView(List<String> functionNames, int gvWidth, int padding,
                                            int imageSize, int gvHeight) {
        GridView gridView = new GridView(activity);
        // A transparent selector hides the default pressed highlight on cells.
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(4);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setHorizontalSpacing(padding);
        // Rows are separated by twice the padding, while columns are separated by single padding.
        gridView.setVerticalSpacing(padding * 2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(gvWidth, gvHeight);
        gridView.setLayoutParams(params);
        FunctionGridViewAdapter adapter = new
                FunctionGridViewAdapter(activity, functionNames, imageSize);
        gridView.setAdapter(adapter);
        // The shared listener tells grids apart by adapter type, so clicks here take its function
        // branch.
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils
                .getInstance(activity).getOnItemClickListener());
        return gridView;
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

    }
}
