package com.talranix.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 同步获取服务器数据。
 */
public class GetApiData {
	private static final GetApiData instance = new GetApiData();

	private GetApiData() {
	}

	public static GetApiData getInstance() {
		return instance;
	}

	/** 应答内容；连接失败或 HTTP 错误时为 null */
	public InputStream getData(String path) {
		try {
			byte[] body = HttpClientUtil.read(HttpClientUtil.open(path, null));
			return body == null ? null : new ByteArrayInputStream(body);
		} catch (IOException e) {
			return null;
		}
	}
}
