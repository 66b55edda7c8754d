// Stand-in for the Tencent QQ open SDK: keeps the shares sent instead of opening QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
	/** The parameters of every share sent through any instance, oldest first. */
	public static final List<Bundle> SHARES = new ArrayList<Bundle>();

	public static Bundle getLastShare() {
		return SHARES.isEmpty() ? null : SHARES.get(SHARES.size() - 1);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		// Never calls the listener; the QQ SDK reports each outcome to it.
		SHARES.add(new Bundle(params));
	}

	// No QQ screen is opened, so no result ever belongs to it.
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
