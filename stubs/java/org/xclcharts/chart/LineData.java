// Stand-in for the XCL-Charts library: one line series (key, points, colour, dot style).
package org.xclcharts.chart;

import java.util.LinkedList;

import org.xclcharts.renderer.XEnum;

public class LineData {
	private final String mKey;
	private final LinkedList<Double> mLinePoint;
	private final int mColor;
	private XEnum.DotStyle mDotStyle = XEnum.DotStyle.DOT;
	private float mDotRadius = 5;

	public LineData(String key, LinkedList<Double> linePoint, int color) {
		mKey = key;
		mLinePoint = linePoint;
		mColor = color;
	}

	public String getLineKey() {
		return mKey;
	}

	public LinkedList<Double> getLinePoint() {
		return mLinePoint;
	}

	public int getLineColor() {
		return mColor;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mDotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return mDotStyle;
	}

	public void setDotRadius(float radius) {
		mDotRadius = radius;
	}

	public float getDotRadius() {
		return mDotRadius;
	}
}
