/*
 * Draws one daily line series with XCLCharts from a list of maps and shows the tapped point's
 * value in a Toast. Every constructor runs chartLabels, then chartDataSet, then chartRender, so
 * itemList, types and maxmd must be assigned before those calls. The type string picks which map
 * key is plotted ("factor", "qyfh" or "md") and how the value axis is scaled from maxmd. render
 * sizes the chart from the layout params on each draw, and onTouchEvent passes ACTION_UP
 * coordinates to triggerClick, which finds the point in chartData.
 */
package com.talranix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talranix.dianguanjia.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

public class MDLineChartView extends GraphicalView {
	private String TAG = "LineChart03View";
	private LineChart chart = new LineChart();

	
	/**
	 * Category labels in itemList order: with "qyfh" they come from "tm", otherwise from the third
	 * '/'-separated field of "day".
	 */
	private LinkedList<String> labels = new LinkedList<String>();
	/**
	 * Holds exactly one series, built by chartDataSet; triggerClick indexes into it by the
	 * record's data ID.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private ArrayList<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
	/**
	 * Series title set by chartDataSet and reused as the prefix of the tap Toast.
	 */
	private String name;
	private String types;
	private String maxmd;
	
	public MDLineChartView(Context context) {
		super(context);
		chartLabels();
		chartDataSet();
		chartRender();
	}
	
	/**
	 * maxMD sets the top of the value axis and type selects the plotted key and the series title;
	 * the fields are assigned before the three build calls because all of them read these fields.
	 */
	public MDLineChartView(Context context, ArrayList<Map<String,Object>> itemLists,String maxMD,String type){
		super(context);
		itemList=itemLists;
		types=type;
		maxmd = maxMD;
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public MDLineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public MDLineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	private void chartRender() {
		try {
			chart.setCategories(labels);
			chart.setDataSource(chartData);
			
			
			// Factor values get a fixed 0 to 1 range, other types round maxmd up by its leading
			// digit, and without maxmd the axis runs 0 to 100 in steps of 10.
			if (maxmd != null) {
				if (types.equals("factor")) {

					chart.getDataAxis().setAxisMax(1);
					chart.getDataAxis().setAxisSteps(0.5);
				} else {
					double max = 0;
					try {
						// A non-numeric maxmd falls back to 100, which the rounding below turns
						// into an axis max of 200 with step 20.
						max = Double.parseDouble(maxmd);
					} catch (Exception e) {
						max = 100;
					}
					// Example: maxmd "347.6" truncates to 347, which has three digits and first
					// digit 3, so the max becomes 4 × 100 = 400 with step 40; "95" gives 10 × 10 =
					// 100 with step 10.
					int maxint = (int) max;
		
					String string = String.valueOf(maxint);
					int digits = string.length();// 判断有几位
					int firstDigit = Integer.parseInt(string.substring(0, 1));
					// 首位加一后取整到同一数量级
					maxint = (int) ((firstDigit + 1) * Math.pow(10, digits - 1));
					// Only a maxmd below 1 reaches this case: it truncates to 0, which rounds to
					// 1, and the 0 to 1 range with 0.5 steps is used instead of a 0.1 step.
					if (maxint == 1) {
						chart.getDataAxis().setAxisMax(1);
						chart.getDataAxis().setAxisSteps(0.5);
					} else {
						chart.getDataAxis().setAxisMax(maxint);
						chart.getDataAxis().setAxisSteps((double) maxint / 10);
					}
				}

			} else {
				chart.getDataAxis().setAxisMax(100);
				chart.getDataAxis().setAxisSteps(10);
			}
			
			// 设置轴不显示
			chart.getDataAxis().setAxisLineVisible(false);
			// The axis line and labels are hidden, but the max and step set above still set the
			// vertical scale of the plotted points.
			chart.getDataAxis().setVisible(false);

			chart.getCategoryAxis().getTickLabelPaint().setTextAlign(Paint.Align.LEFT);

			// 激活点击监听
			chart.ActiveListenItemClick();
			// 为了让触发更灵敏，可以扩大5个像素点的侦听，即有效点击区域
			chart.extPointClickRange(5);
			chart.setRightAxisVisible(false);
			chart.setTopAxisVisible(false);
			
			chart.getPlotLegend().hideLegend();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	// 数据点集合
	private void chartDataSet() {
		
		LinkedList<Double> dataSeries2 = new LinkedList<Double>();
		// Points that fail to parse are plotted as zero, so every point stays under its day's
		// label.
		if(itemList!=null&&itemList.size()>0){
			// Every item adds one point, so the series length always equals itemList's size.
			for(int i=0;i<itemList.size();i++){
				double db = 0;
				try {
					// The type decides the key read from each item: "factor", "psum" for "qyfh",
					// otherwise "md".
					if (types.equals("factor")) {
						db = Double.parseDouble(itemList.get(i).get("factor").toString());
					}else if(types.equals("qyfh")){
						db = Double.parseDouble(itemList.get(i).get("psum").toString());
					}
					 else {
						db = Double.parseDouble(itemList.get(i).get("md").toString());
					}
					
				} catch (Exception e) {
					db = 0;
				}
				dataSeries2.add(db);
			}
		}if(types.equals("factor")){
			name = "本月日累计功率因数";
		}else if(types.equals("qyfh")){
			name="本日负荷";
		}
		else{
			name="本月MD";
		}
		
		LineData lineData = new LineData(name, dataSeries2,
				getResources().getColor(R.color.main_color));
		lineData.setDotStyle(XEnum.DotStyle.DOT);
		lineData.setDotRadius(3);
		
		chartData.add(lineData);
		
	}

	// 构建类别轴，及横轴显示信息,如“1月，2月,3月...”
	private void chartLabels() {
		// 坐标标记
		
		if(itemList!=null&&itemList.size()>0){
			
			for(int i=0;i<itemList.size();i++){
					if(types.equals("qyfh")){
						labels.add(itemList.get(i).get("tm").toString());
					}else{
					
					String data2=itemList.get(i).get("day").toString();
					// An empty "day" adds no label, so the labels can then be fewer than the
					// points of the series.
					if(data2!=null&&!"".equals(data2)){
						String[] datas=data2.split("/");
						// Takes the third field, so "a/b/c" gives "c".
						labels.add(datas[2]);
						}
					}
			
					}
			
			}
		}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// render sets the range again from the layout params on every draw, overriding this size.
		chart.setChartRange(w, h);
		
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// Uses the layout params minus 10 px, not the measured size; a view without layout
			// params throws here, and the draw is only logged.
			chart.setChartRange(0, 0, getLayoutParams().width - 10,
					getLayoutParams().height - 10);
			chart.setPadding(0, 50, 10, 50);
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	private void triggerClick(float x,float y){		
		PointPosition record = chart.getPositionRecord(x,y);
		
		if(null == record) return;
		 
		// The data ID selects the series (only index 0 exists here) and the child ID selects the
		// point within it.
		LineData lData = chartData.get(record.getDataID());
		Double lValue = lData.getLinePoint().get(record.getDataChildID());
		String showStr;
		// A value whose string form is exactly "1.0E-4" is shown as "0.0"; any other value is
		// shown as Double.toString prints it.
		if(Double.toString(lValue).equals("1.0E-4")){
			showStr="0.0";
		}else{
			showStr=Double.toString(lValue);
		}
		Toast.makeText(getContext(), 
				 name+":"+showStr, 
				 Toast.LENGTH_SHORT).show();	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger-up action triggers a lookup; returning true claims every touch, so the
		// later events of the gesture keep arriving here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			triggerClick(event.getX(),event.getY());
		}
		return true;
	}
}
