/*
 * Requests pending push messages and reports them through FeedbackEventListener handlers. Setters
 * fill appname, openudid, country and account_type in the inherited mJSONRequest before request()
 * sends it to AddressUtil.PUSH_URL. onSuccess cuts the text between <pushMsg> and </pushMsg> out
 * of the response, turns it into a string and reports it with code 0. A missing or empty message,
 * or a transport failure, reports -1.
 */
package com.tencent.ibg.logic.push;

import android.util.Log;

import com.tencent.ibg.logic.protocol.xml.ProtocolXmlBase;
import com.tencent.ibg.logic.protocol.xml.feedback.FeedbackEventListener;
import com.tencent.ibg.utils.utils.AppLog;
import com.tencent.ibg.utils.utils.JsonUtil;
import com.tencent.zebra.util.AddressUtil;

import org.json.JSONException;

public class ProtocolXmlPush extends ProtocolXmlBase<FeedbackEventListener> {
	public final static String APPNAME = "appname";
	public final static String OPENUDID = "openudid";
	public final static String COUNTRY = "country";
	public final static String ACCOUNT_TYPE = "account_type";
	public final static String PUSH_URL = "http://203.0.113.48/fcgi-bin/getpush";

	public ProtocolXmlPush() {
		super(AddressUtil.PUSH_URL, -1);
	}

	@Override
	public void onSuccess(String result) {
		// A null result fires no event, so listeners hear nothing in that case.
		if (result != null) {
			String strFir = "<pushMsg>";
			String strLast = "</pushMsg>";
			int i = result.indexOf(strFir);
			int j = result.indexOf(strLast);
			Log.i("sampledevpush", "response " + result);
			// For "<pushMsg>abc</pushMsg>", i is 0, the opening tag is 9 characters and j is 12,
			// so content is "abc". An empty "<pushMsg></pushMsg>" gives i + 9 == j and counts as
			// no message.
			if (i != -1 && j != -1 && i + strFir.length() < j) {
				String content = result.substring(i + strFir.length(), j);

				// the push message body is encoded and decoded here to raw bytes
				byte[] tempResult = com.tencent.mm.algorithm.a_2.a(content);
				// The bytes become text using the platform default charset.
				String pushString = new String(tempResult);
				Log.i("sampledevpush", "pushmsg " + pushString);
				fireEvent().onResponseFeedbackResult(0, pushString);
			} else {
				Log.i("sampledevpush", "no pushmsg");
				fireEvent().onResponseFeedbackResult(-1, "no pushmsg");
			}

		}

	}

	@Override
	public void onFailure(String info, Throwable e) {
		AppLog.info("testdev", "feedback onFailure:info=" + info + " e=" + e);
		Log.i("sampledevpush", "getfail " + info);
		fireEvent().onResponseFeedbackResult(-1, info);
	}

	public String getAppName() {
		return JsonUtil.getString(mJSONRequest, APPNAME);
	}

	public void setAppName(String value) {
		try {
			mJSONRequest.put(APPNAME, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getOpenUdid() {
		return JsonUtil.getString(mJSONRequest, OPENUDID);
	}

	/**
	 * Overrides the base class's version, storing the value under this class's OPENUDID key in
	 * mJSONRequest.
	 */
	@Override
	public void setOpenUdid(String value) {
		try {
			mJSONRequest.put(OPENUDID, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCountry() {
		return JsonUtil.getString(mJSONRequest, COUNTRY);
	}

	public void setCoutry(String value) {
		try {
			mJSONRequest.put(COUNTRY, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAccountType() {
		return JsonUtil.getString(mJSONRequest, ACCOUNT_TYPE);
	}

	public void setAccountType(String value) {
		try {
			mJSONRequest.put(ACCOUNT_TYPE, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int request() {
		AppLog.info("testdev", "feedback request:" + mJSONRequest.toString());
		int a = super.request();
		return a;
	}
}
