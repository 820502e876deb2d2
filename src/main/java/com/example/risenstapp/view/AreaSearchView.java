/*
 * Collapsible search bar: tapping the bar swaps a title for an edit field, and pressing Enter
 * sends the trimmed text to the startSearch listener after a 400 ms delay. Each Enter cancels any
 * pending timer and schedules a new task. That task checks the shared time and oldText fields
 * before posting to a Handler, so the listener runs on the thread that built the view. The clear
 * button empties the field and calls delSearch, or collapses the bar when the field is already
 * empty.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

public class AreaSearchView extends RelativeLayout{

    // =================================================== Variable
    private changeViewHeight changeViewHeight;
    /**
     * The handler calls this without a null check, so it must be set before the user can press
     * Enter.
     */
    private startSearch startSearch;
    private changeSearchType changeSearchType;
    private delSearch delSearch;
    WindowsManagerUtil wmUtil;
    View view;
    TextView tvSearchTitle;
    TextView tvClean;
    LinearLayout llSearchFoot;
    EditText edtSearch;
    LinearLayout llSearch;

    Context context;

    /**
     * Holds the pending delayed search; it is cancelled and replaced on every Enter, so at most
     * one task waits at a time.
     */
    Timer timer;
    /**
     * Millisecond time of the latest Enter event; volatile because the timer thread reads it while
     * the UI thread writes it.
     */
    volatile Long time;
    volatile String oldText = "";

 private ConfigModel.ViewDesign.Body.Search search;
    // ================================================== Functions
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The handler was created without a Looper, so it is bound to the thread that
            // constructed the view, and startSearch runs there for what == 1 messages.
            if (msg.what == 1) {
                startSearch.startSearch(msg.obj.toString());
            }
        }
    };

public void setSearch(){
}

    public AreaSearchView(Context context) {
        super(context);
        initView(context);
    }

    public AreaSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AreaSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        wmUtil = new WindowsManagerUtil(context);
        view = LayoutInflater.from(context).inflate(R.layout.area_search_layout, null);
        this.addView(view);
        tvSearchTitle = (TextView) view.findViewById(R.id.tvSearchTitle);
        tvClean = (TextView) view.findViewById(R.id.tvClean);
        llSearchFoot = (LinearLayout) view.findViewById(R.id.llSearchFoot);
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        edtSearch = (EditText) view.findViewById(R.id.edtSearch);
        edtSearch.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener receives both key-down and key-up and does not check the action,
                // so one press arrives twice, and the timer collapses the two into one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    final Timestamp now = new Timestamp(System.currentTimeMillis());
                    // Only the first event seeds this, so the task's comparison always has a value
                    // to read.
                    if (time == null)
                        time = now.getTime();
                    // 如果已经存在一个定时器,则把这个定时器删掉
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    final String text = edtSearch.getText().toString().trim();
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Example: key-down at 1000 ms schedules a task with now 1000, then
                            // key-up at 1080 cancels it, schedules one with now 1080 and sets time
                            // to 1080. After 400 ms that task sees equal text and now minus time
                            // equal to 0, so it sends one message.
                            boolean isText = oldText.equals(text);
                            long minSec = now.getTime() - time;
                            boolean isSec = minSec > 400;
                            if (isText & (now.getTime() - time == 0 | isSec)) {
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                msg.obj = text;
                                handler.sendMessage(msg);
                            }
                        }
                    };
                    timer.schedule(timerTask, 400);
                    time = now.getTime();
                    oldText = text;
                }
                // Returning false leaves the event unconsumed, so the EditText still handles the
                // key itself.
                return false;
            }
        });
        setOnClick();
    }

    /**
     * 设置提示词
     *
     * @param tvSearchTitleTxt
     */
    public void setTvSearchTitleTxt(String tvSearchTitleTxt) {
        // The same hint goes on the collapsed title and on the edit field, so both states show one
        // prompt.
        tvSearchTitle.setHint(tvSearchTitleTxt);
        edtSearch.setHint(tvSearchTitleTxt);
    }

    /**
     * 初始化监听事件
     */
    public void setOnClick() {
        llSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field's visibility is the only state: GONE means collapsed, and
                // anything else is treated as expanded.
                if (edtSearch.getVisibility() == View.GONE) {
                    edtSearch.setVisibility(View.VISIBLE);
                    tvClean.setVisibility(View.VISIBLE);
                    llSearchFoot.setVisibility(View.VISIBLE);
                    tvSearchTitle.setVisibility(View.GONE);
                } else {
                    edtSearch.setVisibility(View.GONE);
                    tvClean.setVisibility(View.GONE);
                    tvSearchTitle.setVisibility(View.VISIBLE);
                    llSearchFoot.setVisibility(View.GONE);
                }
            }
        });

        tvClean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty field is only cleared here, so a second tap is needed to collapse
                // the bar.
                if ("".equals(edtSearch.getText().toString())) {
                    edtSearch.setVisibility(View.GONE);
                    tvClean.setVisibility(View.GONE);
                    tvSearchTitle.setVisibility(View.VISIBLE);
                    llSearchFoot.setVisibility(View.GONE);
                } else {
                    edtSearch.setText("");
                    // delSearch is optional; with none set, clearing the text has no further
                    // effect.
                    if (delSearch != null) {
                        delSearch.delSearch();
                    }
                }
            }
        });
    }

    /**
     * 设置高度变化回调
     *
     * @param changeViewHeight
     */
    public void setChangeViewHeight(changeViewHeight changeViewHeight) {
        this.changeViewHeight = changeViewHeight;
    }

    public interface changeViewHeight {
        void changeViewHeight(boolean flag);
    }

    public void setChangeSearchType(changeSearchType changeSearchType) {
        this.changeSearchType = changeSearchType;
    }

    public interface changeSearchType {
        void changeSearchType(String positionPercent, boolean change);
    }

    public void setStartSearch(startSearch startSearch) {
        this.startSearch = startSearch;
    }

    public interface startSearch {
        void startSearch(String str);
    }

    public void setDelStartSearch(delSearch delSearch) {
        this.delSearch = delSearch;
    }

    public interface delSearch {
        void delSearch();
    }
}
