package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.EnterpriseActivity;
import com.talranix.fragmentactivity.MainActivity;
import com.talranix.service.MyService;
import com.talranix.utils.Resolve;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	@Test
	public void loginRefusesEmptyNameEmptyAndShortPassword() {
		EnterpriseActivity login = loginScreen();
		String[][] cases = { { "", "hd123456", "请输入用户名" }, { "hengda", "", "请输入密码" },
				{ "hengda", "hd123", "密码应为6位数或以上" } };
		for (String[] c : cases) {
			submit(login, c[0], c[1], false);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightLoginStoresUserOpensHomeStartsServiceAndRemembersPassword() {
		EnterpriseActivity login = loginScreen();
		submit(login, "hengda", "hd123456", true);
		waitForToast("登录成功");
		assertEquals("C1001", app.getUserInfo().get("customid"));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		EnterpriseActivity again = loginScreen();
		assertEquals("hd123456", text(again, R.id.eT_psw));
		final int toasts = ShadowToast.shownToastCount();
		submit(again, "hengda", "hd123456", false);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("", text(loginScreen(), R.id.eT_psw));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		submit(loginScreen(), "hengda", "hd000000", false);
		waitForToast("用户名或密码错误");
		assertNull(app.getUserInfo());
	}

	@Test
	public void heartbeatTellsServerAndNotifiesNewestAlarm() throws Exception {
		String token = (String) login("hengda", "hd123456").get("token");
		Robolectric.buildService(MyService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> !notifications.getAllNotifications().isEmpty());
		assertEquals(token, server.heartbeats().get(0).get("tok"));
		Set<String> alarms = new HashSet<String>();
		for (Map<String, Object> s : get("AMAPI/getUserSource.aspx?customid=C1001", "source")) {
			for (Map<String, Object> a : get("AMAPI/AlarmList.aspx?customid=C1001&dyno=" + s.get("sourceno"), "item")) {
				alarms.add(s.get("name") + " " + a.get("lname") + "：" + a.get("acontent"));
			}
		}
		String ticker = notifications.getAllNotifications().get(0).tickerText.toString();
		assertTrue(ticker, alarms.contains(ticker));
	}

	@Test
	public void loginElsewhereBringsDialogWhoseButtonLogsOut() throws Exception {
		login("hengda", "hd123456");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		get("AMAPI/DGJClientLogin.aspx?username=hengda&password=hd123456", "userinfo"); // another device
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号在其他设备登录，若不是本人操作请尽快更改密码！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getUserInfo());
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each resume starts the 10 s token check (message 65537); a resume without a stop keeps it one loop. */
	@Test
	public void resumeWithoutStopKeepsOneTokenCheckLoop() {
		login("hengda", "hd123456");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.pause().resume();
		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		int loops = 0;
		Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
		for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
			loops += m.what == 65537 ? 1 : 0;
		}
		assertEquals(1, loops);
	}

	private static EnterpriseActivity loginScreen() {
		return Robolectric.buildActivity(EnterpriseActivity.class).setup().get();
	}

	private static void submit(EnterpriseActivity login, String name, String password, boolean remember) {
		((TextView) login.findViewById(R.id.eT_name)).setText(name);
		((TextView) login.findViewById(R.id.eT_psw)).setText(password);
		((CheckBox) login.findViewById(R.id.cB_rember)).setChecked(remember);
		login.findViewById(R.id.tV_login).performClick();
	}

	/** The records with this tag in the server's reply to a GET. */
	private List<Map<String, Object>> get(String path, String tag) throws Exception {
		try (InputStream in = new URL(app.getString(R.string.ip) + path).openStream()) {
			return Resolve.getInstance().getList(Resolve.getInstance().resolveXML(in), tag);
		}
	}
}
