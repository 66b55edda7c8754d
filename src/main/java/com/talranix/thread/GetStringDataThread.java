package com.talranix.thread;

import android.content.Context;
import android.os.Handler;

/**
 * GET 请求线程，应答作为 UTF-8 字符串（isReturnJson 时为 JSON 对象）发给 handler。
 */
public class GetStringDataThread extends GetDataThread {

	public GetStringDataThread(Context context, String url, Handler handler, int msgWhat_OK,
			int msgWhat_NET, int msgWhat_DATA) {
		this(context, url, handler, msgWhat_OK, msgWhat_NET, msgWhat_DATA, false);
	}

	/** @param isReturnJson 是否返回json */
	public GetStringDataThread(Context context, String url, Handler handler, int msgWhat_OK,
			int msgWhat_NET, int msgWhat_DATA, boolean isReturnJson) {
		super(context, url, handler, msgWhat_OK, msgWhat_NET, msgWhat_DATA, isReturnJson);
		asText = true;
	}
}
