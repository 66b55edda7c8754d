/*
 * Background service that sends a heartbeat to the server while a user is logged in. A Runnable on
 * handler1 first fires 5 seconds after creation and then every 20 seconds. When isLogin finds
 * stored user info and a password, it calls getKeepHeart, which posts the token, device id and
 * coordinates on a PostDataThread. The reply comes back to handler, which wakes the screen and
 * raises a status-bar notification when the reply's SumRecord count is above zero.
 */
package com.talranix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseService;
import com.talranix.fragmentactivity.MainActivity;
import com.talranix.thread.PostDataThread;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xclcharts.chart.R;

public class MyService extends BaseService {

	private PowerManager pm;
	private PowerManager.WakeLock wl;
	/**
	 * Login info read from the application on each heartbeat; its "token" entry is sent to the
	 * server.
	 */
	private Map<String, Object> user;

	/**
	 * Drives the heartbeat loop on the thread that created the service.
	 */
	private Handler handler1 = new Handler();
	/**
	 * Whatever isLogin returns, the runnable posts itself again 20 s later. The checks go on until
	 * onDestroy removes it, so a later login resumes heartbeats.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
				if (isLogin()) {
					// Both coordinates are always sent as 0 from this loop.
					getKeepHeart(0,0);
				} else {
					handler1.removeCallbacks(runnable);
				}
				handler1.postDelayed(this, 1000 * 20);
		}
	};
	
	
	@Override
	protected void handleMessage(Message msg) {
	}
	
	@Override
	public void onCreate() {
		// The first login check runs 5 s (5000 ms) after creation.
		handler1.postDelayed(runnable, 1000 * 5);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	/**
	 * Built without an explicit Looper, so replies are handled on the thread that created the
	 * service.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 16384 is the code getKeepHeart hands to PostDataThread, and no other code is handled
			// here.
			case 16384:
				Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
				// The reply is read through three sections: "result" holds the status code, "list"
				// the SumRecord count, and "item" the text and type.
				ArrayList<Map<String, Object>> result = Resolve.getInstance().getList(mapXML, "result");
				if (result != null && result.size() > 0) {
					// Only a "200" code in the first result entry goes on.
					if ("200".equals(result.get(0).get("code").toString())) {
						ArrayList<Map<String, Object>> listnum = Resolve.getInstance().getList(mapXML, "list");
						if (listnum != null && listnum.size() > 0) {
							String sumrecordStr = listnum.get(0).get("SumRecord").toString();
							// A SumRecord of "3" parses to 3 and leads to the wake-up and
							// notification, while "0" does nothing.
							int sumrecord = Integer.parseInt(sumrecordStr);
							if (sumrecord > 0) {
								pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
								wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
								wl.acquire(1000 * 15);
								wl.release();
								
								NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								Notification notification = new Notification();
								notification.icon = R.drawable.ic_launcher;
								// Auto-cancel removes the notification when the user taps it.
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
								if (itemList != null && itemList.size() > 0) {
									// The text of the first item is used both as the ticker and as
									// the notification body.
									String message = itemList.get(0).get("text").toString();
									notification.tickerText = message;
									notification.defaults |= Notification.DEFAULT_SOUND;
									notification.defaults |= Notification.DEFAULT_VIBRATE;
									Intent intent;
									if(itemList.get(0).get("type").equals("1")){
										intent = new Intent(getApplicationContext(),MainActivity.class);//自定义打开的界面
									}else{
										intent = new Intent(getApplicationContext(),MainActivity.class);//自定义打开的界面
									}
									// NEW_TASK is needed because the activity is started from a
									// service context; CLEAR_TOP brings an existing MainActivity
									// forward and closes activities above it.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
									PendingIntent pendingIntent = PendingIntent.getActivity(MyService.this, 0, intent, 0);
									notification.contentIntent = pendingIntent;
									notification.setLatestEventInfo(MyService.this, getResources().getString(R.string.app_name), message, pendingIntent);
									// The fixed id 0 makes each new notification replace the one
									// shown before.
									manager.notify(0,notification); // 通过通知管理器来发起通知。如果id不同，则每click一次，在状态栏增加一个提示
								}
								
							}
						}
					}
				}
				break;
			}
		};
	};
	
	/**
	 * 函数名称 : getKeepHeart
	 * 功能描述 : 发送心跳
	 * 参数及返回值说明：
	 * @param jd 经度
	 * @param wd 纬度
	 */
	public void getKeepHeart(double jd , double wd) {
		// No heartbeat is sent without an application or a logged-in user.
		if (getApplication() == null || !isLogin()) {
			return ;
		}
		user = ((MyApplication) getApplication()).getUserInfo();
		JSONObject json = new JSONObject();
		try {
			// Payload keys: tok is the user's token, dwc the device id, jd and wd the longitude
			// and latitude.
			json.put("tok", Parse.getInstance().isNull(user.get("token")));
			json.put("dwc", MyUtils.getInstance().getDeviceId(this));
			json.put("jd", jd);
			json.put("wd", wd);
			Map<String, String> map = new HashMap<String, String>();
			map.put("data", json.toString());
			// The server's reply reaches handler with what set to 16384.
			new PostDataThread("CAPool/KeepHeart.aspx", map, handler,16384,-1).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so clients cannot bind to it.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the heartbeat loop; without this the runnable keeps re-posting itself.
		handler1.removeCallbacks(runnable);
	}

	/**
	 * Logged in means a non-empty user info map plus a user map holding a "userPWD" entry.
	 */
	protected boolean isLogin() {
		Map<String, Object> user = ((MyApplication) getApplication())
				.getUserInfo();
		Map<String, String> userMap = ((MyApplication) getApplication())
				.getUserMap();
		if (user == null || user.size() <= 0
				|| userMap == null || userMap.get("userPWD") == null) {
			return false;
		} else {
			return true;
		}
	}
}
