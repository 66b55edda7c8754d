package com.talranix.application;

import android.content.Context;

import com.talranix.base.BaseApplication;
import com.talranix.utils.MyUtils;
import com.talranix.utils.SaveListObject;

import java.io.File;
import java.util.Map;

/**
 * 保存登录用户（重启后仍在）与版本配置
 */
public class MyApplication extends BaseApplication {
	public static Context context;
	/** 拍照图片文件 */
	public static File fileUri;

	private Map<String, Object> user;
	private Map<String, String> userMap;
	private Map<String, Map<String, Object>> configure;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		user = (Map<String, Object>) SaveListObject.getInstance().openObject(getUserFile("user"));
		userMap = (Map<String, String>) SaveListObject.getInstance().openObject(getUserFile("userMap"));
	}

	private File getUserFile(String name) {
		return MyUtils.getInstance().getCache(this, "USER/user", name, true);
	}

	/** 登录用户信息（customid、name、token...），null 表示未登录 */
	public Map<String, Object> getUserInfo() {
		return user;
	}

	/** null 即退出登录 */
	public void setUser(Map<String, Object> user) {
		this.user = user;
		SaveListObject.getInstance().saveObject(getUserFile("user"), user);
	}

	/** 用户名与密码（userName、userPWD） */
	public Map<String, String> getUserMap() {
		return userMap;
	}

	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
		SaveListObject.getInstance().saveObject(getUserFile("userMap"), userMap);
	}

	/** 版本文件的数据 */
	public void setConfigure(Map<String, Map<String, Object>> configure) {
		this.configure = configure;
	}
}
