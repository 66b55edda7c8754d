// Stand-in for the XCL-Charts library: the category (horizontal) axis of a line chart.
package org.xclcharts.renderer.axis;

public class CategoryAxis extends Axis {
}
