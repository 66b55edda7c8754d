/*
 * Builds share images and sends links with a thumbnail to WeChat or QQ, as an abstract base for
 * screens. getLogo makes a small JPEG from an image-loader cache entry, or falls back to a cached
 * copy of the launcher icon. getImagePath saves the window's decor view as a JPEG. showShareDialog
 * checks the file, stores a WeChat handle in the api field and shows a bottom dialog whose buttons
 * route through ShareDialogOnclick to sendWXPathImage or sendQQShare. The Tencent instance is made
 * on the first QQ share, and onActivityResult forwards results to it.
 */
package com.talranix.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talranix.application.MyApplication;
import com.talranix.utils.MyUtils;
import com.talranix.wx.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.xclcharts.chart.R;

public abstract class BaseShareFragmentActivity extends MyBaseFragmentActivity {
	/**
	 * Set by showShareDialog and read by the friends branch of ShareDialogOnclick, so it is null
	 * until a dialog has been shown.
	 */
	private IWXAPI api;
	/**
	 * Created on the first sendQQShare and reused afterwards; while null, onActivityResult
	 * forwards nothing.
	 */
	private Tencent mTencent;
	
	/**
	 * Tries the cached image for imageUri, decoded with reduceBitmap options for a 150 by 150
	 * target and saved through utils.saveBitmap; a null at any step drops to the fallback. Returns
	 * null only when the fallback cannot produce a file.
	 */
	protected File getLogo(String imageUri){
		File logoFile = null;
		if(imageUri!=null){//直接在logo的缓存窗口里面压缩
			File imageFile = imageLoader.getDiscCache().get(imageUri);//获取缓存图片
			if(imageFile!=null){
				BitmapFactory.Options op = utils.reduceBitmap(150, 150, imageFile.getPath());
				if(op!=null){
					Bitmap bm = BitmapFactory.decodeFile(imageFile.getPath(), op);
					if(bm!=null){
						String bmFilePath = utils.saveBitmap(getApplicationContext(), bm);
						if(bmFilePath!=null){
							logoFile = new File(bmFilePath);
							// The bitmap is only needed to write the saved file, so it is released
							// once the path exists.
							bm.recycle();
							return logoFile;
						}
					}
				}
			}
		}
		
		// 回退到缓存的应用图标
		logoFile = utils.getCache(getApplicationContext(), "logo", "logo", true);
		// Decoding only tests whether the cache file already holds an image; if it does, the
		// bitmap is released and the existing file is returned unchanged.
		Bitmap logoBitmap = BitmapFactory.decodeFile(logoFile.getPath());
		if(logoBitmap!=null){
			logoBitmap.recycle();
		}else{
			// Otherwise the launcher icon is written into the cache file as JPEG at quality 90, so
			// later calls find it there.
			logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			if(logoBitmap!=null){
				try {
					FileOutputStream fos = new FileOutputStream(logoFile);
					logoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
					fos.close();
					logoBitmap.recycle();
				} catch (FileNotFoundException e) {
					// A failed write returns null rather than a path to an empty or partial file.
					logoFile = null;
				} catch (IOException e) {
					logoFile = null;
				}
			}else{
				logoFile = null;
			}
		}
		return logoFile;
	}
	/**
	 * Files go into an "image" folder in the external cache when storage is mounted, else in the
	 * internal cache. The name is the MD5 of the current milliseconds plus ".jpeg", so two
	 * captures in the same millisecond share one file and the second overwrites it.
	 */
	protected File getImagePath(){
		    /* 截取当前屏幕 */
	        WindowManager windowManager = getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        int w = display.getWidth();
	        int h = display.getHeight();
	        Bitmap Bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
	        View decorview = getWindow().getDecorView();
	        decorview.setDrawingCacheEnabled(true);
	        // The blank bitmap from the line above is replaced, so the drawing cache is what gets
	        // saved.
	        Bmp = decorview.getDrawingCache();
	        File f = null;
	        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	        	f = new File(getExternalCacheDir().getPath()+"/image");
	        }else{
	        	f = new File(getCacheDir().getPath()+"/image");
	        }
	        if(!f.exists()){
	        	f.mkdirs();
	        }
	        File file = null;
            try {
            	String fpath = f.getPath()+"/"+MyUtils.getInstance().MD5(String.valueOf(System.currentTimeMillis()))+".jpeg";
            	file = new File(fpath);
            	if(!file.exists()){
            		file.createNewFile();
            	}
				FileOutputStream fos = new FileOutputStream(file);
				if(fos != null){
						Bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.flush();
						fos.close();
				}
				// Recycling and destroying the cache come after compression; any exception,
				// including a null drawing cache, makes the method return null.
				if(Bmp != null){
					if(decorview!=null){
						Bmp.recycle();
						decorview.destroyDrawingCache();
					}
				}
			} catch (Exception e) {
				Log.e("保存截图异常", "保存截图异常");
				file = null;
			}
            return file;
	}
	/**
	 * Both a null and a missing file show a toast and return with no dialog. Each of the three
	 * buttons gets its own ShareDialogOnclick built from the same arguments.
	 */
	protected void showShareDialog(final File file,final String title,final String content,final String URI,final IUiListener listener){
		if(file == null){
			Toast.makeText(getApplicationContext(), "获取图片失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!file.exists()){
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			return;
		}
		// Stored before the dialog exists so the WeChat branch has a handle when clicked.
		api = getIWXAPI();
		
		final Dialog dialog = new Dialog(BaseShareFragmentActivity.this, com.talranix.dianguanjia.R.style.Theme_dialog);
		View view = getLayoutInflater().inflate(com.talranix.dianguanjia.R.layout.dialog_share, null);
		RelativeLayout friendsLayout = (RelativeLayout)view.findViewById(com.talranix.dianguanjia.R.id.rl_friends_dialog);
		RelativeLayout qqLayout = (RelativeLayout)view.findViewById(com.talranix.dianguanjia.R.id.rl_qq_dialog);
		Button cancelLayout = (Button)view.findViewById(com.talranix.dianguanjia.R.id.bt_cancel_dialog);
		friendsLayout.setOnClickListener(new ShareDialogOnclick(dialog,file, title, content, URI, listener));
		qqLayout.setOnClickListener(new ShareDialogOnclick(dialog,file, title, content, URI, listener));
		cancelLayout.setOnClickListener(new ShareDialogOnclick(dialog,file, title, content, URI, listener));
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.getWindow().setWindowAnimations(com.talranix.dianguanjia.R.style.dialogWindowAnim);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
		// After show(), the window width is set to the full display width so the dialog spans the
		// bottom edge.
		if(dialog.isShowing()){
			WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
			wlp.width = getWindowManager().getDefaultDisplay().getWidth();
			dialog.getWindow().setAttributes(wlp);
		}
	}	
	/**
	 * Each call creates and registers a new handle.
	 */
	protected IWXAPI getIWXAPI(){
		IWXAPI api = WXAPIFactory.createWXAPI(BaseShareFragmentActivity.this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		return api;
	}
	/**
	 * Checks run in order: WeChat installed, then API support only when isSendMoments is true,
	 * then the file exists; each failure shows a toast and sends nothing. Null title or content
	 * become empty strings.
	 */
	protected void sendWXPathImage(File file,String title,String content,String URI,IWXAPI api,boolean isSendMoments){
		if(!api.isWXAppInstalled()){
			Toast.makeText(getApplicationContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
		}else if(isSendMoments&&!api.isWXAppSupportAPI()){
			Toast.makeText(getApplicationContext(), "此版本不支持", Toast.LENGTH_SHORT).show();
		}else{
			if(!file.exists()){
				Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			}else{
				WXWebpageObject webObj = new WXWebpageObject();
				webObj.webpageUrl = URI;
				WXMediaMessage msg = new WXMediaMessage(webObj);
				msg.title = title==null?"":title;
				msg.description = content==null?"":content;
				
				Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		        // Scaled to exactly 150 by 150 regardless of aspect ratio; the full-size bitmap is
		        // released straight after.
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		        bmp.recycle();
		        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		        SendMessageToWX.Req req = new SendMessageToWX.Req();
		        req.transaction = buildTransaction("img");
		        req.message = msg;
		        // true sends to the timeline, false to a chat session; ShareDialogOnclick always
		        // passes false.
		        req.scene = isSendMoments?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		        api.sendReq(req);
			}
		}
	}
	
	/**
	 * A null type yields just the milliseconds; otherwise "img" gives "img" followed by the
	 * milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	@Override
	protected boolean isLogin() {
		Map<String, Object> user = ((MyApplication)getApplication()).getUserInfo();
		Map<String, String> userMap = ((MyApplication)getApplication()).getUserMap();
		return user!=null&&user.get("token")!=null&& userMap!=null&&userMap.get("userPWD")!=null;
	}
	
	
	/**
	 * imgURL receives the local file path when called from the dialog.
	 */
	protected void sendQQShare(String title,String content,String openURL,String imgURL,IUiListener listener){
		if(mTencent == null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); 
		}
	    final Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", title);
	    params.putString("summary",  content);
	    params.putString("targetUrl", openURL);
	    params.putString("imageUrl", imgURL);
	    params.putInt("cflag", 2);
	    mTencent.shareToQQ(this, params, listener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mTencent != null){
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Holds one dialog's share arguments and dispatches on the clicked view's id.
	 */
	class ShareDialogOnclick implements View.OnClickListener{
		private Dialog dialog;
		private File file;
		private String title;
		private String content;
		private String URI;
		private IUiListener listener;
		public ShareDialogOnclick() {
		}
		public ShareDialogOnclick(Dialog dialog,File file,String title,String content,String URI,IUiListener listener) {
			this.dialog = dialog;
			this.file = file;
			this.title = title;
			this.content = content;
			// A null or empty URI becomes the down_address string, so shares from the dialog carry
			// a link.
			this.URI = URI==null||URI.length()==0?getString(com.talranix.dianguanjia.R.string.down_address):URI;
			this.listener = listener;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.talranix.dianguanjia.R.id.rl_friends_dialog:
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), com.talranix.dianguanjia.R.anim.my_set_10_8));
				// The share and dismissal run 200 ms after the animation starts; with a null
				// handler the click only animates and the dialog stays open.
				if(handler!=null){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Uses the api field set by showShareDialog.
							sendWXPathImage(file, title, content, URI, api, false);
							if(dialog!=null)
							dialog.dismiss();
						}
					}, 200);
				}
				break;
			case com.talranix.dianguanjia.R.id.rl_qq_dialog:
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), com.talranix.dianguanjia.R.anim.my_set_10_8));
				if(handler!=null){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendQQShare(title, content, URI, file.getPath(), listener);
							if(dialog!=null)
							dialog.dismiss();
						}
					}, 200);
				}
				break;
			case com.talranix.dianguanjia.R.id.bt_cancel_dialog:
				// Cancel dismisses at once, with no animation or delay.
				if(dialog!=null)
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
		
	}
	
}
