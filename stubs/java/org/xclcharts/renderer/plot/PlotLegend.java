// Stand-in for the XCL-Charts library: a chart's legend, shown unless hidden.
package org.xclcharts.renderer.plot;

public class PlotLegend {
	private boolean mVisible = true;

	public void hideLegend() {
		mVisible = false;
	}

	public boolean isShow() {
		return mVisible;
	}
}
