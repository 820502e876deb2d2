// Stand-in for the calendar library's CalendarView: a month grid (header with previous / next
// month, week days, 6 weeks of days) that starts on today, marks the days given to setSchemeDate
// in their colour, and reports the chosen day to OnDateSelectedListener: a tapped day with
// isClick true, the first day of a month paged to, or today after scrollToCurrent, with false.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED_COLOR = Color.parseColor("#3F8BF5");

    private int curYear;
    private int curMonth;
    private int curDay;
    /** 当前显示的年月 */
    private int showYear;
    private int showMonth;
    private Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<String, Calendar>();
    private OnDateSelectedListener listener;
    private TextView title;
    private TextView[] cells = new TextView[42];

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        selected = day(curYear, curMonth, curDay);
        showYear = curYear;
        showMonth = curMonth;

        // Months change only through these two arrow cells and the title between them. The
        // library's CalendarView has no such header: it pages months by swiping, and the app shows
        // the year and month itself.
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = cell(context, "‹");
        title = cell(context, "");
        TextView next = cell(context, "›");
        header.addView(prev, new LayoutParams(0, dp(40), 1));
        header.addView(title, new LayoutParams(0, dp(40), 5));
        header.addView(next, new LayoutParams(0, dp(40), 1));
        addView(header);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageMonth(1);
            }
        });

        LinearLayout week = new LinearLayout(context);
        for (String w : WEEK) {
            week.addView(cell(context, w), new LayoutParams(0, dp(32), 1));
        }
        addView(week);
        for (int row = 0; row < 6; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final int index = row * 7 + col;
                cells[index] = cell(context, "");
                cells[index].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag != null) {
                            select(day(showYear, showMonth, (Integer) tag), true);
                        }
                    }
                });
                line.addView(cells[index], new LayoutParams(0, dp(40), 1));
            }
            addView(line);
        }
        showMonth();
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** 标记日期, key 为 Calendar.toString() */
    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        schemes = schemeDate == null ? new HashMap<String, Calendar>() : schemeDate;
        showMonth();
    }

    /** 回到今天 */
    public void scrollToCurrent() {
        showYear = curYear;
        showMonth = curMonth;
        select(day(curYear, curMonth, curDay), false);
    }

    private void pageMonth(int delta) {
        int months = showYear * 12 + showMonth - 1 + delta;
        showYear = months / 12;
        showMonth = months % 12 + 1;
        select(day(showYear, showMonth, 1), false);
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        showMonth();
        if (listener != null) {
            listener.onDateSelected(calendar, isClick);
        }
    }

    private void showMonth() {
        title.setText(showYear + "年" + showMonth + "月");
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(showYear, showMonth - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int d = i - offset + 1;
            cell.setBackground(null);
            cell.setTypeface(Typeface.DEFAULT);
            cell.setTextColor(Color.DKGRAY);
            // Cells before the 1st and after the last day of the month are left blank, and a null
            // tag makes a tap on them do nothing. By default the library fills those cells with
            // the days of the neighbouring months instead.
            if (d < 1 || d > days) {
                cell.setText("");
                cell.setTag(null);
                continue;
            }
            cell.setText(String.valueOf(d));
            cell.setTag(d);
            Calendar mark = schemes.get(day(showYear, showMonth, d).toString());
            boolean isSelected = selected.getYear() == showYear && selected.getMonth() == showMonth && selected.getDay() == d;
            if (isSelected) {
                cell.setBackground(circle(SELECTED_COLOR));
                cell.setTextColor(Color.WHITE);
            } else if (mark != null && mark.hasScheme()) {
                cell.setBackground(circle(mark.getSchemeColor()));
                cell.setTextColor(Color.WHITE);
            }
            if (showYear == curYear && showMonth == curMonth && d == curDay) {
                cell.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        return tv;
    }

    private GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
