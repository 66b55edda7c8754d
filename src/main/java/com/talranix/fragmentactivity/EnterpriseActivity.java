/*
 * Signs a client user in. onClick runs isPostLogin, which checks that the name and password are
 * filled in and the password has at least six characters. It then posts the credentials with a
 * PostDataThread. On a successful reply, handlerMessage stores the credentials and the returned
 * user info in MyApplication and saves the remember-password flag to a cache file. It also starts
 * MyService when isWorked finds it absent, then opens MainActivity. setViewData uses that saved
 * flag and the stored credentials to prefill the form on the next visit.
 */
package com.talranix.fragmentactivity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.service.MyService;
import com.talranix.thread.PostDataThread;
import com.talranix.utils.Resolve;
import com.talranix.utils.SaveListObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseActivity extends MyBaseFragmentActivity {

	private TextView tV_login, tV_exp;
	private EditText eT_name, eT_psw;
	private ProgressDialog pd;
	private CheckBox cB_rember;
	private File remberFile;
	private Map<String, Object> user;
	private LinearLayout ll_back;
	/**
	 * Read from the "isFirst" intent extra; when true, the back button is hidden.
	 */
	private boolean isFirst;
	/**
	 * Static so isWorked can run without an instance; it holds the application context.
	 */
	private static Context context;

	@Override
	public void onClick(View v) {
		// tV_exp opens MainActivity directly without signing in, and finishes this screen.
		switch (v.getId()) {
		case R.id.tV_login:
			if (isPostLogin()) {
				pd.show();
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", eT_name.getText().toString());
				map.put("password", eT_psw.getText().toString());
				// The thread reports back through the handler: 32770 carries the parsed reply and
				// 39319 is the single failure code.
				PostDataThread postThread = new PostDataThread("AMAPI/DGJClientLogin.aspx", map, handler, 32770, 39319);
				postThread.start();
			}
			break;
		case R.id.tV_exp:
			Intent intent0 = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent0);
			this.finish();
			break;
		case R.id.ll_back:
			this.finish();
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
		switch (msg.what) {
		case 32770:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				// Success needs both code "200" and at least one "userinfo" entry; a "200" reply
				// with no user info still shows the login-failed toast.
				if (("200").equals(getParse().isNull(resultList.get(0).get("code")))) {
					ArrayList<Map<String, Object>> userinfoList = Resolve.getInstance().getList(mapXML, "userinfo");
					if (userinfoList != null && userinfoList.size() > 0) {
						Map<String, String> map = new HashMap<String, String>();
						// The typed text, not server data, is stored as the saved credentials, and
						// setViewData reads it back under the same "userName" and "userPWD" keys.
						map.put("userName", eT_name.getText().toString());
						map.put("userPWD", eT_psw.getText().toString());
						((MyApplication) getApplication()).setUserMap(map);
						((MyApplication) getApplication()).setUser(userinfoList.get(0));
						// Persists the checkbox state; setViewData later parses it back to decide
						// whether the saved password is filled in.
						SaveListObject.getInstance().saveObject(remberFile, cB_rember.isChecked());
						// Result 555 is set before finish so a calling activity can see the
						// sign-in succeeded.
						setResult(555);
						utils.showToast(getApplicationContext(), "登录成功");
						// 判断服务是否开启
						if (!isWorked()) {
							// 开启后台服务
							startService(new Intent(EnterpriseActivity.this, MyService.class));
						}
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						this.finish();
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					} else {
						utils.showToast(getApplicationContext(), "抱歉！登录失败");
					}
				} else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "抱歉！登录失败");
			}
			break;
		case 39319:
			utils.showToast(getApplicationContext(), "登录失败，网络或数据异常");
			break;
		}
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	// 登录键
	private boolean isPostLogin() {
		// Checks run in order and stop at the first failure, so only one toast appears. For
		// example, an empty name with a 3-character password only reports the missing name.
		if (eT_name.getText() == null || eT_name.getText().toString().length() == 0) {
			utils.showToast(getApplicationContext(), "请输入用户名");
			return false;
		}
		if (eT_psw.getText() == null || eT_psw.getText().toString().length() == 0) {
			utils.showToast(getApplicationContext(), "请输入密码");
			return false;
		}
		// For example, "12345" is refused here, while "123456" passes.
		if (eT_psw.getText().toString().length() < 6) {
			utils.showToast(getApplicationContext(), "密码应为6位数或以上");
			return false;
		}
		return true;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_firm_login);
		user = ((MyApplication) getApplication()).getUserInfo();
		isFirst = getIntent().getBooleanExtra("isFirst", false);

		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("登录中...");
		// Cache file holding the remember-password flag, shared between setViewData and the
		// success path of handlerMessage.
		remberFile = utils.getCache(getApplicationContext(), "USER/user", "isRemberPWD", true);
		// Set here so isWorked can reach the system service; isWorked reads it, so it must run
		// after init.
		context = getApplicationContext();
	}

	@Override
	protected void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tV_exp = (TextView) findViewById(R.id.tV_exp);
		eT_name = (EditText) findViewById(R.id.eT_name);
		eT_psw = (EditText) findViewById(R.id.eT_psw);
		tV_login = (TextView) findViewById(R.id.tV_login);
		cB_rember = (CheckBox) findViewById(R.id.cB_rember);
	}

	@Override
	protected void setViewData() {
		if (isFirst) {
			ll_back.setVisibility(View.GONE);
		} else {
			ll_back.setVisibility(View.VISIBLE);
		}
		// Stored name is always prefilled; the stored password only when the remembered flag
		// parses as true.
		boolean isCheck = getParse().parseBool(SaveListObject.getInstance().openObject(remberFile));
		cB_rember.setChecked(isCheck);
		Map<String, String> map = ((MyApplication) getApplication()).getUserMap();
		if (map != null) {
			eT_name.setText(getParse().isNull(map.get("userName")));
			if (isCheck) {
				eT_psw.setText(getParse().isNull(map.get("userPWD")));
			}
		}
		String value = getIntent().getStringExtra("MM");
		// 没有传入密码时保留已记住的密码
		if (value != null) {
			// A password passed in the "MM" extra overrides any remembered password.
			eT_psw.setText(value);
		}
	}

	@Override
	protected void initEvent() {
		ll_back.setOnClickListener(this);
		tV_exp.setOnClickListener(this);
		tV_login.setOnClickListener(this);
		// Returning true consumes the long press, so the password field's default long-press
		// actions do not run.
		eT_psw.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	protected void getData() {

	}

	/** 判断服务是否开启 */
	public static boolean isWorked() {
		// Asks for at most 30 running services and compares each class name with MyService; a
		// match beyond the first 30 reported is not seen, and false is returned.
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals("com.talranix.service.MyService")) {
				return true;
			}
		}
		return false;
	}
}
