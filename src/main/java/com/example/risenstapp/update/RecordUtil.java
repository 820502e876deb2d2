/*
 * Sends a parser call to a server as a blocking HTTP GET and returns the response body as a
 * string. recordLog picks the base URL from MyApplication.CONFIGCODE and appends the parser key.
 * When a JSON payload is given, it is added as an encoded parserRemark parameter. The finished URL
 * goes through MyApplication.toServer before HttpUtil fetches it, so callers such as TheardUtil
 * run it off the UI thread.
 */
package com.example.risenstapp.update;

import com.example.basiclibery.util.LogUtil;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.network.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecordUtil {

	private static String updateUrl = "http://203.0.113.10:8082/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String lanXiUrl = "http:/192.168.1.120:8200/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String yuYaoUrl = "http://172.19.151.108:8086/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String fuYangurl = "http://portal.example/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String qianJinJieDaoUrl = "http://10.32.127.98/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String jiangGanUrl = "http://10.2.32.13:8200/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String guTuJuUrl = "http://192.168.102.253/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String yiWuUrl = "http://203.0.113.11:80/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String yuHangUrl = "http://203.0.113.12/yhyd/public/risen/parser/control/doProcess.action?parserKey=";

	private static String newUpdateUrl = "http://10.32.168.56:9090/public/risen/parser/control/doProcess.action?parserKey=";


	/**
	 * 通用
	 * @param parserKey
	 * @param jsonobject
	 * @return
     */
	public static String recordLog(String parserKey, JSONObject jsonobject) {
		String httpUrl=updateUrl;
		// Configuration code 10000 selects the alternate base; every other code keeps the default
		// one.
		if (MyApplication.CONFIGCODE == 10000) {
			httpUrl = newUpdateUrl;
		}
		try {
			httpUrl = httpUrl + parserKey;
			if (jsonobject != null) {
				// The whole JSON text is URL-encoded as UTF-8, so its quotes and braces survive
				// inside the query string; a null payload sends only the parser key.
				httpUrl = httpUrl + "&parserRemark="
						+ URLEncoder.encode(jsonobject.toString(), "UTF-8");
			}
			LogUtil.d("TEST", httpUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An encoding failure is only logged, and the URL built up to that point is still
		// requested.
		return new HttpUtil().httpGet(MyApplication.toServer(httpUrl));
	}

}
