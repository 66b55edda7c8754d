/*
 * Sends feedback text to the server and then posts a mail copy. A submit posts the text and device
 * id to CAPool/PostCGMessage.aspx. It identifies the user by customid when a user map is present
 * and by a GUID otherwise, and the two cases reply as messages 32770 and 32768. On code "200"
 * either reply toasts success, starts a mail post to CAPool/MailSender.aspx that replies as 1 or
 * 2, then clears the text and finishes; 39319 marks a failed post.
 */
package com.talranix.fragmentactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.thread.PostDataThread;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends MyBaseFragmentActivity {
	// 基础模块
	private ProgressDialog pd;
	private LinearLayout ll_return;
	private TextView tV_submit;
	private Map<String, Object> user;

	// 业务模块
	private EditText eT_content; // 反馈内容

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_return:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		case R.id.tV_submit:
			// 内容为空时不提交
			if (!isfeed()) {
				break;
			}

			// A null or empty user map takes the anonymous branch below.
			if (user != null && user.size() > 0) {
				utils.setKeyBoardGone(getApplicationContext(), eT_content);

				Map<String, String> map = new HashMap<String, String>();
				map.put("userid",
						getParse().isNull(user.get("customid")));
				map.put("dtoken", utils.getDeviceId(getApplicationContext()));
				map.put("message", eT_content.getText().toString());
				new PostDataThread("CAPool/PostCGMessage.aspx", map, handler,
						32770,
						39319).start();
			} else {
				utils.setKeyBoardGone(getApplicationContext(), eT_content);

				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", utils.GetGUID());
				map.put("dtoken", utils.getDeviceId(getApplicationContext()));
				map.put("message", eT_content.getText().toString());
				// The anonymous branch differs only in its userid and in reply code 32768, which
				// selects the anonymous mail subject.
				new PostDataThread("CAPool/PostCGMessage.aspx", map, handler,
						32768,
						39319).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	@Override
	protected boolean isToken() {
		return false;
	}

	@Override
	protected void handlerMessage(Message msg) {
		Map<String, Map<String, Object>> mapXML;

		switch (msg.what) {
		// 邮件发送失败
		case 2:
			// Reached only through a mail post, which is started only after a submission returned
			// code "200".
			eT_content.setText("");
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			break;
		// 邮件发送返回
		case 1:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> lists = Resolve.getInstance()
					.getList(mapXML, "result");
			// The mail reply counts as sent only with code "200" and a non-empty inf list;
			// otherwise a toast shows the server msg or the duplicate-content message.
			if (lists != null && lists.size() > 0) {
				Object valueCode = lists.get(0).get("code");
				if ("200".equals(valueCode)) {
					ArrayList<Map<String, Object>> lists1 = Resolve
							.getInstance().getList(mapXML, "inf");
					if (lists1 != null && lists1.size() > 0) {
						eT_content.setText("");
						finish();
						overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					} else {
						utils.showToast(getApplicationContext(), "反馈失败，提交内容不能重复。");
					}
				} else {
					utils.showToast(
							getApplicationContext(),
							getParse().isNull(
									lists.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "反馈失败，提交内容不能重复。");
			}
			break;
		// 已登录反馈--提交返回
		case 32770:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> registlist = Resolve
					.getInstance().getList(mapXML, "result");
			if (registlist != null && registlist.size() > 0) {
				// code must equal the string "200"; any other value, including a non-string one,
				// falls through to the msg toast.
				if ("200".equals(registlist.get(0).get("code"))) {
					utils.showToast(getApplicationContext(), "反馈成功");
					Map<String, String> map = new HashMap<String, String>();
					map.put("mailto", "support@vendor.example");
					map.put("subject", (String) user.get("name"));
					// msgbody is read before the field is cleared below; clearing first would mail
					// an empty body.
					map.put("msgbody", eT_content.getText().toString());
					new PostDataThread("CAPool/MailSender.aspx", map,
							handler, 1,
							2).start();
					// Clearing and finishing happen right after the mail thread starts, without
					// waiting for its reply.
					eT_content.setText("");
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else {
					utils.showToast(
							getApplicationContext(),
							getParse().isNull(
									registlist.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "反馈失败，提交内容不能重复。");
			}
			break;
		// 未登录反馈--提交返回
		case 32768:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance()
					.getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if ("200".equals(resultList.get(0).get("code"))) {
					utils.showToast(getApplicationContext(), "反馈成功");
					Map<String, String> map = new HashMap<String, String>();
					map.put("mailto", "support@vendor.example");
					// A fixed subject stands in for the name because there is no user map to read.
					map.put("subject", "匿名游客");
					map.put("msgbody", eT_content.getText().toString());
					new PostDataThread("CAPool/MailSender.aspx", map,
							handler, 1,
							2).start();
					eT_content.setText("");
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				} else {
					utils.showToast(
							getApplicationContext(),
							getParse().isNull(
									resultList.get(0).get("msg")));
				}
			} else {
				utils.showToast(getApplicationContext(), "反馈失败，提交内容不能重复。");
			}
			break;
		// 反馈提交失败
		case 39319:
			utils.showToast(getApplicationContext(), "反馈失败，提交内容不能重复。");
			break;
		default:
			break;
		}
		// Runs after every message, including the mail replies.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_yjfg);
		pd = new ProgressDialog(this);
		user = ((MyApplication) getApplication()).getUserInfo();
	}

	@Override
	protected void initView() {
		// 基础模块
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		tV_submit = (TextView) findViewById(R.id.tV_submit);

		// 业务模块
		eT_content = (EditText) findViewById(R.id.eT_content);
	}

	@Override
	protected void setViewData() {

	}

	@Override
	protected void initEvent() {
		ll_return.setOnClickListener(this);
		tV_submit.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}
	
	private boolean isfeed() {
		boolean isfeed = true;
		// Returns false and toasts a prompt when the text is null or empty, and the caller then
		// submits nothing.
		if (eT_content.getText() == null
				|| eT_content.getText().toString().length() == 0) {
			utils.showToast(getApplicationContext(), "请输入反馈内容");
			isfeed = false;
		}
		return isfeed;
	}

}
