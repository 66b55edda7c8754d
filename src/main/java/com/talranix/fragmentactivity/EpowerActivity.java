/*
 * Shows usage and charges for the logged-in user's power sources. getData requests the source list
 * for the user's customid. Its reply (message 32770) fills powernoListStr, builds the selector
 * popup through pnData, and requests usage for the first source through getElByUserId. That usage
 * reply (message 123) writes the peak kWh and yuan figures. A popup pick re-runs the usage request
 * through onItemClick with the userid and month kept from the list reply, and every handled
 * message ends by dismissing pd if it is showing.
 */
package com.talranix.fragmentactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geniuseoe.spiner.demo.widget.AbstractSpinerAdapter;
import com.geniuseoe.spiner.demo.widget.SpinerPopWindow;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EpowerActivity extends MyBaseFragmentActivity implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {
	// 基础模块
	private LinearLayout ll_return;
	private ProgressDialog pd;

	private Map<String, Object> user;

	// 业务模块
	// 非实体模块
	private ArrayAdapter<String> powerno_adapter;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Source numbers in server order; pnData builds the popup labels from this list in the same
	 * order, so a popup position is a valid index here.
	 */
	private List<String> powernoListStr;
	// isthismonth: this screen shows the current month.
	private String month = "1";
	/**
	 * Currently selected source number: the first source once the list arrives, then whatever the
	 * user picks.
	 */
	private String number;

	// 头部实体模块
	private LinearLayout lL_noshow;
	private ImageView iV_alarm;
	private ImageView iV_Epower;
	private ImageView iV_md;
	private ImageView iV_load;
	private ImageView iV_factor;
	private Spinner sp_pno;

	private TextView tV_eno;
	/**
	 * Stays null until the source-list reply copies customid into it.
	 */
	private String userid;

	// 总模块
	private TextView tV_totaldl;
	private TextView tV_totaldf;
	private TextView tV_totalav;

	// 尖峰模块
	private ImageView iV_first;
	private TextView tV_power2;
	private TextView tV_power3;

	private TextView tV_peakdl;
	private TextView tV_peakdf;
	private TextView tV_peakav;

	private TextView tV_peacedl;
	private TextView tV_peacedf;
	private TextView tV_peaceav;

	private TextView tV_lowdl;
	private TextView tV_lowdf;
	private TextView tV_lowav;

	private ImageView iV_down;

	@Override
	public void onClick(View v) {
		// The back link starts ElectricityActivity with a slide animation instead of finishing
		// this screen; the tab labels start EpowertwoActivity or EpowerthreeActivity the same way.
		switch (v.getId()) {
		// 返回
		case R.id.ll_return:
			Intent intent = new Intent(getApplicationContext(), ElectricityActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.tV_power2:
			Intent intent1 = new Intent(getApplicationContext(), EpowertwoActivity.class);
			startActivity(intent1);
			break;
		case R.id.tV_power3:
			Intent intent2 = new Intent(getApplicationContext(), EpowerthreeActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	@Override
	protected boolean isToken() {
		return false;
	}

	@Override
	protected void handlerMessage(Message msg) {
		Map<String, Map<String, Object>> mapXML;

		// These codes are the ones handed to GetDataThread in getData and getElByUserId: each
		// request's own success code, then 39321 for network failure and 39320 for data failure.
		switch (msg.what) {
		// 数据异常
		case 39320:
			utils.showToast(getApplicationContext(), "数据异常，数据获取失败。");
			break;

		// 网络异常
		case 39321:
			utils.showToast(getApplicationContext(), "网络异常，数据获取失败。");
			break;

		// 电量电费信息
		case 123:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> fpginfoList = Resolve.getInstance().getList(mapXML, "fpginfo");
			// Only the first fpginfo row is read; when the list is missing or empty, the labels
			// keep their previous text and no toast is shown.
			if (fpginfoList != null && fpginfoList.size() > 0) {

				// DL and DF are parsed to double, formatted with the "#.##" pattern and given kWh
				// or 元 suffixes; no other label is written by this reply.
				double DL = getParse().parseDouble(fpginfoList.get(0).get("DL"));
				tV_peakdl.setText(String.valueOf(Parse.getInstance().parseDouble(DL, "#.##")) + "kWh");
				double DF = getParse().parseDouble(fpginfoList.get(0).get("DF"));
				tV_peakdf.setText(String.valueOf(Parse.getInstance().parseDouble(DF, "#.##")) + "元");

			}
			break;
		// 电源编号信息
		case 32770:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList1 = Resolve.getInstance().getList(mapXML, "result");
			// A usage request is made only when the result row has code "200" and at least one
			// source row exists; otherwise a toast shows the server msg or a generic failure.
			if (resultList1 != null && resultList1.size() > 0) {
				String valueCode = getParse().isNull(resultList1.get(0).get("code"));
				if ("200".equals(valueCode)) {
					ArrayList<Map<String, Object>> sourceList = Resolve.getInstance().getList(mapXML, "source");
					if (sourceList != null && sourceList.size() > 0) {
						// Rebuilt from scratch on each reply so that popup positions keep matching
						// list indexes.
						powernoListStr = new ArrayList<String>();
						for (int i = 0; i < sourceList.size(); i++) {
							powernoListStr.add(getParse().isNull(sourceList.get(i).get("sourceno")));
						}
						// Must run after the list is filled, because pnData reads powernoListStr
						// to build its labels.
						pnData();
						// The first source is selected by default and requested with the current
						// month flag, so the screen fills without any user input.
						number = getParse().isNull(sourceList.get(0).get("sourceno"));
						userid = getParse().isNull(user.get("customid"));

						getElByUserId(userid, number, month);
					} else {
						utils.showToast(getApplicationContext(), "抱歉！数据获取失败");
					}
				} else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList1.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "抱歉！数据获取失败");
			}
			break;
		default:
			break;
		}
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.frament_dldf);

		user = ((MyApplication) getApplication()).getUserInfo();
		pd = new ProgressDialog(this);
	}

	@Override
	protected void initView() {
		// 基础模块
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		tV_power2 = (TextView) findViewById(R.id.tV_power2);
		tV_power3 = (TextView) findViewById(R.id.tV_power3);

		// 头部实体模块
		iV_alarm = (ImageView) findViewById(R.id.iV_alarm);
		iV_Epower = (ImageView) findViewById(R.id.iV_Epower);
		iV_load = (ImageView) findViewById(R.id.iV_load);
		iV_md = (ImageView) findViewById(R.id.iV_md);
		iV_factor = (ImageView) findViewById(R.id.iV_factor);

		// 总模块
		tV_totaldl = (TextView) findViewById(R.id.tV_totaldl);
		tV_totaldf = (TextView) findViewById(R.id.tV_totaldf);
		tV_totalav = (TextView) findViewById(R.id.tV_totalav);

		// 尖峰模块
		tV_peakdl = (TextView) findViewById(R.id.tV_peakdl);
		tV_peakdf = (TextView) findViewById(R.id.tV_peakdf);
		tV_peakav = (TextView) findViewById(R.id.tV_peakav);

		tV_peacedl = (TextView) findViewById(R.id.tV_peacedl);
		tV_peacedf = (TextView) findViewById(R.id.tV_peacedf);
		tV_peaceav = (TextView) findViewById(R.id.tV_peaceav);

		tV_lowdl = (TextView) findViewById(R.id.tV_lowdl);
		tV_lowdf = (TextView) findViewById(R.id.tV_lowdf);
		tV_lowav = (TextView) findViewById(R.id.tV_lowav);

	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {
		ll_return.setOnClickListener(this);
		tV_power2.setOnClickListener(this);
		tV_power3.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		String params = "AMAPI/getUserSource.aspx?customid="
				+ getParse().isNull(((MyApplication) getApplication()).getUserInfo().get("customid"));
		new GetDataThread(getApplicationContext(), params, handler, 32770, 39321, 39320).start();
	}

	private void pnData() {
		// Each entry is the prefix 电源编号： followed by the number; each list reply creates a new
		// popup that replaces the earlier one.
		List<String> pn_data_list = new ArrayList<String>();
		if (powernoListStr != null) {
			for (int i = 0; i < powernoListStr.size(); i++) {
				pn_data_list.add("电源编号：" + powernoListStr.get(i));
			}
			mSpinerPopWindow = new SpinerPopWindow(this);
			mSpinerPopWindow.refreshData(pn_data_list, 0);
			mSpinerPopWindow.setItemListener(this);
		}
	}

	private void setHero(int pos) {
		if (pos >= 0 && pos <= powernoListStr.size()) {
			String value = powernoListStr.get(pos);
			tV_eno.setText("电源编号：" + value);
		}
	}

	@Override
	public void onItemClick(int pos) {
		setHero(pos);

		// pos indexes powernoListStr directly, so the popup must have been built from it in the
		// same order.
		number = powernoListStr.get(pos);

		// Usage is requested again only when number is non-empty and month is still the "1" field;
		// otherwise the user is asked to pick a source.
		if (number == null || "".equals(number) || month != "1") {
			utils.showToast(getApplicationContext(), "请选择电源编号");
		} else {
			getElByUserId(userid, number, month);
		}
	}

	/**
	 * Fetches usage for one source; the reply arrives as message 123. The empty checks compare
	 * references.
	 */
	public void getElByUserId(String userid, String number, String month) {
		// Example: userid "A1", number "N2" and month "1" give
		// AMAPI/Electricity.aspx?customid=A1&dyno=N2&isthismonth=1, with the values concatenated
		// unencoded.
		if (userid != "" && number != "" && month != "") {
			String params = "AMAPI/Electricity.aspx?customid=" + userid + "&dyno=" + number + "&isthismonth="
					+ month;
			new GetDataThread(getApplicationContext(), params, handler, 123, 39321, 39320).start();
		}
	}

	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// The popup takes the width of lL_noshow and drops down beneath it, so the two line up.
		mSpinerPopWindow.setWidth(lL_noshow.getWidth());
		mSpinerPopWindow.showAsDropDown(lL_noshow);
	}

}
