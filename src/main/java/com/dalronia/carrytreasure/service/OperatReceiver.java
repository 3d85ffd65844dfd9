/*
 * Handles three broadcasts from the player notification. contentClick opens, or brings forward,
 * the screen that matches the current audio id. playOnclick either hands play/pause to the open
 * screen, opens a video or live screen, or toggles audio playback. closeOnclick pauses or stops
 * playback. The cached current audio id picks the target by its prefix ("courseid:",
 * "livecourseid:", "qualify:"), and the foreground activity tracked by ActivityCacheHelper decides
 * between launching a new activity and acting in place. Unless a branch returns early for lack of
 * a tracked activity, each call ends by collapsing the status bar.
 */
package com.dalronia.carrytreasure.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity;
import com.dalronia.carrytreasure.activity.version7.QualifyPlayActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity;
import com.dalronia.carrytreasure.activity.zhibo.ListenerHistoryActivity;
import com.dalronia.carrytreasure.bean.version7.QualifyCListInnerModel;
import com.dalronia.carrytreasure.bean.version7.QualifyPlayInfo;
import com.dalronia.carrytreasure.bean.version7.QualifyPlayModel;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.AccountUtils;
import unnamed.ActivityCacheHelper;
import unnamed.AppCacheStore;
import unnamed.IntentKeys;
import unnamed.JsonParser;
import unnamed.RefreshEvent2;
import unnamed.StringUtils;

/**
 * 描述：播放器相关操作的接收器
 */

public class OperatReceiver extends BroadcastReceiver {

    /**
     * Calls collapsePanels on the "statusbar" system service through reflection. Any exception is
     * caught and printed, so a failure here never breaks the receiver.
     */
    public void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            if (statusBarManager == null)
                return;
            Method collapse = statusBarManager.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; comparing against the constant with equals keeps a null action
        // from throwing.
        String action = intent.getAction();
        if ("contentClick".equals(action)) {
            //自定义通知点击事件
            Activity activity = ActivityCacheHelper.getInstance().getCurrentActivity();
            // With no tracked activity nothing is opened, and the status bar is not collapsed
            // either.
            if (activity == null) {
                return;
            }
            String audioIds = AppCacheStore.getCurrentAudioIds();
            List<QualifyCListInnerModel> menulist;
            String titleforQ;
            int levelId;
            // Example: "courseid:42" opens CourseDetailActivity with COURSE_ID "42". replaceAll
            // removes every occurrence of the text, not only the leading one.
            if (audioIds.startsWith("courseid:")) {
                if (activity.getClass() != CourseDetailActivity.class) {
                    Intent openIntent;
                    openIntent = new Intent();
                    openIntent.setClass(context, CourseDetailActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called with a
                    // receiver's Context, not an Activity.
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //传递课程id
                    openIntent.putExtra(IntentKeys.COURSE_ID, audioIds.replaceAll("courseid:", ""));
                    context.startActivity(openIntent);
                } else {
                    // When the matching screen is already on top, the app is brought forward
                    // instead of stacking another copy of it.
                    ActivityCacheHelper.bringToFront(context);
                }
            } else if (audioIds.startsWith("livecourseid:")) {
                if (activity.getClass() != LiveCourseActivity.class) {
                    Intent openIntent = new Intent();
                    openIntent.setClass(context, LiveCourseActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //传递课程id
                    openIntent.putExtra(IntentKeys.LIVE_COURSE_ID, audioIds.replaceAll("livecourseid:", ""));
                    context.startActivity(openIntent);
                } else {
                    ActivityCacheHelper.bringToFront(context);
                }
            } else if (audioIds.startsWith("qualify:")) {
                if (activity.getClass() != QualifyPlayActivity.class) {
                    // The qualify player's extras are rebuilt from cached JSON: the menu comes
                    // from "qualifyMenu", and the title and level come from "qualifyData". An
                    // empty cache, or a missing model, leaves menulist null, the title "" and
                    // levelId 0.
                    String menulistResultStr = AppCacheStore.get("qualifyMenu", "");
                    menulist = null;
                    if (!StringUtils.isEmpty(menulistResultStr)) {
                        menulist = JsonParser.parseList(menulistResultStr, QualifyCListInnerModel.class);
                    }
                    titleforQ = "";
                    levelId = 0;
                    String courseResultStr = AppCacheStore.get("qualifyData", "");
                    if (!StringUtils.isEmpty(courseResultStr)) {
                        QualifyPlayInfo qualifyPlayInfo = JsonParser.parseObject(courseResultStr, QualifyPlayInfo.class);
                        if (qualifyPlayInfo != null) {
                            QualifyPlayModel qualifyPlayModel = qualifyPlayInfo.getTrainCourseModel();
                            if (qualifyPlayModel != null) {
                                titleforQ = qualifyPlayModel.getTitle();
                                levelId = qualifyPlayModel.getLevelId();
                            }
                        }
                    }
                    Intent openIntent = new Intent();
                    openIntent.setClass(context, QualifyPlayActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The id after the prefix must be numeric: "qualify:17" gives 17, while a
                    // non-numeric remainder throws NumberFormatException.
                    openIntent.putExtra("courseid", Integer.parseInt(audioIds.replaceAll("qualify:", "")));
                    openIntent.putExtra("levelId", levelId);
                    // The cast throws ClassCastException if the list the parser returns is not
                    // Serializable. A null list passes.
                    openIntent.putExtra("menulist", (Serializable) menulist) ;
                    openIntent.putExtra("title", titleforQ);
                    //传递课程id
                    context.startActivity(openIntent);
                } else {
                    ActivityCacheHelper.bringToFront(context);
                }
            } else {
                // Any id without a known prefix leads to the listening-history screen.
                if (activity.getClass() != ListenerHistoryActivity.class) {
                    Intent openIntent = new Intent();
                    openIntent.setClass(context, ListenerHistoryActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openIntent);
                } else {
                    ActivityCacheHelper.bringToFront(context);
                }
            }
        } else if ("playOnclick".equals(action)) {
            //播放暂停按钮的点击事件
            String audioIds = AppCacheStore.getCurrentAudioIds();
            // The type chosen for this id decides whether the press opens a video or live screen
            // or toggles audio playback.
            String type = AppCacheStore.getAudioType(audioIds);
            Activity activity = ActivityCacheHelper.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            // When the detail or live screen is on top, that screen performs play/pause itself
            // through notifyOperation.
            if (activity.getClass() == CourseDetailActivity.class) {
                //通知详情界面通知播放暂停操作
                ((CourseDetailActivity) activity).notifyOperation();
            } else if (activity.getClass() == LiveCourseActivity.class) {
                //通知视频直播界面通知播放暂停操作
                ((LiveCourseActivity) activity).notifyOperation();
            } else {
                // For the video type only the "courseid:" and "qualify:" prefixes open a screen;
                // any other id does nothing.
                if ("video".equals(type)) {
                    //视频直播点击  跳转视频详情界面
                    if (audioIds.startsWith("courseid:")) {
                        Intent openIntent = new Intent();
                        openIntent.setClass(context, CourseDetailActivity.class);
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openIntent.putExtra(IntentKeys.COURSE_ID, audioIds.replaceAll("courseid:", ""));
                        context.startActivity(openIntent);
                    } else if (audioIds.startsWith("qualify:")) {
                        String menulistResultStr = AppCacheStore.get("qualifyMenu", "");
                        List<QualifyCListInnerModel> menulist = null;
                        if (!StringUtils.isEmpty(menulistResultStr)) {
                            menulist = JsonParser.parseList(menulistResultStr, QualifyCListInnerModel.class);
                        }
                        String titleforQ = "";
                        int levelId = 0;
                        String courseResultStr = AppCacheStore.get("qualifyData", "");
                        if (!StringUtils.isEmpty(courseResultStr)) {
                            QualifyPlayInfo qualifyPlayInfo = JsonParser.parseObject(courseResultStr, QualifyPlayInfo.class);
                            if (qualifyPlayInfo != null) {
                                QualifyPlayModel qualifyPlayModel = qualifyPlayInfo.getTrainCourseModel();
                                if (qualifyPlayModel != null) {
                                    titleforQ = qualifyPlayModel.getTitle();
                                    levelId = qualifyPlayModel.getLevelId();
                                }
                            }
                        }
                        Intent openIntent = new Intent();
                        openIntent.setClass(context, QualifyPlayActivity.class);
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openIntent.putExtra("courseid", Integer.parseInt(audioIds.replaceAll("qualify:", "")));
                        openIntent.putExtra("levelId", levelId);
                        openIntent.putExtra("menulist", (Serializable) menulist) ;
                        openIntent.putExtra("title", titleforQ);
                        //传递课程id
                        context.startActivity(openIntent);
                    }
                } else if ("live".equals(type)) {
                    // Only the "livecourseid:" text is stripped here, so an id without it is
                    // passed whole as the live course id.
                    Intent openIntent = new Intent();
                    openIntent.setClass(context, LiveCourseActivity.class);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //传递课程id
                    openIntent.putExtra(IntentKeys.LIVE_COURSE_ID, audioIds.replaceAll("livecourseid:", ""));
                    context.startActivity(openIntent);
                } else {
                    // Pauses if this id is playing. Otherwise playback resumes only when this id
                    // is the current one, so a different id leaves playback untouched.
                    if (PlayService.isPlaying(audioIds)) {
                        PlayService.pausePlayback();
                    } else {
                        if (PlayService.isCurrentPlaying(audioIds)) {
                            PlayService.resumePlayback();
                        }
                    }
                }
            }
        } else if ("closeOnclick".equalsIgnoreCase(action)) {
            // Unlike the other two actions, closeOnclick is matched case-insensitively. The
            // activity may be null here and there is no early return.
            String audioIds = AppCacheStore.getCurrentAudioIds();
            Activity activity = ActivityCacheHelper.getInstance().getCurrentActivity();
            if (audioIds.startsWith("courseid:")) {
                // On the matching screen, close only pauses playback. Anywhere else,
                // stopPlayer(context, false) is called instead.
                if (activity != null && activity.getClass() == CourseDetailActivity.class) {
                    if (PlayService.isPlaying(audioIds)) {
                        PlayService.pausePlayback();
                    }
                } else {
                    AccountUtils.stopPlayer(context, false);
                }
            } else if (audioIds.startsWith("livecourseid:")) {
                if (activity != null && activity.getClass() == LiveCourseActivity.class) {
                    if (PlayService.isPlaying(audioIds)) {
                        PlayService.pausePlayback();
                    }
                    //通知视频直播界面停止播放
                    EventBus.getDefault().post(new RefreshEvent2(true, "pauseLiveBack"));
                } else {
                    AccountUtils.stopPlayer(context, false);
                }
            } else {
                if (activity != null && activity.getClass() == ListenerHistoryActivity.class) {
                    if (PlayService.isPlaying(audioIds)) {
                        PlayService.pausePlayback();
                    }
                } else {
                    AccountUtils.stopPlayer(context, false);
                }
            }
        }
        //收起通知栏
        collapseStatusBar(context);
    }

}
