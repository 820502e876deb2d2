/*
 * Presents a login screen with a member tab (userType 1, ID card number) and an organization tab
 * (userType 2, user name). setModel recolors the tabs and relabels the user field for the chosen
 * tab. onCreate wires the views, styles the head bar, applies the CONFIGCODE theme, then sets the
 * mode and listeners; config must come first because it may change the selectedColor that setModel
 * reads. Login trims and validates the input, checks the ID format in member mode and sends a
 * query URL. loginAction then maps the authenticated code to a toast, or stores the credentials
 * and finishes.
 */
package com.example.risenstapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.RegularExpressionUtil;
import com.example.risenstapp.view.HeadBar;

/**
 * 
 *  登录界面
 *
 */

public class LoginActivity3 extends CommonActivitySupport implements
		View.OnClickListener {

	private HeadBar headBar;
	// 切换
	private RelativeLayout parentMember;
	private RelativeLayout parentOrganization;

	private TextView tvMember;
	private TextView tvOrganization;
	private TextView tvUsername;
	private TextView tvPwd;
	private View vMemberBottom;
	private View vOrganizationBottom;
	private EditText editUsername;
	private EditText editPwd;
	// 登录
	private Button btnLogin;
	private TextView tvQuestion;
	private TextView btn_register;

	/**
	 * 1 selects member mode and 2 organization mode; the value is also sent as the userType query
	 * parameter.
	 */
	private int userType = 1;
	/**
	 * Both colors hold color resource ids, not color values, so they go through getColor or
	 * setBackgroundResource.
	 */
	private int defaultColor;
	private int selectedColor;

	private String userName;
	private String passWord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login3);

		defaultColor = R.color.gray1;
		selectedColor = R.color.red;

		initView();
		initHeadBar();
		config();
		setModel(userType);
		setListener();

	}

	private void initView() {

		headBar = (HeadBar) findViewById(R.id.headBar);
		parentMember = (RelativeLayout) findViewById(R.id.parent_member);
		parentOrganization = (RelativeLayout)findViewById(R.id.parent_organization);
		tvMember = (TextView) findViewById(R.id.tv_member);
		tvOrganization = (TextView) findViewById(R.id.tv_organization);
		vMemberBottom = findViewById(R.id.v_member_bottom);
		vOrganizationBottom = findViewById(R.id.v_organization_bottom);
		tvUsername = (TextView) findViewById(R.id.tv_username);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);
		editUsername = (EditText) findViewById(R.id.edit_username);
		editPwd = (EditText) findViewById(R.id.edit_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		btn_register = (TextView) findViewById(R.id.btn_register);
		// The register link gets its listener here, while the other clickable views are registered
		// later in setListener.
		btn_register.setOnClickListener(this);
	
	}

	private void initHeadBar() {
		
		headBar.setBackgroundResource(R.color.red02);
		headBar.setTitle("登录");
		headBar.setTitleTextColor(Color.parseColor("#ffffff"));
		headBar.setBackIsHide(false);
		headBar.setLeftText("", R.mipmap.icon_close1);
		// Head bar clicks reach onClick, where the tvBack id finishes the activity.
		headBar.setHeadBarOnclick(this);
	}

	private void config() {
		
		// When CONFIGCODE is 10058, the head bar background and tab labels are replaced, and
		// selectedColor is switched; the login button uses that color too.
		if (MyApplication.CONFIGCODE == 10058) {
			headBar.setBackgroundResource(R.mipmap.icon_headpiece);

			tvMember.setText(R.string.parent_teammember);
			tvOrganization.setText(R.string.parent_teamorganization);
			
			selectedColor=R.color.app_buttonblue;
			btnLogin.setBackgroundResource(selectedColor);
		}
	}

	/**
	 * Values other than 1 or 2 only reset the password label and hint.
	 */
	private void setModel(int type) {
		if (type == 1) {
			tvMember.setTextColor(getResources().getColor(selectedColor));
			vMemberBottom.setBackgroundResource(selectedColor);

			tvOrganization.setTextColor(getResources().getColor(defaultColor));
			vOrganizationBottom.setBackgroundResource(defaultColor);

			tvUsername.setText("身份证号");
			editUsername.setHint("仅支持中国国籍身份证");
			
		} else if (type == 2) {
			tvMember.setTextColor(getResources().getColor(defaultColor));
			vMemberBottom.setBackgroundResource(defaultColor);

			tvOrganization.setTextColor(getResources().getColor(selectedColor));
			vOrganizationBottom.setBackgroundResource(selectedColor);

			tvUsername.setText("用户名");
			editUsername.setHint("请输入用户名");
		}

		tvPwd.setText("密码");
		editPwd.setHint("请输入密码");
	}

	private void setListener() {

		parentMember.setOnClickListener(this);
		parentOrganization.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvQuestion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.parent_member) {
			// 会员
			userType = 1;
			setModel(userType);

		} else if (v.getId() == R.id.parent_organization) {
			// 机构
			userType = 2;
			setModel(userType);

		} else if (v.getId() == R.id.btn_login) {
			// 登录
			userName = editUsername.getText().toString().trim();
			passWord = editPwd.getText().toString().trim();

			// Both fields were trimmed first, so whitespace-only input counts as empty here.
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
				toast("登录信息不能为空！");
				return;
			}
			
			if(userType == 1)
			{
				// The ID card format check applies only in member mode; organization names pass
				// straight through.
				if(!RegularExpressionUtil.isIDCard18(userName))
				{
					toast("请输入正确的身份证信息");
					return;
				}
			}

			// In member mode, for example, the query ends with "&TYPE=jsn&userType=1".
			String requestURL = MyApplication.LOGIN + "?" + "accountName=" + userName
					+ "&password=" + passWord + "&TYPE=jsn&userType=" + userType;
			
			loginAction(requestURL);
		} else if (v.getId() == R.id.tv_question) {
			// 常见问题
			
		} else if (v.getId() == R.id.tvBack) {
			
			finish();
		} else if (v.getId() == R.id.btn_register) {
			
			// Opens registration as a plain activity start, without expecting a result.
			startMyActivity(this, RegisterActivity2.class);
			
		}
	}

	/**
	 * Builds an explicit intent for class1 from the given context and adds no extras.
	 */
	private void startMyActivity(Context context, Class class1) {
		Intent intent=new Intent();
		intent.setClass(context, class1);
		startActivity(intent);
	}

	/**
	 * Maps authenticated codes to messages the same way as the other login screen, but on success
	 * it only stores data and finishes, without setting a result.
	 */
	private void loginAction(final String url) {
		new StringRequestUtil(this, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoginModel bean = (LoginModel) AnalyseJsonUtil.AnalyseJson(url,
						response, LoginActivity3.this, "LoginModel");

				// A null parse result ends the callback without any message.
				if (bean == null)
					return;
				if (bean.authenticated == null || "".equals(bean.authenticated)) {
					toast("用户信息返回错误");

				} else if ("0".equals(bean.authenticated)) {
					toast("用户名与密码不匹配");

				} else if ("3".equals(bean.authenticated)) {
					toast("短信验证码验证失败");

				} else if ("4".equals(bean.authenticated)) {
					toast("用户手机不存在");

				} else if ("5".equals(bean.authenticated)) {
					toast("重复用户名");

				} else if ("6".equals(bean.authenticated)) {
					toast("密码过于简单");

				} else if ("-1".equals(bean.authenticated)) {
					toast("该设备被禁用");
					
				} else if ("8".equals(bean.authenticated)) {
					toast("此用户已被禁用");

				} else {
					// The stored values are the trimmed texts that were sent in the request.
					saveUserNameAndPassWord("userName", userName);
					saveUserNameAndPassWord("passWord", passWord);
					saveUserInfo(bean.user);
					if (bean.support != null)
						saveHelperInfo(bean.support);
					finish();

				}
			}
		});
	}

}
