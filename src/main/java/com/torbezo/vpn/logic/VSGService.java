/*
 * Static entry point that starts, shares and ends VPN gateway sessions by sending intents to
 * CharonVpnService, and that reports state changes to registered listeners. authStart checks the
 * caller's Bundle for the keys that the chosen auth type needs and forwards it. sharedLogin and
 * logout scan other packages that run a service with the Charon class name, binding to each in
 * turn through IAuthInfo to ask whether it is already authenticated. The scan's position, package
 * lists, contexts and callback are static fields shared by GetSharedAuthInfoConnection,
 * checkServiceLoop and backgroundUpdatesharedState, so a new scan resets the one in progress.
 */
package com.torbezo.vpn.logic;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torbezo.vpn.certinstaller.CredentialHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VSGService {
	static final String TAG = "VSG";
	
	/**
	 * Upper bound passed to ActivityManager.getRunningServices when collecting candidate packages
	 * for sharedLogin and logout.
	 */
	private static final int MAX_RUNNING_SERVICE_NUM = 1000;
	/*
	 * 表示当前狀態(SDK)
	 */
	private static int sState = AuthState.STATE_DISABLED;

	/**
	 * Application context saved by sharedLogin; used to bind candidates and to start
	 * CharonVpnService for a shared login.
	 */
	private static Context sStartServiceContext;
	/**
	 * Application context saved by the public logout; logout(boolean) needs it to be set before it
	 * runs.
	 */
	private static Context sLogoutServiceContext;

	/**
	 * Created during class initialisation, so it posts to the Looper of the thread that first
	 * loads this class; listener and shared-login callbacks run on that thread.
	 */
	private static Handler sHandler = new Handler();

	/**
	 * A plain list: registering the same listener twice means it is called twice per change, and
	 * each unregister removes one occurrence.
	 */
	private static ArrayList<StateListener> sStateListeners = new ArrayList<StateListener>();

	/**
	 * Set by sharedLogin after its parameter checks pass; backgroundUpdatesharedState does nothing
	 * while it is still null.
	 */
	private static SharedLoginCallback sSharedLoginCallback;
	/**
	 * Intent action used by checkServiceLoop to bind the other apps' auth-info service, set by
	 * whichever of sharedLogin or logout ran last.
	 */
	private static String sCharonServiceIntentAction;

	/**
	 * Position in sAppPkgNamesForLogin of the package that is bound or being tried; advanced after
	 * each candidate that does not yield a login.
	 */
	private static int sAppIndexForLogin;
	private static int sAppIndexForLogout;
	/**
	 * The login and logout scans each keep one connection object, reused for every bind in that
	 * scan.
	 */
	private static GetSharedAuthInfoConnection sLoginConn;
	private static GetSharedAuthInfoConnection sLogoutConn;

	/**
	 * Cleared and refilled in place rather than reassigned, so the list held by a connection
	 * object stays the same one these fields point to.
	 */
	private static ArrayList<String> sAppPkgNamesForLogin = new ArrayList<String>();
	private static ArrayList<String> sAppPkgNamesForLogout = new ArrayList<String>();

	/**
	 * Returned unchanged by getVersion.
	 */
	private static String sSDKVersion = "Version 2.1.0";

	/**
	 * Running services are matched on this exact class name, so another package counts as a
	 * candidate only when it runs a service with this name.
	 */
	private static final String CHARON_SERVICE_CLASS_NAME = "com.torbezo.vpn.logic.CharonVpnService";

	/**
	 * Values for Key.KEY_AUTHTYPE; authStart demands extra keys only for USERNAME_PASSWORD,
	 * CERTIFICATE, DYNAMICTOKEN, SMS and FIRSTLOGINPWDCHANGE, so other types pass with just the
	 * common keys.
	 */
	public interface AuthenticateType {
		/**
		 * username and password
		 */
		public static final String USERNAME_PASSWORD = "vsg_auth_password";
		/**
		 * certificate for App
		 */
		public static final String CERTIFICATE = "vsg_auth_certificate";
		/**
		 * Login without password
		 */
		public static final String ANONYMITY = "vsg_auth_anonymity";
		/**
		 * dynamic password
		 */
		public static final String DYNAMICTOKEN = "vsg_auth_dynamictoken";
		/**
		 * SMS
		 */
		public static final String SMS = "vsg_auth_sms";
		/**
		 * update password
		 */
		public static final String FIRSTLOGINPWDCHANGE = "vsg_auth_firstloginpwdchange";
		/**
		 * terminal
		 */
		public static final String TERMINAL = "vsg_auth_terminal";
		/**
		 * collect terminal information
		 */
		public static final String TERMINALCOLLECTINFO = "vsg_auth_terminalcollectinfo";

		/**
		 * 发送一条短信
		 */
		public static final String SENDSMS = "vsg_auth_sendsms";
	}

	/**
	 * Only MODENC is tested in this class; any other value, including MODECS and MODEREMOTEAPP,
	 * takes the app-level path in the shared-login checks.
	 */
	public interface AccessMode {
		/**
		 * application to application access
		 */
		public static final String MODECS = "vsg_mode_cs";
		/**
		 * client to server access
		 */
		public static final String MODENC = "vsg_mode_nc";

		public static final String MODEREMOTEAPP = "vsg_mode_remoteapp";
	}

	/**
	 * Bundle keys for authStart; authStart writes KEY_CERT_FILE and KEY_PRIKEY_FILE itself for
	 * certificate logins, so callers do not set them.
	 */
	public interface Key {
		/* 环形图标 */
		public static final String KEY_ICON = "vsg_icon";
		/* session */
		public static final String KEY_SESSION_NAME = "vsg_session";
		/* 登录方式 */
		public static final String KEY_AUTHTYPE = "vsg_authtype";
		/* 访问权限 */
		public static final String KEY_ACCESSMODE = "vsg_mode";
		/* VSG网关 */
		public static final String KEY_GATEWAY = "vsg_gateway";
		/* 端口号 */
		public static final String KEY_PORT = "vsg_port";
		/* 用户名 */
		public static final String KEY_USERNAME = "vsg_username";
		/* 原始密码 */
		public static final String KEY_PASSWORD = "vsg_password";
		/* 证书p12文件 */
		public static final String KEY_CERT_P12_FILE = "vsg_cert";
		/* 证书密码 */
		public static final String KEY_CERT_PASSWORD = "vsg_cert_password";
		/* 证书公钥 */
		public static final String KEY_CERT_FILE = "keycert";
		/* 证书私钥 */
		public static final String KEY_PRIKEY_FILE = "keyprivatefile";
		/* 动态口令 */
		public static final String KEY_DYNAMICTOKEN = "keydynamictoken";
		/* 验证码 */
		public static final String KEY_SMS = "keysms";
		/* 旧密码 */
		public static final String KEY_OLDPASSWORD = "keyoldpassword";
		/* 新密码 */
		public static final String KEY_NEWPASSWORD = "keynewpassword";
		/* SDK log path */
		public static final String KEY_SDKLOGPATH = "keysdklogpath";
		/* activity name */
		public static final String KEY_ACTIVITY_NAME = "vsg_activity";
		/**
		 * 是否重认证
		 */
		public static final String KEY_REAUTH = "vsg_reauth";

	}

	/**
	 * the private key for internal use
	 */
	interface PrivateKey {
		/**
		 * Set to "yes" in the Bundle that starts CharonVpnService for a shared login taken from an
		 * app in MODENC mode.
		 */
		public static final String KEY_NC_SHARED_LOGIN_TAG = "nc_shared_login_tag";
	}

	/**
	 * Receives one of the SharedCallbackValue codes when a shared-login attempt ends or cannot
	 * start.
	 */
	public interface SharedLoginCallback {
		void sharedLoginCallback(int retcode);
	}

	/**
	 * CALLBACK_PARAMETER_ERROR is sent only when sharedLogin gets a null action; the other two
	 * report the outcome of the scan.
	 */
	public interface SharedCallbackValue {
		public static final int CALLBACK_SHARED_SUCCESS = 0;
		public static final int CALLBACK_SHARED_FAILED = 1;
		public static final int CALLBACK_PARAMETER_ERROR = 2;
	}

	/**
	 * Codes a listener may see as currentState; stateNotify stores both connection states and auth
	 * results in the same field. The AUTH_NEED values are each a distinct power of two, while
	 * failures have the top bit set and so are negative ints.
	 */
	public interface AuthState {
		/**
		 * Initial State,Unknown State
		 */
		public static final int STATE_DISABLED = 0xf1000000;
		/**
		 * Connecting
		 */
		public static final int STATE_CONNECTING = 0xf1000001;
		/**
		 * Connected
		 */
		public static final int STATE_CONNECTED = 0xf1000002;
		/**
		 * Disconnecting
		 */
		public static final int STATE_DISCONNECTING = 0xf1000003;
		/**
		 * generic failure
		 */
		public static final int STATE_GENERIC_ERROR = 0xf1000004;

		/**
		 * Authentication successful
		 */
		public static final int AUTH_SUCCESS = 0;
		/**
		 * need Certificate
		 */
		public static final int AUTH_NEED_CERTIFICATE = 2;
		/**
		 * need username,password
		 */
		public static final int AUTH_NEED_USERNAMEPASSWORD = 1;
		/**
		 * need DynamicToken
		 */
		public static final int AUTH_NEED_DYNAMICTOKEN = 4;
		/**
		 * need sms
		 */
		public static final int AUTH_NEED_SMS = 8;
		/**
		 * need terminal authentication
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH = 16;
		/**
		 * password modified for fist login user
		 */
		public static final int AUTH_FRIST_LOGIN_MODIFY_PSW = 128;
		/**
		 * password overtimed
		 */
		public static final int AUTH_PASSWORD_OVERTIME_USER = 256;

		/* 失败结果,错误号小于0 */

		/**
		 * authentication failed with username and password
		 */
		public static final int AUTH_USER_PASSWORD_ERROR = 0x80000002;
		/**
		 * password change error
		 */
		public static final int AUTH_PWD_CHANGE_ERROR = 0x80000043;
		/**
		 * certificate authentication failed
		 */
		public static final int AUTH_CERTIFICATE_ERROR = 0x80000003;
		/**
		 * SMS authentication failed
		 */
		public static final int AUTH_SMS_ERROR = 0x80000008;
		/**
		 * DynamicToken authentication failed
		 */
		public static final int AUTH_DYNAMICTOKEN_AUTH_FAILED = 0x80000007;

		/**
		 * force Attack Lock
		 */
		public static final int AUTH_FORCE_ATTACK_LOCK = 0x80000022;
		/**
		 * SSO failed:username or mapid doesn't exist
		 */
		public static final int SSO_USERNOTLOGIN_OR_MAPIDNOTEXIST = 0xf0000005;
		/**
		 * user can't find
		 */
		public static final int AUTH_USER_NOT_FOUND_ERROR = 0x80000001;
		/**
		 * SMS connect error
		 */
		public static final int AUTH_CONNECT_SMS_ERROR = 0x80000053;
		/**
		 * has no find sms error
		 */
		public static final int AUTH_SMS_NO_FIND_PHONENUM_ERROR = 0x80000052;
		/**
		 * user is not same
		 */
		public static final int AUTH_USER_NOT_SAME = 0x80000051;
		/**
		 * resource is not found error
		 */
		public static final int AUTH_RESOURCE_NOTEXIST_ERROR = 0xf0000002;
		/**
		 * 获取资源错误
		 */
		public static final int AUTH_GET_RESOURCE_ERROR = 0xf0000001;
		/**
		 * need terminal information collect error
		 */
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT = 0x8000005b;
		/**
		 * gateway unreachable
		 */
		public static final int AUTH_GATEWAY_UNREACHABLE_ERROR = 0xf0000003;
		/**
		 * user loginout completed
		 */
		public static final int USER_LOGOUT_COMPLETED = 0xf0000006;
		/**
		 * SDKEY error
		 */
		public static final int AUTH_NEED_SDKEY_ERROR = 0xf0000004;
		/**
		 * authentication reach over limit value
		 */
		public static final int AUTH_TERMINAL_LIMIT_REACHED = 0x80000058;
		/**
		 * 已经提交过终端信息，等待管理员审核
		 */
		public static final int AUTH_TERMINAL_INFO_ALREADY_SUBMITTED = 0x80000065;
		/**
		 * 最大在线用户数已到
		 */
		public static final int AUTH_ONLINE_OVER_LICENSE = 0x80000021;
		/**
		 * MULTIFACTOR增强免密登录 接口请求非法
		 */
		public static final int AUTH_MULTIFACTOR_REQUEST_NOT_LEGAL = 0x80000016;

		/**
		 * 信息收集已经提交 等待审核
		 */
		public static final int AUTH_TERMINAL_INFO_NEED_APPROVE = 0x8000005e;
		/**
		 * 信息收集已经提交 审核中
		 */
		public static final int AUTH_TERMINAL_INFO_APPROVING = 0x8000005f;

		/**
		 * 该用户在集群中已被全帐号锁定
		 */
		public static final int AUTH_USERNAME_LOCKED = 0x80000017;
		/**
		 * 用户与组均未在RADIUS中找到
		 */
		public static final int AUTH_USER_AND_GROUP_NOT_FOUND = 0x8000001a;
		/**
		 * 用户不在合法时间内
		 */
		public static final int AUTH_USER_OUTOF_VALID_PERIOD = 0x80000019;

		public static final int AUTH_USER_NO_ACL = 0x8000001e;

	}

	/**
	 * Finer codes that privateState2PublicState folds into AuthState values; several share a
	 * number with a public code, such as AUTH_CERT_CHECK_ERROR and
	 * AuthState.AUTH_CERTIFICATE_ERROR.
	 */
	private interface PrivateAuthState {
		public static final int AUTH_CERT_CHECK_ERROR = 0x80000003;
		public static final int AUTH_OLD_PWD_CHECK_ERROR = 0x80000043;
		public static final int AUTH_PWD_CONSTRUCTION_ERROR = 0x80000047;
		public static final int AUTH_PWD_EXCEPT_NAME_ERROR = 0x80000045;
		public static final int AUTH_PWD_SAME_ERROR = 0x80000046;
		public static final int AUTH_PWD_STRLENGTH_ERROR = 0x80000044;
		public static final int AUTH_CERT_EXPIRED = 0x80000004;
		public static final int AUTH_CERT_REVOKED = 0x80000005;
		public static final int AUTH_CERT_SIGNATURE_FAILED = 0x80000006;

		/**
		 * The hardware-hash value equals AuthState.AUTH_TERMINAL_LIMIT_REACHED, so that case maps
		 * a code onto itself.
		 */
		public static final int AUTH_TERMINAL_MAC_FAILED_AND_LIMIT_REACHED = 0x80000059;
		public static final int AUTH_TERMINAL_HARDWARE_HASH_FAILED_AND_LIMIT_REACHED = 0x80000058;
		public static final int AUTH_TERMINAL_HOST_FAILED_AND_LIMIT_REACHED = 0x8000005a;

		/**
		 * need IP for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_IP = 0x200;
		/**
		 * need IP and mac for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC_IP = 0x240;
		/**
		 * need IP and host for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST_IP = 0x220;
		/**
		 * need host、mac and IP for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST_MAC_IP = 0x260;
		/**
		 * need hardwarehash and IP for terminal
		 */

		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_IP = 0x210;
		/**
		 * need hardwarehash、mac、ip for terminal
		 */

		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_MAC_IP = 0x250;
		/**
		 * need hardwarehash、host and IP for terminal
		 */

		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST_IP = 0x230;
		/**
		 * need hardwarehash、host、mac and IP for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST_MAC_IP = 0x270;

		/**
		 * need mac for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_MAC = 0x40;
		/**
		 * need host and mac for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HOST_MAC = 0x60;
		/**
		 * need hardwarehash and mac for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_MAC = 0x50;
		/**
		 * need hardwarehash、host and mac for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST_MAC = 0x70;

		/**
		 * need hardwarehash for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH = 0x10;
		/**
		 * need hardwarehash and host for terminal
		 */
		public static final int AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST = 0x30;
		/**
		 * need host for terminal
		 */

		public static final int AUTH_NEED_TERMINAL_AUTH_HOST = 0x20;

		/**
		 * termial information collect for mac
		 */
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_MAC = 0x8000005c;
		/**
		 * termial information collect for hardware hash
		 */
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HARDWARE_HASH = 0x8000005b;

		/**
		 * Mapped with AUTH_TOKEN_NOT_FOUND and AUTH_TOKEN_IS_LOCAKED to
		 * AuthState.AUTH_DYNAMICTOKEN_AUTH_FAILED.
		 */
		public static final int AUTH_USER_NOT_BIND_TOKEN = 0x80000055;
		/**
		 * termial information collect for host
		 */
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HOST = 0x8000005d;

		public static final int AUTH_TERMINAL_INFO_COMMIT_FAILED_AND_LIMIT_REACHED = 0x80000060;
		public static final int AUTH_TOKEN_NOT_FOUND = 0x80000056;
		/**
		 * termial information collect for IP
		 */
		public static final int AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_IP = 0x80000064;
		public static final int AUTH_TOKEN_IS_LOCAKED = 0x80000057;
	}

	/**
	 * checks whether the app behind the bound service has authed
	 */
	private static class GetSharedAuthInfoConnection implements ServiceConnection {

		/**
		 * Remote view of the currently bound app; cleared again by onServiceDisconnected.
		 */
		private IAuthInfo mAuthInfoService;
		private Context mServiceContext; //使用哪个服务进行登录
		private boolean mIsLogout; // 是否是注销操作
		private ArrayList<String> mPkgNames; // 待检查的包名列表

		/**
		 * Copies the static context and list for its direction at construction, so the caller must
		 * store the context first, as sharedLogin and logout do before calling this.
		 */
		public GetSharedAuthInfoConnection(boolean isLogout) {
			mIsLogout = isLogout;
			if (isLogout) {
				mServiceContext = sLogoutServiceContext;
				mPkgNames = sAppPkgNamesForLogout;
			} else {
				mServiceContext = sStartServiceContext;
				mPkgNames = sAppPkgNamesForLogin;
			}
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Runs once per successful bind; the static index still points at the package that
			// checkServiceLoop bound.
			mAuthInfoService = IAuthInfo.Stub.asInterface(service);
			boolean appAuthSucceed = false;
			String accessMode = null;
			if (mAuthInfoService == null) {
				Log.e(TAG, "System error: The remote service is null");
			} else {
				try {
					// An app in MODENC mode is asked whether its NC link is up, any other mode
					// whether its app auth succeeded.
					accessMode = mAuthInfoService.getAcccessMode();
					if (accessMode.equals(VSGService.AccessMode.MODENC)) {
						appAuthSucceed = mAuthInfoService.isNcConncted();
					} else {
						appAuthSucceed = mAuthInfoService.isAppAuthSucceed();
					}
				} catch (RemoteException e) {
					// A remote failure is treated the same as an app that has not authenticated,
					// so the scan moves on.
					Log.e(TAG, "Catch the RemoteException:" + mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin));
					appAuthSucceed = false;
				}
			}
			if (appAuthSucceed) {
				Log.i(TAG, mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin) + " has authed!");
				// During logout one authenticated app is enough: the scan stops and logout(false)
				// is sent instead of a full logout.
				if (mIsLogout) {
					mServiceContext.unbindService(this);
					Log.i(TAG, "have a app authed:will  clear memory but do not  logout!");
					logout(false);
					return;
				}
				// For MODENC the caller is told of success here, before the service is started;
				// for other modes the result comes later through backgroundUpdatesharedState.
				if (accessMode.equals(VSGService.AccessMode.MODENC)) {
					sSharedLoginCallback.sharedLoginCallback(VSGService.SharedCallbackValue.CALLBACK_SHARED_SUCCESS);
				}
				// If the session data cannot be copied, control falls through to the
				// not-authenticated path and the next candidate is tried.
				if (startCharonServiceForSharedLogin(mAuthInfoService, accessMode)) {
					mServiceContext.unbindService(this);
					return;
				}
			}

			Log.i(TAG, mPkgNames.get(mIsLogout ? sAppIndexForLogout : sAppIndexForLogin) + " doesn't have authed!");
			// Each candidate is unbound before the next bind, so at most one binding of this
			// connection is live at a time.
			mServiceContext.unbindService(this);
			if (mIsLogout) {
				sAppIndexForLogout++;
			} else {
				sAppIndexForLogin++;
			}
			// Resumes from the advanced index; true means no later package could be bound, which
			// ends the scan with a full logout or a failed shared login.
			if (checkServiceLoop(mIsLogout, mPkgNames, this)) {
				if (mIsLogout) {
					Log.i(TAG, "will  clear memory and logout!");
					logout(true);
				} else {
					sSharedLoginCallback.sharedLoginCallback(VSGService.SharedCallbackValue.CALLBACK_SHARED_FAILED);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mAuthInfoService = null;
		}

	};

	/**
	 * Holds the last value set by stateNotify, already mapped to its public code.
	 */
	public static int getState() {
		return sState;
	}

	public static void registerListener(StateListener listener) {
		sStateListeners.add(listener);
	}

	public static void unregisterListener(StateListener listener) {
		sStateListeners.remove(listener);
	}

	/**
	 * register the state change listener
	 * 
	 */
	public interface StateListener {
		void stateChanged(int currentState, int errorCode);
	}

	// native state to java state; unknown states are kept as they are
	private static void privateState2PublicState(int privateState) {
		// Maps only the private codes listed below; any other value, including public codes and
		// connection states, is left in sState unchanged. Example: 0x80000047 becomes
		// AUTH_PWD_CHANGE_ERROR (0x80000043).
		switch (privateState) {
		// certificate authentication failed:include certificate expires,has
		// been revoked,signature failed and so on
		case PrivateAuthState.AUTH_CERT_CHECK_ERROR:
		case PrivateAuthState.AUTH_CERT_EXPIRED:
		case PrivateAuthState.AUTH_CERT_REVOKED:
		case PrivateAuthState.AUTH_CERT_SIGNATURE_FAILED:
			sState = AuthState.AUTH_CERTIFICATE_ERROR;
			break;// 证书认证失败
		// old password not right, length, unique, name or construction error
		case PrivateAuthState.AUTH_OLD_PWD_CHECK_ERROR:
		case PrivateAuthState.AUTH_PWD_STRLENGTH_ERROR:
		case PrivateAuthState.AUTH_PWD_EXCEPT_NAME_ERROR:
		case PrivateAuthState.AUTH_PWD_SAME_ERROR:
		case PrivateAuthState.AUTH_PWD_CONSTRUCTION_ERROR:
			sState = AuthState.AUTH_PWD_CHANGE_ERROR;
			break;
		// token errors
		case PrivateAuthState.AUTH_USER_NOT_BIND_TOKEN:
		case PrivateAuthState.AUTH_TOKEN_NOT_FOUND:
		case PrivateAuthState.AUTH_TOKEN_IS_LOCAKED:
			sState = AuthState.AUTH_DYNAMICTOKEN_AUTH_FAILED;
			break;
		// Each terminal-check failure that also hit the limit is reported as one public limit
		// code.
		case PrivateAuthState.AUTH_TERMINAL_HARDWARE_HASH_FAILED_AND_LIMIT_REACHED:
		case PrivateAuthState.AUTH_TERMINAL_MAC_FAILED_AND_LIMIT_REACHED:
		case PrivateAuthState.AUTH_TERMINAL_HOST_FAILED_AND_LIMIT_REACHED:
		case PrivateAuthState.AUTH_TERMINAL_INFO_COMMIT_FAILED_AND_LIMIT_REACHED:
			sState = AuthState.AUTH_TERMINAL_LIMIT_REACHED;
			break;
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HARDWARE_HASH:
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_HOST:
		case PrivateAuthState.AUTH_NEED_TERMINAL_INFO_COLLECT_FOR_IP:
			sState = AuthState.AUTH_NEED_TERMINAL_INFO_COLLECT;
			break;
		// every combination of terminal authentication
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH:
		// Each of the fifteen non-empty combinations of the four terminal bits reports the same
		// public AUTH_NEED_TERMINAL_AUTH (16).
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST_MAC:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_MAC_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_MAC_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HOST_MAC_IP:
		case PrivateAuthState.AUTH_NEED_TERMINAL_AUTH_HARDWARE_HASH_HOST_MAC_IP:
			sState = AuthState.AUTH_NEED_TERMINAL_AUTH;
			break;
		default:
			break;
		}
	}

	/**
	 * update some state of the C library
	 * 
	 * @param errorCode
	 *            the error code
	 */
	static void stateNotify(int sendState, int errorCode) {
		// The raw value is stored first so privateState2PublicState can overwrite it only when it
		// knows a mapping.
		sState = sendState;
		privateState2PublicState(sendState);
		// Copied into a local so each posted notification carries the value from this call, even
		// if another call changes sState before the handler runs.
		final int state = sState;
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				// Listeners are called on the handler's thread, in registration order, with the
				// original errorCode next to the mapped state.
				for (StateListener listener : sStateListeners) {
					listener.stateChanged(state, errorCode);
				}
			}
		});
	}

	/**
	 * begin to start authentication
	 * 
	 * @param context
	 *            activity Context
	 * @param p
	 *            parameters
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void authStart(Context context, Bundle p) {
		// Each failed check only logs and returns, so the caller gets no signal; the checks run in
		// order and stop at the first missing key.
		if (context == null || p == null) {
			Log.e(TAG, "authStart failed! The parameter context or bundle is null! Please Check!");
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The returned directories are discarded; the call is kept only for what the platform
			// does while resolving them.
			context.getExternalFilesDirs(null);
		}

		if (p.getString(Key.KEY_ACCESSMODE) == null) {
			Log.e(TAG, "Have not set the KEY_ACCESSMODE, Please set the value!");
			return;
		}

		String authType = p.getString(Key.KEY_AUTHTYPE);
		if (authType == null) {
			Log.e(TAG, "Have not set the KEY_AUTHTYPE, Please set the value!");
			return;
		}

		if (p.getString(Key.KEY_GATEWAY) == null) {
			Log.e(TAG, "Have not set the KEY_GATEWAY, Please set the value!");
			return;
		}
		if (p.getString(Key.KEY_PORT) == null) {
			Log.e(TAG, "Have not set the KEY_PORT, Please set the value!");
			return;
		}

		// Only USERNAME_PASSWORD, CERTIFICATE, DYNAMICTOKEN, SMS and FIRSTLOGINPWDCHANGE need
		// extra keys beyond mode, type, gateway and port.
		if (authType.equals(AuthenticateType.USERNAME_PASSWORD)) {
			if (p.getString(Key.KEY_USERNAME) == null) {
				Log.e(TAG, "Have not set the KEY_USERNAME, Please set the value!");
				return;
			}
			if (p.getString(Key.KEY_PASSWORD) == null) {
				Log.e(TAG, "Have not set the KEY_PASSWORD, Please set the value!");
				return;
			}
		}

		if (authType.equals(AuthenticateType.CERTIFICATE)) {
			if (p.getString(Key.KEY_CERT_P12_FILE) == null) {
				Log.e(TAG, "Have not set the KEY_CERT_P12 FILE, Please set the value!");
				return;
			}
			if (p.getString(Key.KEY_CERT_PASSWORD) == null) {
				Log.e(TAG, "Have not set the KEY_CERT PASSWORD, Please set the value!");
				return;
			}
			// Despite its name this holds the app's absolute files directory, which
			// CredentialHelper uses as the base for extracted credentials.
			String packagname = context.getFilesDir().getAbsolutePath();

			CredentialHelper.setPath(packagname);
			CredentialHelper.extractPkcs12(p.getString(Key.KEY_CERT_P12_FILE), p.getString(Key.KEY_CERT_PASSWORD));
			// Adds two keys to the caller's own Bundle, for example
			// "<filesDir>/certs/local/cert/test" and ".../private/test", which point to the
			// extracted certificate and key files.
			p.putString(Key.KEY_CERT_FILE, packagname + File.separator + "certs/local" + File.separator + "cert" + File.separator + "test");
			p.putString(Key.KEY_PRIKEY_FILE, packagname + File.separator + "certs/local" + File.separator + "private" + File.separator + "test");
			Log.i(TAG, "packagname:" + packagname + ",cert:" + packagname + File.separator + "certs/local" + File.separator + "cert" + File.separator + "test");
		}

		if (authType.equals(AuthenticateType.DYNAMICTOKEN)) {
			if (p.getString(Key.KEY_DYNAMICTOKEN) == null) {
				Log.e(TAG, "Have not set the KEY_DYNAMICTOKEN, Please set the value!");
				return;
			}
		}

		if (authType.equals(AuthenticateType.SMS)) {
			if (p.getString(Key.KEY_SMS) == null) {
				Log.e(TAG, "Have not set the KEY_SMS, Please set the value!");
				return;
			}
		}

		if (authType.equals(AuthenticateType.FIRSTLOGINPWDCHANGE)) {
			if (p.getString(Key.KEY_OLDPASSWORD) == null) {
				Log.e(TAG, "Have not set the KEY_OLDPASSWORD, Please set the value!");
				return;
			}

			if (p.getString(Key.KEY_NEWPASSWORD) == null) {
				Log.e(TAG, "Have not set the KEY_NEWPASSWORD, Please set the value!");
				return;
			}
		}

		// The whole Bundle, including any keys added above, becomes the extras of the intent that
		// starts CharonVpnService.
		Intent it = new Intent(context, CharonVpnService.class);
		it.putExtras(p);
		context.startService(it);

	}

	/**
	 * vsg logout
	 * 
	 */
	public static void logout(Context context, String action) {
		if (context == null) {
			Log.e(TAG, "logout failed! The parameter context is null! Please Check!");
			return;
		}
		// Stored before anything else because both logout(boolean) and the logout connection read
		// this field.
		sLogoutServiceContext = context.getApplicationContext();
		// With an action, other apps that are still authenticated are checked first; without one
		// the logout is sent at once with the flag true.
		if (action != null) {
			sCharonServiceIntentAction = action;
			// check whether logout is need
			sAppPkgNamesForLogout.clear();
			String myPkgName = context.getPackageName();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Collects every other package running a service with the Charon class name; the
			// caller's own package is left out.
			List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(MAX_RUNNING_SERVICE_NUM);
			for (ActivityManager.RunningServiceInfo rsInfo : runningServices) {
				if (CHARON_SERVICE_CLASS_NAME.equals(rsInfo.service.getClassName())) {
					String runningPkgName = rsInfo.service.getPackageName();
					Log.e(TAG, "my pkg name:" + myPkgName + "  running pkg name:" + runningPkgName);
					if (!runningPkgName.equals(myPkgName)) {
						sAppPkgNamesForLogout.add(runningPkgName);
					}
				}
			}

			// The connection is built after the context and list are ready, because its
			// constructor copies both.
			sLogoutConn = new GetSharedAuthInfoConnection(true);
			sAppIndexForLogout = 0;

			// True here means no candidate could be bound, so nobody shares the session and a full
			// logout is sent at once.
			if (checkServiceLoop(true, sAppPkgNamesForLogout, sLogoutConn)) {
				logout(true);
			}
		} else {
			Log.i(TAG, "The parameter action is null: will  clear memory and logout!");
			logout(true);
		}
	}

	/**
	 * Sends the flag as the string "true" or "false"; true asks for a full logout, false only
	 * clears memory, as the log lines say.
	 */
	private static void logout(boolean isChecked) {
		Bundle p = new Bundle();
		Intent it = new Intent(sLogoutServiceContext, CharonVpnService.class);
		p.putString("vsg_user_logout_flag", isChecked + "");
		it.putExtras(p);
		sLogoutServiceContext.startService(it);
	}

	/**
	 * begin to shared  login
	 * 
	 * @param context
	 *            Context
	 * @param cb 
	 * 			callback to client,when finished login,sharedlogin do callback
	 */
	public static void sharedLogin(Context context, SharedLoginCallback cb, String action) {
		if (context == null) {
			Log.e(TAG, "vsgCheckService failed! The parameter context is null! Please Check!");
			return;
		}
		if (cb == null) {
			Log.e(TAG, "The parameter callback is null, please  implement the interface SharedLoginCallback!!!");
			return;
		}

		// Unlike the null context or callback cases, a null action is reported through the
		// callback as a parameter error.
		if (action == null) {
			Log.e(TAG, "vsgCheckService  parameter  action is null!");
			cb.sharedLoginCallback(SharedCallbackValue.CALLBACK_PARAMETER_ERROR);
			return;
		}

		sSharedLoginCallback = cb;
		// The application context is kept so the scan does not hold the caller's Activity while
		// waiting for bind callbacks.
		sStartServiceContext = context.getApplicationContext();
		sCharonServiceIntentAction = action;

		// start check
		sAppPkgNamesForLogin.clear();
		String myPkgName = context.getPackageName();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A candidate must run the Charon service class, be another package and have a matching
		// signature.
		List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(MAX_RUNNING_SERVICE_NUM);
		for (ActivityManager.RunningServiceInfo rsInfo : runningServices) {
			if (CHARON_SERVICE_CLASS_NAME.equals(rsInfo.service.getClassName())) {
				String runningPkgName = rsInfo.service.getPackageName();
				Log.e(TAG, "my pkg name:" + myPkgName + "  running pkg name:" + runningPkgName);
				// only an app signed as this one may hand over its gateway and cookie
				if (!runningPkgName.equals(myPkgName)
						&& context.getPackageManager().checkSignatures(myPkgName, runningPkgName) == PackageManager.SIGNATURE_MATCH) {
					sAppPkgNamesForLogin.add(runningPkgName);
				}
			}
		}

		// The index is reset before the connection is built and the scan starts at the first
		// candidate.
		sAppIndexForLogin = 0;
		sLoginConn = new GetSharedAuthInfoConnection(false);
		// If nothing can be bound the failure callback runs synchronously, before sharedLogin
		// returns; otherwise the result arrives later from the connection or
		// backgroundUpdatesharedState.
		if (checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn)) {
			sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
		}
	}

	/**
	 * 没有可绑定的服务时返回true
	 * 
	 * @param isLogout
	 * @param pkgNames
	 * @param conn
	 */
	private static boolean checkServiceLoop(Boolean isLogout, ArrayList<String> pkgNames, GetSharedAuthInfoConnection conn) {
		// Tries packages from the saved index onward and returns true only when none could be
		// bound. Example: with [A, B, C] and index 0, if A fails and B binds, the index becomes 1
		// and false is returned.
		Context cxt;
		int index;
		if (isLogout) {
			cxt = sLogoutServiceContext;
			index = sAppIndexForLogout;
		} else {
			cxt = sStartServiceContext;
			index = sAppIndexForLogin;
		}

		// bind to service
		while (index < pkgNames.size()) {
			// The intent names only an action and a package, so the system picks which service in
			// that package to bind.
			Intent intent = new Intent();
			intent.setAction(sCharonServiceIntentAction);
			intent.setPackage(pkgNames.get(index));
			try {
				// On a false result the connection is released before the next package is tried.
				if (cxt.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
					Log.i(TAG, "Bind success:" + pkgNames.get(index));
					// The index is written back only on success so onServiceConnected knows which
					// package it is talking to.
					if (isLogout) {
						sAppIndexForLogout = index;
					} else {
						sAppIndexForLogin = index;
					}
					return false;
				} else {
					// bind failed
					cxt.unbindService(conn);
					Log.i(TAG, "Bind failed:" + pkgNames.get(index));
				}
			} catch (SecurityException e) {
				// A package that refuses the bind is skipped like one whose bind failed.
				Log.e(TAG, "Have no permission to bind the service:" + pkgNames.get(index));
			}
			index++;
		}
		// On this path the static index is not updated, so it still names the last package bound.
		Log.i(TAG, "Have no apps authed!");
		return true;
	}

	/**
	 * Returns true when CharonVpnService was started for a shared login and false when the remote
	 * data could not be read.
	 */
	private static boolean startCharonServiceForSharedLogin(IAuthInfo fromService, String fromMode) {
		Bundle p = new Bundle();
		Intent it = new Intent(sStartServiceContext, CharonVpnService.class);

		// For MODENC only a tag is sent; no gateway, port or cookie is copied.
		if (fromMode.equals(AccessMode.MODENC)) {
			p.putString(PrivateKey.KEY_NC_SHARED_LOGIN_TAG, "yes");
			it.putExtras(p);
			sStartServiceContext.startService(it);
			return true;
		}

		if (fromService != null) {
			try {
				// Gateway, port, cookie, session id name and mode are read from the bound app and
				// passed on, so the new session reuses that app's login.
				String mode = fromService.getAcccessMode();
				String gateway = fromService.getAppGateway();
				String port = fromService.getAppPort();
				String cookie = fromService.getAppCookie();
				String sessionIDName = fromService.getAppSessionIDName();
				p.putString(Key.KEY_GATEWAY, gateway);
				p.putString(Key.KEY_PORT, port);
				p.putString("vsg_cookie", cookie);
				p.putString("vsg_session_id_name", sessionIDName);
				p.putString(Key.KEY_ACCESSMODE, mode);
			} catch (RemoteException e) {
				Log.i(TAG, "Catch the RemoteException:");
				e.printStackTrace();
				// Returning false makes onServiceConnected treat this app as not authenticated and
				// try the next one.
				return false;
			}

			it.putExtras(p);
			sStartServiceContext.startService(it);
			return true;
		} else {
			Log.e(TAG, "Cann't get the bind service!");
			return false;
		}
	}

	/**
	 * Reports the result of a shared-login attempt; without a stored callback nothing is posted.
	 */
	static void backgroundUpdatesharedState(int errorCode) {
		if (sSharedLoginCallback != null) {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					// Zero means the shared session came up, so the scan stops with success.
					if (errorCode == 0) {
						sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_SUCCESS);
						return;
					}
					// An unreachable gateway ends the scan at once with failure instead of trying
					// the next app.
					if (errorCode == VSGService.AuthState.AUTH_GATEWAY_UNREACHABLE_ERROR) {
						Log.i(TAG, "The gateway is unreachable!");
						sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
						return;
					}

					// Any other error moves to the next candidate, reusing the login connection;
					// exhausting the list reports failure.
					sAppIndexForLogin++;
					if (checkServiceLoop(false, sAppPkgNamesForLogin, sLoginConn)) {
						sSharedLoginCallback.sharedLoginCallback(SharedCallbackValue.CALLBACK_SHARED_FAILED);
					}
				}
			});
		}
	}

	 /**
	  * Passes the call through unchanged to CharonVpnService.getResource.
	  */
	 public static String getSessionInfo() {
	  return CharonVpnService.getResource(); }
	 
	 public static String getVersion() {
		return sSDKVersion;
	}

	/**
	 * The SSO calls below forward their arguments unchanged to the matching CharonVpnService
	 * methods and return their results.
	 */
	public static String getSSOPassword(String mapid) {
		return CharonVpnService.getSSOPassword(mapid);
	}

	public static int setSSOInfo(String mapid, String username, String password) {
		return CharonVpnService.setSSOInfo(mapid, username, password);
	}

	public static int delSSOInfoByMapid(String mapid) {
		return CharonVpnService.delSSOInfoByMapid(mapid);
	}
}
