// Stand-in for the XCL-Charts library: a line chart drawn plainly, series as dots joined by lines.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

public class LineChart extends XChart {
	private List<String> mCategories = new ArrayList<String>();
	private List<LineData> mDataSet = new ArrayList<LineData>();
	private final DataAxis mDataAxis = new DataAxis();
	private final CategoryAxis mCategoryAxis = new CategoryAxis();
	private float mClickRange;

	public void setCategories(List<String> categories) {
		mCategories = categories;
	}

	public void setDataSource(List<LineData> dataSet) {
		mDataSet = dataSet;
	}

	public DataAxis getDataAxis() {
		return mDataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return mCategoryAxis;
	}

	/** Widens the area around each dot that counts as a click on it, in pixels. */
	public void extPointClickRange(int range) {
		mClickRange = range;
	}

	// The stand-in draws no right or top axis, so these have nothing to hide.
	public void setRightAxisVisible(boolean visible) {
	}

	public void setTopAxisVisible(boolean visible) {
	}

	// Categories are spread evenly over the plot width; point i of every series sits on column i.
	private int columns() {
		int n = mCategories.size();
		for (LineData d : mDataSet) {
			n = Math.max(n, d.getLinePoint().size());
		}
		return n;
	}

	private float pointX(int i, int columns) {
		return columns <= 1 ? plotLeft() : plotLeft() + i * (plotRight() - plotLeft()) / (columns - 1);
	}

	// The data axis max, or the largest point when the max is 0 or unset.
	private double axisMax() {
		double max = mDataAxis.getAxisMax();
		if (max > 0) {
			return max;
		}
		for (LineData d : mDataSet) {
			for (Double v : d.getLinePoint()) {
				max = Math.max(max, v);
			}
		}
		return max;
	}

	private float pointY(double value, double max) {
		return max <= 0 ? plotBottom() : (float) (plotBottom() - value / max * (plotBottom() - plotTop()));
	}

	@Override
	public boolean render(Canvas canvas) {
		int columns = columns();
		double max = axisMax();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mDataAxis.isShow()) {
			if (mDataAxis.isShowAxisLine()) {
				canvas.drawLine(plotLeft(), plotTop(), plotLeft(), plotBottom(), paint);
			}
			double steps = mDataAxis.getAxisSteps();
			for (int i = 0; steps > 0 && i * steps <= max; i++) {
				canvas.drawText(String.valueOf(i * steps), plotLeft() - 5, pointY(i * steps, max),
						mDataAxis.getTickLabelPaint());
			}
		}
		if (mCategoryAxis.isShow()) {
			if (mCategoryAxis.isShowAxisLine()) {
				canvas.drawLine(plotLeft(), plotBottom(), plotRight(), plotBottom(), paint);
			}
			Paint labelPaint = mCategoryAxis.getTickLabelPaint();
			for (int i = 0; i < mCategories.size(); i++) {
				canvas.drawText(mCategories.get(i), pointX(i, columns),
						plotBottom() + labelPaint.getTextSize() + 5, labelPaint);
			}
		}
		for (int s = 0; s < mDataSet.size(); s++) {
			LineData d = mDataSet.get(s);
			paint.setColor(d.getLineColor());
			if (getPlotLegend().isShow()) {
				canvas.drawText(d.getLineKey(), plotLeft(), plotTop() - 5 - s * paint.getTextSize(), paint);
			}
			float lastX = 0, lastY = 0;
			int j = 0;
			for (Double v : d.getLinePoint()) {
				float x = pointX(j, columns), y = pointY(v, max);
				if (j > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				if (d.getDotStyle() == XEnum.DotStyle.DOT) {
					canvas.drawCircle(x, y, d.getDotRadius(), paint);
				}
				lastX = x;
				lastY = y;
				j++;
			}
		}
		return true;
	}

	/** The point drawn under (x, y), within its dot radius plus the click range, else null. */
	public PointPosition getPositionRecord(float x, float y) {
		if (!isListenItemClick()) {
			return null;
		}
		int columns = columns();
		double max = axisMax();
		for (int s = 0; s < mDataSet.size(); s++) {
			LineData d = mDataSet.get(s);
			float range = d.getDotRadius() + mClickRange;
			int j = 0;
			for (Double v : d.getLinePoint()) {
				if (Math.abs(x - pointX(j, columns)) <= range && Math.abs(y - pointY(v, max)) <= range) {
					return new PointPosition(s, j);
				}
				j++;
			}
		}
		return null;
	}
}
