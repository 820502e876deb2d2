/*
 * Shows a configurable meeting list, optionally under a month calendar, with its layout, buttons
 * and data URLs all taken from a ConfigModel that is parsed from the "model" JSON argument.
 * onCreateView parses the model, wires ActionUtil and the adapter, lets initView decide which
 * views are shown, then fetches the first page. getMeetingDate resolves a URL through the host
 * activity, fills the adapter and marks calendar days from the response. The contentTop middle
 * button, ActionUtil's changeData callback and calendar date taps each rebuild formUrl and
 * refetch, and onResume repeats the last formUrl. The host activity must be a
 * CommonActivitySupport, because each fetch and callback casts to it.
 */
package com.example.risenstapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.lorvinia.util.TimeUtile;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.CommonActivitySupport;
import com.example.risenstapp.adapter.MeetingAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.route.ActionUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingFragment extends Fragment implements XListView.IXListViewListener, ActionUtil.ChangeActivityData, View.OnClickListener, CalendarView.OnDateSelectedListener {
    View view;
    String json;
    RelativeLayout rlTop;
    RelativeLayout rlCentMenus;
    TextView tvLeftDay;
    TextView tvEdit;
    TextView tvTime;
    HeadBar headBar;
    ConfigModel model;
    /**
     * Page number appended to the first request; nothing here changes it after the initial value
     * of 1.
     */
    int page = 1;
    XListView xListView;
    MeetingAdapter adapter;
    ActionUtil actionUtil;
    InfoValueModel infoValueModel;
    /**
     * The URL actually requested, after getHttpUrl; it is kept because the response parser
     * receives it too.
     */
    private String urlString = "";
    /**
     * Last requested URL; onResume re-requests it whenever it is non-empty.
     */
    private String formUrl = "";
    private RelativeLayout rl_top;
    private ImageView iv_calendar;
    private LinearLayout ll_head;
    private LinearLayout ll_content;
    private CalendarView calendarView;
    private CalendarLayout calendarLayout;
    private FrameLayout fl_curDay;
    private TextView tv_currentDay;
    private TextView tv_curDate;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meeting, container, false);
        // The arguments must hold a "model" string, so the fragment should be created through one
        // of the newInstance methods.
        json = getArguments().getString("model");
        model = new Gson().fromJson(json, ConfigModel.class);
        actionUtil = new ActionUtil(getActivity());
        // The adapter shares this ActionUtil, and this fragment becomes its ChangeActivityData
        // receiver.
        adapter = new MeetingAdapter(getActivity(), model, actionUtil);
        actionUtil.setChangeActivityData(this);
        initView();
        // With no main data source URL, no request is made and formUrl stays empty, so onResume
        // fetches nothing either. Otherwise the first URL is the base URL followed by "&page=1".
        if (!StringUtil.isEmpty(model.viewData.ds_Main.url)) {
            formUrl = model.viewData.ds_Main.url + "&page=" + page;
            getMeetingDate(formUrl);
        }
        return view;
    }
    public static MeetingFragment newInstance(String json){
        Bundle bundle =new Bundle();
        bundle.putString("model",json);
        MeetingFragment fragment =new MeetingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Also stores "isShow"; only when it is present and true does initView fill and show the head
     * bar.
     */
    public static MeetingFragment newInstance(String json,boolean bool){
        Bundle bundle =new Bundle();
        bundle.putString("model",json);
        bundle.putBoolean("isShow",bool);
        MeetingFragment fragment =new MeetingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment resumes, including right after onCreateView has already
        // requested the same formUrl.
        if (!TextUtils.isEmpty(formUrl)) {

            getMeetingDate(formUrl);
        }
    }

    /**
     * Binds the views and applies the model's viewDesign. It must run after model and adapter
     * exist, because it reads the model and attaches the adapter to whichever list is active.
     */
    private void initView() {
        headBar=view.findViewById(R.id.headBar);
        rlTop =view. findViewById(R.id.rlTop);
        rlCentMenus = view.findViewById(R.id.rlCentMenus);
        tvLeftDay = view.findViewById(R.id.tvLeftDay);
        tvEdit = view.findViewById(R.id.tvEdit);
        tvTime = view.findViewById(R.id.tvTime);
        rl_top = view.findViewById(R.id.rl_top);
        iv_calendar = view.findViewById(R.id.iv_calendar);
        calendarLayout = view.findViewById(R.id.calendarLayout);
        calendarView = view.findViewById(R.id.calendarView);
        fl_curDay = (FrameLayout) view.findViewById(R.id.fl_curDay);
        tv_currentDay = fl_curDay.findViewById(R.id.tv_currentDay);
        tv_curDate = rl_top.findViewById(R.id.tv_curDate);
        ll_content = view.findViewById(R.id.ll_content);
        ll_head=view.findViewById(R.id.ll_head);
        xListView = view.findViewById(R.id.xListView2);
        // The calendar is shown when its config exists and visible is anything but the string
        // "false", so a null visible still counts as shown.
        if (model.viewDesign.body.calendarView != null && !"false".equals(model.viewDesign.body.calendarView.visible)) {
            // with the calendar shown, the list below the calendar is used instead
            xListView.setVisibility(View.GONE);
            xListView = view.findViewById(R.id.xListView);
            calendarLayout.setVisibility(View.VISIBLE);
            calendarView.setOnDateSelectedListener(this);
            rl_top.setVisibility(View.VISIBLE);
            tv_currentDay.setText(String.valueOf(calendarView.getCurDay()));
            // Pads to two digits, so month 3 becomes "03" and day 7 becomes "07", giving a
            // year-MM-dd label.
            String curMonth = calendarView.getCurMonth() < 10 ? "0" + calendarView.getCurMonth() : calendarView.getCurMonth() + "";
            String curDay = calendarView.getCurDay() < 10 ? "0" + calendarView.getCurDay() : calendarView.getCurDay() + "";
            tv_curDate.setText(calendarView.getCurYear() + "-" + curMonth + "-" + curDay);
            fl_curDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarView.scrollToCurrent();
                }
            });

        }

        xListView.setXListViewListener(this);
        // Only pull-to-refresh is enabled; loading more pages by pulling up is off.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setAdapter(adapter);
        // Without the flag, as with the one-argument newInstance, the head bar is hidden.
        if (getArguments().containsKey("isShow")){
            if (getArguments().getBoolean("isShow")){
                // Head bar taps come back to onClick, which handles the tvBack and ivRight ids.
                headBar.setHeadBarOnclick(this);
                headBar.setTitle(model.viewDesign.top.title);
                if (model.viewDesign.top.leftButton == null) {
                    headBar.setBackIsHide(true);
                } else {
                    headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                    headBar.setBackIsHide(false);
                }
                if (model.viewDesign.top.rightButton == null) {
                    headBar.setRightIsHide(true);
                } else {
                    headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                    headBar.setRightIsHide(false);
                }
                headBar.setTopInfo(model.viewDesign.top);
            }else {
                headBar.setVisibility(View.GONE);
            }
        }else {
            headBar.setVisibility(View.GONE);
        }
        if (model.viewDesign.body.contentTop == null) {
            rlTop.setVisibility(View.GONE);
        } else {
            if (model.viewDesign.body.contentTop.leftButton == null) {
                tvLeftDay.setText("");
            } else {
                tvLeftDay.setText(model.viewDesign.body.contentTop.leftButton.caption + "");
                // String.valueOf turns a null into "null", so the listener is attached only when
                // onClick is non-null and non-empty and visible is non-null and not "false".
                if (!"null".equals(String.valueOf(model.viewDesign.body.contentTop.leftButton.onClick)) &
                        !"".equals(String.valueOf(model.viewDesign.body.contentTop.leftButton.onClick)) &
                        !"null".equals(String.valueOf(model.viewDesign.body.contentTop.leftButton.visible)) &
                        !"false".equals(String.valueOf(model.viewDesign.body.contentTop.leftButton.visible))
                        ) {
                    tvLeftDay.setOnClickListener(this);
                }
            }
            if (model.viewDesign.body.contentTop.middleButton == null) {
                tvTime.setText(TimeUtile.getMMdd());
            } else {

                // An empty or null caption shows today's date and also overwrites the left text
                // with the current weekday.
                if ("".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.caption)) |
                        "null".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.caption))) {
                    tvTime.setText(TimeUtile.getMMdd());
                    tvLeftDay.setText(TimeUtile.getWEEK(TimeUtile.getDate()));
                } else {
                    tvTime.setText(model.viewDesign.body.contentTop.middleButton.caption + "");
                }
                if (!"null".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.onClick)) &
                        !"".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.onClick)) &
                        !"null".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.visible)) &
                        !"false".equals(String.valueOf(model.viewDesign.body.contentTop.middleButton.visible))) {
                    rlCentMenus.setOnClickListener(this);
                }

            }
            if (model.viewDesign.body.contentTop.rightButton == null) {
                tvEdit.setVisibility(View.GONE);
            } else {
                tvEdit.setVisibility(View.VISIBLE);
                // Without a caption, tvEdit keeps the text from the layout.
                if (!StringUtil.isEmpty(String.valueOf(model.viewDesign.body.contentTop.rightButton.caption))) {
                    tvEdit.setText(model.viewDesign.body.contentTop.rightButton.caption + "");
                }
                // Same null, empty and visibility test as the left button; only when it passes can
                // the tvEdit branch of onClick run.
                if (!"null".equals(String.valueOf(model.viewDesign.body.contentTop.rightButton.onClick)) &
                        !"".equals(String.valueOf(model.viewDesign.body.contentTop.rightButton.onClick)) &
                        !"null".equals(String.valueOf(model.viewDesign.body.contentTop.rightButton.visible)) &
                        !"false".equals(String.valueOf(model.viewDesign.body.contentTop.rightButton.visible))) {
                    tvEdit.setOnClickListener(this);
                }
            }

        }

    }

    /**
     * Pull-to-refresh calls this, but it does nothing; the list only reloads through onResume,
     * changeData or onDateSelected.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Stores the resolved URL in urlString before sending a GET through StringRequestUtil, so the
     * parser in the listener reads the same URL.
     */
    private void getMeetingDate(String url) {
        urlString = ((CommonActivitySupport) getActivity()).getHttpUrl(url);
        new StringRequestUtil(getActivity(), Request.Method.GET, urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The answer is dropped once the fragment is detached (the screen was closed).
                if (getActivity() == null) {
                    return;
                }
                LogUtil.d("requestUtil", response);
                // A null result from the parser ends the handling, leaving the list and the
                // calendar unchanged.
                infoValueModel = (InfoValueModel) AnalyseJsonUtil.AnalyseJson(urlString, response, getActivity(), "InfoValueModel");
                if (infoValueModel == null) {
                    return;
                }
                // When data is missing, the adapter keeps its previous list, and the activity
                // shows a toast before the refresh below.
                if (infoValueModel.data != null) {
                    adapter.setList(infoValueModel.data);
                } else {
                    ((CommonActivitySupport) getActivity()).toast("数据读取失败");
                }
                adapter.notifyDataSetChanged();
                // The calendar marks and the description header are only updated when
                // monthActivities is present, even if the calendar is hidden.
                if (infoValueModel.monthActivities != null) {
                    List<Map<String, Object>> list = infoValueModel.monthActivities;
                    Map<String, Calendar> map = new HashMap<>();
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> item = list.get(i);
                        String date = String.valueOf(item.get("date"));
                        String activity = String.valueOf(item.get("activity"));
                        // Default mark colour for items without a bgcolor entry; any colour string
                        // given must be one Color.parseColor accepts.
                        String bgcolor = "#FF40db25";
                        if (item.containsKey("bgcolor")) {
                            bgcolor = String.valueOf(item.get("bgcolor"));
                        }
                        // Keys come from the Calendar's toString, so two items whose calendars
                        // give the same string keep only the later one.
                        map.put(getSchemeCalendar(TimeUtile.getYear(date), TimeUtile.getMonth(date), TimeUtile.getDay(date), Color.parseColor(bgcolor),
                                activity).toString(), getSchemeCalendar(TimeUtile.getYear(date), TimeUtile.getMonth(date), TimeUtile.getDay(date), Color.parseColor(bgcolor),
                                activity));

                    }
                    // Replaces the calendar's marked days with the ones built from this response.
                    calendarView.setSchemeDate(map);
                    if (!StringUtil.isEmpty(infoValueModel.description)) {
                        // Any previous description view is cleared first, so repeated fetches show
                        // a single line of text.
                        ll_head.removeAllViews();
                        TextView textView = new TextView(getContext());
                        textView.setText(infoValueModel.description);
                        ll_head.addView(textView);

                    }
                }

            }
        });
    }

    /**
     * Builds a calendar day with the given colour and text as its scheme, plus one empty Scheme
     * entry, which is the form setSchemeDate receives here.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    /**
     * Dispatches by view id. Each branch reads the button's config, which initView made clickable
     * only when that config existed.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvLeftDay) {
            actionUtil.setOnclick(model.viewDesign.body.contentTop.leftButton.onClick,
                    model.viewDesign.body.contentTop.leftButton.caption,
                    model.viewDesign.menus,
                    "",
                    model.viewTemplate.id
            );
        } else if (view.getId() == R.id.rlCentMenus) {
            // Only the middle button passes the shown date text as the fourth argument; the other
            // setOnclick calls pass an empty string.
            actionUtil.setOnclick(model.viewDesign.body.contentTop.middleButton.onClick,
                    model.viewDesign.body.contentTop.middleButton.caption,
                    model.viewDesign.menus,
                    tvTime.getText().toString(),
                    model.viewTemplate.id
            );
        } else if (view.getId() == R.id.tvEdit) {
            // The right button goes through getConfigInfo with its onClick and caption, not
            // through setOnclick.
            actionUtil.getConfigInfo(model.viewDesign.body.contentTop.rightButton.onClick,
                    model.viewDesign.body.contentTop.rightButton.caption);
        }else if (view.getId()==R.id.tvBack){
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
                    model.viewDesign.top.leftButton.caption,
                    model.viewDesign.menus,
                    "",
                    model.viewTemplate.id
            );
        }else if (view.getId()==R.id.ivRight){
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
                    model.viewDesign.top.rightButton.caption,
                    model.viewDesign.menus,
                    "",
                    model.viewTemplate.id
            );
        }
    }

    @Override
    public void changeData(String data) {
        String time = TimeUtile.getyyyyMMdd(data);
        tvTime.setText(time);
        tvLeftDay.setText(TimeUtile.getWEEK(time));
        String onClick = model.viewDesign.body.contentTop.middleButton.onClick;
        String[] arrayUrl = actionUtil.subTxtArray(onClick);
        String url = "";
        // join the parts into one URL, the first part being the base
        for (int i = 0; i < arrayUrl.length; i++) {
            if (i == 0) {
                url = arrayUrl[i];
            } else {
                if (url.contains("?")) {
                    if ("&".equals(url.substring(url.length() - 1, url.length()))) {
                        url = url + arrayUrl[i];
                    } else {
                        url = url + "&" + arrayUrl[i];
                    }

                } else {
                    url = url + "?" + arrayUrl[i];
                }
            }
        }
        // Each "[this.meetingTime]" placeholder in the joined URL is replaced by the formatted
        // date before the URL is resolved and stored as formUrl.
        url = url.replace("[this.meetingTime]", time);
        formUrl = ((CommonActivitySupport) getActivity()).getHttpUrl(url);
        getMeetingDate(formUrl);
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        String time = getSelectedDate(calendar);
        tv_curDate.setText(time);
        String onClick = model.viewDesign.body.calendarView.onClick;
        String[] arrayUrl = actionUtil.subTxtArray(onClick);
        // Only an onClick that splits into exactly two parts triggers a request; the second part
        // becomes the URL, and any other count changes just the date label.
        if (arrayUrl.length == 2) {
            String url = arrayUrl[1];
            url = url.replace("[this.meetingTime]", time);
            formUrl = ((CommonActivitySupport) getActivity()).getHttpUrl(url);
            getMeetingDate(formUrl);
        }
    }

    @NonNull
    private String getSelectedDate(Calendar calendar) {
        // Pads month and day to two digits, matching the label written in initView, so month 3 and
        // day 7 become "03" and "07".
        String month = calendar.getMonth() < 10 ? "0" + calendar.getMonth() : calendar.getMonth() + "";
        String day = calendar.getDay() < 10 ? "0" + calendar.getDay() : calendar.getDay() + "";
        return calendar.getYear() + "-" + month + "-" + day;
    }

}
