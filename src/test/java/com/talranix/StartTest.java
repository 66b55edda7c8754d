/*
 * Checks start-up from the splash screen with a stored login. The splash starts MyService at once,
 * and after two seconds of main-looper time and the update check it opens MainActivity with
 * isFirst set and finishes itself.
 */
package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talranix.fragmentactivity.MainActivity;
import com.talranix.fragmentactivity.MainFragmentActivity;
import com.talranix.service.MyService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashChecksForUpdateThenOpensHomeAndStartsServiceForStoredLogin() {
		login("hengda", "hd123456");
		final MainFragmentActivity splash = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());

		// Two seconds of main-looper time let the splash's delayed work run; the home intent can
		// arrive later still, hence the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final Intent[] home = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				home[0] = shadowOf(splash).getNextStartedActivity();
				return home[0] != null;
			}
		});
		assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
		assertTrue(home[0].getBooleanExtra("isFirst", false));
		assertTrue(splash.isFinishing());
	}
}
