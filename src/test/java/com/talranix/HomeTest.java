/*
 * Robolectric tests of the home screen. They check that each entry row starts its screen, that the
 * overview entry sends a user who is not logged in to the enterprise login, and that the
 * recommend-friends dialog shares the download address through WeChat or QQ. The WeChat and
 * Tencent classes used here keep static SENT and SHARES records, read back with getLastReq and
 * getLastShare; tests clear these records first and then inspect what was sent. WXEntryActivity is
 * started with a BaseResp packed into its intent extras to check the toast shown for each result
 * code.
 */
package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.AboutdgjActivity;
import com.talranix.fragmentactivity.AssessmentActivity;
import com.talranix.fragmentactivity.CloudeActivity;
import com.talranix.fragmentactivity.ElectricityActivity;
import com.talranix.fragmentactivity.EnterpriseActivity;
import com.talranix.fragmentactivity.EpowerActivity;
import com.talranix.fragmentactivity.FactorActivity;
import com.talranix.fragmentactivity.FeedbackActivity;
import com.talranix.fragmentactivity.MainActivity;
import com.talranix.fragmentactivity.SystemActivity;
import com.talranix.waibao.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	@Test
	public void eachEntryOpensItsScreenWhenLoggedIn() {
		login("hengda", "hd123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Pairs each row id with the class it must start. Logging in first makes rl_01 open
		// ElectricityActivity rather than the login screen.
		Object[][] entries = { { R.id.rl_01, ElectricityActivity.class }, { R.id.rl_02, EpowerActivity.class },
				{ R.id.rl_03, FactorActivity.class }, { R.id.rl_04, AssessmentActivity.class },
				{ R.id.rl_05, CloudeActivity.class }, { R.id.rl_login, EnterpriseActivity.class },
				{ R.id.rl_system_view, SystemActivity.class }, { R.id.rl_feedback, FeedbackActivity.class },
				{ R.id.rl_about_us, AboutdgjActivity.class } };
		for (Object[] entry : entries) {
			// Each click must start a screen; getNextStartedActivity takes that intent off the
			// queue, so the next check only sees the next click's intent.
			assertEquals(((Class<?>) entry[1]).getName(), click(home, (Integer) entry[0]));
		}
	}

	@Test
	public void overviewWithoutLoginOpensEnterpriseLogin() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(EnterpriseActivity.class.getName(), click(home, R.id.rl_01));
	}

	@Test
	public void weChatShareSendsThumbnailAndDownloadAddress() {
		// The record of sent requests is static and outlives a single test, so it is cleared
		// first.
		WXApiImpl.SENT.clear();
		Dialog dialog = openShareDialog();
		dialog.findViewById(R.id.rl_friends_dialog).performClick();
		// Advances the main looper's clock by 200 ms, so posts delayed within that window also
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXApiImpl.getLastReq();
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The thumbnail must be scaled to 150 by 150 pixels.
		assertEquals(150, thumb.getWidth());
		assertEquals(150, thumb.getHeight());
		assertEquals(app.getString(R.string.down_address), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void qqShareSendsLogoFileAndDownloadAddress() {
		Tencent.SHARES.clear();
		Dialog dialog = openShareDialog();
		dialog.findViewById(R.id.rl_qq_dialog).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		Bundle share = Tencent.getLastShare();
		// imageUrl must name a file that exists on disk.
		assertTrue(new File(share.getString("imageUrl")).isFile());
		assertEquals(app.getString(R.string.down_address), share.getString("targetUrl"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void weChatEntryReportsReturnedResult() {
		// ERR_OK must show 发送成功 and finish the entry activity.
		assertTrue(wxResult(BaseResp.ErrCode.ERR_OK).isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		wxResult(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("用户取消操作", ShadowToast.getTextOfLatestToast());
	}

	private Dialog openShareDialog() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.rl_recommended_friends).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static WXEntryActivity wxResult(int errCode) {
		BaseResp resp = new BaseResp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		// toBundle writes the response fields into the extras the entry activity reads back.
		resp.toBundle(extras);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	/** Clicks the view and returns the class name of the screen it started. */
	private static String click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Reads the started intent's component, so an intent without an explicit component fails
		// here.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
