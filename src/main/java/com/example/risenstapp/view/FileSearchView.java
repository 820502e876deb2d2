/*
 * Builds a collapsible search bar. Tapping the bar swaps the hint title for an input field, a
 * clear button and a row of search-type tabs, and reports height changes through a listener. Text
 * edits are debounced on a Timer thread for 400 ms, and the settled text goes through the Handler
 * to the startSearch listener. setSearch supplies the configuration, wires the click handlers and
 * builds one tab per type, reporting the first tab as selected. The three listeners are plain
 * fields, so changeSearchType must be registered before setSearch, and changeViewHeight before the
 * bar is tapped.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.basiclibery.util.WindowsManagerUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

public class FileSearchView extends RelativeLayout {
    TextView tvSearchTitle, tvClean;
    EditText edtSearch;
    LinearLayout llSearchFoot;
    WindowsManagerUtil wmUtil;
    View view;
    Context context;
    private changeViewHeight changeViewHeight;
    private changeSearchType changeSearchType;
    private startSearch startSearch;
    private ConfigModel.ViewDesign.Body.Search search;

    public FileSearchView(Context context) {
        super(context);
        initView(context);
    }

    public FileSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FileSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates view_filesearch into this layout itself, so view refers to this same view, and taps
     * anywhere on the bar reach the toggle set in setOnClick.
     */
    private void initView(Context context) {
        this.context = context;
        wmUtil = new WindowsManagerUtil(context);
        view = LayoutInflater.from(context).inflate(R.layout.view_filesearch, this);
        tvSearchTitle = findViewById(R.id.tvSearchTitle);
        tvClean = findViewById(R.id.tvClean);
        llSearchFoot = findViewById(R.id.llSearchFoot);
        edtSearch = findViewById(R.id.edtSearch);

        edtSearch.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before each change, so onTextChanged can drop changes that
            // leave it the same.
            private String beforeString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that leaves the text identical, such as setting the same string again,
                // starts no new timer.
                if (s.toString().equals(beforeString)) {
                    return;
                }
                //输入
                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                // On the first edit time is null, so it is seeded here to let the task subtract
                // without unboxing null.
                if (time == null) {
                    time = timestamp.getTime();
                }
                // Cancelling the pending timer means only the last edit within 400 ms gets a
                // chance to fire.
                if (timer != null) {
                    timer.cancel();
                }
                final String text = s.toString();
                timer = new Timer();
                // When the task runs 400 ms later, time and oldText hold the latest edit's values.
                // With no later edit, time equals this edit's timestamp and oldText equals text.
                // Example: typing "a" at 1000 ms sets time to 1000; at 1400 ms, 1000 − 1000 = 0
                // and "a" equals "a", so the search is sent.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        boolean isOldStrSame = oldText.equals(text);
                        // A later edit makes time larger than this timestamp, so the difference
                        // turns negative and isDelay stays false.
                        boolean isDelay = (timestamp.getTime() - time) > 400;
                        //输入的内容等于上一个输入的内容，并且比现在时间减去上次输入的时间等于0或者输入的时间大于400毫秒
                        if ((timestamp.getTime() - time == 0 | isDelay) & isOldStrSame) {
                            //输入完毕
                            Message msg = handler.obtainMessage();
                            // 1 is the only message code the handler acts on.
                            msg.what = 1;
                            // The text was turned into a string when the edit was made.
                            msg.obj = text;
                            // Posting through the handler moves the callback off the Timer thread
                            // onto the looper the handler is bound to.
                            handler.sendMessage(msg);
                        }
                    }
                }, 400);
                // Recorded after scheduling, so a task from an earlier edit that still runs sees
                // the newer time and oldText and sends nothing.
                time = timestamp.getTime();
                oldText = s.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * 设置标题内容
     *
     * @param txt
     */
    public void setTvSearchTitleTxt(String txt) {
        // The collapsed title and the input field show the same hint.
        tvSearchTitle.setHint(txt);
        edtSearch.setHint(txt);
    }

    /**
     * Called from setSearch. Each call replaces both click listeners, and they read the search
     * passed here, not the field.
     */
    public void setOnClick(ConfigModel.ViewDesign.Body.Search search) {
        /**
         * 展开收起查询
         */
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the field, clear button and tabs, and hides the title. The
                // height listener is told only when the search has at least one type.
                if (edtSearch.getVisibility() == View.GONE) {
                    edtSearch.setVisibility(View.VISIBLE);
                    tvClean.setVisibility(View.VISIBLE);
                    llSearchFoot.setVisibility(View.VISIBLE);
                    tvSearchTitle.setVisibility(View.GONE);
                    if (null == search.type) {
                        return;
                    }
                    if (!(search.type.size() == 0)) {
                        changeViewHeight.changeViewHeight(true);
                    }
                } else {
                    // Collapsing from the bar always reports false to the height listener,
                    // whatever the types.
                    edtSearch.setVisibility(View.GONE);
                    tvClean.setVisibility(View.GONE);
                    tvSearchTitle.setVisibility(View.VISIBLE);
                    llSearchFoot.setVisibility(View.GONE);
                    changeViewHeight.changeViewHeight(false);
                }
            }
        });
        /**
         * 清空查询内容
         */
        tvClean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty field the clear button collapses the bar. Otherwise it only empties
                // the text, which goes through the watcher and, after 400 ms, searches for the
                // empty string.
                if ("".equals(edtSearch.getText().toString())) {
                    edtSearch.setVisibility(View.GONE);
                    tvClean.setVisibility(View.GONE);
                    tvSearchTitle.setVisibility(View.VISIBLE);
                    llSearchFoot.setVisibility(View.GONE);
                    // Unlike collapsing from the bar, this path reports false only when types
                    // exist.
                    if (null == search.type || search.type.size() == 0) {
                        return;
                    }
                    changeViewHeight.changeViewHeight(false);
                } else {
                    edtSearch.setText("");
                }
            }
        });
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the view.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // Messages that arrive before setStartSearch has been called are dropped.
                    if (startSearch != null) {
                        startSearch.startSearch(msg.obj.toString());
                    }

                    break;
            }
        }
    };

    /**
     * 设置查询数据
     */
    public void setSearch(ConfigModel.ViewDesign.Body.Search search) {
        this.search = search;
        // The same object is also kept in the static MyApplication.search.
        MyApplication.search = search;
        // String.valueOf turns a null defaultValue into "null", so an empty value and a null value
        // both leave the hint unchanged.
        if (!"".equals(String.valueOf(search.defaultValue)) & !"null".equals(String.valueOf(search.defaultValue))) {
            setTvSearchTitleTxt(search.defaultValue);
        }
        setOnClick(search);
        //取出数据
        if (null == search.type || search.type.size() == 0) {
            // Returning here also keeps the width division below from dividing by zero.
            return;
        }
        // The tabs split the window width, less 10 dp, equally. With a 1080 px window and 30 px
        // for 10 dp, three types get 350 px each; a single params object serves all of them.
        int linLayoutWidth = wmUtil.getWindowsWidth() - wmUtil.dip2px(10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(linLayoutWidth / search.type.size(), LayoutParams.MATCH_PARENT);
        int index = 0;
        for (ConfigModel.ViewDesign.Body.Search.Type type : search.type) {
            TextView tv = new TextView(context);
            tv.setText(type.typeName);
            // The type id is stored in the tag and read back as a string whenever the tab is
            // reported.
            tv.setTag(type.typeId);
            tv.setBackgroundResource(R.drawable.shap_txt);
            tv.setLayoutParams(params);
            tv.setTextColor(Color.parseColor("#45484A"));
            tv.setGravity(Gravity.CENTER);
            llSearchFoot.addView(tv);
            // The first tab starts highlighted and is reported with fromClick false, which
            // requires changeSearchType to be set already.
            if (index == 0) {
                tv.setBackgroundColor(Color.parseColor("#3D8DF4"));
                tv.setTextColor(Color.parseColor("#ffffff"));
                selectedTab = tv;
                changeSearchType.changeSearchType(selectedTab.getTag().toString(), false);
            }
            index++;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restore the selected tab's style, then highlight and report the tapped one.
                    selectedTab.setBackgroundResource(R.drawable.shap_txt);
                    selectedTab.setTextColor(Color.parseColor("#45484A"));
                    selectedTab = (TextView) v;
                    selectedTab.setBackgroundColor(Color.parseColor("#3D8DF4"));
                    selectedTab.setTextColor(Color.parseColor("#ffffff"));
                    changeSearchType.changeSearchType(selectedTab.getTag().toString(), true);
                }
            });
        }
    }

    /**
     * 动态返回view的长度
     */
    public interface changeViewHeight {
        /**
         * Receives true when the bar expands with tabs, and false when it collapses.
         */
        void changeViewHeight(boolean visibility);
    }

    public void setChangeViewHeight(FileSearchView.changeViewHeight changeViewHeight) {
        this.changeViewHeight = changeViewHeight;
    }

    /**
     * 切换查询类型
     */
    public interface changeSearchType {
        /**
         * fromClick tells a user tap apart from the initial selection made in setSearch.
         */
        void changeSearchType(String typeId, boolean fromClick);
    }

    public void setChangeSearchType(FileSearchView.changeSearchType changeSearchType) {
        this.changeSearchType = changeSearchType;
    }

    /**
     * 开始查询
     */
    public interface startSearch {
        /**
         * Receives the settled input text after the 400 ms pause.
         */
        void startSearch(String searchContnet);
    }

    public void setStartSearch(FileSearchView.startSearch startSearch) {
        this.startSearch = startSearch;
    }

    /**
     * Timer for the latest edit; each edit cancels the old timer and replaces it.
     */
    Timer timer;
    /**
     * time and oldText are written on the thread delivering text changes and read on the Timer
     * thread, hence volatile.
     */
    volatile Long time;
    volatile String oldText = "";
    /**
     * The tab currently highlighted; a tab click restores its style before switching.
     */
    TextView selectedTab;
}
