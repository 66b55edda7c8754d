/*
 * Loads the maximum-demand (MD) curve for one customer and one meter number, then shows today's
 * MD, the highest MD in the returned rows, the current and next declared values, a verdict text
 * and two chart views. getData shows a progress dialog, builds the request path from the stored
 * customid and ElectNumber, and starts a GetDataThread with this fragment's handler and message
 * codes 308, 39321 and 39320. handlerMessage reacts to those codes and fills the views from the
 * parsed "item" and "mdinfo" lists. Each time the fragment becomes visible, onHiddenChanged clears
 * the charts and rows and fetches again.
 */
package com.talranix.fragment.details;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.talranix.view.MDLineChartView;
import com.talranix.view.MDLineChartView_left;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MdFragment3
 * @Description: 最大需量
 * 
 */
public class MdFragment3 extends BaseFragment {
	private GetDataThread getDataThread;
	private ProgressDialog pd;
	private Map<String, Object> user;
	protected ArrayList<Map<String, Object>> mArrayList;
	private TextView tV_this, tV_next, tV_dmd, tV_mmd, tV_estimate;
	private LinearLayout line1, line2;
	private HorizontalScrollView horiView;
	/**
	 * Read only when getData builds the request path, so it must be set before the fragment is
	 * shown.
	 */
	private String ElectNumber;
	private List<String> powernoListStr;
	private int width;
	private ArrayAdapter<String> powerno_adapter;
	private String URL;

	public String getElectNumber() {
		return ElectNumber;
	}

	public void setElectNumber(String electNumber) {
		ElectNumber = electNumber;
	}

	@Override
	public void onClick(View v) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 308:
			Map<String, Map<String, Object>> mapXML1 = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> itemList = Resolve
					.getInstance().getList(mapXML1, "item");
			ArrayList<Map<String, Object>> mdinfoList = Resolve
					.getInstance().getList(mapXML1, "mdinfo");
			if (itemList != null && itemList.size()!=0) {
				if (mArrayList == null) {
					mArrayList = new ArrayList<Map<String, Object>>();
				}
				// Removing the incoming rows before adding them keeps rows equal to incoming ones
				// from appearing twice; rows absent from the new reply stay in the list.
				mArrayList.removeAll(itemList);
				mArrayList.addAll(itemList);
				if (mArrayList != null && mArrayList.size() > 0) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
					Date date = new Date(System.currentTimeMillis());
					String strTime = format.format(date);
					int i;
					for (i = 0; i < mArrayList.size(); i++) {
						String[] strTimes = strTime.split("/");// 系统时间
						String[] mTimes = getParse().isNull(
								mArrayList.get(i).get("day")).split("/");
						String mdStr = "";
						// The "dd" day of month always has two digits, so a leading zero is
						// stripped: "05" becomes "5" and "15" stays "15".
						int weishu = strTimes[2].length();
						if (weishu == 2) {
							if (Integer.parseInt(strTimes[2].substring(0, 1)) == 0) {
								mdStr = strTimes[2].substring(1, 2);
							} else {
								mdStr = strTimes[2];
							}
						}
						// Matches today's row only if the third "/" part of its "day" value has no
						// leading zero, for example "5" for the fifth; if several rows match, the
						// last one's md is shown.
						if (mdStr.equals(mTimes[2])) {
							double md = getParse().parseDouble(
									mArrayList.get(i).get("md"));
							tV_dmd.setText(String.valueOf(Parse.getInstance()
									.parseDouble(md, "#.##")));
						}
					}
					// Linear scan for the peak, starting from the first row; md values 3.2, 7.5
					// and 6.1 give 7.5.
					double maxMD = getParse().parseDouble(
							mArrayList.get(0).get("md"));
					for (i = 1; i < mArrayList.size(); i++) {
						if (maxMD < getParse().parseDouble(
								mArrayList.get(i).get("md"))) {
							maxMD = getParse().parseDouble(
									mArrayList.get(i).get("md"));
						}
					}
					if (mdinfoList != null && mdinfoList.size() > 0) {
						tV_this.setText(getParse().isNull(
								mdinfoList.get(0).get("nowmd")));
						tV_next.setText(getParse().isNull(
								mdinfoList.get(0).get("nextmd")));
						double thisMD = getParse().parseDouble(
								mdinfoList.get(0).get("nowmd"));
						// Equal counts as within the declared value: a peak of 7.5 against a nowmd
						// of 8 gives the "not exceeded" text.
						if (maxMD <= thisMD) {
							tV_estimate.setText("MD未超申报额，继续保持");
						} else {
							tV_estimate.setText("MD已超申报额，请合理用电，以防再次超出本月最大MD值");
						}
					}
					// This field shows the unrounded peak, while the charts receive the same value
					// formatted with "#.##".
					tV_mmd.setText(String.valueOf(maxMD));

					String maxmd = getParse().isNull(
							String.valueOf(Parse.getInstance().parseDouble(
									String.valueOf(maxMD), "#.##")));
					MDLineChartView mdview = new MDLineChartView(getActivity(),
							mArrayList, maxmd, "md");
					// Chart widths are converted from dp (650 here, 300 for the left chart), and
					// the height is whatever the layout currently has.
					line2.addView(mdview, utils.dp2px(getActivity()
							.getApplicationContext(), 650), line2.getHeight());
					MDLineChartView_left mdviewLeft = new MDLineChartView_left(
							getActivity(), mArrayList, maxmd, "md");
					line1.addView(mdviewLeft, utils.dp2px(getActivity()
							.getApplicationContext(), 300), line1.getHeight());
				}
			}
			break;
		case 39321:
			utils.showToast(getActivity().getApplicationContext(), "网络异常，数据获取失败。");
			break;
		case 39320:
			utils.showToast(getActivity().getApplicationContext(), "数据异常，数据获取失败。");
			break;
		default:
			break;
		}
		// Runs after every message, so the dialog also closes after either error code.
		if (pd.isShowing()) {
			pd.dismiss();
		}

	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.frament_md);
		isFrist = true;
		pd = new ProgressDialog(getActivity());
		// Read once here; getData takes customid from this map on every request.
		user = ((MyApplication)getActivity().getApplication()).getUserInfo();

	}

	@Override
	protected void initView(View rootview) {
		tV_this = (TextView) rootview.findViewById(R.id.tV_this);
		tV_next = (TextView) rootview.findViewById(R.id.tV_next);
		tV_dmd = (TextView) rootview.findViewById(R.id.tV_dmd);
		tV_mmd = (TextView) rootview.findViewById(R.id.tV_mmd);
		tV_estimate = (TextView) rootview.findViewById(R.id.tV_estimate);
		horiView = (HorizontalScrollView) rootview
				.findViewById(R.id.horizontalScrollView1);
		// Padding is in raw pixels, not dp.
		horiView.setPadding(70, 0, 0, 0);
		horiView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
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
		// 显示Dialog
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		// Relative path passed to GetDataThread as its URL argument.
		URL = "AMAPI/MDCurve.aspx?customid="
				+ getParse().isNull(user.get("customid")) + "&dyno="
				+ ElectNumber;

		new GetDataThread(getActivity().getApplicationContext(), URL, // 服务器URL地址
				handler, // 当前handler的信息
				308, // 从服务器获取信息处理成功返回到handler里面处理
				39321, // 网络异常
				39320).start(); // 数据异常
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Each successful reply adds new chart views, so the old ones must be removed before
			// refetching or charts would stack up.
			line1.removeAllViews();
			line2.removeAllViews();
			if (mArrayList != null) {
				// Clearing the list makes the next reply rebuild it from scratch instead of
				// merging with old rows.
				mArrayList.clear();
			}
			getData();
		}
	}
}
