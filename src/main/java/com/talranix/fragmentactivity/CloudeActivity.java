/*
 * Shows the login layout with the id and password fields made non-focusable. The return row and
 * the back key both close the page with a slide-back animation, and the registration text opens
 * RegisteredActivity.
 */
package com.talranix.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;

/**
 * 登录页面
 */
public class CloudeActivity extends MyBaseFragmentActivity {
	// 资源 start
	private LinearLayout ll_return;
	private TextView tV_registered;
	private TextView tV_login;
	private EditText eT_userid;
	private EditText eT_userpsw;
	private CheckBox cB_rember;
	private RelativeLayout rl_login;

	// 资源 end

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

	/**
	 * 初始化
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_login);
	}

	/**
	 * 初始化组件
	 */
	@Override
	protected void initView() {
		ll_return = (LinearLayout) findViewById(R.id.ll_return);

		tV_registered = (TextView) findViewById(R.id.tV_registered);
		tV_login = (TextView) findViewById(R.id.tV_login);
		eT_userid = (EditText) findViewById(R.id.eT_userid);
		eT_userpsw = (EditText) findViewById(R.id.eT_userpsw);
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		cB_rember = (CheckBox) findViewById(R.id.cB_rember);
	}

	/**
	 * 设置组件数据
	 */
	@Override
	protected void setViewData() {
		// With focus turned off, these fields take no keyboard input, and tapping them does not
		// open the soft keyboard.
		eT_userid.setFocusable(false);
		eT_userpsw.setFocusable(false);
	}

	/**
	 * 事件处理、监听
	 */
	@Override
	protected void initEvent() {
		ll_return.setOnClickListener(this);
		tV_registered.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	@Override
	protected void getData() {
	}

	// 按钮事件
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_return:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.tV_registered:
			// The scale animation plays on the tapped view while the registration page opens. This
			// page is not finished, so leaving registration comes back here.
			v.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.my_scale_10_8));
			intent = new Intent(getApplicationContext(),
					RegisteredActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;

		default:
			break;
		}
	}

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key is consumed here and mirrors the return row, giving the same exit
		// animation. Every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
