/*
 * Shows four system statistics fetched from AMAPI/SystemList.aspx. getData starts a background
 * thread, and handlerMessage turns the message code it posts back into view text or a toast, then
 * closes the progress dialog.
 */
package com.talranix.fragmentactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.Map;

public class SystemActivity extends MyBaseFragmentActivity{

	private LinearLayout  ll_return;
	private TextView tV_firmuser,   tV_clouduser,   tV_slinein ,  tV_sinstall;
	private ProgressDialog pd;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.ll_return:
			finish();
			overridePendingTransition(R.anim.left_in,R.anim.right_out);
			break;

		default:
			break;
		}
	}

	/**
	 * Answers false for this screen regardless of state; isToken below does the same.
	 */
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
		switch (msg.what) {
		case 118:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			// The reply arrives as a map of parsed sections; the "result" list carries the status
			// code and message in its first entry.
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				String code = getParse().isNull(resultList.get(0).get("code"));
				// Code "200" means success; any other code, e.g. "500", toasts that entry's msg
				// and stops.
				if ("200".equals(code)) {
					ArrayList<Map<String, Object>> powernoList = Resolve.getInstance().getList(mapXML, "item");

					if (powernoList != null && powernoList.size() > 0) {
						
					
						
						// Only the first item is read, mapping cnum, snum, linenum and capacity
						// onto the four views; the break skips the generic failure toast below.
						tV_clouduser.setText(getParse().isNull(powernoList.get(0).get("cnum")));
						tV_firmuser.setText(getParse().isNull(powernoList.get(0).get("snum")));
						tV_slinein.setText(getParse().isNull(powernoList.get(0).get("linenum")));
						tV_sinstall.setText(getParse().isNull(powernoList.get(0).get("capacity")));

						
						break;
					}
				} else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
					break;
				}
			}
			// Reached when the result list is missing or empty, or when the code is 200 but no
			// item list came back.
			utils.showToast(getApplicationContext(), "抱歉！数据获取失败");

			break;
		case 39321:
			utils.showToast(getApplicationContext(), "网络异常，数据获取失败。");
			break;
		case 39320:
			utils.showToast(getApplicationContext(), "数据异常，用户数据获取失败。");
			break;

		default:
			break;
		}
		// Runs after every case, including unknown codes, so the dialog is closed whichever
		// message arrives.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_system_1see);
		pd = new ProgressDialog(this);
		
	}

	@Override
	protected void initView() {

		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		tV_firmuser  = (TextView) findViewById(R.id.tV_firmuser);
		tV_clouduser = (TextView) findViewById(R.id.tV_clouduser);
		tV_slinein   = (TextView) findViewById(R.id.tV_slinein);
		tV_sinstall  = (TextView) findViewById(R.id.tV_sinstall);
	
	
	}

	@Override
	protected void setViewData() {
	
		
	}

	@Override
	protected void initEvent() {
		
		ll_return.setOnClickListener(this);
		
	}

	@Override
	protected void getData() {

		String url = "AMAPI/SystemList.aspx";
		// 118, 39321 and 39320 are the what codes handlerMessage switches on for success, network
		// failure and data failure.
		new GetDataThread(getApplicationContext(), url, handler, 118, 39321, 39320).start();

	}


}
