/*
 * Base class for the Robolectric tests. Before each test it takes the application, clears
 * activities left over from earlier tests and starts a local AppServer on the port of the
 * R.string.ip address, so the app's own requests reach it; after each test it stops the server.
 * Tests drive a screen and then call waitFor or its helpers, which idle the main looper and poll
 * until a condition holds, so replies posted by background threads get delivered. login posts the
 * credentials through PostDataThread, waits for the handler's message and stores the user on the
 * application.
 */
package com.talranix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.dianguanjia.R;
import com.talranix.thread.PostDataThread;
import com.talranix.utils.CrashHandler;
import com.talranix.utils.Resolve;

import java.util.HashMap;
import java.util.Map;

import localserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server replacement on R.string.ip's port for each test, and helps wait for replies. */
public abstract class AppTest {
	protected AppServer server;
	protected MyApplication app;

	/**
	 * Checked by waitFor after each idle of the main looper. It has one method, so tests can pass
	 * lambdas as well as anonymous classes.
	 */
	public interface Condition {
		boolean holds();
	}

	@Before
	public void startServer() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// Activities of earlier tests stay in the app's static list.
		CrashHandler.finish();
		// The port is taken from the configured address, so the app reaches this server without
		// other changes; Uri.getPort gives -1 if the address names no port.
		server = AppServer.start(Uri.parse(app.getString(R.string.ip)).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for 10 s at most. */
	public static void waitFor(Condition condition) {
		// The deadline is wall-clock time, not looper time, because worker threads run for real;
		// the loop sleeps 20 ms between checks instead of advancing the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs messages already posted to the main looper, such as handler replies from worker
			// threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(final String text) {
		waitFor(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitForText(final Activity activity, final int id, final String text) {
		waitFor(new Condition() {
			public boolean holds() {
				return text.equals(text(activity, id));
			}
		});
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logs in through the server and stores the user the way EnterpriseActivity does. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> login(String name, String password) {
		// A one-slot array lets the anonymous handler pass the message out to this method.
		final Message[] reply = new Message[1];
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", name);
		form.put("password", password);
		new PostDataThread("AMAPI/DGJClientLogin.aspx", form, new Handler() {
			public void handleMessage(Message msg) {
				// Copies the message because Android recycles the original after handleMessage
				// returns.
				reply[0] = Message.obtain(msg);
			}
		}, 1, 2).start();
		waitFor(new Condition() {
			public boolean holds() {
				return reply[0] != null;
			}
		});
		// The first userinfo row of the parsed reply becomes the logged-in user.
		Map<String, Object> user = Resolve.getInstance()
				.getList((Map<String, Map<String, Object>>) reply[0].obj, "userinfo").get(0);
		// The credentials go into a map of their own, separate from the user row, and both are set
		// on the application before returning.
		Map<String, String> userMap = new HashMap<String, String>();
		userMap.put("userName", name);
		userMap.put("userPWD", password);
		app.setUserMap(userMap);
		app.setUser(user);
		return user;
	}
}
