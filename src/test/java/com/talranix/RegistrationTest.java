/*
 * Robolectric tests of registration, reached from the cloud login page. They check that the
 * spinners get their lists once the version file loads, that an empty account is refused, and that
 * a fully filled form uploads a licence image, registers and stores a profile on the local server.
 * open, items and pickDate drive the screen. Afterwards the test reads what AppServer recorded
 * through uploads, registrations and profiles.
 */
package com.talranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.AddImgFragmentActivity01;
import com.talranix.fragmentactivity.CloudeActivity;
import com.talranix.fragmentactivity.RegisteredActivity;
import com.talranix.time.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTest {

	/** Opens the registration from the cloud login page and waits for the version file's lists. */
	private RegisteredActivity open() {
		CloudeActivity cloud = Robolectric.buildActivity(CloudeActivity.class).setup().get();
		cloud.findViewById(R.id.tV_registered).performClick();
		Intent next = shadowOf(cloud).getNextStartedActivity();
		assertEquals(RegisteredActivity.class.getName(), next.getComponent().getClassName());
		// Builds the registration screen from the intent the cloud page started, so any extras on
		// that intent reach it.
		final RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class, next).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				// The sex spinner getting an adapter is taken as the sign that the lists have
				// loaded.
				return ((Spinner) reg.findViewById(R.id.sp_sex)).getAdapter() != null;
			}
		});
		return reg;
	}

	private static String[] items(Activity a, int id) {
		Spinner sp = (Spinner) a.findViewById(id);
		// Copies the spinner items in adapter order; each item must be a String.
		String[] s = new String[sp.getAdapter().getCount()];
		for (int i = 0; i < s.length; i++) {
			s[i] = (String) sp.getAdapter().getItem(i);
		}
		return s;
	}

	@Test
	public void cloudLoginOpensRegistrationWithListsFromVersionFileAndRefusesMissingAccount() {
		RegisteredActivity reg = open();
		assertArrayEquals(new String[] { "电工", "电气工程师", "运维人员", "其他" }, items(reg, R.id.sp_working));
		assertArrayEquals(new String[] { "低压电工作业", "高压电工作业", "电力电缆作业", "无" }, items(reg, R.id.sp_worktype));
		assertArrayEquals(new String[] { "男", "女" }, items(reg, R.id.sp_sex));

		reg.findViewById(R.id.tV_register).performClick();
		// An empty form is refused with 请输入账号. The toast is read straight after the click, without
		// waiting.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the date shown in the wheels of the dialog that a tap on the field opens. */
	private static void pickDate(Activity a, int id) {
		a.findViewById(id).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The date dialog is recognised by the WheelView for the year.
		assertTrue(picker.findViewById(R.id.year) instanceof WheelView);
		// Confirming keeps the date the wheels show. The field must then read as four-digit year,
		// month and day joined by dashes, then hours, minutes and seconds.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(a, id).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void registrationWithEveryFieldUploadsRegistersAndStoresProfile() throws Exception {
		RegisteredActivity reg = open();
		((Spinner) reg.findViewById(R.id.sp_sex)).setSelection(1);
		// Idling delivers the spinner's selection to the screen. Index 1 is 女.
		shadowOf(Looper.getMainLooper()).idle();
		// ids and values pair by index. Both password fields get the same value.
		int[] ids = { R.id.eT_id, R.id.eT_psw, R.id.eT_surepsw, R.id.eT_name, R.id.eT_phoneno, R.id.eT_qq,
				R.id.eT_wechat, R.id.eT_zjh, R.id.eT_yxdata, R.id.eT_fadw };
		String[] values = { "newuser", "pw123456", "pw123456", "张三", "13800000000", "10001", "zhangsan",
				"T2026", "6年", "安监局" };
		for (int i = 0; i < ids.length; i++) {
			((EditText) reg.findViewById(ids[i])).setText(values[i]);
		}
		pickDate(reg, R.id.tv_cldata);
		pickDate(reg, R.id.tv_newdata);

		reg.findViewById(R.id.iV_addimg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The album option must start AddImgFragmentActivity01 for a result, with request code 5.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_in_the_to_xiangce).performClick();
		IntentForResult pick = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(AddImgFragmentActivity01.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(5, pick.requestCode);
		// Writes a small real PNG file so the upload has bytes to compare against.
		File image = new File(reg.getCacheDir(), "licence.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Map<String, Object> chosen = new HashMap<String, Object>();
		chosen.put("imagePath", image.getPath());
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(chosen);
		// Returns the pick in the shape the album screen does: a list of maps with imagePath,
		// under selectedList.
		shadowOf(reg).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selectedList", list));

		reg.findViewById(R.id.tV_register).performClick();
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		// The uploaded bytes must equal the file's bytes; only the first recorded upload is
		// compared.
		assertArrayEquals(Files.readAllBytes(image.toPath()), server.uploads().values().iterator().next());
		Map<String, String> registered = server.registrations().get(0);
		assertEquals("newuser", registered.get("uid"));
		assertEquals("pw123456", registered.get("pwd"));
		Map<String, String> profile = server.profiles().get("newuser");
		// The server keeps profile fields under field_N keys. The sex chosen at index 1 arrives as
		// 2, and field_31 must match the date picked for tv_cldata.
		assertEquals("张三", profile.get("field_12"));
		assertEquals("2", profile.get("field_6"));
		assertEquals("1", profile.get("field_32"));
		assertEquals("1", profile.get("field_8"));
		assertEquals(text(reg, R.id.tv_cldata), profile.get("field_31"));
		assertEquals("安监局", profile.get("field_30"));
	}
}
