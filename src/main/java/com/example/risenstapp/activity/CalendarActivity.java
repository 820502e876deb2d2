/*
 * Shows a calendar screen in which the layout's calendar widget supplies today's day and date for
 * two header labels, with a vertical RecyclerView below it that gets dividers and default item
 * animation. A ConfigModel parsed with Gson from the "model" intent extra decides whether the top
 * bar and the calendar stay visible. All setup runs from setUpViewAndData, which inflates the
 * layout before any view lookup.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

public class CalendarActivity extends CommonActivitySupport {

    private ImageView  iv_calendar;
    private HeadBar head_bar;
    private RelativeLayout rl_top;
    private RecyclerView rv_content;
    private CalendarLayout calendarLayout;
    private CalendarView calendarView;
    private TextView tv_curDay;
    private TextView tv_curDate;
    private ConfigModel mConfigModel;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public void setUpViewAndData(Bundle saveInstanceState) {
        super.setUpViewAndData(saveInstanceState);
        setContentView(R.layout.activity_calendar);
        initView();
    }

    private void initView() {
        head_bar = findViewById(R.id.head_bar);
        iv_calendar = findViewById(R.id.iv_calendar);
        rl_top = findViewById(R.id.rl_top);
        rv_content = findViewById(R.id.rv_content);
        calendarLayout = findViewById(R.id.calendarLayout);
        calendarView = findViewById(R.id.calendarView);
        tv_curDay = findViewById(R.id.tv_curDay);
        tv_curDate = findViewById(R.id.tv_curDate);
        // The day label shows only the day number. The date label joins year, month and day with
        // hyphens and no zero padding, so month 3, day 5 ends in "-3-5".
        tv_curDay.setText(String.valueOf(calendarView.getCurDay()));
        tv_curDate.setText(calendarView.getCurYear() + "-" + calendarView.getCurMonth() + "-" + calendarView.getCurDay());
        initRecyclerView();

        // The extra is expected to hold the ConfigModel as JSON. The calendar is hidden only when
        // body.calendarView exists and its visible field is exactly "false", so a missing section
        // or any other value keeps it shown.
        String model = getIntent().getStringExtra("model");
        mConfigModel = new Gson().fromJson(model, ConfigModel.class);
        if(mConfigModel.viewDesign.body.calendarView != null && "false".equals(mConfigModel.viewDesign.body.calendarView.visible)){
            rl_top.setVisibility(View.GONE);
            calendarView.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        rv_content.setLayoutManager(new LinearLayoutManager(this));
        //设置增加或删除条目的动画
        rv_content.setItemAnimator(new DefaultItemAnimator());
        //添加Android自带的分割线
        rv_content.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

}
