package com.talranix.fragment.details;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.base.MyBaseAdapter;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 报警提醒：当前电源编号的报警列表。
 */
public class AlarmFragment1 extends BaseFragment {
	private Map<String, Object> user;
	private ListView listview;
	private AlarmAdapter mAdapter;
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
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.frament_bjtx);
		isFrist = true;
		user = ((MyApplication) getActivity().getApplication()).getUserInfo();
	}

	@Override
	protected void initView(View rootview) {
		listview = (ListView) rootview.findViewById(R.id.listview);
	}

	@Override
	protected void setViewData() {
		mAdapter = new AlarmAdapter(new ArrayList<Map<String, Object>>(),
				getActivity().getApplicationContext(), imageLoader, options);
		listview.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void getData() {
		String url = "AMAPI/AlarmList.aspx?customid=" + getParse().isNull(user.get("customid")) + "&dyno=" + ElectNumber;
		new GetDataThread(getActivity().getApplicationContext(), url, handler, 409, 39321, 39320).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 409:
			ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(
					(Map<String, Map<String, Object>>) msg.obj, "item");
			// 没有报警时清空列表，换了电源编号也不留旧数据
			if (itemList == null || itemList.size() == 0) {
				itemList = new ArrayList<Map<String, Object>>();
				utils.showToast(getActivity().getApplicationContext(), "暂无数据！");
			}
			mAdapter.setData(itemList);
			break;
		case 39321:
			utils.showToast(getActivity().getApplicationContext(), "网络异常，数据获取失败。");
			break;
		case 39320:
			utils.showToast(getActivity().getApplicationContext(), "数据异常，数据获取失败。");
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getData();
		}
	}

	class AlarmAdapter extends MyBaseAdapter {

		public AlarmAdapter(ArrayList<Map<String, Object>> list, Context context,
				ImageLoader imageLoader, DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			if (layout == null) {
				layout = inflater.inflate(R.layout.item_remind, null);
			}
			Map<String, Object> item = list.get(position);
			((TextView) layout.findViewById(R.id.lname)).setText(getParse().isNull(item.get("lname")));
			((TextView) layout.findViewById(R.id.atime)).setText(getParse().isNull(item.get("atime")));
			((TextView) layout.findViewById(R.id.alevel)).setText(getParse().isNull(item.get("alevel")));
			((TextView) layout.findViewById(R.id.acontent)).setText(getParse().isNull(item.get("acontent")));
			((TextView) layout.findViewById(R.id.presult)).setText(getParse().isNull(item.get("presult")));
			return layout;
		}
	}
}
