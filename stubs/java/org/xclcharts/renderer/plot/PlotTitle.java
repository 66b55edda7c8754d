// Stand-in for the XCL-Charts library: a chart's title settings (the app sets no title text, so none is drawn).
package org.xclcharts.renderer.plot;

import org.xclcharts.renderer.XEnum;

public class PlotTitle {
	private XEnum.Position mPosition;

	public void setTitlePosition(XEnum.Position position) {
		mPosition = position;
	}

	public XEnum.Position getTitlePosition() {
		return mPosition;
	}
}
