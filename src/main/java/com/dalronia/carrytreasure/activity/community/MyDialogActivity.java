/*
 * Shows one question, parsed from the "json" extra, in a title-less window whose layout is chosen
 * by the "type" extra: an invitation to answer it or a recommendation showing its first answer.
 * onCreate looks up the views, parses the extra into a QalistInfo, then bindInfo fills the views
 * and initListeners wires the two buttons from that same object. The type field also decides which
 * extras the check button passes to CommunityDetailActivity, and the countdown started for an
 * invitation is stopped in onDestroy.
 */
package com.dalronia.carrytreasure.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.BaseActivity;
import com.dalronia.carrytreasure.bean.Community.AListInfo;
import com.dalronia.carrytreasure.bean.Community.QalistInfo;
import com.dalronia.saleshelper.R;

import unnamed.ClickUtils;
import unnamed.ApiConfig;
import unnamed.JsonParser;
import unnamed.StringUtils;
import unnamed.DensityUtil;
import unnamed.ImageLoader;

public class MyDialogActivity extends BaseActivity {
    public ImageView jingIcon;
    public TextView titleText;
    public TextView answerNumText;
    public ImageView moneyIcon;
    public TextView pointText;
    public CountdownView countdownView;
    public LinearLayout rewardContainer;
    public ImageView headImage;
    public ImageView authIcon;
    public RelativeLayout headLayout;
    public TextView nameText;
    public ImageView levelIcon;
    public ImageView praiseIcon;
    public TextView praiseNum;
    public RelativeLayout inviteLayout;
    public RelativeLayout rewardLayout;
    public TextView contentText;
    public TextView cancelButton;
    public TextView checkButton;
    public TextView recommendTitle;
    public LinearLayout titleLayout;
    /**
     * Set to the activity itself in onCreate; used for intents and dp conversion.
     */
    public Context context;
    /**
     * "INVITE" or "RECOMMEND" selects a layout in bindInfo and the extras sent by the check
     * button; any other value fills only the title, and the check button then opens the detail
     * screen without extras.
     */
    public String type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since window features must be requested before content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qa_layout);
        jingIcon = (ImageView) findViewById(R.id.img_is_jing);
        titleText = (TextView) findViewById(R.id.title);
        answerNumText = (TextView) findViewById(R.id.answernum_tv);
        moneyIcon = (ImageView) findViewById(R.id.moneyimg);
        pointText = (TextView) findViewById(R.id.point_tv);
        countdownView = (CountdownView) findViewById(R.id.cv_countdownView);
        rewardContainer = (LinearLayout) findViewById(R.id.layout_xuanshang);
        headImage = (ImageView) findViewById(R.id.img_head_user);
        authIcon = (ImageView) findViewById(R.id.is_renzheng);
        headLayout = (RelativeLayout) findViewById(R.id.layout_headpic);
        nameText = (TextView) findViewById(R.id.username);
        levelIcon = (ImageView) findViewById(R.id.img_levelpic);
        praiseIcon = (ImageView) findViewById(R.id.img_praise);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        inviteLayout = (RelativeLayout) findViewById(R.id.layout_guanzhuanswer);
        rewardLayout = (RelativeLayout) findViewById(R.id.xuanshang_layout);
        contentText = (TextView) findViewById(R.id.content);
        cancelButton = (TextView) findViewById(R.id.cancel);
        checkButton = (TextView) findViewById(R.id.check);
        recommendTitle = (TextView) findViewById(R.id.title_recommend);
        titleLayout = (LinearLayout) findViewById(R.id.a_title);
        context = this;

        String qan = getIntent().getStringExtra("json");
        final QalistInfo qalistInfo = JsonParser.parseObject(qan, QalistInfo.class);
        type = getIntent().getStringExtra("type");

        // Both calls need the views looked up above and the type read just before, because each of
        // them branches on it.
        bindInfo(qalistInfo);
        initListeners(qalistInfo);
    }

    public final void bindInfo(QalistInfo qalistInfo) {
        String qTitle = qalistInfo.getQtitle();
        String isJing = qalistInfo.getQisjing();
        // The jing picture shows only for a non-empty title whose qisjing is exactly "Y", and only
        // then is the title padded 10px from it; every other case removes the padding.
        if (StringUtils.isEmpty(qTitle)) {
            titleText.setText("");
            jingIcon.setVisibility(View.GONE);
            titleText.setPadding(0, 0, 0, 0);
        } else {
            if (StringUtils.isEmpty(isJing)) {
                titleText.setText(qTitle);
                jingIcon.setVisibility(View.GONE);
                titleText.setPadding(0, 0, 0, 0);
            } else {
                if ("Y".equals(isJing)) {
                    jingIcon.setVisibility(View.VISIBLE);
                    titleText.setPadding(10, 0, 0, 0);
                } else {
                    jingIcon.setVisibility(View.GONE);
                    titleText.setPadding(0, 0, 0, 0);
                }
                titleText.setText(qTitle);
            }
        }

        if ("INVITE".equals(type)) {
            recommendTitle.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            inviteLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
            checkButton.setText("回答");

            answerNumText.setText(qalistInfo.getQanswernum() + " 回答");
            String qPoint = qalistInfo.getQpoint();
            // Points and the coin picture appear whenever qpoint is non-empty, including the value
            // "0".
            if (!StringUtils.isEmptyOrNull(qPoint)) {
                moneyIcon.setVisibility(View.VISIBLE);
                pointText.setVisibility(View.VISIBLE);
                pointText.setText("悬赏" + qPoint + "金币");
            } else {
                moneyIcon.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
            }
            // A null or non-numeric remaining time counts as zero. Only a positive value starts
            // the countdown.
            String endTime = qalistInfo.getQlefttime();
            long mEndTime = 0;
            try {
                mEndTime = Long.parseLong(endTime);
            } catch (NumberFormatException e) {
                mEndTime = 0;
            }
            if (mEndTime > 0) {
                countdownView.start(mEndTime);
            }
        } else if ("RECOMMEND".equals(type)) {
            recommendTitle.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            recommendTitle.setText(qalistInfo.getQtitle());
            rewardLayout.setVisibility(View.GONE);
            checkButton.setText("查看");

            // Only the first answer in alist is shown; a missing or empty list leaves the answer
            // views as inflated.
            if (qalistInfo.getAlist() != null && qalistInfo.getAlist().size() > 0) {
                AListInfo aListInfo = qalistInfo.getAlist().get(0);
                String head = aListInfo.getAuserheadpic();
                String level = aListInfo.getAuserlevelpic();
                String zanNum = aListInfo.getAzannum();
                String content = aListInfo.getAcontent();
                nameText.setText(aListInfo
                        .getAusername());
                praiseNum.setText(zanNum);
                contentText.setText(content);

                // The authentication icon shows only for exactly "Y".
                if (aListInfo.getIsauthentication().equals("Y")) {
                    authIcon.setVisibility(View.VISIBLE);
                } else {
                    authIcon.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(head)) {
                    String headUrl = head;
                    // Paths with no "http" anywhere get the image URL prefix; the head is loaded
                    // at 30dp square with the default head drawable as placeholder.
                    if (!headUrl.contains("http")) {
                        headUrl = ApiConfig.getImageUrl() + headUrl;
                    }
                    ImageLoader.loadResized(headUrl, R.drawable.user_card_head, DensityUtil.dp2px
                            (context, 30), DensityUtil.dp2px(context, 30), headImage);

                }
                if (!StringUtils.isEmpty(level)) {
                    levelIcon.setVisibility(View.VISIBLE);

                    String levelUrl = level;
                    if (!levelUrl.contains("http") && !levelUrl.contains("https")) {
                        levelUrl = ApiConfig.getImageUrl() + levelUrl;
                    }
                    ImageLoader.load(levelUrl, levelIcon);
                } else {
                    levelIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void initListeners(final QalistInfo qalistInfo) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, CommunityDetailActivity.class);
                // INVITE always sends an empty apk; RECOMMEND sends the first answer's apk, or an
                // empty one when there are no answers. This screen closes after launching the
                // detail screen.
                if (type.equals("INVITE")) {
                    intent.putExtra("qpk", qalistInfo.getQpk());
                    intent.putExtra("apk", "");
                } else if (type.equals("RECOMMEND")) {
                    intent.putExtra("qpk", qalistInfo.getQpk());
                    if (qalistInfo.getAlist() == null || qalistInfo.getAlist().size() == 0) {
                        intent.putExtra("apk", "");

                    } else {
                        intent.putExtra("apk", qalistInfo.getAlist().get(0).getApk());
                    }
                }
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown that bindInfo may have started for an invitation.
        countdownView.stop();
    }
}
