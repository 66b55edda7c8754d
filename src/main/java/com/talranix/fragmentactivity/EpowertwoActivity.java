/*
 * One of three usage tabs: it shows a fixed layout, requests no data and handles no messages, and
 * its back link and two tab labels each open another screen.
 */
package com.talranix.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;

public class EpowertwoActivity extends MyBaseFragmentActivity {
	// 基础模块
	private LinearLayout ll_return;
		
	// 业务模块
	private TextView tV_power1;
	private TextView tV_power3;

	@Override
	public void onClick(View v) {
		// The back link starts ElectricityActivity with the left_in/right_out slide instead of
		// finishing, and the tab labels start EpowerActivity or EpowerthreeActivity without
		// finishing this screen.
		switch (v.getId()) {
		case R.id.ll_return:
			Intent intent = new Intent(getApplicationContext(),
					ElectricityActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.tV_power1:
			Intent intent1 = new Intent(getApplicationContext(),
					EpowerActivity.class);
			startActivity(intent1);
			break;
		case R.id.tV_power3:
			Intent intent2 = new Intent(getApplicationContext(),
					EpowerthreeActivity.class);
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

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The layout must contain ll_return, tV_power1 and tV_power3, because initEvent attaches a
		// listener to each view that initView looks up, with no null check.
		setContentView(R.layout.frament_dldf_next);
	}

	@Override
	protected void initView() {
		// 基础模块
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		
		// 业务模块
		tV_power1 = (TextView) findViewById(R.id.tV_power1);
		tV_power3 = (TextView) findViewById(R.id.tV_power3);
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {
		ll_return.setOnClickListener(this);
		tV_power1.setOnClickListener(this);
		tV_power3.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}

}
