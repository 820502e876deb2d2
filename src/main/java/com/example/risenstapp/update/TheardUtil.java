/*
 * Worker thread that makes one RecordUtil.recordLog call, chosen by a Method value, and passes the
 * raw response to an optional callback. Each enum constant is sent as a parser key spelled exactly
 * like its name, so a new constant needs its own case. Without a case it falls to default and
 * sends nothing. The callback runs on this worker thread rather than the UI thread, so a listener
 * that touches UI must supply its own Looper, as UpdataVersion does.
 */
package com.example.risenstapp.update;

import android.content.Context;

import org.json.JSONObject;

public class TheardUtil extends Thread {

	private ResultData resultdata;
	Method method;
	Context context;
	JSONObject jsonobject;

	public TheardUtil(Method method, Context _context, JSONObject _jsonobject) {
		super();
		this.method = method;
		this.context = _context;
		this.jsonobject = _jsonobject;
	}

	@Override
	public void run() {
		String result = null;
		// A null method makes this switch throw NullPointerException, which ends the thread
		// without any request or callback.
		switch (method) {
		case IF_SAVEPHONEID:
			result = RecordUtil.recordLog("IF_SAVEPHONEID", jsonobject);
			if (resultdata != null) {
				resultdata.result(result, method);
			}
			break;
		case IF_GETSYSVERSION:
			result = RecordUtil.recordLog("IF_GETSYSVERSION", jsonobject);
			if (resultdata != null) {
				resultdata.result(result, method);
			}
			break;
		case IF_SAVEERROR:
			result = RecordUtil.recordLog("IF_SAVEERROR", jsonobject);
			if (resultdata != null) {
				resultdata.result(result, method);
			}
			break;
		case IF_SAVELOGONTIME:
			result = RecordUtil.recordLog("IF_SAVELOGONTIME", jsonobject);
			if (resultdata != null) {
				resultdata.result(result, method);
			}
			break;
		case IF_SAVETRAFFIC:
			result = RecordUtil.recordLog("IF_SAVETRAFFIC", jsonobject);
			if (resultdata != null) {
				resultdata.result(result, method);
			}
			break;

		default:
			break;
		}
	}

	public void setResultdata(ResultData resultdata) {
		this.resultdata = resultdata;
	}

	public enum Method {
		IF_SAVEPHONEID, IF_GETSYSVERSION, IF_SAVEERROR, IF_SAVELOGONTIME, IF_SAVETRAFFIC

	}

	public interface ResultData {
		public void result(String data,Method method);
	}

}
