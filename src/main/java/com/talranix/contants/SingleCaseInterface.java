package com.talranix.contants;

/**
 * 单例：记录分享是否已发送。
 */
public class SingleCaseInterface {
	private static final SingleCaseInterface instance = new SingleCaseInterface();
	private boolean sendOK;

	private SingleCaseInterface() {
	}

	public static SingleCaseInterface getInstance() {
		return instance;
	}

	public void setSendOK(boolean sendOK) {
		this.sendOK = sendOK;
	}
}
