package com.talranix.fragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 从相册选择图片：最多maxImg张，确定后以selectedList（每项含imagePath）返回。
 */
public class AddImgFragmentActivity01 extends MyBaseFragmentActivity implements
		AdapterView.OnItemClickListener {
	private GridView gv_img_list;
	private TextView tv_count;
	private TextView tv_determine;
	private LinearLayout ll_return;
	private int maxImg;
	private ArrayList<Map<String, Object>> selectedList;
	private ImgAdapter mAdapter;

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	@Override
	protected boolean isToken() {
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.fragmentactivity_add_img01);
		maxImg = getIntent().getIntExtra("maxImg", 1);
		selectedList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("selectedList");
		if (selectedList == null) {
			selectedList = new ArrayList<Map<String, Object>>();
		}
	}

	@Override
	protected void initView() {
		gv_img_list = (GridView) findViewById(R.id.gv_img_list);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_determine = (TextView) findViewById(R.id.tv_determine);
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
	}

	@Override
	protected void setViewData() {
		showCount();
	}

	@Override
	protected void initEvent() {
		tv_determine.setOnClickListener(this);
		ll_return.setOnClickListener(this);
		gv_img_list.setOnItemClickListener(this);
	}

	/**
	 * 读取本机图片，最新的在前
	 */
	@Override
	protected void getData() {
		ArrayList<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("imagePath", cursor.getString(0));
				imgList.add(map);
			}
			cursor.close();
		}
		mAdapter = new ImgAdapter(imgList, getApplicationContext(), imageLoader, options);
		gv_img_list.setAdapter(mAdapter);
	}

	@Override
	protected void handlerMessage(Message msg) {
	}

	private void showCount() {
		tv_count.setText("已选 " + selectedList.size() + "/" + maxImg);
	}

	/** 已选列表中该路径的位置，未选为-1 **/
	private int indexOf(Object path) {
		for (int i = 0; i < selectedList.size(); i++) {
			if (getParse().isNull(path).equals(getParse().isNull(selectedList.get(i).get("imagePath")))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object path = mAdapter.getItem(position);
		int index = indexOf(path);
		if (index >= 0) {
			selectedList.remove(index);
		} else if (selectedList.size() >= maxImg) {
			utils.showToast(getApplicationContext(), "最多只能选择" + maxImg + "张图片");
			return;
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imagePath", path);
			selectedList.add(map);
		}
		showCount();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_determine:
			Intent data = new Intent();
			data.putExtra("selectedList", selectedList);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.up_in, R.anim.down_out);
			break;
		case R.id.ll_return:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.up_in, R.anim.down_out);
			break;
		default:
			break;
		}
	}

	class ImgAdapter extends MyBaseAdapter {

		public ImgAdapter(ArrayList<Map<String, Object>> list, Context context,
				ImageLoader imageLoader, DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		/** 返回该格的图片路径 **/
		@Override
		public Object getItem(int position) {
			return list.get(position).get("imagePath");
		}

		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			if (layout == null) {
				layout = inflater.inflate(R.layout.item_add_img01, null);
			}
			Object path = getItem(position);
			imageLoader.displayImage("file://" + getParse().isNull(path),
					(ImageView) layout.findViewById(R.id.iv_img), options);
			((ImageView) layout.findViewById(R.id.iv_selected)).setImageResource(indexOf(path) >= 0
					? R.drawable.check_img_true : R.drawable.check_img_false);
			return layout;
		}
	}
}
