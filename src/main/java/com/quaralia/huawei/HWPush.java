/*
 * Lazily created singleton holding a Context given to init. It reads the app id from the AGConnect
 * config and uses it to fetch or delete the HMS push token under scope "HCM". init must run before
 * getToken or deleteToken, since both read the stored context.
 */
package com.quaralia.huawei;

import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

/**
 * 华为推送
 */
public class HWPush {
	private static HWPush instance;
	private Context context;

	public static final HWPush getInsatance() {
		if (instance == null) {
			instance = new HWPush();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 获取token
	 */
	public Object getToken() {
		// Returns the token string on success, but on any exception returns the exception object
		// itself, so callers must check the returned type.
		String appid;
		try {
			// Obtain the app id in agconnect-services.json.
			appid = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
			return HmsInstanceId.getInstance(context).getToken(appid, "HCM");
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

	/**
	 * 删除token
	 */
	public void deleteToken() {
		try {
			// Only ApiException is caught here; other exceptions propagate to the caller.
			String appid = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
			HmsInstanceId.getInstance(context).deleteToken(appid, "HCM");
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return context;
	}

}
