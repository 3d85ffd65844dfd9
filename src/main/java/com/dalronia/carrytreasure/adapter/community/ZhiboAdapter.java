/*
 * Binds a list of ZhiBoInfo records into RecyclerView rows whose content depends on the pageType
 * string fixed at construction, and gives the owner a bottom dialog of actions on each row.
 * onBindViewHolder picks one of three rendering branches by pageType and then sets a row click
 * that opens a live, series or person page. When userId matches ownerId, timeText becomes an
 * operations button that calls showOperationDialog. Its OperationClickListener either starts
 * another activity or calls one of four request methods. Those methods post JSON through
 * ServerApi.postSignedAction and, when the reply status is "0", edit items at the captured
 * position and call notifyDataSetChanged.
 */
package com.dalronia.carrytreasure.adapter.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.community.NewOtherPersonCenterActivity;
import com.dalronia.carrytreasure.activity.version5.LiveDetailActivity;
import com.dalronia.carrytreasure.activity.version5.SeriesDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseStartActivity;
import com.dalronia.carrytreasure.activity.zhibo.DirectDeleteActivity;
import com.dalronia.carrytreasure.activity.zhibo.DirectMoveActivity;
import com.dalronia.carrytreasure.activity.zhibo.LiveJingAndSubjectAndRoomActivity;
import com.dalronia.carrytreasure.activity.zhibo.ZhiBoSeriesSortActivity;
import com.dalronia.carrytreasure.bean.Community.LocalRefreshEvent;
import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;
import com.dalronia.carrytreasure.bean.team.TeamTrainBean;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickUtils;
import unnamed.ActivityCacheHelper;
import unnamed.StringUtils;
import unnamed.ServerApi;
import unnamed.TagIconSpan;
import unnamed.DensityUtil;
import unnamed.IntentKeys;
import unnamed.AppCacheStore;
import unnamed.ImageLoader;
import unnamed.ResponseCallback;
import unnamed.LogUtil;

/**
 * Every bind reads the shared fields here (items, pageType, filterCode, userId, ownerId), so
 * changing any of them changes how rows render on the next notify.
 */
public class ZhiboAdapter extends RecyclerView.Adapter<ZhiboAdapter.ItemViewHolder> {
    /**
     * Backing list read by getItemCount and onBindViewHolder and changed in place by the request
     * callbacks through items.get(position) and items.remove(position).
     */
    public List<ZhiBoInfo> items = new ArrayList<>();
    public Context context;
    /**
     * Holds the dialog from the latest showOperationDialog call; each call replaces it, and the
     * cancel button and OperationClickListener act on whatever it holds when they are clicked.
     */
    public Dialog operationDialog;
    /**
     * Read once from AppCacheStore in each constructor; compared with ownerId to decide whether
     * owner controls appear, and sent as "userid" in every request below.
     */
    public String userId;
    /**
     * Only read in the moredirect/moredirecthome/free branch of onBindViewHolder, where a
     * non-empty value allows the official tag in front of the title. Binding any row while
     * pageType is "free" sets it to "111000", and it stays set for this adapter.
     */
    public String filterCode;

    //列表所在页面的类型
    public String pageType;

    public void setTrainBean(TeamTrainBean trainBean) {
        this.trainBean = trainBean;
    }

    /**
     * Passed as the "trainbean" extra when a row click opens LiveDetailActivity or
     * SeriesDetailActivity; may be null if setTrainBean was never called.
     */
    public TeamTrainBean trainBean;

    public String ownerId;  //用户主页的用户的id

    /**
     * ownerId stays null here, and String.equalsIgnoreCase(null) returns false, so owner-only
     * controls stay hidden until setOwnerId supplies an id.
     */
    public ZhiboAdapter(Context context, String pageType) {
        this.context = context;
        this.pageType = pageType;
        userId = AppCacheStore.getUserId();
    }

    public ZhiboAdapter(Context context, String pageType, String ownerId) {
        this.context = context;
        this.pageType = pageType;
        this.ownerId = ownerId;
        userId = AppCacheStore.getUserId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<ZhiBoInfo> getItems() {
        return items;
    }

    /**
     * If a different list is passed, the old list is cleared and then the field points at the
     * caller's list, so the adapter and the caller share that one object from then on. Passing the
     * list the adapter already holds skips the clear, so its contents survive.
     */
    public void setItems(List<ZhiBoInfo> items) {
        if (this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list the field holds; after setItems that is the caller's list. A full
     * notifyDataSetChanged rebinds every row, not just the new ones.
     */
    public void addItems(List<ZhiBoInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The owner check runs at bind time, so every row is rebound to show or hide the operations
     * button for the new owner.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
        notifyDataSetChanged();
    }

    /**
     * 显示操作弹框
     *
     * @param info     当前直播间的信息
     * @param flag     显示类型 zhibo=直播; xilieke=系列课
     * @param position 当前点击item的position
     */
    public void showOperationDialog(final ZhiBoInfo info, final String flag, final int position) {
        operationDialog = new Dialog(context, R.style.mimaDialog);
        //去掉屏幕上方的titleBar
        operationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Anchors the dialog to the bottom edge at full screen width with the decor padding
        // removed, so it fits flush to the screen edges; all of this is skipped if the dialog has
        // no window.
        Window window = operationDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        View view = View.inflate(context, R.layout.item_operation_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView cancleView = (TextView) view.findViewById(R.id.dialog_cancle);
        RelativeLayout operation0Layout = (RelativeLayout) view.findViewById(R.id.operation0_layout);
        ImageView operation0Img = (ImageView) view.findViewById(R.id.operation0_img);
        TextView operation1View = (TextView) view.findViewById(R.id.operation1);
        TextView operation2View = (TextView) view.findViewById(R.id.operation2);
        TextView operation3View = (TextView) view.findViewById(R.id.operation3);
        TextView operation4View = (TextView) view.findViewById(R.id.operation4);
        TextView operation5View = (TextView) view.findViewById(R.id.operation5);
        TextView operation6View = (TextView) view.findViewById(R.id.operation6);
        TextView operation7View = (TextView) view.findViewById(R.id.operation7);
        // Only the "xilieke" flag gets the series-course title prefix; every other flag, including
        // "xilieke_intro" and "zhibo_intro", gets the live-topic prefix.
        if ("xilieke".equalsIgnoreCase(flag)) {
            titleView.setText("系列课程：" + info.getTitle());
        } else {
            titleView.setText("直播主题：" + info.getTitle());
        }
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel, unlike OperationClickListener, which only hides the dialog after an
                // action.
                if (context != null) {
                    if (operationDialog != null) {
                        operationDialog.cancel();
                    }
                }
            }
        });
        // All eight controls start hidden and each flag branch then reveals its own set, so a flag
        // that matches no branch leaves only the title and the cancel button.
        operation0Layout.setVisibility(View.GONE);
        operation1View.setVisibility(View.GONE);
        operation2View.setVisibility(View.GONE);
        operation3View.setVisibility(View.GONE);
        operation4View.setVisibility(View.GONE);
        operation5View.setVisibility(View.GONE);
        operation6View.setVisibility(View.GONE);
        operation7View.setVisibility(View.GONE);
        // For "zhibo": move and delete always show; end-live shows only while livestatus is "直播中";
        // the go-online control shows only when livestatus is "已下线".
        if ("zhibo".equalsIgnoreCase(flag)) {  //直播间的列表
            operation1View.setVisibility(View.VISIBLE);
            operation3View.setVisibility(View.VISIBLE);
            if ("直播中".equalsIgnoreCase(info.getLivestatus())) {
                operation2View.setVisibility(View.VISIBLE);
            }
            if ("已下线".equalsIgnoreCase(info.getLivestatus())) {
                operation7View.setVisibility(View.VISIBLE);
            } else {
                operation7View.setText("已上线");
                operation7View.setVisibility(View.GONE);
            }
        } else if ("xilieke".equalsIgnoreCase(flag)) {  //系列课主页的列表
            operation4View.setVisibility(View.VISIBLE);
            operation6View.setVisibility(View.VISIBLE);
        } else if ("zhibo_intro".equalsIgnoreCase(flag)) {  //系列课的直播间介绍
            operation1View.setVisibility(View.VISIBLE);
            if ("直播中".equalsIgnoreCase(info.getLivestatus())) {
                operation2View.setVisibility(View.VISIBLE);
            }
            operation3View.setVisibility(View.VISIBLE);
        } else if ("xilieke_intro".equalsIgnoreCase(flag)) {  //系列课的介绍列表
            operation0Layout.setVisibility(View.VISIBLE);
            if ("Y".equalsIgnoreCase(info.getSinglefree())) {
                operation0Img.setImageResource(R.drawable.user_set_open);
            } else if ("N".equalsIgnoreCase(info.getSinglefree())) {
                operation0Img.setImageResource(R.drawable.user_set_close);
            } else {
                operation0Layout.setVisibility(View.GONE);
            }
            if ("直播中".equalsIgnoreCase(info.getLivestatus())) {
                operation2View.setVisibility(View.VISIBLE);
            }
            operation3View.setVisibility(View.VISIBLE);
            operation5View.setVisibility(View.VISIBLE);
            if ("已下线".equalsIgnoreCase(info.getLivestatus())) {
                operation7View.setVisibility(View.VISIBLE);
            } else {
                operation7View.setText("已上线");
                operation7View.setVisibility(View.GONE);
            }
        }
        // Hidden controls keep their listeners, but a GONE view gets no touches, so only the
        // revealed controls can fire.
        operation0Img.setOnClickListener(new OperationClickListener(info, position));
        operation1View.setOnClickListener(new OperationClickListener(info, position));
        operation2View.setOnClickListener(new OperationClickListener(info, position));
        operation3View.setOnClickListener(new OperationClickListener(info, position));
        operation4View.setOnClickListener(new OperationClickListener(info, position));
        operation5View.setOnClickListener(new OperationClickListener(info, position));
        operation6View.setOnClickListener(new OperationClickListener(info, position));
        operation7View.setOnClickListener(new OperationClickListener(info, position));
        operationDialog.setContentView(view);
        // show needs context to be an Activity, since it is cast here, and is skipped while that
        // Activity is finishing so no window is added to an Activity on its way out.
        if (context != null && !((Activity) context).isFinishing()) {
            if (operationDialog != null) {
                operationDialog.show();
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated with no parent, so the root layout attributes of item_otherperson_zhibo are not
        // applied and the RecyclerView's default item layout params are used.
        View view = View.inflate(context, R.layout.item_otherperson_zhibo, null);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // info and position are captured final because the click listeners set below use them
        // after this method returns.
        final ZhiBoInfo info = items.get(position);
        String status;
        //set  liveType
        if (StringUtils.isEmptyOrNull(info.getLivetype())) {
            holder.payTag.setVisibility(View.GONE);
        } else {
            holder.payTag.setText(info.getLivetype());
            if ("免费试听".equals(info.getLivetype())) {
                holder.payTag.setVisibility(View.GONE);
            } else {
                holder.payTag.setVisibility(View.VISIBLE);
            }
        }
        // These visibilities are reset on every bind because holders are recycled and a previous
        // row may have left them otherwise.
        holder.icon.setVisibility(View.GONE);
        holder.cover.setVisibility(View.VISIBLE);
        holder.avatar.setVisibility(View.GONE);
        //set  cover
        String cover = info.getListimg();
        // A non-empty listimg is loaded as a 72x72 dp image with 5 dp rounded corners. With no
        // listimg, a row that has a liveuid shows the default image at the same size; a row
        // without one hides the cover.
        if (!StringUtils.isEmptyOrNull(cover)) {
            ImageLoader.loadRoundedImage(cover, R.drawable.gift_comp_default_img, DensityUtil.dp2px(context, 5.0F), DensityUtil.dp2px(context, 72.0F), DensityUtil.dp2px(context, 72.0F), holder.cover);
        } else {
            if (StringUtils.isEmptyOrNull(info.getLiveuid())) {
                holder.cover.setVisibility(View.GONE);
            } else {
                holder.cover.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundedImage(R.drawable.gift_comp_default_img, R.drawable.gift_comp_default_img, DensityUtil.dp2px(context, 5.0F), DensityUtil.dp2px(context, 72.0F), DensityUtil.dp2px(context, 72.0F), holder.cover);
            }
        }
        // Only rightLayout1 is used by this adapter; rightLayout2 is hidden on every bind.
        holder.rightLayout1.setVisibility(View.VISIBLE);
        holder.rightLayout2.setVisibility(View.GONE);
        //画stateText + 左侧的icon
        status = info.getLivestatus();
        // Colour and icon are worked out once here and used later only by the last branch and by
        // personNumText in the first branch. Example: "回放" gives grey and the replay icon, "直播中"
        // gives blue and the live icon, "报名中" or any status containing "已开课" gives blue and the
        // signup icon, and any other non-empty status gives red and the countdown icon. An empty
        // status leaves -1, which as an ARGB int is opaque white, and a null drawable.
        int statetextcolor = -1;
        Drawable statedrawable = null;
        if (!StringUtils.isEmptyOrNull(status)) {
            if ("回放".equalsIgnoreCase(status)) {
                statetextcolor = Color.parseColor("#999999");
                statedrawable = context.getResources().getDrawable(R.mipmap.user_zhibo_huifang);
            } else if ("直播中".equalsIgnoreCase(status)) {
                statetextcolor = Color.parseColor("#1675e7");
                statedrawable = context.getResources().getDrawable(R.mipmap.user_zhibo_ing);
            } else if ("报名中".equalsIgnoreCase(status) || status.contains("已开课")) {
                statetextcolor = Color.parseColor("#1675e7");
                statedrawable = context.getResources().getDrawable(R.mipmap.user_zhibo_baoming);
            } else {
                statetextcolor = Color.parseColor("#e75149");
                statedrawable = context.getResources().getDrawable(R.mipmap.user_zhibo_daojishi);
            }

        }
        // First branch: the moredirect, moredirecthome and free lists, where stateText holds the
        // nickname and timeText shows the current price.
        if ("moredirect".equalsIgnoreCase(pageType) || "moredirecthome".equalsIgnoreCase(pageType) || "free".equalsIgnoreCase(pageType)) {
            if ("free".equalsIgnoreCase(pageType)) {
                filterCode = "111000";
            }
            // The divider shows unless liveuid and seriesid are both empty, the same test that
            // makes the row click do nothing.
            if (!(StringUtils.isEmptyOrNull(info.getLiveuid()) && StringUtils.isEmptyOrNull(info.getSeriesid()))) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            // An empty type is treated as "1", so type "1" or an empty type shows begin time
            // below, and any other type shows series progress.
            String typeNow = info.getType();
            if(StringUtils.isEmptyOrNull(typeNow)){
                typeNow = "1";
            }
            // 判断是否需要显示课程图片的课程级别
            if (StringUtils.isEmptyOrNull(filterCode)) {
                holder.icon.setVisibility(View.GONE);
                holder.titleText.setText(info.getTitle());
            } else {
                if (!StringUtils.isEmptyOrNull(typeNow)) {
                    if ("1".equals(typeNow)) {
                        holder.icon.setVisibility(View.GONE);
                        holder.titleText.setText(info.getTitle());
                    } else {
                        holder.icon.setVisibility(View.GONE);
                        if(!StringUtils.isEmptyOrNull(info.getIsofficial()) && "Y".equals(info.getIsofficial())){
                            // The four placeholder characters are fully covered by TagIconSpan, so
                            // they draw as the tag image, and the title is appended after a space.
                            String str = "icon";
                            TagIconSpan mTagSpan = new TagIconSpan(context, R.mipmap.official_tag_left_title);
                            mTagSpan.setSpacing(DensityUtil.dp2px(context,1.0F));
                            SpannableString titleString = new SpannableString(str);
                            titleString.setSpan(mTagSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.titleText.setText(titleString);
                            holder.titleText.append(" "+info.getTitle());
                        }else{
                            holder.titleText.setText(info.getTitle());
                        }
                    }
                } else {
                    holder.icon.setVisibility(View.GONE);
                    holder.titleText.setText(info.getTitle());
                }
            }
            // In this branch stateText shows the author nickname in grey instead of the status.
            holder.stateText.setText(info.getNickname());
            holder.stateText.setTextColor(Color.parseColor("#999999"));
            // personNumText is built as the status in its own colour followed by a grey suffix.
            // Example: status "直播中", type "1" and begintime T give "直播中 | T" with the status part
            // in blue. Type "2" with seriesnum "12" gives the status followed by " | 预计更新12节". A
            // seriesnum that is empty or "0" gives no suffix.
            String personTimeStr = "";
            holder.personNumText.setTextColor(statetextcolor);
            if (!StringUtils.isEmptyOrNull(status)) {
                SpannableString personNumStringSpan = new SpannableString(status);
                int numEnd = status.length();
                personNumStringSpan.setSpan(new ForegroundColorSpan(statetextcolor), 0, numEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.personNumText.setText(personNumStringSpan);
                if (!StringUtils.isEmptyOrNull(typeNow)) {
                    if ("1".equals(typeNow)) {
                        personTimeStr = " | " + info.getBegintime();
                    } else {
                        String seriesnum = info.getSeriesnum();
                        String seriesnumStr = " | 预计更新" + seriesnum + "节";
                        if (!StringUtils.isEmptyOrNull(seriesnum) && !"0".equals(seriesnum)) {
                            personTimeStr = seriesnumStr;
                        } else {
                            personTimeStr = "";
                        }
                    }
                } else {
                    personTimeStr = " | " + info.getBegintime();
                }
            } else {
                if (!StringUtils.isEmptyOrNull(typeNow)) {
                    if ("1".equals(typeNow)) {
                        personTimeStr = info.getBegintime();
                    } else {
                        String seriesnum = info.getSeriesnum();
                        String seriesnumStr = " | 预计更新" + seriesnum + "节";
                        if (!StringUtils.isEmptyOrNull(seriesnum) && !"0".equals(seriesnum)) {
                            personTimeStr = seriesnumStr;
                        } else {
                            personTimeStr = "";
                        }
                    }
                } else {
                    personTimeStr = info.getBegintime();
                }
                // Clears any text left by a recycled holder, because the suffix below is appended
                // rather than set.
                holder.personNumText.setText("");
            }
            if (!StringUtils.isEmptyOrNull(personTimeStr)) {
                SpannableString personTimeStringSpan = new SpannableString(personTimeStr);
                int timeEnd = personTimeStr.length();
                personTimeStringSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, timeEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.personNumText.append(personTimeStringSpan);
            }
            // The original price is drawn with a strike-through. setFlags replaces the paint flags
            // with exactly strike-through and anti-alias.
            String priceText = info.getPrice();
            if (StringUtils.isEmptyOrNull(priceText)) {
                holder.priceText.setVisibility(View.GONE);
            } else {
                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(priceText);
                holder.priceText.getPaint().setAntiAlias(true);//抗锯齿
                holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //设置中划线并加清晰
            }
            // timeText is reused here to show the current price in red, and it is disabled so that
            // any operations click listener left from a previous bind cannot fire.
            String nowpriceText = info.getNowprice();
            if (StringUtils.isEmptyOrNull(nowpriceText)) {
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(nowpriceText);
                holder.timeText.setTextColor(Color.parseColor("#ff3939"));
            }
            holder.timeText.setEnabled(false);
            holder.addNewText.setVisibility(View.GONE);
        } else if ("xilieke".equalsIgnoreCase(pageType)) {
            holder.stateText.setTextColor(Color.parseColor("#999999"));
            if (!StringUtils.isEmptyOrNull(info.getDescribe())) {
                if (info.getDescribe().startsWith("今天")) {
                    SpannableStringBuilder style = new SpannableStringBuilder(info.getDescribe());
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6b6b")), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.stateText.setText(style);
                } else {
                    holder.stateText.setText(info.getDescribe());
                }
            } else {
                holder.stateText.setText("");
            }
            holder.addNewText.setVisibility(View.GONE);
            holder.personNumText.setText(info.getPersonnum());
            holder.personNumText.setTextColor(Color.parseColor("#999999"));
            // Owner check: userId must match ownerId ignoring case. For the owner, timeText turns
            // into an enabled operations button that opens the dialog with the "xilieke" flag; for
            // others it shows begin time and stays disabled.
            if (userId.equalsIgnoreCase(ownerId)) {
                holder.timeText.setText("　操作　");
                holder.timeText.setEnabled(true);
                holder.timeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showOperationDialog(info, "xilieke", position);
                    }
                });
            } else {
                holder.timeText.setText(info.getBegintime());
                holder.timeText.setEnabled(false);
            }
            holder.titleText.setText(info.getTitle());
        } else {

            // Every other pageType ends up here. Type "2" rows are drawn like series: optional
            // official tag, describe text with the "今天" highlight, and no state icon. Other rows
            // show the coloured status with its icon.
            if ("2".equalsIgnoreCase(info.getType())) {
                holder.icon.setVisibility(View.GONE);
                if(!StringUtils.isEmptyOrNull(info.getIsofficial()) && "Y".equals(info.getIsofficial())){
                    String str = "icon";
                    TagIconSpan mTagSpan = new TagIconSpan(context, R.mipmap.official_tag_left_title);
                    mTagSpan.setSpacing(DensityUtil.dp2px(context,1.0F));
                    SpannableString titleString = new SpannableString(str);
                    titleString.setSpan(mTagSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleText.setText(titleString);
                    holder.titleText.append(" "+info.getTitle());
                }else{
                    holder.titleText.setText(info.getTitle());
                }
                if (!StringUtils.isEmptyOrNull(info.getDescribe())) {
                    if (info.getDescribe().startsWith("今天")) {
                        SpannableStringBuilder style = new SpannableStringBuilder(info.getDescribe());
                        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6b6b")), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.stateText.setText(style);
                    } else {
                        holder.stateText.setText(info.getDescribe());
                    }
                } else {
                    holder.stateText.setText("");
                }
                // Clears any icon a recycled holder may carry from a status row.
                holder.stateText.setCompoundDrawables(null, null, null, null);
                holder.stateText.setTextColor(Color.parseColor("#999999"));
            } else {
                holder.stateText.setTextColor(statetextcolor);
                holder.stateText.setText(status);
                if (statedrawable != null) {
                    // setCompoundDrawables draws the drawable using its own bounds, so bounds are
                    // set to its minimum size first; otherwise it would have empty bounds and draw
                    // nothing.
                    statedrawable.setBounds(0, 0, statedrawable.getMinimumWidth(), statedrawable.getMinimumHeight());
                    holder.stateText.setCompoundDrawablePadding(DensityUtil.dp2px(context, 4.0F));
                    holder.stateText.setCompoundDrawables(statedrawable, null, null, null);
                }
                holder.titleText.setText(info.getTitle());
            }
            holder.personNumText.setText(info.getPersonnum());
            holder.personNumText.setTextColor(Color.parseColor("#999999"));

            // For the owner on "xilieke_intro" or "zhibo", timeText becomes the operations button
            // and passes pageType as the dialog flag, so the dialog branch matches the page.
            // addNewText then carries begin time, and single-free rows get the free icon in front
            // of the title, replacing the title set above.
            if (userId.equalsIgnoreCase(ownerId)) {
                if ("xilieke_intro".equalsIgnoreCase(pageType) || "zhibo".equalsIgnoreCase(pageType)) {  //系列课的直播列表
                    holder.timeText.setText("　操作　");
                    holder.timeText.setEnabled(true);
                    holder.timeText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showOperationDialog(info, pageType, position);
                        }
                    });
                    holder.addNewText.setVisibility(View.VISIBLE);
                    holder.addNewText.setText(info.getBegintime());
                    String singlefree = info.getSinglefree();
                    if (!StringUtils.isEmptyOrNull(singlefree) && "Y".equalsIgnoreCase(singlefree)) {
                        String str = "icon";
                        TagIconSpan mTagSpan = new TagIconSpan(context, R.mipmap.zhibo_xilieke_mianfei_icon1);
                        mTagSpan.setSpacing(DensityUtil.dp2px(context,1.0F));
                        SpannableString titleString = new SpannableString(str);
                        titleString.setSpan(mTagSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.titleText.setText(titleString);
                        holder.titleText.append(" "+info.getTitle());
                    }
                } else if ("zhibo_intro".equalsIgnoreCase(pageType) || "notes".equalsIgnoreCase(pageType)
                        || "otherperson".equalsIgnoreCase(pageType)
                        || "collection".equalsIgnoreCase(pageType) || "myspeak".equalsIgnoreCase(pageType)
                        || "free".equalsIgnoreCase(pageType)) {
                    holder.timeText.setText(info.getBegintime());
                    holder.timeText.setEnabled(false);
                    holder.addNewText.setVisibility(View.GONE);
                }
            } else {
                // Non-owners always get the begin time and a disabled timeText, and single-free
                // rows still show the free icon before the title.
                holder.timeText.setText(info.getBegintime());
                holder.timeText.setEnabled(false);
                holder.addNewText.setVisibility(View.GONE);
                String singlefree = info.getSinglefree();
                if (!StringUtils.isEmptyOrNull(singlefree) && "Y".equalsIgnoreCase(singlefree)) {
                    String str = "icon";
                    TagIconSpan mTagSpan = new TagIconSpan(context, R.mipmap.zhibo_xilieke_mianfei_icon1);
                    mTagSpan.setSpacing(DensityUtil.dp2px(context,1.0F));
                    SpannableString titleString = new SpannableString(str);
                    titleString.setSpan(mTagSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.titleText.setText(titleString);
                    holder.titleText.append(" "+info.getTitle());
                }
            }
        }

        // Row click: does nothing when the row has neither liveuid nor seriesid, and shows a
        // message instead of opening on "myspeak" when online is "1". Otherwise it opens a page
        // chosen by pageType and type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmptyOrNull(info.getLiveuid()) && StringUtils.isEmptyOrNull(info.getSeriesid())) {
                    return;
                }
                if ("myspeak".equals(pageType) && "1".equals(info.getOnline())) {
                    LogUtil.show("该课程已下线~");
                    return;
                }
                Intent intent = new Intent();
                // PERSON_ID is added to every destination, including the person center page.
                intent.putExtra(IntentKeys.PERSON_ID, info.getPersonid());
                // Series pages and type "2" rows always open SeriesDetailActivity. Example: on
                // "attention", a type "2" row opens the series while a type "1" row opens the
                // person center with "userid".
                if (!"xilieke".equalsIgnoreCase(pageType) && !"2".equalsIgnoreCase(info.getType())) {
                    if ("attention".equalsIgnoreCase(pageType)) {
                        intent.setClass(context, NewOtherPersonCenterActivity.class);
                        intent.putExtra("userid", info.getPersonid());
                    } else {
                        // An empty type opens LiveDetailActivity, matching the "1" default used
                        // when binding.
                        String typeForJump = info.getType();
                        if (StringUtils.isEmptyOrNull(typeForJump)) {
                            typeForJump = "1";
                        }
                        intent.putExtra("trainbean", trainBean);
                        if (("1".equals(typeForJump))) {
                            intent.setClass(context, LiveDetailActivity.class);
                            intent.putExtra(IntentKeys.LIVE_ID, info.getLiveuid());
                        } else {
                            intent.setClass(context, SeriesDetailActivity.class);
                            intent.putExtra(IntentKeys.SERIES_ID, info.getSeriesid());
                        }
                        // If the top activity is already a live detail page, NEW_TASK with
                        // CLEAR_TOP is added so an existing LiveDetailActivity in the task is
                        // reused and the pages above it are cleared. A null current activity
                        // throws inside the try, is caught, and the jump goes ahead without these
                        // flags.
                        try {
                            // 当前栈顶是直播详情页时清除其上的页面
                            Activity topActivity = ActivityCacheHelper.getInstance().getCurrentActivity();
                            if (topActivity.getClass().equals(LiveDetailActivity.class)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The host's pop-up window is closed before navigating when the adapter
                        // lives in LiveJingAndSubjectAndRoomActivity.
                        if(context instanceof LiveJingAndSubjectAndRoomActivity){
                            ((LiveJingAndSubjectAndRoomActivity)context).closePopWindow();
                        }
                    }
                } else {
                    intent.setClass(context, SeriesDetailActivity.class);
                    intent.putExtra(IntentKeys.SERIES_ID, info.getSeriesid());
                }
                context.startActivity(intent);

            }
        });
    }

    /**
     * No notify here, so the new code only affects rows bound after this call.
     */
    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    /**
     * 设置单节免费的状态
     *
     * @param info
     * @param position
     */
    public void toggleSingleFree(final ZhiBoInfo info, final int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put(IntentKeys.LIVE_ID, info.getLiveuid()); //直播id
            json.put(IntentKeys.SERIES_ID, info.getSeriesid()); //系列课id
            if ("Y".equalsIgnoreCase(info.getSinglefree())) {
                json.put("singlefree", "N");
            } else {
                json.put("singlefree", "Y");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseCallback back = new ResponseCallback() {

            @Override
            public void onSuccess(String code) {
                JSONObject json;
                try {
                    if (!StringUtils.isEmptyOrNull(code)) {
                        json = new JSONObject(code);
                        if (json.has("status")) {
                            // The status field is read as a String; a "0" status is the only
                            // success case, and replies without a status field are ignored.
                            String status = (String) json.get("status");
                            if ("0".equalsIgnoreCase(status)) {
                                // The new value is based on info's state when the reply arrives,
                                // while the write goes to items.get(position); this needs info to
                                // be that same item and position to still point at it.
                                if ("Y".equalsIgnoreCase(info.getSinglefree())) {
                                    items.get(position).setSinglefree("N");
                                    items.get(position).setLivetype("");
                                    LogUtil.show("单节免费已关闭");
                                } else {
                                    items.get(position).setSinglefree("Y");
                                    items.get(position).setLivetype("免费试听");
                                    LogUtil.show("单节免费已开启");
                                }
                                notifyDataSetChanged();
                            } else {
                                if (json.has("msg")) {
                                    String msg = json.getString("msg");
                                    LogUtil.show(msg);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are dropped, so the list and the dialog stay as they were.
            @Override
            public void onFailure(String status) {
            }
        };
        ServerApi.postSignedAction("livenew-04", context, json.toString(), back);
    }

    /**
     * 从直播间移除系列课
     *
     * @param liveid   直播间id
     * @param seriesid 系列课id
     * @param position 当前item的position
     */
    public void removeFromSeries(String liveid, String seriesid, final int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put(IntentKeys.LIVE_ID, liveid); //直播间id
            json.put(IntentKeys.SERIES_ID, seriesid); //系列课id
            json.put("type", "remove"); //操作类型，移出系列课remove
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseCallback back = new ResponseCallback() {

            @Override
            public void onSuccess(String code) {
                JSONObject json;
                try {
                    if (!StringUtils.isEmptyOrNull(code)) {
                        json = new JSONObject(code);
                        if (json.has("status")) {
                            String status = (String) json.get("status");
                            if ("0".equalsIgnoreCase(status)) {
                                LogUtil.show("移出系列课成功");
                                // remove(position) uses the index taken when the dialog opened, so
                                // the list must not have been reordered or shortened since then.
                                items.remove(position);
                                notifyDataSetChanged();

                                LocalRefreshEvent event = new LocalRefreshEvent("createdirect", "13", -1, "");
                                EventBus.getDefault().post(event);// 课程和系列课状态刷新
                            } else {
                                if (json.has("msg")) {
                                    String msg = json.getString("msg");
                                    LogUtil.show(msg);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String status) {
            }
        };
        ServerApi.postSignedAction("live-16", context, json.toString(), back);
    }

    /**
     * 结束直播
     *
     * @param liveid   直播间id
     * @param position 当前item的position
     */
    public void endLive(final String liveid, final int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put(IntentKeys.LIVE_ID, liveid); //直播间id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseCallback back = new ResponseCallback() {

            @Override
            public void onSuccess(String code) {
                JSONObject json;
                try {
                    if (!StringUtils.isEmptyOrNull(code)) {
                        json = new JSONObject(code);
                        if (json.has("status")) {
                            String status = (String) json.get("status");
                            if ("0".equalsIgnoreCase(status)) {
                                LogUtil.show("结束直播成功");
                                items.get(position).setLivestatus("回放");
                                notifyDataSetChanged();
                            } else {
                                if (json.has("msg")) {
                                    String msg = json.getString("msg");
                                    LogUtil.show(msg);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String status) {
            }
        };
        ServerApi.postSignedAction("live-19", context, json.toString(), back);
    }

    /**
     * 删除系列课
     *
     * @param seriesid 系列课id
     * @param position 当前item的position
     */
    public void deleteSeries(String seriesid, final int position) {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put(IntentKeys.SERIES_ID, seriesid); //系列课id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ResponseCallback back = new ResponseCallback() {

            @Override
            public void onSuccess(String code) {
                JSONObject json;
                try {
                    if (!StringUtils.isEmptyOrNull(code)) {
                        json = new JSONObject(code);
                        if (json.has("status")) {
                            String status = (String) json.get("status");
                            if ("0".equalsIgnoreCase(status)) {
                                LogUtil.show("删除成功");
                                items.remove(position);
                                notifyDataSetChanged();
                            } else {
                                if (json.has("msg")) {
                                    String msg = json.getString("msg");
                                    LogUtil.show(msg);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String status) {
            }
        };
        ServerApi.postSignedAction("live-35", context, json.toString(), back);
    }

    /**
     * Dispatches a dialog click by view id: four controls start activities, and the others call
     * toggleSingleFree, endLive, removeFromSeries or deleteSeries. Each instance keeps the info
     * and position that were current when the dialog was built.
     */
    public class OperationClickListener implements View.OnClickListener {
        public ZhiBoInfo info;
        public int position;

        public OperationClickListener(ZhiBoInfo info, int position) {
            super();
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Drops a click that ClickUtils treats as a fast double click, so a double tap does
            // not send two requests or open two pages.
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.operation0_img:  //单节免费
                    toggleSingleFree(info, position);
                    break;
                case R.id.operation1:   //转移直播
                    intent.setClass(context, DirectMoveActivity.class);
                    intent.putExtra(IntentKeys.LIVE_ID, info.getLiveuid()); //直播间id
                    // The move page gets the row position as well as the live id.
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                    break;
                case R.id.operation2:   //结束直播
                    endLive(info.getLiveuid(), position);
                    break;
                case R.id.operation3:   //删除直播
                    intent.setClass(context, DirectDeleteActivity.class);
                    intent.putExtra(IntentKeys.LIVE_ID, info.getLiveuid()); //直播间id
                    context.startActivity(intent);
                    break;
                case R.id.operation4:   //调整排期
                    intent.setClass(context, ZhiBoSeriesSortActivity.class);
                    intent.putExtra(IntentKeys.SERIES_ID, info.getSeriesid()); //系列课id
                    context.startActivity(intent);
                    break;
                case R.id.operation5:   //移出系列课
                    removeFromSeries(info.getLiveuid(), info.getSeriesid(), position);
                    break;
                case R.id.operation6:   //删除系列课
                    deleteSeries(info.getSeriesid(), position);
                    break;
                case R.id.operation7:   //上线
                    intent.setClass(context, CourseStartActivity.class);
                    intent.putExtra(IntentKeys.LIVE_ID, info.getLiveuid()); //直播间id
                    // The go-online page receives the row's current online value along with its
                    // id.
                    intent.putExtra(IntentKeys.ONLINE, info.getOnline());
                    context.startActivity(intent);
                    break;
            }
            // The dialog is hidden after every handled click, not cancelled; the next
            // showOperationDialog builds and stores a new one anyway.
            if (context != null) {
                if (operationDialog != null) {
                    operationDialog.hide();
                }
            }
        }
    }

    /**
     * Looks up every row view once so onBindViewHolder can set them without repeated findViewById
     * calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public CircleImageView avatar;
        public ImageView cover;
        public TextView payTag;
        public TextView titleText;
        public TextView personNumText;
        public TextView stateText;
        public TextView timeText;
        public TextView addNewText;
        public RelativeLayout leftItem;
        public RelativeLayout rightLayout1;
        public LinearLayout rightLayout2;
        public TextView newTitleText;
        public TextView describeText;
        public TextView priceText;
        public View divider;
        public RelativeLayout extraLayout;

        /**
         * Each id must exist in item_otherperson_zhibo with a matching view type, or the casts
         * here fail when the holder is created.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_xilie_icon);
            cover = (ImageView) itemView.findViewById(R.id.item_indanmu_img);
            payTag = (TextView) itemView.findViewById(R.id.item_ispay);
            titleText = (TextView) itemView.findViewById(R.id.item_test);
            personNumText = (TextView) itemView.findViewById(R.id.item_person_num);
            stateText = (TextView) itemView.findViewById(R.id.item_zhibo_state);
            timeText = (TextView) itemView.findViewById(R.id.item_zhibo_time);
            addNewText = (TextView) itemView.findViewById(R.id.item_zhibo_addnew);
            rightLayout2 = (LinearLayout) itemView.findViewById(R.id.right_layout2);
            rightLayout1 = (RelativeLayout) itemView.findViewById(R.id.right_layout1);
            newTitleText = (TextView) itemView.findViewById(R.id.new_item_zhibo_title);
            describeText = (TextView) itemView.findViewById(R.id.new_item_zhibo_describe);
            priceText = (TextView) itemView.findViewById(R.id.item_new_price);
            avatar = (CircleImageView) itemView.findViewById(R.id.item_avater_img);
            leftItem = (RelativeLayout) itemView.findViewById(R.id.item_left);
            divider = itemView.findViewById(R.id.order_tiaoyue_divider);
            extraLayout = (RelativeLayout) itemView.findViewById(R.id.item_extra_layout);
        }
    }
}
