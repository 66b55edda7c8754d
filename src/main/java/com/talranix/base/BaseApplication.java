package com.talranix.base;

import android.app.Application;
import android.graphics.Bitmap;

import com.talranix.dianguanjia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 应用基类：图片加载配置，供所有界面共用
 */
public class BaseApplication extends Application {
	public static DisplayImageOptions options;
	public static DisplayImageOptions pagerOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		pagerOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.errorimg)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))// 淡入
				.build();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.errorimg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().init(
				new ImageLoaderConfiguration.Builder(getApplicationContext())
						.defaultDisplayImageOptions(options).build());
	}
}
