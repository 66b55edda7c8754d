/*
 * Shows line readings for one meter: customer name, line number, md value, power factor, today's
 * and this month's energy, temperature and humidity. init loads the layout and the user map, and
 * initView binds the text views. getData requests useLineInfo with the user's customid and the
 * meter number through a GetDataThread. handlerMessage fills every field from the first "lineinfo"
 * entry on what 507, or shows a toast on 39320 or 39321. The data is refetched whenever the
 * fragment is shown again and whenever clearAll is called.
 */
package com.talranix.fragment.details;

import android.app.ProgressDialog;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.Map;

public class ElectricityFragment0 extends BaseFragment {
	/**
	 * User info map from the application object; supplies both the customid for the request and
	 * the name shown in tV_client.
	 */
	private Map<String, Object> user;
	private ProgressDialog pd;
	private TextView tV_client;
	private TextView tV_inline;
	private TextView tV_md1;
	private TextView tV_pfactor;
	private TextView tV_dusee;
	private TextView tV_musee;
	private TextView tV_temp;
	private TextView tV_humidity;

	/** 网址 **/
	private String URL;
	/**表号**/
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
	protected void init() {
		setLayoutRes(R.layout.frament_ydyl);
		isFrist = true;
		user = ((MyApplication)getActivity().getApplication()).getUserInfo();
	}


	@Override
	protected void initView(View rootview) {

		tV_client = (TextView) rootview.findViewById(R.id.tV_client);
		tV_inline = (TextView) rootview.findViewById(R.id.tV_inline);
		tV_md1 = (TextView) rootview.findViewById(R.id.tV_md1);
		tV_pfactor = (TextView) rootview.findViewById(R.id.tV_pfactor);
		tV_dusee = (TextView) rootview.findViewById(R.id.tV_dusee);
		tV_musee = (TextView) rootview.findViewById(R.id.tV_musee);
		tV_temp = (TextView) rootview.findViewById(R.id.tV_temp);
		tV_humidity = (TextView) rootview.findViewById(R.id.tV_humidity);

	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void getData() {
		// ElectNumber is appended unchanged, so an unset meter number sends the text "null" as
		// dyno.
		String url = "AMAPI/useLineInfo.aspx?customid="+getParse().isNull(user.get("customid"))+"&dyno="+ElectNumber;
		new GetDataThread(getActivity().getApplicationContext(), url, handler, 507, 39321, 39320).start();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 507:
			Map<String, Map<String, Object>> mapXML1 = (Map) msg.obj;
			ArrayList<Map<String, Object>> resultList1 = Resolve.getInstance().getList(mapXML1, "lineinfo");
			// An empty or absent list leaves every field showing its previous text, and no toast
			// appears.
			if (resultList1 != null && resultList1.size() > 0) {
				// The customer name comes from the stored user map, not from the response.
				tV_client.setText(getParse().isNull(user.get("name")));// 户名
				tV_inline.setText(getParse().isNull(resultList1.get(0).get("no")));// 回路号
				// Each reading is parsed as a double, formatted with "#.##" and given its unit
				// suffix; only the power factor gets no unit.
				double md = getParse().parseDouble(resultList1.get(0).get("md"));
				tV_md1.setText(String.valueOf(Parse.getInstance().parseDouble(md, "#.##"))+"KWh");
				double factor = getParse().parseDouble(resultList1.get(0).get("factor"));
				tV_pfactor.setText(String.valueOf(Parse.getInstance().parseDouble(factor, "#.##")));//Pfactor（功率因素）
				double todayep = getParse().parseDouble(resultList1.get(0).get("todayep"));
				tV_dusee.setText(String.valueOf(Parse.getInstance().parseDouble(todayep, "#.##"))+"KWh");//dusee（当日用电）
				double monthep = getParse().parseDouble(resultList1.get(0).get("monthep"));
				tV_musee.setText(String.valueOf(Parse.getInstance().parseDouble(monthep, "#.##"))+"KWh");//  musee(当月用电)
				double t = getParse().parseDouble(resultList1.get(0).get("t"));
				tV_temp.setText(String.valueOf(Parse.getInstance().parseDouble(t, "#.##"))+"℃");// temp 温度
				double s = getParse().parseDouble(resultList1.get(0).get("s"));
				tV_humidity.setText(String.valueOf(Parse.getInstance().parseDouble(s, "#.##"))+"%");//humidity 湿度
			}
			break;
		case 39320:
			utils.showToast(getActivity().getApplicationContext(), "数据异常，用户数据获取失败。");
			break;
		case 39321:
			utils.showToast(getActivity().getApplicationContext(), "网络异常，用户数据获取失败。");
			break;
		default:
			break;
		}
	}

	/**
	 * Refetches on becoming visible so a newly set meter number takes effect.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			getData();
		}
	}
	
	/**
	 * Only refetches; this fragment draws no added views that would need removing first.
	 */
	public void clearAll(){
		getData();
	}
}
