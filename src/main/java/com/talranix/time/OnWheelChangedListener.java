package com.talranix.time;

/**
 * 滚动某项时的监听器。
 */
public interface OnWheelChangedListener {
	/**
	 * 滚动的时候被监听。
	 * 
	 * @param wheel WheelView
	 * @param oldValue 滚动前的值
	 * @param newValue 滚动后改变成的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
