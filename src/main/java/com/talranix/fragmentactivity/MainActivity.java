package com.talranix.fragmentactivity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseShareFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.update.UpdateThread;

import java.util.Map;

/**
 * 首页：一行一个入口，打开应用的各个界面。
 */
public class MainActivity extends BaseShareFragmentActivity {
	/** 首页上的入口，每个都由onClick处理 **/
	private static final int[] ENTRIES = { R.id.rl_01, R.id.rl_02, R.id.rl_03,
			R.id.rl_04, R.id.rl_05, R.id.rl_login, R.id.rl_system_view,
			R.id.rl_feedback, R.id.rl_about_us, R.id.rl_recommended_friends,
			R.id.ll_version };
	private TextView tv_nickname;

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	/**
	 * 首页显示已登录用户时进行token校验
	 */
	@Override
	protected boolean isToken() {
		return true;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initView() {
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
	}

	@Override
	protected void setViewData() {
		showNickname();
	}

	@Override
	protected void initEvent() {
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在别处登录或退出后回到首页时刷新用户名
		showNickname();
	}

	private void showNickname() {
		Map<String, Object> user = ((MyApplication) getApplication()).getUserInfo();
		tv_nickname.setText(isLogin() ? getParse().isNull(user.get("name")) : "未登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_01:// 用电一览
			showItemActivity(isLogin() ? ElectricityActivity.class : EnterpriseActivity.class);
			break;
		case R.id.rl_02:// 电量电费
			showItemActivity(isLogin() ? EpowerActivity.class : EnterpriseActivity.class);
			break;
		case R.id.rl_03:// 功率因数
			showItemActivity(isLogin() ? FactorActivity.class : EnterpriseActivity.class);
			break;
		case R.id.rl_04:// 节能评估
			showItemActivity(AssessmentActivity.class);
			break;
		case R.id.rl_05:// 云端登录
			showItemActivity(CloudeActivity.class);
			break;
		case R.id.rl_login:// 企业登录
			showItemActivity(EnterpriseActivity.class);
			break;
		case R.id.rl_system_view:// 系统一览
			showItemActivity(SystemActivity.class);
			break;
		case R.id.rl_feedback:// 意见反馈
			showItemActivity(FeedbackActivity.class);
			break;
		case R.id.rl_about_us:// 关于我们
			showItemActivity(AboutdgjActivity.class);
			break;
		case R.id.rl_recommended_friends:// 推荐好友，链接为空时用下载地址
			showShareDialog(getLogo(null), getString(R.string.app_name),
					"企业用电管理，用电数据随时查看。", null, null);
			break;
		case R.id.ll_version:// 版本更新
			new UpdateThread(handler, this, false).start();
			break;
		default:
			break;
		}
	}
}
