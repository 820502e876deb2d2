/*
 * Builds the profile page in code. onCreateView makes a vertical layout of three TextViews and a
 * logout button, and onResume fills the texts from MyApplication, so the values are refreshed each
 * time the page comes back. Logout calls CommonActivitySupport.exitApp with the hosting activity.
 */
package com.example.risenstapp.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.CommonActivitySupport;

/**
 * 个人中心(底部按钮 MyCenterLocation / MINELISTVIEWCONTROLLER): 显示登录用户的姓名、部门、手机号, 可退出登录。
 */
public class UserFragment extends Fragment {

    private TextView tvName;
    private TextView tvDepartment;
    private TextView tvMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. 48 px at density 3.0; used both for the layout padding and for the
        // button's top margin.
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        tvName = new TextView(getActivity());
        tvName.setTextSize(20);
        // Only the name gets a larger size and its own color; department and phone keep the
        // TextView defaults.
        tvName.setTextColor(Color.parseColor("#333333"));
        tvDepartment = new TextView(getActivity());
        tvMobile = new TextView(getActivity());
        root.addView(tvName);
        root.addView(tvDepartment);
        root.addView(tvMobile);

        Button btnExit = new Button(getActivity());
        btnExit.setText("退出登录");
        btnExit.setGravity(Gravity.CENTER);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity is read when the click happens, so it refers to whatever activity
                // hosts the fragment at that moment.
                CommonActivitySupport.exitApp(getActivity());
            }
        });
        // MATCH_PARENT width stretches the button across the padded layout, and topMargin
        // separates it from the phone line.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding;
        root.addView(btnExit, params);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次显示时取最新的登录信息
        tvName.setText(MyApplication.getName());
        // String concatenation shows a null lookup result as the text "null" after the label.
        tvDepartment.setText("部门: " + MyApplication.getUserInfoValue("departmentFullPath"));
        tvMobile.setText("手机: " + MyApplication.getMobile());
    }
}
