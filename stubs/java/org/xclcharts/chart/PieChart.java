// Stand-in for the XCL-Charts library: a pie chart drawn plainly, one slice per percentage.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

public class PieChart extends XChart {
	private List<PieData> mDataSet = new ArrayList<PieData>();
	private XEnum.SliceLabelPosition mLabelPosition;

	public void setDataSource(List<PieData> dataSet) {
		mDataSet = dataSet;
	}

	/** With LINE each slice's label is drawn outside the pie at the end of a short line. */
	public void setLabelPosition(XEnum.SliceLabelPosition position) {
		mLabelPosition = position;
	}

	// The stand-in always draws flat colours.
	public void hideGradient() {
	}

	// Slices start at 3 o'clock and run clockwise; 100 percent is the full circle.
	private static float sweep(PieData d) {
		return (float) Math.max(0, d.getPercentage() * 3.6);
	}

	private float radius() {
		return Math.min(plotRight() - plotLeft(), plotBottom() - plotTop()) / 2;
	}

	@Override
	public boolean render(Canvas canvas) {
		float r = radius();
		if (r <= 0) {
			return false;
		}
		float cx = (plotLeft() + plotRight()) / 2, cy = (plotTop() + plotBottom()) / 2;
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float start = 0;
		for (PieData d : mDataSet) {
			float sweep = sweep(d);
			paint.setColor(d.getSliceColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			if (mLabelPosition == XEnum.SliceLabelPosition.LINE && sweep > 0) {
				double mid = Math.toRadians(start + sweep / 2);
				float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
				canvas.drawLine(cx + r * cos, cy + r * sin, cx + (r + 20) * cos, cy + (r + 20) * sin, paint);
				paint.setTextAlign(cos < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
				canvas.drawText(d.getLabel(), cx + (r + 25) * cos, cy + (r + 25) * sin, paint);
			}
			start += sweep;
		}
		return true;
	}

	/** The slice drawn under (x, y), else null. */
	public ArcPosition getPositionRecord(float x, float y) {
		float r = radius();
		float dx = x - (plotLeft() + plotRight()) / 2, dy = y - (plotTop() + plotBottom()) / 2;
		if (!isListenItemClick() || r <= 0 || dx * dx + dy * dy > r * r) {
			return null;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		if (angle < 0) {
			angle += 360;
		}
		float start = 0;
		for (int i = 0; i < mDataSet.size(); i++) {
			float sweep = sweep(mDataSet.get(i));
			if (angle >= start && angle < start + sweep) {
				return new ArcPosition(i);
			}
			start += sweep;
		}
		return null;
	}
}
