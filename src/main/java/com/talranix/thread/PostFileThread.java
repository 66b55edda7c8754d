package com.talranix.thread;

import android.os.Handler;
import android.util.Log;

import com.talranix.utils.HttpClientUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件上传线程（multipart/form-data）：先是各字段，再是各文件（name="file"），
 * XML 应答解析后发给 handler；上传中把进度百分比作为 arg1 发给 progressWhat。
 */
public class PostFileThread extends Thread {
	private static final String BOUNDARY = "----talranixFormBoundary7MA4YWxk";
	private String url;
	private Map<String, String> map;
	private List<String> filePaths;
	private int msgWhat_OK;
	private int msgWhat_FAILED;
	private int msgWhat_PROGRESS;
	private String mimeType;
	private Handler handler;

	/**
	 * @param url 上传地址（相对路径接在服务器地址后面）
	 * @param map 表单字段
	 * @param filePaths 文件路径
	 * @param msgWhat_OK 上传成功message标识
	 * @param msgWhat_FAILED 上传失败message标识
	 * @param msgWhat_PROGRESS 上传进度message标识（-1：不发送）
	 * @param mimeType 文件的Content-Type
	 * @param handler Handler
	 */
	public PostFileThread(String url, Map<String, String> map, List<String> filePaths,
			int msgWhat_OK, int msgWhat_FAILED, int msgWhat_PROGRESS, String mimeType,
			Handler handler) {
		super();
		this.url = url;
		this.map = map;
		this.filePaths = filePaths;
		this.msgWhat_OK = msgWhat_OK;
		this.msgWhat_FAILED = msgWhat_FAILED;
		this.msgWhat_PROGRESS = msgWhat_PROGRESS;
		this.mimeType = mimeType;
		this.handler = handler;
	}

	@Override
	public void run() {
		Object reply = null;
		try {
			StringBuilder fields = new StringBuilder();
			for (Map.Entry<String, String> e : map.entrySet()) {
				fields.append("--").append(BOUNDARY)
						.append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
						.append("\"\r\n\r\n").append(e.getValue() == null ? "" : e.getValue())
						.append("\r\n");
			}
			byte[] start = fields.toString().getBytes("UTF-8");
			byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
			long total = start.length + end.length;
			List<byte[]> heads = new ArrayList<byte[]>();
			for (String path : filePaths) {
				File file = new File(path);
				byte[] head = ("--" + BOUNDARY
						+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n")
						.getBytes("UTF-8");
				heads.add(head);
				total += head.length + file.length() + 2;
			}
			HttpURLConnection conn = HttpClientUtil.open(url,
					"multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(total);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(start);
				long done = start.length;
				int percent = -1;
				byte[] buf = new byte[8192];
				for (int i = 0; i < filePaths.size(); i++) {
					out.write(heads.get(i));
					done += heads.get(i).length;
					try (InputStream in = new FileInputStream(filePaths.get(i))) {
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
							done += n;
							if (done * 100 / total != percent) {
								percent = (int) (done * 100 / total);
								Requests.send(handler, msgWhat_PROGRESS, percent, null);
							}
						}
					}
					out.write("\r\n".getBytes("UTF-8"));
					done += 2;
				}
				out.write(end);
			}
			Requests.send(handler, msgWhat_PROGRESS, 100, null);
			reply = Requests.xml(conn);
		} catch (Exception e) {
			Log.e("PostFileThread", "上传失败：" + url, e);
		}
		Requests.send(handler, reply == null ? msgWhat_FAILED : msgWhat_OK, reply);
	}
}
