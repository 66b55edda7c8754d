/*
 * Base activity whose onCreate drives subclasses through a fixed order: childInit, init, initView,
 * setViewData, showFragment, initEvent, getData. Messages to the per-activity MyHandler reach the
 * subclass through handlerMessage. The private baseHan runs a token check: message 65537 starts a
 * GetDataThread request, whose reply comes back as 65536, and re-posts itself every 10 seconds.
 * Polling runs only when a subclass sets isToken and MyApplication holds user info; it starts in
 * onResume and stops in onStop and onDestroy. A rejected token, or a missing user at start when
 * isUserMapNull is set, shows a non-cancelable dialog that clears the user and returns to
 * MainActivity.
 */
package com.talranix.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;

import com.talranix.application.MyApplication;
import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.MainActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.CrashHandler;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本类用于Activity的父类 需继承于FragmentActivity
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * 左右进出动画Id
	 */
	private final int enterAnim = android.R.anim.slide_in_left;
	/**
	 * Both animations are applied right after each showItemActivity launch, so the new screen
	 * slides in from the left and this one slides out to the right.
	 */
	private final int exitAnim = android.R.anim.slide_out_right;

	protected int statusBarHeight;
	/**
	 * Filled with the default display's metrics in onCreate, before any subclass hook runs.
	 */
	protected DisplayMetrics dm = new DisplayMetrics();
	protected Animation animation;
	protected FragmentTransaction ft;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected MyUtils utils;
	/**
	 * token相关
	 */
	protected boolean isToken = false;
	/**
	 * Must already be true when onCreate reaches its user check, which follows childInit, for the
	 * expiry dialog to show when the user or user map is missing.
	 */
	protected boolean isUserMapNull = false;
	/**
	 * 图片加载配置
	 */
	protected DisplayImageOptions options;
	/**
	 * Both are assigned from BaseApplication's static options in onCreate; setOptions below builds
	 * its own pair instead.
	 */
	protected DisplayImageOptions pagerOptions;
	protected Context mContext;
	protected String TAG;

	/**
	 * CrashHandler.add runs before super.onCreate and pairs with remove in finish.
	 * requestWindowFeature must come before any content is set, so it runs ahead of the subclass
	 * hooks; childInit runs after it but before init and initView, so subclasses can request
	 * further window features there.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.add(this);
		mContext = this;
		super.onCreate(savedInstanceState);
		statusBarHeight = 0;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		TAG = getLocalClassName();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ft = getSupportFragmentManager().beginTransaction();
		childInit();
		utils = MyUtils.getInstance();
		// The null check keeps a handler that a subclass created in childInit instead of replacing
		// it.
		if (handler == null) {
			handler = new MyHandler(this);
		}
		// The expiry dialog is shown only when a subclass has set isUserMapNull, and either user
		// map is missing, and the stored user does not have isDsf set. The empty map then stands
		// in for the user, so later getUserInfo reads see a non-null value.
		Map<String, Object> u = ((MyApplication) getApplication()).getUserInfo();
		if ((u == null || ((MyApplication) getApplication()).getUserMap() == null)
				&& isUserMapNull
				&& (u == null || !getParse().parseBool(u.get("isDsf")))) {
			new TokenDialog(mContext).init();
			((MyApplication) getApplication()).setUser(new HashMap<String, Object>());
		}
		// Assigned before init so every subclass hook can use the shared image options.
		options = BaseApplication.options;
		pagerOptions = BaseApplication.pagerOptions;
		init(savedInstanceState);
		// 初始化视图
		initView();
		// 设置视图数据
		setViewData();
		// 显示视图
		showFragment();
		// 初始化事件
		initEvent();

		// getData runs last, after views, fragments and listeners are set up.
		getData();
	}

	/**
	 * 子类初始化的控件 比如：requestWindowFeature
	 */
	protected void childInit() {
	};

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 设置初始数据
	 */
	protected abstract void setViewData();

	/**
	 * 初始化事件
	 */
	protected abstract void initEvent();

	/**
	 * 获取相关数据
	 */
	protected abstract void getData();

	/**
	 * 获取Intent Bundle
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void init(Bundle savedInstanceState);

	/**
	 * 自定义Handler中handlerMessage(Message)
	 * 
	 * @param msg
	 */
	protected abstract void handlerMessage(Message msg);

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 待子类后需扩展
	 */
	protected void showFragment() {
	}

	protected MyHandler handler;

	/**
	 * Starts cls with no extras; overridePendingTransition must follow startActivity directly to
	 * affect that transition.
	 */
	public void showItemActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		this.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * Same launch with the given bundle attached as extras.
	 */
	public void showItemActivity(Bundle bundle, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
		this.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * The result returns through onActivityResult with this requestCode.
	 */
	public void showItemActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
		this.overridePendingTransition(enterAnim, exitAnim);
	}

	public void showItemActivityForResult(Bundle bundle, Class<?> cls,
			int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		this.overridePendingTransition(enterAnim, exitAnim);
	}

	// 判断app是否在前台
	protected boolean isBackground() {
		// Walks the running processes, stops at the first one named like this package, and returns
		// true only when that process has foreground importance; if none matches, the result stays
		// false.
		boolean isBackground = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcessInfos = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessInfos) {
			if (processInfo.processName.equals(getPackageName())) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isBackground = true;
				}
				break;
			}
		}
		return isBackground;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isToken && (((MyApplication) getApplication()).getUserInfo() != null)) {
			// While a token session is active, this starts the polling loop; message 65537
			// re-posts itself every 10000 ms until removed. A loop left from a resume without a
			// stop is removed first, so only one runs.
			baseHan.removeMessages(65537);
			baseHan.sendEmptyMessage(65537);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isToken && (((MyApplication) getApplication()).getUserInfo() != null)) {
			// If user info became null since onResume, the removal is skipped, but the loop then
			// ends by itself because case 65537 re-posts only while user info is non-null.
			baseHan.removeMessages(65537);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		// These removals must run before baseHan is set to null, which would make them throw.
		baseHan.removeMessages(65536);
		baseHan.removeMessages(65537);
		baseHan = null;
		// Clears the shared image loader's memory cache on every activity destroy, so other
		// screens reload their images afterwards.
		imageLoader.clearMemoryCache();
		System.gc();
	}

	/**
	 * 创建自定义Handler
	 * 
	 */
	public class MyHandler extends Handler {
		/**
		 * Holds the activity weakly and forwards each message to handlerMessage only while the
		 * activity is still reachable; messages arriving after it is collected are dropped.
		 */
		@SuppressLint("HandlerLeak")
		public MyHandler(BaseFragmentActivity activity) {
			fragmentActivity = new WeakReference<BaseFragmentActivity>(activity);
		}

		WeakReference<BaseFragmentActivity> fragmentActivity;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BaseFragmentActivity fragment = fragmentActivity.get();
			if (fragment != null) {
				fragment.handlerMessage(msg);
			}
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	};

	@Override
	public void finish() {
		super.finish();
		// Pairs with CrashHandler.add in onCreate.
		CrashHandler.remove(this);
	}

	/**
	 * 替换Fragment
	 * 
	 * @param fragment
	 */
	protected void replaceFragment(Fragment fragment) {
		// The shorter overloads pass resid 0, for which no replace is queued; only an explicit
		// container id swaps the fragment.
		replaceFragment(fragment, false);
	}

	/**
	 * 替换Fragment
	 * 
	 * @param fragment
	 */
	protected void replaceFragment(Fragment fragment, boolean isBack) {
		replaceFragment(fragment, 0, isBack);
	}

	/**
	 * 替换Fragment
	 * 
	 * @param resid id
	 * @param fragment
	 */
	protected void replaceFragment(Fragment fragment, int resid, boolean isBack) {
		// Each call begins a new transaction, replacing the one held in ft.
		// commitAllowingStateLoss lets it commit even after state is saved, with the change lost
		// if the activity is later restored.
		ft = getSupportFragmentManager().beginTransaction();
		if (resid != 0)
			ft.replace(resid, fragment);
		if (isBack) {
			ft.addToBackStack(null);
		}
		ft.commitAllowingStateLoss();
	}

	protected Parse getParse() {
		return Parse.getInstance();
	}

	/*************************************** options *******************************************/
	private void setOptions() {
		// pagerOptions has no loading placeholder, scales exactly, resets the view and fades in
		// over 300 ms; options adds a loading image and memory caching. Both use RGB_565 and the
		// disk cache.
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
	}

	/**
	 * @category 判断线程是否在运行
	 * @param t
	 * @return
	 */
	protected boolean isAlive(Thread t) {
		// A null thread counts as not running.
		if (t != null && t.isAlive()) {
			return true;
		}
		return false;
	}

	private Handler baseHan = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// msg.obj is the parsed reply to the request started in case 65537. Only a
				// non-empty result list whose first code is not 200 ends the session: polling
				// stops and GetTokenDialog appears. A null or empty list leaves polling running.
				case 65536 : // 检查token校验结果
					@SuppressWarnings("unchecked")
					Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
					ArrayList<Map<String, Object>> list = Resolve
							.getInstance().getList(mapXML, "result");
					if (list != null && list.size() > 0) {
						if (!getParse().isNull(list.get(0).get("code"))
								.equals("200")
								&& baseHan != null){
							baseHan.removeMessages(65537);
							new GetTokenDialog(mContext).init();
						}
					}
					break;

				// Sends the token from user info to UpdClienter.aspx on a GetDataThread, whose
				// reply returns to baseHan as 65536, then posts itself again after 10000 ms.
				// Missing user info or a null baseHan ends the loop.
				case 65537 : // 定时校验token，每10秒一次
					if (baseHan != null
							&& ((MyApplication)getApplication()).getUserInfo() != null) {
						GetDataThread.startThread(getApplicationContext(),
								"CAPool/UpdClienter.aspx?token="
										+ getParse()
												.isNull(((MyApplication)getApplication())
														.getUserInfo().get("token")),
								baseHan, 65536, -1, -1, false);
						baseHan.sendEmptyMessageDelayed(65537,
								10000L);
					}
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Shown from onCreate when the user is missing. Its only button clears the user and brings
	 * MainActivity forward, CLEAR_TOP finishing activities above it and SINGLE_TOP reusing the
	 * existing instance; setCancelable(false) keeps back press from dismissing it.
	 */
	class TokenDialog extends AlertDialog.Builder {
		public TokenDialog(Context context) {
			super(context);
		}

		public void init() {
			this.setTitle(getString(org.xclcharts.chart.R.string.app_name))
					.setIcon(
							getResources()
									.getDrawable(
											org.xclcharts.chart.R.drawable.ic_launcher))
					.setMessage("您的账号验证已过期，请重新登录！")
					.setNegativeButton(
							getString(R.string.determine),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((MyApplication) getApplication())
											.setUser(null);
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									overridePendingTransition(R.anim.top_in_600,
											R.anim.bottom_out_600);
								}
							}).setCancelable(false).show();
		}
	}

	/**
	 * Same flow as TokenDialog, with a message that the account signed in on another device; case
	 * 65536 shows it after stopping polling.
	 */
	class GetTokenDialog extends AlertDialog.Builder {
		public GetTokenDialog(Context context) {
			super(context);
		}

		public void init() {
			this.setTitle(getString(org.xclcharts.chart.R.string.app_name))
					.setIcon(
							getResources()
									.getDrawable(
											org.xclcharts.chart.R.drawable.ic_launcher))
					.setMessage("您的账号在其他设备登录，若不是本人操作请尽快更改密码！")
					.setNegativeButton(
							getString(R.string.determine),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									((MyApplication) getApplication())
											.setUser(null);
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(),
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									overridePendingTransition(R.anim.top_in_600,
											R.anim.bottom_out_600);
								}
							}).setCancelable(false).show();
		}
	}
}
