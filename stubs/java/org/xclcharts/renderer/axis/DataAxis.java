// Stand-in for the XCL-Charts library: the data (vertical) axis of a line chart, with its max and steps.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

public class DataAxis extends Axis {
	private double mAxisMax;
	private double mAxisSteps;

	public DataAxis() {
		getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
	}

	public void setAxisMax(double max) {
		mAxisMax = max;
	}

	public double getAxisMax() {
		return mAxisMax;
	}

	public void setAxisSteps(double steps) {
		mAxisSteps = steps;
	}

	public double getAxisSteps() {
		return mAxisSteps;
	}
}
