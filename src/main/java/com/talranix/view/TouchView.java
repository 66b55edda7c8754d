package com.talranix.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.renderer.XChart;

/**
 * 可触摸的图表视图：子类给出它绘制的图表。
 */
public abstract class TouchView extends GraphicalView {

	public TouchView(Context context) {
		super(context);
	}

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 视图中的图表 */
	public abstract List<XChart> bindChart();
}
