package com.talranix.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，用于全部关闭或退出应用。
 */
public class CrashHandler {
	private static final List<Activity> activityList = new ArrayList<Activity>();

	private CrashHandler() {
	}

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	public static int getActivityListSize() {
		return activityList.size();
	}

	/** 关闭全部 Activity */
	public static void finish() {
		// Activity.finish() may call remove(), so go over a copy
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 关闭全部 Activity 并结束进程 */
	public static void exit() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
