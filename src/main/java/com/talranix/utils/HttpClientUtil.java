package com.talranix.utils;

import com.talranix.application.MyApplication;
import com.talranix.dianguanjia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.ByteArrayEntity;

/**
 * HTTP 请求（java.net.HttpURLConnection）。所有请求类共用这里的地址规则和读写方法。
 */
public class HttpClientUtil {
	private static final int TIMEOUT = 10000;
	private static final HttpClientUtil instance = new HttpClientUtil();

	private HttpClientUtil() {
	}

	public static HttpClientUtil getInstance() {
		return instance;
	}

	/** 提交字符串（UTF-8），返回应答内容；HTTP 错误时为 null */
	public HttpEntity postStringData(String uri, String content)
			throws ClientProtocolException, IOException {
		HttpURLConnection conn = open(uri, "text/plain; charset=UTF-8");
		write(conn, content.getBytes("UTF-8"));
		byte[] body = read(conn);
		return body == null ? null : new ByteArrayEntity(body);
	}

	/** 相对路径接在服务器地址（R.string.ip）后面，http(s):// 开头的地址照用 */
	public static String url(String path) {
		if (path.matches("(?i)https?://.*")) {
			return path;
		}
		return MyApplication.context.getString(R.string.ip) + path;
	}

	/** 打开连接；contentType 不为 null 时为该类型的 POST，否则为 GET */
	public static HttpURLConnection open(String path, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (contentType != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
		}
		return conn;
	}

	/** 写出整个请求体 */
	public static void write(HttpURLConnection conn, byte[] body) throws IOException {
		conn.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
	}

	/** 应答内容；HTTP 错误（非 2xx）时为 null */
	public static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			conn.disconnect();
		}
	}
}
