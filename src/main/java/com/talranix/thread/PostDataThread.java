package com.talranix.thread;

import android.os.Handler;
import android.util.Log;

import com.talranix.utils.HttpClientUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单提交线程（application/x-www-form-urlencoded，UTF-8），XML 应答解析后发给 handler。
 */
public class PostDataThread extends Thread {
	private String url;
	private Map<String, String> map;
	private Handler handler;
	private int msgWhat_OK_SUBMISSION;
	private int msgWhat_SUBMISSION_FAILED;

	/**
	 * @param url 提交地址（相对路径接在服务器地址后面）
	 * @param map 表单内容
	 * @param handler Handler
	 * @param msgWhat_OK_SUBMISSION 提交成功message标识
	 * @param msgWhat_SUBMISSION_FAILED 提交失败message标识（网络、HTTP 错误、数据异常）
	 */
	public PostDataThread(String url, Map<String, String> map, Handler handler,
			int msgWhat_OK_SUBMISSION, int msgWhat_SUBMISSION_FAILED) {
		super();
		this.url = url;
		this.map = map;
		this.handler = handler;
		this.msgWhat_OK_SUBMISSION = msgWhat_OK_SUBMISSION;
		this.msgWhat_SUBMISSION_FAILED = msgWhat_SUBMISSION_FAILED;
	}

	@Override
	public void run() {
		Object reply = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = HttpClientUtil.open(url,
					"application/x-www-form-urlencoded; charset=UTF-8");
			HttpClientUtil.write(conn, form.toString().getBytes("UTF-8"));
			reply = Requests.xml(conn);
		} catch (Exception e) {
			Log.e("PostDataThread", "提交失败：" + url, e);
		}
		Requests.send(handler, reply == null ? msgWhat_SUBMISSION_FAILED : msgWhat_OK_SUBMISSION,
				reply);
	}
}
