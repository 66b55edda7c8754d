/*
 * A custom checkbox that inflates an image-and-text layout into itself, tracks a checked flag, and
 * swaps image and text colour for checked, unchecked and pressed looks. Before each draw a
 * listener sets the image width to the view's measured height and scales the text from that
 * height. An inner touch listener previews the opposite state on press and keeps or drops that
 * preview as the finger moves. It toggles on a release near the press point. Both setCheck and the
 * touch path report the state to an optional OnIsCheckend listener through isCheck.
 */
package com.talranix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.dianguanjia.R;
import com.talranix.utils.MyUtils;

/**
 * 自定义的单选框（可以自定义改变背景）
 */
public class MyCheckbox extends LinearLayout {

	/**
	 * Measured height, refreshed before each draw. It is also the vertical limit for a touch to
	 * still count as a tap.
	 */
	private int height;

	/**
	 * Measured width, refreshed before each draw. It is also the horizontal limit for a touch to
	 * still count as a tap.
	 */
	private int width;

	/**
	 * The real checked state. Pressed images only preview the opposite state and leave this
	 * unchanged.
	 */
	private boolean isCheck;

	private ImageView iv_check;

	private RelativeLayout rl_check;

	private TextView tv_check;

	public MyCheckbox(Context context) {
		super(context);
		init(context);
	}

	public MyCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.my_check, null);
		rl_check = (RelativeLayout) contentView.findViewById(R.id.rl_check);
		iv_check = (ImageView) contentView.findViewById(R.id.iv_check);
		tv_check = (TextView) contentView.findViewById(R.id.tv_check);
		this.addView(contentView);
		// The listener sits on the whole view, so a tap anywhere on it counts.
		this.setOnTouchListener(new MyOnTouchListerner());
		// 监听view对象的绘制事件
		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {// 绘制之前调用的事件

					@Override
					public boolean onPreDraw() {
						// This runs before every draw rather than once, so sizes follow later
						// layout changes. Returning true lets the draw proceed.
						height = MyCheckbox.this.getMeasuredHeight();
						width = MyCheckbox.this.getMeasuredWidth();
						ViewGroup.LayoutParams params = iv_check.getLayoutParams();
						// The image width is set equal to the view height, giving the icon a slot
						// as wide as the view is tall.
						params.width = height;
						iv_check.setLayoutParams(params);
						// The text size is 0.6 times the height as returned by px2dp. For example,
						// if px2dp yields 30 the size becomes 18.
						tv_check.setTextSize(0.6f * MyUtils.getInstance()
								.px2dp(MyCheckbox.this.getContext(), height));
						return true;
					}
				});
	}

	/**
	 * Sets the state and its images directly, then notifies the listener even when the value did
	 * not change.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		if (this.isCheck) {
			iv_check.setImageResource(R.drawable.check_img_true);// 单选按钮选中时的图片
			tv_check.setTextColor(getContext().getResources().getColor(
					R.color.main_color));
		} else {
			iv_check.setImageResource(R.drawable.check_img_false);// 单选按钮未选中时的图片
			tv_check.setTextColor(0xffc0bfbd);
		}
		isCheck();
	}

	class MyOnTouchListerner implements OnTouchListener {
		private float oldX;

		private float oldY;

		private float newX;

		private float newY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isEvent = true;
			switch (event.getAction()) {
			// On press, the pressed variants show the state a release would produce. The press
			// point is saved for the distance checks.
			case MotionEvent.ACTION_DOWN:// 按下
				if (isCheck) {
					iv_check.setImageResource(R.drawable.check_img_false1);// 单选按钮选中且点击时的图片
					tv_check.setTextColor(0xffc0bfbd);
				} else {
					iv_check.setImageResource(R.drawable.check_img_true1);// 单选按钮无选中点击时的图片
					tv_check.setTextColor(getContext().getResources().getColor(
							R.color.main_color));
				}
				oldX = event.getX();
				oldY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:// 滑动
				newX = event.getX();
				newY = event.getY();
				// The touch still counts as a tap while it stays within one view width and one
				// view height of the press point. For a 200x60 view that is under 200 px across
				// and under 60 px down; outside that range the real state shows again.
				if ((Math.abs(newX - oldX) < width)
						&& (Math.abs(newY - oldY)) < height) {
					if (isCheck) {
						iv_check.setImageResource(R.drawable.check_img_false1);// 单选按钮选中且滑动时的图片
						tv_check.setTextColor(0xffc0bfbd);
					} else {
						iv_check.setImageResource(R.drawable.check_img_true1);// 单选按钮无选中滑动时的图片
						tv_check.setTextColor(getContext().getResources()
								.getColor(R.color.main_color));
					}
				} else {
					if (isCheck) {
						iv_check.setImageResource(R.drawable.check_img_true);// 单选按钮选中时的图片
						tv_check.setTextColor(getContext().getResources()
								.getColor(R.color.main_color));
					} else {
						iv_check.setImageResource(R.drawable.check_img_false);// 单选按钮未选中时的图片
						tv_check.setTextColor(0xffc0bfbd);
					}
				}
				break;
			case MotionEvent.ACTION_UP:// 松开
				newX = event.getX();
				newY = event.getY();
				// A release within range toggles the state. A release beyond it only restores the
				// real look. The listener is notified either way.
				if ((Math.abs(newX - oldX) < width)
						&& (Math.abs(newY - oldY)) < height) {
					if (isCheck) {
						isCheck = false;
						iv_check.setImageResource(R.drawable.check_img_false);// 单选按钮未选中时的图片
						tv_check.setTextColor(0xffc0bfbd);
					} else {
						isCheck = true;
						iv_check.setImageResource(R.drawable.check_img_true);// 单选按钮选中时的图片
						tv_check.setTextColor(getContext().getResources()
								.getColor(R.color.main_color));
					}
					isCheck();
				} else {
					if (isCheck) {
						iv_check.setImageResource(R.drawable.check_img_true);// 单选按钮选中时的图片
						tv_check.setTextColor(getContext().getResources()
								.getColor(R.color.main_color));
					} else {
						iv_check.setImageResource(R.drawable.check_img_false);// 单选按钮未选中时的图片
						tv_check.setTextColor(0xffc0bfbd);
					}

					isCheck();
				}
				break;
			case MotionEvent.ACTION_CANCEL:// 取消：恢复真实状态
				// Cancel restores the real look through setCheck, which also notifies the
				// listener.
				setCheck(isCheck);
				break;
			default:
				// Other actions return false, leaving the event unconsumed.
				isEvent = false;
				break;
			}
			return isEvent;
		}
	}

	/**
	 * 设置可用的文字
	 */
	public void setText(CharSequence text) {
		// A null text is shown as an empty string.
		if (text == null) {
			text = "";
		}
		tv_check.setText(text);
	}

	public CharSequence getText() {
		// Never returns null; an absent text reads as an empty string.
		return tv_check.getText() == null ? "" : tv_check.getText();
	}

	/**
	 * 设置是否显示文字
	 */
	public void setTextVisibility(int visibility) {
		tv_check.setVisibility(visibility);
	}

	private OnIsCheckend onIsCheckend;

	public interface OnIsCheckend {
		public void isCheckend(boolean isCheckend);
	}

	/**
	 * Reports the current state to the listener if one is set. It is called from setCheck and on
	 * every release.
	 */
	public void isCheck() {
		if (onIsCheckend != null) {
			onIsCheckend.isCheckend(isCheck);
		}
	}

	public void setOnIsCheckend(OnIsCheckend onIsCheckend) {
		this.onIsCheckend = onIsCheckend;
	}
}
