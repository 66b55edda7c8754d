// Stand-in for the spinner demo widget (com.geniuseoe.spiner.demo.widget): the adapter holding the popup's strings and selection.
package com.geniuseoe.spiner.demo.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter extends BaseAdapter {
	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private List<String> mItems = new ArrayList<String>();
	private int mSelectIndex;

	public void refreshData(List<String> items, int selIndex) {
		mItems = new ArrayList<String>(items);
		mSelectIndex = selIndex;
		notifyDataSetChanged();
	}

	public int getSelectIndex() {
		return mSelectIndex;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public String getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
}
