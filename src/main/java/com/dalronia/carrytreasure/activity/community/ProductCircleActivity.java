/*
 * Shows a two-page product circle: page 0 lists the product's posts and page 1 the company's, both
 * through ProductCircleLeftFragment with "from" = "productcircle" plus a type and key. Tab taps go
 * through setButtonSelect, which restyles the tabs and moves the pager, and swipes go through the
 * page listener to setButtonColor, so both paths end in the same styling. Until the first tap or
 * swipe the tabs keep the layout's default look. The ask button shows only on the product page and
 * opens PublishQAndAnswerActivity with the product passed in through the intent.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.adapter.ProductCircleAdapter;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.fragment.Community.ProductCircleLeftFragment;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * 产品圈
 */
public class ProductCircleActivity extends BaseActivity implements View.OnClickListener {

    //布局
    public RelativeLayout backLayout;//返回
    public RelativeLayout productTabLayout;//"产品"选项卡
    public RelativeLayout aboutTabLayout;//“公司”选项卡
    public TextView productTabView;//“产品”选项卡文本
    public View productTabLine;//“产品”选项卡下横线
    public TextView aboutTabView;//“公司”选项卡文本
    public View aboutTabLine;//“公司”选项卡下横线
    public ImageView askImage;//提问按钮

    public ViewPager viewPager;//中间显示
    public ProductCircleAdapter pagerAdapter;//数据适配器
    public ProductCircleLeftFragment productFragment;//产品
    public ProductCircleLeftFragment aboutFragment;//公司

    //数据
    public String productKey;//产品标识
    public String companyKey;//产品所属公司标识
    public String companyName;//产品所属公司
    /**
     * Read back from a Serializable extra; it is null when the extra was absent and is passed on
     * to the ask screen unchanged.
     */
    public Qprod product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_circle);
        backLayout = findViewById(R.id.back);//返回
        productTabLayout = findViewById(R.id.circle_product_layout);//产品选项卡布局
        aboutTabLayout = findViewById(R.id.circle_about_layout);//公司选项卡布局
        productTabView = findViewById(R.id.circle_product_tv);//产品选项卡文字
        productTabLine = findViewById(R.id.circle_product_line);//产品选项卡下横线
        aboutTabView = findViewById(R.id.circle_about_tv);//公司选项卡文字
        aboutTabLine = findViewById(R.id.circle_about_line);//公司选项卡下横线
        viewPager = findViewById(R.id.product_viewPager);
        askImage = findViewById(R.id.askimg);//提问按钮
        backLayout.setOnClickListener(this);
        productTabLayout.setOnClickListener(this);
        aboutTabLayout.setOnClickListener(this);
        askImage.setOnClickListener(this);
        productKey = getIntent().getStringExtra("prodkey");
        companyKey = getIntent().getStringExtra("compkey");
        companyName = getIntent().getStringExtra("compname");
        product = (Qprod) getIntent().getSerializableExtra("prod");
        // Falls back to the generic "公司" label when no company name was passed in.
        aboutTabView.setText(StringUtils.isEmpty(companyName)?("公司"):(companyName));
        initFragment();
    }

    /**
     * 设置数据
     */
    private void initFragment() {
        List<Fragment> fragments = new ArrayList<>();
        productFragment = new ProductCircleLeftFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from","productcircle");
        // Type "1" with prodkey selects product content; the company fragment below uses type "2"
        // with compkey.
        bundle.putString("type","1");
        bundle.putString("prodkey",productKey);
        productFragment.setArguments(bundle);
        aboutFragment = new ProductCircleLeftFragment();
        Bundle aboutArgs = new Bundle();
        aboutArgs.putString("from","productcircle");
        aboutArgs.putString("type","2");
        aboutArgs.putString("compkey",companyKey);
        aboutFragment.setArguments(aboutArgs);


        fragments.add(productFragment);
        fragments.add(aboutFragment);

        pagerAdapter = new ProductCircleAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps tab styling in step when the user swipes instead of tapping a tab.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setButtonColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.askimg:
                Intent intent = new Intent();
                intent.setClass(this,PublishQAndAnswerActivity.class);
                // Forwards the product and fixed step markers to the question publishing screen.
                intent.putExtra("prod",product);
                intent.putExtra("upstep","q");
                intent.putExtra("upSteps", "prddetail");
                startActivity(intent);
                break;
            case R.id.circle_about_layout:
                // The tab style is set here and again by onPageSelected when the page actually
                // changes.
                setButtonSelect(1);
                break;
            case R.id.circle_product_layout:
                setButtonSelect(0);
                break;
        }
    }

    /**
     * 选中状态改变
     * @param page
     */
    public void setButtonSelect(int page) {
        // Pages other than 0 and 1 are ignored, leaving style and pager unchanged.
        switch (page) {
            case 0:
                setButtonColor(0);
                viewPager.setCurrentItem(0);
                break;
            case 1:
                setButtonColor(1);
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新选项卡样式
     * @param page
     */
    public void setButtonColor(int page) {
        // Resets both tabs to the unselected gray first, so exactly one tab ends up highlighted
        // for pages 0 and 1 and neither for any other value.
        productTabView.setTextColor(Color.parseColor("#888888"));
        aboutTabView.setTextColor(Color.parseColor("#888888"));
        productTabLine.setVisibility(View.GONE);
        aboutTabLine.setVisibility(View.GONE);
        switch (page) {
            case 0:
                productTabView.setTextColor(Color.parseColor("#5B52B5"));
                productTabLine.setVisibility(View.VISIBLE);
                // The ask button is shown only on the product page and hidden on the company page.
                askImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                askImage.setVisibility(View.GONE);
                aboutTabView.setTextColor(Color.parseColor("#5B52B5"));
                aboutTabLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }
}
