// Stand-in for the device's launcher: Robolectric is this app's host here. It starts the server
// replacement, launches MainFragmentActivity as the launcher would, runs the main looper until the
// home screen has opened, and prints what each screen shows. Run: mvn -B test -Dtest=Launch
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.MainActivity;
import com.talranix.fragmentactivity.MainFragmentActivity;

import java.time.Duration;

import localserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ip)).getPort();
		AppServer server = AppServer.start(port);
		try {
			Activity splash = Robolectric.buildActivity(MainFragmentActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			show(splash);
			Intent next = null;
			// On a device the main looper runs by itself, but here it is advanced by hand: 100 ms
			// of clock per round for at most 300 rounds, until the splash screen asks to start
			// another activity.
			for (int i = 0; i < 300 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				next = shadowOf(splash).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
				throw new AssertionError("the home screen did not open: " + next);
			}
			show(Robolectric.buildActivity(MainActivity.class, next).setup().get());
		} finally {
			server.stop();
		}
	}

	private static void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
