/*
 * Sets up the app's process-wide state and third-party SDKs, but only in the main process and only
 * once the stored privacy flag reads "Y". onCreate stores the static instance, and initApp then
 * starts analytics pre-init, key-value storage, activity tracking and the channel lookup. The
 * heavier work runs later on a background thread in initSpecialSDK: the video cache, the download
 * database, click-path lists, sharing, the X5 web core, IM listeners, crash reporting, push and
 * login SDKs. Until that thread finishes, the DAOs, the path lists and the cache are still null.
 * The activity callbacks count started screens to spot moves to and from the background, and pause
 * certain audio when that happens.
 */
package com.dalronia.carrytreasure.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.multidex.MultiDex;

import com.arialyy.aria.core.Aria;
import com.danikula.videocache.HttpProxyCacheServer;
import com.download.greendao.CourseContentModelDao;
import com.download.greendao.CourseInnerModelDao;
import com.download.greendao.CourseModelDao;
import com.download.greendao.CourseRoomAlertDao;
import com.download.greendao.DaoMaster;
import com.download.greendao.DownProgressModelDao;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyConfig;
import com.igexin.sdk.PushManager;
import com.dalronia.carrytreasure.activity.GTCustomActivity;
import com.dalronia.carrytreasure.activity.HomePageActivity;
import com.dalronia.carrytreasure.activity.version5.videolive.LiveCourseActivity;
import com.dalronia.carrytreasure.activity.version5.videolive.VideoLiveActivity;
import com.dalronia.carrytreasure.activity.version8.CourseRoomNewActivity;
import com.dalronia.carrytreasure.activity.zhibo.CourseDetailActivity;
import com.dalronia.carrytreasure.service.GTCustomService;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
import com.dalronia.carrytreasure.utils.database.DBHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageExtension;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMUserStatus;
import com.tencent.live2.V2TXLivePremier;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import unnamed.AccountUtils;
import unnamed.ActivityCacheHelper;
import unnamed.ActivityStack;
import unnamed.ApiConfig;
import unnamed.AppCacheStore;
import unnamed.AppLifecycleHelper;
import unnamed.AppUtils;
import unnamed.ChannelUtils;
import unnamed.CrashHandler;
import unnamed.GroupAttributeEvent;
import unnamed.IMMessageEvent;
import unnamed.ImFacade;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.PushInitializer;
import unnamed.RefreshEvent2;
import unnamed.StringUtils;

public class AppApplication extends Application {


    /**
     * Set only in the main process's onCreate, so it stays null in every other process; getApp,
     * getSimpleCache and the crash handler setup all read it.
     */
    public static AppApplication instance;
    // 弱引用管理缓存的Context
    public WeakReference<Context> contextRef;


    // 用户点击路径的有效组合

    public List<String> validPaths;
    /**
     * Ordered list of first-step click keys with the newest last; setUserPathKey keeps each key
     * here at most once.
     */
    public List<String> behaviorPaths;//第一步点击标识

    /**
     * Read from AppCacheStore in initApp before the background thread starts, and passed to
     * ImFacade.clearLocal on IM setup, failed connects and expired signatures.
     */
    public String imUserId;

    /**
     * Compared with the name read from /proc for the current pid to tell the main process apart;
     * getProcessName also returns it when that read fails.
     */
    public final String packageName = "com.dalronia.saleshelper";


    // app的渠道
    public String CHANNEL_NAME = "";

    /**
     * Clears only the first-step list; secondaryPaths and userPathMap keep their contents.
     */
    public void clearPathList() {
        this.behaviorPaths.clear();
    }

    /**
     * Removing before adding moves a repeated key to the end instead of duplicating it, for
     * example [A, B] plus A gives [B, A]. The log always shows the first-step list, even when the
     * second-step list changed.
     */
    public void setUserPathKey(String path, boolean isStepOne) {
        if (isStepOne) {
            behaviorPaths.remove(path);
            behaviorPaths.add(path);
        } else {
            secondaryPaths.remove(path);
            secondaryPaths.add(path);
        }
        Logger.info("userBehavior append one=", JsonParser.toJson(behaviorPaths));
    }

    /**
     * Drops the newest first-step key only if it belongs to the group for the given target. "vip"
     * matches the five VIP entry keys, and any other value matches the four course list keys. For
     * example, [HotListItem, MeVipEntry] with "vip" becomes [HotListItem], while the same list
     * with "course" stays unchanged because its last key is not a course key.
     */
    public void clearStepOneKey(String path) {
        // On an empty list nothing is removed, but the list is still logged.
        if (behaviorPaths.size() > 0) {
            int index = behaviorPaths.size() - 1;
            String key = behaviorPaths.get(index);
            if ("vip".equals(path)) {
                if ("MeVipEntry".equals(key) || "BuyBannerEntry".equals(key) || "HomeAdDialog".equals(key)
                        || "CourseRoomBanner".equals(key) || "CourseRoomBottom".equals(key))
                    behaviorPaths.remove(index);
            } else {
                if ("HotListItem".equals(key) || "NewListItem".equals(key) || "HomeBarCourseListItem".equals(key)
                        || "HomeBenefitItem".equals(key))
                    behaviorPaths.remove(index);
            }
        }
        Logger.info("userBehavior remove one=", JsonParser.toJson(behaviorPaths));
    }

    /**
     * Replaces all lists and the map with new empty ones, discarding any keys recorded before.
     * setUserPathKey, getUsePathKey and existUserPath depend on these lists, which are null until
     * this runs from initSpecialSDK.
     */
    public void initUserPath() {
        validPaths = new ArrayList<>();
        behaviorPaths = new ArrayList<>();
        secondaryPaths = new ArrayList<>();
        userPathMap = new ConcurrentHashMap<>();
        // 第一步的path各个按钮
        validPaths.add("MeVipEntry" + "Vip");//我的页 VIP以及各级别VIP广告入口
        validPaths.add("BuyBannerEntry" + "Vip");//购买VIP页 vip以及各级别VIP广告入口
        validPaths.add("HomeAdDialog" + "Vip");//首页弹框 vip以及各级别VIP广告入口
        validPaths.add("CourseRoomBanner" + "Vip");//课程广告 vip以及各级别VIP广告入口
        validPaths.add("CourseRoomBottom" + "Vip");//悬浮广告 vip以及各级别VIP广告入口
        validPaths.add("HotListItem" + "CourseRoom");//热播列表 进入详情
        validPaths.add("NewListItem" + "CourseRoom");//最新课程列表 进入详情
        validPaths.add("HomeBarCourseListItem" + "CourseRoom");// 最新课程 进入详情
        validPaths.add("HomeBenefitItem" + "CourseRoom");//超惠算列表 进入详情
        validPaths.add("WelfareItem" + "CourseRoom");//免费云课 进入详情
    }

    /**
     * Second-step keys, kept free of duplicates by the same remove-then-add rule in
     * setUserPathKey.
     */
    public List<String> secondaryPaths;//secondaryPath 二级标识

    /**
     * Created empty by initUserPath along with the lists.
     */
    public ConcurrentHashMap<String, String> userPathMap;

    //视频缓存
    public static SimpleCache cache;

    /**
     * Builds the shared cache lazily in the external cache directory, with a least-recently-used
     * limit of 1024*1024*1024 = 1,073,741,824 bytes (1 GiB). initSpecialSDK builds the same kind
     * of cache into the same static field; whichever runs first creates it and the other reuses
     * it. The instance field must already be set when this first runs.
     */
    public static SimpleCache getSimpleCache() {
        if (cache == null) {
            cache = new SimpleCache(instance.getExternalCacheDir(),
                new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 1024),
                new StandaloneDatabaseProvider(instance));
        }
        return cache;
    }

    public CourseModelDao modelDao;
    public CourseInnerModelDao innerModelDao;
    public DownProgressModelDao progressDao;
    public CourseContentModelDao contentModelDao;
    public CourseRoomAlertDao roomAlertDao;
    public AudioManager audioManager;
    public ComponentName mediaButtonReceiver;

    /**
     * Returns the newest first-step key. Both inner branches pick the last element, since for a
     * one-element list index 0 is the last. An empty list gives "".
     */
    public String getUsePathKey() {
        return behaviorPaths.size() > 0 ? (behaviorPaths.size() > 1 ? behaviorPaths.get(behaviorPaths.size() - 1) : behaviorPaths.get(0)) : "";
    }

    /**
     * Concatenates the newest first-step key with the suffix and returns that string only if it is
     * a listed path. For example, newest "HotListItem" and suffix "CourseRoom" give
     * "HotListItemCourseRoom". With an empty list the lookup is just the suffix, such as "Vip",
     * which no entry equals, so the result is "".
     */
    public String existUserPath(String keypath) {
        String flagKey = getUsePathKey() + keypath;
        if (validPaths.contains(flagKey)) {
            return flagKey;
        } else {
            return "";
        }
    }

    public CourseRoomAlertDao getRoomAlertDao() {
        return roomAlertDao;
    }

    public static AppApplication getApp() {
        return instance;
    }

    /**
     * Static and shared by every caller; getProxy creates it on first use.
     */
    private static HttpProxyCacheServer proxy;

    /** The video cache proxy, made on first use. */
    public static HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            // Built from the application context, so the caller's context, such as an Activity, is
            // not kept by this long-lived object.
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }


    public CourseContentModelDao getContentModelDao() {
        return contentModelDao;
    }

    public CourseModelDao getModelDao() {
        return modelDao;
    }

    public CourseInnerModelDao getInnerModelDao() {
        return innerModelDao;
    }

    public DownProgressModelDao getProgressDao() {
        return progressDao;
    }

    /**
     * 上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        // contextRef is assigned only in the main process's onCreate, so this works only after
        // that has run there.
        return contextRef.get();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the extra dex files before onCreate, so their classes are loadable when the SDK
        // setup touches them.
        MultiDex.install(base);
    }

    /**
     * 获取渠道
     */
    public String getChannelName() {
        // Returns "" until initApp has set the channel from ChannelUtils.
        return CHANNEL_NAME;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Processes whose name differs from the package name, such as SDK service processes,
        // return here with instance, contextRef and every SDK left unset. A process whose name
        // cannot be read counts as main, because getProcessName then returns the package name.
        if(!packageName.equals(getProcessName(android.os.Process.myPid()))) {
            // 仅在主进程初始化
            return;
        }
        // Set before any setup, because getSimpleCache, getApp and the crash handler built later
        // read it.
        instance = this;
        contextRef = new WeakReference<>(getApplicationContext());

        // The flag in the "SSBD" preferences defaults to "N". Until it is "Y", onCreate starts no
        // SDK at all; initApp is public so the setup can be run later.
        String isPrivacy = getSharedPreferences("SSBD", Context.MODE_PRIVATE).getString("privatestatus", "N");
        if ("Y".equals(isPrivacy)) {
            initApp();
        }

    }

    /**
     * Number of activities started and not yet stopped; the lifecycle callbacks below change it by
     * one on each start and stop.
     */
    public int startedActivityCount = 0;
    public final String imLogTag = "TencentIMLog";


    public void initApp() {
        // Pre-initialises analytics here; the full init with device type and share platforms
        // happens in initUM on the background thread.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", getChannelName());
        MMKV.initialize(this);
        ActivityStack.init(this);
        AppLifecycleHelper helper = new AppLifecycleHelper(this);
        helper.register(new AppLifecycleHelper.Callback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onResumed() {
                // Only keys starting with "qualify:" are paused on resume; any other playing key
                // keeps playing.
                String processName = AppCacheStore.getPlayingKey();
                if (!StringUtils.isEmptyOrNull(processName) && processName.startsWith("qualify:")) {
                    //如果当前是正在播放状态则暂停
                    if (PlayService.isPlaying(processName)) {
                        PlayService.pausePlayback();
                    }
                }
            }
        });
        // Activity 生命周期的监听
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Resetting to 0 means the next first start of the home page sees a gap of the
                // whole epoch time in milliseconds. That is far above four hours, so a fresh
                // launch also triggers the refresh request.
                if (activity instanceof HomePageActivity) {
                    AppCacheStore.setBackgroundTime(0);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

                // The count goes up on each start and down on each stop. A 0→1 step marks a move
                // to the foreground and a 1→0 step marks a move to the background, except a 1→0
                // step from an activity recreated for a configuration change such as a rotation.
                startedActivityCount++;
                //判断是否在前台
                if (1 == startedActivityCount) {
                    Logger.debug("applicationState", "onActivityStarted，后台到前台");
                    if (activity instanceof HomePageActivity) {
                        long last = AppCacheStore.getBackgroundTime();
                        // 1000*60*60*4 = 14,400,000 ms, that is four hours. The request runs only
                        // when the home page is the first screen back after a gap that long and
                        // the privacy flag still reads "Y".
                        if (System.currentTimeMillis() - last > 1000 * 60 * 60 * 4 && "Y".equals(getSharedPreferences("SSBD", Context.MODE_PRIVATE).getString("privatestatus", "N")))
                            ((HomePageActivity) activity).requestLIVENEW_60();
                        // Cleared after the check, so the next foreground return is measured from
                        // a new background timestamp.
                        AppCacheStore.setBackgroundTime(0);
                    }
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                startedActivityCount--;
                //如果activity全部停止了，我们可以简单地判定app已经退到后台（也有可能是强杀）
                if (0 == startedActivityCount && !activity.isChangingConfigurations()) {
                    if (activity instanceof HomePageActivity) {
                        // The time is recorded only when the last stopped screen is the home page;
                        // leaving the app from any other screen keeps the previous value.
                        AppCacheStore.setBackgroundTime(System.currentTimeMillis());
                    }
                    // Uses the same "qualify:" rule as onResumed, so only that kind of playback is
                    // paused on the move to the background.
                    String processName = AppCacheStore.getPlayingKey();
                    if (!StringUtils.isEmptyOrNull(processName) && processName.startsWith("qualify:")) {
                        //如果当前是正在播放状态则暂停
                        if (PlayService.isPlaying(processName)) {
                            PlayService.pausePlayback();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
        // Read before the background thread starts, so initIM sees this value.
        imUserId = AppCacheStore.getUserId();
        // 初始化渠道
        CHANNEL_NAME = ChannelUtils.getChannel(this);

        // All later setup runs off the main thread. Code that reads the DAOs, the path lists or
        // the cache right after startup can find them still null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSpecialSDK();
            }
        }).start();

    }
    /**
     * Consecutive failed connects. It is reset to 0 on success and limits how often a failure
     * clears local IM data.
     */
    public int reconnectCount = 0;

    public void initIM() {
        // Clears local IM data for the current user before the listeners and the SDK are set up.
        ImFacade.clearLocal(AppApplication.this, imUserId);

        // Of these callbacks, only group text messages are logged; the others do nothing beyond
        // the base class.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
                super.onRecvC2CTextMessage(msgID, sender, text);
            }

            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
            }

            @Override
            public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
                super.onRecvGroupTextMessage(msgID, groupID, sender, text);
                Logger.log(imLogTag, "onRecvGroupTextMessage");
            }

            @Override
            public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
                super.onRecvGroupCustomMessage(msgID, groupID, sender, customData);
            }
        });
        // IM SDK 5.1.62 (the served one) has no addIMSDKListener: it takes its SDK listener only
        // through initSDK, so the listener is registered there (below, once it is built).
        V2TIMSDKListener imSdkListener = new V2TIMSDKListener() {
            @Override
            public void onConnecting() {
                super.onConnecting();
                Logger.log(imLogTag, "onConnecting");
            }

            @Override
            public void onConnectSuccess() {
                super.onConnectSuccess();
                Logger.log(imLogTag, "onConnectSuccess");
                reconnectCount = 0;
            }

            @Override
            public void onConnectFailed(int code, String error) {
                super.onConnectFailed(code, error);
                Logger.log(imLogTag, "onConnectFailed code=" + code + ",msg=" + error);
                // Failures seen with counts 0, 1 and 2 each clear local data, three in all. From
                // the fourth failure on they are only logged, until a successful connect resets
                // the count.
                if (reconnectCount < 3) {
                    reconnectCount++;
                    ImFacade.clearLocal(AppApplication.getApp(), imUserId);
                }
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                // Logs out of IM first, then clears local data for the stored user id.
                ImFacade.logoutIm();
                ImFacade.clearLocal(AppApplication.getApp(), imUserId);
            }

            @Override
            public void onKickedOffline() {
                super.onKickedOffline();
                // Posts the logout steps as a task on the looper of the thread that delivers this
                // callback.
                Handler handler = new Handler();
                handler.post(() -> {
                    ActivityCacheHelper activityHelper = ActivityCacheHelper.getInstance();
                    //获取播放的名称以及状态，如果当前是正在播放状态则暂停
                    String processName = AppCacheStore.getPlayingKey();
                    // Unlike the lifecycle checks, any playing key is paused here, not only
                    // "qualify:" keys.
                    if (PlayService.isPlaying(processName)) {
                        PlayService.pausePlayback();
                    }
                    // Logs the account out, clears the cached user and leaves IM before any screen
                    // is updated.
                    AccountUtils.logout(contextRef.get(), true);//退出登录
                    AppCacheStore.clearUserInfo();
                    ImFacade.logoutIm();
                    // The home page, when it is the current screen, refreshes itself from a
                    // RefreshEvent2 with "loginOther". Any other screen first releases its player
                    // or live push, then the home page is relaunched.
                    if (activityHelper.currentActivity() != null && activityHelper.currentActivity().getClass().equals(HomePageActivity.class)) {
                        EventBus.getDefault().post(new RefreshEvent2(true,"loginOther"));
                    } else {
                        if (activityHelper.currentActivity() != null && activityHelper.currentActivity().getClass().equals(LiveCourseActivity.class)) {
                            ((LiveCourseActivity) activityHelper.currentActivity()).clearPlay(false);
                        } else if (activityHelper.currentActivity() != null && activityHelper.currentActivity().getClass().equals(VideoLiveActivity.class)) {
                            ((VideoLiveActivity) activityHelper.currentActivity()).stopPush();
                        } else if (activityHelper.currentActivity() != null && activityHelper.currentActivity().getClass().equals(CourseRoomNewActivity.class)) {
                            ((CourseRoomNewActivity) activityHelper.currentActivity()).releaseVideo();
                        } else if (activityHelper.currentActivity() != null && activityHelper.currentActivity().getClass().equals(CourseDetailActivity.class)) {
                            ((CourseDetailActivity) activityHelper.currentActivity()).releaseVideo();
                        }
                        // 跳转到首页
                        Intent homeIntent = new Intent();
                        // The extras tell the home page about the forced logout. NEW_TASK is
                        // needed to start an activity from a non-Activity context, and CLEAR_TOP
                        // removes screens above an existing home page.
                        homeIntent.setClass(contextRef.get(), HomePageActivity.class);
                        homeIntent.putExtra("loginOther", "Y");
                        homeIntent.putExtra("upStep", "guidePage");
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(homeIntent);
                    }
                });
            }

            // Not a callback of IM SDK 5.1.62.
            public void onUserStatusChanged(List<V2TIMUserStatus> userStatusList) {
                Logger.info(imLogTag, "onUserStatusChanged=" + JsonParser.toJson(userStatusList));
            }

            @Override
            public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                super.onSelfInfoUpdated(info);
            }
        };
        V2TIMManager.getInstance().initSDK(AppApplication.this, 0, null, imSdkListener);
        // Turns new and revoked messages into IMMessageEvent posts on the default EventBus. A new
        // message carries the message object with type "server", and a revoked one carries only
        // its id with type "revoked".
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                super.onRecvNewMessage(msg);
                Logger.log(imLogTag, "onRecvNewMessage");
                IMMessageEvent mes = new IMMessageEvent();
                mes.setType("server");
                mes.setMessage(msg);
                EventBus.getDefault().post(mes);
            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
                super.onRecvMessageRevoked(msgID);
                Logger.log(imLogTag, "onRecvMessageRevoked");
                IMMessageEvent mes = new IMMessageEvent();
                mes.setType("revoked");
                mes.setMsgId(msgID);
                EventBus.getDefault().post(mes);
            }

            // This method and the three below other than onRecvC2CReadReceipt are not callbacks of
            // IM SDK 5.1.62.
            public void onRecvMessageModified(V2TIMMessage msg) {
            }

            public void onRecvMessageReadReceipts(List<V2TIMMessageReceipt> receiptList) {
            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                super.onRecvC2CReadReceipt(receiptList);
            }

            public void onRecvMessageExtensionsChanged(String msgID, List<V2TIMMessageExtension> extensions) {
            }

            public void onRecvMessageExtensionsDeleted(String msgID, List<String> extensionKeys) {
            }
        });
        // IM SDK 5.1.62 takes one group listener through setGroupListener (no addGroupListener).
        V2TIMManager.getInstance().setGroupListener(new V2TIMGroupListener() {
            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                super.onGroupAttributeChanged(groupID, groupAttributeMap);
                Logger.log(imLogTag, "onGroupAttributeChanged");
                GroupAttributeEvent groupAttributeEvent = new GroupAttributeEvent();
                groupAttributeEvent.setGroupId(groupID);
                groupAttributeEvent.setAttributes(groupAttributeMap);
                EventBus.getDefault().post(groupAttributeEvent);
            }
        });
    }


    /**
     * Reads the first line of /proc/<pid>/cmdline. The arguments there are separated by NUL
     * characters, and trim strips NUL along with spaces because it removes every character up to
     * U+0020. An empty file gives null, which onCreate treats as not the main process. Any
     * exception returns the package name, so a failed read counts as the main process.
     */
    public String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return packageName;
    }

    public void initTbs() {
        // Allows the X5 core to download over mobile data, and passes the loader settings before
        // initX5Core starts the environment.
        QbSdk.setDownloadWithoutWifi(true);
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        initX5Core();
        //注册x5内核下载回调监听
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Logger.debug("initX5Environment==", "onDownloadFinish：" + i);
            }

            @Override
            public void onDownloadProgress(int i) {
                Logger.debug("initX5Environment==", "onDownloadProgress：" + i);
            }

            @Override
            public void onInstallFinish(int i) {
                Logger.debug("initX5Environment==", "onInstallFinish");
            }
        });


        // 判断是否需要下载x5内核，需要时开始下载
        if (TbsDownloader.needDownload(this, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
            TbsDownloader.startDownload(this);
        }
    }

    /**
     * Completes analytics setup after the preInit in initApp, then sets credentials and file
     * provider authorities for each share platform.
     */
    public void initUM() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", getChannelName(), UMConfigure.DEVICE_TYPE_PHONE, null);
        //微信 appid appsecret
        PlatformConfig.setWeixin(ApiConfig.WX_APP_ID, ApiConfig.WX_APP_SECRET);
        PlatformConfig.setWXFileProvider("com.dalronia.saleshelper.FileProvider");
        //QQ zone
        PlatformConfig.setQQZone(ApiConfig.QQ_APP_ID, ApiConfig.QQ_APP_KEY);
        PlatformConfig.setQQFileProvider("com.dalronia.saleshelper.FileProvider");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo(ApiConfig.SINA_APP_KEY, ApiConfig.SINA_APP_SECRET, "https://sns.whalecloud.com");
        PlatformConfig.setSinaFileProvider("com.dalronia.saleshelper.FileProvider");
        UMShareConfig config = new UMShareConfig();
        // Asks the share SDK to authorise again when user info is fetched.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        UMConfigure.setProcessEvent(true);//支持友盟进程统计
    }

    public void initPieWebView() {
        // API 28 is Android 9 (Pie).
        if(Build.VERSION.SDK_INT>=28) {
            String processName = getProcessName(android.os.Process.myPid());
            // From API 28 onward, WebView refuses to share one data directory across processes.
            // Any process other than the main one gets its own suffix, and "dalronia" is
            // used when the name cannot be read.
            if (!packageName.equals(processName)) {//判断不等于默认进程名称
                //设置独立的数据关键字
                if (StringUtils.isEmptyOrNull(processName)) {
                    WebView.setDataDirectorySuffix("dalronia");
                } else {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }
    }

    /**
     * Runs on the thread started in initApp. The cache and the database come first, and
     * initUserPath must run before any click-path method. The crash handler is installed after the
     * other SDKs, and the push SDK is initialised only after the reflective registrations.
     */
    public void initSpecialSDK() {
        if (cache == null) {
            cache = new SimpleCache(getExternalCacheDir(),
                new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 1024),
                new StandaloneDatabaseProvider(this));
        }
        // 进行数据库初始化配置
        DBHelper helper = new DBHelper(this, "download-db");
        org.greenrobot.greendao.database.Database db = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        modelDao = daoMaster.newSession().getCourseDao();
        innerModelDao = daoMaster.newSession().getCourseInnerDao();
        contentModelDao = daoMaster.newSession().getCourseContentDao();
        roomAlertDao = daoMaster.newSession().getCourseRoomAlertDao();
        progressDao = daoMaster.newSession().getDownProgressDao();
        // 初始化用户点击路径追踪
        initUserPath();
        // 友盟初始化
        initUM();
        // 腾讯浏览器初始化
        initTbs();
        initIM();
        // 解决pie浏览器多进程问题
        initPieWebView();
        // 配置全局的错误捕捉器
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(AppApplication.getApp()));
        // bugly配置
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppVersion(AppUtils.getVersionName(getApplicationContext()));
        strategy.setAppChannel("ssbdapp");
        // Uploading is enabled only when the current process name equals the package name.
        strategy.setUploadProcess(AppApplication.this.packageName.equals(getProcessName(android.os.Process.myPid())));//true：主进程，false:子进程
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APPID", false, strategy);

        V2TXLivePremier.setLicence(this,"YOUR_LICENCE_URL","YOUR_LICENCE_KEY");
        //---自定义使用push不使用sdk自带的推送服务---
        try {
            // Calls the push manager's non-public register methods by name, to route push to the
            // custom activity and service. If the methods are missing or the calls fail, the error
            // is logged and push initialisation still goes ahead.
            Method hiddenBuilderMethod = PushManager.class.getDeclaredMethod("registerPushActivity", Context.class, Class.class);
            hiddenBuilderMethod.setAccessible(true);
            hiddenBuilderMethod.invoke(PushManager.getInstance(), this.getApplicationContext(), GTCustomActivity.class);

            hiddenBuilderMethod = PushManager.class.getDeclaredMethod("registerUserService", Context.class, Class.class);
            hiddenBuilderMethod.setAccessible(true);
            hiddenBuilderMethod.invoke(PushManager.getInstance(), this.getApplicationContext(), GTCustomService.class);
        } catch (Throwable e) {
            Logger.info("gtcustome-error", e.getMessage());
        }
        // ---- end----
        //初始化个推SDK
        PushManager.getInstance().initialize(this);
        PushInitializer.init(this);

        // 初始化GY SDK
        GYManager.getInstance().preInit(getApplicationContext());
        // Reuses cached pre-login data and turns debug off; the global callback only logs a
        // success.
        GyConfig cfg = GyConfig.with(getApplicationContext())
                .preLoginUseCache(true)//预取号使用缓存
                .debug(false)            //关闭调试模式
                .callBack(new GyCallBack() {//全局sdk初始化回调
                    @Override
                    public void onSuccess(GYResponse rsp) {
                        Logger.info("gyinit", "" + rsp);

                    }

                    @Override
                    public void onFailed(GYResponse rsp) {
                    }
                }).build();
        GYManager.getInstance().init(cfg);
        // The result is ignored, since both callbacks are empty.
        GYManager.getInstance().ePreLogin(10000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse rsp) {
            }

            @Override
            public void onFailed(GYResponse rsp) {
            }
        });

        // Initialised last in this sequence.
        Aria.init(this);
    }

    public void initX5Core() {
        // The callbacks come back asynchronously. On API 29 and above, if the installed X5 core
        // version is below the threshold checked here, the system WebView is forced.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean success) {
                Logger.debug("initX5Environment==", "onViewInitFinished=" + success);
                // Android 10 及以上且x5内核版本过低时使用系统内核
                if (Build.VERSION.SDK_INT >= 29
                        && QbSdk.getTbsVersion(AppApplication.this.getApplicationContext()) < 45114) {
                    QbSdk.forceSysWebView();
                }
            }

            @Override
            public void onCoreInitFinished() {
                Logger.debug("initX5Environment==", "onCoreInitFinished");
            }
        });
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any font scale other than 1.0 triggers the reset, and setToDefaults puts the scale back
        // to 1.0. For example, a system scale of 1.3 is written back as 1.0, so text in the app
        // ignores the user's font size setting.
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
            createConfigurationContext(newConfig);
        }

        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0f) {
            // Reapplies the default scale through getResources before the base class handles the
            // change.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        if (cache != null) {
            // The cache is released only if one was created.
            cache.release();
        }
    }

    public static void logPush(String msg) {
        // Writes every push message under the "PUSH_LOG" tag.
        Logger.log("PUSH_LOG", msg);
    }
}
