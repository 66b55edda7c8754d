/*
 * A static screen for layout frament_glys whose only action is a back link; it requests no data
 * and ignores every handler message.
 */
package com.talranix.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;

public class FactorActivity extends MyBaseFragmentActivity {
	// 基础模块
	private LinearLayout ll_return;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back starts ElectricityActivity with the left_in/right_out slide instead of
		// finishing, as the usage tab screens do.
		case R.id.ll_return:
			Intent intent = new Intent(getApplicationContext(),
					ElectricityActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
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
		setContentView(R.layout.frament_glys);
	}

	@Override
	protected void initView() {
		// 基础模块
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {
		// ll_return must exist in frament_glys, because the listener is attached without a null
		// check.
		ll_return.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}

}
