package com.talranix;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talranix.dianguanjia.R;
import com.talranix.view.MDLineChartView;
import com.talranix.view.MDLineChartView_left;
import com.talranix.view.PieBenMonthView;
import com.talranix.widget.MyCheckbox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xclcharts.chart.LineChart;
import org.xclcharts.renderer.axis.DataAxis;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends AppTest {

	/**
	 * One record per day with its "md" value.
	 */
	private static ArrayList<Map<String, Object>> days(String... md) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < md.length; i++) {
			Map<String, Object> day = new HashMap<String, Object>();
			day.put("day", "2026/12/" + (i + 1));
			day.put("md", md[i]);
			list.add(day);
		}
		return list;
	}

	/** Sizes the view as a screen would and draws it once, as the charts take their plot area then. */
	private static void show(View view, int width, int height) {
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View view, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tapOnPlottedPointOrPieSliceShowsItsValue() {
		// The last argument picks the axis kind; "factor" gets a fixed maximum of 1.
		MDLineChartView line = new MDLineChartView(app, days("120.5", "347.8", "88.2"), "347.8", "md");
		show(line, 400, 300);
		// Scanned column by column from the left, the first point hit is the first day's.
		for (int x = 0; x < 400 && ShadowToast.getTextOfLatestToast() == null; x += 2) {
			for (int y = 0; y < 300 && ShadowToast.getTextOfLatestToast() == null; y += 2) {
				touch(line, MotionEvent.ACTION_UP, x, y);
			}
		}
		// The toast shows the value exactly as passed in.
		assertEquals("本月MD:120.5", ShadowToast.getTextOfLatestToast());

		Map<String, String> energy = new HashMap<String, String>();
		energy.put("gsdl", "20");
		energy.put("psdl", "30");
		energy.put("fsdl", "50");
		// The shares are 20, 30 and 50 of a total of 100, so 峰 is 50.0%.
		PieBenMonthView pie = new PieBenMonthView(app, energy, 0, "DL");
		show(pie, 400, 400);
		// Slices run clockwise from 3 o'clock: 谷 20 %, 平 30 %, then 峰 over the top half.
		touch(pie, MotionEvent.ACTION_UP, 200, 180);
		assertEquals("50.0% 峰电量", ShadowToast.getTextOfLatestToast());
	}

	private DataAxis axis(String maxmd, String type) throws Exception {
		return axis(new MDLineChartView(app, days("1"), maxmd, type));
	}

	private static DataAxis axis(View view) throws Exception {
		Field chart = view.getClass().getDeclaredField("chart");
		chart.setAccessible(true);
		return ((LineChart) chart.get(view)).getDataAxis();
	}

	@Test
	public void chartAxisRoundsTheMaximumUpAtItsFirstDigit() throws Exception {
		// For 347.8 the first digit 3 is raised to 4, giving 400 in ten steps of 40.
		DataAxis axis = axis("347.8", "md");
		assertEquals(400, axis.getAxisMax(), 0);
		assertEquals(40, axis.getAxisSteps(), 0);
		// Below 1 the maximum becomes 1, with a step of 0.5.
		axis = axis("0.5", "md");
		assertEquals(1, axis.getAxisMax(), 0);
		assertEquals(0.5, axis.getAxisSteps(), 0);
		assertEquals(1, axis("347.8", "factor").getAxisMax(), 0);
		// An exact 5 is still raised by one, to 6, so the step is 0.6.
		axis = axis("5", "md");
		assertEquals(6, axis.getAxisMax(), 0);
		assertEquals(0.6, axis.getAxisSteps(), 1e-9);
		// The left-hand chart follows the same rule.
		axis = axis(new MDLineChartView_left(app, days("1"), "5", "md"));
		assertEquals(0.6, axis.getAxisSteps(), 1e-9);
	}

	@Test
	public void checkboxTogglesOnTapAndKeepsItsStateOnReleaseFarAway() {
		MyCheckbox box = new MyCheckbox(app);
		// The box takes its size in a pre-draw listener, which relayouts it on every frame, so it is
		// drawn once by hand rather than in a window (where idling the looper would never end).
		show(box, 200, 50);
		box.getViewTreeObserver().dispatchOnPreDraw();
		final List<Boolean> told = new ArrayList<Boolean>();
		box.setOnIsCheckend(new MyCheckbox.OnIsCheckend() {
			public void isCheckend(boolean checked) {
				told.add(checked);
			}
		});
		// A tap inside the box checks it. A press inside followed by a release outside leaves it
		// checked, and the listener is still told.
		touch(box, MotionEvent.ACTION_DOWN, 20, 20);
		touch(box, MotionEvent.ACTION_UP, 20, 20);
		touch(box, MotionEvent.ACTION_DOWN, 20, 20);
		touch(box, MotionEvent.ACTION_UP, 300, 20);
		assertEquals(Arrays.asList(true, true), told);
		// A cancelled gesture (a scroll took it over) shows the real state again, not the preview.
		TextView label = (TextView) box.findViewById(R.id.tv_check);
		// This is the label colour of the checked state.
		int checkedColor = label.getCurrentTextColor();
		touch(box, MotionEvent.ACTION_DOWN, 20, 20);
		touch(box, MotionEvent.ACTION_CANCEL, 20, 20);
		assertEquals(checkedColor, label.getCurrentTextColor());
	}
}
