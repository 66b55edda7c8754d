/*
 * Shows one user's power-source data in six switchable fragments. getData shows a progress dialog
 * and starts a GetDataThread for the user's "customid". The thread is given the handler and the
 * three message codes that handlerMessage switches on. A successful reply fills powernoListStr,
 * builds the drop-down window and hands the first source number to every fragment. The electricity
 * fragment then becomes the first shown page. After that, the R1–R6 tabs swap the visible fragment
 * through addOrShowFragment, and choosing an entry in the drop-down pushes the new number to all
 * six fragments. oldFragment is the shared record of which fragment is currently shown.
 */
package com.talranix.fragmentactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniuseoe.spiner.demo.widget.AbstractSpinerAdapter;
import com.geniuseoe.spiner.demo.widget.SpinerPopWindow;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.fragment.details.AlarmFragment1;
import com.talranix.fragment.details.ElectricityFragment0;
import com.talranix.fragment.details.EpowerFragment5;
import com.talranix.fragment.details.FactorFragment4;
import com.talranix.fragment.details.LoadFrament2;
import com.talranix.fragment.details.MdFragment3;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElectricityActivity extends MyBaseFragmentActivity implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {

	/**
	 * Read from the application in init but not used by any method here.
	 */
	private Map<String, Object> user;
	private TextView tV_eno;
	private List<String> powernoListStr;
	private ArrayAdapter<String> powerno_adapter;
	private String value;
	private LinearLayout ll_modify, ll_close, lL_noshow;
	private RelativeLayout R1, R2, R3, R4, R5, R6;
	private ProgressDialog pd;
	private ElectricityFragment0 electricityFragment0;
	private AlarmFragment1 alarmFragment1;
	private LoadFrament2 loadFrament2;
	private MdFragment3 mdFragment3;
	private FactorFragment4 factorFragment4;
	private EpowerFragment5 epowerFragment5;
	private String userid;
	private SpinerPopWindow mSpinerPopWindow;
	private ImageView iV_down;
	/**
	 * Fragment currently visible in fl_content_view; it stays null until the first successful
	 * reply, so tab clicks before then change nothing.
	 */
	private Fragment oldFragment;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	private String number;

	@Override
	protected void initView() {
		ll_close = (LinearLayout) findViewById(R.id.ll_close);
		R1 = (RelativeLayout) findViewById(R.id.R1);
		R2 = (RelativeLayout) findViewById(R.id.R2);
		R3 = (RelativeLayout) findViewById(R.id.R3);
		R4 = (RelativeLayout) findViewById(R.id.R4);
		R5 = (RelativeLayout) findViewById(R.id.R5);
		R6 = (RelativeLayout) findViewById(R.id.R6);
		lL_noshow = (LinearLayout) findViewById(R.id.lL_noshow);
		tV_eno = (TextView) findViewById(R.id.tV_eno);
		ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
		iV_down = (ImageView) findViewById(R.id.iV_down);
	}

	@Override
	public void onClick(View v) {
		// Each tab shows its fragment; only R4 (mdFragment3) makes ll_modify visible, and every
		// other tab hides it again.
		switch (v.getId()) {
		case R.id.ll_close:
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.R1:
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), electricityFragment0);
			ll_modify.setVisibility(View.INVISIBLE);
			break;
		case R.id.R2:
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), alarmFragment1);
			ll_modify.setVisibility(View.INVISIBLE);
			break;
		case R.id.R3:
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), loadFrament2);
			ll_modify.setVisibility(View.INVISIBLE);
			break;
		case R.id.R4:
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), mdFragment3);
			ll_modify.setVisibility(View.VISIBLE);
			break;
		case R.id.R5:
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), factorFragment4);
			ll_modify.setVisibility(View.INVISIBLE);
			break;
		case R.id.R6:
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), epowerFragment5);
			ll_modify.setVisibility(View.INVISIBLE);
			break;
		case R.id.lL_noshow:
			showSpinWindow();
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
		// The reply is a map of parsed sections; "result" carries the status code and message, and
		// "source" carries one entry per power source.
		case 32770:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				// Only code "200" counts as success; any other code shows the server's "msg" text
				// as a toast.
				if (("200").equals(getParse().isNull(resultList.get(0).get("code")))) {
					ArrayList<Map<String, Object>> powernoList = Resolve.getInstance().getList(mapXML, "source");
					if (powernoList != null && powernoList.size() > 0) {
						powernoListStr = new ArrayList<String>();
						for (int i = 0; i < powernoList.size(); i++) {
							powernoListStr.add(getParse().isNull(powernoList.get(i).get("sourceno")));
						}
						pnData();
						// The first source number is the default selection, so every fragment gets
						// it before any page is shown; this relies on the six fragments created in
						// init.
						electricityFragment0.setElectNumber(powernoListStr.get(0));
						alarmFragment1.setElectNumber(powernoListStr.get(0));
						loadFrament2.setElectNumber(powernoListStr.get(0));
						mdFragment3.setElectNumber(powernoListStr.get(0));
						factorFragment4.setElectNumber(powernoListStr.get(0));
						epowerFragment5.setElectNumber(powernoListStr.get(0));
						// 初始化显示的界面
						// The reply can come after the state was saved, so state loss is allowed.
						oldFragment = electricityFragment0;
						// This plain add, not addOrShowFragment, is what puts the first page on
						// screen, because addOrShowFragment does nothing while oldFragment is
						// null.
						getSupportFragmentManager().beginTransaction().add(R.id.fl_content_view, electricityFragment0).commitAllowingStateLoss();
						tV_eno.setText("电源编号：" + powernoListStr.get(0));
					} else {
						utils.showToast(getApplicationContext(), "抱歉！用户数据获取失败");
					}
				} else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "抱歉！用户数据获取失败");
			}
			break;
		case 39321:
			utils.showToast(getApplicationContext(), "网络异常，用户数据获取失败。");
			break;
		case 39320:
			utils.showToast(getApplicationContext(), "数据异常，用户数据获取失败。");
			break;
		}
		// Reached for every message code, including unknown ones, so the loading dialog is always
		// closed once the thread reports back.
		if (pd.isShowing()) {
			pd.dismiss();

		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usedian_1see);
		// The dialog and all six fragments are created once here and reused for the whole life of
		// the activity, so the number set on a fragment persists across tab switches.
		pd = new ProgressDialog(this);
		user = ((MyApplication) getApplication()).getUserInfo();
		electricityFragment0 = new ElectricityFragment0();
		alarmFragment1 = new AlarmFragment1();
		loadFrament2 = new LoadFrament2();
		mdFragment3 = new MdFragment3();
		factorFragment4 = new FactorFragment4();
		epowerFragment5 = new EpowerFragment5();
	}

	@Override
	protected void setViewData() {
		// Hidden until the R4 tab is chosen.
		ll_modify.setVisibility(View.GONE);
	}

	@Override
	protected void initEvent() {
		ll_close.setOnClickListener(this);
		R1.setOnClickListener(this);
		R2.setOnClickListener(this);
		R3.setOnClickListener(this);
		R4.setOnClickListener(this);
		R5.setOnClickListener(this);
		R6.setOnClickListener(this);
		lL_noshow.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		// The customid is read fresh from the application rather than from the cached user field.
		userid = getParse().isNull(((MyApplication) getApplication()).getUserInfo().get("customid"));
		String url = "AMAPI/getUserSource.aspx?customid=" + userid;
		// The thread reports back through the handler with 32770 for a parsed reply, 39321 for the
		// network-failure toast and 39320 for the data-failure toast.
		GetDataThread asyncTask = new GetDataThread(getApplicationContext(), url, handler, 32770, 39321, 39320);
		asyncTask.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol;
		switch (keyCode) {
		// Back finishes with the same slide animation as the close button instead of the default
		// behaviour.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			bol = true;
			break;
		default:
			bol = super.onKeyDown(keyCode, event);
			break;
		}
		return bol;
	}

	/**
	 * pos indexes powernoListStr; the chosen number is kept in value and shown in the header.
	 */
	private void setHero(int pos) {
		if (pos >= 0 && pos <= powernoListStr.size()) {
			value = powernoListStr.get(pos);
			tV_eno.setText("电源编号：" + value);
		}
	}

	/**
	 * Builds the display labels with the same "电源编号：" prefix used in the header, so row i of the
	 * drop-down matches powernoListStr.get(i). Nothing is built when the list is null.
	 */
	private void pnData() {
		List<String> pn_data_list = new ArrayList<String>();
		if (powernoListStr != null) {
			for (int i = 0; i < powernoListStr.size(); i++) {
				pn_data_list.add("电源编号：" + powernoListStr.get(i));
			}
		} else {
			return;
		}
		mSpinerPopWindow = new SpinerPopWindow(this);
		// The second argument selects row 0, matching the default number set on the fragments.
		mSpinerPopWindow.refreshData(pn_data_list, 0);
		mSpinerPopWindow.setItemListener(this);
	}

	@Override
	public void onItemClick(int pos) {
		setHero(pos);
		// The drop-down position maps straight onto powernoListStr because pnData built the rows
		// in the same order.
		number = powernoListStr.get(pos);
		if (number != null && !"".equals(number)) {
			electricityFragment0.setElectNumber(number);
			alarmFragment1.setElectNumber(number);
			loadFrament2.setElectNumber(number);
			mdFragment3.setElectNumber(number);
			factorFragment4.setElectNumber(number);
			epowerFragment5.setElectNumber(number);
			// When the electricity page is already visible, addOrShowFragment below does nothing,
			// so clearAll is the only refresh of that page. From any other page, the call switches
			// back to the electricity page instead.
			if (oldFragment == electricityFragment0) {
				electricityFragment0.clearAll();
			}
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), electricityFragment0);
		} else {
			utils.showToast(getApplicationContext(), "请选择电源编号");
		}
	}

	/**
	 * 添加或显示碎片
	 * 
	 * @param transaction
	 * @param fragment
	 */
	private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
		// Clicking the tab already shown does nothing. For example, while electricityFragment0 is
		// visible, tapping R4 hides it and adds mdFragment3 the first time; later taps only show
		// it again.
		if (oldFragment != null && oldFragment != fragment) {
			// 如果当前fragment未被添加，则添加到Fragment管理器中
			if (!fragment.isAdded()) {
				transaction.hide(oldFragment).add(R.id.fl_content_view, fragment).commit();
			} else {
				transaction.hide(oldFragment).show(fragment).commit();
			}
			// Updated only after the commit, so the next switch hides the fragment that is really
			// visible.
			oldFragment = fragment;
		}
	}

	private void showSpinWindow() {
		Log.e("", "showSpinWindow");
		// 电源编号数据尚未加载时没有下拉窗口
		if (mSpinerPopWindow == null) {
			return;
		}
		// Matches the drop-down width to the clickable source-number row it hangs from.
		mSpinerPopWindow.setWidth(lL_noshow.getWidth());
		mSpinerPopWindow.showAsDropDown(lL_noshow);
	}
}
