package com.talranix.time;

/**
 * 滚动时的监听器。
 */
public interface OnWheelScrollListener {
	/**
	 * 开始滚动。
	 * 
	 * @param wheel WheelView
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 完成滚动。
	 * 
	 * @param wheel WheelView
	 */
	void onScrollingFinished(WheelView wheel);
}
