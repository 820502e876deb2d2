/*
 * Builds a dialog in code: cancel and confirm buttons above five NumberPickers for year, month,
 * day, hour and minute. The constructor parses the optional bounds, builds the pickers and then
 * selects the current time. Year and month changes recompute the day picker's maximum through
 * updateDays. setMode hides trailing columns. On confirm, getSelectedDate combines the picked
 * fields and clamps them to the bounds; the result is formatted with FORMAT_STR and cut to the
 * mode's length before it reaches the ResultHandler.
 */
package com.example.risenstapp.view.timeselector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.risenstapp.view.timeselector.Utils.DateUtil;
import com.example.risenstapp.view.timeselector.Utils.TextUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择对话框: 年、月、日、时、分滚轮, 按模式只显示前几列。
 * 点确定后把所选时间(限定在开始和结束时间之间)按"yyyy-MM-dd HH:mm"交给ResultHandler。
 */
public class TimeSelector {

    /**
     * Used both to parse the bounds and to format the result; its prefixes of length 4, 7, 10 and
     * 16 are the outputs for each mode.
     */
    public static final String FORMAT_STR = "yyyy-MM-dd HH:mm";

    /** 选到年、年月、年月日、年月日时分 */
    public enum MODE {
        /**
         * Order matters: setMode and the confirm button index by ordinal.
         */
        YEAR, YM, YMD, YMDHM
    }

    public interface ResultHandler {
        void handle(String time);
    }

    private ResultHandler handler;
    private Date startDate;
    private Date endDate;
    private Dialog dialog;
    /**
     * Fixed order; updateDays, getSelectedDate and setDefaultTime read these by index.
     */
    private NumberPicker[] pickers = new NumberPicker[5]; // 年 月 日 时 分
    private MODE mode = MODE.YMDHM;

    /**
     * @param startDate "yyyy-MM-dd HH:mm" 可选的最早时间
     * @param endDate   "yyyy-MM-dd HH:mm" 可选的最晚时间
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        // Either bound may come back null; yearOf then uses a default year, and getSelectedDate
        // skips that bound.
        this.startDate = DateUtil.parse(startDate, FORMAT_STR);
        this.endDate = DateUtil.parse(endDate, FORMAT_STR);
        initDialog(context);
        // Runs after initDialog because it writes into the pickers.
        setDefaultTime(DateUtil.format(new Date(), FORMAT_STR));
    }

    private void initDialog(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        TextView tvCancel = createButton(context, "取消", density);
        TextView tvTitle = createButton(context, "选择时间", density);
        TextView tvSure = createButton(context, "确定", density);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        bar.addView(tvCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvSure);
        root.addView(bar);

        LinearLayout pickerLayout = new LinearLayout(context);
        pickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The year range comes from the bounds' years, or 1970 and 2100 when a bound is missing.
        // The day range starts at 1 to 31 until updateDays narrows it.
        int[][] ranges = {{yearOf(startDate, 1970), yearOf(endDate, 2100)}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(ranges[i][0]);
            picker.setMaxValue(ranges[i][1]);
            // Blocks focus on the picker's text field, so tapping it doesn't open the keyboard.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            pickerLayout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        // 年、月变了, 日的最大值跟着变
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // Only year and month listen for changes. NumberPicker's setMaxValue lowers a day value
        // above the new maximum, so day 31 becomes 30 when a 30-day month is chosen.
        pickers[0].setOnValueChangedListener(dayUpdater);
        pickers[1].setOnValueChangedListener(dayUpdater);
        root.addView(pickerLayout);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选到哪一级就给到哪一级: "yyyy"、"yyyy-MM"、"yyyy-MM-dd"、"yyyy-MM-dd HH:mm"
                handler.handle(DateUtil.format(getSelectedDate(), FORMAT_STR).substring(0, new int[]{4, 7, 10, 16}[mode.ordinal()]));
                dialog.dismiss();
            }
        });
        // Applies the column visibility for the default mode.
        setMode(MODE.YMDHM);
    }

    private TextView createButton(Context context, String text, float density) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#1E90FF"));
        int padding = (int) (12 * density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private int yearOf(Date date, int defaultYear) {
        if (date == null) {
            return defaultYear;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Month is 0-based in Calendar, hence the -1. Setting day 1 lets getActualMaximum read the
        // chosen month: February gives 29 in a leap year and 28 otherwise.
        calendar.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
        pickers[2].setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds, so only the five picked fields
        // count.
        calendar.clear();
        calendar.set(pickers[0].getValue(), pickers[1].getValue() - 1, pickers[2].getValue(),
                pickers[3].getValue(), pickers[4].getValue());
        Date date = calendar.getTime();
        // Returns the bound's own Date object when the pick falls outside it.
        if (startDate != null && date.before(startDate)) {
            return startDate;
        }
        if (endDate != null && date.after(endDate)) {
            return endDate;
        }
        return date;
    }

    public void show() {
        dialog.show();
    }

    /**
     * 按模式显示前几列
     */
    public void setMode(MODE mode) {
        this.mode = mode;
        // YEAR shows 1 column, YM 2 and YMD 3. YMDHM is special-cased to 5, because its ordinal
        // plus one would be 4.
        int columns = mode == MODE.YMDHM ? 5 : mode.ordinal() + 1;
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].setVisibility(i < columns ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置默认选中的时间, 可以是"yyyy"、"yyyy-MM"、"yyyy-MM-dd"、"yyyy-MM-dd HH:mm(:ss)", 缺的部分取最小值
     */
    public void setDefaultTime(String time) {
        // Null or empty input keeps the current selection.
        if (TextUtil.isEmpty(time)) {
            return;
        }
        // Splits on runs of non-digits, so "yyyy-MM-dd HH:mm:ss" gives six numbers; only the first
        // five are used, so seconds are ignored. Input that starts with a non-digit gives an empty
        // first part, and the year then keeps its default.
        String[] parts = time.trim().split("\\D+");
        // A missing year keeps the picker's current year; the other missing fields take their
        // minimums.
        int[] defaults = {pickers[0].getValue(), 1, 1, 0, 0};
        for (int i = 0; i < pickers.length; i++) {
            int value = defaults[i];
            if (i < parts.length && !TextUtil.isEmpty(parts[i])) {
                // A digit run too long for int makes parseInt throw NumberFormatException.
                value = Integer.parseInt(parts[i]);
            }
            if (i == 2) {
                // setValue doesn't fire the change listener, so the day maximum is recomputed here
                // from the year and month just set.
                updateDays();
            }
            // Clamped to the picker's own range only; the start and end bounds apply later, in
            // getSelectedDate.
            pickers[i].setValue(Math.max(pickers[i].getMinValue(), Math.min(pickers[i].getMaxValue(), value)));
        }
    }
}
