/*
 * Binds a list of community activity items to RecyclerView rows; each row can show a topic header,
 * the people involved, an optional question title with reward and countdown, pictures, a product
 * card and a first-answer preview. The owner fills rows through setDongTaiList and extends them
 * with addDongTaiList, and every bind reads only the DongTaiInfo at that position plus the shared
 * context. Views are looked up once in MyHolder and reused, so onBindViewHolder sets the
 * visibility of each optional block on every pass. Taps on the row, the picture areas and the
 * answer preview follow one routing rule keyed on the item's dtype, which opens a person page, a
 * community detail page or an answer detail page.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.dalronia.carrytreasure.activity.community.AnswerDetailActivity;
import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.Community.Answer;
import com.dalronia.carrytreasure.bean.Community.DongTaiInfo;
import com.dalronia.carrytreasure.bean.Community.DongTai_Cus_Info;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.HeadAvatarAdapter;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoader;
import unnamed.ClickSpan;
import unnamed.LoginUtils;
import unnamed.CenteredImageSpan;
import unnamed.AppCacheStore;

/**
 * Holds the shown items in dongTaiList; getItemCount reports its size and each bind indexes into
 * it by adapter position.
 */
public class OtherPersonAdapter extends RecyclerView.Adapter<OtherPersonAdapter.MyHolder> {
    /**
     * Used to inflate rows, convert dp to pixels, build image spans and start the detail
     * activities. Because startActivity is called on it with no FLAG_ACTIVITY_NEW_TASK, an
     * Activity context is expected.
     */
    public Context context;
    /**
     * Read once from AppCacheStore when the adapter is built, so a later change of user is not
     * picked up by this instance.
     */
    public String userKey;
    /**
     * Starts as an empty list so getItemCount returns 0 until data arrives.
     */
    public List<DongTaiInfo> dongTaiList = new ArrayList<>();

    public OtherPersonAdapter(Context context) {
        this.context = context;
        userKey = AppCacheStore.getUserId();
    }

    /**
     * Replaces the backing list with the caller's list object itself and redraws every row; later
     * appends through addDongTaiList go into that same list.
     */
    public void setDongTaiList(List<DongTaiInfo> dongTaiInfos) {

        dongTaiList = dongTaiInfos;
        notifyDataSetChanged();
    }

    /**
     * Appends a further page after the current items, so the list last given to setDongTaiList
     * must accept addAll. Every row is rebound, not only the added range.
     */
    public void addDongTaiList(List<DongTaiInfo> dongTaiInfos) {
        dongTaiList.addAll(dongTaiInfos);
        notifyDataSetChanged();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent leaves the row root without parent LayoutParams; only the
        // multi-person branch below assigns MATCH_PARENT params to itemView.
        View view = View.inflate(context, R.layout.item_otherpersonlayout, null);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder viewHolder, int position) {
        // Final so that the click listeners created in this bind capture this item and not
        // whatever the holder shows later.
        final DongTaiInfo mDongTaiInfo = dongTaiList.get(position);
        viewHolder.zhutiText.setText(mDongTaiInfo.getDmemo());//动态内容，即【主题】
        // The time line is formatted through LoginUtils.formatTime only when a creation time is
        // present.
        if (!LoginUtils.isEmpty(mDongTaiInfo.getDcreatetime())) {
            viewHolder.dongtaiTime.setText(LoginUtils.formatTime(mDongTaiInfo.getDcreatetime()));
        }
        // The participant list picks one of three layouts. With none, both the single card and the
        // avatar grid are hidden; with one, the single card shows; with two or more, the grid
        // shows.
        final List<DongTai_Cus_Info> clist = mDongTaiInfo.getClist();
        if (clist == null || clist.size() == 0) {
            viewHolder.onePersonLayout.setVisibility(View.GONE);
            viewHolder.inviteGrid.setVisibility(View.GONE);
        } else if (clist.size() == 1) {//一个人
            viewHolder.onePersonLayout.setVisibility(View.VISIBLE);
            viewHolder.inviteGrid.setVisibility(View.GONE);
            DongTai_Cus_Info cusInfo = clist.get(0);
            // The avatar is requested at 30dp square, converted to pixels for the current density,
            // with user_card_head as the placeholder.
            ImageLoader.loadHeadImage(cusInfo.getCheadurl(), R.drawable.user_card_head, DensityUtils.dp2px(context, 30), DensityUtils.dp2px(context, 30), viewHolder.headImage);
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the person page needs isopenuser equal to "Y" in any letter case and
                    // a non-empty user id; otherwise the tap does nothing.
                    if (clist.get(0).getIsopenuser() != null && "Y".equalsIgnoreCase(clist.get(0).getIsopenuser())
                            && !LoginUtils.isEmpty(clist.get(0).getCuserid())) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", clist.get(0).getCuserid());
                        context.startActivity(intent);
                    }
                }
            });
            viewHolder.personName.setText(cusInfo.getCusername());
            viewHolder.personSign.setText(cusInfo.getPersonmemo());
            // The signature text is filled but the view is then hidden, so it does not show in
            // this row.
            viewHolder.personSign.setVisibility(View.GONE);
        } else {//多个人
            viewHolder.onePersonLayout.setVisibility(View.GONE);
            viewHolder.inviteGrid.setVisibility(View.VISIBLE);
            // A fresh HeadAvatarAdapter over the same clist is made on each bind, so grid
            // positions line up with the clist indexes used by the item listener below.
            HeadAvatarAdapter mAdapter = new HeadAvatarAdapter(context, clist);
            //动态设置gridview宽度，最多按5个头像计算
            int gridviewWidth = 0;
            // The grid width is 47dp per avatar, capped at five avatars: 3 people give 141dp, and
            // 8 people give 5 × 47 = 235dp.
            if (clist.size() != 0) {
                if (clist.size() > 0 && clist.size() <= 5) {
                    gridviewWidth = clist.size() * DensityUtils.dp2px(context, 47);
                }
                if (clist.size() > 5) {
                    gridviewWidth = 5 * DensityUtils.dp2px(context, 47);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a 15dp left margin and a 10dp bottom margin, both converted to pixels.
            params.setMargins(DensityUtils.dp2px(context, 15), 0, 0, DensityUtils.dp2px(context, 10));
            viewHolder.inviteGrid.setLayoutParams(params);
            viewHolder.inviteGrid.setAdapter(mAdapter);

            // The row root is given MATCH_PARENT width and height params only in this branch.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            viewHolder.itemView.setLayoutParams(layoutParams);
        }
        // Set on every bind, whatever the branch. The grid position i is used directly as a clist
        // index, and the same open-user rule as for the single avatar decides whether the person
        // page opens.
        viewHolder.inviteGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                DongTai_Cus_Info cusInfo = clist.get(i);
                if (cusInfo.getIsopenuser() != null && "Y".equalsIgnoreCase(cusInfo.getIsopenuser())
                        && !LoginUtils.isEmpty(cusInfo.getCuserid())) {
                    Intent intent = new Intent();
                    intent.setClass(context, NewOtherPersonCenterActivity.class);
                    intent.putExtra("userid", cusInfo.getCuserid());
                    context.startActivity(intent);
                }
            }
        });

        // The question block shows only when a question title exists. The countdown starts visible
        // here, and each branch below hides it unless a running reward is found.
        if (!LoginUtils.isEmpty(mDongTaiInfo.getQtitle())) {
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            viewHolder.countdownLayout.setVisibility(View.VISIBLE);

            //根据是否有精华图片和首个回答的悬赏状态设置标题的左间距
            String qpicUrl = mDongTaiInfo.getQpic();//精华的图片
            // The title's left margin is 2dp beside a picture, 7dp when there is no picture and
            // the first answer's usershang is "Y", and 10dp otherwise; the right margin is 10dp in
            // every case.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!LoginUtils.isEmpty(qpicUrl)) {//如果有图片
                viewHolder.jingImage.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(qpicUrl, viewHolder.jingImage);//精华的图片
                params1.setMargins(DensityUtils.dp2px(context, 2), 0, DensityUtils.dp2px(context, 10), 0);
            } else {//如果没有图片
                viewHolder.jingImage.setVisibility(View.GONE);
                if (mDongTaiInfo.getAlist() != null && mDongTaiInfo.getAlist().size() != 0) {
                    if ("Y".equalsIgnoreCase(mDongTaiInfo.getAlist().get(0).getUsershang())) {
                        params1.setMargins(DensityUtils.dp2px(context, 7), 0, DensityUtils.dp2px(context, 10), 0);
                    } else {
                        params1.setMargins(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
                    }
                } else {
                    params1.setMargins(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10), 0);
                }
            }
            // The params are applied even when jingImage is hidden, so the margin always follows
            // the case chosen above.
            viewHolder.detailTitle.setLayoutParams(params1);

            //设置问题的内容 / 悬赏的内容 / 是否有悬赏信息
            if (mDongTaiInfo.getAlist() != null && mDongTaiInfo.getAlist().size() != 0) {//有回答内容
                // The reward status comes from the item's own usershang. "Y" shows the reward tag
                // and hides the countdown, "N" may show a countdown, and any other value shows the
                // plain title.
                if (!LoginUtils.isEmpty(mDongTaiInfo.getUsershang())) {//有悬赏
                    if ("Y".equalsIgnoreCase(mDongTaiInfo.getUsershang())) {
                        viewHolder.countdownLayout.setVisibility(View.GONE);//倒计时没有时间
                        // The tag is added only when qpoint is non-empty and not "0".
                        if (!LoginUtils.isEmpty(mDongTaiInfo.getQpoint()) && !"0".equals(mDongTaiInfo.getQpoint())) {//悬赏分有剩余,加个icon, 正常悬赏，显示悬赏小标，金钱icon等
                            //加小标
                            BitmapFactory.decodeResource(context.getResources(), R.mipmap.home_qa_ic_marginon);
                            // The four characters "icon" only carry the image: the
                            // CenteredImageSpan covers all of them, so the row shows the picture
                            // in their place.
                            String text2 = "icon";
                            CenteredImageSpan span = new CenteredImageSpan(this.context, R.mipmap.home_qa_ic_marginon);
                            SpannableString spannable = new SpannableString(text2);
                            spannable.setSpan(span, 0, text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewHolder.detailTitle.setText(spannable);

                            //添加悬赏分文字
                            String point = "赏" + mDongTaiInfo.getQpoint() + mDongTaiInfo.getQtitle();
                            // Builds "赏" + points + title; for example, qpoint "50" and title
                            // "Help" give "赏50Help".
                            SpannableStringBuilder builder = new SpannableStringBuilder(point);
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                            // The span ends at qpoint length + 1 so that it takes in the leading
                            // "赏". For "50" it covers indexes 0 to 3, that is "赏50", which is
                            // drawn red at 16dp while the title keeps the default style.
                            builder.setSpan(redSpan, 0, mDongTaiInfo.getQpoint().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(DensityUtils.dp2px(context, 16));
                            builder.setSpan(textSizeSpan, 0, mDongTaiInfo.getQpoint().length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            // Appended after the icon span set just above, so the text reads icon,
                            // then reward, then title.
                            viewHolder.detailTitle.append(builder);
                        } else {//悬赏分无剩余，那么不显示字样
                            // For a settled reward with no points left, the title is shown plain,
                            // without a tag.
                            viewHolder.detailTitle.setText(mDongTaiInfo.getQtitle());
                        }
                    } else if ("N".equalsIgnoreCase(mDongTaiInfo.getUsershang())) {//悬赏中
                        //设置时间
                        String point = mDongTaiInfo.getQpoint();
                        // With no reward points, the countdown stays hidden whatever qlefttime
                        // holds.
                        if ("0".equals(point) || LoginUtils.isEmpty(point)) {//没有悬赏分，不显示倒计时
                            viewHolder.countdownLayout.setVisibility(View.GONE);
                        } else {
                            String lefttime = mDongTaiInfo.getQlefttime();
                            // An empty or "0" remaining time means the reward has ended.
                            if (LoginUtils.isEmpty(lefttime) || "0".equalsIgnoreCase(lefttime)) {//结束的
                                viewHolder.countdownLayout.setVisibility(View.GONE);
                            } else {
                                // Parsed as a long; only a positive value shows the countdown and
                                // the "悬赏{points}金币" label.
                                long lefttime2 = Long.parseLong(lefttime);
                                if (!LoginUtils.isEmpty(lefttime) && lefttime2 > 0) {
                                    viewHolder.countdownLayout.setVisibility(View.VISIBLE);
                                    viewHolder.jifenText.setText("悬赏" + point + "金币");
                                    final long finalLefttime = lefttime2;

                                    // A Handler made with no looper argument binds to the current
                                    // thread's looper, which during binding is the main thread.
                                    // Posting defers the start until the current bind pass has
                                    // returned.
                                    Handler mHandler = new Handler();//主线程handler
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // finalLefttime is passed to CountdownView.start
                                            // unchanged.
                                            viewHolder.countdownView.start(finalLefttime);
                                        }
                                    });
                                } else {
                                    viewHolder.countdownLayout.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Set after the countdown choice, as plain text without a reward tag.
                        viewHolder.detailTitle.setText(mDongTaiInfo.getQtitle());
                    } else {
                        // Reached when usershang is present but is neither "Y" nor "N" in any
                        // letter case.
                        viewHolder.countdownLayout.setVisibility(View.GONE);//倒计时没有时间
                        viewHolder.detailTitle.setText(mDongTaiInfo.getQtitle());
                    }
                } else {
                    // Reached when usershang is empty.
                    viewHolder.countdownLayout.setVisibility(View.GONE);//倒计时没有时间
                    viewHolder.detailTitle.setText(mDongTaiInfo.getQtitle());
                }

            } else {//没有回答者,没有悬赏

                viewHolder.countdownLayout.setVisibility(View.GONE);//倒计时没有时间
                viewHolder.detailTitle.setText(mDongTaiInfo.getQtitle());
            }
        } else {//没有问题标题
            // With no question title, both the title row and the countdown are hidden and none of
            // the reward logic runs.
            viewHolder.titleLayout.setVisibility(View.GONE);
            viewHolder.countdownLayout.setVisibility(View.GONE);
        }

        // The answer-count and attention block is hidden in every row.
        viewHolder.detailCenter.setVisibility(View.GONE);

        // The pictures pick one of three layouts: none hides both, one shows a single large image,
        // and two or more use the grid.
        List<String> qpiclist = mDongTaiInfo.getQpiclist();// 问题图片
        if (qpiclist == null || qpiclist.size() == 0) {
            viewHolder.oneImgLayout.setVisibility(View.GONE);
            viewHolder.imageGrid.setVisibility(View.GONE);
        } else if (qpiclist.size() == 1) {//一张图片
            viewHolder.oneImgLayout.setVisibility(View.VISIBLE);
            // A single picture is loaded at screen width less 40dp by 155dp. On a 1080px screen at
            // density 3 that is 960 × 465 pixels, while the view itself stays MATCH_PARENT wide.
            int oneimgLayoutWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 40);
            int oneimgLayoutHeight = DensityUtils.dp2px(context, 155);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, oneimgLayoutHeight);
            viewHolder.oneImage.setLayoutParams(params1);
            viewHolder.imageGrid.setVisibility(View.GONE);
            ImageLoader.loadSizedImage(qpiclist.get(0), R.drawable.news_default_img, oneimgLayoutWidth, oneimgLayoutHeight, viewHolder.oneImage);
        } else {//多张图片
            viewHolder.oneImgLayout.setVisibility(View.GONE);
            viewHolder.imageGrid.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams gridlayoutparams;
            // Four pictures form a 2 × 2 grid 168dp wide; any other count of two or more uses
            // three columns 256dp wide.
            if (qpiclist.size() == 4) {
                viewHolder.imageGrid.setNumColumns(2);
                gridlayoutparams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 168), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                viewHolder.imageGrid.setNumColumns(3);
                gridlayoutparams = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 256), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Sets a 15dp left margin and 10dp top and bottom margins.
            gridlayoutparams.setMargins(DensityUtils.dp2px(context, 15), DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 10));
            viewHolder.imageGrid.setLayoutParams(gridlayoutparams);
            // A new ImageGridAdapter over this item's picture list is built on each bind.
            ImageGridAdapter mGridAdapter = new ImageGridAdapter(this.context, qpiclist);
            viewHolder.imageGrid.setAdapter(mGridAdapter);
        }

        // Only the first product is shown; a null first entry leaves the product layout visible
        // and skips the field updates.
        List<Qprod> qprodlist = mDongTaiInfo.getQprodlist();
        if (qprodlist == null || qprodlist.size() == 0) {//没有产品，隐藏产品布局
            viewHolder.productLayout.setVisibility(View.GONE);
        } else {
            viewHolder.productLayout.setVisibility(View.VISIBLE);
            Qprod mQprod = qprodlist.get(0);
            if (mQprod != null) {
                // The product image is requested at 200 × 160, with bg1_color as the placeholder.
                ImageLoader.loadSizedImage(mQprod.getProdpic(), R.color.bg1_color, 200, 160, viewHolder.productImage);
                boolean hotMark = false;
                boolean newMark = false;
                // The hot and new badges follow prodishot and prodisnew, each compared to "Y"
                // exactly and case-sensitively. The local flags record which badges are shown for
                // the width calculation below.
                if ("Y".equals(mQprod.getProdishot()) && "Y".equals(mQprod.getProdisnew())) {
                    viewHolder.newMark.setVisibility(View.VISIBLE);
                    viewHolder.hotMark.setVisibility(View.VISIBLE);
                    hotMark = true;
                    newMark = true;
                } else if (!"Y".equals(mQprod.getProdishot())) {
                    if ("Y".equals(mQprod.getProdisnew())) {
                        viewHolder.hotMark.setVisibility(View.GONE);
                        viewHolder.newMark.setVisibility(View.VISIBLE);
                        newMark = true;
                        hotMark = false;
                    } else {
                        viewHolder.hotMark.setVisibility(View.GONE);
                        viewHolder.newMark.setVisibility(View.GONE);
                        newMark = false;
                        hotMark = false;
                    }
                } else {
                    viewHolder.hotMark.setVisibility(View.VISIBLE);
                    viewHolder.newMark.setVisibility(View.GONE);
                    hotMark = true;
                    newMark = false;
                }

                // An empty product title hides the title view; otherwise its maximum width is
                // narrowed for the badges shown beside it.
                if (LoginUtils.isEmpty(mQprod.getProdtitle())) {
                    viewHolder.productTitle.setVisibility(View.GONE);
                } else {
                    viewHolder.productTitle.setVisibility(View.VISIBLE);
                    String producttitle = mQprod.getProdtitle();
                    int productTitleMaxWidth;
                    // The title width is the screen width less 120dp, less one badge width plus a
                    // 5dp gap for each badge shown; the hot badge's measured width stands in for
                    // both. For example, a 360dp screen, a 30dp badge and both badges give 360 −
                    // 120 − 60 − 10 = 170dp.
                    if (hotMark && newMark) {
                        productTitleMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 120) - 2 * viewHolder.hotMark.getMeasuredWidth() - 2 * DensityUtils.dp2px(context, 5);
                    } else if (hotMark || newMark) {
                        productTitleMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 120) - viewHolder.hotMark.getMeasuredWidth() - DensityUtils.dp2px(context, 5);
                    } else {
                        productTitleMaxWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 120);
                    }
                    viewHolder.productTitle.setMaxWidth(productTitleMaxWidth);
                    viewHolder.productTitle.setText(producttitle);
                }

                // The subtitle line shows only when prodsubtitle is non-empty.
                if (LoginUtils.isEmpty(mQprod.getProdsubtitle())) {
                    viewHolder.productContent.setVisibility(View.GONE);
                } else {
                    viewHolder.productContent.setVisibility(View.VISIBLE);
                    viewHolder.productContent.setText(mQprod.getProdsubtitle());
                }
            }
        }

        //设置赏
        if (mDongTaiInfo.getAlist() == null || mDongTaiInfo.getAlist().size() == 0) {
            // Without answers, the answer preview is hidden.
            viewHolder.shangLayout.setVisibility(View.GONE);
        } else {
            // Only the first answer is shown. Its notes text is joined with a space before the
            // content, and a null notes value counts as empty.
            Answer answer = mDongTaiInfo.getAlist().get(0);
            // The preview is shown only when the first answer has content.
            if (!LoginUtils.isEmpty(answer.getAcontent())) {
                viewHolder.shangLayout.setVisibility(View.VISIBLE);
                if (!LoginUtils.isEmpty(answer.getAcontent())) {
                    String notes = answer.getAnotes() == null ? "" : answer.getAnotes();
                    String shang = notes + " " + answer.getAcontent();
                    SpannableString spannable = new SpannableString(shang);
                    ClickSpan pictureClickableSpan = new ClickSpan(defaultClickListener);
                    // The clickable span runs from 0 to notes length + 1, covering the notes and
                    // the joining space. For example, notes "Tip" give "Tip answer", spanned from
                    // 0 to 4; with empty notes it covers only the leading space.
                    spannable.setSpan(pictureClickableSpan, 0, notes.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.shangText.setText(spannable);
                    // LinkMovementMethod makes the TextView pass taps to the ClickSpan, which
                    // holds defaultClickListener.
                    viewHolder.shangText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    viewHolder.shangLayout.setVisibility(View.GONE);
                    viewHolder.shangText.setText(answer.getAcontent());
                }
                String isShang = answer.getAisshang();
                // Any value other than "Y" in any letter case hides the reward icon, removes the
                // text's left padding and paints a white background. "Y" shows the icon, pads the
                // text by 10dp and uses bg_comm_background.
                if (LoginUtils.isEmpty(isShang) || !"Y".equalsIgnoreCase(isShang)) {
                    viewHolder.shangIcon.setVisibility(View.GONE);
                    viewHolder.shangText.setPadding(0, 0, 0, 0);
                    viewHolder.shangLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    viewHolder.shangIcon.setVisibility(View.VISIBLE);
                    viewHolder.shangText.setPadding(DensityUtils.dp2px(context, 10), 0, 0, 0);
                    viewHolder.shangLayout.setBackgroundResource(R.drawable.bg_comm_background);
                }
            } else {
                viewHolder.shangLayout.setVisibility(View.GONE);
            }
        }

        //设置监听
        viewHolder.oneImgLayout.setOnClickListener(createJumpListener(mDongTaiInfo));
        viewHolder.shangText.setOnClickListener(createJumpListener(mDongTaiInfo));
        viewHolder.shangIcon.setOnClickListener(createJumpListener(mDongTaiInfo));
        viewHolder.itemView.setOnClickListener(createJumpListener(mDongTaiInfo));
        // The picture grid repeats the createJumpListener routing in its item listener, so tapping
        // a picture leads where the row does.
        viewHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                //启动详情的时候需要设置分类.如果详情时问题显示问题，如果为其他显示回答
                if (!LoginUtils.isEmpty(mDongTaiInfo.getDtype())) {
                    android.content.Intent intent = new android.content.Intent();
                    if ("5".equalsIgnoreCase(mDongTaiInfo.getDtype())) {
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        // Type 5 uses the first participant's user id, so it relies on clist
                        // holding at least one entry.
                        intent.putExtra("userid", mDongTaiInfo.getClist().get(0).getCuserid());
                    } else if ("2".equalsIgnoreCase(mDongTaiInfo.getDtype()) || "4".equalsIgnoreCase(mDongTaiInfo.getDtype())
                            || "7".equalsIgnoreCase(mDongTaiInfo.getDtype()) || "8".equalsIgnoreCase(mDongTaiInfo.getDtype())) {
                        // Types 2, 4, 7 and 8 open the community detail with qpk and, when answers
                        // exist, the first answer's apk.
                        intent.setClass(context, CommunityDetailActivity.class);
                        intent.putExtra("qpk", mDongTaiInfo.getQpk());
                        if (mDongTaiInfo.getAlist() != null && mDongTaiInfo.getAlist().size() != 0) {
                            intent.putExtra("apk", mDongTaiInfo.getAlist().get(0).getApk());
                        }
                    } else {
                        // Every other type needs a first answer with a non-empty apk; otherwise
                        // the click ends without starting anything.
                        if (mDongTaiInfo.getAlist() == null || mDongTaiInfo.getAlist().size() == 0) {
                            return;
                        }
                        //获取第一个回答
                        Answer mAnswer = mDongTaiInfo.getAlist().get(0);
                        intent.setClass(context, AnswerDetailActivity.class);
                        if (LoginUtils.isEmpty(mAnswer.getApk())) {
                            return;
                        }
                        intent.putExtra("apk", mAnswer.getApk());
                    }
                    context.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count tracks the backing list directly.
        return dongTaiList.size();
    }

    /**
     * Caches every view of the row once per inflation, so binding does no view lookups.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        public TextView zhutiText;
        public TextView dongtaiTime;
        //split
        public RelativeLayout onePersonLayout;
        public ImageView headImage;
        public ImageView avatarBadge;
        public TextView personName;//个人的中间标题
        public TextView personSign;//个人中间就是签名
        public MyGridView inviteGrid;
        //split
        public ImageView jingImage;//精华的图片
        public TextView detailTitle;//标题
        public LinearLayout titleLayout;//题目布局
        public LinearLayout countdownLayout;//倒计时布局
        public TextView jifenText;//多少积分
        public CountdownView countdownView;//倒计时
        //split
        public RelativeLayout detailCenter;//问题部分布局
        public TextView detailAnswer;//回答数
        public TextView detailAttention;//关注数
        //split
        public LinearLayout oneImgLayout;//一张图片的布局
        public ImageView oneImage;
        public MyGridView imageGrid;
        //split
        public RelativeLayout productLayout;//产品布局
        public ImageView productImage;
        public TextView productTitle;
        public ImageView hotMark;
        public ImageView newMark;
        public TextView productContent;
        //split
        public RelativeLayout shangLayout;//赏的布局
        public TextView shangText;//回答内容
        public ImageView shangIcon;//赏的图标

        /**
         * The casts assume each id in item_otherpersonlayout has the declared view type; a
         * mismatch fails here, when the row is created.
         */
        public MyHolder(View itemView) {
            super(itemView);
            zhutiText = (TextView) itemView.findViewById(R.id.item_zhuti);
            dongtaiTime = (TextView) itemView.findViewById(R.id.item_dongtai_time);
            //split
            onePersonLayout = (RelativeLayout) itemView.findViewById(R.id.item_oneperson_layout);
            headImage = (ImageView) itemView.findViewById(R.id.item_person_head_other);
            avatarBadge = (ImageView) itemView.findViewById(R.id.avatar_badge);
            personName = (TextView) itemView.findViewById(R.id.item_oneperson_name);
            personSign = (TextView) itemView.findViewById(R.id.item_oneperson_sign);
            inviteGrid = (MyGridView) itemView.findViewById(R.id.yaoqinggridview);
            //split
            jingImage = (ImageView) itemView.findViewById(R.id.detail_jing);
            detailTitle = (TextView) itemView.findViewById(R.id.detail_title);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.item_title_layout);
            countdownLayout = (LinearLayout) itemView.findViewById(R.id.item_daojishi_layout);
            jifenText = (TextView) itemView.findViewById(R.id.item_jifen);
            countdownView = (CountdownView) itemView.findViewById(R.id.item_countdownview);
            //split
            detailCenter = (RelativeLayout) itemView.findViewById(R.id.detail_center);
            detailAnswer = (TextView) itemView.findViewById(R.id.detail_answer);
            detailAttention = (TextView) itemView.findViewById(R.id.detail_attention);
            //split
            oneImgLayout = (LinearLayout) itemView.findViewById(R.id.oneimglayout);
            oneImage = (ImageView) itemView.findViewById(R.id.item_oneImg);
            imageGrid = (MyGridView) itemView.findViewById(R.id.gridview);
            //split
            productLayout = (RelativeLayout) itemView.findViewById(R.id.item_productlayout);
            productImage = (ImageView) itemView.findViewById(R.id.item_productImg);
            productTitle = (TextView) itemView.findViewById(R.id.item_product_title);
            hotMark = (ImageView) itemView.findViewById(R.id.mark_rexiao);
            newMark = (ImageView) itemView.findViewById(R.id.mark_xinpin);
            productContent = (TextView) itemView.findViewById(R.id.item_product_content);
            //split
            shangLayout = (RelativeLayout) itemView.findViewById(R.id.is_shang_layout);//赏的布局
            shangText = (TextView) itemView.findViewById(R.id.shang_tv);//回答内容
            shangIcon = (ImageView) itemView.findViewById(R.id.shang_icon);//赏的图标
        }
    }

    //创建一个监听，为所有的监听服务
    public final View.OnClickListener createJumpListener(final DongTaiInfo mDongTaiInfo) {
        View.OnClickListener mListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //启动详情的时候需要设置分类.如果详情时问题显示问题，如果为其他显示回答
                if (!LoginUtils.isEmpty(mDongTaiInfo.getDtype())) {
                    android.content.Intent intent = new android.content.Intent();
                    if ("5".equalsIgnoreCase(mDongTaiInfo.getDtype())) {
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        // As in the picture grid, type 5 reads clist.get(0), so the item needs at
                        // least one participant.
                        intent.putExtra("userid", mDongTaiInfo.getClist().get(0).getCuserid());
                    } else if ("2".equalsIgnoreCase(mDongTaiInfo.getDtype()) || "4".equalsIgnoreCase(mDongTaiInfo.getDtype())
                            || "7".equalsIgnoreCase(mDongTaiInfo.getDtype()) || "8".equalsIgnoreCase(mDongTaiInfo.getDtype())) {
                        intent.setClass(context, CommunityDetailActivity.class);
                        intent.putExtra("qpk", mDongTaiInfo.getQpk());
                        if (mDongTaiInfo.getAlist() != null && mDongTaiInfo.getAlist().size() != 0) {
                            intent.putExtra("apk", mDongTaiInfo.getAlist().get(0).getApk());
                        }
                    } else {
                        if (mDongTaiInfo.getAlist() == null || mDongTaiInfo.getAlist().size() == 0) {//没有回答
                            return;
                        }
                        //获取第一个回答
                        Answer mAnswer = mDongTaiInfo.getAlist().get(0);

                        intent.setClass(context, AnswerDetailActivity.class);
                        // The answer detail page is started only with an apk; an answer without
                        // one leaves the tap without effect.
                        if (LoginUtils.isEmpty(mAnswer.getApk())) {
                            return;
                        }
                        intent.putExtra("apk", mAnswer.getApk());
                    }
                    context.startActivity(intent);

                }
            }
        };

        // Each call returns a distinct instance, so listeners are never shared between items.
        return mListener;
    }

    //空的点击监听
    public View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

}
