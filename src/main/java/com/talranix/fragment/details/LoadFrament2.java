/*
 * Draws a 24-hour load curve for one metering number. getData shows a progress dialog and requests
 * LoadCurve with customid and ElectNumber, tagging success with code 207. handlerMessage reduces
 * the "item" rows to the highest psum in each hour from 0 to 23, and hours with no rows get 0. It
 * passes those 24 points, plus the overall maximum formatted as a string, to a wide chart and a
 * left-hand chart. The dialog is dismissed after every message, and onHiddenChanged clears both
 * charts and reloads when the fragment is shown again.
 */
package com.talranix.fragment.details;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.talranix.view.MDLineChartView;
import com.talranix.view.MDLineChartView_left;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadFrament2 extends BaseFragment{

	private HorizontalScrollView horiView;

	private LinearLayout line1;
	private LinearLayout line2;
	private Map<String, Object> user;
	private String URL;
	private ProgressDialog pd;
	/**
	 * Used unconverted as dyno in the request, so it must be set before getData.
	 */
	private String ElectNumber;
	
	

	public String getElectNumber() {
		return ElectNumber;
	}

	public void setElectNumber(String electNumber) {
		ElectNumber = electNumber;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 207:// 成功获取数据
			Map<String, Map<String, Object>> mapXML1 = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML1, "item");

			if (itemList != null && itemList.size() > 0) {
				ArrayList<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < itemList.size(); i++) {
					Map<String, String> maps = new HashMap<String, String>();
					// Each tm must hold a space followed by an hh:mm time, since only the hour
					// text is kept. For example, "<day> 08:15:00" becomes "08"; without a space
					// the [1] index is out of range.
					String dataTime =getParse().isNull(itemList.get(i).get("tm"));
					dataTime = dataTime.split(" ")[1];
					dataTime = dataTime.split(":")[0];
					maps.put("tm", dataTime);
					maps.put("psum", getParse().isNull(itemList.get(i).get("psum")));
					
					mapList.add(maps);
				}
				ArrayList<Map<String, Object>> aList = new ArrayList<Map<String, Object>>();
				// For each of the 24 hours, every row is scanned again, and its hour text is
				// converted with parseInt and compared with i to collect that hour's psum
				// readings.
				for (int i = 0; i < 24; i++) {// 表示24小时
					List<Double> doubleList = new ArrayList<Double>();
					for (int j = 0; j < mapList.size(); j++) {
						if (getParse().parseInt(mapList.get(j).get("tm")) == i) {
							doubleList.add(getParse().parseDouble(mapList.get(j).get("psum")));
						}
					}
					if (doubleList != null && doubleList.size() > 0) {
						// The peak within the hour is kept, e.g. readings 120, 135 and 128 for
						// hour 8 give 135.
						double maxMD = getParse().parseDouble(doubleList.get(0));
						for (int s = 1; s < doubleList.size(); s++) {
							if (maxMD < getParse().parseDouble(doubleList.get(s))) {
								maxMD = getParse().parseDouble(doubleList.get(s));
							}
						}

						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("psum", maxMD);// 有功负荷
						maps.put("tm", i);// 时间
						aList.add(maps);
					} else {
						Map<String, Object> maps = new HashMap<String, Object>();
						// A zero point, rather than a gap, means aList always has exactly 24
						// entries, ordered by hour, with tm equal to the index.
						maps.put("psum", 0);// 有功负荷
						maps.put("tm", i);// 时间
						aList.add(maps);
					}
				}

				// The overall peak is found across all 24 points. Because empty hours hold 0, the
				// result is never below 0; it is formatted with "#.###" and handed to both charts.
				double maxMD = getParse().parseDouble(aList.get(0).get("psum"));
				for (int i = 1; i < aList.size(); i++) {
					if (maxMD < getParse().parseDouble(aList.get(i).get("psum"))) {
						maxMD = getParse().parseDouble(aList.get(i).get("psum"));
					}
				}
				String maxmd = getParse().isNull(String.valueOf(Parse.getInstance().parseDouble(String.valueOf(maxMD), "#.###")));
				MDLineChartView mdview = new MDLineChartView(getActivity(), aList, maxmd,"qyfh");
				// The wide chart is fixed at 650 dp to scroll horizontally, and the left chart at
				// 300 dp; both take their container's current height.
				line2.addView(mdview, utils.dp2px(getActivity().getApplicationContext(), 650),line2.getHeight());
				MDLineChartView_left mdviewLeft = new MDLineChartView_left(getActivity(), aList, maxmd,"qyfh");
				line1.addView(mdviewLeft, utils.dp2px(getActivity().getApplicationContext(), 300),line1.getHeight());
			}

			break;

		case 39321:// 网络异常
			utils.showToast(getActivity().getApplicationContext(), "网络异常，数据获取失败。");
			break;
		case 39320:// 数据异常
			utils.showToast(getActivity().getApplicationContext(), "数据异常，数据获取失败。");
			break;
		}
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.frament_qyfh);
		isFrist = true;
		user = ((MyApplication) getActivity().getApplication()).getUserInfo();
		pd = new ProgressDialog(getActivity());
	}

	@Override
	protected void initView(View rootview) {
		horiView = (HorizontalScrollView) rootview.findViewById(R.id.horizontalScrollView1);
		horiView.setPadding(70, 0, 0, 0);
		horiView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		line1 = (LinearLayout) rootview.findViewById(R.id.line1);
		line2 = (LinearLayout) rootview.findViewById(R.id.line2);
	}

	@Override
	protected void setViewData() {
		
	}

	@Override
	protected void initEvent() {
		
	}

	@Override
	protected void getData() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		URL = "AMAPI/LoadCurve.aspx?customid="+ getParse().isNull(user.get("customid"))+"&dyno="+ElectNumber;
		new GetDataThread(getActivity().getApplicationContext(), URL, handler, 207,
				39321, 39320).start();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Charts from the last load are removed first, because handlerMessage adds new views on
		// every success.
		if(hidden == false ){
			line1.removeAllViews();
			line2.removeAllViews();
			getData();
		}
	}

}
