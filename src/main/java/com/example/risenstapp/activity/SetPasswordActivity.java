/*
 * Last step of registration, where the user sets a new password. Both fields must match and be 6
 * to 16 characters. The register request carries the user code and registration code from the
 * intent, device details and the password. The server's verified code is mapped to a toast, or on
 * "8" opens LoginActivity with the credentials and closes this screen.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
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

public class SetPasswordActivity extends CommonActivitySupport {
	/**
	 * Both fields are capped at 16 characters by the filters in init.
	 */
	private EditText edit_psd1, edit_psd2;// 输入框密码，确认密码
	private Button btn_sure;// 注册按钮
	private HeadBar head;
	private String password = "";
	private String usercode = "";
	private String registercode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle bundle) {
		super.setUpViewAndData(bundle);
		setContentView(R.layout.confirm_password);
		init();
	}

	private void init() {
		if (getIntent() != null) {
			// Missing extras keep the empty-string defaults, and those are still sent.
			if (getIntent().hasExtra("usercode")) {
				usercode = getIntent().getStringExtra("usercode");
			}
			if (getIntent().hasExtra("registercode")) {
				registercode = getIntent().getStringExtra("registercode");
			}
		}
		edit_psd1 = (EditText) findViewById(R.id.edit_psd1);
		edit_psd2 = (EditText) findViewById(R.id.edit_psd2);
		btn_sure = (Button) findViewById(R.id.btn_login);
		head = (HeadBar) findViewById(R.id.headBar);
		edit_psd1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		edit_psd2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				16) });
		// 白色背景，黑色文字
		if (MyApplication.CONFIGCODE != 10036) {
			head.setTitleTextColor(Color.parseColor("#000000"));
			head.setBackground(Color.parseColor("#ffffff"));
			head.setLeftTextColor(Color.parseColor("#000000"));
			btn_sure.setBackgroundResource(R.mipmap.bg_login_btn);
		} else {
			head.setTitleTextColor(Color.parseColor("#ffffff"));
			head.setBackground(getResources().getColor(R.color.red01));
			head.setLeftTextColor(Color.parseColor("#ffffff"));
		}
		head.setTitle("设置密码");
		head.setBackIsHide(false);
		head.setLeftText("返回", 0);
		head.setHeadBarOnclick(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first.
		super.onClick(v);
		if (v.getId() == R.id.btn_login) {// 登录按钮
			// Both fields need at least 6 characters, or "密码小于6位" is shown even if only one is
			// short.
			if (edit_psd1.getText().length() >= 6
					&& edit_psd2.getText().length() >= 6) {
				if (!edit_psd1.getText().toString()
						.equals(edit_psd2.getText().toString())) {
					toast("密码不一致");
				} else {
					password = edit_psd1.getText().toString();
					// REGISTER is joined directly to "usercode=", so the base must already end in
					// its query separator.
					String url = MyApplication.REGISTER + "usercode="
							+ usercode
							+ "&deviceid=" + getAndroidId() + "&os=android&osver="
							+ getRelease() + "&model=" + getModel()
							+ "&appver=" + getCurrentVersion() + "&pushid="
							+ MyApplication.CHANNELID + "&registercode=" + registercode
							+ "&password=" + password;// 注册接口

					new StringRequestUtil(SetPasswordActivity.this, url,
							new Response.Listener<String>() {
								@SuppressLint("NewApi")
								@Override
								public void onResponse(String response) {
									LoginModel loginModel = (LoginModel) AnalyseJsonUtil
											.AnalyseJson(url, response,
													SetPasswordActivity.this,
													"LoginModel");

									// Codes 0 to 4 only show a message. Any code other than those
									// and 8 does nothing.
									if ("0".equals(loginModel.verified)) {
										toast("该用户不存在，无法注册！");
									} else if ("1".equals(loginModel.verified)) {
										toast("发送验证码，需要验证");
									} else if ("2".equals(loginModel.verified)) {
										toast("验证码不匹配，重新验证");
									} else if ("3".equals(loginModel.verified)) {
										toast("验证成功，需初始化密码");
									} else if ("4".equals(loginModel.verified)) {
										toast("初始化密码失败");
									} else if ("8".equals(loginModel.verified)) {//修改密码成功后登入
										// Hands the new credentials to LoginActivity, then closes
										// this screen.
										Intent intent = new Intent(
												SetPasswordActivity.this,
												LoginActivity.class);
										intent.putExtra("usercode", usercode);
										intent.putExtra("password", password);
										startActivity(intent);
										finish();
									}

								}
							});
				}
			} else {
				toast("密码小于6位");
			}
		} else if (v.getId() == R.id.tvBack) {// 头部返回按钮
			finish();
		}
	}
}
