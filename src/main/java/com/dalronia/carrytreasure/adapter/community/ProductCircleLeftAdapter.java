/*
 * Turns a list of community question records (Qa04Info) into RecyclerView rows, rebuilding every
 * part of a row on each bind. A bind can fill an optional invite header, then the title with a
 * reward icon or a countdown, then the answer count and follow toggle. The media area shows
 * images, a product card or an attached file, and click handlers open the question detail screen.
 * The follow toggle posts the "qa-05" command and, on success, updates the record and rebinds all
 * rows. Countdown timers start in bind and on attach and stop on detach, all driven by the shared
 * list that setData and addData change.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import com.dalronia.carrytreasure.activity.community.CommunityDetailActivity;
import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.bean.Community.FileInfo;
import com.dalronia.carrytreasure.bean.Community.Qa04Info;
import com.dalronia.carrytreasure.bean.Community.Qprod;
import com.dalronia.carrytreasure.view.MyGridView;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppCacheStore;
import unnamed.AttentionParamsBuilder;
import unnamed.ClickUtils;
import unnamed.DensityUtil;
import unnamed.ImageGridAdapter;
import unnamed.ImageLoader;
import unnamed.IconSpan;
import unnamed.ResponseCallback;
import unnamed.ServerApi;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * Each position is read straight from list, so getItemCount, binding and the attach hook all index
 * the same list, and any change to it must be followed by a notify call.
 */
public class ProductCircleLeftAdapter extends RecyclerView.Adapter<ProductCircleLeftAdapter.MyHolder> {
    public Context context;
    /**
     * Backing rows; starts empty, so the adapter shows zero items until setData or addData is
     * called.
     */
    public List<Qa04Info> list = new ArrayList<>();
    /**
     * Passed unchanged to every ImageGridAdapter built for multi-image rows.
     */
    public double ratio;
    /**
     * Read once from AppCacheStore at construction and sent with every follow or unfollow request;
     * a later change to the stored user is not seen by this adapter.
     */
    public String sessionId;
    /**
     * When true, binds show the invite header and detail launches carry from=invite; setInviteMode
     * does not notify, so only rows bound afterwards pick up a change.
     */
    public boolean inviteMode = false;


    public ProductCircleLeftAdapter(Context context, double ratio) {
        this.context = context;
        this.ratio = ratio;
        sessionId = AppCacheStore.getUserId();
    }

    /**
     * Keeps the caller's list object itself rather than a copy, so a later addData appends into
     * that same list.
     */
    public void setData(List<Qa04Info> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list setData last installed; notifyDataSetChanged rebinds every row, not
     * just the new ones.
     */
    public void addData(List<Qa04Info> appendList) {
        list.addAll(appendList);
        notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Copied into a final local so the click listener built below can capture it as the launch
        // position.
        final int pos = position;
        final Qa04Info info = list.get(position);
        //里面的邀请
        if (inviteMode) {
            // Because rows are recycled, every branch below sets visibility both ways; leaving one
            // side out would let a previous record's state show through.
            holder.yqLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadCircle(info.getPersonpic(), R.drawable.user_card_head, DensityUtil.dp2px(context, 24), DensityUtil.dp2px(context, 24), holder.yqHeaderPic);
            // Authentication uses an exact, case-sensitive "Y" match, while isopenuser below is
            // compared ignoring case.
            if (info.getIsauthentication() != null && "Y".equals(info.getIsauthentication())) {
                holder.authBadge.setVisibility(View.VISIBLE);
            } else {
                holder.authBadge.setVisibility(View.GONE);
            }
            //设置名称
            holder.nameText.setText(info.getPersonname());
            // Opens the person center only when isopenuser is "Y" in any case and personid is
            // non-empty; any other value makes the tap do nothing after the fast-click check.
            holder.headpicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 防止重复操作
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (!(info.getIsopenuser() == null || !"Y".equalsIgnoreCase(info.getIsopenuser()) || StringUtils.isEmptyOrNull(info.getPersonid()))) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", info.getPersonid());
                        context.startActivity(intent);
                    }

                }
            });
            // Same rule and target as the avatar listener, so tapping either the avatar area or
            // the name opens the same profile.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 防止重复操作
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    if (!(info.getIsopenuser() == null || !"Y".equalsIgnoreCase(info.getIsopenuser()) || StringUtils.isEmptyOrNull(info.getPersonid()))) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", info.getPersonid());
                        context.startActivity(intent);
                    }

                }
            });
            if (!StringUtils.isEmptyOrNull(info.getUserlevelpic())) {
                // Appends a random "?v=" query value, so the level icon URL differs on each bind.
                String header = info.getUserlevelpic() + "?v=" + (Math.random() * 1000);
                holder.levelIcon.setVisibility(View.VISIBLE);
                ImageLoader.load(header, holder.levelIcon);
            } else {
                holder.levelIcon.setVisibility(View.GONE);
            }

            // isreply "Y" in any case shows the grey answered label; null, empty or anything else
            // shows the red unanswered label.
            if (!StringUtils.isEmptyOrNull(info.getIsreply()) && "Y".equalsIgnoreCase(info.getIsreply())) {
                holder.answerStatusText.setTextColor(Color.parseColor("#999999"));
                holder.answerStatusText.setText("已回答");
            } else {
                holder.answerStatusText.setTextColor(Color.parseColor("#ff2f2f"));
                holder.answerStatusText.setText("未回答");
            }

        } else {
            holder.yqLayout.setVisibility(View.GONE);
        }

        // 精华
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Title margins depend on the case: with an essence icon they are 2dp left and 10dp right;
        // without one they are 10dp on both sides when usershang is "Y", else 12dp on both sides.
        if (!StringUtils.isEmptyOrNull(info.getQpic())) {
            String header = info.getQpic() + "?v=" + (Math.random() * 1000);
            holder.essenceIcon.setVisibility(View.VISIBLE);
            ImageLoader.load(header, holder.essenceIcon);
            params.setMargins(DensityUtil.dp2px(context, 2), 0, DensityUtil.dp2px(context, 10), 0);
        } else {
            if ("Y".equalsIgnoreCase(info.getUsershang())) {
                params.setMargins(DensityUtil.dp2px(context, 10), 0, DensityUtil.dp2px(context, 10), 0);
            } else {
                params.setMargins(DensityUtil.dp2px(context, 12), 0, DensityUtil.dp2px(context, 12), 0);
            }
            holder.essenceIcon.setVisibility(View.GONE);
        }
        // A fresh LayoutParams is set on every bind, so margins from a previous record never carry
        // over.
        holder.titleText.setLayoutParams(params);

        // 悬赏
        if (StringUtils.isEmptyOrNull(info.getUsershang())) {
            holder.countdownLayout.setVisibility(View.GONE);
            holder.titleText.setText(info.getQtitle());
        } else {
            // usershang "Y" puts a reward icon and red points inline in the title; "N" instead
            // shows the separate countdown strip; any other non-empty value shows the plain title.
            if ("Y".equalsIgnoreCase(info.getUsershang())) {
                holder.countdownLayout.setVisibility(View.GONE);
                String qpoint = info.getQpoint();
                if (!StringUtils.isEmptyOrNull(qpoint) && !"0".equals(qpoint)) {
                    // titleText is first set to the four-character placeholder "icon", fully
                    // covered by the icon span, and the points text is appended after it.
                    IconSpan is = new IconSpan(context, R.mipmap.home_qa_ic_marginon);
                    SpannableString ss = new SpannableString("icon");
                    ss.setSpan(is, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleText.setText(ss);
                    String s = "赏" + qpoint + info.getQtitle();
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
                    // The colour and size spans cover "赏" plus the points digits; for qpoint "50"
                    // the text starts "赏50", so indices 0 to 3 are red and 14dp and the question
                    // title that follows keeps the default style.
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.RED), 0, qpoint.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    stringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(context, 14)), 0, qpoint.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.titleText.append(stringBuilder);
                } else {
                    holder.titleText.setText(info.getQtitle());
                }
            } else if ("N".equalsIgnoreCase(info.getUsershang())) {
                String qpoint = info.getQpoint();
                // With no points, or points "0", there is nothing to count down for, so the strip
                // is hidden and only the plain title is shown.
                if ("0".equals(qpoint) || StringUtils.isEmptyOrNull(qpoint)) {
                    holder.countdownLayout.setVisibility(View.GONE);
                } else {
                    String qlefttime = info.getQlefttime();
                    // qlefttime must parse as a long; a non-numeric value makes Long.parseLong
                    // throw out of the bind, while empty or a value of 0 or less hides the strip.
                    if (StringUtils.isEmptyOrNull(qlefttime) || Long.parseLong(qlefttime) <= 0) {
                        holder.countdownLayout.setVisibility(View.GONE);
                    } else {
                        holder.countdownLayout.setVisibility(View.VISIBLE);
                        holder.pointsText.setText("悬赏" + qpoint + "金币");
                        long nowTime = System.currentTimeMillis();
                        // getEndTime is compared with the wall clock in milliseconds; with an end
                        // time 90000 ms ahead the view counts down 90 seconds, and a past end time
                        // stops it showing zeros.
                        long dtime = info.getEndTime() - nowTime;
                        if (dtime > 0) {
                            holder.countdownView.start(dtime);
                        } else {
                            holder.countdownView.stop();
                            holder.countdownView.allShowZero();
                        }
                    }
                }
                // Set after the countdown branches, so every "N" row gets a plain title whether or
                // not the strip is shown.
                holder.titleText.setText(info.getQtitle());
            } else {
                holder.countdownLayout.setVisibility(View.GONE);
                holder.titleText.setText(info.getQtitle());
            }
        }
        // 几个回答和关注
        String qanswernum = info.getQanswernum();
        // The answer count and attention label are hidden only when the value is whitespace-only
        // by StringUtils's rule; empty or "0" shows "暂无回答".
        if (!StringUtils.isWhitespace(qanswernum)) {
            holder.answerCountText.setVisibility(View.VISIBLE);
            // Example: "3" becomes "3回答  ·  ", while null, empty or "0" becomes "暂无回答  ·  ".
            String string = (StringUtils.isEmptyOrNull(qanswernum) || "0".equals(qanswernum)) ? "暂无回答  ·  " : (qanswernum + "回答  ·  ");
            holder.answerCountText.setText(string);
        } else {
            holder.answerCountText.setVisibility(View.GONE);
        }

        // Held final because the click listener reads this bind-time value to choose which flag to
        // send.
        final String qisattention = info.getQisattention();
        if (!StringUtils.isWhitespace(qisattention)) {
            holder.attentionText.setVisibility(View.VISIBLE);
            // Only null, empty or exactly "N" shows the follow prompt; any other visible value,
            // such as "Y", shows the followed label.
            String string = (StringUtils.isEmptyOrNull(qisattention) || "N".equals(qisattention)) ? "关注问题" : "已关注";
            holder.attentionText.setText(string);
        } else {
            holder.attentionText.setVisibility(View.GONE);
        }

        holder.attentionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止重复操作
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Toggles against the bind-time value: "Y" sends "N", and every other value, null
                // included, sends "Y".
                String flag = "Y";
                if ("Y".equals(qisattention)) {
                    flag = "N";
                }
                String pk = info.getQpk();
                final String finalFlag = flag;
                // The request body is built from the session user, the new flag and the question
                // key qpk.
                String param = AttentionParamsBuilder.build(sessionId, finalFlag, pk);
                ServerApi.postSignedCommand("qa-05", context, param, new ResponseCallback() {
                    @Override
                    public void onSuccess(String t) {
                        // A whitespace-only reply is ignored with no toast and no state change.
                        if (!StringUtils.isWhitespace(t)) {
                            try {
                                JSONObject jsonObject = new JSONObject(t);
                                String status = jsonObject.getString("status");
                                // Status "0" counts as success; the record's flag is updated so
                                // the next bind shows the new label, and notifyDataSetChanged
                                // rebinds every row.
                                if (status.equals("0")) {
                                    if (finalFlag.equals("Y")) {
                                        info.setQisattention("Y");
                                        holder.attentionText.setText("已关注");
                                    } else {
                                        info.setQisattention("N");
                                        holder.attentionText.setText("关注问题");
                                    }
                                    notifyDataSetChanged();

                                } else {
                                    // Any other status shows the server's msg; if the reply is not
                                    // JSON or lacks status or msg, the exception is only printed.
                                    String msg = jsonObject.getString("msg");
                                    ToastUtils.show(msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String t) {
                        // Covers every transport failure with one fixed network message.
                        ToastUtils.show("请检查网络");
                    }
                });
            }
        });

        // 图片
        List<String> qpiclist = info.getQpiclist();
        // Null or empty hides both image containers, one picture uses the single wide image, and
        // two or more use the grid.
        if (qpiclist == null || qpiclist.size() == 0) {
            holder.oneImgLayout.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
        } else if (qpiclist.size() == 1) {
            holder.oneImgLayout.setVisibility(View.VISIBLE);
            int imgwidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 25);
            // Height is 31/68 of the width; for example, an imgwidth of 680 px gives 680 * 31 / 68
            // = 310 px.
            int imgheight = imgwidth * 31 / 68;
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgheight);
            holder.oneImage.setLayoutParams(params1);
            holder.gridView.setVisibility(View.GONE);
            ImageLoader.loadSized(qpiclist.get(0), R.drawable.news_default_img, imgwidth, imgheight, holder.oneImage);
        } else {
            holder.oneImgLayout.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params1;
            // Exactly four pictures get a 2-column grid 168dp wide; any other count of two or more
            // gets a 3-column grid 256dp wide.
            if (qpiclist.size() == 4) {
                holder.gridView.setNumColumns(2);
                params1 = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 168), LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                holder.gridView.setNumColumns(3);
                params1 = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 256), LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            params1.setMargins(DensityUtil.dp2px(context, 15), DensityUtil.dp2px(context, 10), 0, DensityUtil.dp2px(context, 10));
            holder.gridView.setLayoutParams(params1);
            // A new grid adapter is created on every bind for this record's picture list.
            ImageGridAdapter gridAdapter = new ImageGridAdapter(context, qpiclist, ratio);
            holder.gridView.setAdapter(gridAdapter);
        }
        // 产品
        String prodtitle = null;
        // Only the first product in qprodlist is shown; any further entries are ignored.
        Qprod qprod;
        List<Qprod> qprodlist = info.getQprodlist();
        boolean haveproduct = false;
        if (qprodlist == null || qprodlist.size() == 0) {
            holder.productLayout.setVisibility(View.GONE);
        } else {
            haveproduct = true;
            holder.productLayout.setVisibility(View.VISIBLE);
            qprod = qprodlist.get(0);
            if (qprod != null) {
                // Loaded at a fixed 200 by 160 size with the bg1_color resource as placeholder.
                ImageLoader.loadSized(qprod.getProdpic(), R.color.bg1_color, 200, 160, holder.productImage);

                int rightdistance = 0;
                boolean rightHot = false;
                boolean rightNew = false;
                // A listen mark ("Y" in any case) takes priority and hides the hot and new marks;
                // otherwise hot and new are shown by exact "Y" matches.
                if (StringUtils.isEmptyOrNull(qprod.getIstingshou()) || !"Y".equalsIgnoreCase(qprod.getIstingshou())) {
                    holder.listenMark.setVisibility(View.GONE);
                    if ("Y".equals(qprod.getProdishot()) && "Y".equals(qprod.getProdisnew())) {
                        holder.newMark.setVisibility(View.VISIBLE);
                        holder.hotMark.setVisibility(View.VISIBLE);
                        rightHot = true;
                        rightNew = true;
                        // measure(0, 0) passes UNSPECIFIED specs, so the mark reports its
                        // wrap-content width even before layout; that width is later subtracted
                        // from the title's room.
                        holder.newMark.measure(0, 0);
                        rightdistance = holder.newMark.getMeasuredWidth();
                    } else if ("Y".equals(qprod.getProdishot())) {
                        holder.hotMark.setVisibility(View.VISIBLE);
                        holder.newMark.setVisibility(View.GONE);
                        rightHot = true;
                        holder.hotMark.measure(0, 0);
                        rightdistance = holder.hotMark.getMeasuredWidth();
                    } else if ("Y".equals(qprod.getProdisnew())) {
                        holder.hotMark.setVisibility(View.GONE);
                        holder.newMark.setVisibility(View.VISIBLE);
                        rightNew = true;
                        holder.newMark.measure(0, 0);
                        rightdistance = holder.newMark.getMeasuredWidth();
                    } else {
                        holder.hotMark.setVisibility(View.GONE);
                        holder.newMark.setVisibility(View.GONE);
                    }
                } else {
                    holder.listenMark.setVisibility(View.VISIBLE);
                    holder.hotMark.setVisibility(View.GONE);
                    holder.newMark.setVisibility(View.GONE);
                    holder.listenMark.measure(0, 0);
                    rightdistance = holder.listenMark.getMeasuredWidth();
                }

                if (!StringUtils.isEmptyOrNull(qprod.getProdtitle())) {
                    holder.productTitle.setVisibility(View.VISIBLE);
                    prodtitle = qprod.getProdtitle();
                    // The title width is limited from the full screen width, not from the row's
                    // own measured width.
                    int measuredWidth = DensityUtil.getScreenWidth(context);
                    //判断右边两个图标都存在时
                    if (rightHot && rightNew) {
                        // When both marks show, only newMark was measured, so its width is doubled
                        // to stand for both.
                        rightdistance = rightdistance * 2;
                    }
                    // Example at density 1 with a 360px screen and one 40px mark: 360 - 67 - 40 -
                    // 60 = 193px maximum title width.
                    int maxwidth = measuredWidth - DensityUtil.dp2px(context, 67) - rightdistance - DensityUtil.dp2px(context, 60);
                    holder.productTitle.setMaxWidth(maxwidth);
                    holder.productTitle.setText(prodtitle);
                } else {
                    holder.productTitle.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmptyOrNull(qprod.getProdsubtitle())) {
                    holder.productContent.setVisibility(View.VISIBLE);
                    holder.productContent.setText(qprod.getProdsubtitle());
                } else {
                    holder.productContent.setVisibility(View.GONE);
                }
            }

        }
        // 有产品的时候
        if (haveproduct) {
            // A product card takes the media slot, so any images set up above are hidden again.
            holder.oneImgLayout.setVisibility(View.GONE);
            holder.gridView.setVisibility(View.GONE);
        }

        // 文件
        List<FileInfo> appendixlist = info.getAppendixlist();
        // Only the first attachment is shown; its title is set even when there is no preview
        // picture.
        if (appendixlist == null || appendixlist.size() == 0) {
            holder.fileLayout.setVisibility(View.GONE);
        } else {
            holder.fileLayout.setVisibility(View.VISIBLE);
            FileInfo fileInfo = appendixlist.get(0);
            if (!StringUtils.isEmptyOrNull(fileInfo.getFpic())) {
                // Adds the same random "?v=" suffix used for the other icons, so the preview URL
                // changes on each bind.
                String header = fileInfo.getFpic() + "?v=" + (Math.random() * 1000);
                ImageLoader.load(header, holder.fileImage);
            }
            holder.fileTitle.setText(fileInfo.getFname());
        }

        // 打赏
        holder.shangLayout.setVisibility(View.GONE);

        // 底部最后的就去掉
        if (position == list.size() - 1) {
            // The last row hides its bottom section; since this depends on list.size(), appended
            // rows rely on the full rebind from addData to update the previous last row.
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }

        // 文件点击
        holder.fileLayout.setOnClickListener(createItemClickListener(info, pos));

        // 图片网格点击
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Unlike the row listener, this path has no fast-click guard, and lastposition carries
            // the tapped picture index i rather than the row position.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, CommunityDetailActivity.class);
                intent.putExtra("qpk", info.getQpk());
                // With no answers, apk is sent as an empty string; otherwise the first answer's
                // apk is sent.
                if (info.getAlist() == null || info.getAlist().size() == 0) {
                    intent.putExtra("apk", "");
                } else {
                    intent.putExtra("apk", info.getAlist().get(0).getApk());
                }
                intent.putExtra("lastposition", i);
                if (inviteMode) {
                    intent.putExtra("from", "invite");
                }
                context.startActivity(intent);
            }
        });

        //item点击
        holder.itemView.setOnClickListener(createItemClickListener(info, pos));
    }

    /**
     * Shared by the row and the file area, so both open the same detail screen with the same
     * extras; the listener keeps the record and position from the bind that created it.
     */
    public View.OnClickListener createItemClickListener(final Qa04Info info, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止重复操作
                if (ClickUtils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, CommunityDetailActivity.class);
                intent.putExtra("qpk", info.getQpk());
                if (info.getAlist() == null || info.getAlist().size() == 0) {
                    intent.putExtra("apk", "");
                } else {
                    intent.putExtra("apk", info.getAlist().get(0).getApk());
                }
                // This is the adapter position captured at bind time, so it can be stale if rows
                // were inserted or removed without a rebind.
                intent.putExtra("lastposition", position);
                if (inviteMode) {
                    intent.putExtra("from", "invite");
                }
                context.startActivity(intent);
            }
        };
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_productcircle with no parent; each holder looks up its child views once in
        // MyHolder.
        View view = View.inflate(context, R.layout.item_productcircle, null);
        return new MyHolder(view);
    }

    @Override
    public int getItemCount() {
        // Follows list directly, so replacing or appending without notifying leaves the count out
        // of step with what is shown.
        return list.size();
    }

    /**
     * Returns the live backing list, not a copy; callers changing it must notify the adapter.
     */
    public List<Qa04Info> getData() {
        return list;
    }

    public void setInviteMode(boolean inviteMode) {
        this.inviteMode = inviteMode;
    }

    @Override
    public void onViewAttachedToWindow(MyHolder holder) {
        // Attach can come right after a data change, when getAdapterPosition may be NO_POSITION
        // (-1); such a holder is skipped here and the following bind sets its countdown.
        int adapterPosition = holder.getAdapterPosition();
        // Otherwise list.get(-1) would throw.
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // Restarts the timer from the current clock on each attach, so a row scrolled back into
        // view shows the right remaining time even though the view was stopped on detach.
        long dtime = list.get(adapterPosition).getEndTime() - nowTime;
        if (dtime > 0) {
            holder.countdownView.start(dtime);
        } else {
            holder.countdownView.stop();
            holder.countdownView.allShowZero();
        }
    }

    @Override
    public void onViewDetachedFromWindow(MyHolder holder) {
        // Stops the timer while the row is off screen; onViewAttachedToWindow starts it again from
        // the record's end time.
        holder.getCountdownView().stop();
    }

    /**
     * Holds references to the row's child views, found once per inflated view so binding does no
     * lookups.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        public RelativeLayout yqLayout;
        public RelativeLayout headpicLayout;
        public ImageView yqHeaderPic;
        public ImageView authBadge;
        public ImageView levelIcon;
        public TextView nameText;
        public TextView contentText;
        public TextView answerStatusText;
        public ImageView essenceIcon;
        public TextView titleText;
        public LinearLayout countdownLayout;
        public TextView pointsText;
        public CountdownView countdownView;
        public TextView answerCountText;
        public TextView attentionText;
        public LinearLayout oneImgLayout;
        public ImageView oneImage;
        public MyGridView gridView;
        public RelativeLayout productLayout;
        public ImageView productImage;
        public TextView productTitle;
        public ImageView hotMark;
        public ImageView newMark;
        public TextView productContent;
        public RelativeLayout fileLayout;
        public ImageView fileImage;
        public TextView fileTitle;
        public RelativeLayout shangLayout;
        public TextView shangText;
        public ImageView rewardIcon;
        public ImageView listenMark;
        public LinearLayout bottomLayout;

        /**
         * yqLayout is looked up twice to the same id; the second lookup returns the same view.
         */
        public MyHolder(View itemView) {
            super(itemView);
            yqLayout = (RelativeLayout) itemView.findViewById(R.id.yq_layout);
            headpicLayout = (RelativeLayout) itemView.findViewById(R.id.item_headpic_layout);
            yqHeaderPic = (ImageView) itemView.findViewById(R.id.yq_headerpic);
            authBadge = (ImageView) itemView.findViewById(R.id.item_dengji_rengzheng);
            levelIcon = (ImageView) itemView.findViewById(R.id.item_dengji);
            nameText = (TextView) itemView.findViewById(R.id.yq_name);
            contentText = (TextView) itemView.findViewById(R.id.yq_text);
            answerStatusText = (TextView) itemView.findViewById(R.id.yq_isanswer);
            essenceIcon = (ImageView) itemView.findViewById(R.id.detail_jing);
            titleText = (TextView) itemView.findViewById(R.id.detail_title);
            countdownLayout = (LinearLayout) itemView.findViewById(R.id.item_daojishi_layout);
            pointsText = (TextView) itemView.findViewById(R.id.item_jifen);
            countdownView = (CountdownView) itemView.findViewById(R.id.item_daojishi);
            answerCountText = (TextView) itemView.findViewById(R.id.detail_answer);
            attentionText = (TextView) itemView.findViewById(R.id.detail_attention);
            oneImgLayout = (LinearLayout) itemView.findViewById(R.id.oneimglayout);
            oneImage = (ImageView) itemView.findViewById(R.id.item_oneImg);
            gridView = (MyGridView) itemView.findViewById(R.id.gridview);
            productLayout = (RelativeLayout) itemView.findViewById(R.id.item_product_layout);
            productImage = (ImageView) itemView.findViewById(R.id.item_productImg);
            productTitle = (TextView) itemView.findViewById(R.id.item_product_title);
            hotMark = (ImageView) itemView.findViewById(R.id.mark_rexiao);
            newMark = (ImageView) itemView.findViewById(R.id.mark_xinpin);
            productContent = (TextView) itemView.findViewById(R.id.item_product_content);
            shangLayout = (RelativeLayout) itemView.findViewById(R.id.is_shang_layout);
            shangText = (TextView) itemView.findViewById(R.id.shang_tv);
            rewardIcon = (ImageView) itemView.findViewById(R.id.item_reward);
            yqLayout = (RelativeLayout) itemView.findViewById(R.id.yq_layout);
            listenMark = (ImageView) itemView.findViewById(R.id.mark_tingshou);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottomLayout);
            fileLayout = (RelativeLayout) itemView.findViewById(R.id.product_file_layout);
            fileImage = (ImageView) itemView.findViewById(R.id.item_fileImg);
            fileTitle = (TextView) itemView.findViewById(R.id.item_file_title);
        }

        /**
         * Used by onViewDetachedFromWindow to stop the timer; it returns the same view as the
         * public countdownView field.
         */
        public CountdownView getCountdownView() {
            return countdownView;
        }
    }

}
