/*
 * Builds a login screen with two modes: phone number ("2") and account ("1"). Tapping one of two
 * tab layouts switches the mode, and setModel restyles the tabs and relabels the fields to match
 * userType. Tapping login reads both fields, rejects empty input and builds a GET URL from the
 * credentials and device details. loginAction sends that URL through StringRequestUtil and maps
 * the returned authenticated code to a toast, or on success stores the user data and finishes with
 * result 250. getCode requests a verification code and, on success, starts a countdown on the code
 * button driven by the handler, whose pending messages onDestroy clears.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.lorvinia.service.ChatService;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * 登录
 *
 */

public class LoginActivity2 extends CommonActivitySupport implements View.OnClickListener{

	private HeadBar headBar;
	//切换
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	//用户名密码
	private TextView tv_userName,tv_password;
	//登录类型切换
	private TextView tvTitle1,tvTitle2;
	private View vBottom1,vBottom2;
	private EditText edit_userName,edit_pass;
	private Button btn_getCode;
	//登录
	private Button btn_login;

	//2：手机号登录   1：账号登录
	private String userType="2";
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
	
	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		// The layout is set before init so that every findViewById lookup in init resolves against
		// activity_login2.
		setContentView(R.layout.activity_login2);
		init();
	}

	/**
	 * Captured when login is tapped, so the success callback saves exactly the values that were
	 * sent, and loginAction masks this password in its log line.
	 */
	private String userName;
	private String passWord;
	
	/**
	 * Looks up all views, makes this activity the click listener for both tabs, both buttons and
	 * the head bar, then applies the default userType so the screen opens in phone mode.
	 */
	private void init(){
		headBar=(HeadBar)findViewById(R.id.headBar1);
		layout1=(RelativeLayout)findViewById(R.id.layout_part1);
		layout2=(RelativeLayout)findViewById(R.id.layout_part2);
		tv_userName=(TextView)findViewById(R.id.tv_userName);
		tv_password=(TextView)findViewById(R.id.tv_password);
		tvTitle1=(TextView)findViewById(R.id.tvTitle1);
		tvTitle2=(TextView)findViewById(R.id.tvTitle2);
		vBottom1=findViewById(R.id.vBottom);
		vBottom2=findViewById(R.id.vBottom2);
		edit_userName=(EditText)findViewById(R.id.edit_userName);
		edit_pass=(EditText)findViewById(R.id.edit_pass);
		btn_getCode=(Button)findViewById(R.id.btn_getCode);
		btn_login=(Button)findViewById(R.id.btn_login);
		
		//注册监听
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_getCode.setOnClickListener(this);
		
		headBar.setBackgroundResource(R.mipmap.shading);
		headBar.setTitle("登录");
		headBar.setTitleTextColor(Color.parseColor("#ffffff"));
		headBar.setBackIsHide(false);
		headBar.setLeftText("", R.mipmap.icon_close1);
		// Head bar clicks arrive in onClick, where the tvBack id finishes the activity.
		headBar.setHeadBarOnclick(this);
		
		setModel(userType);
	}
	
	/**
	 * Any value other than "1" or "2" leaves the views unchanged; the selected tab gets red text
	 * and a red underline, the other black text and a white underline.
	 */
	private void setModel(String type){
		if("1".equals(type)){
			tvTitle1.setTextColor(Color.parseColor("#000000"));
			vBottom1.setBackgroundColor(Color.parseColor("#ffffff"));
			
			tvTitle2.setTextColor(Color.parseColor("#cb131a"));
			vBottom2.setBackgroundColor(Color.parseColor("#cb131a"));
			
			tv_userName.setText("账号");
			edit_userName.setHint("请输入帐号");
			tv_password.setText("密码");
			edit_pass.setHint("请输入密码");
			btn_getCode.setVisibility(View.GONE);
			
		}else if("2".equals(type)){
			tvTitle1.setTextColor(Color.parseColor("#cb131a"));
			vBottom1.setBackgroundColor(Color.parseColor("#cb131a"));
			
			tvTitle2.setTextColor(Color.parseColor("#000000"));
			vBottom2.setBackgroundColor(Color.parseColor("#ffffff"));
			
			tv_userName.setText("手机号");
			edit_userName.setHint("仅支持中国大陆手机");
			tv_password.setText(" 密 码 ");
			edit_pass.setHint("请输入密码");
			btn_getCode.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs for every click before the id is matched.
		super.onClick(v);
		if(v.getId()==layout1.getId()){
			//手机号登录
			userType="2";
			setModel(userType);
		}else if(v.getId()==layout2.getId()){
			//账号登录
			userType="1";
			setModel(userType);
		}else if(v.getId()==btn_login.getId()){
			//登录
			userName=edit_userName.getText().toString();
			passWord=edit_pass.getText().toString();
			
			// Only exactly empty strings are rejected; the fields are not trimmed, so a lone space
			// passes this check.
			if("".equals(userName)||"".equals(passWord))
			{
				showDialog("登录信息不能为空！");
				return;
			}
			
			// The query is built by plain concatenation, and the same password text is later
			// searched for by loginAction to mask the log.
			String requestURL = MyApplication.LOGIN + "?" + "user=" + userName
					+ "&password=" + passWord + "&deviceid=" + getAndroidId()
					+ "&os=android" + "&osver=" + getRelease() + "&model="
					+ getModel() + "&pushid=" + MyApplication.CHANNELID;
			
			if("2".equals(userType)){
				//手机号登录时附带验证码参数
				requestURL += "&registercode=" + edit_pass.getText().toString();
			}
			
			loginAction(requestURL);
		}else if(v.getId()==btn_getCode.getId()){
			//获取验证码
			getCode(edit_userName.getText().toString().trim());
		}else if(v.getId()==R.id.tvBack){
			finish();
		}
	}
	
	/**
	 * Seconds left in the code countdown; the handler decrements it once per tick and resets it to
	 * 59 when it reaches 0.
	 */
	private int count=59;
	
	/**
	 * The trimmed field text is appended to the address, which is passed through
	 * MyApplication.toServer before the request is created.
	 */
	private void getCode(String userName){
		String urlCode=MyApplication.toServer("http://203.0.113.10:8080/public/app/sendVFCode.action?userName="+userName);
		
		new StringRequestUtil(this, urlCode, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.d("LoginActivity2", "====验证码返回:"+response);
				String errorMsg="获取验证码失败";
				if("0".equals(StringUtil.judgeJson(response))){
				}else{
					JSONObject body;
					try {
						body = new JSONObject(response);
						String success=body.optString("success");
						
						// A non-empty msg from the server replaces the default failure text used
						// when success is not "true".
						if(!TextUtils.isEmpty(body.optString("msg"))){
							errorMsg=body.optString("msg");
						}
						if("true".equals(success)){
							// Message 0 starts the countdown; after that the handler reposts it to
							// itself.
							handler.sendEmptyMessage(0);
						}
						else
							toast(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
						toast(errorMsg);
					}
				}

			}
		});
		
	}
	
	/**
	 * Starting from 59, the first tick shows "59S" and leaves 58. The tick that shows "1S" leaves
	 * 0, so one second later the button is re-enabled with the retry text and count returns to 59.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (count > 0)// 当还没到最后时候
				{
					btn_getCode.setEnabled(false);
					String time = (count--) + "S";
					btn_getCode.setText(time);
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					count = 59;
					btn_getCode.setEnabled(true);
					btn_getCode.setText("重新获取");
				}
				break;
			}

		};
	};
	
	@Override
	protected void onDestroy() {
		// Removing every pending message stops delayed countdown ticks from reaching btn_getCode
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void loginAction(final String url){
		// 日志中隐去密码
		LogUtil.d("LogActivity2", "====登录url:"+url.replace(passWord, "******"));
		new StringRequestUtil(this, url, new Response.Listener<String>() {
			@SuppressLint("NewApi") 
			@Override
			public void onResponse(String response) {
				LogUtil.d("login", response);
				LoginModel bean = (LoginModel)AnalyseJsonUtil.AnalyseJson(url, response, LoginActivity2.this,
						"LoginModel");
				
				// A null parse result ends the callback without any message.
				if (bean == null)
					return;
				// Each listed authenticated code maps to one toast; any other non-empty value, for
				// example "1", is treated as success.
				if (bean.authenticated == null
						|| "".equals(bean.authenticated))
				{
					toast("用户信息返回错误");
				} else if ("0".equals(bean.authenticated))
				{
					toast("用户名与密码不匹配");
				} else if ("3".equals(bean.authenticated))
				{
					toast("短信验证码验证失败");
				} else if ("4".equals(bean.authenticated))
				{
					toast("用户手机不存在");
				} else if ("5".equals(bean.authenticated))
				{
					toast("重复用户名");
				} else if ("6".equals(bean.authenticated))
				{
					toast("密码过于简单");
				} else if ("-1".equals(bean.authenticated))
				{
					toast("该设备被禁用");
				} else if ("8".equals(bean.authenticated))
				{
					toast("此用户已被禁用");
				} else
				{
					saveUserNameAndPassWord("userName", userName);
					saveUserNameAndPassWord("passWord", passWord);
					saveUserInfo(bean.user);
					if(bean.support!=null)
					saveHelperInfo(bean.support);
					
					// ChatService is started only when CONFIGZWTCODE equals 10000, with
					// MyApplication.getId() passed as the userName extra.
					if(MyApplication.CONFIGZWTCODE==10000)
					{
						Intent intent = new Intent(LoginActivity2.this, ChatService.class);
						intent.putExtra("userName", MyApplication.getId());
						startService(intent);
					}
					
					// Result code 250 is set before finish so that an activity that started this
					// one for a result receives it.
					setResult(250);
					finish();
				}
			}
		});
	}
}
