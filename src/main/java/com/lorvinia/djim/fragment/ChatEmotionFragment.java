/*
 * Builds the emotion panel. It sizes square cells from the window width, splits the names of
 * Utils.EMOTION_MAP into pages of twenty plus a delete cell, wraps each page in a GridView, and
 * hands the pages to a ViewPager whose page changes move the dot indicator. initView does the
 * whole build after finding the pager and indicator; the other BaseFragment hooks are empty.
 */
package com.lorvinia.djim.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.risen.tclibrary.R;
import com.lorvinia.djim.adapter.EmotionGridViewAdapter;
import com.lorvinia.djim.adapter.EmotionPagerAdapter;
import com.lorvinia.djim.util.GlobalOnItemClickManagerUtils;
import com.lorvinia.djim.util.Utils;
import com.lorvinia.djim.view.IndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: 表情按页排列 (每页 3 行 7 列, 最后一格为删除), 点击插入输入框
 */
public class ChatEmotionFragment extends BaseFragment {
    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    private ViewPager viewPager;
    private IndicatorView indicatorView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chat_emotion;
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_chat_vp);
        indicatorView = (IndicatorView) rootView.findViewById(R.id.chat_emotion_indicator);
        initEmotion();
    }

    private void initEmotion() {
        int windowsWidth = new WindowsManagerUtil(activity).getWindowsWidth();
        // Cells are square, and eight gaps of this padding (two edges plus six between seven
        // columns) come off the width.
        int padding = Utils.dp2px(activity, 12);
        // Example: a 1080px window at density 3 gives padding 36, itemWidth (1080 - 288) / 7 = 113
        // and gridViewHeight 113 * 3 + 36 * 4 = 483.
        int itemWidth = (windowsWidth - padding * (COLUMNS + 1)) / COLUMNS;
        int gridViewHeight = itemWidth * ROWS + padding * (ROWS + 1);
        // One cell per page is kept for delete, so a page holds 20 names.
        int pageSize = COLUMNS * ROWS - 1;
        List<GridView> pages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // LinkedHashMap iteration follows the insertion order in Utils. After each page, names is
        // replaced rather than cleared, because the adapter keeps the list it was given.
        for (String name : Utils.EMOTION_MAP.keySet()) {
            names.add(name);
            if (names.size() == pageSize) {
                pages.add(createEmotionGridView(names, windowsWidth, padding, itemWidth, gridViewHeight));
                names = new ArrayList<>();
            }
        }
        // A partial last page still gets its delete cell, placed right after its final emotion.
        if (names.size() > 0) {
            pages.add(createEmotionGridView(names, windowsWidth, padding, itemWidth, gridViewHeight));
        }
        // The 20 entries put in Utils' static block fill exactly one page, so the indicator is
        // hidden.
        if (pages.size() > 1) {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.initIndicator(pages.size());
        } else {
            indicatorView.setVisibility(View.GONE);
        }
        viewPager.setAdapter(new EmotionPagerAdapter(pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentIndicator(position);
            }
        });
        // The pager is fixed to one page's computed height. This LinearLayout.LayoutParams expects
        // the pager's parent to be a LinearLayout.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(windowsWidth, gridViewHeight));
    }

    private GridView createEmotionGridView(List<String> names, int gvWidth, int padding, int itemWidth, int gvHeight) {
        GridView gridView = new GridView(activity);
        // A transparent selector removes the pressed highlight from cells.
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(COLUMNS);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(gvWidth, gvHeight));
        gridView.setAdapter(new EmotionGridViewAdapter(activity, names, itemWidth));
        // 点击由 GlobalOnItemClickManagerUtils 插入表情或删除
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance(activity).getOnItemClickListener());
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
