/*
 * Static helpers for a live room's audio playback: they derive audio positions and elapsed seconds
 * from a room's cached message JSON, post or cancel the playback notification under id 15 whose
 * buttons broadcast to OperatReceiver, probe the colour of system notification text, and register
 * audio-focus and call-state listeners that pause or resume PlayService. The closed flag in
 * AppCacheStore and the static requestCode are shared state: stopPlayback sets the flag and resets
 * requestCode, and while the flag is set showNotification cancels instead of posting. Each message
 * helper reparses the cached JSON on every call.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.dalronia.carrytreasure.bean.zhibo.LiveBean;
import com.dalronia.carrytreasure.bean.zhibo.ZhiboMessageBean;
import com.dalronia.carrytreasure.service.OperatReceiver;
import com.dalronia.carrytreasure.service.audiocontrol.PlayService;
import com.dalronia.saleshelper.R;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class ActivityStack {
    /**
     * Channel used by the playback notification and by both colour probes. On Android O and later
     * each of them creates a channel under this id before building, so all three share one
     * channel.
     */
    public static final String CHANNEL_ID = "ssbd_play_notify"; // 别动
    /**
     * Request code of all three PendingIntents built by showNotification. This class only ever
     * sets it back to 0, in stopPlayback and when showNotification finds the notification closed.
     */
    public static int requestCode = 0;
    /**
     * Result holder for the text-match fallback of resolveDefaultTextColor. It keeps its previous
     * value, 0 (transparent) at first, when no TextView reads "title".
     */
    public static int defaultTextColor = 0;

    // 颜色相似度阈值
    public static final double COLOR_DISTANCE_THRESHOLD = 180;


    /** Start-up of the app (AppApplication.initApp): the audio manager and the activity stack. */
    public static void init(Context appContext) {
        checkAudioManager(appContext);
        // Called for its side effect; the returned instance is not kept here.
        ActivityCacheHelper.getInstance();
    }

    /**
     * Fetches the audio service and logs the exception message under "audioManagerNull" if the
     * lookup throws; the manager is not stored or returned.
     */
    public static void checkAudioManager(Context appContext) {
        try {
            AudioManager mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            Logger.log("audioManagerNull", e.getMessage());
        }
    }

    /**
     * 关闭通知
     */
    public static void stopPlayback(Context baseContext) {
        requestCode = 0;
        EventBus.getDefault().post(new VoicePlayerShowEvent(false));
        // Set before cancelling, so a showNotification call that comes after this cancels the
        // notification instead of posting it again.
        AppCacheStore.setNotificationClosed(true);
        NotificationManager mNotificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // Same id 15 that showNotification posts under; the two must stay equal or this cancel
            // misses the playback notification.
            mNotificationManager.cancel(15);
        }
        PlayService.stop(baseContext);
    }

    /**
     * 计算当前选择的课程位置之前的音频时长之和
     */
    public static int sumAudioTimeBefore(Context context, String roomId, int audioPosition) {
        String json = AppCacheStore.getMessageCache(roomId);
        int result = 0;
        // -1 is the not-found value of the index helpers, so an absent audio yields 0 seconds.
        if (StringUtils.isEmpty(json) || audioPosition == -1) {
            return result;
        }
        List<ZhiboMessageBean> mDatas = JsonParser.parseList(json, ZhiboMessageBean.class);
        if (mDatas == null) {
            return 0;
        }
        // A position past the end, say 7 for four messages, is replaced by the last audio index,
        // here 3, giving 75 in the example. If the list has no audio that index is -1 and the loop
        // adds nothing.
        if (audioPosition > mDatas.size() - 1) {
            audioPosition = findLastAudioIndex(context, roomId);
        }
        // 根据音频所在的位置，计算之前的音频时长
        for (int i = 0; i < audioPosition; i++) {
            ZhiboMessageBean messageBean = mDatas.get(i);
            if ("audio".equalsIgnoreCase(messageBean.getMsgtype())) {
                // A non-numeric audiotime makes parseInt throw NumberFormatException, which leaves
                // this method uncaught.
                int second = Integer.parseInt(messageBean.getAudiotime());
                result = result + second;
            }
        }
        return result;
    }

    /**
     * Returns the index of the first message whose msgtype equals "audio" ignoring case, or -1
     * when the cache is empty, the JSON parses to null or no audio exists. For [text, Audio,
     * audio] it gives 1.
     */
    public static int findFirstAudioIndex(Context context, String zhiboId) {
        String json = AppCacheStore.getMessageCache(zhiboId);
        if (StringUtils.isEmpty(json)) {
            return -1;
        }
        List<ZhiboMessageBean> mDatas = JsonParser.parseList(json, ZhiboMessageBean.class);
        if (mDatas == null) {
            return -1;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            ZhiboMessageBean zhiboMessageBean = mDatas.get(i);
            if ("audio".equalsIgnoreCase(zhiboMessageBean.getMsgtype())) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Same test scanned from the end: for [text, Audio, audio] it gives 2, and -1 in the same
     * empty, null or no-audio cases.
     */
    public static int findLastAudioIndex(Context context, String zhiboId) {
        String json = AppCacheStore.getMessageCache(zhiboId);
        if (StringUtils.isEmpty(json)) {
            return -1;
        }
        List<ZhiboMessageBean> mDatas = JsonParser.parseList(json, ZhiboMessageBean.class);
        if (mDatas == null) {
            return -1;
        }
        for (int i = mDatas.size() - 1; i >= 0; i--) {
            ZhiboMessageBean zhiboMessageBean = mDatas.get(i);
            if ("audio".equalsIgnoreCase(zhiboMessageBean.getMsgtype())) {
                return i;
            }

        }
        return -1;
    }

    /**
     * 获取当前Notification下的文字颜色
     *
     * @param context 上下文
     * @return 文字颜色
     */
    public static int resolveTextColor(Context context) {
        //获取通知的文字颜色
        if (context instanceof AppCompatActivity) {
            return resolveNotificationTextColor(context);
        }

        return resolveDefaultTextColor(context);
    }

    /**
     * 通过TextView获取文字的颜色 App
     * (取巧的办法)
     *
     * @param context 上下文
     * @return 文字颜色
     */
    public static int resolveNotificationTextColor(final Context context) {
        int color = 0;
        int platformVersion = Build.VERSION.SDK_INT;
        // 获取通知服务
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        if (platformVersion >= Build.VERSION_CODES.O) {
            // createNotificationChannel on an id that already exists keeps that channel's
            // behaviour settings, such as light colour and sound, so the green here applies only
            // if this call created the channel.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "普通通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        Notification notification = builder.setSound(null).build();

        // Inflate from notification
        RemoteViews views = notification.contentView;
        if (views == null) {
            // 获取不到故返回黑色
            return Color.BLACK;
        }

        int layoutId = views.getLayoutId();

        // Inflated with a null parent, so the tree is built standalone, never attached to a
        // window, and only read for its colour.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);

        // Ids obtained from the Android Open Source Project source code
        TextView title = parent.findViewById(android.R.id.title);

        if (title == null) {
            // 未找到标题控件
            // Traverse TextViews and get the most likely color (by judging the text size)
            final List<TextView> textViews = new ArrayList<>();

            // Collects every TextView in pre-order, so index order in textViews follows the
            // layout's depth-first order.
            traverseViews(parent, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        textViews.add((TextView) view);
                    }
                }
            });

            final int size = textViews.size();
            // 0x8000 << 16 is 0x80000000, Integer.MIN_VALUE as an int, widened to about -2.1e9, so
            // the first real text size always beats it.
            float maxTextSize = (0x8000 << 16);
            // With no TextView at all this index stays 0 and get(0) throws
            // IndexOutOfBoundsException.
            int maxTextViewIndex = 0;

            for (int i = 0; i < size; i++) {
                TextView textView = textViews.get(i);

                float textSize = textView.getTextSize();

                // Strict greater-than keeps the first of equal sizes: sizes 14, 16, 16 select
                // index 1.
                if (textSize > maxTextSize) {
                    maxTextSize = textSize;   // 检索字号最大的
                    maxTextViewIndex = i;
                }
            }

            // 取字号最大的 TextView 作为文字颜色
            title = textViews.get(maxTextViewIndex);
        }

        color = title.getCurrentTextColor();
        return color;
    }

    /**
     * 获取通知文字装饰后的颜色
     *
     * @param context 上下文
     * @return 默认文字颜色(Decorated color)
     */
    public static int resolveDefaultTextColor(Context context) {
        final int color;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "普通通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // These fixed strings let the fallback below recognise the title view by its text.
        Notification notification = builder.setSound(null).setContentTitle("title").setContentText("content").build();

        RemoteViews views = notification.contentView;
        if (views == null) {
            // 获取不到故返回黑色
            return Color.BLACK;
        }
        // Apply the content view to a temporary container
        View view = views.apply(context, new LinearLayout(context));

        // Ids obtained from the Android Open Source Project source code
        TextView title = view.findViewById(android.R.id.title);

        if (title == null) {
            // 未找到标题控件
            // Traverse TextViews and get the most likely color (by judging the content)
            traverseViews(view, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        if ("title".equals(textView.getText().toString())) {
                            // Goes through the static field because the anonymous visitor cannot
                            // assign the final local color. If several TextViews read "title", the
                            // last one visited in pre-order wins.
                            setDefaultTextColor(textView.getCurrentTextColor());
                        }
                    }
                }
            });

            // Reads whatever the traversal stored; a stale colour from an earlier call survives if
            // nothing matched this time.
            color = defaultTextColor;
        } else {
            color = title.getCurrentTextColor();
        }

        return color;
    }

    /**
     * 设置默认文字颜色(Decorated color)
     */
    public static void setDefaultTextColor(int textColor) {
        defaultTextColor = textColor;
    }

    /**
     * 按 RGB 距离判断两个颜色是否相似 (距离越小越相似)
     *
     * @param color1 第一个颜色
     * @param color2 第二个颜色
     * @return 距离小于阈值时为 true
     */
    public static boolean isSimilarColor(int color1, int color2) {
        // Alpha is forced to opaque so only the RGB channels matter. Example: black against grey
        // (100,100,100) is sqrt(3·100²) ≈ 173.2, under 180, so similar; grey (104,104,104) gives
        // about 180.1, so not similar.
        int rgb1 = color1 | 0xFF000000;
        int rgb2 = color2 | 0xFF000000;
        int rDiff = Color.red(rgb1) - Color.red(rgb2);
        int gDiff = Color.green(rgb1) - Color.green(rgb2);
        int bDiff = Color.blue(rgb1) - Color.blue(rgb2);
        double distance = Math.sqrt(rDiff * rDiff + gDiff * gDiff + bDiff * bDiff);
        return distance < COLOR_DISTANCE_THRESHOLD;
    }

    /**
     * 递归遍历所有 View
     */
    public static void traverseViews(View view, ViewVisitor visitor) {
        // Visits in pre-order: each view before its children, and children in index order.
        // Recursion depth equals the tree depth; a null view or visitor does nothing.
        if (view == null || visitor == null) return;
        // 访问当前 View
        visitor.visit(view);
        // 如果是ViewGroup, 则递归访问子 View
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                traverseViews(viewGroup.getChildAt(i), visitor);
            }
        }
    }

    /**
     * 读取当前直播间缓存的直播信息
     */
    public static void loadLiveInfo(Context baseContext, boolean refresh) {
        // The live info is keyed by the current room id from AppCacheStore, not by an argument.
        String LiveInfo = AppCacheStore.getLiveInfo(AppCacheStore.getCurrentRoomId());
        if (StringUtils.isEmpty(LiveInfo)) {
            return;
        }
        LiveBean liveBean = JsonParser.parseObject(LiveInfo, LiveBean.class);
    }

    /**
     * Requests lasting focus (AUDIOFOCUS_GAIN) on STREAM_MUSIC with a new listener object per call
     * and logs the result code, where 1 is granted and 0 failed. Lookup or request failures are
     * logged, not thrown.
     */
    public static void requestAudioFocus(Context baseContext) {
        try {
            AudioManager mAudioManager = (AudioManager) baseContext.getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                int result = mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int code) {
                        switch (code) {
                            case AudioManager.AUDIOFOCUS_GAIN:
                                break;
                            // Lasting and transient loss both pause PlayService when it plays the
                            // current room and post RefreshEvent2(true, "audiofocusloss"). Only
                            // this branch catches IllegalStateException, printing it and carrying
                            // on.
                            case AudioManager.AUDIOFOCUS_LOSS:
                                try {
                                    if (PlayService.isPlaying(AppCacheStore.getCurrentRoomId())) {
                                        PlayService.pause();
                                    }
                                    EventBus.getDefault().post(new RefreshEvent2(true, "audiofocusloss"));
                                } catch (java.lang.IllegalStateException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                if (PlayService.isPlaying(AppCacheStore.getCurrentRoomId())) {
                                    PlayService.pause();
                                }
                                EventBus.getDefault().post(new RefreshEvent2(true, "audiofocusloss"));
                                break;
                            // Ducking and regaining focus change nothing, so playback stopped by a
                            // loss is not resumed here.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                break;
                        }
                    }
                }, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                Logger.log("audioManagerResult", result + "");
            }
        } catch (Exception e) {
            Logger.log("audioManagerNull", e.getMessage());
        }
    }

    /**
     * Registers a new call-state listener with TelephonyManager.listen on each call. Any exception
     * from the lookup or registration is logged under "telephonyManagerNull" rather than thrown.
     */
    public static void listenPhoneState(final Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PhoneStateListener phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    super.onCallStateChanged(state, phoneNumber);
                    // Ringing and off-hook both pause PlayService and PlaybackController (the knowledge audio). Idle
                    // resumes only PlayService, and only when it reports paused for the current
                    // room.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (PlayService.isPlaying(AppCacheStore.getCurrentRoomId())) {
                            PlayService.pause();
                        }

                        PlaybackController rh = PlaybackController.getInstance(context);
                        if (rh.isPlaying()) {
                            rh.pause();
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

                        if (PlayService.isPlaying(AppCacheStore.getCurrentRoomId())) {
                            PlayService.pause();
                        }

                        PlaybackController rh = PlaybackController.getInstance(context);
                        if (rh.isPlaying()) {
                            rh.pause();
                        }
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        if (PlayService.isPaused(AppCacheStore.getCurrentRoomId())) {
                            PlayService.resume();
                        }
                    }
                }
            };
            // Without a telephony service the listener is built but never registered.
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            Logger.log("telephonyManagerNull", e.getMessage());
        }
    }

    /**
     * Picks the bitmap for the notification. An empty img uses the bundled official_icon;
     * otherwise BitmapUtils.loadBitmap loads it and the notification is posted from its callback,
     * falling back to official_icon when the bitmap is null, when loading reports an error, or
     * when loadBitmap itself throws. isSeparate is handed on unchanged.
     */
    public static void showNotificationWithIcon(final Context baseContext, String img, final String songName, final String author, final boolean isSeparate) {
        if (StringUtils.isEmpty(img)) {
            int id = R.mipmap.official_icon;
            Bitmap bmp = BitmapFactory.decodeResource(baseContext.getResources(), id);
            showNotification(baseContext, bmp, songName, author, isSeparate);
        } else {
            try {
                BitmapUtils.loadBitmap(baseContext, img, new BitmapUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        if (bitmap != null) {
                            showNotificationDirect(baseContext, bitmap, songName, author, isSeparate);
                        } else {
                            int id = R.mipmap.official_icon;
                            Bitmap bmp = BitmapFactory.decodeResource(baseContext.getResources(), id);
                            showNotificationDirect(baseContext, bmp, songName, author, isSeparate);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        int id = R.mipmap.official_icon;
                        Bitmap bmp = BitmapFactory.decodeResource(baseContext.getResources(), id);
                        showNotificationDirect(baseContext, bmp, songName, author, isSeparate);
                    }
                });
            } catch (Exception e) {
                int id = R.mipmap.official_icon;
                Bitmap bmp = BitmapFactory.decodeResource(baseContext.getResources(), id);
                showNotification(baseContext, bmp, songName, author, isSeparate);
            }
        }
    }

    /**
     * 显示播放控制通知
     */
    public static void showNotification(Context baseContext, Bitmap mbitmap, String songName, String author, boolean isSeparate) {
        RemoteViews mRemoteViews;
        NotificationManager mNotificationManager = (NotificationManager) baseContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This call asks for default importance and public lock-screen visibility, the same as
            // the channel of the colour probes.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "普通通知", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The channel id is passed on every version; NotificationCompat ignores it below Android
        // O.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(baseContext, CHANNEL_ID);
        mRemoteViews = new RemoteViews(baseContext.getPackageName(),
                R.layout.notify_layout);
        mRemoteViews.setImageViewBitmap(R.id.thumb, mbitmap);
        mRemoteViews.setTextViewText(R.id.zhibo_title, songName);
        mRemoteViews.setTextViewText(R.id.zhibo_subtitle, author);
        Intent intent_content = new Intent(baseContext, OperatReceiver.class);
        intent_content.setAction("contentClick");
        // setComponent replaces the component set by the constructor, so the broadcast goes to
        // this explicit receiver class in the named package.
        intent_content.setComponent(new ComponentName("com.dalronia.saleshelper", "com.dalronia.carrytreasure.service.OperatReceiver"));
        // All three PendingIntents share requestCode but differ in action, so the system keeps
        // them as distinct intents. FLAG_UPDATE_CURRENT refreshes a matching one, and
        // FLAG_IMMUTABLE gives the mutability flag that Android 12 and later require.
        PendingIntent pendingIntent_content = PendingIntent.getBroadcast(baseContext, requestCode, intent_content, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.noticelayout, pendingIntent_content);
        // The play button icon reflects PlayService state only at build time, so after play or
        // pause this method must run again for the icon to change.
        if (PlayService.isPlaying(AppCacheStore.getCurrentRoomId())) {
            mRemoteViews.setImageViewResource(R.id.play, android.R.drawable.ic_media_pause);
        } else {
            mRemoteViews.setImageViewResource(R.id.play, android.R.drawable.ic_media_play);
        }

        Intent intent_play = new Intent(baseContext, OperatReceiver.class);
        intent_play.setAction("playOnclick");
        intent_play.setComponent(new ComponentName("com.dalronia.saleshelper", "com.dalronia.carrytreasure.service.OperatReceiver"));
        PendingIntent pendingIntent_play = PendingIntent.getBroadcast(baseContext, requestCode, intent_play, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.play, pendingIntent_play);

        Intent intent_close = new Intent(baseContext, OperatReceiver.class);
        intent_close.setAction("closeOnclick");
        intent_close.setComponent(new ComponentName("com.dalronia.saleshelper", "com.dalronia.carrytreasure.service.OperatReceiver"));
        PendingIntent pendingIntent_close = PendingIntent.getBroadcast(baseContext, requestCode, intent_close, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.close, pendingIntent_close);

        // setOngoing takes AppCacheStore's ongoing flag for the current room, which decides
        // whether the user can swipe the notification away.
        mBuilder.setSound(null)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.app_icons)
                .setOngoing(AppCacheStore.isOngoingPlayback(AppCacheStore.getCurrentRoomId()))
                .setLargeIcon(mbitmap)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(false)
                .setCustomContentView(mRemoteViews).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        Notification notification = mBuilder.build();
        mBuilder.setPublicVersion(notification);
        if (!AppCacheStore.isNotificationClosed()) {
            if (mNotificationManager != null) {
                mNotificationManager.notify(15, notification);
            }
        } else {
            requestCode = 0;
            if (mNotificationManager != null) {
                mNotificationManager.cancel(15);
            }
        }
    }

    /**
     * 判断通知文字颜色是否与黑色不相近
     */
    public static boolean isTextColorVisible(Context baseContext) {
        // Example: white text is far from black and returns true; grey (100,100,100) lies within
        // 180 of black and returns false.
        int color = resolveTextColor(baseContext);
        return !isSimilarColor(Color.BLACK, color);
    }

    /**
     * 遍历所有View的回调
     */
    public interface ViewVisitor {
        /**
         * Called once per view, in pre-order, by traverseViews.
         */
        void visit(View view);
    }

    public static void showNotificationDirect(Context baseContext, Bitmap bmp, String songName, String Timing, boolean isSeparate) {
        // Pure forward to showNotification; the Timing argument lands in the subtitle slot that
        // showNotification fills from author.
        showNotification(baseContext, bmp, songName, Timing, isSeparate);
    }

    /** Puts the activity on the app's activity stack (kept by ActivityCacheHelper). */
    public static void push(android.app.Activity activity) { ActivityCacheHelper.getInstance().add(activity); }

    // Names the players use for the helpers above.
    public static int getElapsedSeconds(Context context, String roomId, int audioPosition) { return sumAudioTimeBefore(context, roomId, audioPosition); }
    /**
     * Same result as getElapsedSeconds: the seconds of audio before audioPosition, via
     * sumAudioTimeBefore.
     */
    public static int getListenTime(Context context, String roomId, int audioPosition) { return sumAudioTimeBefore(context, roomId, audioPosition); }
    public static int getFirstAudioIndex(Context context, String zhiboId) { return findFirstAudioIndex(context, zhiboId); }
    /**
     * Returns the first audio index, the same as getFirstAudioIndex and getPlayPosition; no stored
     * play position is read.
     */
    public static int getPosition(Context context, String zhiboId) { return findFirstAudioIndex(context, zhiboId); }
    public static int getPlayPosition(Context context, String zhiboId) { return findFirstAudioIndex(context, zhiboId); }
    public static int getLastAudioIndex(Context context, String zhiboId) { return findLastAudioIndex(context, zhiboId); }
}
