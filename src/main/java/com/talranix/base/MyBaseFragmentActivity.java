package com.talranix.base;

import com.talranix.application.MyApplication;

import java.util.Map;

/**
 * 子类声明是否需要登录用户（isUserMapNull）与是否定时校验token（isToken）
 */
public abstract class MyBaseFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void childInit() {
		// BaseFragmentActivity reads these fields right after childInit.
		isUserMapNull = isUserMapNull();
		isToken = isToken();
	}

	protected abstract boolean isUserMapNull();

	protected abstract boolean isToken();

	protected boolean isLogin() {
		Map<String, Object> user = ((MyApplication) getApplication()).getUserInfo();
		Map<String, String> userMap = ((MyApplication) getApplication()).getUserMap();
		return user != null && user.size() > 0 && userMap != null
				&& userMap.get("userPWD") != null;
	}
}
