/*
 * Shows last month's electricity use for one metering number, split into the bands fs, ps and gs,
 * with an optional qt band. getData requests Electricity with isthismonth=2 and details=1, tagging
 * success with code 507. handlerMessage takes the name from the first "item" row and fills DL, DF
 * and the average DF/DL for each "fpginfo" row. It then fills the totals and adds two pie charts
 * built from per-band maps. This fragment shows no progress dialog, and onHiddenChanged removes
 * the pies and requests again whenever the fragment becomes visible.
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

public class LastMonthFragment02 extends BaseFragment {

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
	private LinearLayout ll_par1;
	private LinearLayout ll_par2;
	private Map<String, Object> user;
	private LinearLayout ll_qt1;
	private LinearLayout ll_qt2;
	private LinearLayout ll_qt3;
	private LinearLayout ll_qt4;
	private TextView tv_qt1;
	private TextView tv_qt2;
	private TextView tv_qt3;
	private TextView tv_qt4;
	/**
	 * Sent as dyno as-is, so it must be set before getData; a null becomes the text "null" in the
	 * URL.
	 */
	private String ElectNumber;

	
	
	public String getElectNumber() {
		return ElectNumber;
	}

	public void setElectNumber(String electNumber) {
		ElectNumber = electNumber;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.frament_ep_month);
		isFrist = true;
		// The user map is read once here, but customid is looked up on every request in getData.
		user = ((MyApplication) getActivity().getApplication()).getUserInfo();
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
		tv_qt2 = (TextView) rootview.findViewById(R.id.tv_qt2);
		tv_qt3 = (TextView) rootview.findViewById(R.id.tv_qt3);
		tv_qt4 = (TextView) rootview.findViewById(R.id.tv_qt4);
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void getData() {
		// The success code 507 must match the case in handlerMessage, and the two error codes
		// match the shared network and data error cases.
		String url = "AMAPI/Electricity.aspx?customid=" + getParse().isNull(user.get("customid")) + "&dyno="+ElectNumber+"&isthismonth=2&details=1";
		new GetDataThread(getActivity().getApplicationContext(), url, handler, 507,
				39321, 39320).start();
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 507:// 计量点上月用电信息
			Map<String, Map<String, Object>> mapXML1 = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList1 = Resolve.getInstance().getList(mapXML1, "item");

			if (resultList1 != null && resultList1.size() > 0) {
				// Only the first item row supplies the name; with no item rows the name keeps its
				// old text, and the band data below is still processed.
				tv_name1.setText(getParse().isNull(resultList1.get(0).get("name")));
			}
			ArrayList<Map<String, Object>> resultList2 = Resolve.getInstance().getList(mapXML1, "fpginfo");

			// The code reads fpginfo rows 0, 1 and 2, so a reply with fewer than three rows shows
			// the no-data toast below. Row order fixes which band each row fills.
			if (resultList2 != null && resultList2.size() >= 3) {
				// These maps feed the two pies: keys name the band, and values are the two-decimal
				// strings also shown in the texts, so they hold three entries, or four with qt.
				Map<String, String> mapDL = new HashMap<String, String>();
				Map<String, String> mapDF = new HashMap<String, String>();

				float fsdl = getParse().parseFloat(resultList2.get(0).get("DL"));
				float fsdf = getParse().parseFloat(resultList2.get(0).get("DF"));
				// The average stays 0 unless DL is positive. Without the guard, float division by
				// zero would give Infinity or NaN rather than throw. Example: DL 1200 and DF 840
				// give 0.7, shown with "#.###".
				float fspj = 0;
				if (fsdl > 0) {
					fspj = fsdf / fsdl;
				}
				tv_fsdl.setText(String.valueOf(Parse.getInstance().parseDouble(fsdl, "#.##")));
				tv_fsdf.setText(String.valueOf(Parse.getInstance().parseDouble(fsdf, "#.##")));
				tv_fspj.setText(String.valueOf(Parse.getInstance().parseDouble(fspj, "#.###")));

				float psdl = getParse().parseFloat(resultList2.get(1).get("DL"));
				float psdf = getParse().parseFloat(resultList2.get(1).get("DF"));
				float pspj = 0;
				if (psdl > 0) {
					pspj = psdf / psdl;
				}
				tv_psdl.setText(String.valueOf(Parse.getInstance().parseDouble(psdl, "#.##")));
				tv_psdf.setText(String.valueOf(Parse.getInstance().parseDouble(psdf, "#.##")));
				tv_pspj.setText(String.valueOf(Parse.getInstance().parseDouble(pspj, "#.###")));

				float gsdl = getParse().parseFloat(resultList2.get(2).get("DL"));
				float gsdf = getParse().parseFloat(resultList2.get(2).get("DF"));
				float gspj = 0;
				if (gsdl > 0) {
					gspj = gsdf / gsdl;
				}
				tv_gsdl.setText(String.valueOf(Parse.getInstance().parseDouble(gsdl, "#.##")));
				tv_gsdf.setText(String.valueOf(Parse.getInstance().parseDouble(gsdf, "#.##")));
				tv_gspj.setText(String.valueOf(Parse.getInstance().parseDouble(gspj, "#.###")));

				// The totals start from the three fixed bands, and qt is added below only when
				// present.
				float ljdl = fsdl + psdl + gsdl;
				float ljdf = fsdf + psdf + gsdf;
				mapDL.put("fsdl", String.valueOf(Parse.getInstance().parseDouble(fsdl, "#.##")));
				mapDL.put("psdl", String.valueOf(Parse.getInstance().parseDouble(psdl, "#.##")));
				mapDL.put("gsdl", String.valueOf(Parse.getInstance().parseDouble(gsdl, "#.##")));
				mapDF.put("fsdf", String.valueOf(Parse.getInstance().parseDouble(fsdf, "#.##")));
				mapDF.put("psdf", String.valueOf(Parse.getInstance().parseDouble(psdf, "#.##")));
				mapDF.put("gsdf", String.valueOf(Parse.getInstance().parseDouble(gsdf, "#.##")));
				// Only exactly four rows show the qt band. Any other count of three or more hides
				// it, and rows past index 2 are then ignored.
				if(resultList2.size()==4){
					// Visibility is set in both branches because the views are reused across
					// reloads; otherwise a previous four-row reply would leave the qt row showing.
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
					if (qtdl > 0) {
						qtpj = qtdf / qtdl;
					}
					tv_qt2.setText(String.valueOf(Parse.getInstance().parseDouble(qtdl, "#.##")));
					tv_qt3.setText(String.valueOf(Parse.getInstance().parseDouble(qtdf, "#.##")));
					tv_qt4.setText(String.valueOf(Parse.getInstance().parseDouble(qtpj, "#.###")));
					
					ljdl += qtdl;
					ljdf += qtdf;
					mapDL.put("qtdl",String.valueOf(Parse.getInstance().parseDouble(qtdl, "#.##")));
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
				
				// The total average is a ratio of sums, not a mean of band averages. For example,
				// bands of 100 DL/80 DF and 300 DL/120 DF give 200/400 = 0.5, not (0.8 + 0.4)/2 =
				// 0.6.
				float ljpj = 0;
				if (ljdl > 0) {
					ljpj = ljdf / ljdl;
				}
				tv_ljdl.setText(String.valueOf(Parse.getInstance().parseDouble(ljdl, "#.##")));
				tv_ljdf.setText(String.valueOf(Parse.getInstance().parseDouble(ljdf, "#.##")));
				tv_ljpj.setText(String.valueOf(Parse.getInstance().parseDouble(ljpj, "#.###")));

				// Each pie is sized to its container's current width and height and is added
				// rather than replaced, so onHiddenChanged must clear the containers to keep one
				// pie in each.
				PieBenMonthView pieDL = new PieBenMonthView(getActivity(), mapDL, 0, "DL");
				ll_par1.addView(pieDL, ll_par1.getWidth(), ll_par1.getHeight());

				PieBenMonthView pieDF = new PieBenMonthView(getActivity(), mapDF, 0, "DF");
				ll_par2.addView(pieDF, ll_par2.getWidth(), ll_par2.getHeight());

			}else {
				// This also covers a reply with no fpginfo list at all; the band texts then keep
				// their previous values.
				utils.showToast(getActivity().getApplicationContext(), "暂无数据！");
			}

			break;

		case 39321:// 网络异常
			utils.showToast(getActivity().getApplicationContext(), "网络异常，数据获取失败。");
			break;
		case 39320:// 数据异常
			utils.showToast(getActivity().getApplicationContext(), "数据异常，数据获取失败。");
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Pies from the last load are removed before requesting, since handlerMessage only ever
		// adds views.
		if(hidden == false ){
			ll_par1.removeAllViews();
			ll_par2.removeAllViews();
			getData();
		}
	}

}
