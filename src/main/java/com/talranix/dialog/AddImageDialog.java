package com.talranix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.talranix.dianguanjia.R;

/**
 * 添加图片对话框：从相册选择、拍照、取消，点击交给OnDialogClickListener处理。
 */
public class AddImageDialog extends Dialog implements View.OnClickListener {
	private int width;
	private int height;
	private OnDialogClickListener listener;

	public AddImageDialog(Context context, int theme, int width, int height) {
		super(context, theme);
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addimg);
		findViewById(R.id.tv_in_the_to_xiangce).setOnClickListener(this);
		findViewById(R.id.tv_in_the_to_xiangji).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		lp.height = height;
		getWindow().setAttributes(lp);
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.dialogClick(this, v);
		}
	}

	public interface OnDialogClickListener {
		void dialogClick(Dialog dialog, View v);
	}
}
