/*
 * Registration screen that takes a user code (a phone number by default) and a verification code
 * and posts both to the MyApplication.REGISTER endpoint. The code button sends the request with an
 * empty registercode, and a verified value of "1" starts a countdown that disables the button. A
 * Timer thread decrements secondsLeft each second and posts it to a main-thread handler, which
 * redraws the button and resets it once the count goes negative. The next button sends the same
 * request with the entered code, and "3" opens SetPasswordActivity carrying both values. Colors
 * and input type depend on MyApplication.CONFIGCODE.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.view.HeadBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */

public class RegisterActivity extends CommonActivitySupport {
    private HeadBar head;
    private Timer timer = null;
    /**
     * Written by the Timer thread and reset to 60 by the handler when the countdown ends.
     */
    private int secondsLeft = 60;
    private Handler handler = null;
    private EditText edit_userName, edit_code;
    private Button btn_code, btn_sure;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUpViewAndData(Bundle savedInstanceState) {
        super.setUpViewAndData(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();

    }

    private void init() {
        head = (HeadBar) findViewById(R.id.headBar);
        edit_userName = (EditText) findViewById(R.id.edit_phone1);
        edit_code = (EditText) findViewById(R.id.edit_code);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        // Config 10036 gets a red head bar with white text; every other config gets a white head
        // bar with black text and fixed colors on both buttons.
        if (MyApplication.CONFIGCODE != 10036) {
            btn_code.setBackgroundColor(Color.parseColor("#ADD8E6"));
            btn_sure.setBackgroundResource(R.mipmap.bg_login_btn);
            head.setBackground(Color.parseColor("#FFFFFF"));
            head.setTitleTextColor(Color.parseColor("#000000"));
        } else {
            head.setBackground(getResources().getColor(R.color.red01));
            head.setTitleTextColor(Color.parseColor("#ffffff"));
            head.setLeftTextColor(Color.parseColor("#ffffff"));

        }
        // For config 10016 the user field accepts plain text instead of the layout's input type.
        if (MyApplication.CONFIGCODE == 10016) {
            edit_userName.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("phoneNumber")) {
                edit_userName.setText(getIntent().getStringExtra("phoneNumber"));
            }
        }
        head.setTitle("注册");
        head.setBackIsHide(false);
        head.setLeftText("返回", 0);
        head.setHeadBarOnclick(RegisterActivity.this);
        btn_sure.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        // Created in init on the main thread, so messages from the Timer thread are handled there;
        // msg.what carries the remaining seconds.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                // Ticks 59 down to 0 keep the button disabled and show the count; the tick that
                // reaches -1 arrives 10 ms plus 60 seconds after the start and takes the else
                // branch.
                if (msg.what >= 0) {

                    btn_code.setEnabled(false);
                    btn_code.setText("重新发送(" + msg.what + "s)");
                    btn_code.setBackgroundColor(getResources().getColor(R.color.gray_bg));
                    btn_code.setTextColor(getResources().getColor(R.color.bg_fgx));


                } else {
                    // Stops further ticks before the count is reset, so the next countdown starts
                    // again from 60.
                    timer.cancel();
                    secondsLeft = 60;
                    btn_code.setEnabled(true);
                    btn_code.setText("验证码");
                    if (MyApplication.CONFIGCODE != 10036) {
                        btn_code.setBackgroundColor(Color.parseColor("#ADD8E6"));
                    } else {
                        btn_code.setBackgroundColor(Color.parseColor("#ff0000"));
                    }

                    btn_code.setTextColor(Color.parseColor("#ffffff"));
                }
            }

        };
    }

    /**
     * 重新验证码倒计时
     */
    private void codeTimer() {
        // Cancels any running countdown so two tasks never decrement secondsLeft at once.
        // secondsLeft is not reset here, so a restart continues from the remaining seconds.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread; the main thread resets secondsLeft through the handler.
                --secondsLeft;
                handler.sendEmptyMessage(secondsLeft);

            }
        };
        // The first tick runs 10 ms after scheduling, then one runs every 1000 ms.
        timer.schedule(task, 10, 1000);
    }

    /**
     * Kept as fields so the response for verified "3" can pass the values entered at click time to
     * SetPasswordActivity.
     */
    private String usercode = "";
    private String registercode = "";

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_code) {// 验证码
            usercode = edit_userName.getText().toString().trim();
            if ("".equals(usercode)) {
                toast("手机号不能为空！");
                return;
            }
            // registercode is left empty on this path, and only a verified value of "1" starts the
            // countdown.
            String url = MyApplication.REGISTER + "usercode=" + usercode + "&deviceid=" + getAndroidId() + "&os=android&osver=" + getRelease() +
                    "&model=" + getModel() + "&appver=" + getCurrentVersion() + "&pushid=" + MyApplication.CHANNELID + "&registercode=";
            new StringRequestUtil(RegisterActivity.this, url, new Response.Listener<String>() {
                @SuppressLint("NewApi")
                @Override
                public void onResponse(String s) {
                    LoginModel loginModel = (LoginModel) AnalyseJsonUtil.AnalyseJson(url, s,
                            RegisterActivity.this, "LoginModel");
                    // Values 0, 2, 4 and 8 only show a message; any other value does nothing.
                    if ("0".equals(loginModel.verified)) {
                        toast("该用户不存在，无法注册！");
                    } else if ("1".equals(loginModel.verified)) {
                        codeTimer();
                    } else if ("2".equals(loginModel.verified)) {
                        toast("验证码不匹配，重新验证");
                    } else if ("3".equals(loginModel.verified)) {
                        toast("验证成功，需初始化密码");
                        // On this path SetPasswordActivity is started without the usercode and
                        // registercode extras.
                        Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                        startActivity(intent);
                    } else if ("4".equals(loginModel.verified)) {
                        toast("初始化密码失败");
                    } else if ("8".equals(loginModel.verified)) {
                        toast("激活成功");
                    }
                }
            });

        } else if (v.getId() == R.id.btn_sure) {// 下一步
            // Both fields are read again and trimmed, so whitespace-only input counts as empty.
            usercode = edit_userName.getText().toString().trim();
            registercode = edit_code.getText().toString().trim();
            if ("".equals(usercode)) {
                toast("手机号不能为空！");
                return;
            }
            if ("".equals(registercode)) {
                toast("验证码不能为空！");
                return;
            }

            // Same query as the code request except that registercode carries the entered code.
            String url = MyApplication.REGISTER + "usercode=" + usercode + "&deviceid=" + getAndroidId() + "&os=android&osver=" + getRelease() +
                    "&model=" + getModel() + "&appver=" + getCurrentVersion() + "&pushid=" + MyApplication.CHANNELID + "&registercode=" + registercode;
            new StringRequestUtil(RegisterActivity.this, url, new Response.Listener<String>() {
                @SuppressLint("NewApi")
                @Override
                public void onResponse(String s) {
                    LoginModel loginModel = (LoginModel) AnalyseJsonUtil.AnalyseJson(url, s,
                            RegisterActivity.this, "LoginModel");
                    if ("0".equals(loginModel.verified)) {
                        toast("该用户不存在，无法注册！");
                    } else if ("1".equals(loginModel.verified)) {
                        toast("发送验证码，需要验证");
                    } else if ("2".equals(loginModel.verified)) {
                        toast("验证码不匹配，重新验证");
                    } else if ("3".equals(loginModel.verified)) {
                        // Only here are the user code and verification code passed on for setting
                        // the password.
                        Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                        intent.putExtra("usercode", usercode);
                        intent.putExtra("registercode", registercode);
                        startActivity(intent);
                    } else if ("4".equals(loginModel.verified)) {
                        toast("初始化密码失败");
                    } else if ("8".equals(loginModel.verified)) {
                        toast("激活成功");
                    }
                }
            });

        } else if (v.getId() == R.id.tvBack) {
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any running countdown so no more ticks are posted to the handler after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }


}
