/*
 * Drives a registration form: it loads the option lists for the three spinners, checks every
 * field, then runs a chain of network calls. The chain uploads the chosen certificate photo,
 * registers the account, and fills in the profile. getData requests the option data, and
 * handlerMessage turns each reply into spinner adapters. A tap on register starts the chain, and
 * each reply's what code, matched in handlerMessage, decides the next request. State passes
 * between the steps through fields such as lockId, licenseId and the image view's tag, and through
 * the static MyApplication.fileUri for camera shots.
 */
package com.talranix.fragmentactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnClickListenerDialog;
import com.talranix.dialog.AddImageDialog;
import com.talranix.dialog.ShowBuilderDialog;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.PostDataThread;
import com.talranix.thread.PostFileThread;
import com.talranix.time.JudgeDate;
import com.talranix.time.ScreenInfo;
import com.talranix.time.WheelMain;
import com.talranix.utils.Resolve;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the form's views, the OnClickListenerDialog implementation,
 * and the host of the image-source dialog and the two date pickers.
 */
public class RegisteredActivity extends MyBaseFragmentActivity implements
		OnClickListenerDialog {
	private LinearLayout ll_return;
	private TextView tV_register;
	private EditText eT_id;
	private EditText eT_psw;
	private EditText eT_surepsw;
	private EditText eT_phoneno;
	private EditText eT_name;
	private Spinner sp_sex;
	private String selectedSex;
	private EditText eT_qq;
	private EditText eT_wechat;
	private EditText eT_zjh;
	private Spinner sp_working;
	private String selectedWorking;// 选择的工种
	private Spinner sp_worktype;
	private String selectedWorkType;// 选择的从业资格
	private TextView tv_cldata;
	private EditText eT_yxdata;
	private TextView tv_newdata;
	private EditText eT_fadw;
	private ImageView iV_addimg;

	/**
	 * Matches the pattern that the date pickers check with JudgeDate.isDate before parsing
	 * existing text in tv_cldata or tv_newdata.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private WheelMain wheelMain;
	private ShowBuilderDialog dialog;
	/**
	 * Passed as the maxImg extra to the album picker. onActivityResult only ever reads the first
	 * selected photo, so one image is all this screen uses.
	 */
	private final int maxImg = 1;
	/**
	 * Progress dialog that stays open across chained requests: handlerMessage dismisses it at its
	 * end unless a case returns early after starting the next request.
	 */
	private ProgressDialog pd;
	/**
	 * Screen width in pixels, used as the width of the bottom image-source dialog.
	 */
	private int width;

	/**
	 * Display tags for the working spinner. Listworkingno holds matching sid/tag maps at the same
	 * indexes, so a selected tag can be turned back into its sid.
	 */
	private List<String> Listworking;
	private List<Map<String, Object>> Listworkingno;
	private Map<String, Object> workingListStr;
	private List<String> Listworktype;
	private List<Map<String, Object>> Listworktypeno;
	private Map<String, Object> worktypeListStr;
	private List<String> Listsex;
	private List<Map<String, Object>> Listsexno;
	private ArrayAdapter<String> adapter; // 工种适配器
	private ArrayAdapter<String> adapter1;// 从业资格适配器
	private ArrayAdapter<String> adapter2;// 性别别适配器
	private Map<String, Object> sexListSre;// 性别
	/**
	 * The three ids are resolved from the selected tags only in the 32770 case, just before the
	 * profile update is sent.
	 */
	private String selectedWorkingId;// 选择的工种id
	private String selectedWorkTypeId; // 选择的从业资格id
	private String selectedSexId;// 选择的性别id
	/**
	 * Server-side path of the uploaded image. It is read from the 16385 reply and only checked for
	 * non-emptiness before registering.
	 */
	private String imagePath;// 图片路径
	/**
	 * lockId is the reply's AppLockID and licenseId is its text field, both from the 16384 reply.
	 * Both are sent with the file upload, and lockId is also sent as the registration sid.
	 */
	private String lockId;
	private String licenseId;

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	@Override
	protected boolean isToken() {
		return false;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user_zc);
		// Display.getWidth is deprecated, but it still returns the pixel width that showDialog
		// uses for the dialog.
		width = getWindowManager().getDefaultDisplay().getWidth();
		pd = new ProgressDialog(this);
	}

	@Override
	protected void initView() {
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		tV_register = (TextView) findViewById(R.id.tV_register);
		iV_addimg = (ImageView) findViewById(R.id.iV_addimg);
		eT_id = (EditText) findViewById(R.id.eT_id);
		eT_psw = (EditText) findViewById(R.id.eT_psw);
		eT_surepsw = (EditText) findViewById(R.id.eT_surepsw);
		eT_phoneno = (EditText) findViewById(R.id.eT_phoneno);
		eT_name = (EditText) findViewById(R.id.eT_name);
		sp_sex = (Spinner) findViewById(R.id.sp_sex);
		eT_qq = (EditText) findViewById(R.id.eT_qq);
		eT_wechat = (EditText) findViewById(R.id.eT_wechat);
		eT_zjh = (EditText) findViewById(R.id.eT_zjh);
		sp_working = (Spinner) findViewById(R.id.sp_working);
		sp_worktype = (Spinner) findViewById(R.id.sp_worktype);
		tv_cldata = (TextView) findViewById(R.id.tv_cldata);
		eT_yxdata = (EditText) findViewById(R.id.eT_yxdata);
		tv_newdata = (TextView) findViewById(R.id.tv_newdata);

		eT_fadw = (EditText) findViewById(R.id.eT_fadw);
	}

	@Override
	protected void setViewData() {
	}

	/**
	 * The five clickable views share this activity as listener, and onClick tells them apart by
	 * view id.
	 */
	@Override
	protected void initEvent() {
		ll_return.setOnClickListener(this);
		tV_register.setOnClickListener(this);
		iV_addimg.setOnClickListener(this);
		tv_cldata.setOnClickListener(this);
		tv_newdata.setOnClickListener(this);
	}

	/**
	 * Fetches the option data once. A reply with what 32768 fills the spinners, and 39321 or 39320
	 * only show the network or data error toasts.
	 */
	@Override
	protected void getData() {
		String url = "xml/version.xml";
		new GetDataThread(getApplicationContext(), url, handler,
				32768, 39321,
				39320).start();
	}

	/**
	 * Single dispatcher for every thread reply. Each case parses msg.obj as the XML map produced
	 * by the threads, reads the first "result" row's code, and treats "200" as success. Success
	 * cases start the next request in the chain. Failures show the server's msg or a fixed toast.
	 */
	@Override
	protected void handlerMessage(android.os.Message msg) {
		Map<String, Map<String, Object>> mapXML = null;
		ArrayList<Map<String, Object>> resultList = null;
		ArrayList<Map<String, Object>> itemList = null;
		ArrayList<Map<String, Object>> userinfList = null;
		switch (msg.what) {
		// Registration reply. With code 200 and a userinf row, the profile fields are posted using
		// that row's token. A non-200 code shows msg and breaks.
		case 32770:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals(
						"200")) {
					userinfList = Resolve.getInstance().getList(mapXML,
							"userinf");
					if (userinfList != null && userinfList.size() > 0) {
						Map<String, String> cuserMap = new HashMap<String, String>();
						cuserMap.put("cuserName", eT_id.getText().toString());
						cuserMap.put("cuserPWD", eT_psw.getText().toString());
						// 完善客户资料
						Map<String, String> info = new HashMap<String, String>();
						// Keys are the server's field names; every value is the raw text of a form
						// view except the three ids resolved from the spinner selections below.
						info.put("field_11", eT_psw.getText().toString());
						info.put("field_12", eT_name.getText().toString());
						// Each loop scans every entry without breaking, so if two options share a
						// tag the last one's sid wins. If nothing matches, the id keeps its
						// earlier value.
						for (int i = 0; i < Listsexno.size(); i++) {
							if (selectedSex
									.equals(getParse().isNull(Listsexno.get(i)
											.get("tag")))) {
								selectedSexId = getParse().isNull(
										Listsexno.get(i).get("sid"));
							}
						}
						info.put("field_6", selectedSexId);
						info.put("field_16", eT_qq.getText().toString());
						info.put("field_15", eT_wechat.getText().toString());
						info.put("field_14", eT_phoneno.getText().toString());
						info.put("field_23", eT_zjh.getText().toString());

						for (int i = 0; i < Listworktypeno.size(); i++) {
							if (selectedWorkType.equals(getParse().isNull(
									Listworktypeno.get(i).get("tag")))) {
								selectedWorkTypeId = getParse().isNull(
										Listworktypeno.get(i).get("sid"));
							}
						}
						info.put("field_32", selectedWorkTypeId);
						for (int i = 0; i < Listworkingno.size(); i++) {
							if (selectedWorking.equals(getParse().isNull(
									Listworkingno.get(i).get("tag")))) {
								selectedWorkingId = getParse().isNull(
										Listworkingno.get(i).get("sid"));
							}
						}
						info.put("field_8", selectedWorkingId);
						info.put("field_31", tv_cldata.getText().toString());
						info.put("field_21", eT_yxdata.getText().toString());
						info.put("field_10", tv_newdata.getText().toString());
						info.put("field_30", eT_fadw.getText().toString());
						// Starts the last request. Its reply arrives as 4369, and a failure
						// arrives as 39319.
						PostDataThread post = new PostDataThread(
								"CAPool/UpdClienter.aspx?token="
										+ getParse().isNull(
												userinfList.get(0).get("token")),
								info, handler, 4369,
								39319);
						post.start();
						// Returning here skips the dismissal at the end, so the progress dialog
						// stays up until the 4369 reply.
						return;
					}
				} else {
					utils.showToast(getApplicationContext(),
							getParse().isNull(resultList.get(0).get("msg")));
					break;
				}
			}
			// no break: continues into the list parsing of the next case
		case 32768:
			// Option data reply. Each item is matched by its title and builds one spinner:
			// "opcategory" builds sp_working, "workcate" builds sp_worktype, and "SexStatus"
			// builds sp_sex.
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if ("200".equals(getParse().isNull(
						resultList.get(0).get("code")))) {
					itemList = Resolve.getInstance().getList(mapXML, "item");
					if (itemList != null && itemList.size() > 0) {
						for (int i = 0; i < itemList.size(); i++) {
							// Each item's text is parsed as a map whose ListObjs entry is the list
							// of option rows, each with a sid and a tag.
							if ("opcategory".equals(getParse().isNull(
									itemList.get(i).get("title")))) {
								Map<String, Object> workingMap = getParse()
										.parseMap(itemList.get(i).get("text"));
								ArrayList<Map<String, Object>> list = getParse()
										.parseList(workingMap.get("ListObjs"));

								// The lists are rebuilt from scratch on each reply, so a second
								// reply replaces the options and does not append to them.
								Listworking = new ArrayList<String>();
								Listworkingno = new ArrayList<Map<String, Object>>();
								for (int j = 0; j < list.size(); j++) {
									workingListStr = new HashMap<String, Object>();
									String sid = getParse().isNull(
											list.get(j).get("sid"));
									String tag = getParse().isNull(
											list.get(j).get("tag"));
									workingListStr.put("sid", sid);
									workingListStr.put("tag", tag);
									Listworking.add(tag);
									Listworkingno.add(workingListStr);
								}
								// The adapter shows the tag strings, and a spinner's position
								// indexes the same row in Listworkingno.
								adapter = new ArrayAdapter<String>(this,
										android.R.layout.simple_spinner_item,
										Listworking);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								sp_working.setAdapter(adapter);
								sp_working.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									// 什么时候触发事件的
									// 当我们的列表选项的组建中的内容发生变化的时候触发的事件
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Stores the tag, not the sid. The sid is looked up by tag
										// only when the profile is sent. Setting the adapter
										// normally fires this for position 0, so a default is
										// selected.
										selectedWorking = adapter
												.getItem(position);
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
							}
							if ("workcate".equals(getParse().isNull(
									itemList.get(i).get("title")))) {
								Map<String, Object> worktypeMap = getParse()
										.parseMap(itemList.get(i).get("text"));
								ArrayList<Map<String, Object>> list = getParse()
										.parseList(worktypeMap.get("ListObjs"));

								// Same build as the working list, but for the qualification
								// spinner. Listworktypeno keeps the index-aligned sid/tag maps.
								Listworktype = new ArrayList<String>();
								Listworktypeno = new ArrayList<Map<String, Object>>();
								for (int j = 0; j < list.size(); j++) {
									worktypeListStr = new HashMap<String, Object>();
									String sid = getParse().isNull(
											list.get(j).get("sid"));
									String tag = getParse().isNull(
											list.get(j).get("tag"));
									worktypeListStr.put("sid", sid);
									worktypeListStr.put("tag", tag);
									Listworktypeno.add(worktypeListStr);
									Listworktype.add(tag);
								}
								adapter1 = new ArrayAdapter<String>(this,
										android.R.layout.simple_spinner_item,
										Listworktype);
								adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								sp_worktype.setAdapter(adapter1);
								sp_worktype
										.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											// 什么时候触发事件的
											// 当我们的列表选项的组建中的内容发生变化的时候触发的事件
											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												selectedWorkType = adapter1
														.getItem(position);
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {
											}
										});
							}
							if ("SexStatus".equals(getParse().isNull(
									itemList.get(i).get("title")))) { // 性别
								Map<String, Object> sexMap = getParse()
										.parseMap(itemList.get(i).get("text"));
								ArrayList<Map<String, Object>> list = getParse()
										.parseList(sexMap.get("ListObjs"));

								// Same build for the sex spinner. The tag is matched back to its
								// sid in the 32770 case.
								Listsex = new ArrayList<String>();
								Listsexno = new ArrayList<Map<String, Object>>();
								for (int j = 0; j < list.size(); j++) {
									sexListSre = new HashMap<String, Object>();
									String sid = getParse().isNull(
											list.get(j).get("sid"));
									String tag = getParse().isNull(
											list.get(j).get("tag"));
									sexListSre.put("sid", sid);
									sexListSre.put("tag", tag);
									Listsexno.add(sexListSre);
									Listsex.add(tag);
								}
								adapter2 = new ArrayAdapter<String>(this,
										android.R.layout.simple_spinner_item,
										Listsex);
								adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								sp_sex.setAdapter(adapter2);
								sp_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									// 什么时候触发事件的
									// 当我们的列表选项的组建中的内容发生变化的时候触发的事件
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										selectedSex = adapter2
												.getItem(position);
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> parent) {
									}
								});
							}
						}
					} else {
						// Reached when the reply has code 200 but no item rows.
						utils.showToast(getApplicationContext(),
								getParse().isNull(resultList.get(0).get("msg")));
					}
				}
			}
			break;
		// Reply to the upload-ticket request started by the register button. It must give both
		// AppLockID and text before the image upload can start.
		case 16384:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if ("200".equals(resultList.get(0).get(
						"code"))) {
					lockId = getParse().isNull(
							resultList.get(0).get("AppLockID"));
					licenseId = getParse().isNull(
							resultList.get(0).get("text"));
					// isNull turns a missing value into an empty string, so either value missing
					// counts as a failed image upload.
					if ((lockId.equals("")) || (licenseId.equals(""))) {
						utils.showToast(getApplicationContext(), "图片上传失败");
					} else {
						// The image view's tag holds the local image: a File after a camera shot,
						// or a path string after an album pick. isNull turns it into the path
						// string that is uploaded.
						ArrayList<String> imgPathList = new ArrayList<String>();
						imgPathList.add(getParse()
								.isNull(iV_addimg.getTag()));
						Map<String, String> map = new HashMap<String, String>();
						map.put("AppLockID", lockId);
						map.put("LicenseID", licenseId);
						// Uploads the single image as image/jpeg. A success reply arrives as
						// 16385, and a failure as 16387.
						PostFileThread post = new PostFileThread(
								"AFU2012/PostFilesTS.aspx?LicenseID="
										+ licenseId,
								map,
								imgPathList,
								16385,
								16387,
								-1,
								"image/jpeg",
								handler);
						post.start();
						// Keeps the progress dialog open while the upload runs.
						return;
					}
				} else {
					utils.showToast(getApplicationContext(),
							getParse().isNull(resultList.get(0).get("msg")));
				}
			}
			break;
		// Upload reply. Its first item's SFilePath must be non-empty before the account is
		// registered.
		case 16385:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if ("200".equals(getParse().isNull(
						resultList.get(0).get("code")))) {
					itemList = Resolve.getInstance().getList(mapXML, "item");
					if (itemList != null && itemList.size() > 0) {
						// If the first item has no SFilePath, no registration is sent and no toast
						// is shown. The case then breaks and only dismisses the progress dialog.
						imagePath = getParse().isNull(
								itemList.get(0).get("SFilePath"));
						if (!(imagePath.equals(""))) {
							try {
								// Hides the soft keyboard for these five inputs before the
								// registration request goes out.
								utils.setKeyBoardGone(getApplicationContext(),
										eT_id, eT_psw, eT_surepsw, eT_phoneno,
										eT_name);
								// Registration payload: sid is the lock id from the 16384 reply,
								// and dwc is the device id. tjh is always sent empty. The whole
								// JSON object goes in the "data" form field.
								JSONObject jo = new JSONObject();
								jo.put("sid", lockId);
								jo.put("uid", eT_id.getText().toString());
								jo.put("pwd", eT_psw.getText().toString());
								jo.put("dwc",
										utils.getDeviceId(getApplicationContext()));
								jo.put("tjh", "");
								jo.put("mbp", eT_phoneno.getText().toString());
								jo.put("tfn", eT_name.getText().toString());
								Map<String, String> map = new HashMap<String, String>();
								map.put("data", jo.toString());
								// Success comes back as 32770, where the profile update is
								// chained, and failure as 39319. No return follows, so the dialog
								// is dismissed at the end of this call while the request is still
								// running.
								PostDataThread post = new PostDataThread(
										"CAPool/ClientRegister.aspx", map,
										handler, 32770,
										39319);
								post.start();
							} catch (JSONException e) {
								utils.showToast(getApplicationContext(),
										"注册失败，请重试...");
								pd.dismiss();
							}
						}
					}
				} else {
					utils.showToast(getApplicationContext(),
							getParse().isNull(resultList.get(0).get("msg")));
				}
			} else {
				// Shown when the upload reply has no result rows.
				utils.showToast(getApplicationContext(), "批量上传图片失败!");
			}
			break;
		// Profile-update reply. On code 200 the screen closes with the same slide-out used by the
		// return button. Other codes change nothing apart from dismissing the dialog.
		case 4369:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if ("200".equals(getParse().isNull(
						resultList.get(0).get("code")))) {
					utils.showToast(getApplicationContext(), "注册成功");
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}

			break;
		// The remaining cases are the failure codes passed to the threads above. Each one only
		// shows a toast.
		case 16387:
			utils.showToast(getApplicationContext(), "图片上传失败");
			break;
		case 39319:
			utils.showToast(getApplicationContext(), "抱歉，注册失败");
			break;
		case 39321:
			utils.showToast(getApplicationContext(), "抱歉，网络异常");
			break;
		case 39320:
			utils.showToast(getApplicationContext(), "抱歉，数据异常");
			break;

		default:
			break;
		}
		// Common exit for every case that breaks, so any reply that does not chain a new request
		// ends the progress dialog.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.iV_addimg:
			// The image-source dialog opens only after the scale animation ends. That way the
			// animation plays fully before the dialog covers the view.
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.my_scale_10_8);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					iV_addimg.clearAnimation();
					// Request code 4 is for the camera and 5 is for the album. onActivityResult
					// uses the same codes to tell the results apart. No previous selection is
					// passed.
					showDialog(4,
							5, null);
				}
			});
			iV_addimg.startAnimation(animation);
			break;
		case R.id.tV_register:
			// isRegistered shows a toast for the first failing field and returns false, so no
			// request is made.
			if (isRegistered()) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// Any dialog still showing is dismissed first, then reshown as non-cancelable so a
				// back press cannot dismiss it mid-chain.
				pd.setMessage("提交图片中...");
				pd.setCancelable(false);
				pd.show();
				// 首先上传图片
				new GetDataThread(getApplicationContext(),
						"AFU2012/PostFilesTS.aspx?"
								+ "DeviceToken="
								+ utils.getDeviceId(getApplicationContext())
								+ "&AppName=" + "clienter",
						handler, 16384,
						39321,
						39320, false).start();
			}
			break;
		// Opens a wheel date-time picker seeded from the field's current text. Confirming writes
		// the picker's time back into tv_cldata.
		case R.id.tv_cldata:
			LayoutInflater inflaterDl = LayoutInflater.from(mContext);
			View timepickerview = inflaterDl.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(
					RegisteredActivity.this);
			wheelMain = new WheelMain(timepickerview, true);
			wheelMain.screenheight = screenInfo.getHeight();
			// Text that does not match the pattern, such as an empty field, leaves the calendar at
			// the current time. A parse failure after a match only logs the error.
			String time = "";
			if (tv_cldata.getText() != null) {
				time = tv_cldata.getText().toString();
			}
			Calendar calendar = Calendar.getInstance();
			if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm:ss")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based: January gives 0. The value is passed to the picker
			// unchanged.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);

			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(mContext).setView(timepickerview)
					.setTitle("选择时间")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// wheelMain is a field that the other date picker also reassigns. This
							// callback reads whichever picker was created last.
							tv_cldata.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", null).show();
			break;
		// Same picker flow as tv_cldata, but it writes its result into tv_newdata.
		case R.id.tv_newdata:
			LayoutInflater inflaterDl1 = LayoutInflater.from(mContext);
			View timepickerview1 = inflaterDl1
					.inflate(R.layout.timepicker, null);
			ScreenInfo screenInfo1 = new ScreenInfo(
					RegisteredActivity.this);
			wheelMain = new WheelMain(timepickerview1, true);
			wheelMain.screenheight = screenInfo1.getHeight();
			String time1 = "";
			if (tv_newdata.getText() != null) {
				time1 = tv_newdata.getText().toString();
			}
			Calendar calendar1 = Calendar.getInstance();
			if (JudgeDate.isDate(time1, "yyyy-MM-dd HH:mm:ss")) {
				try {
					calendar1.setTime(dateFormat.parse(time1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			int year1 = calendar1.get(Calendar.YEAR);
			int month1 = calendar1.get(Calendar.MONTH);
			int day1 = calendar1.get(Calendar.DATE);
			int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
			int min1 = calendar1.get(Calendar.MINUTE);

			wheelMain.initDateTimePicker(year1, month1, day1, hour1, min1);
			new AlertDialog.Builder(mContext).setView(timepickerview1)
					.setTitle("选择时间")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_newdata.setText(wheelMain.getTime());
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the bottom-anchored image-source dialog at full screen width. The two request codes
	 * are handed to the listener so that the camera and the album each return under their own
	 * code.
	 */
	private void showDialog(int requestCodeXiangJi, int requestCodeXiangCe,
			ArrayList<Map<String, Object>> photoList) {
		AddImageDialog dialog = new AddImageDialog(RegisteredActivity.this,
				R.style.Theme_dialog, width, RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.setCancelable(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setOnDialogClickListener(new MyOnDialogClickListener(
				requestCodeXiangJi, requestCodeXiangCe, photoList));
		dialog.show();
	}

	/**
	 * Keeps the request codes and the preselected photos for one dialog instance and starts the
	 * album or camera flow for the chosen option.
	 */
	class MyOnDialogClickListener implements AddImageDialog.OnDialogClickListener {
		private int requestCodeXiangJi;
		private int requestCodeXiangCe;
		private ArrayList<Map<String, Object>> photoList;

		public MyOnDialogClickListener(int requestCodeXiangJi,
				int requestCodeXiangCe,
				ArrayList<Map<String, Object>> photoList) {
			this.requestCodeXiangJi = requestCodeXiangJi;
			this.requestCodeXiangCe = requestCodeXiangCe;
			this.photoList = photoList;
		}

		@Override
		public void dialogClick(Dialog dialog, View v) {
			switch (v.getId()) {
			// The album picker receives the current selection and the one-image limit. Its result
			// returns under requestCodeXiangCe and is read from the selectedList extra.
			case R.id.tv_in_the_to_xiangce:
				dialog.dismiss();
				Intent in = new Intent(getApplicationContext(),
						AddImgFragmentActivity01.class);
				in.putExtra("selectedList", photoList);
				in.putExtra("maxImg", maxImg);
				startActivityForResult(in, requestCodeXiangCe);
				overridePendingTransition(R.anim.up_in, R.anim.down_out);
				break;
			// Camera path: startXiangJi prepares the output file before launching the capture.
			case R.id.tv_in_the_to_xiangji:
				dialog.dismiss();
				startXiangJi(requestCodeXiangJi);
				break;
			case R.id.tv_cancel:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates the TALRANIX_images folder on external storage if needed. The shot's file path is
	 * named by the current time in milliseconds and stored in the static MyApplication.fileUri,
	 * where onActivityResult reads it back.
	 */
	private void startXiangJi(int requestCode) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			MyApplication.fileUri = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/TALRANIX_images");
			if (!MyApplication.fileUri.exists()) {
				MyApplication.fileUri.mkdirs();
			}
			// The folder path is replaced by the file path, e.g. TALRANIX_images/<millis>.jpeg, so
			// fileUri refers to the photo from here on.
			MyApplication.fileUri = new File(MyApplication.fileUri.getPath()
					+ "/" + System.currentTimeMillis() + ".jpeg");
			Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file, so the result intent carries no image
			// data.
			in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MyApplication.fileUri));
			startActivityForResult(in, requestCode);
		} else {
			utils.showToast(getApplicationContext(), "该设备不支持");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result, code 4. The file is decoded at 1/16 scale (inSampleSize 16) only to
		// confirm it holds a readable image.
		if ((requestCode == 4)
				&& (resultCode == RESULT_OK) && (MyApplication.fileUri != null)) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inSampleSize = 16;
			Bitmap bm = BitmapFactory.decodeFile(
					MyApplication.fileUri.getPath(), op);
			if (bm != null) {
				if (iV_addimg != null) {
					// The tag is the File itself. Its string form is the path, which isNull and
					// the later upload both use.
					iV_addimg.setTag(MyApplication.fileUri);
					imageLoader.displayImage("file://"
							+ getParse().isNull(iV_addimg.getTag()), iV_addimg,
							options);
				}
			} else {
				// An unreadable camera file leaves the previous image in place.
				return;
			}
		}
		// Album result, code 5. Only the first photo's imagePath is kept, matching the one-image
		// limit.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				ArrayList<Map<String, Object>> photoList = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("selectedList");
				if (photoList != null && photoList.size() > 0) {
					if (iV_addimg != null) {
						iV_addimg.setTag(getParse().isNull(
								photoList.get(0).get("imagePath")));
						imageLoader.displayImage("file://"
								+ getParse().isNull(iV_addimg.getTag()),
								iV_addimg, options);
					}
				}
			}
		}
	}

	@Override
	public void determine() {

	}

	@Override
	public void cancel() {

	}

	// 健壮性验证
	protected boolean isRegistered() {
		// Fields are checked in form order, and only the first failure's toast is shown. The
		// method returns true only when every field is filled, the passwords match, the password
		// length is in range, the phone has 11 characters, and an image is chosen.
		boolean result = false;
		// 判断是否为空
		if (eT_id.getText() != null && eT_id.getText().toString().length() != 0) {
			if (eT_psw.getText() != null
					&& eT_psw.getText().toString().length() != 0) {
				if (eT_surepsw.getText() != null
						&& eT_surepsw.getText().toString().length() != 0) {
					if (!(eT_psw.getText().toString().equals(eT_surepsw
							.getText().toString()))) {
						utils.showToast(getApplicationContext(),
								"两次输入的密码不一致，请重新输入");
					} else {
						// The two passwords are known to be equal here, so the checks on eT_psw
						// and eT_surepsw cover one string. "abc12" has 5 characters and fails,
						// while "abc123" passes.
						if (!(eT_psw.getText().toString().length() >= 6 && eT_surepsw
								.getText().toString().length() <= 20)) {
							utils.showToast(getApplicationContext(),
									"请输入长度在6~20位的密码");
						} else {
							if (eT_name.getText() != null
									&& eT_name.getText().toString().length() != 0) {
								if (eT_phoneno.getText() != null
										&& eT_phoneno.getText().toString()
												.length() != 0) {
									// Only the length is checked, so any 11 characters pass.
									if (eT_phoneno.getText().toString()
											.length() != 11) {
										utils.showToast(
												getApplicationContext(),
												"请输入11位的手机号码");
									} else {
										if (eT_qq.getText() != null
												&& eT_qq.getText().toString()
														.length() != 0) {
											if (eT_wechat.getText() != null
													&& eT_wechat.getText()
															.toString()
															.length() != 0) {
												if (eT_zjh.getText() != null
														&& eT_zjh.getText()
																.toString()
																.length() != 0) {
													if (tv_cldata.getText() != null
															&& tv_cldata
																	.getText()
																	.toString()
																	.length() != 0) {
														if (eT_yxdata
																.getText() != null
																&& eT_yxdata
																		.getText()
																		.toString()
																		.length() != 0) {
															if (tv_newdata
																	.getText() != null
																	&& tv_newdata
																			.getText()
																			.toString()
																			.length() != 0) {
																if (eT_fadw
																		.getText() != null
																		&& eT_fadw
																				.getText()
																				.toString()
																				.length() != 0) {
																	// An image view with no tag gives an empty string
																	// through isNull, which means no certificate photo
																	// was chosen.
																	if (getParse()
																			.isNull(iV_addimg
																					.getTag())
																			.equals("")) {
																		utils.showToast(
																				getApplicationContext(),
																				"请选择高压电工证");
																	} else {
																		result = true;
																	}
																} else {
																	utils.showToast(
																			getApplicationContext(),
																			"请输入发证单位");
																}
															} else {
																utils.showToast(
																		getApplicationContext(),
																		"请选择最新复审日期");
															}
														} else {
															utils.showToast(
																	getApplicationContext(),
																	"请输入有效期限");
														}
													} else {
														utils.showToast(
																getApplicationContext(),
																"请选择初领日期");
													}
												} else {
													utils.showToast(
															getApplicationContext(),
															"请输入证件号");
												}
											} else {
												utils.showToast(
														getApplicationContext(),
														"请输入联系人微信号");
											}
										} else {
											utils.showToast(
													getApplicationContext(),
													"请输入联系人QQ号");
										}
									}
								} else {
									utils.showToast(getApplicationContext(),
											"请输入联系人手机号码");
								}
							} else {
								utils.showToast(getApplicationContext(),
										"请输入联系人姓名");
							}
						}
					}
				} else {
					utils.showToast(getApplicationContext(), "请确认密码");
				}
			} else {
				utils.showToast(getApplicationContext(), "请输入密码");
			}
		} else {
			utils.showToast(getApplicationContext(), "请输入账号");
		}
		return result;
	}

	/**
	 * The back key closes the screen with the same slide-out transition as the return button. It
	 * consumes the event so the default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
