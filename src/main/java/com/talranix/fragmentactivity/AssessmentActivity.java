/*
 * Evaluates a customer's capacity and demand declaration from form input and opens
 * AssessmentedActivity with the verdict. A tap on the evaluate text first runs isRegistered over
 * the fields in a fixed order. onClick then parses the values, takes the largest of the four
 * period MD readings and works out three savings figures. It picks one advice and measures pair by
 * comparing that maximum with the installed capacity and the declared demand. A global layout
 * listener keeps heightDifference current so the return row can hide the soft keyboard first, and
 * a 16384 result from the result page closes this form as well.
 */
package com.talranix.fragmentactivity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.dianguanjia.R;
import com.talranix.utils.Parse;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能增减容评估
 *
 */
public class AssessmentActivity extends MyBaseFragmentActivity {
    // 页面组件 start
    private LinearLayout ll_return;
    private TextView tV_assessmenting;
    private EditText eT_install;
    private EditText eT_demand;
    private EditText eT_fmd;
    private EditText eT_p1md;
    private EditText eT_p2md;
    private EditText eT_gmd;
    private EditText eT_adjust;
    private EditText eT_energy;
    private EditText eT_fprice;
    private EditText eT_gprice;
    private EditText eT_dianjia;
    // 页面组件 end

    // 参数值
    private double installCapacity;// 装机容量
    private double applyDemand;// 申报需量
    private double fmdPeak = 0;// 峰md
    private double p1Md;// 平1md
    private double p2Md;// 平2md
    private double gMd;// 谷md
    private double rateAdjust;// 利率调整
    private double energyKwh;// 有功用量
    private double fprice;
    private double gprice;
    private double price;
    private double mdanalysis;// MD申报理论节能收益
    private double factoranalysis;// 功率因素理论节能收益
    private double fpganalysis;// 锋谷电量理论节能收益
    /**
     * Largest of the four MD inputs from the latest evaluation. Every branch below compares this
     * value, not any single period, with the capacity and the demand.
     */
    private double max;
    // 软件盘是否弹出的标志
    private int heightDifference = 0;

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
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jnpg_zl);
    }

    @Override
    protected void initView() {
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        tV_assessmenting = (TextView) findViewById(R.id.tV_assessmenting);
        eT_install = (EditText) findViewById(R.id.eT_install);
        eT_demand = (EditText) findViewById(R.id.eT_demand);
        eT_fmd = (EditText) findViewById(R.id.eT_fmd);
        eT_p1md = (EditText) findViewById(R.id.eT_p1md);
        eT_p2md = (EditText) findViewById(R.id.eT_p2md);
        eT_gmd = (EditText) findViewById(R.id.eT_gmd);
        eT_adjust = (EditText) findViewById(R.id.eT_adjust);
        eT_energy = (EditText) findViewById(R.id.eT_energy);
        eT_fprice = (EditText) findViewById(R.id.eT_fprice);
        eT_gprice = (EditText) findViewById(R.id.eT_gprice);
        eT_dianjia = (EditText) findViewById(R.id.eT_dianjia);
    }

    @Override
    protected void setViewData() {
    }

    @Override
    protected void initEvent() {
        ll_return.setOnClickListener(this);
        tV_assessmenting.setOnClickListener(this);
        // decorView is final so the anonymous listener below can read it.
        final View decorView = getWindow().getDecorView();

        // This fires on every layout pass of the window, including when the soft keyboard opens or
        // closes. It records how much of the root view's height lies below the visible frame.
        ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                // onClick reads this value. A navigation bar also leaves a small gap, so only a gap
                // above 15% of the window is taken as "keyboard open".
                heightDifference = getWindow().getDecorView().getRootView()
                        .getHeight() - r.bottom;
                Log.d("Keyboard Size", "Size: " + heightDifference);
            }
        };
        ViewTreeObserver vto = decorView.getViewTreeObserver();
        // The listener sits on the decor view's observer, so each later layout of the window
        // updates heightDifference. Until the first pass the value stays 0, and the return row
        // simply closes the page.
        vto.addOnGlobalLayoutListener(mGlobalLayoutListener);

    }

    @Override
    protected void getData() {
    }

    // 按钮事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return:
                // While the keyboard is open, the first tap on return only hides it. A second tap,
                // with heightDifference back at the bar's gap or 0, closes the page.
                if (heightDifference > getWindow().getDecorView().getRootView().getHeight() * 0.15) {
                    // All eleven input fields are passed in, since any one of them may be the one
                    // holding the keyboard.
                    utils.setKeyBoardGone(getApplicationContext(), eT_install,
                            eT_demand, eT_dianjia, eT_fmd, eT_p1md, eT_p2md,
                            eT_gmd, eT_adjust, eT_energy, eT_fprice, eT_gprice);
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
                break;
            case R.id.tV_assessmenting:
                // isRegistered shows at most one toast, for the first blank or out-of-range field,
                // and returns false. Nothing below runs until every field is filled.
                if (isRegistered()) {
                    // All eleven inputs are read again on each tap, so editing the form and
                    // tapping again gives a fresh result.
                    installCapacity = getParse().parseDouble(
                            eT_install.getText().toString());
                    applyDemand = getParse().parseDouble(
                            eT_demand.getText().toString());
                    fmdPeak = getParse().parseDouble(eT_fmd.getText().toString());
                    p1Md = getParse().parseDouble(eT_p1md.getText().toString());
                    p2Md = getParse().parseDouble(eT_p2md.getText().toString());
                    gMd = getParse().parseDouble(eT_gmd.getText().toString());
                    rateAdjust = getParse().parseDouble(
                            eT_adjust.getText().toString());
                    energyKwh = getParse().parseDouble(
                            eT_energy.getText().toString());
                    fprice = getParse().parseDouble(
                            eT_fprice.getText().toString());
                    gprice = getParse().parseDouble(
                            eT_gprice.getText().toString());
                    price = getParse().parseDouble(
                            eT_dianjia.getText().toString());
                    // Picks the largest of the four MD readings. For example, peak 420, flat-1
                    // 480, flat-2 450 and valley 300 give max 480.
                    List<Object> list = new ArrayList<Object>();
                    list.add(fmdPeak);
                    list.add(p1Md);
                    list.add(p2Md);
                    list.add(gMd);
                    max = getParse().parseDouble(list.get(0));
                    for (int i = 1; i < list.size(); i++) {
                        if (max < getParse().parseDouble(list.get(i))) {
                            max = getParse().parseDouble(list.get(i));
                        }
                    }
                    // The MD saving is the gap between declared demand and that maximum, times the
                    // base price, kept positive whichever side is larger. Demand 500, max 480 and
                    // price 30 give |500 - 480| × 30 = 600, and demand 460 gives the same 600.
                    mdanalysis = Math.abs((applyDemand - max) * price);
                    mdanalysis = Parse.getInstance()
                            .parseDouble(mdanalysis, "#.##");
                    // A positive adjustment counts as no power-factor saving, while zero or a
                    // negative value counts by its size: -3.5 gives 3.5 and 2 gives 0.
                    // isRegistered has already kept it within -100..100.
                    if (rateAdjust > 0) {
                        factoranalysis = 0;
                    } else {
                        factoranalysis = Math.abs(rateAdjust);
                    }
                    factoranalysis = Parse.getInstance()
                            .parseDouble(factoranalysis, "#.##");
                    // The off-peak saving takes 5% of the peak-valley price gap per kWh. Peak 1.2
                    // and valley 0.4 give fc 0.04, and 10000 kWh then give 400.
                    double fc = (fprice - gprice) * 0.05;
                    fpganalysis = energyKwh * fc;
                    fpganalysis = Parse.getInstance().parseDouble(fpganalysis,
                            "#.##");
                    // The fpg extra is sent as fixed two-decimal text, such as "400.00". MD and
                    // factor go through String.valueOf instead, so 600 is sent as "600.0".
                    String fpg = String.format("%.2f", fpganalysis);
                    // Branches are tried in order with A = installCapacity, and the first match
                    // decides the advice. With A = 1000, max 1200 means increase capacity and max
                    // 300 means reduce it.
                    if (max > installCapacity) {
                        // 增容
                        Intent intent = new Intent();
                        intent.putExtra("MD", String.valueOf(mdanalysis));
                        intent.putExtra("factor",
                                String.valueOf(factoranalysis));
                        intent.putExtra("fpg", fpg);
                        intent.putExtra("advice",
                                "增容，您的用量已超出装接容量，为用电安全考虑，建议您实施增容。");
                        intent.putExtra("measures",
                                "请联系当地电力安装公司实施增容，增容后容量应不小于（1.1A）。");
                        intent.setClass(getApplicationContext(),
                                AssessmentedActivity.class);
                        // onActivityResult checks this request code to close the form afterwards.
                        startActivityForResult(intent, 16385);
                    } else {
                        // Below 40% of capacity the advice is to reduce. A max of exactly 0.4A
                        // fails every later strict test, so 400 with A = 1000 ends in the last
                        // branch.
                        if (max < 0.4 * installCapacity) {
                            // 减容
                            Intent intent = new Intent();
                            intent.putExtra("MD", String.valueOf(mdanalysis));
                            intent.putExtra("factor",
                                    String.valueOf(factoranalysis));
                            intent.putExtra("fpg", fpg);
                            intent.putExtra("advice",
                                    "减容，您的用量远小于装接容量，为用电节能考虑，建议您实施减容。");
                            intent.putExtra("measures",
                                    "请联系当地电力安装公司实施减容，减容后容量应不大于（2.5A）。");
                            intent.setClass(getApplicationContext(),
                                    AssessmentedActivity.class);
                            startActivityForResult(intent, 16385);
                        } else if (max > 0.4 * installCapacity
                                && 0.67 * installCapacity > max
                                && (max > 1.1 * applyDemand
                                || max < 0.9 * applyDemand)) {
                            // 0.4A<用量<0.67A，
                            Intent intent = new Intent();
                            // Reached when max is strictly between 0.4A and 0.67A and also more
                            // than 10% above or below the declared demand. With A = 1000 and
                            // demand 500, max 600 lands here but max 520 does not.
                            intent.putExtra("MD",
                                    String.valueOf(mdanalysis));
                            intent.putExtra("factor",
                                    String.valueOf(factoranalysis));
                            intent.putExtra("fpg", fpg);
                            intent.putExtra("advice", "精准申报，您的MD申报有待提高。");
                            intent.putExtra("measures",
                                    "请使用相关监控预警技术控制用电，同时更准确的预估生产用电。");
                            intent.setClass(getApplicationContext(),
                                    AssessmentedActivity.class);
                            startActivityForResult(intent, 16385);
                        } else if (max > 0.4 * installCapacity
                                && 0.67 * installCapacity > max
                                && max < 1.1 * applyDemand
                                && max > 0.9 * applyDemand) {
                            // 保持申报不变
                            Intent intent = new Intent();
                            // Same band as above, but strictly within ±10% of demand, like max
                            // 520. A max of exactly 550 or 450 matches neither this branch nor the
                            // one before it, so it falls further down.
                            intent.putExtra("MD",
                                    String.valueOf(mdanalysis));
                            intent.putExtra("factor",
                                    String.valueOf(factoranalysis));
                            intent.putExtra("fpg", fpg);
                            intent.putExtra("advice", "保持精准申报");
                            intent.putExtra("measures", " ");
                            intent.setClass(getApplicationContext(),
                                    AssessmentedActivity.class);
                            startActivityForResult(intent, 16385);
                        } else if (max > 0.67 * installCapacity
                                && installCapacity > max) {
                            // 0.67A<用量<1A,
                            Intent intent = new Intent();
                            // Strictly between 0.67A and A, for example 800 with A = 1000, the
                            // advice is to change the tariff class.
                            intent.putExtra("MD", String.valueOf(mdanalysis));
                            intent.putExtra("factor",
                                    String.valueOf(factoranalysis));
                            intent.putExtra("fpg", fpg);
                            intent.putExtra("advice", "改类，为了节省用电费用，建议您进行改类。");
                            intent.putExtra("measures",
                                    "请联系相关电力人员，根据企业生产情况实施改类。");
                            intent.setClass(getApplicationContext(),
                                    AssessmentedActivity.class);
                            startActivityForResult(intent, 16385);
                        } else if (max > 0.4 * installCapacity) {
                            // 无需减容
                            Intent intent = new Intent();
                            // Catches what is left above 0.4A: max of exactly 0.67A or exactly A,
                            // plus the ±10% boundary values from the band above. With A = 1000,
                            // that includes 670 and 1000.
                            intent.putExtra("MD", String.valueOf(mdanalysis));
                            intent.putExtra("factor",
                                    String.valueOf(factoranalysis));
                            intent.putExtra("fpg", fpg);
                            intent.putExtra("advice", "无需减容。");
                            intent.putExtra("measures", " ");
                            intent.setClass(getApplicationContext(),
                                    AssessmentedActivity.class);
                            startActivityForResult(intent, 16385);
                        } else if (max <= 0.67 * installCapacity
                                || max >= installCapacity) {
                            // 无需改类
                            Intent intent = new Intent();
                            // For any numeric max, only a value exactly equal to 0.4A gets this
                            // far, since every other value matched an earlier branch.
                            intent.putExtra("MD", String.valueOf(mdanalysis));
                            intent.putExtra("factor",
                                    String.valueOf(factoranalysis));
                            intent.putExtra("fpg", fpg);
                            intent.putExtra("advice", "无需改类");
                            intent.putExtra("measures", " ");
                            intent.setClass(getApplicationContext(),
                                    AssessmentedActivity.class);
                            startActivityForResult(intent, 16385);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 判断是否不为空
     */
    protected boolean isRegistered() {
        boolean res = false;
        // Checks run in the form's order and stop at the first blank field, so only one toast
        // shows per tap. A field holding only spaces counts as filled.
        if (eT_install.getText() == null
                || eT_install.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入装机容量");
        } else if (eT_demand.getText() == null
                || eT_demand.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入申报需量");
        } else if (eT_dianjia.getText() == null
                || eT_dianjia.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入基本电价");
        } else if (eT_fmd.getText() == null
                || eT_fmd.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入峰MD");
        } else if (eT_p1md.getText() == null
                || eT_p1md.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入平1MD");
        } else if (eT_p2md.getText() == null
                || eT_p2md.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入平2MD");
        } else if (eT_gmd.getText() == null
                || eT_gmd.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入谷MD");
        } else if (eT_adjust.getText() == null
                || eT_adjust.getText().toString().length() == 0) {
            utils.showToast(getApplicationContext(), "请输入利率调整%");
        } else {
            // The adjustment is parsed here only to check its range, and onClick parses it again.
            // The values -100 and 100 themselves are accepted.
            rateAdjust = getParse()
                    .parseDouble(eT_adjust.getText().toString());
            if (rateAdjust > 100 || rateAdjust < -100) {
                utils.showToast(getApplicationContext(),
                        "请输入大于等于-100，小于等于100的利率调整%");
            } else if (eT_energy.getText() == null
                    || eT_energy.getText().toString().length() == 0) {
                utils.showToast(getApplicationContext(), "请输入有功电量");
            } else if (eT_fprice.getText() == null
                    || eT_fprice.getText().toString().length() == 0) {
                utils.showToast(getApplicationContext(), "请输入峰时电费");
            } else if (eT_gprice.getText() == null
                    || eT_gprice.getText().toString().length() == 0) {
                utils.showToast(getApplicationContext(), "请输入谷时电费");
            } else {
                // True only when all eleven fields are non-empty and the adjustment is within
                // range.
                res = true;
            }
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 16384 from the request started in onClick closes the form. A plain back
        // from the result page leaves it open with the entered values.
        if (requestCode == 16385 && resultCode == 16384) {
            finish();
        }
    }
}
