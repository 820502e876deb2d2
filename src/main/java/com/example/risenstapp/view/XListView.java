/*
 * Extends ListView with pull-to-refresh and load-more, and reports both through
 * IXListViewListener. onTouchEvent turns a downward drag at the top into mPullHeight, and
 * setPullHeight applies it as extra top padding. dispatchDraw then paints the header, which has no
 * parent, inside that padding band. A release past mHeaderHeight starts refreshing, which lasts
 * until stopRefresh, and startLoadMore runs a load until stopLoadMore. The list is its own scroll
 * listener and forwards to the caller's, so callers must go through setOnScrollListener.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 刷新头部不是ListView的HeaderView(不占位置, getHeaderViewsCount()不变): 下拉时列表顶部内边距
 * 随手指增大, 头部画在这段内边距里。加载更多的底部是一个不可选中的FooterView, 点击它或滚动到底部时加载。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this, so a 90 px drag adds 50 px of pull height.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

    /**
     * -1 means there is no previous touch position; onTouchEvent then takes the current Y, so the
     * first delta is zero.
     */
    private float mLastY = -1;
    /**
     * Kept here instead of being passed to super, because super's listener slot holds this list;
     * onScroll and onScrollStateChanged forward to it.
     */
    private OnScrollListener mScrollListener; // 调用者设置的滚动监听
    private IXListViewListener mListViewListener;

    // 刷新头部
    private TextView mHeaderView;
    /**
     * 60 dp in pixels: both the header's drawn height and the pull distance that triggers a
     * refresh. At density 2 it is 120 px.
     */
    private int mHeaderHeight;
    private int mPullHeight; // 当前下拉的高度
    /**
     * Read once at construction; each setPullHeight call sets the top padding to this plus
     * mPullHeight, so top padding set elsewhere later is replaced.
     */
    private int mPaddingTop; // 布局里原有的顶部内边距
    private boolean mPulling; // 正在拖动头部
    private boolean mEnablePullRefresh = true;
    /**
     * While true, drags leave the header alone and it stays open at mHeaderHeight.
     */
    private boolean mPullRefreshing = false;
    private String mRefreshTime;

    // 加载更多底部
    private TextView mFooterText;
    /**
     * False until setPullLoadEnable(true); until then the footer stays hidden and startLoadMore
     * does nothing.
     */
    private boolean mEnablePullLoad;
    /**
     * Set by startLoadMore and cleared by stopLoadMore or by disabling; it blocks a second
     * onLoadMore while one is running.
     */
    private boolean mPullLoading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Takes super's listener slot for this list, because the setOnScrollListener override
        // below only records the caller's listener.
        super.setOnScrollListener(this);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mPaddingTop = getPaddingTop();

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        mHeaderView.setTextSize(13);
        // 头部不加进任何父布局, 自己设布局参数(TextView换文字时要读)
        mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));

        // 底部: 外层容器在文字隐藏时高度为0
        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(Color.GRAY);
        mFooterText.setTextSize(14);
        mFooterText.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable footer row. It counts in getCount, so the last position is the
        // footer itself.
        addFooterView(footer, null, false);
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling also drops any refresh in progress and collapses the header, so a later
        // stopRefresh finds nothing to do.
        if (!enable) {
            mPullRefreshing = false;
            setPullHeight(0);
        }
    }

    /**
     * 是否可以加载更多, 不可以时隐藏底部
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
        }
        // Puts back the idle label in case a load was still showing the loading text.
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 结束刷新, 收起头部
     */
    public void stopRefresh() {
        // Guarded so a second call, or one after refresh was disabled, doesn't touch the padding.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setPullHeight(0);
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("查看更多");
        }
    }

    /**
     * 设置头部显示的最近刷新时间
     */
    public void setRefreshTime(String time) {
        mRefreshTime = time;
        updateHeaderText();
        invalidate();
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    private void startLoadMore() {
        // Ignores footer taps and scroll-end hits while disabled or while a load is running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setPullHeight(int height) {
        // Pushing back up can drive the sum negative; it is clamped, so a 20 px pull with a -30
        // change leaves 0.
        mPullHeight = Math.max(0, height);
        updateHeaderText();
        // The added padding moves the rows down by the pull amount, and dispatchDraw paints the
        // header in that band.
        setPadding(getPaddingLeft(), mPaddingTop + mPullHeight, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    private void updateHeaderText() {
        // Refreshing wins over height. At or past mHeaderHeight the label asks the user to
        // release; below it, to keep pulling. The time, when set, goes on a second line.
        String state;
        if (mPullRefreshing) {
            state = "正在加载...";
        } else if (mPullHeight >= mHeaderHeight) {
            state = "松开刷新数据";
        } else {
            state = "下拉刷新";
        }
        if (mRefreshTime != null) {
            state = state + "\n最近更新: " + mRefreshTime;
        }
        mHeaderView.setText(state);
    }

    /**
     * 列表在最顶部
     */
    private boolean isAtTop() {
        // An empty list counts as at the top. Otherwise position 0 must be first and its row must
        // not have scrolled above the top padding.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the press before children handle the event, so mLastY is fresh at the start
            // of each gesture.
            mLastY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once mPulling is set, the drag goes on in both directions, so moving back up
                // shrinks the header. A new pull needs a downward move while isAtTop holds, and
                // none starts while disabled or refreshing.
                if (mEnablePullRefresh && !mPullRefreshing && (mPulling || (deltaY > 0 && isAtTop()))) {
                    if (!mPulling) {
                        // 开始拖动头部, 取消ListView自己的点击/长按
                        mPulling = true;
                        // Sends the list a cancel for the gesture it had begun, clearing the
                        // pressed state and any pending long press; the copy is recycled after
                        // use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Each move adds delta / 1.8, truncated to int, so a 10 px move adds 5.
                    setPullHeight(mPullHeight + (int) (deltaY / OFFSET_RADIO));
                    // Consuming the move keeps the list from scrolling while the header is
                    // dragged.
                    return true;
                }
                break;
            // Up, cancel and every other action end the gesture and reset mLastY to -1.
            default:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    // With a 120 px header, releasing at 130 starts a refresh and snaps back to
                    // 120; releasing at 100 collapses to 0.
                    if (mPullHeight >= mHeaderHeight) {
                        // 松开时超过头部高度: 刷新
                        mPullRefreshing = true;
                        setPullHeight(mHeaderHeight);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    } else {
                        setPullHeight(0);
                    }
                    // The release is consumed so the list doesn't treat it as an item click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the header sits over whatever shows in the padding band.
        super.dispatchDraw(canvas);
        if (mPullHeight > 0) {
            // 头部画在顶部内边距里, 底边贴着列表内容
            mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
            // The header has no parent, so it is measured and laid out here on every draw, at full
            // width and mHeaderHeight.
            mHeaderView.layout(0, 0, getWidth(), mHeaderHeight);
            canvas.save();
            // Limits drawing to the band between the layout's own top padding and the end of the
            // pull.
            canvas.clipRect(0, mPaddingTop, getWidth(), mPaddingTop + mPullHeight);
            // Shifts the header so its bottom edge meets the rows. With padding 0, a 120 px header
            // and a 50 px pull, this translates by -70, so only the header's lower 50 px show.
            canvas.translate(0, mPaddingTop + mPullHeight - mHeaderHeight);
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // Fires when scrolling stops with the last position, the footer row, on screen.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called once for each release past the header height; the list stays in the refreshing
         * state until stopRefresh.
         */
        void onRefresh();

        /**
         * Called once for each load start, whether from a footer tap or from scrolling to the end;
         * no new start happens until stopLoadMore.
         */
        void onLoadMore();
    }
}
