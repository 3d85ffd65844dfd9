/*
 * Shows the rules for one product, identified by the "prodkey" intent extra, by posting that key
 * to the PRD_04 endpoint and placing a product-rule or company-rule fragment in replace_layout.
 * onCreate injects the annotated views, then initParams reads the key and starts getData, and only
 * after that does initUI attach the click listeners. The response callback stores prodrule and
 * comprule, which the tab clicks later reuse to rebuild fragments. It then chooses between a
 * single fragment with no tab row, an empty-state image, or the two-tab row opening on product
 * rules. A bad status, unparseable reply or failed request shows rule_loading_fail, whose click
 * reruns initParams and so repeats the whole request.
 */
package com.dalronia.carrytreasure.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dalronia.carrytreasure.app.AppManager;
import com.dalronia.carrytreasure.fragment.CompRuleFragment;
import com.dalronia.carrytreasure.fragment.ProdRuleFragment;
import com.dalronia.carrytreasure.utils.Constant;
import com.dalronia.carrytreasure.utils.StatusBarUtils;
import com.dalronia.carrytreasure.utils.XutilsRequest;
import com.dalronia.saleshelper.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个显示产品规则的页面
 */
public class RuleDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.prod_rule)
    TextView prod_rule;
    @ViewInject(R.id.comp_rule)
    TextView comp_rule;
    @ViewInject(R.id.rule_back)
    RelativeLayout btn_back;
    @ViewInject(R.id.replace_layout)
    LinearLayout replace_layout;
    @ViewInject(R.id.loading_page)
    RelativeLayout loading_page;
    @ViewInject(R.id.rule_loading_fail)
    RelativeLayout rule_loading_fail;
    @ViewInject(R.id.rule_type)
    LinearLayout rule_type;
    @ViewInject(R.id.rule_kong)
    ImageView rule_kong;
    /**
     * Assigned in setView or in the single-rule branch of the response; the tab cases in onClick
     * use it and depend on one of those having run first.
     */
    FragmentManager manager;

    //携带过来的参数
    private String prodkey;
    private Intent intent;

    //接口返回数据
    String prodrule, comprule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this, true);
        setContentView(R.layout.activity_rule_detail);
        AppManager.getAppManager().addActivity(this);
        // Injection must come before initParams, because getData immediately changes the
        // visibility of injected views.
        ViewUtils.inject(this);
        // initParams starts the request before initUI adds the click listeners.
        initParams();
        initUI();
    }

    /**
     * 方法描述：初始化参数
     */
    private void initParams() {
        // Re-reading the intent here lets the retry click reuse this method to fetch the same
        // prodkey again.
        intent = getIntent();
        prodkey = intent.getStringExtra("prodkey");
        getData();
    }

    /**
     * Opens the product-rule view when both rule texts are present. It uses
     * commitAllowingStateLoss because it runs from the network callback, which can arrive after
     * the activity has saved its state, where a plain commit throws IllegalStateException.
     */
    public void setView() {
            manager = getFragmentManager();
            ProdRuleFragment prodfragment = new ProdRuleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("prodrule", prodrule);
            prodfragment.setArguments(bundle);
            manager.beginTransaction().replace(R.id.replace_layout, prodfragment).commitAllowingStateLoss();
    }

    private void initUI() {
        // 设置监听
        btn_back.setOnClickListener(this);
        prod_rule.setOnClickListener(this);
        comp_rule.setOnClickListener(this);
        rule_loading_fail.setOnClickListener(this);
    }

    /**
     * view 点击事件定义
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Tab clicks build a fresh fragment from the stored rule text each time, then swap the
        // selected and unselected drawables and colours between the two tabs.
        switch (v.getId()) {
            case R.id.rule_back:
                finish();
                break;
            // Retry: initParams re-reads the extra and calls getData, which starts again from the
            // loading state.
            case R.id.rule_loading_fail:
                initParams();
                break;
            // Uses manager, so this relies on the response having already assigned it.
            case R.id.prod_rule:
                ProdRuleFragment prodfragment = new ProdRuleFragment();
                Bundle prodbundle = new Bundle();
                prodbundle.putString("prodrule", prodrule);
                prodfragment.setArguments(prodbundle);
                manager.beginTransaction().replace(R.id.replace_layout, prodfragment).commit();
                prod_rule.setBackgroundResource(R.drawable.rule_left_select);
                prod_rule.setTextColor(getResources().getColor(R.color.white));
                comp_rule.setBackgroundResource(R.drawable.rule_right_unselect);
                comp_rule.setTextColor(getResources().getColor(R.color.light_gray));
                break;
            case R.id.comp_rule:
                CompRuleFragment compfragment = new CompRuleFragment();
                Bundle combundle = new Bundle();
                combundle.putString("comprule", comprule);
                compfragment.setArguments(combundle);
                manager.beginTransaction().replace(R.id.replace_layout, compfragment).commit();

                prod_rule.setBackgroundResource(R.drawable.rule_left_unselect);
                prod_rule.setTextColor(getResources().getColor(R.color.light_gray));
                comp_rule.setBackgroundResource(R.drawable.rule_right_select);
                comp_rule.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    // 网络
    public void getData() {
        // Resets to the loading state (content and retry view hidden, spinner shown), so a retry
        // starts from the same screen as the first load.
        replace_layout.setVisibility(View.GONE);
        loading_page.setVisibility(View.VISIBLE);
        rule_loading_fail.setVisibility(View.GONE);
        // The body is a JSON object with the single key prodkey; if the extra is missing, prodkey
        // is null and put stores nothing, leaving the body as {}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("prodkey", prodkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XutilsRequest.request(Constant.PRD_04, getApplicationContext(), obj.toString(), new IRequestable() {
            @Override
            public void requestGetData(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Success needs a status field whose string value is "0"; any other status, or
                    // none, goes to the else branch and the retry view.
                    if (obj.has("status") && "0".equals(obj.getString("status"))) {
                        rule_loading_fail.setVisibility(View.GONE);
                        loading_page.setVisibility(View.GONE);
                        replace_layout.setVisibility(View.VISIBLE);
                        // getString throws if either key is absent. The catch below then swaps the
                        // loading page for the retry view.
                        prodrule = obj.getString("prodrule");
                        comprule = obj.getString("comprule");
                        // True when exactly one text is empty. Example: prodrule="A", comprule=""
                        // shows only ProdRuleFragment; prodrule="", comprule="B" shows only
                        // CompRuleFragment. The tab row is hidden because there is nothing to
                        // switch to.
                        if (("".equals(prodrule) && !"".equals(comprule)) ||("".equals(comprule) && !"".equals(prodrule))){
                            manager = getFragmentManager();
                            rule_type.setVisibility(View.GONE);
                            rule_kong.setVisibility(View.GONE);
                            ProdRuleFragment prodfragment = new ProdRuleFragment();
                            CompRuleFragment compfragment = new CompRuleFragment();
                            Bundle prodbundle = new Bundle();
                            if (!"".equals(prodrule)) {
                                prodbundle.putString("prodrule", prodrule);
                                prodfragment.setArguments(prodbundle);
                                manager.beginTransaction().replace(R.id.replace_layout, prodfragment).commitAllowingStateLoss();
                            } else {
                                if (!"".equals(comprule)) {
                                    // The company fragment reuses the bundle named prodbundle, but
                                    // under the key "comprule", the same key the tab click uses.
                                    prodbundle.putString("comprule", comprule);
                                    compfragment.setArguments(prodbundle);
                                    manager.beginTransaction().replace(R.id.replace_layout, compfragment).commitAllowingStateLoss();
                                }
                            }
                        }

                        else if ("".equals(prodrule) && "".equals(comprule)) {
                            rule_type.setVisibility(View.GONE);
                            rule_loading_fail.setVisibility(View.GONE);
                            rule_kong.setVisibility(View.VISIBLE);
                            findViewById(R.id.replace_layout).setVisibility(View.GONE);
                        } else {
                            rule_type.setVisibility(View.VISIBLE);
                            ProdRuleFragment prodfragment = new ProdRuleFragment();
                            Bundle prodbundle = new Bundle();
                            prodbundle.putString("prodrule", prodrule);
                            prodfragment.setArguments(prodbundle);
                            prod_rule.setBackgroundResource(R.drawable.rule_left_select);
                            prod_rule.setTextColor(RuleDetailActivity.this.getResources().getColor(R.color.white));
                            comp_rule.setBackgroundResource(R.drawable.rule_right_unselect);
                            comp_rule.setTextColor(RuleDetailActivity.this.getResources().getColor(R.color.light_gray));
                            setView();
                        }
                    } else {
                        // Non-success status: the spinner gives way to the retry view, and
                        // replace_layout stays hidden from the reset in getData.
                        rule_loading_fail.setVisibility(View.VISIBLE);
                        loading_page.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // By this point replace_layout may already be visible, because it is shown
                    // before the rule keys are read.
                    loading_page.setVisibility(View.GONE);
                    rule_loading_fail.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void requestFaile(String data) {
                loading_page.setVisibility(View.GONE);
                rule_loading_fail.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds nothing to the default back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
