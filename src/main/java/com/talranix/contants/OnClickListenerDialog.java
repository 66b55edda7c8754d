package com.talranix.contants;

/**
 * 对话框按钮回调：确定、取消。
 */
public interface OnClickListenerDialog {
	void determine();

	void cancel();
}
