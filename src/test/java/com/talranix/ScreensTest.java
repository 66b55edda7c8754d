/*
 * Drives the app's screens under Robolectric against the test server and checks what they show or
 * start. The cases are the first band's energy and charge, the navigation links, the assessment
 * form's advice and savings, the return tap with a keyboard open, feedback posting and mailing,
 * the system counts and the about text. Expected values come from the same server, read directly
 * by fetch and decoded with Resolve, or are recomputed from the form inputs with Parse, rounded
 * the same way. Screens that load in the background are waited on through waitFor, waitForText or
 * waitForToast before any assertion.
 */
package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.AboutdgjActivity;
import com.talranix.fragmentactivity.AssessmentActivity;
import com.talranix.fragmentactivity.AssessmentedActivity;
import com.talranix.fragmentactivity.ElectricityActivity;
import com.talranix.fragmentactivity.EpowerActivity;
import com.talranix.fragmentactivity.EpowerthreeActivity;
import com.talranix.fragmentactivity.EpowertwoActivity;
import com.talranix.fragmentactivity.FactorActivity;
import com.talranix.fragmentactivity.FeedbackActivity;
import com.talranix.fragmentactivity.SystemActivity;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {
	/**
	 * Used to recompute the expected figures with the same parsing and rounding as the screens.
	 */
	private static final Parse P = Parse.getInstance();

	/** A direct GET of the app's server, as UTF-8 text. */
	private String fetch(String path) throws Exception {
		// Prefixes the ip string resource to the relative path; the connection is closed in
		// finally, even if reading throws.
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.ip) + path).openConnection();
		try {
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	private Map<String, Object> first(String path, String tag) throws Exception {
		// Decodes the page as XML and takes the first record with the given tag; getList returns
		// null for an absent tag, so this throws rather than returning null.
		return Resolve.getInstance().getList(Resolve.getInstance().resolveXML(
				new ByteArrayInputStream(fetch(path).getBytes(StandardCharsets.UTF_8))), tag).get(0);
	}

	/** The first band's energy and charge of source 100101 this month, as EpowerActivity shows them. */
	private String peak() throws Exception {
		// Each amount is parsed to a double, rounded to two places and then concatenated, so a
		// whole value prints with one decimal, such as 12.0kWh.
		Map<String, Object> f = first("AMAPI/Electricity.aspx?customid=C1001&dyno=100101&isthismonth=1", "fpginfo");
		return P.parseDouble(P.parseDouble(f.get("DL")), "#.##") + "kWh " + P.parseDouble(P.parseDouble(f.get("DF")), "#.##") + "元";
	}

	@Test
	public void epowerShowsFirstSourcesPeakEnergyAndCharge() throws Exception {
		login("hengda", "hd123456");
		// Read before the screen loads, so that this reading and a later one bracket the value the
		// screen fetched.
		String before = peak();
		final EpowerActivity a = Robolectric.buildActivity(EpowerActivity.class).setup().get();
		waitFor(new Condition() {
			public boolean holds() {
				// The peak label counts as loaded once its text ends with kWh.
				return text(a, R.id.tV_peakdl).endsWith("kWh");
			}
		});
		// The readings grow by the hour, so the screen matches the server just before or just after.
		String shown = text(a, R.id.tV_peakdl) + " " + text(a, R.id.tV_peakdf);
		assertTrue(shown + " vs " + before, shown.equals(before) || shown.equals(peak()));
	}

	@Test
	public void usagePagesLeadWhereTheirLinksSay() {
		// Each row holds the starting screen, the view to click and the screen that click must
		// start.
		Object[][] links = { { EpowertwoActivity.class, R.id.tV_power1, EpowerActivity.class },
				{ EpowertwoActivity.class, R.id.tV_power3, EpowerthreeActivity.class },
				{ EpowertwoActivity.class, R.id.ll_return, ElectricityActivity.class },
				{ EpowerthreeActivity.class, R.id.tV_power1, EpowerActivity.class },
				{ EpowerthreeActivity.class, R.id.tV_power2, EpowertwoActivity.class },
				{ EpowerthreeActivity.class, R.id.ll_return, ElectricityActivity.class },
				{ FactorActivity.class, R.id.ll_return, ElectricityActivity.class } };
		for (Object[] l : links) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
			a.findViewById((Integer) l[1]).performClick();
			// Only the class name of the next started intent is compared, not its extras.
			assertEquals(((Class<?>) l[2]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The order matters: assess and each case row index into this array, and index 7 is the rate
	 * adjustment.
	 */
	private static final int[] FIELDS = { R.id.eT_install, R.id.eT_demand, R.id.eT_dianjia, R.id.eT_fmd, R.id.eT_p1md,
			R.id.eT_p2md, R.id.eT_gmd, R.id.eT_adjust, R.id.eT_energy, R.id.eT_fprice, R.id.eT_gprice };

	/** Fills the assessment form in FIELDS order and taps 评估. */
	private static AssessmentActivity assess(String... values) {
		AssessmentActivity a = Robolectric.buildActivity(AssessmentActivity.class).setup().get();
		// values needs at least FIELDS.length entries; the eleven fields are filled in order and
		// any extra entry, like the advice at index 11, is ignored.
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
		}
		a.findViewById(R.id.tV_assessmenting).performClick();
		return a;
	}

	@Test
	public void assessmentGivesEachAdviceWithItsSavings() {
		// install, demand, price, peak/flat1/flat2/valley MD, adjust, energy, peak and valley prices, advice
		String[][] cases = { { "1000", "1000", "28.37", "900", "1100.5", "950", "600", "-3.456", "12345.6", "1.2345", "0.3456", "增容" },
				{ "1000", "500", "30", "300", "350", "200", "100", "2", "1000", "1", "0.5", "减容" },
				{ "1000", "600", "30", "200", "300", "500", "450", "0", "2000", "1.1", "0.4", "精准申报" },
				{ "1000", "520", "30", "500", "300", "200", "100", "-100", "500", "0.9", "0.3", "保持精准申报" },
				{ "1000", "800", "30", "700", "800", "750", "300", "5", "800", "1", "0.2", "改类" },
				{ "1000", "600", "30", "670", "300", "200", "100", "-1", "100", "1", "0.5", "无需减容" },
				{ "1000", "500", "30", "300", "400", "200", "100", "-1", "100", "1", "0.5", "无需改类" } };
		// Each row is checked with the result screen's own formulas. Row two: the largest MD is
		// 350, so the MD saving is |500 − 350| × 30 = 4500.0.
		for (String[] c : cases) {
			AssessmentActivity a = assess(c);
			// Valid input starts AssessmentedActivity, and that intent is passed on to build the
			// result screen.
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(AssessmentedActivity.class.getName(), next.getComponent().getClassName());
			Activity r = Robolectric.buildActivity(AssessmentedActivity.class, next).setup().get();
			// The largest of the four period MD values.
			double max = Math.max(Math.max(P.parseDouble(c[3]), P.parseDouble(c[4])), Math.max(P.parseDouble(c[5]), P.parseDouble(c[6])));
			double md = P.parseDouble(Math.abs((P.parseDouble(c[1]) - max) * P.parseDouble(c[2])), "#.##");
			double adjust = P.parseDouble(c[7]);
			// Energy times the peak–valley price difference times 0.05, rounded; row two gives
			// 1000 × (1 − 0.5) × 0.05 = 25.0, shown as 25.00 by the %.2f format.
			double fpg = P.parseDouble(P.parseDouble(c[8]) * ((P.parseDouble(c[9]) - P.parseDouble(c[10])) * 0.05), "#.##");
			// The advice only has to start with the expected phrase; any text after it is not
			// checked.
			assertTrue(c[11], text(r, R.id.tV_evaluate).startsWith(c[11]));
			assertEquals("MD申报理论节能空间为：" + md + "元", text(r, R.id.tV_mdanalysis));
			// A positive adjustment shows 0.0, otherwise the absolute adjustment rounded to two
			// places; for example, -3.456 shows 3.46.
			assertEquals(String.valueOf(adjust > 0 ? 0.0 : P.parseDouble(Math.abs(adjust), "#.##")), text(r, R.id.tV_factoranalysis));
			assertEquals("错峰用电基本节能空间为：" + String.format("%.2f", fpg) + "元", text(r, R.id.tV_fpganalysis));
		}
	}

	@Test
	public void assessmentRefusesEmptyFieldAndAdjustmentOutOfRange() {
		// An empty first field is refused with a toast, and no next screen starts.
		AssessmentActivity a = assess("", "500", "30", "300", "350", "200", "100", "0", "1000", "1", "0.5");
		assertEquals("请输入装机容量", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// -100.5 is just outside the allowed range; row four of the previous test shows that -100
		// itself is accepted.
		a = assess("1000", "500", "30", "300", "350", "200", "100", "-100.5", "1000", "1", "0.5");
		assertEquals("请输入大于等于-100，小于等于100的利率调整%", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** A visible frame ending above the window's bottom: a keyboard hides the page on return, a navigation bar does not. */
	@Test
	public void assessmentReturnFirstHidesAnOpenKeyboard() {
		AssessmentActivity a = Robolectric.buildActivity(AssessmentActivity.class).setup().get();
		View decor = a.getWindow().getDecorView();
		// A visible height 200 pixels short of the decor, followed by a global layout pass, is
		// read as an open keyboard, so the first return tap only hides it and the screen stays.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - 200);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		a.findViewById(R.id.ll_return).performClick();
		assertFalse(a.isFinishing());
		// A smaller gap of 48 pixels is read as a navigation bar, so the same tap now finishes the
		// screen.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - 48);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
		a.findViewById(R.id.ll_return).performClick();
		assertTrue(a.isFinishing());
	}

	/** Submits feedback on a fresh FeedbackActivity. */
	private static FeedbackActivity feedback(String content) {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.eT_content)).setText(content);
		a.findViewById(R.id.tV_submit).performClick();
		return a;
	}

	/**
	 * Waits until the server's outbox holds exactly n mails; because the test is an equality, a
	 * surplus mail keeps it waiting instead of passing.
	 */
	private void waitForMails(final int n) {
		waitFor(new Condition() {
			public boolean holds() {
				return server.outbox().size() == n;
			}
		});
	}

	@Test
	public void feedbackFromUserAndAnonymousIsPostedThenMailed() {
		login("hengda", "hd123456");
		FeedbackActivity mine = feedback("用电数据刷新慢");
		waitForMails(1);
		// A successful submission finishes the screen.
		assertTrue(mine.isFinishing());
		// With the user cleared, the next submission is anonymous.
		app.setUser(null);
		feedback("希望增加月报");
		waitForMails(2);
		// The server keeps posts in order; a logged-in post carries the customer id C1001 as its
		// userid.
		assertEquals("C1001", server.feedback().get(0).get("userid"));
		assertEquals("用电数据刷新慢", server.feedback().get(0).get("message"));
		// An anonymous post carries a generated lowercase id instead: eight hex digits, a dash,
		// then 27 hex digits or dashes.
		assertTrue(server.feedback().get(1).get("userid").matches("[0-9a-f]{8}-[0-9a-f-]{27}"));
		// A user's mail takes the company name as its subject, a visitor's takes 匿名游客, and both
		// carry the feedback text as the body.
		assertEquals("恒达机械制造有限公司", server.outbox().get(0).get("subject"));
		assertEquals("用电数据刷新慢", server.outbox().get(0).get("msgbody"));
		assertEquals("匿名游客", server.outbox().get(1).get("subject"));
		assertEquals("希望增加月报", server.outbox().get(1).get("msgbody"));
	}

	@Test
	public void feedbackRefusesEmptyAndRepeatedContent() {
		// Empty content is refused locally with a toast and nothing is sent, so the counts below
		// start from zero.
		feedback("");
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		login("hengda", "hd123456");
		feedback("同一条意见");
		waitForMails(1);
		// The same text from the same user is refused by a toast after a server round trip, and
		// the screen stays open.
		FeedbackActivity again = feedback("同一条意见");
		waitForToast("该反馈已提交过，请勿重复提交");
		assertFalse(again.isFinishing());
		// Both counts stay at one, so the repeat was neither stored nor mailed.
		assertEquals(1, server.feedback().size());
		assertEquals(1, server.outbox().size());
	}

	@Test
	public void systemOverviewShowsTheServersFourCounts() throws Exception {
		// The expected counts come from the first item record of the system list page.
		Map<String, Object> counts = first("AMAPI/SystemList.aspx", "item");
		SystemActivity a = Robolectric.buildActivity(SystemActivity.class).setup().get();
		// Once the installed figure matches, the other three labels are taken as loaded; capacity
		// goes through String.valueOf, while the other three are compared as raw values.
		waitForText(a, R.id.tV_sinstall, String.valueOf(counts.get("capacity")));
		assertEquals(counts.get("cnum"), text(a, R.id.tV_clouduser));
		assertEquals(counts.get("snum"), text(a, R.id.tV_firmuser));
		assertEquals(counts.get("linenum"), text(a, R.id.tV_slinein));
	}

	@Test
	public void aboutPageShowsTheServersText() throws Exception {
		// An empty page would let the wait below match a label that never loaded, so it is ruled
		// out first.
		String about = fetch("CAPool/ComHtmlPage.aspx?pagename=AboutUS");
		assertFalse(about.isEmpty());
		AboutdgjActivity a = Robolectric.buildActivity(AboutdgjActivity.class).setup().get();
		waitForText(a, R.id.tV_matter, about);
	}
}
