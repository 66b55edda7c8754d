package com.talranix.thread;

import android.content.Context;
import android.os.Handler;

/**
 * GET 请求线程，应答解析为 XML map（isReturnJson 时为 JSON 对象）后发给 handler。
 */
public class GetDataThread extends Thread {
	private String url;
	private Handler handler;
	private int msgWhat_OK;
	private int msgWhat_NET;
	private int msgWhat_DATA;
	private boolean isReturnJson;
	/** 应答作为字符串，不解析 XML */
	boolean asText;

	/**
	 * @param context 上下文
	 * @param url 请求地址（相对路径接在服务器地址后面）
	 * @param handler Handler
	 * @param msgWhat_OK 成功message标识
	 * @param msgWhat_NET 网络异常message标识
	 * @param msgWhat_DATA 数据异常message标识
	 */
	public GetDataThread(Context context, String url, Handler handler, int msgWhat_OK,
			int msgWhat_NET, int msgWhat_DATA) {
		this(context, url, handler, msgWhat_OK, msgWhat_NET, msgWhat_DATA, false);
	}

	/** @param isReturnJson 是否返回json */
	public GetDataThread(Context context, String url, Handler handler, int msgWhat_OK,
			int msgWhat_NET, int msgWhat_DATA, boolean isReturnJson) {
		super();
		this.url = url;
		this.handler = handler;
		this.msgWhat_OK = msgWhat_OK;
		this.msgWhat_NET = msgWhat_NET;
		this.msgWhat_DATA = msgWhat_DATA;
		this.isReturnJson = isReturnJson;
	}

	/** 新建并启动一个请求线程 */
	public static GetDataThread startThread(Context context, String url, Handler handler,
			int msgWhat_OK, int msgWhat_NET, int msgWhat_DATA, boolean isReturnJson) {
		GetDataThread thread = new GetDataThread(context, url, handler, msgWhat_OK, msgWhat_NET,
				msgWhat_DATA, isReturnJson);
		thread.start();
		return thread;
	}

	@Override
	public void run() {
		Requests.get(url, handler, msgWhat_OK, msgWhat_NET, msgWhat_DATA, isReturnJson, asText);
	}
}
