// Stand-in for the spinner demo widget (com.geniuseoe.spiner.demo.widget): a drop-down list of strings; a tap closes it and reports the position.
package com.geniuseoe.spiner.demo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SpinerPopWindow extends PopupWindow {
	private final AbstractSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		final int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mAdapter = new AbstractSpinerAdapter() {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				TextView row = convertView instanceof TextView ? (TextView) convertView
						: new TextView(parent.getContext());
				row.setPadding(padding, padding, padding, padding);
				row.setTextColor(Color.BLACK);
				row.setBackgroundColor(pos == getSelectIndex() ? Color.LTGRAY : Color.WHITE);
				row.setText(getItem(pos));
				return row;
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				dismiss();
				if (mItemSelectListener != null) {
					mItemSelectListener.onItemClick(pos);
				}
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}
}
