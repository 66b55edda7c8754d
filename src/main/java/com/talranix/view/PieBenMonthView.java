/*
 * Builds a pie chart of shares from a map of numeric strings and shows the tapped slice's key in a
 * Toast. Type "DL" reads gsdl, psdl and fsdl, type "DF" reads gsdf, psdf and fsdf, and a map of
 * exactly four entries adds a fourth slice from qtdl or qtdf. Shares are percentages of the sum,
 * and the last slice takes the remainder so the slices add to 100. Every constructor runs
 * chartDataSet before chartRender, and touch handling maps ACTION_UP coordinates to an arc record
 * that indexes chartData.
 */
package com.talranix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.talranix.dianguanjia.R;
import com.talranix.utils.Parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xclcharts.chart.PieChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * 
 * 饼图-功能标题居中， 数据标签折线在外，自动百分比格式
 */
public class PieBenMonthView extends TouchView {
	private String TAG = "PieChart02View";
	private PieChart chart = new PieChart();
	private LinkedList<PieData> chartData = new LinkedList<PieData>();
	/**
	 * An empty or null map, or a type other than "DL" or "DF", leaves chartData empty and the pie
	 * has no slices.
	 */
	private Map<String,String> maps=new HashMap<String,String>();
	private String types;
	
	
	public PieBenMonthView(Context context) {
		super(context);
		initView();
	}

	public PieBenMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PieBenMonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * defStyle is accepted but not passed on; the view is built through the plain context
	 * constructor.
	 */
	public PieBenMonthView(Context context, Map<String,String> map,int defStyle,String type) {
		super(context);
		maps=map;
		types=type;
		initView();
	}
	
	private void initView() {

		chartDataSet();
		chartRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	private void chartRender() {
		try {

			// 数据标签以折线引出
			chart.setLabelPosition(XEnum.SliceLabelPosition.LINE);

			// 设置绘图区默认缩进px值
			int[] ltrb = { 
					DensityUtil.dip2px(getContext(), 70),
					DensityUtil.dip2px(getContext(), 70), 
					DensityUtil.dip2px(getContext(), 70),
					DensityUtil.dip2px(getContext(), 70) };
			// The padding is 70 dp on each side, converted to px for the display density.
			chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

			// 设置数据源
			chart.setDataSource(chartData);

			// 标题居中，默认为居左
			chart.getPlotTitle().setTitlePosition(XEnum.Position.CENTER);

			// 隐藏渐变色
			chart.hideGradient();

			// 激活点击监听
			chart.ActiveListenItemClick();

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	// 数据点集合
	private void chartDataSet() {
		
		
		if(maps!=null&&maps.size()>0){
			if(types!=null&&types.equals("DL")){
				// Each needed entry must be a numeric string; Double.parseDouble throws on a
				// missing or malformed value, and chartDataSet does not catch it.
				double gsdl = Double.parseDouble(maps.get("gsdl"));
				double psdl = Double.parseDouble(maps.get("psdl"));
				double fsdl = Double.parseDouble(maps.get("fsdl"));
				double zodl = gsdl + psdl + fsdl;
				
				double gsdlbl = 0;
				double psdlbl = 0;
				double fsdlbl = 0;
				double qtdlbl = 0;
				// The size check counts all entries, so any fourth entry switches to this branch,
				// which then reads "qtdl" by name.
				if(maps.size()==4){
					double qtdl = Double.parseDouble(maps.get("qtdl"));
					zodl += qtdl;
					// With a zero total every percentage stays 0 and the slices are still added.
					if (zodl > 0) {
						gsdlbl = Parse.getInstance().parseDouble(gsdl / zodl * 100, "#.#");
						psdlbl = Parse.getInstance().parseDouble(psdl / zodl * 100, "#.#");
						fsdlbl = Parse.getInstance().parseDouble(fsdl / zodl * 100, "#.#");
						// The last share is 100 minus the three rounded ones, so the four add to
						// 100; for example 40, 30, 20 and 10 give 40, 30, 20 and a remainder of
						// 10.
						qtdlbl = 100 - gsdlbl - psdlbl - fsdlbl;
					}
					chartData.add(new PieData(gsdlbl + "% 谷电量", gsdl + "谷电量",
							gsdlbl, getResources().getColor(R.color.dllv)));
					chartData.add(new PieData(psdlbl + "% 平电量", psdl + "平电量",
							psdlbl, getResources().getColor(R.color.dlqianlv)));
					// The remainder goes through Parse again for the label text, while the
					// unformatted value sets the slice size.
					chartData.add(new PieData(Parse.getInstance()
							.parseDouble(fsdlbl, "#.#") + "% 峰电量", fsdl + "峰电量",
							fsdlbl, getResources().getColor(R.color.dllan)));
					chartData.add(new PieData(Parse.getInstance()
							.parseDouble(qtdlbl, "#.#") + "% 其他", qtdl + "其他",
							qtdlbl, getResources().getColor(R.color.qtdl)));
				}else{
					if (zodl > 0) {
						gsdlbl = Parse.getInstance().parseDouble(gsdl / zodl * 100, "#.#");
						psdlbl = Parse.getInstance().parseDouble(psdl / zodl * 100, "#.#");
						// Three-slice case: for example 50, 30 and 20 give 50, 30 and 100 − 80 =
						// 20.
						fsdlbl = 100 - gsdlbl - psdlbl;
					}
					chartData.add(new PieData(gsdlbl + "% 谷电量", gsdl + "谷电量",
							gsdlbl, getResources().getColor(R.color.dllv)));
					chartData.add(new PieData(psdlbl + "% 平电量", psdl + "平电量",
							psdlbl, getResources().getColor(R.color.dlqianlv)));
					chartData.add(new PieData(Parse.getInstance()
							.parseDouble(fsdlbl, "#.#") + "% 峰电量", fsdl + "峰电量",
							fsdlbl, getResources().getColor(R.color.dllan)));
				}
			}else if(types!=null&&types.equals("DF")){
				
				double gsdf = Double.parseDouble(maps.get("gsdf"));
				double psdf = Double.parseDouble(maps.get("psdf"));
				double fsdf = Double.parseDouble(maps.get("fsdf"));
				double zodf = gsdf + psdf + fsdf;
				
				double gsdfbl = 0;
				double psdfbl = 0;
				double fsdfbl = 0;
				double qtdfbl = 0;
				// Same layout as the DL branch with the fee keys, and the fourth slice reads
				// "qtdf".
				if(maps.size()==4){
					double qtdf = Double.parseDouble(maps.get("qtdf"));
					zodf += qtdf;
					if (zodf > 0) {
						gsdfbl = Parse.getInstance().parseDouble(gsdf / zodf * 100, "#.#");
						psdfbl = Parse.getInstance().parseDouble(psdf / zodf * 100, "#.#");
						fsdfbl = Parse.getInstance().parseDouble(fsdf / zodf * 100, "#.#");
						// The remainder keeps the four fee shares summing to 100.
						qtdfbl = 100 - gsdfbl - psdfbl - fsdfbl;
					}
					
					
					chartData.add(new PieData(gsdfbl + "% 谷电费", gsdf + "谷电费",
							gsdfbl, getResources().getColor(R.color.dllv)));
					chartData.add(new PieData(psdfbl + "% 平电费", psdf + "平电费",
							psdfbl, getResources().getColor(R.color.dlqianlv)));
					chartData.add(new PieData(Parse.getInstance()
							.parseDouble(fsdfbl, "#.#") + "% 峰电费", fsdf + "峰电费",
							fsdfbl, getResources().getColor(R.color.dllan)));
					chartData.add(new PieData(Parse.getInstance()
							.parseDouble(qtdfbl, "#.#") + "% 其他", qtdf + "其他",
							qtdfbl, getResources().getColor(R.color.qtdl)));
					
				}else{
					if (zodf > 0) {
						gsdfbl = Parse.getInstance().parseDouble(gsdf / zodf * 100, "#.#");
						psdfbl = Parse.getInstance().parseDouble(psdf / zodf * 100, "#.#");
						// The remainder keeps the three fee shares summing to 100.
						fsdfbl = 100 - gsdfbl - psdfbl;
					}
					
					chartData.add(new PieData(gsdfbl + "% 谷电费", gsdf + "谷电费",
							gsdfbl, getResources().getColor(R.color.dllv)));
					chartData.add(new PieData(psdfbl + "% 平电费", psdf + "平电费",
							psdfbl, getResources().getColor(R.color.dlqianlv)));
					chartData.add(new PieData(Parse.getInstance()
							.parseDouble(fsdfbl, "#.#") + "% 峰电费", fsdf + "峰电费",
							fsdfbl, getResources().getColor(R.color.dllan)));
				}
				
				
				
			}
		}
	
		
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		// Hands the one PieChart to the TouchView base as a single-item list.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger-up action triggers a lookup; returning true claims every touch of the
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			triggerClick(event.getX(),event.getY());
		}
		return true;
	}
	
	//触发监听
	private void triggerClick(float x,float y){
		// A null record means the tap hit no slice; otherwise its data ID is the slice's index in
		// chartData, which follows the order the slices were added in chartDataSet.
		ArcPosition record = chart.getPositionRecord(x, y);
		if(null == record)return;
		
		PieData pData = chartData.get(record.getDataID());
		
		Toast.makeText(getContext(), 
				 pData.getKey(), 
				 Toast.LENGTH_SHORT).show();
		
	}

}
