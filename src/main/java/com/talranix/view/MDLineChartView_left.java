/*
 * Draws only the value-axis strip for a line chart. It builds one series holding a single 0 point,
 * scales the value axis from maxmd with the same rules as the main line view, and hides the
 * category, top and right axes. Every constructor runs chartLabels, chartDataSet and chartRender
 * in that order, so type and maxMD must be assigned before them. The view has no touch handling.
 */
package com.talranix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XEnum;

public class MDLineChartView_left extends GraphicalView {
	private String TAG = "LineChart03View_left";
	private LineChart chart = new LineChart();
	
	private LinkedList<String> labels = new LinkedList<String>();
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private ArrayList<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>();
	private String types;
	/**
	 * Upper bound for the value axis as a numeric string; when null the axis runs 0 to 100.
	 */
	private String maxmd;
	private String name;
	public MDLineChartView_left(Context context) {
		super(context);
		chartLabels();
		chartDataSet();
		chartRender();
	}
	
	/**
	 * itemLists only feeds the hidden labels here; maxMD and type decide the axis scale and the
	 * series title.
	 */
	public MDLineChartView_left(Context context, ArrayList<Map<String,Object>> itemLists,String maxMD,String type){
		super(context);
		itemList=itemLists;
		types=type;
		maxmd = maxMD;
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public MDLineChartView_left(Context context, AttributeSet attrs) {
		super(context, attrs);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	public MDLineChartView_left(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		chartLabels();
		chartDataSet();
		chartRender();
	}

	private void chartRender() {
		try {
			chart.setCategories(labels);
			chart.setDataSource(chartData);
			
			// Same rounding as the main view: for example maxmd "1234" truncates to 1234, four
			// digits with first digit 1, giving a max of 2000 and step 200; factor stays at 0 to
			// 1.
			if (maxmd != null) {
				if (types.equals("factor")) {

					chart.getDataAxis().setAxisMax(1);
					chart.getDataAxis().setAxisSteps(0.5);
				} else {
					double max = 0;
					try {
						max = Double.parseDouble(maxmd);
					} catch (Exception e) {
						max = 100;
					}
					int maxint = (int) max;
		
					String string = String.valueOf(maxint);
					int digits = string.length();// 判断有几位
					int firstDigit = Integer.parseInt(string.substring(0, 1));
					// 首位加一后取整到同一数量级
					maxint = (int) ((firstDigit + 1) * Math.pow(10, digits - 1));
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
			// The category labels are hidden, so this chart shows only the value axis.
			chart.getCategoryAxis().setVisible(false);
			chart.setTopAxisVisible(false);
			chart.setRightAxisVisible(false);
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void chartDataSet() {
		
		LinkedList<Double> dataSeries3 = new LinkedList<Double>();
		
		// A single zero point gives the chart a series to lay out, and the range set in
		// chartRender fixes the axis scale.
		dataSeries3.add(0d);
		if(types.equals("factor")){
			name = "本月日累计功率因数";
		}else if(types.equals("qyfh")){
			name="本日负荷";
		}
		else{
			name="本月MD";
		}
		
		LineData lineData = new LineData(name, dataSeries3,
				Color.rgb(123, 89, 168));
		lineData.setDotStyle(XEnum.DotStyle.DOT);

		lineData.setDotRadius(3);
		chartData.add(lineData);
		
	}

	// 构建类别轴，及横轴显示信息,如“1月，2月,3月...”
	private void chartLabels() {
		
		// Labels are still built from itemList, although chartRender hides the category axis.
		if(itemList!=null&&itemList.size()>0){
			
			for(int i=0;i<itemList.size();i++){
				if(types.equals("qyfh")){
					labels.add(itemList.get(i).get("tm").toString());
				}else{
					String data2=itemList.get(i).get("day").toString();
					if(data2!=null&&!"".equals(data2)){
						String[] datas=data2.split("/");
						labels.add(datas[2]);
						}
					}
			
					}
			
			}
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.setChartRange(0, 0, getLayoutParams().width - 10,
					getLayoutParams().height - 10);
			// A 70 px left padding leaves space for the value axis, and the right padding is zero;
			// the range again comes from the layout params minus 10.
			chart.setPadding(70, 50, 0, 50);
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	
}
