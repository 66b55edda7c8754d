/*
 * Shows this month's electricity use and charges for one meter, split by time band, and draws two
 * pie charts. init loads the layout and the user map, and initView binds the views. getData builds
 * a request from the user's customid and the meter number and starts a GetDataThread, which
 * reports back through handler with what 507 on success or 39320/39321 on failure. handlerMessage
 * fills the name row, three or four band rows, the totals and the average prices, then adds one
 * pie view to each of two containers. onHiddenChanged and clearAll empty both containers before
 * refetching, so a reload does not stack a second pair of charts.
 */
package com.talranix.fragment.details;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.talranix.view.PieBenMonthView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本月分时段电量、电费
 */
public class BenMonthFragment00 extends BaseFragment {
	/**
	 * User info map taken from the application object in init; getData reads "customid" from it,
	 * so init must run before getData.
	 */
	private Map<String, Object> user;
	private TextView tv_name1;
	private TextView tv_ljdl;
	private TextView tv_ljdf;
	private TextView tv_ljpj;
	private TextView tv_fsdl;
	private TextView tv_fsdf;
	private TextView tv_fspj;
	private TextView tv_psdl;
	private TextView tv_psdf;
	private TextView tv_pspj;
	private TextView tv_gsdl;
	private TextView tv_gsdf;
	private TextView tv_gspj;
	
	/**
	 * Rows for a fourth band; handlerMessage shows them only when the response holds exactly four
	 * band entries and hides them otherwise.
	 */
	private LinearLayout ll_qt1;
	private LinearLayout ll_qt2;
	private LinearLayout ll_qt3;
	private LinearLayout ll_qt4;
	
	private TextView tv_qt1;
	private TextView tv_qt2;
	private TextView tv_qt3;
	private TextView tv_qt4;
	/**表号**/
	private String ElectNumber;
	/**
	 * Containers for the energy pie and the charge pie; handlerMessage adds a view to each, and
	 * only onHiddenChanged and clearAll remove them.
	 */
	private LinearLayout ll_par1;
	private LinearLayout ll_par2;
	public String getElectNumber() {
		return ElectNumber;
	}

	public void setElectNumber(String electNumber) {
		ElectNumber = electNumber;
	}

	@Override
	protected void initView(View rootview) {

		tv_name1 = (TextView) rootview.findViewById(R.id.tv_name1);
		tv_ljdl = (TextView) rootview.findViewById(R.id.tv_ljdl);
		tv_ljdf = (TextView) rootview.findViewById(R.id.tv_ljdf);
		tv_ljpj = (TextView) rootview.findViewById(R.id.tv_ljpj);
		tv_fsdl = (TextView) rootview.findViewById(R.id.tv_fsdl);
		tv_fsdf = (TextView) rootview.findViewById(R.id.tv_fsdf);
		tv_fspj = (TextView) rootview.findViewById(R.id.tv_fspj);

		tv_psdl = (TextView) rootview.findViewById(R.id.tv_psdl);
		tv_psdf = (TextView) rootview.findViewById(R.id.tv_psdf);
		tv_pspj = (TextView) rootview.findViewById(R.id.tv_pspj);
		tv_gsdl = (TextView) rootview.findViewById(R.id.tv_gsdl);
		tv_gsdf = (TextView) rootview.findViewById(R.id.tv_gsdf);
		tv_gspj = (TextView) rootview.findViewById(R.id.tv_gspj);
		ll_par1 = (LinearLayout) rootview.findViewById(R.id.ll_par1);
		ll_par2 = (LinearLayout) rootview.findViewById(R.id.ll_par2);
		
		ll_qt1 = (LinearLayout) rootview.findViewById(R.id.ll_qt1);
		ll_qt2 = (LinearLayout) rootview.findViewById(R.id.ll_qt2);
		ll_qt3 = (LinearLayout) rootview.findViewById(R.id.ll_qt3);
		ll_qt4 = (LinearLayout) rootview.findViewById(R.id.ll_qt4);
		tv_qt1 = (TextView) rootview.findViewById(R.id.tv_qt1);
		tv_qt2= (TextView) rootview.findViewById(R.id.tv_qt2);
		tv_qt3= (TextView) rootview.findViewById(R.id.tv_qt3);
		tv_qt4 = (TextView) rootview.findViewById(R.id.tv_qt4);
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.frament_ep_month);
		isFrist = true;
		user = ((MyApplication)getActivity().getApplication()).getUserInfo();
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void getData() {
		// ElectNumber is concatenated as is, so if setElectNumber was never called the query
		// carries the text "null".
		String url = "AMAPI/Electricity.aspx?customid="+getParse().isNull(user.get("customid"))+"&dyno="+ElectNumber+"&isthismonth=1&details=1";
		// The three numbers are the message codes handlerMessage switches on: 507 carries the
		// parsed response, 39321 leads to the network-error toast and 39320 to the data-error
		// toast.
		new GetDataThread(getActivity().getApplicationContext(), url, handler, 507, 39321, 39320).start();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 507: {
			Map<String, Map<String, Object>> mapXML1 = (Map) msg.obj;
			// Only the first "item" entry is read, and only for the name; an empty or absent list
			// leaves tv_name1 unchanged without a toast.
			ArrayList<Map<String, Object>> resultList1 = Resolve.getInstance().getList(mapXML1, "item");
			if (resultList1 != null && resultList1.size() > 0) {
				tv_name1.setText(getParse().isNull(resultList1.get(0).get("name")));
			}
			ArrayList<Map<String, Object>> resultList2 = Resolve.getInstance().getList(mapXML1, "fpginfo");
			// Indexes 0, 1 and 2 are read below, so a list with fewer than three entries leads to
			// the toast, as an empty or absent one does.
			if (resultList2 == null || resultList2.size() < 3) {
				utils.showToast(getActivity().getApplicationContext(), "暂无数据！");
			}else{
				/**填充饼图数据*/    
				Map<String, String> mapDL = new HashMap<String, String>();
				Map<String, String> mapDF = new HashMap<String, String>(); 
				//峰段电量
				float fsdl = getParse().parseFloat(resultList2.get(0).get("DL"));
				//峰段电费
				float fsdf = getParse().parseFloat(resultList2.get(0).get("DF"));
				// Average price is charge divided by energy, left at 0 when energy is 0 or less to
				// avoid dividing by zero; e.g. DF 12.5 and DL 25 give 0.5.
				float fspj = 0;
				if(fsdl > 0){
					fspj = fsdf/fsdl; 
				}
				// Energy and charge use the pattern "#.##" and prices use "#.###", so prices keep
				// one more decimal place than amounts.
				tv_fsdl.setText(String.valueOf(Parse.getInstance().parseDouble(fsdl, "#.##")));
				tv_fsdf.setText(String.valueOf(Parse.getInstance().parseDouble(fsdf, "#.##")));
				tv_fspj.setText(String.valueOf(Parse.getInstance().parseDouble(fspj, "#.###")));     
				// Bands are taken by position: whatever the response lists second fills the ps row
				// and whatever it lists third fills the gs row.
				float psdl = getParse().parseFloat(resultList2.get(1).get("DL"));
				float psdf = getParse().parseFloat(resultList2.get(1).get("DF"));
				float pspj = 0;
				if(psdl > 0){
					pspj = psdf/psdl;
				}
				tv_psdl.setText(String.valueOf(Parse.getInstance().parseDouble(psdl, "#.##")));
				tv_psdf.setText(String.valueOf(Parse.getInstance().parseDouble(psdf, "#.##")));
				tv_pspj.setText(String.valueOf(Parse.getInstance().parseDouble(pspj, "#.###")));
				float gsdl = getParse().parseFloat(resultList2.get(2).get("DL"));
				float gsdf = getParse().parseFloat(resultList2.get(2).get("DF"));
				float gspj = 0;
				if(gsdl > 0){
					gspj = gsdf/gsdl;
				}
				tv_gsdl.setText(String.valueOf(Parse.getInstance().parseDouble(gsdl, "#.##")));
				tv_gsdf.setText(String.valueOf(Parse.getInstance().parseDouble(gsdf, "#.##")));
				tv_gspj.setText(String.valueOf(Parse.getInstance().parseDouble(gspj, "#.###")));
				// Totals add the unrounded floats, so the displayed total can differ in its last
				// digit from the sum of the rounded rows.
				float ljdl = fsdl + psdl + gsdl;
				float ljdf = fsdf + psdf + gsdf;
				mapDL.put("fsdl", String.valueOf(Parse.getInstance().parseDouble(fsdl, "#.##")));
				mapDL.put("psdl", String.valueOf(Parse.getInstance().parseDouble(psdl, "#.##")));
				mapDL.put("gsdl", String.valueOf(Parse.getInstance().parseDouble(gsdl, "#.##")));
				mapDF.put("fsdf", String.valueOf(Parse.getInstance().parseDouble(fsdf, "#.##")));
				mapDF.put("psdf", String.valueOf(Parse.getInstance().parseDouble(psdf, "#.##")));
				mapDF.put("gsdf", String.valueOf(Parse.getInstance().parseDouble(gsdf, "#.##")));
				// Only a size of exactly four shows the extra row; a list of five or more goes to
				// the else branch, and its fourth and later entries are neither shown nor counted
				// in the totals.
				if(resultList2.size() == 4){
					ll_qt1.setVisibility(View.VISIBLE);
					ll_qt2.setVisibility(View.VISIBLE);
					ll_qt3.setVisibility(View.VISIBLE);
					ll_qt4.setVisibility(View.VISIBLE);
					
					tv_qt1.setVisibility(View.VISIBLE);
					tv_qt2.setVisibility(View.VISIBLE);
					tv_qt3.setVisibility(View.VISIBLE);
					tv_qt4.setVisibility(View.VISIBLE);
					float qtdl = getParse().parseFloat(resultList2.get(3).get("DL"));
					float qtdf = getParse().parseFloat(resultList2.get(3).get("DF"));
					float qtpj = 0;
					if(qtdl > 0){
						qtpj = qtdf/qtdl;
					}
					tv_qt2.setText(String.valueOf(Parse.getInstance().parseDouble(qtdl, "#.##")));
					tv_qt3.setText(String.valueOf(Parse.getInstance().parseDouble(qtdf, "#.##")));
					tv_qt4.setText(String.valueOf(Parse.getInstance().parseDouble(qtpj, "#.###")));
					ljdl = ljdl +qtdl;
					ljdf = ljdf + qtdf;
					mapDL.put("qtdl", String.valueOf(Parse.getInstance().parseDouble(qtdl, "#.##")));
					mapDF.put("qtdf", String.valueOf(Parse.getInstance().parseDouble(qtdf, "#.##")));
				}else{
					ll_qt1.setVisibility(View.GONE);
					ll_qt2.setVisibility(View.GONE);
					ll_qt3.setVisibility(View.GONE);
					ll_qt4.setVisibility(View.GONE);
					tv_qt1.setVisibility(View.GONE);
					tv_qt2.setVisibility(View.GONE);
					tv_qt3.setVisibility(View.GONE);
					tv_qt4.setVisibility(View.GONE);
				}

				// The overall price is total charge over total energy, not the mean of the band
				// prices; 10 kWh at 1.0 plus 30 kWh at 0.5 gives 25 / 40 = 0.625, not 0.75.
				float ljpj = 0;
				if(ljdl > 0){
					ljpj = ljdf/ljdl;
				}
				tv_ljdl.setText(String.valueOf(Parse.getInstance().parseDouble(ljdl, "#.##")));
				tv_ljdf.setText(String.valueOf(Parse.getInstance().parseDouble(ljdf, "#.##")));
				tv_ljpj.setText(String.valueOf(Parse.getInstance().parseDouble(ljpj, "#.###")));
				// The pie takes the container's current width and height; each successful response
				// adds a new view here, and earlier ones stay until the containers are cleared.
				PieBenMonthView pieDL = new PieBenMonthView(getActivity(), mapDL, 0, "DL");//本月度电
				ll_par1.addView(pieDL, ll_par1.getWidth(), ll_par1.getHeight());
				
				PieBenMonthView pieDF = new PieBenMonthView(getActivity(), mapDF, 0, "DF");//月度电费
				ll_par2.addView(pieDF, ll_par2.getWidth(), ll_par2.getHeight());
			}
			break;
		}
		case 39320:
			utils.showToast(getActivity().getApplicationContext(), "数据异常，数据获取失败。");
			break;
		case 39321:
			utils.showToast(getActivity().getApplicationContext(), "网络异常，数据获取失败。");
			break;
		default:
			break;
		}
	}
	/**
	 * Becoming visible again drops the old charts and refetches, so a meter number set since the
	 * last load is used.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			ll_par1.removeAllViews();
			ll_par2.removeAllViews();
			getData();
		}
	}
	
	/**
	 * Same reload as onHiddenChanged(false), callable by the parent while this fragment is already
	 * visible.
	 */
	public void clearAll(){
		ll_par1.removeAllViews();
		ll_par2.removeAllViews();
		getData();
	}
}
