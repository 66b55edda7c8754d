package com.talranix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 常用工具：提示、键盘、设备号、尺寸换算、图片、缓存文件、MD5、版本号。
 */
public class MyUtils {
	private static final MyUtils instance = new MyUtils();

	private MyUtils() {
	}

	public static MyUtils getInstance() {
		return instance;
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 隐藏这些输入框的软键盘 */
	public void setKeyBoardGone(Context context, EditText... editTexts) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (EditText et : editTexts) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/** ANDROID_ID；没有时用保存在缓存文件里的 GUID */
	public String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			File file = getCache(context, "device", "guid", true);
			id = (String) SaveListObject.getInstance().openObject(file);
			if (id == null) {
				id = GetGUID();
				SaveListObject.getInstance().saveObject(file, id);
			}
		}
		return id;
	}

	public String GetGUID() {
		return UUID.randomUUID().toString();
	}

	public int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public float px2dp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/** 读取图片尺寸，按约 w x h 设置 inSampleSize；读不了时为 null */
	public BitmapFactory.Options reduceBitmap(int w, int h, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = Math.max(1,
				Math.min(options.outWidth / Math.max(w, 1), options.outHeight / Math.max(h, 1)));
		options.inJustDecodeBounds = false;
		return options;
	}

	/** 在缓存目录 image 下保存 JPEG，返回路径；失败时为 null */
	public String saveBitmap(Context context, Bitmap bitmap) {
		File file = getCache(context, "image", GetGUID() + ".jpeg", false);
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** 缓存目录下的 dir/name，目录不存在时创建；create 为 true 时也创建空文件 */
	public File getCache(Context context, String dir, String name, boolean create) {
		File folder = new File(context.getCacheDir(), dir);
		folder.mkdirs();
		File file = new File(folder, name);
		if (create && !file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public String MD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 当前应用的版本名，失败时为 "" */
	public String getVersionName(Context context) {
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
