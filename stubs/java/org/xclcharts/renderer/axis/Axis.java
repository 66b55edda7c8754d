// Stand-in for the XCL-Charts library: what its axes share (visibility, axis line, tick label paint).
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

public class Axis {
	private boolean mVisible = true;
	private boolean mAxisLineVisible = true;
	private final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public boolean isShow() {
		return mVisible;
	}

	public void setAxisLineVisible(boolean visible) {
		mAxisLineVisible = visible;
	}

	public boolean isShowAxisLine() {
		return mAxisLineVisible;
	}

	public Paint getTickLabelPaint() {
		return mTickLabelPaint;
	}
}
