/*
 * Displays the evaluation result that AssessmentActivity passes in as five string extras.
 * setViewData reads them from the starting intent and writes them into the five text views, and
 * the return row closes the page.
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

/**
 * 智能增减容评估
 */
public class AssessmentedActivity extends MyBaseFragmentActivity {
	// 页面组件 start
	private LinearLayout ll_return;
	private TextView tV_mdanalysis;
	private TextView tV_factoranalysis;
	private TextView tV_fpganalysis;
	private TextView tV_evaluate;
	private TextView tV_measures;
	// 页面组件 end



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
		setContentView(R.layout.activity_jnpg_result);
	}

	@Override
	protected void initView() {
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		tV_mdanalysis = (TextView) findViewById(R.id.tV_mdanalysis);
		tV_factoranalysis = (TextView) findViewById(R.id.tV_factoranalysis);
		tV_fpganalysis = (TextView) findViewById(R.id.tV_fpganalysis);
		tV_evaluate = (TextView) findViewById(R.id.tV_evaluate);
		tV_measures = (TextView) findViewById(R.id.tV_measures);
	}

	@Override
	protected void setViewData() {
		Intent intent = getIntent();
		// A missing extra comes back null. In the MD, factor and fpg lines it then appears as the
		// text "null", through string concatenation or String.valueOf.
		String intentMd = intent.getStringExtra("MD");
		String intentFactor = intent.getStringExtra("factor");
		String intentFpg = intent.getStringExtra("fpg");
		String intentAdvice = intent.getStringExtra("advice");
		String intentMeasures = intent.getStringExtra("measures");
		// The MD and off-peak amounts are wrapped in a label and the 元 unit, while the
		// power-factor figure is shown as a bare number.
		tV_mdanalysis.setText("MD申报理论节能空间为："+intentMd+"元");
		tV_factoranalysis.setText(String.valueOf(intentFactor));
		tV_fpganalysis.setText("错峰用电基本节能空间为："+intentFpg+"元");
		tV_evaluate.setText(intentAdvice);
		tV_measures.setText(intentMeasures);
	}

	@Override
	protected void initEvent() {
		ll_return.setOnClickListener(this);
	}

	@Override
	protected void getData() {
	}

	// 按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		default:
			break;
		}

	}

}
