/*
 * Shows community tags as chips in a flow layout, in one of two modes chosen by the "upStep"
 * intent extra. With no upStep, onCreate takes the tags from a serialized CommunityHomeBean, and
 * tapping a chip opens TagActivity for that tag. With upStep set, it reads the full tag list and
 * the earlier choices from the intent and marks matching chips as selected. Taps then toggle chips
 * in and out of selectedTags, and the confirm button returns that list as the "data" extra with
 * RESULT_OK. onCreate must load tagList and create selectedTags before initView builds the chips.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.CommunityHomeBean;
import com.dalronia.carrytreasure.bean.Community.QaTagListInfo;
import com.dalronia.carrytreasure.view.FlowLayoutAlign;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickUtils;
import unnamed.StringUtils;
import unnamed.DensityUtil;
import unnamed.ToastUtils;

/**
 * 标签数据页面
 */
public class TagMoreActivity extends BaseActivity {

    public TextView titleText,confirmText;
    public LinearLayout backLayout;
    public CommunityHomeBean homeBean;
    public FlowLayoutAlign tagFlowLayout;
    public List<QaTagListInfo> tagList;
    /**
     * Mode switch: empty means browse-and-open mode and any other value means selection mode.
     * initView, the chip click handler and onCreate all branch on it.
     */
    public String upStep;

    /**
     * Tags chosen in selection mode, in the order they were marked. initView fills it from
     * initialTags, chip taps change it, and the confirm button returns all of it.
     */
    public List<QaTagListInfo> selectedTags;
    /**
     * Earlier choices passed in as the "tags" extra. They are used only to preselect chips and are
     * matched to tagList entries by tagpk, ignoring case.
     */
    public List<QaTagListInfo> initialTags;

    /**
     * Rebuilds the flow layout from tagList, with one inflated a_community_tag view per tag,
     * styled and wired by mode. It hides the layout when tagList is null or empty.
     */
    public void initView(){
        if(tagList!=null&&tagList.size()>0){
            tagFlowLayout.setVisibility(View.VISIBLE);
            // Cleared first so that a repeat call does not stack new chips after the old ones.
            tagFlowLayout.removeAllViews();
            for(int i=0;i<tagList.size();i++){
                final QaTagListInfo tagInfo=tagList.get(i);
                View view = LayoutInflater.from(TagMoreActivity.this).inflate(R.layout.a_community_tag, null);
                final TextView tagText = (TextView) view.findViewById(R.id.rongyun_tag_name);
                final ImageView checkimg=(ImageView)view.findViewById(R.id.checkimg);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A 5dp margin on the left and right, converted to pixels by DensityUtil, spaces
                // neighbouring chips.
                layoutParams.setMargins(DensityUtil.dip2px(TagMoreActivity.this, 5), 0, DensityUtil.dip2px(TagMoreActivity.this, 5), 0);
                tagText.setLayoutParams(layoutParams);
                tagText.setText(tagInfo.getTagname());
                if(StringUtils.isEmpty(upStep)) {
                    checkimg.setVisibility(View.GONE);
                }else {
                    tagText.setTextSize(14);
                    tagText.setBackgroundResource(R.drawable.publishqa_choosetag);
                    tagText.setTextColor(getResources().getColor(R.color.light_black));

                    //判断标签是否已经选中过
                    if(initialTags!=null&&initialTags.size()>0){
                        // The flag ends as "Y" if any initial tag matches and "N" otherwise,
                        // because each mismatch writes "N" and a match writes "Y" and then breaks.
                        // For example, with initialTags pks [b, A] and this tag's pk a, the first
                        // pass sets N and the second matches case-insensitively, sets Y and adds
                        // the tag once.
                        for(QaTagListInfo tag:initialTags){
                            if(tag.getTagpk().equalsIgnoreCase(tagInfo.getTagpk())){
                                tagInfo.setIsselect("Y");
                                selectedTags.add(tagInfo);
                                break;
                            }
                            tagInfo.setIsselect("N");
                        }
                    }

                    //根据选中状态显示标签
                    if(StringUtils.isEmpty(tagInfo.getIsselect())||"N".equalsIgnoreCase(tagInfo.getIsselect())) {
                        //状态为未选择
                        tagText.setBackgroundResource(R.drawable.publishqa_choosetag);
                        tagText.setTextColor(getResources().getColor(R.color.light_black));
                        checkimg.setVisibility(View.GONE);
                    }else{
                        //状态为已选
                        tagText.setTextColor(Color.parseColor("#4f3ec6"));
                        tagText.setBackgroundResource(R.drawable.community_tag_background_solid);
                        checkimg.setVisibility(View.VISIBLE);
                    }
                }

                // Browse mode opens the tag's topic page. Selection mode changes the isselect
                // flag, the chip styling and membership in selectedTags together, so the three
                // stay in step.
                tagText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 防止重复点击
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        if(StringUtils.isEmpty(upStep)) {//话题界面跳转
                            //点击后跳转
                            Intent intent = new Intent();
                            intent.setClass(TagMoreActivity.this, TagActivity.class);
                            // TagActivity receives the tag's pk and name as the "tagid" and
                            // "tagname" extras.
                            intent.putExtra("tagid", tagInfo.getTagpk());
                            intent.putExtra("tagname", tagInfo.getTagname());
                            startActivity(intent);
                        }else {
                            //选择标签
                            if(StringUtils.isEmpty(tagInfo.getIsselect())||"N".equalsIgnoreCase(tagInfo.getIsselect())) {
                                //状态为未选择
                                selectedTags.add(tagInfo);
                                // A null flag and "N" both count as unselected, so a tag that
                                // arrives with no flag becomes selected on its first tap.
                                tagInfo.setIsselect("Y");
                                tagText.setBackgroundResource(R.drawable.community_tag_background_solid);
                                tagText.setTextColor(Color.parseColor("#4f3ec6"));
                                checkimg.setVisibility(View.VISIBLE);
                            }else{
                                //状态为已选
                                tagText.setTextColor(getResources().getColor(R.color.light_black));
                                tagText.setBackgroundResource(R.drawable.publishqa_choosetag);
                                checkimg.setVisibility(View.GONE);
                                tagInfo.setIsselect("N");
                                //从已选列表中删除
                                if(selectedTags.indexOf(tagInfo)!=-1){
                                    // Removes the first entry equal to this tag, found by index.
                                    // The indexOf check skips removal when the tag is not in the
                                    // list.
                                    selectedTags.remove(selectedTags.indexOf(tagInfo));
                                }
                            }
                        }
                    }
                });
                tagFlowLayout.addView(view);
            }
            tagFlowLayout.refresh();
        }else {
            tagFlowLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagmore);
        backLayout = (LinearLayout) findViewById(R.id.titlebar_backlayout);
        tagFlowLayout = (FlowLayoutAlign) findViewById(R.id.tag_flow_layout);
        titleText = (TextView) findViewById(R.id.more);
        confirmText = (TextView) findViewById(R.id.comfirm);
        // Read before the mode branch, because the title, the confirm button's visibility and the
        // data source all depend on it.
        upStep=getIntent().getStringExtra("upStep");
        // Created before initView, which adds preselected tags to it. Because it is an ArrayList,
        // confirm can cast it and put it as a Serializable extra.
        selectedTags=new ArrayList<QaTagListInfo>();
        if(StringUtils.isEmpty(upStep)) {
            titleText.setText("更多话题");
            confirmText.setVisibility(View.GONE);
            //获取数据并初始化
            homeBean = (CommunityHomeBean) getIntent().getSerializableExtra("entity");
            // Browse mode needs the "entity" extra, and getTaglist is called on it directly.
            tagList = homeBean.getTaglist();
        }else {
            confirmText.setVisibility(View.VISIBLE);
            titleText.setText("选择标签");
            initialTags = (List) getIntent().getSerializableExtra("tags");
            // Both lists arrive as Serializable extras and are used through raw casts.
            tagList=(List) getIntent().getSerializableExtra("totaltags");
        }
        initView();
        //设置监听
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止重复点击
                if (ClickUtils.isFastClick()) {
                    return;
                }
                //只能选择6个标签
                if(selectedTags.size()>6){
                    // The limit rejects only more than six. Exactly six are returned, while seven
                    // show this toast and keep the page open.
                    ToastUtils.showToast("最多选择6个标签");
                }else {
                    Intent intent = new Intent();
                    // The caller reads the result from the "data" extra with RESULT_OK. Going back
                    // through backLayout finishes without setting a result.
                    intent.putExtra("data", (ArrayList<QaTagListInfo>) selectedTags);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }
}
