/*
 * Runs an update check on its own thread, preparing a Looper first so the dialogs and handlers it
 * creates have a message loop; Looper.loop() then keeps the thread serving them.
 */
package com.talranix.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UpdateThread extends Thread {
	private Context context;
	private boolean isFirst;
	private Handler mHandler;

	public UpdateThread(Handler mHandler, Context context, boolean isFirst) {
		this.mHandler = mHandler;
		this.context = context;
		this.isFirst = isFirst;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		UpdateManager.getInstance().init(this.context, this.isFirst)
				.checkUpdate(this.mHandler);
		Looper.loop();
	}
}
