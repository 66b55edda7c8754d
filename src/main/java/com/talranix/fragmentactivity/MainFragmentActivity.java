/*
 * Starts the background service for a logged-in user when it is not already running, then two
 * seconds later launches an update thread that shares this activity's handler. Handler code 33024
 * closes this screen, first opening the home screen when no other activity is tracked. isWorked
 * reads the static context saved in init, so it needs init to have run.
 */
package com.talranix.fragmentactivity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.service.MyService;
import com.talranix.update.UpdateThread;
import com.talranix.utils.CrashHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainFragmentActivity extends BaseFragmentActivity{

	/**
	 * Stays null until init sets it; the static isWorked depends on it.
	 */
	private static Context context;

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		
		case 33024:
			// With another tracked activity beneath, closing is enough; otherwise the home screen
			// opens first so something remains visible.
			if(CrashHandler.getActivityListSize() > 1){
				finish();
			} else {
				
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);//首页
				intent.putExtra("isFirst", true);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in,R.anim.left_out);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.activity_first);
		context = getApplicationContext();
		
		if(isLogin() && !isWorked()){
			startService(new Intent(this, MyService.class));
		}
		
		
		
	}

	/**
	 * 用来判断服务是否运行.
	 * 
	 * @return true 在运行 false 不在运行
	 */

	public static boolean isWorked() {

		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the first 30 running services are examined, so a match beyond that count yields
		// false.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);

		for (int i = 0; i < runningService.size(); i++) {

			if (runningService.get(i).service.getClassName().equals("com.talranix.service.MyService")) {

				return true;

			}

		}

		return false;

	}
	@Override
	protected void initView() {
		
		
	}

	@Override
	protected void setViewData() {
		
		
	}

	@Override
	protected void initEvent() {
		
		
	}

	@Override
	protected void getData() {
		// Delayed by 2000 ms; the thread receives this activity's handler and the activity itself.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new UpdateThread(handler, MainFragmentActivity.this,true).start();
			}
		}, 2000);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back hides the whole task rather than finishing, so this screen stays alive.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected boolean isLogin(){
		Map<String, Object> user = ((MyApplication) getApplication()).getUserInfo();
		// A true isDsf flag counts as logged in on its own; otherwise a non-empty user map and a
		// stored userPWD are both needed.
		if (user != null && getParse().parseBool(user.get("isDsf"))) {
			return true;
		}
		Map<String, String> userMap = ((MyApplication) getApplication()).getUserMap();
		if (user != null && user.size() > 0 && userMap != null && userMap.get("userPWD") != null) {
			return true;
		}
		return false;
	}
}
