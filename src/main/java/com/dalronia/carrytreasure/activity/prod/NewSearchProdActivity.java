/*
 * Hosts two search panes, one by category and one by company, in a single frame and switches
 * between them with two tab buttons, plus a search box that leads on to the common search result
 * screen. onCreate reads the type, entry and upStep extras and picks the starting pane. It records
 * upStep through UserUtil and registers on EventBus, so that a CloseEvent with message OK closes
 * the screen; onDestroy unregisters. Each pane is created the first time it is shown and after
 * that is only hidden or shown, so it keeps its state while the other pane is visible.
 */
package com.dalronia.carrytreasure.activity.prod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.activity.CommonSearchResultActivity;
import com.dalronia.saleshelper.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.CloseEvent;
import unnamed.UserUtil;
import unnamed.StringUtils;

public class NewSearchProdActivity extends BaseActivity implements View.OnClickListener{
    public LinearLayout backLayout;
    public LinearLayout searchLayout;
    public TextView categoryButton,companyButton;
    /**
     * Used as fragments: created on first show, added under the tags category and company, and
     * looked up by those tags after recreation.
     */
    public CompanySearchActivity companyFragment;
    public NewCategorySearchActivity categoryFragment;

    public FragmentManager fragmentManager;
    public FrameLayout contentFrame;

    // type为category，点击分类搜索按钮；否则，点击公司搜索
    public String searchType,entry;
    /**
     * upStep and upStepAlt come from the extras upStep and upstep, which are separate keys; the
     * first controls whether the search box is visible and is recorded, the second decides what a
     * tap on the search box does.
     */
    public String upStep;
    public String upStepAlt;

    /**
     * Runs on the main thread; any message other than OK is ignored, and a null message would
     * throw on equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void CloseEvent(CloseEvent mCloseEvent){
        if(mCloseEvent.getMessage().equals("OK")){
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_searchprod);

        backLayout = (LinearLayout)findViewById(R.id.back);
        searchLayout=(LinearLayout)findViewById(R.id.chooseappend_search);
        categoryButton=(TextView)findViewById(R.id.categorybtn);
        companyButton=(TextView)findViewById(R.id.companybtn);
        contentFrame=(FrameLayout)findViewById(R.id.newsearchframe);

        fragmentManager=getSupportFragmentManager();
        // After recreation the FragmentManager restores the panes itself, so they are found by tag
        // here; switchFragment then shows them instead of adding second copies.
        if(savedInstanceState!=null){
            categoryFragment=(NewCategorySearchActivity)fragmentManager.findFragmentByTag("category");
            companyFragment=(CompanySearchActivity)fragmentManager.findFragmentByTag("company");
        }

        initView();
        searchType=getIntent().getStringExtra("type");
        entry=getIntent().getStringExtra("entry");
        // A null type or category starts on the category pane; any other value starts on the
        // company pane.
        if(searchType!=null){
            if("category".equals(searchType)){
                showCategory();
            }else{
                showCompany();
            }
        }else{
            showCategory();
        }

        upStep=getIntent().getStringExtra("upStep");
        upStepAlt=getIntent().getStringExtra("upstep");
        UserUtil.recordUpStep(this, upStep);

        // Registered only after the panes are set up; onDestroy unregisters, which keeps the
        // subscription tied to this activity's lifetime.
        EventBus.getDefault().register(this);

        //从社区进入时不显示搜索框
        if("community".equals(upStep)){
            searchLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        backLayout.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        companyButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    private void showCategory(){
        // The selected tab gets the filled background and white text, and the other tab gets the
        // outline background and the normal text colour.
        categoryButton.setBackgroundResource(R.drawable.search_left_select);
        categoryButton.setTextColor(getResources().getColor(R.color.white));
        companyButton.setBackgroundResource(R.drawable.search_right_unselect);
        companyButton.setTextColor(getResources().getColor(R.color.textColor));
        switchFragment(R.id.categorybtn);
    }

    private void showCompany(){
        categoryButton.setBackgroundResource(R.drawable.search_left_unselect);
        categoryButton.setTextColor(getResources().getColor(R.color.textColor));
        companyButton.setBackgroundResource(R.drawable.search_right_select);
        companyButton.setTextColor(getResources().getColor(R.color.white));
        switchFragment(R.id.companybtn);
    }

    /**
     * Every step commits its own transaction with commitAllowingStateLoss, so a switch can run
     * even after state is saved, though such a change can then be lost when the activity is
     * restored.
     */
    private void switchFragment(int index){
        //若switch的是分类搜索：
        if(R.id.categorybtn==index){
            //先隐藏公司搜索Fragment
            if (companyFragment!=null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(companyFragment);
                transaction.commitAllowingStateLoss();  //提交
            }
            //显示分类搜索Fragment
            //若没有，则新建一个
            if (categoryFragment==null){
                categoryFragment=new NewCategorySearchActivity();
                // Any non-empty entry extra passes the fixed value gdyl as the pane's entry
                // argument, not the extra's own value.
                if(!StringUtils.isEmpty(entry)){
                    Bundle bundle=new Bundle();
                    bundle.putString("entry","gdyl");
                    categoryFragment.setArguments(bundle);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.newsearchframe,categoryFragment,"category");
                transaction.commitAllowingStateLoss();  //提交
            }else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(categoryFragment);
                transaction.commitAllowingStateLoss();  //提交
            }
        }else {
            //先隐藏分类搜索Fragment
            if (categoryFragment!=null){
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(categoryFragment);
                transaction.commitAllowingStateLoss();  //提交
            }
            //显示公司搜索Fragment
            //若没有，则新建一个
            if (companyFragment==null){
                // The company pane is created without arguments.
                companyFragment=new CompanySearchActivity();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.newsearchframe,companyFragment,"company");
                transaction.commitAllowingStateLoss();  //提交
            }else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(companyFragment);
                transaction.commitAllowingStateLoss();  //提交
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent=null;
        switch (view.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.categorybtn:
                showCategory();
                break;
            case R.id.companybtn:
                showCompany();
                break;
            case R.id.chooseappend_search:
                //从kotlinsearch过来的直接返回，否则跳转到通用搜索结果页
                if(!StringUtils.isEmpty(upStepAlt)&&"kotlinsearch".equals(upStepAlt)){
                    finish();
                }else{
                    intent=new Intent(this, CommonSearchResultActivity.class);
                    intent.putExtra("type","1");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
