/*
 * Base service whose MyHandler passes every message it receives to the subclass's handleMessage;
 * this class does not create the handler.
 */
package com.talranix.base;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

public abstract class BaseService extends Service {
	protected MyHandler handler;

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 交给Service子类处理
			BaseService.this.handleMessage(msg);
		}
	};

	protected abstract void handleMessage(Message msg);
}
