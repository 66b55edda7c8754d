// Stand-in for the XCL-Charts library: the line chart point found under a click.
package org.xclcharts.event.click;

public class PointPosition {
	private final int mDataID;
	private final int mDataChildID;

	public PointPosition(int dataID, int dataChildID) {
		mDataID = dataID;
		mDataChildID = dataChildID;
	}

	/** Index of the series in the chart's data source. */
	public int getDataID() {
		return mDataID;
	}

	/** Index of the point within the series' getLinePoint(). */
	public int getDataChildID() {
		return mDataChildID;
	}
}
