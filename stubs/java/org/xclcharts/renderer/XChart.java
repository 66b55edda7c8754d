// Stand-in for the XCL-Charts library: the base of its charts (range, padding, title, legend, click listening).
package org.xclcharts.renderer;

import android.graphics.Canvas;

import org.xclcharts.renderer.plot.PlotLegend;
import org.xclcharts.renderer.plot.PlotTitle;

public abstract class XChart {
	private float mLeft, mTop, mWidth, mHeight;
	private float mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
	private boolean mListenItemClick;
	private final PlotTitle mPlotTitle = new PlotTitle();
	private final PlotLegend mPlotLegend = new PlotLegend();

	public void setChartRange(float width, float height) {
		setChartRange(0, 0, width, height);
	}

	public void setChartRange(float startX, float startY, float width, float height) {
		mLeft = startX;
		mTop = startY;
		mWidth = width;
		mHeight = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	public void ActiveListenItemClick() {
		mListenItemClick = true;
	}

	protected boolean isListenItemClick() {
		return mListenItemClick;
	}

	public PlotTitle getPlotTitle() {
		return mPlotTitle;
	}

	public PlotLegend getPlotLegend() {
		return mPlotLegend;
	}

	// The plot area: the chart range less its padding.
	protected float plotLeft() {
		return mLeft + mPaddingLeft;
	}

	protected float plotTop() {
		return mTop + mPaddingTop;
	}

	protected float plotRight() {
		return mLeft + mWidth - mPaddingRight;
	}

	protected float plotBottom() {
		return mTop + mHeight - mPaddingBottom;
	}

	public abstract boolean render(Canvas canvas);
}
