/*
 * Shows a per-item breakdown of this month's electricity quantity, fee and average price for one
 * meter number, fetched from a server endpoint and optionally filtered by a search keyword.
 * getData sets the URL prefix and shows a progress dialog, then getDataThread builds the query and
 * starts a GetDataThread that reports back through handler. handlerMessage switches on one of
 * three message codes, merges the returned rows into mArrayList and binds them to
 * PlvDesignerAdapter, which renders each row's buckets and totals. URL is assigned only in
 * getData, so getData must have run before a search or a re-show fetch builds its request.
 * Searching and re-showing the fragment both clear the list and fetch again from the start.
 */
package com.talranix.fragment.details;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.base.MyBaseAdapter;
import com.talranix.dianguanjia.R;
import com.talranix.pullableview.PullToRefreshLayout;
import com.talranix.pullableview.PullToRefreshLayout.OnRefreshListener;
import com.talranix.pullableview.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class MonthDetailFragment01 extends BaseFragment implements OnRefreshListener, OnTouchListener {
	private boolean isRefresh;
	private int pos = 0;
	private PullableListView mListView;
	protected ArrayList<Map<String, Object>> mArrayList;
	private PlvDesignerAdapter mAdapter;
	private PullToRefreshLayout mRefreshLayout;
	private boolean isLoadMore;
	private Map<String, Object> user;
	/**
	 * Sent as the dyno query parameter; set it through setElectNumber before the first fetch, or
	 * the literal text "null" is concatenated into the URL.
	 */
	private String ElectNumber;
	private String URL;
	private GetDataThread getDataThread;
	private EditText et_serch;
	private ImageView iv_serch;
	/**
	 * Holds already URL-encoded search text appended as kWords; an empty string sends kWords with
	 * no value.
	 */
	private String keyword = "";
	/**
	 * Shown by getData and onHiddenChanged, and dismissed at the end of every handlerMessage call,
	 * including error codes.
	 */
	private ProgressDialog pd;

	public String getElectNumber() {
		return ElectNumber;
	}

	public void setElectNumber(String electNumber) {
		ElectNumber = electNumber;
	}

	@Override
	protected void init() {
		// The fragment must be attached here, because both the ProgressDialog and the user map,
		// which supplies customid, come from getActivity().
		setLayoutRes(R.layout.frament_ep_monthdetail);
		isFrist = true;
		pd = new ProgressDialog(getActivity());
		user = ((MyApplication) getActivity().getApplication()).getUserInfo();
	}

	@Override
	protected void initView(View rootview) {
		// Created here so the search and re-show paths can clear it even before any response has
		// arrived.
		mArrayList = new ArrayList<Map<String, Object>>();
		this.mListView = (PullableListView) rootview
				.findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) rootview
				.findViewById(R.id.refresh_view);
		et_serch=(EditText)rootview.findViewById(R.id.et_serch);
		iv_serch=(ImageView)rootview.findViewById(R.id.iv_serch);
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {
		mRefreshLayout.setOnRefreshListener(this);
		// The touch listener makes the search box focusable on first touch; the editor action
		// listener below runs the search.
		et_serch.setOnTouchListener(this);
		iv_serch.setOnClickListener(this);
		et_serch.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action, or an IME_NULL event whose getAction value equals
				// KEYCODE_SEARCH, starts a search; any other action only hides the keyboard.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.KEYCODE_SEARCH)) {
					String searStr = et_serch.getText().toString();
					if(searStr!=""&&searStr.length()>0){
						try {
							// Encoded as UTF-8 so the text can go straight into the query string,
							// e.g. "a b" becomes "a+b"; if encoding fails the keyword becomes
							// empty and an unfiltered fetch follows.
							searStr=URLEncoder.encode(searStr,"utf-8");
						} catch (UnsupportedEncodingException e) {
							searStr="";
						}
						keyword = searStr;
						
						if (mArrayList == null) {
							mArrayList = new ArrayList<Map<String, Object>>();
						}
						// Old rows are cleared from both the list and the adapter before the
						// request, so only results for the new keyword appear; the text box is
						// emptied but keyword keeps the encoded value.
						mArrayList.clear();
						if (mAdapter != null) {
							mAdapter.setData(mArrayList);
						}
						pos = 0;
						et_serch.getText().clear();
						getDataThread();
						
					}else{
						keyword="";
						// Empty input resets the filter and shows a toast without sending any
						// request.
						utils.showToast(getActivity(), "关键字不能为空");
					}
					
				}
				// The keyboard is hidden for every action, and returning true consumes it.
				utils.setKeyBoardGone(getActivity(), et_serch);
				return true;
			}
		});
	}

	@Override
	protected void getData() {
		// Dismissing any visible dialog first lets the message be set and the dialog shown again
		// cleanly.
		if(pd.isShowing())
			pd.dismiss();
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		URL="AMAPI/Electricity.aspx?customid=";
		getDataThread();
		
	}
	private void getDataThread(){
		// Example: with customid rendered as 12, ElectNumber "A01" and no keyword this yields
		// "AMAPI/Electricity.aspx?customid=12&dyno=A01&isthismonth=1&details=2&kWords=".
		String url = URL + getParse().isNull(user.get("customid"))+"&dyno="+ ElectNumber + "&isthismonth=1" + "&details=2"
				+ "&kWords=" + keyword;
		// These three integers are the message codes handed to the thread; handlerMessage switches
		// on the same values, so both places must change together.
		getDataThread = new GetDataThread(getActivity()
				.getApplicationContext(), url, handler, 32768,
				39321, 39320);
		getDataThread.start();
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			// The result arrives as a nested map, and Resolve pulls the row list from its "item"
			// and "fpginfo" keys.
			Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) msg.obj;

			ArrayList<Map<String, Object>> list = Resolve.getInstance()
					.getList(map, "item", "fpginfo");

			// A null or empty list shows a toast and decrements pos; the block below with the same
			// test then clears the rows if a refresh is pending and ends any pending gesture.
			if (null == list || 0 == list.size()) {
				utils.showToast(getActivity().getApplicationContext(), "没有更多数据了");
				pos--;
			} else {
				if (mArrayList == null) {
					mArrayList = new ArrayList<Map<String, Object>>();
				}
				if (isRefresh) {
					mArrayList.clear();
				}
				// Rows equal to incoming ones are removed before appending, using Map content
				// equality, so a repeated page does not duplicate: existing [A,B] with incoming
				// [B,C] gives [A,B,C].
				mArrayList.removeAll(list);
				mArrayList.addAll(list);
				// The adapter is created and attached on the first non-empty result; later results
				// only push the list through setData.
				if (mListView.getAdapter() == null) {
					if (mAdapter == null) {
						mAdapter = new PlvDesignerAdapter(mArrayList,
								getActivity().getApplicationContext(),
								imageLoader, options);
					} else {
						mAdapter.setData(mArrayList);
					}
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(mArrayList);
				}
				if (isRefresh) {
					mRefreshLayout.refreshFinish(0);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(0);
					isLoadMore = false;
				}
			}
			if (null==list || 0 == list.size()) {
				if (isRefresh) {
					if (mArrayList == null) {
						mArrayList = new ArrayList<Map<String, Object>>();
					}
					mArrayList.clear();
					if (mAdapter != null) {
						mAdapter.setData(mArrayList);
					}
				}
				if (isRefresh) {
					mRefreshLayout.refreshFinish(0);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(0);
					isLoadMore = false;
				}
			}
			break;
		case 39321:
			utils.showToast(getActivity().getApplicationContext(), "网络异常，数据获取失败。");
			break;
		case 39320:
			utils.showToast(getActivity().getApplicationContext(), "数据异常，数据获取失败。");
			break;
		}
		// Runs after every case, so the loading dialog never outlives a response.
		if(pd.isShowing())
			pd.dismiss();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Ends the pull-down indicator at once and clears the flag; no request is made here.
		mRefreshLayout.refreshFinish(0);
		isRefresh = false;
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Ends the load-more indicator at once and clears the flag; no request is made here.
		mRefreshLayout.loadmoreFinish(0);
		isLoadMore = false;
	}

	/**
	 * Renders one row per item map, reading its "name" and the "subList" of price buckets, each
	 * carrying "DL" quantity and "DF" fee.
	 */
	class PlvDesignerAdapter extends MyBaseAdapter {

		public PlvDesignerAdapter(ArrayList<Map<String, Object>> list,
				Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only when no recycled view is passed in; otherwise
			// the holder stored as the tag is reused.
			if (null == layout) {
				layout = inflater.inflate(R.layout.item_month_epower, null);
				holder = new ViewHolder();
				holder.tv_name1=(TextView)layout.findViewById(R.id.tv_name1);
				holder.tv_ljdl=(TextView)layout.findViewById(R.id.tv_ljdl);
				holder.tv_ljdf=(TextView)layout.findViewById(R.id.tv_ljdf);
				holder.tv_ljpj=(TextView)layout.findViewById(R.id.tv_ljpj);
				holder.tv_fsdl=(TextView)layout.findViewById(R.id.tv_fsdl);
				holder.tv_fsdf=(TextView)layout.findViewById(R.id.tv_fsdf);
				holder.tv_fspj=(TextView)layout.findViewById(R.id.tv_fspj);
				holder.tv_psdl=(TextView)layout.findViewById(R.id.tv_psdl);
				holder.tv_psdf=(TextView)layout.findViewById(R.id.tv_psdf);
				holder.tv_pspj=(TextView)layout.findViewById(R.id.tv_pspj);
				holder.tv_gsdl=(TextView)layout.findViewById(R.id.tv_gsdl);
				holder.tv_gsdf=(TextView)layout.findViewById(R.id.tv_gsdf);
				holder.tv_gspj=(TextView)layout.findViewById(R.id.tv_gspj);
				holder.ll_qt1=(LinearLayout)layout.findViewById(R.id.ll_qt1);
				holder.ll_qt2=(LinearLayout)layout.findViewById(R.id.ll_qt2);
				holder.ll_qt3=(LinearLayout)layout.findViewById(R.id.ll_qt3);
				holder.ll_qt4=(LinearLayout)layout.findViewById(R.id.ll_qt4);
				holder.tv_qt1=(TextView)layout.findViewById(R.id.tv_qt1);
				holder.tv_qt2=(TextView)layout.findViewById(R.id.tv_qt2);
				holder.tv_qt3=(TextView)layout.findViewById(R.id.tv_qt3);
				holder.tv_qt4=(TextView)layout.findViewById(R.id.tv_qt4);
				
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder);
			return layout;
		}

		private void initView(int position, ViewHolder holder) {
			holder.tv_name1.setText(getParse().isNull(
					list.get(position).get("name")));
			 ArrayList<Map<String, Object>> fpginfoList=getParse().parseList(list.get(position).get("subList"));
			 // Entries 0, 1 and 2 of subList are read as the peak, flat and valley buckets in that
			 // order; a missing list or one with fewer than three entries shows zeros instead.
			 if(fpginfoList!=null&&fpginfoList.size()>=3){
				 //峰时
				 float fsdl=getParse().parseFloat(fpginfoList.get(0).get("DL"));//电量
				 float fsdf=getParse().parseFloat(fpginfoList.get(0).get("DF"));//电费
				 // Average price is fee divided by quantity, left at zero when quantity is not
				 // positive so no division by zero reaches the screen; e.g. DL 200 and DF 150 give
				 // 0.75.
				 float fspj=0;
				 if(fsdl>0){
					 fspj=fsdf/fsdl;
				 }
				 holder.tv_fsdl.setText(String.valueOf(Parse.getInstance().parseDouble(fsdl, "#.##")));
				 holder.tv_fsdf.setText(String.valueOf(Parse.getInstance().parseDouble(fsdf, "#.##")));
				 holder.tv_fspj.setText(String.valueOf(Parse.getInstance().parseDouble(fspj, "#.###")));
				 
				 float psdl=getParse().parseFloat(fpginfoList.get(1).get("DL"));
				 float psdf=getParse().parseFloat(fpginfoList.get(1).get("DF"));
				 float pspj=0;
				 if(psdl>0){
					 pspj=psdf/psdl;
				 }
				 holder.tv_psdl.setText(String.valueOf(Parse.getInstance().parseDouble(psdl, "#.##")));
				 holder.tv_psdf.setText(String.valueOf(Parse.getInstance().parseDouble(psdf, "#.##")));
				 holder.tv_pspj.setText(String.valueOf(Parse.getInstance().parseDouble(pspj, "#.###")));
				 
				 float gsdl=getParse().parseFloat(fpginfoList.get(2).get("DL"));
				 float gsdf=getParse().parseFloat(fpginfoList.get(2).get("DF"));
				 float gspj=0;
				 if(gsdl>0){
					 gspj=gsdf/gsdl;
				 }
				 holder.tv_gsdl.setText(String.valueOf(Parse.getInstance().parseDouble(gsdl, "#.##")));
				 holder.tv_gsdf.setText(String.valueOf(Parse.getInstance().parseDouble(gsdf, "#.##")));
				 holder.tv_gspj.setText(String.valueOf(Parse.getInstance().parseDouble(gspj, "#.###")));
				 //累计的
				 float ljdl=fsdl+psdl+gsdl;
				 float ljdf=fsdf+psdf+gsdf;
				 // Exactly four entries shows the extra row group; any other count of three or
				 // more hides it and ignores entries past index 2. Both branches set visibility
				 // because row views are recycled and could keep the previous row's state.
				 if(fpginfoList.size()==4){
					 holder.ll_qt1.setVisibility(View.VISIBLE);
					 holder.ll_qt2.setVisibility(View.VISIBLE);
					 holder.ll_qt3.setVisibility(View.VISIBLE);
					 holder.ll_qt4.setVisibility(View.VISIBLE);
					 holder.tv_qt1.setVisibility(View.VISIBLE);
					 holder.tv_qt2.setVisibility(View.VISIBLE);
					 holder.tv_qt3.setVisibility(View.VISIBLE);
					 holder.tv_qt4.setVisibility(View.VISIBLE);
					float qtdl=getParse().parseFloat(fpginfoList.get(3).get("DL"));
					 float qtdf=getParse().parseFloat(fpginfoList.get(3).get("DF"));
					 float qtpj=0;
					 if(qtdl>0){
						 qtpj=qtdf/qtdl;
					 }
					 holder.tv_qt2.setText(String.valueOf(Parse.getInstance().parseDouble(qtdl, "#.##")));
					 holder.tv_qt3.setText(String.valueOf(Parse.getInstance().parseDouble(qtdf, "#.##")));
					 holder.tv_qt4.setText(String.valueOf(Parse.getInstance().parseDouble(qtpj, "#.###")));
					 ljdl+=qtdl;
					 ljdf+=qtdf;
				 }else{
					 holder.ll_qt1.setVisibility(View.GONE);
					 holder.ll_qt2.setVisibility(View.GONE);
					 holder.ll_qt3.setVisibility(View.GONE);
					 holder.ll_qt4.setVisibility(View.GONE);
					 holder.tv_qt1.setVisibility(View.GONE);
					 holder.tv_qt2.setVisibility(View.GONE);
					 holder.tv_qt3.setVisibility(View.GONE);
					 holder.tv_qt4.setVisibility(View.GONE);
				 }
				   
					 // The total average divides the "#.##" results of parseDouble for both totals
					 // rather than the raw float sums, and stays zero when the total quantity is
					 // not positive.
					 double ljpj=0;
					 if(ljdl>0){
						 ljpj=Parse.getInstance().parseDouble(ljdf, "#.##")/Parse.getInstance().parseDouble(ljdl, "#.##");
					 }
					 holder.tv_ljdl.setText(String.valueOf(Parse.getInstance().parseDouble(ljdl, "#.##")));
					 holder.tv_ljdf.setText(String.valueOf(Parse.getInstance().parseDouble(ljdf, "#.##")));
					 holder.tv_ljpj.setText(String.valueOf(Parse.getInstance().parseDouble(ljpj, "#.###")));
			 }else{
				//峰时
				 holder.tv_fsdl.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 // With fewer than three buckets or no list, every quantity, fee and average field
				 // shows parseDouble's rendering of zero.
				 holder.tv_fsdf.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_fspj.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.###")));
				 //平时
				 holder.tv_psdl.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_psdf.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_pspj.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.###")));
				 //谷时
				 holder.tv_gsdl.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_gsdf.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_gspj.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.###")));
				 //累计的
				 holder.tv_ljdl.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_ljdf.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.##")));
				 holder.tv_ljpj.setText(String.valueOf(Parse.getInstance().parseDouble(0, "#.###")));
			 }
		}
		/**
		 * Caches the row's view lookups; stored as the layout tag so getView can skip findViewById
		 * on recycled rows.
		 */
		class ViewHolder {
			TextView tv_name1;
			TextView tv_ljdl;
			TextView tv_ljdf;
			TextView tv_ljpj;
			
			TextView tv_fsdl;
			TextView tv_fsdf;
			TextView tv_fspj;
			
			TextView tv_psdl;
			TextView tv_psdf;
			TextView tv_pspj;
			
			TextView tv_gsdl;
			TextView tv_gsdf;
			TextView tv_gspj;
			
			LinearLayout ll_qt1;
			LinearLayout ll_qt2;
			LinearLayout ll_qt3;
			LinearLayout ll_qt4;
			
			TextView tv_qt1;
			TextView tv_qt2;
			TextView tv_qt3;
			TextView tv_qt4;
			
			
		}
	}

	/**
	 * Only et_serch registers this listener, so the cast holds; returning false lets the EditText
	 * still handle the touch itself, placing the cursor and raising the keyboard.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((EditText) v).setFocusable(true);
		((EditText) v).setFocusableInTouchMode(true);
		return false;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again it drops any search filter and old rows,
		// shows the dialog and fetches the full list, relying on URL already set by getData.
		if(!hidden){
			if(pd.isShowing())
				pd.dismiss();
			pd.setMessage("正在加载数据，请稍后...");
			pd.show();
			mArrayList.clear();
			if (mAdapter != null) {
				mAdapter.setData(mArrayList);
			}
			keyword="";
			getDataThread();
			
		}
		
	}

}
