package com.talranix.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talranix.utils.HttpClientUtil;
import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 请求线程共用的部分：发送结果、GET 请求、读取 XML 应答。
 */
final class Requests {
	private Requests() {
	}

	/** 发送 what（arg1、obj）；what 为 -1 或 handler 为 null 时不发送 */
	static void send(Handler handler, int what, int arg1, Object obj) {
		if (what != -1 && handler != null) {
			Message msg = handler.obtainMessage(what, arg1, 0, obj);
			handler.sendMessage(msg);
		}
	}

	static void send(Handler handler, int what, Object obj) {
		send(handler, what, 0, obj);
	}

	/**
	 * GET url：成功时把应答（isReturnJson 时为 Resolve.json，否则 asText 时为 UTF-8 文本、
	 * 不然为 XML map）发给 okWhat；连不上或 HTTP 错误发 netWhat；解析不了发 dataWhat。
	 */
	static void get(String url, Handler handler, int okWhat, int netWhat, int dataWhat,
			boolean isReturnJson, boolean asText) {
		byte[] body;
		try {
			body = HttpClientUtil.read(HttpClientUtil.open(url, null));
		} catch (IOException e) {
			Log.e("Requests", "网络异常：" + url, e);
			body = null;
		}
		if (body == null) {
			send(handler, netWhat, null);
			return;
		}
		Object obj;
		try {
			String text = new String(body, "UTF-8");
			if (isReturnJson) {
				obj = Resolve.getInstance().json(text);
				if (obj == null) {
					throw new IOException("不是 JSON");
				}
			} else {
				obj = asText ? text : Resolve.getInstance().resolveXML(new ByteArrayInputStream(body));
			}
		} catch (Exception e) {
			Log.e("Requests", "数据异常：" + url, e);
			send(handler, dataWhat, null);
			return;
		}
		send(handler, okWhat, obj);
	}

	/** 读取已写出请求体的 POST 应答并解析 XML；HTTP 错误时为 null */
	static Object xml(HttpURLConnection conn) throws Exception {
		byte[] body = HttpClientUtil.read(conn);
		return body == null ? null : Resolve.getInstance().resolveXML(new ByteArrayInputStream(body));
	}
}
