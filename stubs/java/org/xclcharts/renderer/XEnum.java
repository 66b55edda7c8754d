// Stand-in for the XCL-Charts library: the enum values the app's charts use.
package org.xclcharts.renderer;

public class XEnum {
	public enum DotStyle { DOT }

	public enum SliceLabelPosition { LINE }

	public enum Position { CENTER }
}
