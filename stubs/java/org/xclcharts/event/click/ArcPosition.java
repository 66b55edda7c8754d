// Stand-in for the XCL-Charts library: the pie slice found under a click.
package org.xclcharts.event.click;

public class ArcPosition {
	private final int mDataID;

	public ArcPosition(int dataID) {
		mDataID = dataID;
	}

	/** Index of the slice in the chart's data source. */
	public int getDataID() {
		return mDataID;
	}
}
