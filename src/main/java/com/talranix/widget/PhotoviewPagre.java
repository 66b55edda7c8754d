/*
 * A ViewPager that catches IllegalArgumentException thrown while deciding whether to intercept a
 * touch and treats it as no interception. Other touch handling is left unchanged.
 */
package com.talranix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoviewPagre extends ViewPager {

	public PhotoviewPagre(Context context) {
		super(context);
	}

	public PhotoviewPagre(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isEvent = false;
		try {
			// If this throws, isEvent stays false, so the child keeps the touch.
			isEvent = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// in case of IllegalArgumentException return false;
		}
		return isEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}




}
