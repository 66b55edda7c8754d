/*
 * Loads and shows the power-factor curve for one metering number. getData shows a progress dialog
 * and starts a GetDataThread for the FactorCurve request, built from the user's customid and
 * ElectNumber. It passes the codes 207, 39321 and 39320, which are the cases handlerMessage
 * handles. On 207 the first "check" row fills the factor and ck fields, and the "item" rows feed a
 * wide chart and a narrow left-hand chart. Comparing the largest item factor with ck picks the
 * advice text. init must run before getData because it creates the dialog and reads user, and
 * onHiddenChanged clears the charts and reloads each time the fragment is shown again.
 */
package com.talranix.fragment.details;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Map;

public class FactorFragment4 extends BaseFragment{

	private HorizontalScrollView horiView;

	private LinearLayout line1;
	private LinearLayout line2;
	private TextView tV_totalf;
	private TextView tV_estimate;
	private TextView tV_avalue;
	private Map<String, Object> info;
	private Map<String, Object> user;
	private String URL;
	private ProgressDialog pd;
	/**
	 * Appended to the request as dyno without conversion, so it must be set before getData runs; a
	 * null value would put the text "null" in the query.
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
		// Whatever the message code, the dialog is dismissed after this switch, including codes
		// with no case here.
		switch (msg.what) {
		case 207:// 成功获取数据
			Map<String, Map<String, Object>> mapXML1 = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList1 = Resolve.getInstance().getList(mapXML1, "check");
			ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML1, "item");

			if (resultList1 != null && resultList1.size() > 0) {
				double lfactor = getParse().parseDouble(resultList1.get(0).get("lfactor"));
				// Both numbers are formatted with the pattern "#.##" before display, and ck stays
				// as a raw double for the advice comparison below.
				tV_totalf.setText(String.valueOf(Parse.getInstance().parseDouble(lfactor, "#.##")));
				double ck = getParse().parseDouble(resultList1.get(0).get("ck"));
				tV_avalue.setText(String.valueOf(Parse.getInstance().parseDouble(ck, "#.##")));
				

				// With check rows but no item rows, only the two numbers change; no chart is added
				// and tV_estimate keeps its previous text.
				if(itemList!=null&&itemList.size()>0){
					MDLineChartView mdview = new MDLineChartView(getActivity(), itemList, "1","factor");
					// The chart width is fixed at 650 dp so it scrolls inside the horizontal
					// scroll view, while the height follows the container's current height; line1
					// gets a 300 dp chart built from the same rows.
					line2.addView(mdview, utils.dp2px(getActivity().getApplicationContext(), 650), line2.getHeight());
					
					MDLineChartView_left mdviewLeft = new MDLineChartView_left(getActivity(), itemList, "1","factor");
					line1.addView(mdviewLeft, utils.dp2px(getActivity().getApplicationContext(), 300), line1.getHeight());

					// A linear scan starting from row 0 finds the largest factor, e.g. 0.85, 0.93,
					// 0.90 gives 0.93. That value is shown as well controlled only if it is
					// strictly above ck, so equal to or below ck gives the low-factor advice about
					// reactive compensation.
					double maxfactor = getParse().parseDouble(itemList.get(0).get("factor"));
					for (int i = 1; i < itemList.size(); i++) {
						if(maxfactor<getParse().parseDouble(itemList.get(i).get("factor"))){
							maxfactor = getParse().parseDouble(itemList.get(i).get("factor"));
						}
					}
					if(maxfactor>ck){
						tV_estimate.setText("功率因数控制合理，请继续保持");
					}else{
						tV_estimate.setText("功率因数略低，请注意无功补偿");
					}
				}
				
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
		setLayoutRes(R.layout.frament_glys);
		isFrist = true;
		user = ((MyApplication) getActivity().getApplication()).getUserInfo();
		pd = new ProgressDialog(getActivity());
	}

	@Override
	protected void initView(View rootview) {
		tV_totalf = (TextView) rootview.findViewById(R.id.tV_totalf);
		tV_avalue = (TextView) rootview.findViewById(R.id.tV_avalue);
		tV_estimate = (TextView) rootview.findViewById(R.id.tV_estimate);
		horiView = (HorizontalScrollView) rootview.findViewById(R.id.horizontalScrollView1);
		// The 70 px left padding is in pixels, not dp, and over-scroll glow is turned off.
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
		URL = "AMAPI/FactorCurve.aspx?customid="+ getParse().isNull(user.get("customid"))+"&dyno="+ElectNumber;
		new GetDataThread(getActivity().getApplicationContext(), URL, handler, 207,
				39321, 39320).start();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each reload adds new chart views to line1 and line2, so they are emptied first;
		// otherwise charts would pile up on every reshow.
		if(hidden == false ){
			line1.removeAllViews();
			line2.removeAllViews();
			getData();
		}
	}

}
