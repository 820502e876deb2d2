/*
 * Resets a password in two requests to MyApplication.REGISTER: the code button asks for a
 * verification code, and the confirm button sends that code with the new password. Each JSON
 * reply's resultcode goes to checkInfo, which either starts the resend countdown or finishes on
 * success. REGISTERYTPE "1" hides the user name row and sends the phone number as username, while
 * an empty REGISTERYTPE makes the user name required. The countdown is a Timer thread decrementing
 * secondsLeft and posting it to a main-thread Handler that updates the button. onDestroy stops
 * both so no tick touches the views after the screen closes.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends CommonActivitySupport {
	private HeadBar head;
	private Button btn_code, btn_sure;
	private EditText edit_User,edit_phone,edit_code,edit_password1,edit_password2;
	private String user,phone,code,password1,password2;
	private Handler handler=null;
	private Timer timer=null;
	/**
	 * Shared by the timer thread, which decrements it, and the handler, which resets it to 60.
	 */
	private int secondsLeft=60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		if(timer!=null){
			// Stopping the timer first means no new ticks are queued after the pending messages
			// are cleared below.
			timer.cancel();
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.layout_forgetpassword);

		// 倒计时期间禁用验证码按钮，结束后恢复
		handler=new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				int s=msg.what;
				// Ticks send 59 down to 0 with the button disabled; the 61st tick sends -1, about
				// 60 seconds after start, and restores it.
				if (s>=0) {
					btn_code.setEnabled(false);
					btn_code.setText("重新发送("+s+"s)");
					btn_code.setBackgroundColor(getResources().getColor(R.color.gray_bg));
					btn_code.setTextColor(getResources().getColor(R.color.bg_fgx));
					
				}else{
					// Cancelling before resetting secondsLeft stops a late tick from starting another
					// countdown from 60.
					timer.cancel();
					secondsLeft=60;
					btn_code.setEnabled(true);
					btn_code.setText("验证码");
					btn_code.setBackgroundColor(Color.parseColor("#ADD8E6"));
					btn_code.setTextColor(Color.parseColor("#ffffff"));
					
				}
			}
			
		};
		head=(HeadBar)findViewById(R.id.headBar);
		edit_User=(EditText)findViewById(R.id.edit_user);
		edit_phone=(EditText)findViewById(R.id.edit_phone);
		edit_code=(EditText)findViewById(R.id.edit_code);
		edit_password1=(EditText)findViewById(R.id.edit_password);
		edit_password2=(EditText)findViewById(R.id.edit_password2);
		btn_code=(Button)findViewById(R.id.btn_code);
		btn_sure=(Button)findViewById(R.id.btn_sure);
		LinearLayout layout_user=(LinearLayout)findViewById(R.id.parent_user);
		View line_user=findViewById(R.id.line01);
		// In mode "1" the phone number doubles as the user name, so the user row and its divider
		// are hidden.
		if("1".equals(MyApplication.REGISTERYTPE)){
			layout_user.setVisibility(View.GONE);
			line_user.setVisibility(View.GONE);
		}
		head.setTitle("忘记密码");
		head.setBackIsHide(false);
		head.setLeftText("返回", 0);
		head.setHeadBarOnclick(this);
		btn_sure.setOnClickListener(this);
		btn_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		if (v.getId()==R.id.btn_code) {// 验证码
			user=edit_User.getText().toString().trim();
			phone=edit_phone.getText().toString().trim();
			// The user name is required only when REGISTERYTPE is empty.
			if("".equals(MyApplication.REGISTERYTPE)){
				if("".equals(user)){
					toast("用户名不能为空！");
					return;
				}
			}
			if("".equals(phone)){
				toast("手机号不能为空！");
				return;
			}
			String url="";
			if("1".equals(MyApplication.REGISTERYTPE)){
				// In mode "1" the phone number fills both username and mobile; the other branch
				// sends usercode empty.
				url=MyApplication.REGISTER+"username="+encodeParam(phone)+"&mobile="+encodeParam(phone);
			}else{
				url=MyApplication.REGISTER+"usercode=&username="+encodeParam(user)+"&mobile="+encodeParam(phone);
			}
			new StringRequestUtil(this, url, new Response.Listener<String>(){

				@SuppressLint("NewApi")
				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject json=new JSONObject(arg0);
						// A reply without resultcode is ignored; text that is not JSON shows the
						// generic error toast.
						if(json.has("resultcode")){
							checkInfo(json.getString("resultcode"),"1");
						}
					} catch (JSONException e) {
						e.printStackTrace();		
						toast("其它错误");
					}
				}
				
			});
		} else if (v.getId()==R.id.btn_sure) {// 确定
			user=edit_User.getText().toString().trim();
			phone=edit_phone.getText().toString().trim();
			code=edit_code.getText().toString().trim();
			password1=edit_password1.getText().toString().trim();
			password2=edit_password2.getText().toString().trim();
			if("".equals(MyApplication.REGISTERYTPE)){
				if("".equals(user)){
					toast("用户名不能为空！");
					return;
				}	
			}
			if("".equals(phone)){
				toast("手机号不能为空！");
				return;
			}
			if("".equals(code)){
				toast("验证码不能为空！");
				return;
			}
			if("".equals(password1)){
				toast("密码不能为空！");
				return;
			}
			if("".equals(password2)){
				toast("确认密码不能为空！");
				return;
			}
			// Compared after trimming, so outer spaces are ignored here and not sent.
			if(!(password1.equals(password2))){
				toast("密码不一致，请重新输入！");
				return;
			}
			String url="";
			if("1".equals(MyApplication.REGISTERYTPE)){
				url=MyApplication.REGISTER+"username="+encodeParam(phone)+"&mobile="+encodeParam(phone)+"&password="+encodeParam(password1)+"&registercode="+encodeParam(code);
			}else{
				url=MyApplication.REGISTER+"usercode=&username="+encodeParam(user)+"&mobile="+encodeParam(phone)+"&password="+encodeParam(password1)+"&registercode="+encodeParam(code);
			}
			new StringRequestUtil(this, url, new Response.Listener<String>(){

				@SuppressLint("NewApi")
				@Override
				public void onResponse(String arg0) {
					try {
						JSONObject json=new JSONObject(arg0);
						if(json.has("resultcode")){
							checkInfo(json.getString("resultcode"),"2");
						}
					} catch (JSONException e) {
						e.printStackTrace();		
						toast("其它错误");
					}
				}
				
			});
		}else if(v.getId() == R.id.tvBack){
			finish();
		}
	}
	
	/**
	 * UTF-8 is always supported by Java, so the catch should not run; spaces become "+", e.g. "a
	 * b&c" becomes "a+b%26c".
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Cancelling the old timer keeps two timers from decrementing secondsLeft together. secondsLeft is not reset
	 * here, so a repeat run continues from the current count.
	 */
	private void codeTimer(){
		if(timer!=null){
			timer.cancel();	
		}
		timer=new Timer();
		// First tick after 10 ms, then every 1000 ms, on the timer's own thread.
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				secondsLeft--;
				handler.sendEmptyMessage(secondsLeft);
			}
			
		},10,1000);
	}

	
	/**
	 * Maps the server resultcode to a toast. For "1", requestType decides whether to start the countdown
	 * ("1") or finish ("2"). Unknown codes show nothing.
	 */
	private void checkInfo(String resultCode,String requestType){
		if("0".equals(resultCode)){
			toast("重设密码失败");
		}else if("1".equals(resultCode)){
			if("1".equals(requestType)){
				codeTimer();
			}else{
				toast("重设密码成功");
				// Closes the screen only after the server confirms the reset.
				finish();
			}
		}else if("2".equals(resultCode)){
			toast("该用户不存在或用户名手机不匹配！");
		}else if("3".equals(resultCode)){
			toast("用户验证异常，存在多条记录");
		}else if("4".equals(resultCode)){
			toast("设置密码失败");
		}else if("5".equals(resultCode)){
			toast("其它错误");
		}else if("6".equals(resultCode)){
			toast("密码不能为空");
		}else if("7".equals(resultCode)){
			toast("验证码不匹配");
		}else if("8".equals(resultCode)){
			toast("验证码生成失败");
		}else if("9".equals(resultCode)){
			toast("验证码发送失败");
		}
	};

}
