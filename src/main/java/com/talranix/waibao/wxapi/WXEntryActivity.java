/*
 * Handles the WeChat SDK round trip: on start it registers the app with the SDK, passes the
 * launching intent to it, and when the intent carries ID 1 sends a user-info authorization request
 * and closes. Replies reach onResp through init or onNewIntent. A successful login reply shows a
 * progress dialog and starts a background request that trades the returned code for an access
 * token, reporting to the handler field. Every other outcome shows a toast and closes.
 */
package com.talranix.waibao.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.SingleCaseInterface;
import com.talranix.thread.GetStringDataThread;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXEntryActivity extends MyBaseFragmentActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;

	private ProgressDialog pd;

	private String timeStart;

	private Map<String, Object> user;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected boolean isUserMapNull() {

		return false;
	}

	@Override
	protected boolean isToken() {

		return false;
	}

	@Override
	protected void handlerMessage(Message msg) {

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在授权，请稍后...");
		pd.setCancelable(false);
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// Without the WeChat client the activity shows a toast and closes at once, so no request
		// is sent.
		if (!api.isWXAppInstalled()) {
			utils.showToast(getApplicationContext(), "未安装微信客户端");
			finish();
		} else {
			// handleIntent dispatches any SDK reply in the intent to onResp or onReq before the ID
			// is checked. The ID defaults to 0, which sends nothing.
			api.handleIntent(getIntent(), this);
			isActivity(getIntent().getIntExtra("ID", 0));
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void getData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据ID发起相应请求（授权）
	 */
	private void isActivity(int ID) {
		// Only ID 1 sends a request. Its state string is matched again in onResp to tell a login
		// reply from other replies.
		switch (ID) {
		case 1:// 授权
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "loginWBFWpt";
			api.sendReq(req);
			// The activity finishes right after sending, so the reply arrives in a fresh launch
			// through init or in onNewIntent.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the intent just handed to the SDK.
		this.setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		String result = "";
		// Each result code maps to a toast text. Only ERR_OK with the matching state skips the
		// toast.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Bundle bundle = new Bundle();
			// Passing the generic reply through a Bundle rebuilds it as SendAuth.Resp, so state
			// and code can be read.
			baseResp.toBundle(bundle);
			SendAuth.Resp resp = new SendAuth.Resp(bundle);
			if ("loginWBFWpt".equals(resp.state)) {
				pd.show();
				String code = resp.code;
				new GetStringDataThread(getApplicationContext(), String.format(
						"https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=%s&grant_type=authorization_code",
						code), handler,
						32768,
						39321,
						39320, false).start();
				// Returns without finishing, so the activity stays open with the dialog showing
				// while the thread runs.
				return;
			} else {
				// An OK reply whose state does not match is treated as a completed send and
				// recorded on the shared singleton.
				SingleCaseInterface.getInstance().setSendOK(true);
				result = "发送成功";
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "用户取消操作";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "操作被拒绝";
			break;
		default:
			result = "操作返回";
			break;
		}

		utils.showToast(getApplicationContext(), result);
		finish();
	}

}
