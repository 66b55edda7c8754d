/*
 * Exercises the update flow against the version settings of the test server. The splash offers a
 * newer version, and its skip opens home. Home's manual check either toasts or shows an optional
 * or forced update dialog. A download either writes the served apk and starts an install intent or
 * reports missing storage. Dialogs appear asynchronously, so the helpers wait for a newly shown
 * dialog, a toast or a started activity. Before each test the UpdateManager singleton is cleared,
 * and after it every UpdateThread looper is quit.
 */
package com.talranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.MainActivity;
import com.talranix.fragmentactivity.MainFragmentActivity;
import com.talranix.update.UpdateManager;
import com.talranix.update.UpdateThread;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

	@Before
	public void freshUpdateManager() {
		// The singleton's handler stays on the looper of the thread that made it: start anew.
		UpdateManager.um = null;
	}

	@After
	public void endUpdateThreads() throws InterruptedException {
		// An UpdateThread loops forever; its dialogs would outlive this test's display.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Only loopers owned by an UpdateThread are quit, and join waits at most one second
			// for each such thread to end.
			if (looper.getThread() instanceof UpdateThread) {
				looper.quit();
				looper.getThread().join(1000);
			}
		}
	}

	@Test
	public void splashOffersNewerVersionAndSkipOpensHome() {
		// The server offers 1.1 with a minimum of 1.0 over the installed 1.0, so the update is
		// optional.
		server.setVersion("1.1", "1.0");
		MainFragmentActivity splash = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Taken before the splash runs, so shownAfter can tell the new dialog apart from any older
		// one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog dialog = shownAfter(before);
		assertDialog(dialog, "提示", "下  载", "跳  过");
		assertEquals("版  本:  1.1", shadowOf(dialog).getMessage().toString());
		// On the splash dialog the negative button is skip, which goes on to home.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void homeCheckSaysLatestThenForcesUpdateBelowMindev() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before any setVersion call in this test the check finds nothing newer and shows a toast.
		assertNull(check(home));
		// A minimum of 1.1, above the installed version, makes the dialog a forced update whose
		// negative button exits.
		server.setVersion("1.1", "1.1");
		assertDialog(check(home), "重要更新", "下  载", "退  出");
	}

	@Test
	public void downloadWritesApkAndAsksToInstallIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.setVersion("1.1", "1.0");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = check(home);
		// From home, the optional dialog's negative button reads 忽  略 rather than the splash's 跳
		// 过.
		assertDialog(dialog, "提示", "下  载", "忽  略");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog progress = shownAfter(dialog);
		Intent install = nextActivity(home);
		// Once the install intent has started, the progress dialog must already be closed.
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertWritesServedApk(install);
	}

	/** Without storage the download says so; a cancelled download does not cut the next one short. */
	@Test
	public void downloadWithoutStorageSaysSoAndAfterCancelNextOneCompletes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		server.setVersion("1.1", "1.0");
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = check(home);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog progress = shownAfter(dialog);
		assertEquals("更新中...", shadowOf(progress).getTitle().toString());
		// With storage unmounted, a second dialog with the no-SD-card message opens over the
		// progress dialog, which stays until its negative button is tapped.
		AlertDialog noCard = shownAfter(progress);
		assertEquals("当前设备无SD卡，安装包无法下载", shadowOf(noCard).getMessage().toString());
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !progress.isShowing());

		// After remounting, the next download must write the whole apk, so the cancelled one left
		// nothing that ends it early.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertWritesServedApk(nextActivity(home));
	}

	/** The install intent's file holds the apk the server serves. */
	private void assertWritesServedApk(Intent install) throws Exception {
		// The expected bytes are read from the server directly and compared whole with the file
		// the install intent points at.
		try (InputStream served = new URL(app.getString(R.string.ip) + "download/app.apk").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(Paths.get(install.getData().getPath())));
		}
	}

	/** UpdateManager.isUpdate: numeric parts left to right, a missing part counts as 0. */
	@Test
	public void newerVersionIsComparedPartByPart() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Against the installed 1.0, 1.0.1 and 2 are newer; 1.0.0 and 1 are equal, because missing
		// parts count as 0; 0.9 is older.
		String[][] cases = { { "1.0.1", "newer" }, { "2", "newer" }, { "1.0.0", null }, { "1", null }, { "0.9", null } };
		for (String[] c : cases) {
			server.setVersion(c[0], "1.0");
			AlertDialog dialog = check(home);
			assertEquals(c[0], c[1] != null, dialog != null);
		}
	}

	/** Runs the home's manual check: the update dialog, or null after the toast "已经是最新版本". */
	private static AlertDialog check(MainActivity home) {
		// Snapshots of the latest dialog and the toast count, so that either a new toast or a
		// newly shown dialog ends the wait.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		final int toasts = ShadowToast.shownToastCount();
		home.findViewById(R.id.ll_version).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts || isShownAfter(before));
		// If a toast appeared, it decides the result; otherwise the newest dialog is returned.
		if (ShadowToast.shownToastCount() > toasts) {
			assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
			return null;
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The dialogs are built on the UpdateThread's looper, so they appear asynchronously. */
	private static AlertDialog shownAfter(final AlertDialog before) {
		waitFor(() -> isShownAfter(before));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean isShownAfter(AlertDialog before) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog counts as new only if it is a different instance and is showing, so a dismissed
		// earlier one is not picked up.
		return d != null && d != before && d.isShowing();
	}

	private static void assertDialog(AlertDialog dialog, String title, String positive, String negative) {
		assertNotNull(dialog);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(positive, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(negative, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	private static Intent nextActivity(final Activity activity) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the array keeps the one found
		// on the call that returned non-null.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
