package com.talranix.time;

import android.view.View;
import android.widget.LinearLayout;

import com.talranix.dianguanjia.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：年、月、日滚轮来自布局timepicker，时、分滚轮在hasSelectTime时于代码中加入timePicker1。
 */
public class WheelMain {
	private static final int START_YEAR = 1950, END_YEAR = 2100;
	private View view;
	private boolean hasSelectTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * @param month 从0开始的月份（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month), "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		// 年、月变化时日的天数随之变化（大小月、闰年）
		OnWheelChangedListener dayListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int max = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem());
				wv_day.setAdapter(new NumericWheelAdapter(1, max, "%02d"));
				if (wv_day.getCurrentItem() > max - 1) {
					wv_day.setCurrentItem(max - 1);
				}
			}
		};
		wv_year.addChangingListener(dayListener);
		wv_month.addChangingListener(dayListener);

		if (hasSelectTime) {
			LinearLayout timePicker = (LinearLayout) view.findViewById(R.id.timePicker1);
			wv_hours = addWheel(timePicker, 23, "时", hour);
			wv_mins = addWheel(timePicker, 59, "分", minute);
		}
	}

	private WheelView addWheel(LinearLayout parent, int max, String label, int current) {
		WheelView wheel = new WheelView(parent.getContext());
		wheel.setAdapter(new NumericWheelAdapter(0, max, "%02d"));
		wheel.setCyclic(true);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
		parent.addView(wheel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private static int daysOf(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return yyyy-MM-dd HH:mm:ss，不选时间时为00:00:00
	 */
	public String getTime() {
		int hour = hasSelectTime ? wv_hours.getCurrentItem() : 0;
		int minute = hasSelectTime ? wv_mins.getCurrentItem() : 0;
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
				wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1,
				wv_day.getCurrentItem() + 1, hour, minute);
	}
}
