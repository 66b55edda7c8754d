// Stand-in for the WeChat open SDK: an API that reports WeChat installed, keeps the requests sent and reads responses from intents.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXApiImpl implements IWXAPI {
	/** Every request sent through any instance, oldest first. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static BaseReq getLastReq() {
		return SENT.isEmpty() ? null : SENT.get(SENT.size() - 1);
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true here; the WeChat SDK checks whether WeChat is installed.
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		SENT.add(req);
		return true;
	}

	/** Hands a response that the intent carries (as BaseResp.toBundle writes it) to onResp. */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey(BaseResp.KEY_ERR_CODE)) {
			return false;
		}
		BaseResp resp = extras.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE ? new SendAuth.Resp() : new BaseResp();
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
