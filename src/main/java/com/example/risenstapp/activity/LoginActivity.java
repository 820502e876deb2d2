/*
 * Runs a login screen. It binds views from one of two layouts and prefills any saved credentials.
 * On the login button it builds a GET URL carrying user, password, device and push-channel
 * parameters, sends it through StringRequestUtil, and branches on the response's authenticated
 * code. The login button is disabled and greyed on click; validation failures, responses, a failed
 * time check and a "com.login" broadcast restore the background captured at setup. A one-second
 * Timer counts secondsLeft down and posts each value to handler, which relabels btnSendCode on the
 * main thread. On success it saves the user data, starts HomePageActivity and optional services,
 * and finishes.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.service.PollingService;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.MobileInfoUtils;
import com.example.risenstapp.view.HeadBar;
import com.lorvinia.TCComActivity;
import com.lorvinia.service.ChatService;
import com.tencent.stat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends CommonActivitySupport {
	EditText edtUserName;
	EditText edtPassword;
	Button btnLogin;
	/**显示隐藏密码*/
	Button btnSH;
	/**
	 * True while the password is shown as plain text; onClick flips it together with the btnSH
	 * icon and the transformation method.
	 */
	boolean isPasswordSH = false;
	private TextView tv_register;
	View vfxg;
	ImageView ivUserName;
	ImageView ivCode;
	private RelativeLayout layout_code;
	EditText edtCode;
	TextView tvVersionName;
	CheckBox cbPassword;
	RelativeLayout rlContent;
	Button btnSendCode;

	/**
	 * Recreated by codeTimer and cancelled there, by handler when the count reaches zero, and in
	 * onDestroy.
	 */
	Timer timer;
	/**
	 * Decremented on the Timer thread once per second and sent as msg.what; only handler puts it
	 * back to 60, when the count reaches zero.
	 */
	int secondsLeft = 60;
	/**
	 * Built with no Looper argument, so it dispatches on the thread that creates the activity; the
	 * TimerTask posts here rather than touching btnSendCode from its own thread.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// A value of zero or less means the countdown is over: the button is re-enabled,
			// relabelled for resending, the counter reset and the timer stopped. From 60, the
			// ticks send 59, 58 … 0, so this runs on the 60th tick.
			if (msg.what <= 0) {
				if(MyApplication.CONFIGCODE == 10000){
					btnSendCode.setTextColor(getResources().getColor(
							R.color.txtheadcolor));
				}else{
					btnSendCode.setTextColor(getResources().getColor(
							R.color.useritemtxtcolor));
				}
				btnSendCode.setEnabled(true);
				btnSendCode.setText("重新发送");
				secondsLeft = 60;
				if (timer != null) {
					timer.cancel();
				}
			} else {
				// Still counting: the button stays disabled and shows the remaining seconds, e.g.
				// 59 gives "(59s)".
				btnSendCode.setEnabled(false);
				btnSendCode.setText("重新发送(" + msg.what + "s)");
				btnSendCode.setTextColor(getResources().getColor(
						R.color.bg_fgx));
			}
		};
	};
	boolean isgoaway = false;

	/**
	 * Original btnLogin background when it is a ColorDrawable; used for restoring only while
	 * drawable is null.
	 */
	private int loginButtonColor;
	/**
	 * Non-null only when btnLogin's background was not a ColorDrawable; restore paths then call
	 * setBackground with it instead of setBackgroundColor.
	 */
	private Drawable drawable = null;

	RelativeLayout rl_root;
	private String url = "";
	/**
	 * Accumulated vertical scroll of rl_root, set by the global-layout listener and never below 0.
	 */
	private int scrollToPosition = 0;// 应滑动的距离
	/**
	 * Shared by the self-start reminder and the simple-password dialog; their click listeners
	 * dismiss through this field, so they act on whichever dialog was assigned last.
	 */
	private DialogUtil dialogUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.trackCustomKVEvent(this, "LoginActivity", null);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		// CONFIGCODE 10001 uses activity_login, every other value uses view_login; the views
		// looked up below may be absent from one of them.
		if (MyApplication.CONFIGCODE == 10001) {
			setContentView(R.layout.activity_login);
		} else {
			setContentView(R.layout.view_login);
		}
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		// Each optional lookup catches NoSuchFieldError, which is thrown when the R.id field does
		// not exist at runtime, leaving the field null; later code null-checks these fields before
		// use.
		try {
			cbPassword = (CheckBox) findViewById(R.id.cbPassword);
		} catch (NoSuchFieldError e) {
		}
		try {
			btnSH = (Button) findViewById(R.id.btnSH);
		} catch (NoSuchFieldError e) {
		}
		try {
			ivUserName = (ImageView) findViewById(R.id.ivUserName);
		} catch (NoSuchFieldError e) {
		}
		try {
			ivCode = (ImageView) findViewById(R.id.ivCode);
		} catch (NoSuchFieldError e) {
		}
		try {
			layout_code = (RelativeLayout) findViewById(R.id.layout_code);
		} catch (NoSuchFieldError e) {
		}
		try {
			btnSendCode = (Button) findViewById(R.id.btnSendCode);
		} catch (NoSuchFieldError e) {
		}
		try {
			edtCode = (EditText) findViewById(R.id.edtCode);
		} catch (NoSuchFieldError e) {
		}
		try {
			tv_register = (TextView) findViewById(R.id.tv_register);
			if (tv_register != null) {
				tv_register.setOnClickListener(this);
			}
		} catch (NoSuchFieldError e) {
		}
		if (btnSendCode != null) {
			btnSendCode.setOnClickListener(this);
		}
		if (btnSH != null) {
			btnSH.setOnClickListener(this);
		}
		// Only for CONFIGCODE 10033: a red head bar whose clicks come back to this activity's
		// onClick.
		if (MyApplication.CONFIGCODE == 10033) {
			final HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
			headBar.setBackground(getResources()
                    .getColor(R.color.red));
			headBar.setTitle("登录");
			headBar.setTitleTextColor(getResources()
                    .getColor(R.color.white));
			headBar.setBackIsHide(false);
			headBar.setLeftText("", R.mipmap.icon_white_back);
			headBar.setHeadBarOnclick(this);
		}

		vfxg = findViewById(R.id.vfxg);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);



		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		if (tvVersionName != null) {
			/* 版本号 */
			tvVersionName.setText("当前版本号:V " + getCurrentVersion());
		}

		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);

		// Keeps btnLogin above the soft keyboard by scrolling rl_root.
		autoScrollView(rl_root,btnLogin);

		// With the checkbox, both fields are restored only when "isSaveUserInfo" is "true"
		// (case-insensitive). For 10006 and 10048 the user name is still restored when it is not.
		// Without the checkbox, the user name is always restored and the password is too, except
		// for 10010 and 10036.
		if (MyApplication.isShowPassword) {
			if (cbPassword != null) {
				if ("true".equals(getUserInfo("isSaveUserInfo").toLowerCase())) {
					cbPassword.setChecked(true);
					edtUserName.setText(getUserInfo("userName"));
					edtPassword.setText(getUserInfo("passWord"));
				} else {
					if (MyApplication.CONFIGCODE == 10006 || MyApplication.CONFIGCODE == 10048) {
						edtUserName.setText(getUserInfo("userName"));
					}
					cbPassword.setChecked(false);
				}
			} else {
				edtUserName.setText(getUserInfo("userName"));
				if(MyApplication.CONFIGCODE != 10010 && MyApplication.CONFIGCODE !=10036){
					edtPassword.setText(getUserInfo("passWord"));
				}
			}

		}
		// The "error" extra reopens the screen in code-entry mode with the saved credentials and a
		// running countdown, but only when the layout has both edtCode and btnSendCode.
		if (getIntent().getBooleanExtra("error", false) && edtCode!=null&&btnSendCode!=null) {
			edtUserName.setText(getUserInfo("userName"));
			edtPassword.setText(getUserInfo("passWord"));
			if (layout_code != null) {
				layout_code.setVisibility(View.VISIBLE);
			}
			if (edtCode != null) {
				edtCode.setVisibility(View.VISIBLE);
			}
			if (vfxg != null) {
				vfxg.setVisibility(View.VISIBLE);
			}
			// ivCode is made visible only when ivUserName also exists in the layout.
			if (ivCode != null && ivUserName != null) {
				ivCode.setVisibility(View.VISIBLE);
			}
			if (btnSendCode != null) {
				btnSendCode.setVisibility(View.VISIBLE);
				btnSendCode.setEnabled(false);
			}
			codeTimer();
		}
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);

		// Captured before any click greys the button. Casting a non-color background such as a
		// shape or selector throws ClassCastException, so the Drawable itself is kept instead.
		Drawable background = btnLogin.getBackground();
		try {
			ColorDrawable colorDrawable = (ColorDrawable)background;
			loginButtonColor = colorDrawable.getColor();
		}catch (ClassCastException e){
			drawable = btnLogin.getBackground();
		}

		// 提醒设置自启动
		selfStartRemind();
	}

	/**
	 * 设置布局根视图的自适应滑动
	 * 当输入框弹出键盘时 应该将当前布局上移
	 * @param root 布局根视图
	 * @param scrollToView 要显示的控件
	 */
	private void autoScrollView(final View root, final View scrollToView) {

		// Fires on every layout pass of root, including when the keyboard opens or closes.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
				// 若不可视区域高度大于150，则键盘显示(具体数值因设备而定)
				if (rootInvisibleHeight > 150) {
					// 获取scrollToView在窗体的坐标
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// 计算root滚动高度，使scrollToView在可见区域的底部
					int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
					scrollToPosition = scrollToPosition + srollHeight;
				} else {
					// 键盘隐藏
					scrollToPosition =0;
				}
				LogUtil.e("LoginActivity","滑动距离:"+scrollToPosition);
				// A button already above the keyboard gives a negative delta; clamping keeps root
				// from scrolling above its top.
				if(scrollToPosition < 0){
					scrollToPosition = 0;
				}
				root.scrollTo(0, scrollToPosition);
			}
		});
	}

	private void selfStartRemind() {
		// Shown at most once: the flag is stored before the dialog opens and is only checked while
		// badgeStart is set. Confirming opens the device's auto-start settings through
		// MobileInfoUtils.
		if (!MyApplication.getSelfStartRemind() && MyApplication.badgeStart) {
			MyApplication.setSelfStartRemind(true);
			dialogUtil = new DialogUtil(this);
			dialogUtil.setCanceledOnTouchOutside(false);
			dialogUtil.setOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogUtil.dismiss();
					new MobileInfoUtils().jumpStartInterface(LoginActivity.this);
				}
			});

			dialogUtil.viewInfo(R.layout.dialog_cancel, "消息提醒需要设置自启动，是否设置？",
					true, 0, true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isgoaway = true;
		// Stops the TimerTask so it no longer posts countdown messages after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		try {
			// The receiver is registered only inside submitLogin. If login was never submitted,
			// this throws IllegalArgumentException, which is swallowed.
			unregisterReceiver(loginBroadcase);
		} catch (IllegalArgumentException e) {
		}
	}

    @SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void submitLogin(boolean sendingCode) {
		String userName = edtUserName.getText().toString().trim();
		String passWord = edtPassword.getText().toString().trim();
		// CONFIGCODE 1000 skips the server completely: it stores the credentials with id "cs" and
		// goes straight to the home page.
		if (MyApplication.CONFIGCODE == 1000) {// 内部单独处理
			saveUserNameAndPassWord("userName", edtUserName.getText()
					.toString().trim());
			saveUserNameAndPassWord("passWord", passWord);
			saveUserNameAndPassWord("id", "cs");
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.putExtra("RSUIViewVD_ID",
					getIntent().getStringExtra("RSUIViewVD_ID"));
			startActivity(intent);
			finish();
			return;
		}

		// Each validation failure re-enables the button and restores its background, since onClick
		// disabled and greyed it. An empty password is accepted for CONFIGCODE 10036.
		if ("".equals(userName)) {
			toast("请输入用户名");
			btnLogin.setEnabled(true);
			if(drawable == null){
				btnLogin.setBackgroundColor(loginButtonColor);
			}else{
				btnLogin.setBackground(drawable);
			}
			return;
		}
		if ("".equals(passWord) && MyApplication.CONFIGCODE != 10036) {
			toast("请输入密码");
			btnLogin.setEnabled(true);
			if(drawable == null){
				btnLogin.setBackgroundColor(loginButtonColor);
			}else{
				btnLogin.setBackground(drawable);
			}

			return;
		}
		if (edtCode != null) {
			if (edtCode.getVisibility() == View.VISIBLE) {
				if ("".equals(edtCode.getText().toString()) && !sendingCode) {
					toast("请输入验证码");
					btnLogin.setEnabled(true);
					if(drawable == null){
						btnLogin.setBackgroundColor(loginButtonColor);
					}else{
						btnLogin.setBackground(drawable);
					}

					return;
				}
			}
		}
		// 这几个版本的登录地址已带参数，用&拼接，其余版本用?
		if (MyApplication.CONFIGCODE == 10005 || MyApplication.CONFIGCODE == 10017 || MyApplication.CONFIGCODE == 10018) {
			this.url = MyApplication.LOGIN + "&user=" + userName + "&password="
					+ passWord + "&deviceid=" + getAndroidId()
					+ "&os=android&osver=" + getRelease() + "&model="
					+ getModel() + "&pushid=" + MyApplication.CHANNELID;
		} else {
			this.url = MyApplication.LOGIN + "?user=" + userName + "&password="
					+ passWord + "&deviceid=" + getAndroidId()
					+ "&os=android&osver=" + getRelease() + "&model="
					+ getModel() + "&pushid=" + MyApplication.CHANNELID;
		}
		// The code is sent only when its field is visible, non-empty and this is not a resend.
		if (edtCode != null) {
			if (edtCode.getVisibility() == View.VISIBLE
					&& !"".equals(edtCode.getText().toString())
					&& !sendingCode) {
				this.url += "&registercode=" + edtCode.getText().toString()
						+ "&";
			}
		}
		// Models containing any of these prefixes are treated as Huawei whatever getBrand returns.
		// The brand then picks pushchannel. Example: "EVA-AL10" matches "EVA-", so the URL gets
		// "&pushchannel=huawei". A brand that is neither Xiaomi nor Huawei/Honor gets baidu.
		String model = getModel();
		String brand;
		if (model.contains("ALE-") || model.contains("ATH-")
				|| model.contains("BLN-") || model.contains("BTV-")
				|| model.contains("VIE-") || model.contains("H60-")
				|| model.contains("KIW-") || model.contains("KNT-")
				|| model.contains("MHA-") || model.contains("PE-")
				|| model.contains("PLK-") || model.contains("FRD-")
				|| model.contains("CUN-") || model.contains("DIG-")
				|| model.contains("EVA-") || model.contains("NXT-")) {
			brand = "Huawei";
		} else {
			brand = getBrand();
		}
		if (brand.contains("Xiaomi")) {
			this.url += "&pushchannel=xiaomi";
		} else if (brand.contains("Huawei") || brand.contains("Honor")
				|| brand.toLowerCase().contains("huawei")) {
			this.url += "&pushchannel=huawei";
		} else {
			this.url += "&pushchannel=baidu";
		}
		this.url += "&appVersion=" + getCurrentVersion();

		// 日志中隐藏密码
		String logUrl = this.url.replace("&password=" + passWord + "&", "&password=***&");
		Log.e("- -", "loginurl: " + logUrl);
		// Registered lazily and only once, on the first submit; onDestroy unregisters it.
		if (loginBroadcase == null) {
			loginBroadcase = new LoginBroadcast();
			IntentFilter intentFilter = new IntentFilter("com.login");
			registerReceiver(loginBroadcase, intentFilter);
		}
		LogUtil.d("login", "登录url=" + logUrl);
		new StringRequestUtil(this, this.url, new Response.Listener<String>() {
			@Override
			@SuppressLint("NewApi")
			public void onResponse(String response) {
				// The button is restored before parsing, so it is usable again whatever the
				// response holds; a null model returns silently.
				btnLogin.setEnabled(true);
				if(drawable == null){
					btnLogin.setBackgroundColor(loginButtonColor);
				}else{
					btnLogin.setBackground(drawable);
				}
				LogUtil.d("login", response);
				LoginModel model = (LoginModel) analyseJsonUtil.AnalyseJson(url, response, LoginActivity.this, "LoginModel");
				if(model == null){
					return;
				}
				// authenticated codes: "0" wrong credentials, "2" code sent (show the code row and
				// start the countdown), "3" code rejected, "4" no phone, "5" duplicate name, "6"
				// simple password, "7" invited user, "-1" device disabled, "8" user disabled. Any
				// other non-empty value counts as success.
				if (model.authenticated == null || "".equals(model.authenticated)) {
					toast("用户信息返回错误");
				} else {
					if ("0".equals(model.authenticated)) {
						toast("用户名与密码不匹配");
					} else
					if ("2".equals(model.authenticated)) {
						if (layout_code != null) {
							layout_code.setVisibility(View.VISIBLE);
						}
						if (edtCode != null) {
							edtCode.setVisibility(View.VISIBLE);
						}
						if (vfxg != null) {
							vfxg.setVisibility(View.VISIBLE);
						}
						if (ivCode != null && ivUserName != null) {
							ivCode.setVisibility(View.VISIBLE);
						}
						if (btnSendCode != null) {
							btnSendCode.setVisibility(View.VISIBLE);
							btnSendCode.setEnabled(false);
						}
						codeTimer();
						toast("验证码已发送,请输入验证码");
					} else
					if ("3".equals(model.authenticated)) {
						toast("短信验证码验证失败");
					} else
					if ("4".equals(model.authenticated)) {
						toast("用户手机不存在");
					} else
					if ("5".equals(model.authenticated)) {
						toast("重复用户名");
					} else
					if("6".equals(model.authenticated)){//简单密码,提示修改密码
						// The user is saved as logged in, but this activity stays open. Confirming
						// the dialog opens ChangePasswordActivity with startType 1.
						MyApplication.removeCaching();
						saveUserInfo(model.user);
						dialogUtil = new DialogUtil(LoginActivity.this);
						dialogUtil.setCanceledOnTouchOutside(false);
						dialogUtil.setOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogUtil.dismiss();
								Intent intent = new Intent(LoginActivity.this,ChangePasswordActivity.class);
								intent.putExtra("startType",1);
								startActivity(intent);
							}
						});

						dialogUtil.viewInfo(R.layout.dialog_cancel, "您的密码属于简易密码，请修改密码!",
								true, 0, true);
					}else
					if("7".equals(model.authenticated)){//邀请用户
						Intent intent2 = new Intent(LoginActivity.this, RegisterActivity.class);
						// The user name is passed on as phoneNumber only when isPhone accepts it.
						if (isPhone(userName)) {
							intent2.putExtra("phoneNumber", userName);
						}
						startActivity(intent2);
					}else
					if("-1".equals(model.authenticated)){//设备被禁用
						toast("该设备被禁用");
					}else
					if("8".equals(model.authenticated)){//用户被禁用
						toast("此用户已被禁用");
					}else {
						// Success: the cache is cleared and "loginsuccess" broadcast, then
						// credentials, user and helper info are stored before the application
						// re-reads its preference copies.
						MyApplication.removeCaching();

						Intent intent = new Intent();
						intent.setAction("loginsuccess");
						sendBroadcast(intent);
						if (cbPassword != null) {
							saveUserNameAndPassWord("isSaveUserInfo",
									String.valueOf(cbPassword.isChecked()));
						}
						saveUserNameAndPassWord("userName", edtUserName
								.getText().toString().trim());
						saveUserNameAndPassWord("passWord", passWord);
						saveUserInfo(model.user);
						if (model.support != null) {
							saveHelperInfo(model.support);
						}
						((MyApplication) getApplication())
								.resetPreferencesUserInfo();
						((MyApplication) getApplication())
								.resetPreferencesHelperInfo();
						// Only CONFIGCODE 10001 uploads device info here and, further down, starts
						// PollingService.
						if(MyApplication.CONFIGCODE == 10001){//登录后上传一次手机信息
							uploadPhoneInfo();
						}

						if (!TextUtils.isEmpty(MyApplication.loginSuccessSmsUrl)) {
							sendSms();
						}
						// The chat service gets the id from MyApplication.getId, which is read
						// after saveUserInfo.
						if (MyApplication.CONFIGZWTCODE == 10000) {
							Intent intentZWT = new Intent(LoginActivity.this,
									ChatService.class);
							intentZWT.putExtra("userName", MyApplication.getId());
							startService(intentZWT);
						}
						preferences.edit().putBoolean("FIRST", false).commit();
						Intent intentHome = new Intent(LoginActivity.this,
								HomePageActivity.class);
						// 从注册、设置密码等处进入登录时没有首页配置, 用启动时缓存的首页配置
						intentHome.putExtra("RSUIViewVD_ID", getIntent().hasExtra("RSUIViewVD_ID")
								? getIntent().getStringExtra("RSUIViewVD_ID") : getRsViewVD(getRsViewVD("IndexRsViewVD_ID")));
						startActivity(intentHome);
						MyApplication.isrun = true;
						/*启动轮询服务*/
						if(MyApplication.CONFIGCODE == 10001){
							Intent intent2 = new Intent(LoginActivity.this,PollingService.class);
							startService(intent2);
						}
						// Both login flags are set before finish, after HomePageActivity has been
						// started.
						Constants.isLogin = true;
						LoginActivity.this.finish();
					}
				}
			}
		});
		StatService.trackCustomKVEvent(this, "Login", null);
	}

	private void confirmTime(){
		// Runs before login when TIME_CONFIRM_URL is set.
		new StringRequestUtil(this, MyApplication.TIME_CONFIRM_URL,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.has("result")){
						// Only a result of exactly "true" proceeds; it returns before the restore
						// below, since submitLogin restores the button itself.
						if("true".equals(jsonObject.get("result").toString())){
							submitLogin(false);
							return;
						}else{
							if(jsonObject.has("msg")){
								toast(jsonObject.get("msg").toString());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached on a false result, a missing "result" key or unparseable JSON, so the
				// button never stays greyed in those cases.
				btnLogin.setEnabled(true);
				if(drawable == null){
					btnLogin.setBackgroundColor(loginButtonColor);
				}else{
					btnLogin.setBackground(drawable);
				}
			}
		});
	}

	private void sendSms() {
		// The query is appended directly, so loginSuccessSmsUrl must already end with "?" or "&".
		// The response is only logged.
		String smsUrl = MyApplication.loginSuccessSmsUrl + "strMap.cractName=" +MyApplication.getName()
				+ "&strMap.cractUuid=" + MyApplication.getUuid() + "&strMap.sourceType" +
				"=mobile";
		LogUtil.d(LoginActivity.class.getSimpleName(),"发送短信url==="+smsUrl);
		new StringRequestUtil(this, smsUrl,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.d(LoginActivity.class.getSimpleName(),"发送短信response==="+response);

			}
		});
	}

	protected void uploadPhoneInfo() {
		String url = "";
		String encodedModel = "";
		try {
			// Only the model is URL-encoded as UTF-8; if the encoding call throws, an empty model
			// is sent.
			encodedModel = URLEncoder.encode(getModel(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			// expand1 carries the versionName of the package named by CONFIGPACKGE.
			url = MyApplication.GONGSHUSHENMEGUI
					+ "?oamlCauuid="
					+ MyApplication.getUuid()
					+ "&oamlPhone="
					+ encodedModel
					+ "&oamlIdcode=android-"
					+ getAndroidId()
					+ "&expand1="
					+ getPackageManager().getPackageInfo(
							MyApplication.CONFIGPACKGE, 0).versionName
					+ "&expand2=";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new StringRequestUtil(this, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogUtil.d("login", "===sendsomething");
			}
		});
	}

	/**
	 * Lets another component end the greyed, disabled state of the login button by broadcasting
	 * "com.login".
	 */
	private class LoginBroadcast extends TCComActivity.Broadcast {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if ("com.login".equals(intent.getAction())) {
				btnLogin.setEnabled(true);
				if(drawable == null){
					btnLogin.setBackgroundColor(loginButtonColor);
				}else{
					btnLogin.setBackground(drawable);
				}

			}
		}
	}

	private LoginBroadcast loginBroadcase;

	@Override
	public void onBackPressed() {
		// CONFIGCODE 10033 closes directly, matching its head-bar back button; the others go
		// through exitBy2Click.
		if (MyApplication.CONFIGCODE == 10033) {
			finish();
		}else{
			exitBy2Click();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnLogin) {
			// Disabled and greyed until a response, a validation failure, a failed time check or a
			// "com.login" broadcast restores it.
			btnLogin.setEnabled(false);
			btnLogin.setBackgroundColor(Color.parseColor("#BFBFBF"));
			if(!TextUtils.isEmpty(MyApplication.TIME_CONFIRM_URL)){
				confirmTime();
			}else {
				submitLogin(false);
			}
		} else if (v.getId() == R.id.tvBack) {
			finish();
		} else if(v.getId() == R.id.btnSH){
			if(isPasswordSH){
				btnSH.setBackgroundResource(R.mipmap.icon_passwordhidd);
				edtPassword.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
				isPasswordSH = false;
			}else{
				btnSH.setBackgroundResource(R.mipmap.icon_passwordshow);
				edtPassword.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
				isPasswordSH = true;
			}
		} else if (v.getId() == R.id.btnSendCode) {
			// The countdown restarts before resending, so btnSendCode is disabled again right
			// away.
			codeTimer();
			submitLogin(true);
		} else if (v.getId() == R.id.tv_register) {//忘记密码
			Intent intent = new Intent(this,ForgetPasswordActivity.class);
			if (!"".equals(edtUserName.getText().toString().trim())) {
				// Pre-fills the forgot-password screen only when the typed name passes isPhone.
				if(isPhone(edtUserName.getText().toString().trim())){//如果是手机号
					intent.putExtra("phoneNumber", edtUserName.getText().toString().trim());
				}
			}
			startActivity(intent);
		}
	}

	private void codeTimer() {
		// Cancelling first keeps a single timer counting, even when codeTimer is called again
		// mid-count.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first tick runs after 10 ms, then every 1000 ms. secondsLeft is not reset here, so a
		// restart continues from its current value.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				secondsLeft--;
				handler.sendEmptyMessage(secondsLeft);
			}
		}, 10, 1000);
	}
}
