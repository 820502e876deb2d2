/*
 * A footer view that shows a spinner and a message for the list's loading state. Normal hides the
 * whole footer. Loading shows the spinner with text, while TheEnd and NetWorkError show text only.
 * The layout is built in code, with sizes scaled by screen density.
 */
package com.example.risenstapp.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载状态: 加载中、没有更多、网络错误
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;
    private ProgressBar progressBar;
    private TextView textView;

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels: at density 2.0 this is 24 px, and the spinner is twice that,
        // 48 px square.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(padding * 2, padding * 2));
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setPadding(padding, 0, 0, 0);
        addView(textView);
        // Starts in Normal, so the footer is hidden until a state is set.
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        // Visibility is set before the text, and Normal keeps the previous text because the view
        // is hidden anyway.
        setVisibility(state == State.Normal ? GONE : VISIBLE);
        progressBar.setVisibility(state == State.Loading ? VISIBLE : GONE);
        if (state == State.Loading) {
            textView.setText("正在加载...");
        } else if (state == State.TheEnd) {
            textView.setText("没有更多了");
        } else if (state == State.NetWorkError) {
            textView.setText("网络不给力,点击重试");
        }
    }
}
