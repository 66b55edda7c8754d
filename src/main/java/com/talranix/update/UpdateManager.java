/*
 * Checks the installed version name against the server's version list, asks the user to update,
 * downloads the new package to external storage and hands it to the package installer. checkUpdate
 * fetches and parses the version XML, picks the Android entry and chooses between a forced prompt
 * and an optional one. Accepting opens a progress dialog and starts a download thread. That thread
 * reports back through the shared handler field with what codes 1 (progress), 2 (finished) and 3
 * (failed), so the bar and dialog change on that handler's looper. The caller's handler is sent
 * 0x8100 on several paths where the app carries on without updating.
 */
package com.talranix.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talranix.application.MyApplication;
import com.talranix.dianguanjia.R;
import com.talranix.utils.CrashHandler;
import com.talranix.utils.GetApiData;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * 下载更新升级包<br>
 */
public class UpdateManager {
	private Context mContext;
	private String title;
	private String rightBtMsg;
	private String leftBtMsg;
	/**
	 * Whole parsed version XML, kept so that a startup check with nothing to update can pass it to
	 * the application's configuration.
	 */
	private Map<String, Map<String, Object>> dataXML;
	/**
	 * True for the check at startup: it picks the skip label and makes the up-to-date and failure
	 * paths notify the caller's handler instead of showing a toast or only closing the dialog.
	 */
	private boolean isFirst;
	/**
	 * Set by the cancel button and read by the download thread after each chunk; reset before each
	 * new download.
	 */
	private boolean isInterceptDownload = false;
	private ProgressBar progressBar;
	/**
	 * Percent downloaded, written by the download thread and read when message 1 is handled.
	 */
	private int progress = 0;
	/**
	 * True when the installed version is below the minimum; declining, cancelling or failing then
	 * ends the app instead of letting it carry on.
	 */
	private boolean flag = false;

	/**
	 * Shared instance; init replaces its context and isFirst on every call.
	 */
	public static UpdateManager um;

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		if (um == null) {
			um = new UpdateManager();
		}
		return um;
	}

	/**
	 * Returns the shared instance so checkUpdate can be chained; it must run before checkUpdate,
	 * which reads mContext.
	 */
	public UpdateManager init(Context context, boolean isFirst) {
		this.mContext = context;
		this.isFirst = isFirst;
		return um;
	}

	/**
	 * Runs the network fetch on the calling thread and may build dialogs and toasts there, so that
	 * thread needs a Looper, as UpdateThread prepares. Example: installed 1.2, dev 1.3 and mindev
	 * 1.0 give an optional prompt; with mindev 1.3 the prompt is forced.
	 */
	public void checkUpdate(Handler handler) {
		info = getVersionInfoFromServer();
		if (info != null) {
			String versionCode = MyUtils.getInstance().getVersionName(mContext); // 当前应用的版本号
			String v = getParse().isNull(info.get("dev")); // 服务器上版本号
			String minv = getParse().isNull(info.get("mindev")); // 最小版本
			Log.i("服务器版本号：", "服务器版本号：" + v);
			if (this.isUpdate(versionCode, v)) {
				if (this.isUpdate(versionCode, minv)) { // 弹出强制更新升级信息对话框
					this.flag = true;
					this.title = "重要更新";
					this.leftBtMsg = "退  出";
					this.rightBtMsg = "下  载";
				} else { // 弹出非强制更新升级信息对话框
					this.flag = false;
					this.title = "提示";
					this.rightBtMsg = "下  载";
					if (this.isFirst) {
						this.leftBtMsg = "跳  过";
					} else {
						this.leftBtMsg = "忽  略";
					}
				}
				this.showUpdateDialog(handler);
			} else {
				if (!this.isFirst) {
					Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
				} else {
					if (handler != null) {
						// The configuration is handed on only when the XML was parsed and the
						// application context exists.
						if (dataXML != null && MyApplication.context != null) {
							((MyApplication) MyApplication.context)
									.setConfigure(dataXML);
						}
						handler.sendEmptyMessage(0x8100);
					}
				}
			}
		} else {
			// Null info means the fetch, the parsing or the Android lookup failed; at startup the
			// app still goes on.
			if (this.isFirst) {
				if (handler != null) {
					handler.sendEmptyMessage(0x8100);
				}
			} else {
				MyUtils.getInstance().showToast(mContext,
						mContext.getString(R.string.network_exception));
			}
		}
	}

	/**
	 * Any exception, a null stream or no Android item gives null. The stream is closed even if
	 * parsing throws, and when several items are titled Android the loop keeps the last one.
	 */
	private Map<String, Object> getVersionInfoFromServer() {
		try {
			InputStream in = GetApiData.getInstance().getData("xml/version.xml");
			if (in != null) {
				try {
					dataXML = Resolve.getInstance().resolveXML(in);
				} finally {
					in.close();
				}
				ArrayList<Map<String, Object>> data = Resolve.getInstance()
						.getList(dataXML, "item");
				Map<String, Object> map = null;
				for (int i = 0; i < data.size(); i++) {
					if ("Android".equals(data.get(i).get("title"))) {
						map = data.get(i);
					}
				}
				return map;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Android entry from the server list; its dev, mindev, text and title keys drive the prompt,
	 * the download URL and the package file name.
	 */
	Map<String, Object> info;

	/**
	 * Not cancelable, so the user must press a button: the positive one opens the download dialog,
	 * and the negative one exits on a forced update or tells the caller to go on.
	 */
	private void showUpdateDialog(final Handler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setIcon(mContext.getResources().getDrawable(
				org.xclcharts.chart.R.drawable.ic_launcher));
		builder.setMessage("版  本:  "
				+ getParse().isNull(this.info.get("dev")));
		builder.setPositiveButton(rightBtMsg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(handler);
					}
				});
		builder.setNegativeButton(leftBtMsg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (flag) { // 强制更新才退出应用程序。
							CrashHandler.exit();
						} else {
							// 非强制更新，进程正常执行
							if (handler != null) {
								handler.sendEmptyMessage(0x8100);
							}
						}
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	AlertDialog.Builder builders;
	AlertDialog downloadDialog;

	/**
	 * The shown dialog is kept in a field so the shared handler can dismiss it when the download
	 * ends or fails.
	 */
	private void showDownloadDialog(final Handler mHandler) {
		builders = new AlertDialog.Builder(mContext);
		builders.setTitle("更新中...");
		builders.setIcon(mContext.getResources().getDrawable(
				org.xclcharts.chart.R.drawable.ic_launcher));
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_prgress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		builders.setView(v);
		builders.setNegativeButton("取消下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Stops the download loop after its current chunk; the caller is notified
						// here, so the thread does not notify it again.
						isInterceptDownload = true;
						if (flag) { // 强制更新才退出应用程序。
							CrashHandler.exit();
						} else {
							// 非强制更新，进程正常执行
							if (mHandler != null) {
								mHandler.sendEmptyMessage(0x8100);
							}
						}
					}
				});
		builders.setCancelable(false);
		downloadDialog = builders.show();
		// A download cancelled earlier leaves the flag set; this one starts afresh.
		isInterceptDownload = false;
		downloadApk(mHandler);
	}

	private void downloadApk(Handler mHandler) {
		Thread downLoadThread = new MyThread(mHandler);
		downLoadThread.start();
	}

	class MyThread extends Thread {
		private Handler mHandler;

		public MyThread(Handler mHandler) {
			this.mHandler = mHandler;
		}

		@Override
		public void run() {
			// Without mounted external storage there is nowhere to save the package.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// A dialog needs a looper: it is shown on the thread of the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提  示");
						builder.setIcon(mContext.getResources().getDrawable(
								org.xclcharts.chart.R.drawable.ic_launcher));
						builder.setMessage("当前设备无SD卡，安装包无法下载");
						builder.setPositiveButton("确  定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (flag) { // 强制更新才退出应用程序。
											CrashHandler.exit();
										} else {
											mHandler.sendEmptyMessage(0x8100);
										}
									}
								});
						builder.setCancelable(false);
						builder.show();
					}
				});
			} else {
				try {
					// The entry's text field is the package URL; a malformed one lands in the
					// first catch and is reported as a failed download.
					URL url = new URL(getParse().isNull(info.get("text")));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					String APK_PATH = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					File file = new File(APK_PATH + "/ExampleClinic/");
					if (!file.exists()) {
						file.mkdir();
					}
					// The name joins the folder name with the entry's title, so title 2.1 gives
					// ExampleClinic2.1.apk; installApk rebuilds the same path.
					String apkFile = APK_PATH + "/ExampleClinic/"
							+ "ExampleClinic" + getParse().isNull(info.get("title")) + ".apk";
					File ApkFile = new File(apkFile);
					FileOutputStream fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						// read returns -1 at the end of the stream, which ends the download below.
						int numRead = is.read(buf);
						if (numRead > 0) {
							count += numRead;
						}
						// Without a content length the progress stays at 0.
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// Example: 1024 of 2048 bytes gives 50; message 1 then sets the bar on the
						// handler's thread.
						handler.sendEmptyMessage(1);
						// The progress message goes out before this check, so the bar gets its
						// last value before the dialog closes.
						if (numRead <= 0) {
							// 下载完成，交给主线程安装
							handler.sendEmptyMessage(2);
							fos.close();
							is.close();
							return;
						}
						fos.write(buf, 0, numRead);
					} while (!isInterceptDownload);
					fos.close();
					is.close();
					if (!isInterceptDownload) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(0x8100);
						}
					}
				} catch (MalformedURLException e) {
					// The caller's handler travels in obj so the shared handler can notify it when
					// a non-forced startup download fails.
					Message msg = new Message();
					msg.what = 3;
					msg.obj = mHandler;
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = mHandler;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * first created this singleton; messages from the download thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setProgress(progress);
				break;
			case 2:
				progressBar.setVisibility(View.INVISIBLE);
				downloadDialog.dismiss();
				installApk();
				break;
			case 3:
				MyUtils.getInstance().showToast(
						mContext.getApplicationContext(), "下载失败！");
				// A failed forced update ends the app; otherwise a startup check lets the caller
				// go on, and a manual check only closes the progress dialog.
				if (flag) { // 强制更新才结束应用程序。
					CrashHandler.finish();
				} else {
					if (isFirst) {
						((Handler) msg.obj).sendEmptyMessage(0x8100);
					} else {
						downloadDialog.dismiss();
					}
				}
				break;
			}
		};
	};

	/**
	 * Rebuilds the download path and starts the system installer with the package-archive MIME
	 * type; nothing happens if the file is missing.
	 */
	private void installApk() {
		String APK_PATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File apkfile = new File(APK_PATH + "/ExampleClinic/"
				+ "ExampleClinic" + getParse().isNull(info.get("title")) + ".apk");
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
		}
	}

	private Parse getParse() {
		return Parse.getInstance();
	}

	/**
	 * Returns true when vosion is newer than vos. Dot-separated parts are compared as numbers from
	 * left to right, the first unequal part decides, and parts missing on the shorter side act as
	 * zero. Examples: 1.2 vs 1.10 gives true because 2 < 10; 1.2 vs 1.2.0 gives false; 1.2 vs
	 * 1.2.1 gives true; 1.3 vs 1.2.9 gives false.
	 */
	private boolean isUpdate(String vos, String vosion) {
		boolean flag = true;
		String[] vosArr;
		if (vos.contains(".")) {
			vosArr = vos.split("\\.");
		} else {
			vosArr = new String[] { vos };
		}
		String[] vosionArr;
		if (vosion.contains(".")) {
			vosionArr = vosion.split("\\.");
		} else {
			vosionArr = new String[] { vosion };
		}
		// The loop runs over the longer array so the extra parts are compared as well.
		if (vosionArr.length > vosArr.length) {
			for (int i = 0; i < vosionArr.length; i++) {
				if (i < vosArr.length) {
					if (getParse().parseInt(vosArr[i]) < getParse().parseInt(
							vosionArr[i])) {
						flag = true;
						break;
					} else if (getParse().parseInt(vosArr[i]) == getParse()
							.parseInt(vosionArr[i])) {
						flag = false;
					} else {
						flag = false;
						break;
					}
				} else {
					if (getParse().parseInt(vosionArr[i]) > 0) {
						flag = true;
						break;
					} else if (getParse().parseInt(vosionArr[i]) == 0) {
						flag = false;
					} else {
						flag = false;
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < vosArr.length; i++) {
				if (i < vosionArr.length) {
					if (getParse().parseInt(vosArr[i]) < getParse().parseInt(
							vosionArr[i])) {
						flag = true;
						break;
					} else if (getParse().parseInt(vosArr[i]) == getParse()
							.parseInt(vosionArr[i])) {
						flag = false;
					} else {
						flag = false;
						break;
					}
				} else {
					if (getParse().parseInt(vosArr[i]) < 0) {
						flag = true;
						break;
					} else if (getParse().parseInt(vosArr[i]) == 0) {
						flag = false;
					} else {
						flag = false;
						break;
					}
				}
			}
		}
		return flag;
	}
}
