// Stand-in for ConvenientBanner (with the calls of the modified fork the app uses: setRlBottom,
// setBannerTitleViewVisible, the page indicator with titles, the indicator alignment with
// margins): a ViewPager whose pages the Holder from the CBViewHolderCreator makes and fills, a
// bottom bar with the current page's title and the indicator dots (the two given images), turning
// every given interval (wrapping to the first page when it may loop, pausing while touched), and
// the tapped page's position reported to OnBannerClickListener.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnBannerClickListener;
import com.bigkoo.convenientbanner.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    private ViewPager viewPager;
    private RelativeLayout rlBottom;
    private TextView tvTitle;
    private LinearLayout indicator;
    private List<T> datas = new ArrayList<T>();
    private List<String> titles = new ArrayList<String>();
    private int[] indicatorIds;
    private CBViewHolderCreator holderCreator;
    private OnBannerClickListener onBannerClickListener;
    private boolean canLoop = true;
    private boolean turning;
    private long autoTurningTime;

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            int next = viewPager.getCurrentItem() + 1;
            // The library loops by giving its pager a page count that is a large multiple of the
            // data, so turning and swiping never reach an end. Here each page is counted once, so
            // turning jumps from the last page back to the first. With canLoop false it halts on
            // the last page, and a later touch reposts the task only to halt again.
            if (next >= datas.size()) {
                if (!canLoop) {
                    return;
                }
                next = 0;
            }
            viewPager.setCurrentItem(next);
            postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rlBottom = new RelativeLayout(context);
        int pad = SizeUtils.dp2px(context, 6);
        rlBottom.setPadding(pad, pad, pad, pad);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(rlBottom, bottomParams);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(0xFFFFFFFF);
        tvTitle.setSingleLine(true);
        tvTitle.setVisibility(GONE);
        rlBottom.addView(tvTitle);
        indicator = new LinearLayout(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        rlBottom.addView(indicator, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        viewPager.setAdapter(new BannerAdapter());
        showPage(0);
        return this;
    }

    /** 指示点 (未选中, 选中 两张图) 和每页的标题 */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds, List<String> titles) {
        this.indicatorIds = pageIndicatorIds;
        this.titles = titles == null ? new ArrayList<String>() : titles;
        indicator.removeAllViews();
        int margin = SizeUtils.dp2px(getContext(), 3);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicator.addView(dot, params);
        }
        showPage(viewPager.getCurrentItem());
        return this;
    }

    /** 指示点的位置和四边的边距 */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align, int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.removeRule(ALIGN_PARENT_LEFT);
        params.removeRule(ALIGN_PARENT_RIGHT);
        params.removeRule(CENTER_HORIZONTAL);
        params.addRule(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        params.setMargins(left, top, right, bottom);
        indicator.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setPointViewVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /** 底部标题栏的背景 */
    public void setRlBottom(int resId) {
        rlBottom.setBackgroundResource(resId);
    }

    public void setBannerTitleViewVisible(boolean visible) {
        tvTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        turning = true;
        removeCallbacks(turnTask);
        postDelayed(turnTask, autoTurningTime);
        return this;
    }

    public ConvenientBanner setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            postDelayed(turnTask, autoTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void showPage(int position) {
        tvTitle.setText(position < titles.size() ? titles.get(position) : "");
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Each page is counted once even when canLoop is true, so a hand swipe stops at the
            // first and last page, where the library's looping adapter would let it wrap around.
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, datas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerClickListener != null) {
                        onBannerClickListener.onBannerClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
