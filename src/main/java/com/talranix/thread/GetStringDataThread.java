package com.talranix.thread;

import android.content.Context;
import android.os.Handler;

/**
 * GET 请求线程，应答作为 UTF-8 字符串（isReturnJson 时为 JSON 对象）发给 handler。
 */
public class GetStringDataThread extends Thread {
	private String url;
	private Handler handler;
	private int msgWhat_OK;
	private int msgWhat_NET;
	private int msgWhat_DATA;
	private boolean isReturnJson;

	/**
	 * @param context 上下文
	 * @param url 请求地址（相对路径接在服务器地址后面）
	 * @param handler Handler
	 * @param msgWhat_OK 成功message标识
	 * @param msgWhat_NET 网络异常message标识
	 * @param msgWhat_DATA 数据异常message标识
	 */
	public GetStringDataThread(Context context, String url, Handler handler, int msgWhat_OK,
			int msgWhat_NET, int msgWhat_DATA) {
		this(context, url, handler, msgWhat_OK, msgWhat_NET, msgWhat_DATA, false);
	}

	/** @param isReturnJson 是否返回json */
	public GetStringDataThread(Context context, String url, Handler handler, int msgWhat_OK,
			int msgWhat_NET, int msgWhat_DATA, boolean isReturnJson) {
		super();
		this.url = url;
		this.handler = handler;
		this.msgWhat_OK = msgWhat_OK;
		this.msgWhat_NET = msgWhat_NET;
		this.msgWhat_DATA = msgWhat_DATA;
		this.isReturnJson = isReturnJson;
	}

	@Override
	public void run() {
		Requests.get(url, handler, msgWhat_OK, msgWhat_NET, msgWhat_DATA, isReturnJson, true);
	}
}
