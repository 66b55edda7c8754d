/*
 * Robolectric tests of the electricity screen's tabs against the local server. Each test logs in,
 * opens ElectricityActivity and switches tabs by clicking R2 to R6. It then compares the figures
 * shown with the server's own reply, fetched separately over HTTP with the same customid and dyno.
 * The cid field links the two: open or a test sets it, and fetch puts it into the query. Private
 * fragments, handlers and chart data are reached by reflection through field and shown, and some
 * tests use send to pass hand-written XML to a fragment's handler to check edge cases.
 */
package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.base.BaseFragment;
import com.talranix.base.BaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.fragmentactivity.ElectricityActivity;
import com.talranix.utils.Resolve;
import com.talranix.view.MDLineChartView;
import com.talranix.view.PieBenMonthView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ElectricityTest extends AppTest {
	/**
	 * The custom id of the logged-in user, set by open from the login reply. fetch reads it, so
	 * open has to run before fetch.
	 */
	private String cid;

	@Test
	public void popupMovesEveryTabToTheChosenSource() throws Exception {
		ElectricityActivity a = open("hengda", "hd123456");
		assertEquals("电源编号：100101", text(a, R.id.tV_eno));
		Fragment info = shown(a, "electricityFragment0");
		// The information tab shows the no of the first lineinfo row for source 100101; waiting
		// for it makes sure the first load finished before the source is switched.
		waitForText(info, R.id.tV_inline, rows(fetch("useLineInfo", "100101"), "lineinfo").get(0).get("no"));
		a.findViewById(R.id.lL_noshow).performClick();
		// Clicking lL_noshow opens a popup whose content view lists the sources; item 1 is the
		// second source, 100102.
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("电源编号：100102", text(a, R.id.tV_eno));
		// The tab that is already shown reloads for the newly chosen source.
		waitForText(info, R.id.tV_inline, rows(fetch("useLineInfo", "100102"), "lineinfo").get(0).get("no"));
		a.findViewById(R.id.R4).performClick();
		// A tab opened after the switch also loads the chosen source, not the first one.
		waitForText(shown(a, "mdFragment3"), R.id.tV_this, rows(fetch("MDCurve", "100102"), "mdinfo").get(0).get("nowmd"));
	}

	@Test
	public void lineInfoAlarmsAndLoadCurveShowTheServersFigures() throws Exception {
		ElectricityActivity a = open("hengda", "hd123456");
		Fragment f0 = shown(a, "electricityFragment0");
		// The field shows -- until the reply is applied.
		waitFor(() -> !"--".equals(tv(f0, R.id.tV_inline)));
		Map<String, Object> l = rows(fetch("useLineInfo", "100101"), "lineinfo").get(0);
		assertEquals(app.getUserInfo().get("name"), tv(f0, R.id.tV_client));
		assertEquals(l.get("no"), tv(f0, R.id.tV_inline));
		// Keys, units and ids pair by index. Each value is rounded by r2 and followed by its unit,
		// so an md of 12.345 shows as 12.35KWh.
		String[] keys = { "md", "factor", "todayep", "monthep", "t", "s" }, units = { "KWh", "", "KWh", "KWh", "℃", "%" };
		int[] ids = { R.id.tV_md1, R.id.tV_pfactor, R.id.tV_dusee, R.id.tV_musee, R.id.tV_temp, R.id.tV_humidity };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(r2(l.get(keys[i])) + units[i], tv(f0, ids[i]));
		}

		a.findViewById(R.id.R2).performClick();
		ListView lv = (ListView) shown(a, "alarmFragment1").getView().findViewById(R.id.listview);
		List<Map<String, Object>> alarms = rows(fetch("AlarmList", "100101"), "item");
		assertTrue(alarms.size() > 0);
		waitFor(() -> lv.getAdapter().getCount() == alarms.size());
		for (int i = 0; i < alarms.size(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			for (int id : new int[] { R.id.lname, R.id.atime, R.id.acontent }) {
				// Each row view id is named after the alarm key it shows, so the resource entry
				// name serves as the map key.
				String key = lv.getResources().getResourceEntryName(id);
				assertEquals(alarms.get(i).get(key), ((TextView) row.findViewById(id)).getText().toString());
			}
		}

		a.findViewById(R.id.R3).performClick();
		ViewGroup line2 = chartsOf(shown(a, "loadFrament2"));
		List<Map<String, Object>> load = rows(fetch("LoadCurve", "100101"), "item");
		// Row h of the reply is compared with hour h; hours beyond the reply's rows must show 0.
		List<Double> shown = hourly(line2);
		for (int h = 0; h < 24; h++) {
			assertEquals(h < load.size() ? Double.parseDouble((String) load.get(h).get("psum")) : 0, shown.get(h), 0);
		}
	}

	@Test
	public void mdAndPowerFactorShowTheServersFiguresAndAdvice() throws Exception {
		ElectricityActivity a = open("hengda", "hd123456");
		a.findViewById(R.id.R4).performClick();
		Fragment md = shown(a, "mdFragment3");
		waitFor(() -> !"--".equals(tv(md, R.id.tV_mmd)));
		Map<String, Map<String, Object>> reply = fetch("MDCurve", "100101");
		List<Map<String, Object>> days = rows(reply, "item");
		Map<String, Object> info = rows(reply, "mdinfo").get(0);
		// tV_mmd shows the largest daily md as printed by String.valueOf of a double, so 7 shows
		// as 7.0.
		double max = max(days, "md");
		assertEquals(r2(days.get(days.size() - 1).get("md")), tv(md, R.id.tV_dmd));
		assertEquals(String.valueOf(max), tv(md, R.id.tV_mmd));
		assertEquals(info.get("nowmd"), tv(md, R.id.tV_this));
		assertEquals(info.get("nextmd"), tv(md, R.id.tV_next));
		// The advice compares the month's maximum with nowmd; a maximum equal to nowmd counts as
		// not exceeded.
		assertEquals(max <= Double.parseDouble((String) info.get("nowmd")) ? "MD未超申报额，继续保持"
				: "MD已超申报额，请合理用电，以防再次超出本月最大MD值", tv(md, R.id.tV_estimate));

		a.findViewById(R.id.R5).performClick();
		Fragment pf = shown(a, "factorFragment4");
		waitFor(() -> !"--".equals(tv(pf, R.id.tV_estimate)));
		reply = fetch("FactorCurve", "100101");
		Map<String, Object> check = rows(reply, "check").get(0);
		assertEquals(r2(check.get("lfactor")), tv(pf, R.id.tV_totalf));
		// The target shown is always 0.9. The advice reads as reasonable only when the largest
		// factor is strictly above it.
		assertEquals("0.9", tv(pf, R.id.tV_avalue));
		assertEquals(max(rows(reply, "item"), "factor") > 0.9 ? "功率因数控制合理，请继续保持"
				: "功率因数略低，请注意无功补偿", tv(pf, R.id.tV_estimate));
	}

	@Test
	public void chargesShowFourBandsMonthlyDetailWithSearchAndLastMonth() throws Exception {
		ElectricityActivity a = open("lvyuan", "ly888888");
		a.findViewById(R.id.R6).performClick();
		Fragment ep = shown(a, "epowerFragment5");
		Fragment ben = shown(ep, "benMonthFragment00");
		// tv_ljpj shows 0 until the charges arrive.
		waitFor(() -> !"0".equals(tv(ben, R.id.tv_ljpj)));
		// The extra query parameters are carried in dyno because fetch appends it last; they make
		// this request the same as this tab's own.
		List<Map<String, Object>> bands = rows(fetch("Electricity", "200201&isthismonth=1&details=1"), "fpginfo");
		// There are four bands, shown in tv_fsdl, tv_psdl, tv_gsdl and tv_qt2. The row ll_qt1
		// holding the fourth must be visible.
		assertEquals(4, bands.size());
		int[] ids = { R.id.tv_fsdl, R.id.tv_psdl, R.id.tv_gsdl, R.id.tv_qt2 };
		for (int i = 0; i < 4; i++) {
			near(num(bands.get(i), "DL"), tv(ben, ids[i]));
		}
		assertEquals(View.VISIBLE, ben.getView().findViewById(R.id.ll_qt1).getVisibility());
		double dl = sum(bands, "DL"), df = sum(bands, "DF");
		near(dl, tv(ben, R.id.tv_ljdl));
		near(df, tv(ben, R.id.tv_ljdf));
		// The average price df/dl is checked to within 0.0015 to allow for the screen's rounding;
		// df 90 and dl 100 expect 0.9.
		assertEquals(df / dl, Double.parseDouble(tv(ben, R.id.tv_ljpj)), 0.0015);
		for (int id : new int[] { R.id.ll_par1, R.id.ll_par2 }) {
			assertTrue(((ViewGroup) ben.getView().findViewById(id)).getChildAt(0) instanceof PieBenMonthView);
		}

		ep.getView().findViewById(R.id.tV_power2).performClick();
		Fragment detail = shown(ep, "monthDetailFragment01");
		// getList with a child tag gives the item rows, each carrying its fpginfo rows under
		// subList, which is read below.
		List<Map<String, Object>> lines = Resolve.getInstance().getList(
				fetch("Electricity", "200201&isthismonth=1&details=2"), "item", "fpginfo");
		ListView lv = (ListView) detail.getView().findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == lines.size());
		for (int i = 0; i < lines.size(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(lines.get(i).get("name"), ((TextView) row.findViewById(R.id.tv_name1)).getText().toString());
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> sub = (List<Map<String, Object>>) lines.get(i).get("subList");
			near(sum(sub, "DL"), ((TextView) row.findViewById(R.id.tv_ljdl)).getText().toString());
		}
		EditText search = (EditText) detail.getView().findViewById(R.id.et_serch);
		// A search with an empty box must show the toast below.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForToast("关键字不能为空");
		// This needs at least two lines in the reply.
		Object word = lines.get(1).get("name");
		search.setText((String) word);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Searching for the second line's exact name must leave exactly one row, and that row must
		// be the one searched for.
		waitFor(() -> lv.getAdapter().getCount() == 1
				&& ((Map<?, ?>) lv.getAdapter().getItem(0)).get("name").equals(word));

		ep.getView().findViewById(R.id.tV_power3).performClick();
		Fragment last = shown(ep, "lastMonthFragment02");
		waitFor(() -> !"0".equals(tv(last, R.id.tv_ljdl)));
		Map<String, Map<String, Object>> reply = fetch("Electricity", "200201&isthismonth=2&details=1");
		assertEquals(rows(reply, "item").get(0).get("name"), tv(last, R.id.tv_name1));
		near(sum(rows(reply, "fpginfo"), "DL"), tv(last, R.id.tv_ljdl));
	}

	/** LoadFrament2 charts, for each hour, the largest psum of that hour and 0 for hours without samples. */
	@Test
	public void loadCurveKeepsTheMaximumOfEachHour() throws Exception {
		ElectricityActivity a = open("hengda", "hd123456");
		a.findViewById(R.id.R3).performClick();
		BaseFragment load = shown(a, "loadFrament2");
		ViewGroup line2 = chartsOf(load);
		// Removes the charts built from the server's reply, so the wait below only sees the chart
		// built from the injected XML.
		line2.removeAllViews();
		// Five samples: one in hour 0, three in hour 9 (3.2, 5.1 and 4.0) and one in hour 23. The
		// chart must show 1.5, 5.1 and 7, and 0 for the other 21 hours.
		String xml = "<root><item tm=\"2020/01/01 00:10:00\" psum=\"1.5\"/><item tm=\"2020/01/01 09:15:00\" psum=\"3.2\"/>"
				+ "<item tm=\"2020/01/01 09:30:00\" psum=\"5.1\"/><item tm=\"2020/01/01 09:45:00\" psum=\"4.0\"/>"
				+ "<item tm=\"2020/01/01 23:00:00\" psum=\"7\"/></root>";
		// Passes the parsed XML to the fragment's handler in the same way a reply arrives.
		send(load, 207, xml);
		waitFor(() -> line2.getChildCount() > 0);
		List<Double> shown = hourly(line2);
		assertEquals(24, shown.size());
		for (int h = 0; h < 24; h++) {
			assertEquals(h == 0 ? 1.5 : h == 9 ? 5.1 : h == 23 ? 7 : 0, shown.get(h), 0);
		}
	}

	/** The tabs read three bands (peak, flat, valley): a reply with fewer shows no data instead. */
	@Test
	public void chargesWithFewerThanThreeBandsShowNoData() throws Exception {
		ElectricityActivity a = open("lvyuan", "ly888888");
		a.findViewById(R.id.R6).performClick();
		Fragment ep = shown(a, "epowerFragment5");
		// One item with two fpginfo bands, one fewer than the three bands the tabs read.
		String xml = "<root><item name=\"总配电房\"><fpginfo DL=\"10\" DF=\"9\"/><fpginfo DL=\"5\" DF=\"3\"/></item></root>";
		send(shown(ep, "benMonthFragment00"), 507, xml);
		waitForToast("暂无数据！");
		ep.getView().findViewById(R.id.tV_power3).performClick();
		BaseFragment last = shown(ep, "lastMonthFragment02");
		// Clears earlier toasts so the next wait cannot pass on the first tab's toast.
		ShadowToast.reset();
		send(last, 507, xml);
		waitForToast("暂无数据！");
		ep.getView().findViewById(R.id.tV_power2).performClick();
		BaseFragment detail = shown(ep, "monthDetailFragment01");
		// The detail tab gets the same short reply; its last row must then show a total of 0.0.
		send(detail, 32768, xml);
		ListView lv = (ListView) detail.getView().findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter() != null);
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals("0.0", ((TextView) row.findViewById(R.id.tv_ljdl)).getText().toString());
	}

	/** The sources may come after the screen saved its state (the user left it); they still show. */
	@Test
	public void sourcesArrivingAfterStateSaveStillShow() throws Exception {
		// The user row is changed before the screen opens, so its request for the sources is
		// refused with 用户不存在.
		login("hengda", "hd123456").put("customid", "C9999");
		ActivityController<ElectricityActivity> c = Robolectric.buildActivity(ElectricityActivity.class).setup();
		waitForToast("用户不存在");
		// Leaves the screen with its state saved, so the reply sent below arrives after
		// onSaveInstanceState.
		c.pause().saveInstanceState(new Bundle()).stop();
		// Sets the id that fetch uses, so the reply passed below is the real source list for
		// C1001.
		cid = "C1001";
		Handler handler = field(c.get(), BaseFragmentActivity.class, "handler");
		// Posts the source list straight to the activity's private handler, as a reply from the
		// network would arrive.
		Message.obtain(handler, 32770, fetch("getUserSource", "")).sendToTarget();
		waitForText(c.get(), R.id.tV_eno, "电源编号：100101");
	}

	private static void send(BaseFragment f, int what, String xml) throws Exception {
		// UTF-8 because the XML holds Chinese names.
		InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		Handler handler = field(f, BaseFragment.class, "handler");
		Message.obtain(handler, what, Resolve.getInstance().resolveXML(in)).sendToTarget();
	}

	private ElectricityActivity open(String name, String password) {
		cid = (String) login(name, password).get("customid");
		ElectricityActivity a = Robolectric.buildActivity(ElectricityActivity.class).setup().get();
		// The source number line is the sign that the sources have arrived.
		waitFor(() -> text(a, R.id.tV_eno).startsWith("电源编号："));
		return a;
	}

	/** Waits for the fragment's two charts; gives line2. */
	private static ViewGroup chartsOf(Fragment f) {
		// line2 fills only after the reply arrives; line1 must then hold exactly one view.
		waitFor(() -> ((ViewGroup) f.getView().findViewById(R.id.line2)).getChildCount() > 0);
		assertEquals(1, ((ViewGroup) f.getView().findViewById(R.id.line1)).getChildCount());
		return (ViewGroup) f.getView().findViewById(R.id.line2);
	}

	/** The psum of each row handed to the MDLineChartView in line2. */
	private static List<Double> hourly(ViewGroup line2) {
		// Reads the chart's private itemList by reflection. psum must be a Number in each row, or
		// the cast below fails.
		List<Map<String, Object>> rows = field(line2.getChildAt(0), MDLineChartView.class, "itemList");
		List<Double> values = new ArrayList<Double>();
		for (Map<String, Object> row : rows) {
			values.add(((Number) row.get("psum")).doubleValue());
		}
		return values;
	}

	/** The server's own reply to the request the screen makes. */
	private Map<String, Map<String, Object>> fetch(String api, String dyno) throws Exception {
		// Uses the same URL shape as the screen's requests, with dyno last, so callers can append
		// further parameters to it.
		URL url = new URL(app.getString(R.string.ip) + "AMAPI/" + api + ".aspx?customid=" + cid + "&dyno=" + dyno);
		try (InputStream in = url.openConnection().getInputStream()) {
			return Resolve.getInstance().resolveXML(in);
		}
	}

	private static List<Map<String, Object>> rows(Map<String, Map<String, Object>> reply, String tag) {
		return Resolve.getInstance().getList(reply, tag);
	}

	private static void waitForText(Fragment f, int id, Object text) {
		waitFor(() -> text.equals(tv(f, id)));
	}

	private static String tv(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static String r2(Object v) {
		// Rounds half up to two places and then prints the double, so 3.10 becomes 3.1 and 2.005
		// becomes 2.01.
		return String.valueOf(new BigDecimal((String) v).setScale(2, RoundingMode.HALF_UP).doubleValue());
	}

	/** The screens add band figures as floats, so totals may differ in the last places. */
	private static void near(double expected, String shown) {
		// The tolerance is a millionth of the value plus 0.011, so float error and two-place
		// rounding both pass; 1234.5 allows about 0.0122.
		assertEquals(expected, Double.parseDouble(shown), Math.abs(expected) * 1e-6 + 0.011);
	}

	private static double num(Map<String, Object> row, String key) {
		return Double.parseDouble((String) row.get(key));
	}

	private static double sum(List<Map<String, Object>> rows, String key) {
		double s = 0;
		for (Map<String, Object> row : rows) {
			s += num(row, key);
		}
		return s;
	}

	private static double max(List<Map<String, Object>> rows, String key) {
		// Starts at negative infinity, so an empty list gives -Infinity.
		double m = Double.NEGATIVE_INFINITY;
		for (Map<String, Object> row : rows) {
			m = Math.max(m, num(row, key));
		}
		return m;
	}

	/** The fragment in the host's field, once it has its view. */
	private static <T extends Fragment> T shown(Object host, String name) {
		// Checks both that the field is set and that it has a view; waitFor's timeout fails a tab
		// that never opens.
		waitFor(() -> field(host, name) != null && ((Fragment) field(host, name)).getView() != null);
		return field(host, name);
	}

	private static <T> T field(Object o, String name) {
		// Uses the runtime class, so the field must be declared there and not in a superclass; the
		// three-argument form names the declaring class.
		return field(o, o.getClass(), name);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// Turns reflection failures into an AssertionError, so a missing field fails the test.
			throw new AssertionError(e);
		}
	}
}
