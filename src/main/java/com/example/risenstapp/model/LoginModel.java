package com.example.risenstapp.model;

import java.util.Map;

/**
 * 登录、注册、设置密码接口的返回
 */
public class LoginModel {
	/**
	 * 登录结果: 0 用户名与密码不匹配, 2 需短信验证码, 3 验证码错误, 4 手机不存在, 5 重复用户名,
	 * 6 简单密码, 7 邀请用户, 8 用户被禁用, -1 设备被禁用, 其它值为登录成功
	 */
	public String authenticated;

	/**
	 * 注册/设置密码结果
	 */
	public String verified;

	/**
	 * 用户信息, 登录成功后逐项存入 userInfo
	 */
	public Map<String, String> user;

	/**
	 * 辅助信息, 存入 support
	 */
	public Map<String, String> support;
}
