/*
 * Shows the about-us text loaded from the server. getData shows a progress dialog and starts a
 * GetStringDataThread for one page path. The thread's reply comes back through the base class
 * handler to handlerMessage, which puts the text into tV_matter on the success code or shows a
 * toast on either failure code. The dialog is created in init, so it must exist before getData or
 * handlerMessage runs.
 */
package com.talranix.fragmentactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.thread.GetStringDataThread;

public class AboutdgjActivity extends MyBaseFragmentActivity {
    // 资源 start
    private LinearLayout ll_return;
    private TextView tV_matter;
    // 资源 end
    private String Pagename;

    private ProgressDialog pd = null;

    /**
     * 是否区分当前用户
     */
    @Override
    protected boolean isUserMapNull() {
        return false;
    }

    @Override
    protected boolean isToken() {
        return false;
    }

    /**
     * 处理消息
     */
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            // These three codes are the success, network-failure and data-failure codes given to
            // the thread in getData, so the two places must stay in step.
            case 32770:
                tV_matter.setText(getParse().isNull(msg.obj));
                break;
            case 39321:
                utils.showToast(getApplicationContext(), "网络异常，数据获取失败。");
                break;
            case 39320:
                utils.showToast(getApplicationContext(), "数据异常，数据获取失败。");
                break;
            default:
                break;
        }
        // This runs after every message, including unknown codes, so the dialog closes whether the
        // load succeeded or failed.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_dgj);
        pd = new ProgressDialog(this);
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initView() {
        ll_return = (LinearLayout) findViewById(R.id.ll_return);

        tV_matter = (TextView) findViewById(R.id.tV_matter);
    }

    /**
     * 设置组件数据
     */
    @Override
    protected void setViewData() {
    }

    /**
     * 事件处理、监听
     */
    @Override
    protected void initEvent() {
        ll_return.setOnClickListener(this);

    }

    /**
     * 获取数据
     */
    @Override
    protected void getData() {
        // 网络请求
        pd.setMessage("正在加载数据，请稍后...");
        pd.show();
        String url = "CAPool/ComHtmlPage.aspx?pagename=AboutUS";
        new GetStringDataThread(getApplicationContext(), url, handler,
                32770, 39321, 39320)
                .start();
    }

    // 按钮事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                finish();
                // The return row leaves with the same slide-back animation used by the other
                // pages.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            default:
                break;
        }
    }

}
