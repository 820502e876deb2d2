/*
 * Holds named validation patterns, plus lookups that turn Chinese text values into two-digit
 * codes. getRegular maps a type key to a regex string, and callers pass that string with their
 * input to isMatch. isIDCard18 runs the ID-card pattern through isMatch directly. getScanReslutId
 * routes a field name to getEthnic or getgGender, and each of those is a fixed table with a
 * default code. All members are static and nothing is mutated, so calls may come in any order.
 */
package com.example.risenstapp.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class RegularExpressionUtil {
	/**
	 * 非空
	 */
	private static final String isNotEmpty = "isNotEmpty";
	/**
	 * 手机号码
	 */
	private static final String isPhoneNumber = "isPhoneNumber";
	/**
	 * 邮箱
	 */
	private static final String isEmail = "isEmail";
	/**
	 * 身份号证
	 */
	private static final String isIDNumber = "isIDNumber";
	/**
	 * 车牌号码
	 */
	private static final String isPlateNumber = "isPlateNumber";
	/**
	 * 字母或符号
	 */
	private static final String isLetter = "isLetter";
	/**
	 * 汉字
	 */
	private static final String isChinese = "isChinese";
	/**
	 * 数字
	 */
	private static final String isNumber = "isNumber";
	/**
	 * 邮编
	 */
	private static final String isPostCode = "isPostCode";
	/**
	 * 日期
	 */
	private static final String isDate = "isDate";

	/**
	 * 校验IP地址
	 */
	private static final String isIPAddress = "isIPAddress";

	// ///////////////////////////////////////////////////////////////////////////////////

	/**
	 * 获取正则表达式
	 * 
	 * @param type
	 *            类型
	 * @return String
	 */
	public static String getRegular(String type) {
		// Stays null when the type matches none of the keys, a null type included, so callers get
		// null rather than a pattern.
		String regularStr = null;
		if (isNotEmpty.equals(type)) { // 非空
			regularStr = "";
		} else if (isPhoneNumber.equals(type)) { // 手机号码
			// Eleven digits: a three-digit prefix from the listed groups, then eight more;
			// 13812345678 passes as 13[0-9] followed by 12345678.
			regularStr = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|(147))\\d{8}$";
		} else if (isEmail.equals(type)) { // 邮箱
			regularStr = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
		} else if (isIDNumber.equals(type)) { // 身份证
			// Shares the constant with isIDCard18, so both ID checks stay identical.
			regularStr = REGEX_IDCARD18;
		} else if (isPlateNumber.equals(type)) { // 车牌号码
			regularStr = "^[\\u4e00-\\u9fff]{1}[a-zA-Z]{1}[-][a-zA-Z_0-9]{4}[a-zA-Z_0-9_\\u4e00-\\u9fff]$";
		} else if (isLetter.equals(type)) { // 字母或符号
			regularStr = "[A-Za-z\\.\\*\\)\\(\\+\\$\\[\\?\\\\\\^\\{\\|\\]\\}%%%@'\",。‘、-【】·!_——=:;；<>《》‘’“”!#~]+";
		} else if (isChinese.equals(type)) { // 汉字
			regularStr = "[\\u4e00-\\u9fa5]";
		} else if (isNumber.equals(type)) { // 数字
			regularStr = "^[0-9]*$";
		} else if (isPostCode.equals(type)) { // 邮编
			// Six digits with a nonzero first digit, e.g. 100080; through isMatch the whole string
			// must match, so a seven-digit run fails.
			regularStr = "[1-9]\\d{5}(?!\\d)";
		} else if (isDate.equals(type)) { // 日期
			// Year 0000 is rejected. Days 29 and 30 are allowed in every month but February, and
			// 31 only in 01, 03, 05, 07, 08, 10 and 12. February 29 needs a leap year: 2020 passes
			// because its last two digits 20 fit [2468][048], 2000 passes through the trailing-00
			// branch, and 1900 fails both.
			regularStr = "^(?:(?!0000)[0-9]{4}-(?:(?:0[1-9]|1[0-2])-(?:0[1-9]|1[0-9]|2[0-8])|(?:0[13-9]|1[0-2])-(?:29|30)|(?:0[13578]|1[02])-31)|(?:[0-9]{2}(?:0[48]|[2468][048]|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)-02-29)$";
		} else if (isIPAddress.equals(type)) {// IP地址
			regularStr = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
		}
		return regularStr;
	}

	/**
	 * Picks a lookup by field name; any other type, or null, returns null without reading
	 * targetCode.
	 */
	public static String getScanReslutId(String type, String targetCode) {
		if ("ethnic".equals(type)) {
			return getEthnic(targetCode);
		} else if ("gender".equals(type)) {
			return getgGender(targetCode);
		} else
			return null;
	}

	/**
	 * Names are compared exactly, so a trailing 族 must match the entry as written. Null or
	 * unrecognised input returns "91".
	 */
	public static String getEthnic(String targetCode) {
		String ethnicId = "91";
		if ("汉".equals(targetCode))
			ethnicId = "01";
		else if ("蒙古".equals(targetCode))
			ethnicId = "02";
		else if ("回".equals(targetCode))
			ethnicId = "03";
		else if ("藏".equals(targetCode))
			ethnicId = "04";
		else if ("维吾尔".equals(targetCode))
			ethnicId = "05";
		else if ("苗".equals(targetCode))
			ethnicId = "06";
		else if ("彝".equals(targetCode))
			ethnicId = "07";
		else if ("壮".equals(targetCode))
			ethnicId = "08";
		else if ("布依".equals(targetCode))
			ethnicId = "09";
		else if ("朝鲜".equals(targetCode))
			ethnicId = "10";
		else if ("满".equals(targetCode))
			ethnicId = "11";
		else if ("侗".equals(targetCode))
			ethnicId = "12";
		else if ("瑶".equals(targetCode))
			ethnicId = "13";
		else if ("白".equals(targetCode))
			ethnicId = "14";
		else if ("土家".equals(targetCode))
			ethnicId = "15";
		else if ("哈尼".equals(targetCode))
			ethnicId = "16";
		else if ("哈萨克".equals(targetCode))
			ethnicId = "17";
		else if ("傣".equals(targetCode))
			ethnicId = "18";
		else if ("黎".equals(targetCode))
			ethnicId = "19";
		else if ("傈僳".equals(targetCode))
			ethnicId = "20";
		else if ("佤族".equals(targetCode))
			ethnicId = "21";
		else if ("畲".equals(targetCode))
			ethnicId = "22";
		else if ("高山".equals(targetCode))
			ethnicId = "23";
		else if ("拉祜".equals(targetCode))
			ethnicId = "24";
		else if ("水".equals(targetCode))
			ethnicId = "25";
		else if ("东乡".equals(targetCode))
			ethnicId = "26";
		else if ("纳西".equals(targetCode))
			ethnicId = "27";
		else if ("景颇".equals(targetCode))
			ethnicId = "28";
		else if ("柯尔克孜".equals(targetCode))
			ethnicId = "29";
		else if ("土".equals(targetCode))
			ethnicId = "30";
		else if ("达斡尔".equals(targetCode))
			ethnicId = "31";
		else if ("仫佬".equals(targetCode))
			ethnicId = "32";
		else if ("羌".equals(targetCode))
			ethnicId = "33";
		else if ("布朗".equals(targetCode))
			ethnicId = "34";
		else if ("撒拉".equals(targetCode))
			ethnicId = "35";
		else if ("毛南".equals(targetCode))
			ethnicId = "36";
		else if ("仡佬".equals(targetCode))
			ethnicId = "37";
		else if ("锡伯".equals(targetCode))
			ethnicId = "38";
		else if ("阿昌".equals(targetCode))
			ethnicId = "39";
		else if ("普米".equals(targetCode))
			ethnicId = "40";
		else if ("塔吉克".equals(targetCode))
			ethnicId = "41";
		else if ("怒".equals(targetCode))
			ethnicId = "42";
		else if ("乌孜别克".equals(targetCode))
			ethnicId = "43";
		else if ("俄罗斯".equals(targetCode))
			ethnicId = "44";
		else if ("鄂温克".equals(targetCode))
			ethnicId = "45";
		else if ("德昂".equals(targetCode))
			ethnicId = "46";
		else if ("保安".equals(targetCode))
			ethnicId = "47";
		else if ("裕固".equals(targetCode))
			ethnicId = "48";
		else if ("京".equals(targetCode))
			ethnicId = "49";
		else if ("塔塔尔".equals(targetCode))
			ethnicId = "50";
		else if ("独龙".equals(targetCode))
			ethnicId = "51";
		else if ("鄂伦春".equals(targetCode))
			ethnicId = "52";
		else if ("赫哲族".equals(targetCode))
			ethnicId = "53";
		else if ("门巴".equals(targetCode))
			ethnicId = "54";
		else if ("珞巴".equals(targetCode))
			ethnicId = "55";
		else if ("基诺".equals(targetCode))
			ethnicId = "56";
		else if ("外国血统".equals(targetCode))
			ethnicId = "58";
		else if ("穿青人".equals(targetCode))
			ethnicId = "59";
		else if ("其它".equals(targetCode))
			ethnicId = "91";
		// 其它 gives 91, the same as the default, so a listed 其它 and an unknown value cannot be told
		// apart.
		return ethnicId;
	}

	/**
	 * Maps 男 to 01 and 女 to 02; anything else, null included, yields 03.
	 */
	public static String getgGender(String targetCode) {
		String gId = "03";
		if ("男".equals(targetCode)) {
			gId = "01";
		} else if ("女".equals(targetCode))
			gId = "02";
		return gId;
	}

	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * 是否为18位身份证号码
	 * 
	 * @param string
	 *            输入字符串
	 * @return boolean
	 */
	public static boolean isIDCard18(String string) {
		// The pattern needs eighteen characters: a six-digit area code not starting with 0, a
		// four-digit year starting 1-9, month 01-12, day 01-31, three digits, then a digit or X/x.
		// For example, 11010519491231002X fits.
		return isMatch(REGEX_IDCARD18, string);
	}

	/**
	 * 18位身份证代码
	 */
	public static final String REGEX_IDCARD18 = "^[1-9]\\d{5}[1-9]\\d{3}((0[1-9])|(1[0-2]))((0[1-9])|([12]\\d)|(3[0-1]))\\d{3}([0-9Xx])$";

	// ////////////////////////////////////////////////////////////////////////////////

	/**
	 * 输入字符串是否符合规则
	 * 
	 * @param regex
	 *            REGEX 正则表达式
	 * @param string
	 *            输入字符串
	 * @return boolean
	 */
	public static boolean isMatch(String regex, String string) {
		// Null or empty input returns false before Pattern.matches runs, so null never reaches the
		// regex engine. The match must cover the whole string, not a substring, and the pattern is
		// compiled anew on each call.
		return !TextUtils.isEmpty(string) && Pattern.matches(regex, string);
	}
}
