/*
 * Shows the messages of a live room in a RecyclerView, turning each ZhiboMessageBean into one row
 * whose parts are shown or hidden by message type: text, reply, audio, image, guest entry, end of
 * live, and reward notice. Clicks, seeks and audio playback are handed to the host by casting the
 * context to MasterLectureActivity. The host sends playback state back through updateProgress,
 * updateMaxTime, pausePlaying and updatePlayState, which change the bean at a position and rebind
 * every row. Those four return early while the AppCacheStore seek status is false, which the seek
 * bar sets during a drag. shownTimes, timePositions and lastSendtime are shared across binds so
 * that each HH:mm time label appears on only one row.
 */
package com.dalronia.carrytreasure.adapter.zhibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalronia.carrytreasure.activity.zhibo.MasterLectureActivity;
import com.dalronia.carrytreasure.activity.zhibo.PublishCommentActivity;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean;
import com.dalronia.saleshelper.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiConfig;
import unnamed.AppCacheStore;
import unnamed.DateUtil;
import unnamed.DensityUtil;
import unnamed.ImageLoader;
import unnamed.IntentKeys;
import unnamed.PermissionHelper;
import unnamed.StringUtils;
import unnamed.TagIconSpan;
import unnamed.ToastUtils;

/**
 * 直播间消息列表适配器
 */
public class ZhibojianContentAdapter extends RecyclerView.Adapter<ZhibojianContentAdapter.MyViewHolder> {
    /**
     * Backing list for every position-based method. setMessages stores the caller's list itself
     * and getMessages returns it as is, so changes made outside show up on the next rebind.
     */
    public List<ZhiboMessageBean> messages = new ArrayList<>();
    public Context context;
    /**
     * When true, every row shows the operation button and the end-of-live row hides the
     * write-comment area.
     */
    public boolean isMaster = false;
    public String userId;
    public String roomId;
    /**
     * The reward button is shown only when this equals "Y", ignoring case; null, empty or any
     * other value hides it.
     */
    public String enableShang;
    /**
     * "0" hides every time label; any other value, including null, lets the time-label logic run.
     */
    public String timeSwitch;
    /**
     * HH:mm labels already claimed by some row; it is cleared only by insertMessages, when
     * positions shift.
     */
    public List<String> shownTimes = new ArrayList<>();
    /**
     * Maps each claimed HH:mm label to the first position that claimed it; only that position may
     * show the label.
     */
    public ConcurrentHashMap<String, Integer> timePositions = new ConcurrentHashMap<>();
    /**
     * Raw send time of the message at position 0. It is set when position 0 is bound or after an
     * insert, and time labels stay hidden while it is empty.
     */
    public String lastSendtime;
    /**
     * Chooses the end-of-live button image and whether the comment screen opens in "check" or
     * "write" mode.
     */
    public boolean hasCommented = false;

    /**
     * 构造器
     * @param context 上下文
     */
    public ZhibojianContentAdapter(Context context, boolean master, String userid, String roomid, String enableshang, String limitSpeak, String timeswitch, String gesturePwd) {
        // Stores the flags read during binding; roomId is later passed to the comment screen as
        // LIVE_ID.
        super();
        this.context = context;
        isMaster = master;
        userId = userid;
        roomId = roomid;
        enableShang = enableshang;
        timeSwitch = timeswitch;
    }

    /**
     * Replaces the list reference and rebinds all rows; the time-label state is kept, not cleared.
     */
    public void setMessages(List<ZhiboMessageBean> list) {
        messages = list;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the given index, so position must be from 0 to the current size or List.addAll
     * throws. Existing positions shift, so the time-label claims are cleared and lastSendtime is
     * reset to the new first message before rebinding.
     */
    public void insertMessages(int position, List<ZhiboMessageBean> list) {
        messages.addAll(position, list);
        shownTimes.clear();
        timePositions.clear();
        lastSendtime = messages.isEmpty() ? null : messages.get(0).getSendtime();
        notifyDataSetChanged();
    }

    /**
     * Appends at the end; existing positions do not move, so the time-label claims stay valid.
     */
    public void appendMessages(List<ZhiboMessageBean> list) {
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Binds a recycled row. Shared parts (avatar, name, role, reward and more buttons, time label)
     * are set first. Every optional part is then hidden and only the parts for the message type
     * are shown again, so a reused row keeps nothing from its previous message.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final ZhiboMessageBean bean = messages.get(position);
        // Binding position 0 refreshes the reference time that every other row's label depends on.
        if (position == 0) {
            lastSendtime = bean.getSendtime();
        }
        ImageLoader.loadImage(bean.getUserheadimg(), R.drawable.user_card_head, holder.avatarImage);

        holder.userNameText.setText(bean.getUsername());
        holder.roleText.setText(bean.getRolename());
        if (StringUtils.isEmptyOrNull(enableShang) || !"Y".equalsIgnoreCase(enableShang)) {
            holder.rewardButton.setVisibility(View.GONE);
        } else {
            holder.rewardButton.setVisibility(View.VISIBLE);
        }

        // Non-masters see the operation button only on messages that have a role name and were
        // sent by the current user.
        if (isMaster) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            if (StringUtils.isEmptyOrNull(bean.getRolename()) || !bean.getUserid().equals(userId)) {
                holder.moreButton.setVisibility(View.GONE);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
            }
        }
        if ("0".equals(timeSwitch)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            String msgTime = bean.getSendtime();
            if (!StringUtils.isEmptyOrNull(msgTime)) {
                try {
                    // sendtime is read as epoch milliseconds and formatted as hours and minutes
                    // with the device's default time zone. Any parse failure falls into the catch
                    // and hides the label.
                    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
                    Date date = new Date(Long.parseLong(msgTime));
                    String neededTime = format2.format(date);
                    if (!StringUtils.isEmptyOrNull(lastSendtime)) {
                        // The first row always shows its label and claims it, so later rows with
                        // the same minute hide theirs.
                        if (position == 0) {
                            shownTimes.add(neededTime);
                            timePositions.put(neededTime, position);
                            holder.timeText.setText(neededTime);
                            holder.timeText.setVisibility(View.VISIBLE);
                        } else {
                            // Element 2 of the difference array from DateUtil decides whether a
                            // label may show: a value of 10 passes the multiple-of-5 test and 7
                            // does not.
                            long[] minuteDif = DateUtil.getTimeDifference(msgTime, lastSendtime);
                            if (minuteDif[2] % 5 == 0) {
                                // A label claimed before is shown only on the claiming position,
                                // so rebinding that same row keeps it. Whichever row binds first
                                // claims it: if rows 3 and 4 both read 10:05 and row 4 binds first
                                // while scrolling up, row 4 keeps the label.
                                if (shownTimes.contains(neededTime)) {
                                    int showFirstPosition = timePositions.get(neededTime);
                                    if (position == showFirstPosition) {
                                        holder.timeText.setVisibility(View.VISIBLE);
                                        holder.timeText.setText(neededTime);
                                    } else {
                                        holder.timeText.setVisibility(View.GONE);
                                    }
                                } else {
                                    // First row to reach this minute claims it and records its
                                    // position.
                                    shownTimes.add(neededTime);
                                    timePositions.put(neededTime, position);
                                    holder.timeText.setVisibility(View.VISIBLE);
                                    holder.timeText.setText(neededTime);
                                }
                            } else {
                                holder.timeText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    holder.timeText.setVisibility(View.GONE);
                }
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
        }
        // 问题
        holder.questionLayout.setVisibility(View.GONE);
        // 图片
        holder.contentImage.setVisibility(View.GONE);
        // 加宾
        holder.guestText.setVisibility(View.GONE);
        // 音频
        holder.audioLayout.setVisibility(View.GONE);
        // The main content block is made visible right after this, and the notice types (invite,
        // endlive, shang) hide it again and use guestText instead.
        holder.contentText.setVisibility(View.GONE);
        holder.listenedIcon.setVisibility(View.GONE);

        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.writeCommentLayout.setVisibility(View.GONE);
        // A "txt" message with isreply "Y" shows the quoted question block; otherwise it shows
        // only the plain text view.
        if ("txt".equals(bean.getMsgtype())) {
            if ("Y".equalsIgnoreCase(bean.getIsreply())) {
                holder.questionLayout.setVisibility(View.VISIBLE);
                // The title line is built as the replied user's name in dark grey, then an
                // optional question icon, then the quoted message in lighter grey.
                String name = bean.getReplyusername() + "：";
                SpannableStringBuilder nameBuilder = new SpannableStringBuilder(name);
                ForegroundColorSpan namespan = new ForegroundColorSpan(Color.parseColor("#333333"));
                nameBuilder.setSpan(namespan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.questionTitleText.setText(nameBuilder);

                // The span covers all four characters of the placeholder word "icon", and it is
                // appended only when isask is "Y".
                TagIconSpan htmlSpan = new TagIconSpan(context, R.mipmap.zhibozhong_wen_icon);
                SpannableString htmlSpannableString = new SpannableString("icon");
                htmlSpannableString.setSpan(htmlSpan, 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The leading space keeps the quoted text apart from the name or the icon before
                // it.
                String nameMsg = " " + bean.getReplymsg();
                SpannableStringBuilder nameMsgBuilder = new SpannableStringBuilder(nameMsg);
                ForegroundColorSpan namemsgspan = new ForegroundColorSpan(Color.parseColor("#555555"));
                nameMsgBuilder.setSpan(namemsgspan, 0, nameMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (!StringUtils.isEmptyOrNull(bean.getIsask()) && "Y".equals(bean.getIsask())) {
                    holder.questionTitleText.append(htmlSpannableString);
                }
                holder.questionTitleText.append(nameMsgBuilder);
                holder.questionContentText.setEllipsize(TextUtils.TruncateAt.END);

                String replyName = "回复：";
                SpannableStringBuilder replyNameBuilder = new SpannableStringBuilder(replyName);
                ForegroundColorSpan replyNamespan = new ForegroundColorSpan(Color.parseColor("#333333"));
                // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of the label take on the
                // same colour.
                replyNameBuilder.setSpan(replyNamespan, 0, replyName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                String replyMsg = bean.getMsg();
                SpannableStringBuilder replyMsgBuilder = new SpannableStringBuilder(replyMsg);
                ForegroundColorSpan replyMsgspan = new ForegroundColorSpan(Color.parseColor("#555555"));
                replyMsgBuilder.setSpan(replyMsgspan, 0, replyMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The reply text is "回复：" in dark grey followed by this message in lighter grey,
                // cut off at the end if too long.
                holder.questionContentText.setText(replyNameBuilder);
                holder.questionContentText.append(replyMsgBuilder);
                holder.questionContentText.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(bean.getMsg());
            }
        } else if ("audio".equals(bean.getMsgtype())) {
            int mScreenWidth = 0;
            holder.audioLayout.setVisibility(View.VISIBLE);
            // Screen width in pixels from the default display sets the bubble bounds: 15% is the
            // base width and 50% is spread over 120 seconds.
            WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            WM.getDefaultDisplay().getMetrics(outMetrics);
            mScreenWidth = outMetrics.widthPixels;
            int maxWidthValue = (int) (mScreenWidth * 0.5f);
            int minWidthValue = (int) (mScreenWidth * 0.15f);
            ViewGroup.LayoutParams linearParams = holder.audioLayout.getLayoutParams();
            String length = bean.getAudiotime();
            // An empty duration counts as 0 seconds; a non-numeric one would make Float.parseFloat
            // throw below.
            if (StringUtils.isEmptyOrNull(length)) {
                length = "0";
            }
            // Width is 15% of the screen plus 50%/120 per second. On a 1080-pixel screen a
            // 30-second clip gives 162 + 4.5 × 30 = 297. Any result under 100dp is replaced by
            // 90dp, so at density 3 a 0-second clip becomes 270.
            int voiceWidth = (int) (minWidthValue + maxWidthValue / 120.0f * Float.parseFloat(length));
            if (voiceWidth < DensityUtil.dp2px(context, 100f)) {
                voiceWidth = DensityUtil.dp2px(context, 90f);
            }
            // The width is written into the bubble's existing layout params object.
            linearParams.width = voiceWidth;
            // Duration is shown as seconds followed by two apostrophes.
            holder.audioLengthText.setText(length + "''");
            holder.audioSeekBar.setVisibility(View.INVISIBLE);
            // A fully listened clip shows the listened icon; otherwise the new-message mark shows
            // until the clip has been read at least once.
            if (!StringUtils.isEmptyOrNull(bean.getAudioisreadover()) && "Y".equalsIgnoreCase(bean.getAudioisreadover())) {
                holder.listenedIcon.setVisibility(View.VISIBLE);
                holder.newMarkImage.setVisibility(View.GONE);
                holder.audioPlayButton.clearAnimation();
            } else {
                holder.audioPlayButton.clearAnimation();
                if (StringUtils.isEmptyOrNull(bean.getAudioisread()) || "N".equalsIgnoreCase(bean.getAudioisread())) {
                    holder.newMarkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.newMarkImage.setVisibility(View.GONE);
                }
                holder.listenedIcon.setVisibility(View.GONE);
            }
            // The playing state overrides the marks above and shows the progress bar. Max is set
            // before progress because SeekBar limits progress to the current max.
            if ("Y".equals(bean.getIsPlaying())) {
                holder.audioPlayButton.clearAnimation();
                holder.newMarkImage.setVisibility(View.GONE);
                holder.audioPlayButton.setImageResource(R.mipmap.zhibong_voice_02);
                // 显示播放进度
                holder.audioSeekBar.setMax(bean.getmMaxTime());
                holder.audioSeekBar.setProgress(bean.getProgress());
                holder.audioSeekBar.setVisibility(View.VISIBLE);
            } else if ("Y".equals(bean.getIsPause())) {
                holder.newMarkImage.setVisibility(View.GONE);
                holder.audioPlayButton.clearAnimation();
                holder.audioPlayButton.setImageResource(R.mipmap.zhibong_voice_01);
                holder.audioSeekBar.setVisibility(View.INVISIBLE);
                holder.audioSeekBar.setProgress(bean.getProgress());
                holder.audioSeekBar.setMax(bean.getmMaxTime());
            } else {
                holder.audioSeekBar.setVisibility(View.INVISIBLE);
                holder.audioPlayButton.setImageResource(R.mipmap.zhibong_voice_01);
            }

            // 拖动进度条跳转播放位置
            holder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                // While dragging, seek status false makes the four update methods return early so
                // playback ticks do not move the thumb, and the host's scrolling is disabled.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // 不允许更新进度
                    AppCacheStore.saveSeekStatus(false);
                    // 不允许滑动
                    ((MasterLectureActivity) context).setScrollEnable(false);
                }

                // Re-enables updates and scrolling, then asks the host to seek this row's audio to
                // the dropped progress.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 允许更新进度
                    AppCacheStore.saveSeekStatus(true);
                    // 允许滑动
                    ((MasterLectureActivity) context).setScrollEnable(true);
                    int progress = seekBar.getProgress();
                    // 调用播放进度方法
                    ((MasterLectureActivity)context).seekProgress(position, bean.getMsg(), progress);
                }
            });

            holder.audioPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without storage permission a toast is shown and playback is not started.
                    if (!PermissionHelper.isStorageGranted(context)) {
                        ToastUtils.showToast("你已禁止读取手机存储权限");
                        return;
                    }
                    ((MasterLectureActivity)context).playAudio(position, bean.getMsg());

                    // Hides the new mark at once; the read flag itself is set later when the host
                    // calls updatePlayState.
                    holder.newMarkImage.setVisibility(View.GONE);
                }
            });
        } else if ("img".equals(bean.getMsgtype())) {
            holder.contentImage.setVisibility(View.VISIBLE);
            // 屏幕宽高
            int width2 = DensityUtil.getScreenWidth(context);
            int height2 = DensityUtil.getScreenHeight(context);
            int width = width2;
            int height = width2;
            // imgw and imgh must be integer strings; 0 in either falls back to the screen width or
            // screen height.
            if (Integer.parseInt(bean.getImgw()) == 0) {
                width = width2;
            } else {
                width = Integer.parseInt(bean.getImgw());
            }
            if (Integer.parseInt(bean.getImgh()) == 0) {
                height = height2;
            } else {
                height = Integer.parseInt(bean.getImgh());
            }

            String imgUrl = bean.getMsg();
            // Messages not starting with "http" are treated as relative and prefixed with the API
            // base URL.
            if (!bean.getMsg().startsWith("http")) {
                imgUrl = ApiConfig.getBaseUrl() + imgUrl;
            }

            // 图片宽或高大于屏幕宽的2/3时按比例缩小
            if (width >= height && width > (width2 * 2 / 3)) {
                double scale = ((double)height) / ((double)width);
                width = width2 * 2 / 3;
                height = (int) (width * scale);
            } else if (height >= width && height > (width2 * 2 / 3)) {
                double scale = ((double)width) / ((double)height);
                height = width2 * 2 / 3;
                width = (int) (height * scale);
            }

            // Fresh params each bind give the image the exact computed box with 8dp margins, and
            // FIT_XY stretches the bitmap to fill it.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dp2px(context, 8f);
            params.topMargin = DensityUtil.dp2px(context, 8f);
            params.width = width;
            params.height = height;
            holder.contentImage.setLayoutParams(params);
            holder.contentImage.setScaleType(ImageView.ScaleType.FIT_XY);

            // Opens the picture viewer at the raw message's index in the host's picPathList plus
            // one; a message not in the list gives indexOf -1, so 0.
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MasterLectureActivity)context).checkBigPicture(((MasterLectureActivity)context).picPathList.indexOf(bean.getMsg()) + 1, "content");
                }
            });
            // Loads the image at the computed size, with a grey colour shown until it arrives.
            ImageLoader.loadImageWithSize(imgUrl, R.color.color_c3c3c3, width, height, holder.contentImage);
        } else if ("invite".equals(bean.getMsgtype())) {
            // 嘉宾进入直播间
            holder.guestText.setVisibility(View.VISIBLE);
            // A guest entry shows only a 23dp-high pill indented 54dp. Compound drawables are
            // cleared because a reused reward row may still carry the red-packet icon.
            holder.guestText.setBackgroundResource(R.drawable.zhibo_jiabin_comein);
            holder.contentLayout.setVisibility(View.GONE);
            holder.guestText.setText(bean.getMsg());
            holder.guestText.setCompoundDrawables(null, null, null, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 23f));
            params.leftMargin = DensityUtil.dp2px(context, 54f);
            params.bottomMargin = DensityUtil.dp2px(context, 15f);
            holder.guestText.setLayoutParams(params);
        } else if ("endlive".equals(bean.getMsgtype())) {
            // 直播结束
            holder.guestText.setVisibility(View.VISIBLE);
            holder.guestText.setBackgroundResource(R.drawable.zhibo_jiabin_comein);
            holder.contentLayout.setVisibility(View.GONE);
            // The end-of-live pill is centred horizontally with fixed text.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 23f));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = DensityUtil.dp2px(context, 16f);
            holder.guestText.setLayoutParams(params);
            holder.guestText.setGravity(Gravity.CENTER);
            holder.guestText.setCompoundDrawables(null, null, null, null);
            holder.guestText.setText("直播结束");
            // 发评论
            if (isMaster) {
                holder.writeCommentLayout.setVisibility(View.GONE);
            } else {
                // Only non-masters get the comment button, and its image shows whether they have
                // already commented.
                holder.writeCommentLayout.setVisibility(View.VISIBLE);
                if (hasCommented) {
                    holder.writeCommentButton.setImageResource(R.mipmap.zhibo_yipingjia_btn);
                } else {
                    holder.writeCommentButton.setImageResource(R.mipmap.zhibo_pingjia_btn);
                }
                holder.writeCommentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the comment screen with upStep "check" after commenting or "write"
                        // before, plus the room id.
                        Intent intent = new Intent();
                        intent.setClass(context, PublishCommentActivity.class);
                        if (hasCommented) {
                            intent.putExtra("upStep", "check");
                        } else {
                            intent.putExtra("upStep", "write");
                        }
                        intent.putExtra(IntentKeys.LIVE_ID, roomId);
                        context.startActivity(intent);
                    }
                });
            }
        } else if ("shang".equals(bean.getMsgtype())) {
            // 打赏
            holder.guestText.setVisibility(View.VISIBLE);
            // A reward notice shows a centred, padded pill with the red-packet icon on its left.
            holder.guestText.setBackgroundResource(R.drawable.zhibo_jiabin_shang);
            holder.contentLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = DensityUtil.dp2px(context, 8f);
            params.bottomMargin = DensityUtil.dp2px(context, 8f);
            holder.guestText.setLayoutParams(params);
            holder.guestText.setGravity(Gravity.CENTER);
            holder.guestText.setPadding(DensityUtil.dp2px(context, 6f), DensityUtil.dp2px(context, 4f),
                    DensityUtil.dp2px(context, 6f), DensityUtil.dp2px(context, 4f));
            Drawable drawable = context.getResources().getDrawable(R.mipmap.zhibo_hongbao_icon);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.guestText.setCompoundDrawables(drawable, null, null, null);
            String shangMsg = bean.getMsg();
            // The text is split after the last "个": up to and including it is white, the rest red.
            // If that character is at index 5, indexes 0–5 are white and 6 onward red; with no
            // "个", lastIndexOf gives -1, the white part is empty and all the text is red.
            String dayMsg1 = shangMsg.substring(0, shangMsg.lastIndexOf("个") + 1);
            SpannableStringBuilder nameBuilder = new SpannableStringBuilder(dayMsg1);
            ForegroundColorSpan namespan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
            nameBuilder.setSpan(namespan, 0, dayMsg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.guestText.setText(nameBuilder);

            String dayMsg2 = shangMsg.substring(shangMsg.lastIndexOf("个") + 1);
            SpannableStringBuilder nameMsgBuilder = new SpannableStringBuilder(dayMsg2);
            ForegroundColorSpan namemsgspan = new ForegroundColorSpan(Color.parseColor("#ff4e4e"));
            nameMsgBuilder.setSpan(namemsgspan, 0, dayMsg2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.guestText.append(nameMsgBuilder);
        }

        // Set on every row, even when hidden; it passes the sender's id, avatar, name and msguid
        // to the host.
        holder.rewardButton.setOnClickListener(view -> onShangClick(bean, view));

        // 大师设置点击事件
        holder.moreButton.setOnClickListener(view -> onOperationClick(bean, position, view));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.zhibojian_item, parent, false);
        return new MyViewHolder(inflate);
    }

    /**
     * item的View缓存
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        public CircleImageView avatarImage;// 头像
        public TextView userNameText;// 昵称
        public TextView roleText;// 标签（讲师）
        public TextView contentText;// 文本
        public ImageView contentImage;//  图片
        /**
         * Block that shows the quoted question and the reply.
         */
        public LinearLayout questionLayout;
        public TextView questionTitleText;
        public TextView questionContentText;// 回复
        public FrameLayout audioLayout;// 语音布局
        public ImageView audioPlayButton;// 播放语音按钮
        public SeekBar audioSeekBar;// 音频播放进度
        public TextView audioLengthText;
        /**
         * Mark for an audio message not yet played.
         */
        public ImageView newMarkImage;
        public ImageView listenedIcon;// 收听图标
        public ImageView moreButton;// 操作
        public TextView timeText;// 时间
        public TextView guestText;// 加宾信息
        public RelativeLayout contentLayout;// 主内容
        public ImageView rewardButton;// 打赏
        public RelativeLayout writeCommentLayout;// 发评论布局
        public ImageView writeCommentButton;// 发评论按钮


        public MyViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.userheadimage);
            userNameText = itemView.findViewById(R.id.username);
            roleText = itemView.findViewById(R.id.rolename);
            contentText = itemView.findViewById(R.id.content);
            contentImage = itemView.findViewById(R.id.contentimage);
            questionLayout = itemView.findViewById(R.id.tiwenlayout);
            questionTitleText = itemView.findViewById(R.id.tiwen_title);
            questionContentText = itemView.findViewById(R.id.tiwen_content);
            audioLayout = itemView.findViewById(R.id.audiolayout);
            audioPlayButton = itemView.findViewById(R.id.audioplay);
            audioSeekBar = itemView.findViewById(R.id.audio_seekbar);
            audioLengthText = itemView.findViewById(R.id.audiolength);
            newMarkImage = itemView.findViewById(R.id.is_new_img);
            listenedIcon = itemView.findViewById(R.id.zhibo_yiting);
            moreButton = itemView.findViewById(R.id.operation_more);
            timeText = itemView.findViewById(R.id.zhibo_tip_time);
            guestText = itemView.findViewById(R.id.jiabin);
            contentLayout = itemView.findViewById(R.id.content_layout);
            rewardButton = itemView.findViewById(R.id.zhibo_shangbtn);

            writeCommentLayout = itemView.findViewById(R.id.write_comment);
            writeCommentButton = itemView.findViewById(R.id.write_comment_btn);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ZhiboMessageBean> getMessages() {
        return messages;
    }

    /**
     * Ignores positions outside 0 to size-1; with 5 messages, position 5 returns at once. It also
     * skips updates during a drag, stores the progress cut to int, and rebinds all rows.
     */
    public void updateProgress(int position, long progress) {
        if (position > messages.size() - 1 || position < 0) {
            return;
        }
        if (!AppCacheStore.isSeekStatus()) {
            return;
        }
        messages.get(position).setProgress((int) progress);
        notifyDataSetChanged();
    }

    /**
     * Same guards as updateProgress; stores the clip length used as the seek bar max.
     */
    public void updateMaxTime(int position, long time) {
        if (position > messages.size() - 1 || position < 0) {
            return;
        }
        if (!AppCacheStore.isSeekStatus()) {
            return;
        }
        messages.get(position).setmMaxTime((int) time);
        notifyDataSetChanged();
    }

    /**
     * Switches the row to paused with progress reset to 0, unless the position is out of range or
     * a drag is in progress.
     */
    public void pausePlaying(int position) {
        if (position > messages.size() - 1 || position < 0) {
            return;
        }
        if (!AppCacheStore.isSeekStatus()) {
            return;
        }
        if (messages.size() > 0) {
            messages.get(position).setIsPlaying("N");
            messages.get(position).setIsPause("Y");
            messages.get(position).setProgress(0);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the playing or paused flags and marks the clip as read. When isover is true, it also
     * marks the clip fully listened and returns it to paused at 0, so the next bind shows the
     * listened icon and hides the bar.
     */
    public void updatePlayState(boolean isplay, int position, boolean isover) {
        if (position > messages.size() - 1 || position < 0) {
            return;
        }
        if (!AppCacheStore.isSeekStatus()) {
            return;
        }
        if (isplay) {
            messages.get(position).setIsPlaying("Y");
            messages.get(position).setIsPause("N");
        } else {
            messages.get(position).setIsPlaying("N");
            messages.get(position).setIsPause("Y");
        }

        messages.get(position).setAudioisread("Y");
        if (isover) {
            // 标记已播放
            messages.get(position).setAudioisreadover("Y");
            messages.get(position).setIsPlaying("N");
            messages.get(position).setIsPause("Y");
            messages.get(position).setProgress(0);
        }

        notifyDataSetChanged();
    }

    /**
     * Forwards the sender's details and message id to the host's reward request.
     */
    private void onShangClick(ZhiboMessageBean bean, View view) {
        ((MasterLectureActivity)context).requestShang(bean.getUserid(), bean.getUserheadimg(), bean.getUsername(), bean.getMsguid());
    }

    /**
     * Forwards the tapped message and its position to the host's operation menu.
     */
    private void onOperationClick(ZhiboMessageBean bean, int position, View view) {
        ((MasterLectureActivity)context).showOperation(bean, position);
    }


    /**
     * Rebinds so the end-of-live row switches its button image and click mode.
     */
    public void setHasCommented(boolean state) {
        hasCommented = state;
        notifyDataSetChanged();
    }

    /**
     * Rebinds with the new switch; earlier time-label claims are kept, so labels return to the
     * same rows.
     */
    public void setTimeSwitch(String timeSwitch) {
        this.timeSwitch = timeSwitch;
        notifyDataSetChanged();
    }
}
