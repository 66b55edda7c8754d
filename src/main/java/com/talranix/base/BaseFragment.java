package com.talranix.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Fragment基类：init、initView、setViewData、initEvent 依次执行，getData 只在首次显示时执行
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	private int layoutRes;
	protected boolean isFrist;
	protected MyUtils utils = MyUtils.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = BaseApplication.options;

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment left its activity is dropped.
			if (getActivity() != null) {
				handlerMessage(msg);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		init();
		View rootview = inflater.inflate(layoutRes, container, false);
		initView(rootview);
		setViewData();
		initEvent();
		if (isFrist) {
			isFrist = false;
			getData();
		}
		return rootview;
	}

	protected void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	protected Parse getParse() {
		return Parse.getInstance();
	}

	protected abstract void init();

	protected abstract void initView(View rootview);

	protected abstract void setViewData();

	protected abstract void initEvent();

	protected abstract void getData();

	protected abstract void handlerMessage(Message msg);
}
