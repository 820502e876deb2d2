/*
 * Drives a login screen that checks the entered credentials, sends them as query parameters in a
 * login request and branches on the server's authenticated code. Most codes only show a message.
 * Code 2 reveals a verification-code field and starts a 60-second resend countdown. Success stores
 * the credentials and user data. The code then either looks up the index view id at once or first
 * opens a VPN connection whose success callback does the same lookup. getIndexViewId and
 * getConfigInfo then find, cache and pass the home configuration to HomePageActivity. The login
 * button stays disabled while a request is pending.
 */
package com.example.risenstapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.listener.VpnCallResultListener;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.network.StringRequestUtil;
import com.example.risenstapp.util.AnalyseJsonUtil;
import com.example.risenstapp.util.Constants;
import com.example.risenstapp.vpn.SangForVpn;
import com.lorvinia.TCComActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements VpnCallResultListener so the VPN helper can call vpnResultSuccess once it has
 * connected.
 */
public class LoginForVpnActivity extends CommonActivitySupport implements VpnCallResultListener {

    RelativeLayout rlContent;
	Button btnLogin;
	Button btnSendCode;
	EditText edtUserName;
	EditText edtPassword;
	EditText edtCode;
	ImageView ivUserName;
	ImageView ivCode;
	View vfxg;
	Button btnSH;
	TextView tvVersionName;
	private TextView tv_register;
	CheckBox cbPassword;

	/**
	 * True while the password is shown as plain text; btnSH flips it together with the field's
	 * transformation method and icon.
	 */
	boolean isPasswordSH = false;
	/**
	 * Countdown for the resend button: a background timer lowers secondsLeft once a second, and
	 * the handler puts it back to 60 when it reaches zero.
	 */
	Timer timer;
	int secondsLeft = 60;
	/**
	 * Saved original login button background. A plain colour goes into loginButtonColor; any other
	 * background leaves drawable non-null, and that choice decides which restore path later calls
	 * use.
	 */
	private Drawable drawable = null;
	private int loginButtonColor;
	/**
	 * Kept as a field because the response listener passes the last built URL to the JSON parser.
	 */
	private String url = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUpViewAndData(Bundle savedInstanceState) {
		super.setUpViewAndData(savedInstanceState);
		setContentView(R.layout.view_login);
		initView();
		initData();
	}

	private void initView() {
		// Each optional view is looked up in its own try block that catches NoSuchFieldError, so a
		// missing id leaves the field null; later uses check for null.
		try {
			cbPassword = (CheckBox)findViewById(R.id.cbPassword);

		} catch (NoSuchFieldError e) {
		}
		try {
			btnSH = (Button)findViewById(R.id.btnSH);

		} catch (NoSuchFieldError e) {
		}
		try {
			ivUserName = (ImageView)findViewById(R.id.ivUserName);

		} catch (NoSuchFieldError e) {
		}
		try {
			ivCode = (ImageView)findViewById(R.id.ivCode);

		} catch (NoSuchFieldError e) {
		}
		try {
			btnSendCode = (Button)findViewById(R.id.btnSendCode);

		} catch (NoSuchFieldError e) {
		}
		try{
			edtCode = (EditText)findViewById(R.id.edtCode);
		}catch (NoSuchFieldError e){}

		try {
			tv_register = (TextView)findViewById(R.id.tv_register);
			if (tv_register != null){
				tv_register.setOnClickListener(this);
			}
		} catch (NoSuchFieldError e){

		}

		if (btnSendCode != null){
			btnSendCode.setOnClickListener(this);
		}

		if (btnSH != null){
			btnSH.setOnClickListener(this);
		}
		vfxg = findViewById(R.id.vfxg);
		edtUserName = (EditText)findViewById(R.id.edtUserName);
		edtPassword = (EditText)findViewById(R.id.edtPassword);
		tvVersionName = (TextView)findViewById(R.id.tvVersionName);
		if (tvVersionName != null) {
			tvVersionName.setText("当前版本号:V " + getCurrentVersion());
		}

		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		// Prefilling depends on flags. With the checkbox, saved values are filled only when
		// isSaveUserInfo was stored as "true" (any case); otherwise two config codes still restore
		// the user name. Without the checkbox the name is always restored, and the password is too
		// except under two config codes.
		if (MyApplication.isShowPassword){
			if (cbPassword != null){
				if ("true".equals(getUserInfo("isSaveUserInfo").toLowerCase())){
					cbPassword.setChecked(true);
					edtUserName.setText(getUserInfo("userName"));
					edtPassword.setText(getUserInfo("passWord"));
				}else {
					if (MyApplication.CONFIGCODE == 10006 || MyApplication.CONFIGCODE == 10048){
						edtUserName.setText(getUserInfo("userName"));
					}
					cbPassword.setChecked(false);
				}
			}else {
				edtUserName.setText(getUserInfo("userName"));
				if (MyApplication.CONFIGCODE != 10010 && MyApplication.CONFIGCODE != 10036) {
					edtPassword.setText(getUserInfo("passWord"));
				}
			}
		}
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		// Makes the content fill its FrameLayout parent.
		rlContent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

		// The cast fails for non-colour backgrounds; then the drawable is kept and
		// loginButtonColor stays 0.
		Drawable btnDrawable = this.btnLogin.getBackground();
		try {
			loginButtonColor = ((ColorDrawable)btnDrawable).getColor();
		} catch (ClassCastException e) {
			drawable = this.btnLogin.getBackground();
		}
	}
	private boolean isAuthVpn;
	private LoginBroadcast loginBroadcase;
	private TextView tvCode;

	/**
	 * isAuthVpn stays false unless the launching intent carries that extra.
	 */
	private void initData() {
		Intent intent = getIntent();
		if(intent.hasExtra("isAuthVpn")){
			isAuthVpn = intent.getBooleanExtra("isAuthVpn", false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The button is disabled and greyed before checking input; every early return in
		// submitLogin enables it again.
		if(v.getId() == R.id.btnLogin){
			btnLogin.setEnabled(false);
			btnLogin.setBackgroundColor(Color.parseColor("#BFBFBF"));
			submitLogin(false);
		}else if(v.getId() == R.id.btnSH){
			if (isPasswordSH) {
				btnSH
						.setBackgroundResource(R.mipmap.icon_passwordhidd);
				edtPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				isPasswordSH = false;
			} else {
				btnSH
						.setBackgroundResource(R.mipmap.icon_passwordshow);
				edtPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				isPasswordSH = true;
			}
		}else if(v.getId() == R.id.btnSendCode){
			// The countdown starts first. submitLogin then runs with isCode true, so an empty code
			// field does not block the request and no registercode is added.
			codeTimer();
			submitLogin(true);
		}else if(v.getId() == R.id.tv_register){
			Intent intent = new Intent(this,ForgetPasswordActivity.class);
			// The user name is passed on as phoneNumber only when it is non-empty and isPhone
			// accepts it.
			if (!"".equals(edtUserName.getText().toString().trim()) && isPhone(edtUserName.getText().toString().trim())){
				intent.putExtra("phoneNumber",edtUserName.getText().toString().trim());
			}
			startActivity(intent);
		}
	}

	private void submitLogin(boolean isCode){
		String userName = edtUserName.getText().toString().trim();
		String password = edtPassword.getText().toString().trim();

		if(TextUtils.isEmpty(userName)){
			toast("请输入用户名");
			btnLogin.setEnabled(true);
			if (drawable == null){
				btnLogin.setBackgroundColor(loginButtonColor);
			}else {
				btnLogin.setBackground(drawable);
			}
			return;
		}
		if(TextUtils.isEmpty(password)){
			toast("请输入密码");
			btnLogin.setEnabled(true);
			if (drawable == null){
				btnLogin.setBackgroundColor(loginButtonColor);
			}else {
				btnLogin.setBackground(drawable);
			}
			return;
		}
		if(edtCode != null){
			// Blocks only a real login, not a code request, whose code field is visible and empty.
			if (edtCode.getVisibility() == View.VISIBLE & TextUtils.isEmpty(edtCode.getText().toString().trim()) & !isCode){
				toast("请输入验证码");
				btnLogin.setEnabled(true);
				if (drawable == null){
					btnLogin.setBackgroundColor(loginButtonColor);
				}else {
					btnLogin.setBackground(drawable);
				}
				return;
			}
		}
		// Builds the login query from the credentials, Android id, OS release, model and push id.
		url = MyApplication.LOGIN+"?user="+userName+"&password="+password+"&deviceid="+getAndroidId()+"&os=android&osver="+getRelease()+"&model="+getModel()+"&pushid="+MyApplication.CHANNELID;
		if (edtCode != null){
			if (edtCode.getVisibility() == View.VISIBLE) {
				if (!isCode){
					if (!TextUtils.isEmpty(edtCode.getText().toString().trim())){
						// registercode, followed by a trailing &, is added only on a login submit
						// whose visible code field is not empty.
						url = url + "&registercode=" + edtCode.getText().toString() + "&";
					}
				}
			}
		}

		String model = getModel();
		String brand;
		// Models with any of the listed prefixes get the first brand name no matter what getBrand
		// returns; all other models use getBrand.
		if (model.contains("ALE-") || model.contains("ATH-") || model.contains("BLN-") || model.contains("BTV-") || model.contains("VIE-") || model.contains("H60-")  || model.contains("KIW-")  || model.contains("KNT-")  || model.contains("MHA-")  || model.contains("PE-")  || model.contains("PLK-")  || model.contains("FRD-")  || model.contains("CUN-") || model.contains("DIG-") || model.contains("EVA-") || model.contains("NXT-")) {
			brand = "Huawei";
		}else {
			brand = getBrand();
		}
		// The push channel is picked by a substring of the brand; any brand that matches neither
		// test falls back to the third channel.
		if (brand.contains("Xiaomi")){
			url = url+"&pushchannel=xiaomi";
		}else if (brand.contains("Huawei") || brand.contains("Honor")){
			url = url+"&pushchannel=huawei";
		}else {
			url = url+"&pushchannel=baidu";
		}
		Log.e("- -", "loginurl: " + MyApplication.LOGIN);
		// The receiver is registered once, on the first submit. If no submit happened,
		// unregisterReceiver in onDestroy throws IllegalArgumentException, which is caught there.
		if (loginBroadcase == null) {
			loginBroadcase = new LoginBroadcast();
			IntentFilter filter = new IntentFilter("com.login");
			registerReceiver(loginBroadcase, filter);
		}
		StringRequestUtil request = new StringRequestUtil(
				this, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Every response restores the button before the authenticated code is examined.
				btnLogin.setEnabled(true);
				if (drawable == null){
					btnLogin.setBackgroundColor(loginButtonColor);
				}else {
					btnLogin.setBackground(drawable);
				}
				LogUtil.d("login",response);
				LoginModel model = (LoginModel)AnalyseJsonUtil.AnalyseJson(url, response, LoginForVpnActivity.this,
						"LoginModel");
				// A null model from the parser ends handling without a message.
				if (model == null)
					return;
				if (model.authenticated == null
						|| "".equals(model.authenticated)) {
					toast("用户信息返回错误");
				} else {
					// Codes 0, 3, 4, 5, 6 and -1 only show a message. Code 2 reveals the code
					// field, separator and icon, disables resend and starts the countdown. Code 7
					// opens RegisterActivity. Any other non-empty value counts as success.
					if ("0".equals(model.authenticated)) {
						toast("用户名与密码不匹配");
					} else if ("2".equals(model.authenticated)) {
						if (edtCode != null){
							edtCode.setVisibility(View.VISIBLE);
						}
						if (vfxg != null) {
							vfxg.setVisibility(View.VISIBLE);
						}
						// ivCode is shown only when ivUserName also exists.
						if (ivCode != null && ivUserName != null) {
							ivCode.setVisibility(View.VISIBLE);
						}
						if (btnSendCode != null){
							btnSendCode.setVisibility(View.VISIBLE);
							btnSendCode.setEnabled(false);
						}
						codeTimer();
						toast("验证码已发送,请输入验证码");
					} else if ("3".equals(model.authenticated)) {
						toast("短信验证码验证失败");
					} else if ("4".equals(model.authenticated)) {
						toast("用户手机不存在");
					}  else if ("5".equals(model.authenticated)) {
						toast("重复用户名");
					}else if ("6".equals(model.authenticated)) {
						toast("密码过于简单");
					} else if ("7".equals(model.authenticated)) {//用户名密码匹配,申请用户
						Intent intent = new Intent(LoginForVpnActivity.this,RegisterActivity.class);
						if (isPhone(userName)){
							intent.putExtra("phoneNumber",userName);
						}
						startActivity(intent);
					}else if ("-1".equals(model.authenticated)) {
						toast("该设备被禁用");
					}else{
						// 去掉缓存文件
						MyApplication.removeCaching();
						// On success the checkbox state, user name, password, user and support
						// info are saved. The application then reloads the user and helper info
						// from preferences.
						if (cbPassword != null){
							saveUserNameAndPassWord("isSaveUserInfo",String.valueOf(cbPassword.isChecked()));
						}
						saveUserNameAndPassWord("userName", edtUserName
								.getText().toString().trim());
						saveUserNameAndPassWord("passWord", password);
						saveUserInfo(model.user);
						if (model.support != null){
							saveHelperInfo(model.support);
						}

						((MyApplication)getApplication()).resetPreferencesUserInfo();
						((MyApplication)getApplication()).resetPreferencesHelperInfo();

						// commit writes FIRST synchronously.
						preferences.edit().putBoolean("FIRST", false).commit();

						//登陆成功自动建立vpn连接
                        if ("".equals(MyApplication.VPN_IP)) {
                            // With an empty VPN_IP no tunnel is set up, so the index lookup runs
                            // at once.
                            getIndexViewId();
                        }else {
                            // Otherwise the VPN helper gets this activity as its listener, and the
                            // index lookup waits for vpnResultSuccess.
                            new SangForVpn(LoginForVpnActivity.this,LoginForVpnActivity.this);
                        }

						// These flags are set right after navigation starts, before the index and
						// config responses arrive.
						MyApplication.isrun = true;
						Constants.isLogin = true;
                    }
				}
			}
		});
	}

	/**
	 * Cancels any running countdown before starting a new one, so repeated taps do not stack
	 * timers. secondsLeft is not reset here, so a restart continues from the current count. The
	 * first tick comes after 10 ms and then every 1000 ms, so from 60 the first message carries
	 * 59.
	 */
	private void codeTimer(){
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				secondsLeft--;
				handler.sendEmptyMessage(secondsLeft);
			}
		}, 10, 1000);
	}

	/**
	 * Receives secondsLeft as msg.what. At 0 or below it enables resend, resets the count to 60
	 * and stops the timer; otherwise it disables the button and shows the seconds left.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg.what <= 0){
				btnSendCode.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
				btnSendCode.setEnabled(true);
				btnSendCode.setText("重新发送");
				secondsLeft = 60;
				if (timer != null) {
					timer.cancel();
				}
			}else{
				btnSendCode.setEnabled(false);
				btnSendCode.setText("重新发送(" + msg.what + "s)");
				btnSendCode.setTextColor(getResources().getColor(R.color.bg_fgx));
			}
		}
	};
	//2次点击退出
	boolean isExit = false;
	@Override
	public void exitBy2Click() {
		// The first press sets isExit for 2000 ms through a one-shot timer; a second press within
		// that window finishes the activity and ends the process.
		if (!isExit) {
			isExit = true;
			showToast("再按一次退出程序");
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			finish();
			System.exit(0);

		}

	}

	@Override
	public void onBackPressed() {
		// When isExit is already set, the default back handling runs and exitBy2Click then also
		// ends the process; otherwise only the prompt appears.
		if (isExit) {
			super.onBackPressed();
		}
		exitBy2Click();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			unregisterReceiver(loginBroadcase);
		}catch (IllegalArgumentException e){}
		// Stopping the timer keeps countdown ticks from reaching the handler after destruction.
		if (timer != null){
			timer.cancel();
		}
	}

	// 获取首页的RSUIViewVD_ID
	private void getIndexViewId() {
		// Fetches the index view id. If it differs from the stored IndexRsViewVD_ID, the config
		// cache is cleared, the new id is stored and its config is fetched. If it matches, the
		// config cached under that id goes to HomePageActivity, or is fetched when that cache is
		// empty.
		final String url = MyApplication.INDEX;
		StringRequestUtil request = new StringRequestUtil(
				LoginForVpnActivity.this, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Map<?, ?> map = (Map<?, ?>) AnalyseJsonUtil.AnalyseJson(url,
						response, LoginForVpnActivity.this, "map");
				if (map == null)
					return;
				// String.valueOf turns a missing key into the text "null" instead of throwing.
				String RSUIViewVD_ID = String.valueOf(map.get("RSUIViewVD_ID"));
				if (!getRsViewVD("IndexRsViewVD_ID").equals(RSUIViewVD_ID)){
					//删除之前的config配置文件的缓存
					MyApplication.removeConfigCaching();
					setIndexRsViewVD_ID("IndexRsViewVD_ID", RSUIViewVD_ID);
					getConfigInfo(RSUIViewVD_ID);
				}else {
					// 判断是否有缓存存在
					if ("".equals(getRsViewVD(RSUIViewVD_ID))) {
						// 获取config配置文件
						getConfigInfo(RSUIViewVD_ID);
					} else {
						Intent intent = new Intent(
								LoginForVpnActivity.this,
								HomePageActivity.class);
						intent.putExtra("RSUIViewVD_ID", getRsViewVD(RSUIViewVD_ID));
						startActivity(intent);
						finish();
					}

				}
			}
		});
	}

	/**
	 * Downloads the config for the id, caches the raw response under that id, then opens
	 * HomePageActivity with it and closes this screen.
	 */
	private void getConfigInfo(final String rsViewId){
		String  url = MyApplication.INDEXCONFIG+"?vduuid="+rsViewId;
		StringRequestUtil request = new StringRequestUtil(
				this, Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setIndexRsViewVD_ID(rsViewId, response);
				Intent intent = new Intent(
						LoginForVpnActivity.this,
						HomePageActivity.class);
				intent.putExtra("RSUIViewVD_ID", response);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Called by the VPN helper once it has connected; continues with the same index lookup used
	 * when no VPN is configured.
	 */
	@Override
	public void vpnResultSuccess() {
		getIndexViewId();
	}


	/**
	 * After the base receiver's handling, a com.login broadcast enables the login button and
	 * restores its background.
	 */
	private class LoginBroadcast extends TCComActivity.Broadcast {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if("com.login".equals(intent.getAction())){
				btnLogin.setEnabled(true);
				if (drawable == null){
					btnLogin.setBackgroundColor(loginButtonColor);
				}else {
					btnLogin.setBackground(drawable);
				}
			}
		}
	}
}
