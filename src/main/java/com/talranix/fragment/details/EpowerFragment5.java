/*
 * Hosts three child fragments for this month, monthly detail and last month inside
 * fl_content_view, switched by three tab views. init creates the children and hands each the meter
 * number, and setViewData adds the first one. A tab click restyles the tabs and calls
 * addOrShowFragment, which hides the current child, adds or shows the chosen one and records it in
 * oldFragment. When this fragment is shown again it passes the current meter number to all three
 * children, resets the tabs to the first, reloads the first child if it is already current, and
 * switches back to it.
 */
package com.talranix.fragment.details;

import android.app.ProgressDialog;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.dianguanjia.R;

import java.util.Map;

/**
 * 电量电费
 */
public class EpowerFragment5 extends BaseFragment {
	private Map<String, Object> user;
	private ProgressDialog pd;
	private TextView tV_power1;
	private TextView tV_power2;
	private TextView tV_power3;
	/**
	 * Child now on screen; addOrShowFragment compares against it to decide whether anything must
	 * change.
	 */
	private Fragment oldFragment;
	private BenMonthFragment00 benMonthFragment00;
	private MonthDetailFragment01 monthDetailFragment01;
	private LastMonthFragment02 lastMonthFragment02;
	/** 表号 **/
	private String ElectNumber;

	public String getElectNumber() {
		return ElectNumber;
	}

	public void setElectNumber(String electNumber) {
		ElectNumber = electNumber;
	}

	@Override
	public void onClick(View v) {
		// Each case gives only the chosen tab a blue drawable and the other two dark ones; the
		// text colour is the same in every state.
		switch (v.getId()) {
		case R.id.tV_power1:
			tV_power1.setBackgroundResource(R.drawable.blue_tm);
			tV_power1.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power2.setBackgroundResource(R.drawable.dark_tm);
			tV_power2.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power3.setBackgroundResource(R.drawable.dark_tm1);
			tV_power3.setTextColor(getResources().getColor(R.color.wencolor));
			addOrShowFragment(getChildFragmentManager().beginTransaction(), benMonthFragment00);
			break;
		case R.id.tV_power2:
			tV_power1.setBackgroundResource(R.drawable.dark_tm2);
			tV_power1.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power2.setBackgroundResource(R.drawable.blue_tm1);
			tV_power2.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power3.setBackgroundResource(R.drawable.dark_tm1);
			tV_power3.setTextColor(getResources().getColor(R.color.wencolor));
			addOrShowFragment(getChildFragmentManager().beginTransaction(), monthDetailFragment01);
			break;
		case R.id.tV_power3:
			tV_power1.setBackgroundResource(R.drawable.dark_tm2);
			tV_power1.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power2.setBackgroundResource(R.drawable.dark_tm);
			tV_power2.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power3.setBackgroundResource(R.drawable.blue_tm2);
			tV_power3.setTextColor(getResources().getColor(R.color.wencolor));
			addOrShowFragment(getChildFragmentManager().beginTransaction(), lastMonthFragment02);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {

	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.frament_dldf);
		isFrist = true;
		user = ((MyApplication) getActivity().getApplication()).getUserInfo();
		
		benMonthFragment00 = new BenMonthFragment00();//本月电量
		monthDetailFragment01 = new MonthDetailFragment01();//月度用电量
		lastMonthFragment02 = new LastMonthFragment02();//上月环比用电量
		// The children get the meter number held at init time; a later setElectNumber reaches them
		// only through onHiddenChanged.
		benMonthFragment00.setElectNumber(ElectNumber);
		monthDetailFragment01.setElectNumber(ElectNumber);
		lastMonthFragment02.setElectNumber(ElectNumber);
	}

	@Override
	protected void initView(View rootview) {
		tV_power1 = (TextView) rootview.findViewById(R.id.tV_power1);
		tV_power2 = (TextView) rootview.findViewById(R.id.tV_power2);
		tV_power3 = (TextView) rootview.findViewById(R.id.tV_power3);

	}

	@Override
	protected void setViewData() {
		oldFragment = benMonthFragment00;
		// Only the first child is added here; the other two are added on their first selection.
		getChildFragmentManager().beginTransaction().add(R.id.fl_content_view, benMonthFragment00).commit();
	}

	@Override
	protected void initEvent() {
		tV_power1.setOnClickListener(this);
		tV_power2.setOnClickListener(this);
		tV_power3.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}

	/**
	 * Does nothing, leaving the transaction uncommitted, when the chosen child is already current
	 * or oldFragment is null. First pick of tab 2 hides the first child and adds the second;
	 * returning to tab 1 later only hides and shows, since the first child is already added.
	 */
	private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
		if (oldFragment != null && oldFragment != fragment) {
			if (!fragment.isAdded()) {
				transaction.hide(oldFragment).add(R.id.fl_content_view, fragment).commit();
			} else {
				transaction.hide(oldFragment).show(fragment).commit();
			}
			oldFragment = fragment;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			benMonthFragment00.setElectNumber(ElectNumber);
			monthDetailFragment01.setElectNumber(ElectNumber);
			lastMonthFragment02.setElectNumber(ElectNumber);
			tV_power1.setBackgroundResource(R.drawable.blue_tm);
			tV_power1.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power2.setBackgroundResource(R.drawable.dark_tm);
			tV_power2.setTextColor(getResources().getColor(R.color.wencolor));
			tV_power3.setBackgroundResource(R.drawable.dark_tm1);
			tV_power3.setTextColor(getResources().getColor(R.color.wencolor));
			// If the first child is current, addOrShowFragment below does nothing, so it is
			// reloaded here; otherwise showing it calls its own onHiddenChanged(false), which
			// reloads it.
			if(oldFragment == benMonthFragment00){
				benMonthFragment00.clearAll();
			}
			addOrShowFragment(getChildFragmentManager().beginTransaction(), benMonthFragment00);
		}
	}

}
