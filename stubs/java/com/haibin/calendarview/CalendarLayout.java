// Stand-in for the calendar library's CalendarLayout: the container that holds a CalendarView and
// the content below it. The library can also fold the month to one week row when the content is
// pulled up; here it is a plain vertical container.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
