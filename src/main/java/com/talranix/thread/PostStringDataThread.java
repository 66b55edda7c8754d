/*
 * Posts a string body to a URI on its own thread through HttpClientUtil and reads the reply as
 * UTF-8 text. Resolve parses that text as JSON or as XML, depending on isReturnJson. The parsed
 * result goes to the handler with the success code. A null entity or a protocol, IO or XML parse
 * error instead sends the failure code with a null obj. Callers construct the thread and call
 * start(), and replies arrive on the handler's own thread.
 */
package com.talranix.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talranix.utils.HttpClientUtil;
import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

public class PostStringDataThread extends Thread {
	private String uri;
	private String content;
	private HttpClientUtil httpClientUtil;
	private Handler handler;
	/**
	 * Message codes for success and failure; -1 suppresses that message.
	 */
	private int msgWhat_OK_SUBMISSION;
	private int msgWhat_SUBMISSION_FAILED;
	/**
	 * True parses the reply as JSON, false as XML.
	 */
	private boolean isReturnJson;
	
	/**
	 * 
	 * @param uri 提交地址 
	 * @param content 提交内容
	 * @param handler Handler
	 * @param msgWhat_OK_SUBMISSION 提交成功message标识
	 * @param msgWhat_SUBMISSION_FAILED 提交失败message标识
	 * @param isReturnJson 是否返回json字符串
	 */
	public PostStringDataThread(String uri, String content, Handler handler,
			int msgWhat_OK_SUBMISSION, int msgWhat_SUBMISSION_FAILED,boolean isReturnJson) {
		super();
		this.uri=uri;
		this.content = content;
		httpClientUtil=HttpClientUtil.getInstance();
		this.handler=handler;
		this.msgWhat_OK_SUBMISSION=msgWhat_OK_SUBMISSION;
		this.msgWhat_SUBMISSION_FAILED=msgWhat_SUBMISSION_FAILED;
		this.isReturnJson=isReturnJson;
	}

	@Override
	public void run() {
		super.run();
		postData(uri,content);
	}

	private void postData(String uri, String content) {
		System.out.println("uri="+uri);
		HttpEntity he;
		try {
			he = httpClientUtil.postStringData(uri, content);
			// A null entity counts as a failed submission.
			if(he==null){
				sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);
			}else{
				 // The body is decoded as UTF-8 whatever the response headers say.
				 String str = EntityUtils.toString(he,HTTP.UTF_8);
				 Log.e("数据提交成功：", str);
				 if(isReturnJson){
					 Object obj=Resolve.getInstance().json(str);
					 sendEmptyMessage(msgWhat_OK_SUBMISSION,obj);
				 }else{
					 // The text is re-encoded with the platform default charset to give the XML
					 // parser a stream.
					 InputStream in = new ByteArrayInputStream(str.getBytes());
					 Map<String, Map<String, Object>> mapXML= Resolve.getInstance().resolveXML(in);
					 sendEmptyMessage(msgWhat_OK_SUBMISSION,mapXML);
				 }
			}
		} catch (ClientProtocolException e) {
			// Each caught error sends the failure code with a null obj, so receivers cannot read
			// data from msg.obj on failure.
			Log.e("ClientProtocolException", "提交请求异常");
			sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);
		} catch (IOException e) {
			Log.e("IOException", "提交时IO流处理异常");
			sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);
		} catch (XmlPullParserException e) {
			Log.e("XmlPullParserException", "提交时解析返回数据异常");
			sendEmptyMessage(msgWhat_SUBMISSION_FAILED,null);
		}
	}
	
	/**
	 * 函数名称 : sendEmptyMessage
	 * 功能描述 :Handler定义数据处理标识
	 * 参数及返回值说明：
	 * @param emptyMessage  发送数据的标识
	 * @param obj 携带数据的Object
	 */
	private void sendEmptyMessage(int emptyMessage,Object obj){
		// Nothing is sent when the code is -1 or no handler was given. For example, a caller
		// passing -1 as the failure code only ever hears about success.
		if(emptyMessage != -1 && (handler != null)){
			 // obtainMessage takes a pooled Message already targeted at this handler.
			 Message msg = handler.obtainMessage();//新建一个消息对象  
			 msg.what =emptyMessage;  
			 msg.obj=obj;
			 handler.sendMessage(msg);
		}
	}
}
