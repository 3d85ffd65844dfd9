/*
 * Runs course file downloads in an Android service, driving the Aria download engine from a queue
 * of content rows read through greenDAO. Callers send actions through the static send helpers.
 * onStartCommand fills or reorders pendingTasks, and startNextTask creates an Aria task for the
 * queue head, storing that row as JSON in the task's extend field. Most Aria callbacks reload the
 * course, file and audio ids from that field into shared fields. saveProgress and
 * updateContentStatus then use those fields as database keys, and an EventBus progress event is
 * posted. When a task completes, the head is dropped and the next row starts; stopSelf runs only
 * if a task completes while the queue is already empty.
 */
package com.dalronia.carrytreasure.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.download.greendao.CourseContentModelDao;
import com.download.greendao.CourseInnerModelDao;
import com.download.greendao.CourseRoomAlertDao;
import com.download.greendao.DownProgressModelDao;
import com.dalronia.carrytreasure.app.AppApplication;
import com.dalronia.saleshelper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import unnamed.AppCacheStore;
import unnamed.ContentEntity;
import unnamed.ContentQueryHolder;
import unnamed.CourseRoomAlert;
import unnamed.CourseInnerEntity;
import unnamed.DownProgressEntity;
import unnamed.DownloadProgressEvent;
import unnamed.ImageStoreKt;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.StringUtils;

/**
 * Implements DownloadTaskListener so the Aria callbacks below reach this instance once onCreate
 * registers it.
 */
public class DownloadCourseService extends Service implements DownloadTaskListener {
    /**
     * Intent actions. Each static send helper puts one on an explicit intent, and onStartCommand
     * dispatches on it.
     */
    public static final String ACTION_START = "ACTION_START";//开始下载,创建一个前台服务
    public static final String ACTION_PAUSE = "ACTION_PAUSE";//暂停下载
    public static final String ACTION_RESUME = "ACTION_RESUME";//恢复下载
    public static final String ACTION_CLICK = "ACTION_CLICK";//点击课程:暂停/继续当前下载,或优先下载点击的课程
    public static final String ACTION_OTHER = "ACTION_OTHER";//优先开始选中的课程的下载
    public static final String ACTION_DELETE = "ACTION_DELETE";//停止并删掉所有的下载

    /**
     * The builder and notification are rebuilt on every showForegroundNotification call.
     */
    public NotificationCompat.Builder notificationBuilder = null;//通知栏
    /**
     * On Android O and later a channel with this id is created at minimum importance.
     */
    public String channelId = "ssbd_play_notify";
    public Notification notification;//前台服务通知栏

    //监听网络变化的广播
    public ConnectivityReceiver networkReceiver;
    public String TAG = "DownloadCourseService";
    /**
     * Download queue of content rows. The head is the row currently being downloaded and stays in
     * the list until onTaskComplete removes it through finishCurrentTask. ACTION_OTHER and
     * ACTION_CLICK move rows to the front.
     */
    public List<ContentEntity> pendingTasks = new ArrayList<>();
    /**
     * Identity of the current download, set by startNextTask and refreshed from a task's extend
     * field by loadCourseInfo. saveProgress, updateContentStatus and the posted events all read
     * these fields, so they must be loaded before those calls.
     */
    public String fileUrl = "";
    public String courseId = "";
    public String audioId = "";

    /**
     * The service is only started through intents; binding yields no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An empty or missing id toggles the running download. A course id either toggles that course
     * or moves it to the front of the queue, as handled in the ACTION_CLICK branch.
     */
    public static void sendClick(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCourseService.class);
        intent.setAction(ACTION_CLICK);
        intent.putExtra("id", id);
        // From Android O a service launched this way must call startForeground soon after.
        // onStartCommand does that through showForegroundNotification on every command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void sendDelete(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCourseService.class);
        intent.setAction(ACTION_DELETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void sendPause(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCourseService.class);
        intent.setAction(ACTION_PAUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void sendResume(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCourseService.class);
        intent.setAction(ACTION_RESUME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * The list must really be an ArrayList, because it is cast for putStringArrayListExtra; any
     * other List type throws ClassCastException.
     */
    public static void sendStart(Context context, List<String> ids) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCourseService.class);
        intent.setAction(ACTION_START);
        intent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Same payload as sendStart, but the ACTION_OTHER branch discards the current Aria tasks and
     * puts these courses first.
     */
    public static void sendOther(Context context, List<String> ids) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadCourseService.class);
        intent.setAction(ACTION_OTHER);
        intent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Creates an Aria download for the queue head without removing it, and does nothing on an
     * empty queue. The row is serialized to JSON in the extend field so later callbacks can
     * recover its course and audio ids through loadCourseInfo.
     */
    public final void startNextTask() {
        //没有要下载的了
        if (pendingTasks == null || pendingTasks.size() == 0) {
            return;
        }

        // 启动下一次下载
        ContentEntity content = pendingTasks.get(0);
        // Rows of type ppt, audio or oneaudio get the audio naming. Every other type, including a
        // null type, is named as video; the type only feeds buildFileName.
        String type = "video";
        if ("ppt".equals(content.getType()) || "audio".equals(content.getType()) || "oneaudio".equals(content.getType())) {
            type = "audio";
        }
        courseId = content.getCourseid();
        fileUrl = content.getFileurl();
        if(StringUtils.isEmptyOrNull(content.getAudioid())){
            audioId = "";
        }else{
            audioId = content.getAudioid();
        }
        // Creates the user download directory when it is missing, before the output path is built.
        File fileDir = new File(ImageStoreKt.getUserDownloadDirectory(this));
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String name = StringUtils.buildFileName(content.getFileurl(),type);
        String outFilePath = ImageStoreKt.getUserDownloadDirectory(DownloadCourseService.this)+ name;
        // ignoreFilePathOccupy lets creation go ahead even when the path is tied to an earlier
        // Aria record. After create, progress arrives through the listener callbacks.
        Aria.download(this)
                .load(content.getFileurl()).setFilePath(outFilePath)
                .ignoreFilePathOccupy()
                .setExtendField(JsonParser.toJson(content))
                .create();
    }

    /**
     * Called only from onTaskComplete. It drops the queue head (the row startNextTask began) and
     * starts the next one. If the queue is already empty it stops the service. Removing the last
     * row here does not stop it, because startNextTask then just returns.
     */
    public final void finishCurrentTask() {
        if (pendingTasks != null && pendingTasks.size() != 0) {
            pendingTasks.remove(0); // 移除当前任务
            startNextTask(); // 启动下一次下载
        }else{
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service for the Aria callbacks. onDestroy unregisters it together with
        // the receiver, so the two must stay paired.
        Aria.download(this).register();
        // Watches connectivity changes for the service's lifetime, so downloads stop offline and
        // resume when a network returns.
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new ConnectivityReceiver();
        registerReceiver(networkReceiver, networkFilter); // 注册网络变化广播
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Aria.download(this).unRegister();
        unregisterReceiver(networkReceiver);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service without a pending intent;
        // nothing is queued then.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // Runs before any action, so every startForegroundService launch reaches startForeground,
        // including the early returns below.
        showForegroundNotification();//显示前台的通知栏
        String serviceActionName = intent.getAction();
        if (ACTION_START.equals(serviceActionName)) {
            //开始下载
            List<String> ids = null;
            if (intent.hasExtra("ids")) {
                ids = intent.getStringArrayListExtra("ids");
            }
            if (ids == null || ids.size() == 0) {
                return super.onStartCommand(intent, flags, startId);
            }
            // For each course this loads the user's rows whose status is not "0", the completed
            // value written by updateContentStatus. They are appended only when at least one is
            // missing from the queue, judged by ContentEntity equality, and then the whole list is
            // appended. An empty result adds nothing, since containsAll of an empty list is true.
            for (String id : ids) {
                //查询未下载的
                List<ContentEntity> nots = ContentQueryHolder.newQuery().where(CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId()),
                        CourseContentModelDao.Properties.Courseid.eq(id),
                        CourseContentModelDao.Properties.Downstatus.notEq("0")).build().list();
                Logger.debug(TAG, "查询");
                if (!pendingTasks.containsAll(nots)) {
                    Logger.debug(TAG, "添加");
                    pendingTasks.addAll(nots);
                }
            }

            if (pendingTasks == null || pendingTasks.size() == 0) {
                return super.onStartCommand(intent, flags, startId);
            }
            //判断是否有正在下载的
            List<DownloadEntity> runnings = Aria.download(this).getDRunningTask();
            if (runnings != null && runnings.size() > 0) {
                DownloadEntity downloadEntity = runnings.get(0);
                loadCourseInfo(downloadEntity);
                if (4 != downloadEntity.getState()) {
                    //继续下载
                    Aria.download(this).load(downloadEntity.getId()).resume();
                }
                return START_NOT_STICKY;
            }
            // Otherwise, an unfinished task left in Aria is retried when its course is among the
            // requested ids. If not, its record is dropped and the queue head starts. Example: ids
            // [A] with a leftover task for B removes B's record and starts the first queued row.
            List<DownloadEntity> nots = Aria.download(this).getAllNotCompleteTask();
            if (nots != null && nots.size() != 0) {
                DownloadEntity downloadEntity = nots.get(0);
                if (downloadEntity != null) {
                    loadCourseInfo(downloadEntity);
                    if (ids.contains(courseId)){
                        //要下载的
                        Aria.download(this).load(downloadEntity.getId()).reTry();
                    }else{
                        Aria.download(this).load(downloadEntity.getId()).removeRecord();
                        startNextTask(); // 启动下一次下载
                    }
                }
                return START_NOT_STICKY;
            }

            // With no running or leftover Aria task, the queue head starts.
            startNextTask(); // 启动下一次下载

        } else if (ACTION_PAUSE.equals(serviceActionName)) {
            //停止下载
            Aria.download(this).stopAllTask();
        }else if(ACTION_OTHER.equals(serviceActionName)){
            //优先下载其他的
            Aria.download(this).stopAllTask();
            // Forgets every Aria task after stopping them, keeping files already on disk, so the
            // chosen courses start fresh. The queue itself is only reordered.
            Aria.download(this).removeAllTask(false);
            List<String> ids = null;
            if (intent.hasExtra("ids")) {
                ids = intent.getStringArrayListExtra("ids");
            }
            // Without an ids extra, everything stays stopped and nothing restarts.
            if (ids == null){
               return START_NOT_STICKY;
            }
            // Each course's rows move to the front: they are removed first when all are already
            // queued, then inserted at index 0. Each id lands ahead of the previous one, so the
            // last id ends up first. For ids [A, B] the queue becomes B's rows, A's rows, then the
            // rest.
            for (String id : ids) {
                //查询未下载的
                List<ContentEntity> nots = ContentQueryHolder.newQuery().where(CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId()),
                        CourseContentModelDao.Properties.Courseid.eq(id),
                        CourseContentModelDao.Properties.Downstatus.notEq("0")).build().list();
                Logger.debug(TAG, "查询另一个");
                if (pendingTasks.containsAll(nots)) {
                    Logger.debug(TAG, "添加另一个");
                    pendingTasks.removeAll(nots);
                }
                pendingTasks.addAll(0,nots);
            }
            // Starts the new head. The row stopped above stays in the queue behind the moved rows,
            // unless it belongs to one of them.
            startNextTask();

        } else if (ACTION_RESUME.equals(serviceActionName)) {
            //恢复下载
            Aria.download(this).resumeAllTask();
        } else if (ACTION_DELETE.equals(serviceActionName)) {
            //停止并且删除所有的下载
            Aria.download(this).stopAllTask();
            // Removes every Aria task record and empties the queue, so nothing is left to start.
            Aria.download(this).removeAllTask(false);
            pendingTasks.clear();
        }else if(ACTION_CLICK.equals(serviceActionName)){
            // Without an id the click toggles globally: it stops everything when any task is
            // running and otherwise resumes all.
            String id  = intent.getStringExtra("id");
            if(StringUtils.isEmptyOrNull(id)){
                //判断是否有正在下载的
                List<DownloadEntity> runnings = Aria.download(this).getDRunningTask();
                if (runnings != null && runnings.size() != 0) {
                    //停止当前下载的
                    Aria.download(this).stopAllTask();
                }else{
                    //恢复下载
                    Aria.download(this).resumeAllTask();
                }
            }else{
                //点击了具体的那个课程
                List<DownloadEntity> running = Aria.download(this).getAllNotCompleteTask();
                // Only the first unfinished Aria task is considered, and when Aria has none the
                // click does nothing. If that task belongs to the clicked course, state 4 stops it
                // and any other state resumes it.
                if (running != null && running.size() != 0) {
                    DownloadEntity downloadEntity = running.get(0);
                    loadCourseInfo(downloadEntity);
                    if(id.equals(courseId)){
                        //点击了正在下载的课程
                        if (4 == downloadEntity.getState()) {
                            //停止下载
                            Aria.download(this).load(downloadEntity.getId()).stop();
                        }else {
                            //继续下载
                            Aria.download(this).load(downloadEntity.getId()).resume(true);
                        }
                    }else{
                        //点击了其他课程,优先下载
                        Aria.download(this).load(downloadEntity.getId()).stop();
                        // For another course, the current task is stopped and its record dropped.
                        // Then the clicked course's rows move to the front of the queue and start,
                        // as in ACTION_OTHER.
                        Aria.download(this).load(downloadEntity.getId()).removeRecord();
                        List<ContentEntity> nots = ContentQueryHolder.newQuery().where(CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId()),
                                CourseContentModelDao.Properties.Courseid.eq(id),
                                CourseContentModelDao.Properties.Downstatus.notEq("0")).build().list();
                        Logger.debug(TAG, "查询另一个");
                        if (pendingTasks.containsAll(nots)) {
                            Logger.debug(TAG, "添加另一个");
                            pendingTasks.removeAll(nots);
                        }
                        pendingTasks.addAll(0,nots);
                        startNextTask();
                    }
                }
            }
        }
        // The service is not recreated after its process is killed. The queue lives only in memory
        // and is rebuilt by the next start action.
        return START_NOT_STICKY;
    }

    /**
     * Listener callbacks with no work in this service.
     */
    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {

    }

    @Override
    public void onPre(DownloadTask task) {

    }

    @Override
    public void onTaskPre(DownloadTask task) {

    }

    @Override
    public void onTaskResume(DownloadTask task) {

    }

    /**
     * Records progress as 0 with the total size and marks the rows as downloading (code 5 is
     * stored as "2"). No event is posted here.
     */
    @Override
    public void onTaskStart(DownloadTask task) {
        if (task == null) {
            return;
        }
        Logger.debug(TAG, "onTaskStart：key=" + task.getKey() + "，progress=" + task.getCurrentProgress());
        loadCourseInfo(task.getDownloadEntity());
        //保存或者更新进度
        saveProgress("0", "" + task.getFileSize());
        updateContentStatus(5, "");
    }

    /**
     * Saves the position reached and posts status 8. The content rows keep their last status,
     * because updateContentStatus is not called.
     */
    @Override
    public void onTaskStop(DownloadTask task) {
        if (task == null) {
            return;
        }
        Logger.debug(TAG, "onTaskStop：key=" + task.getKey() + "，progress=" + task.getCurrentProgress());
        loadCourseInfo(task.getDownloadEntity());
        //保存或者更新进度
        saveProgress("" + task.getCurrentProgress(), "" + task.getFileSize());
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.setFileUrl(fileUrl);
        event.setCourseId(courseId);
        event.setStatus(8);
        event.setFileSize(task.getCurrentProgress());
        event.setAudioId(audioId);
        event.setProgress(task.getCurrentProgress());
        event.setTotalSize(task.getFileSize());
        EventBus.getDefault().post(event);
    }

    /**
     * Does not call loadCourseInfo, so the event carries whichever ids the last callback or
     * startNextTask left in the shared fields. Nothing is written to the database.
     */
    @Override
    public void onTaskCancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        Logger.debug(TAG, "onTaskCancel：key=" + task.getKey() + "，progress=" + task.getCurrentProgress());

        DownloadProgressEvent event = new DownloadProgressEvent();
        event.setFileUrl(fileUrl);
        event.setCourseId(courseId);
        event.setStatus(2);
        event.setFileSize(task.getFileSize());
        event.setAudioId(audioId);
        event.setProgress(task.getCurrentProgress());
        event.setTotalSize(task.getFileSize());
        EventBus.getDefault().post(event);
    }

    /**
     * Saves progress, marks the rows failed (7 is stored as "1") and posts status 7. The queue
     * does not advance, so the failed row stays at the head.
     */
    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        if (task == null) {
            return;
        }
        if (e == null) {
            Logger.debug(TAG, "onTaskFail：key=" + task.getKey() + "，progress=" + task.getCurrentProgress());
        } else {
            Logger.debug(TAG, "onTaskFail：key=" + task.getKey() + "，progress=" + task.getCurrentProgress() + ",message=" + e.getMessage());
        }
        loadCourseInfo(task.getDownloadEntity());
        //保存或者更新进度
        saveProgress("" + task.getCurrentProgress(), "" + task.getFileSize());
        updateContentStatus(7, "");
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.setFileUrl(fileUrl);
        event.setCourseId(courseId);
        event.setStatus(7);
        event.setFileSize(task.getFileSize());
        event.setAudioId(audioId);
        event.setProgress(task.getCurrentProgress());
        event.setTotalSize(task.getFileSize());
        EventBus.getDefault().post(event);
    }

    /**
     * Order matters here. The ids are loaded, progress is saved, and the rows are marked complete
     * with the final file path, which also updates the course-room alert. The event is posted with
     * progress 100, and only then does the queue advance, because startNextTask overwrites the
     * shared ids.
     */
    @Override
    public void onTaskComplete(DownloadTask task) {
        if (task == null) {
            return;
        }
        Logger.debug(TAG, "onTaskComplete：key=" + task.getKey() + "，progress=" + task.getCurrentProgress());
        loadCourseInfo(task.getDownloadEntity());
        //保存或者更新进度
        saveProgress("" + task.getCurrentProgress(), "" + task.getFileSize());
        updateContentStatus(6, task.getFilePath());
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.setFileUrl(fileUrl);
        event.setCourseId(courseId);
        event.setStatus(6);
        event.setFileSize(task.getFileSize());
        event.setAudioId(audioId);
        event.setProgress(100L);
        event.setTotalSize(task.getFileSize());
        EventBus.getDefault().post(event);
        finishCurrentTask(); // 结束正在下载的任务,并且进入下一次下载
    }

    /**
     * Called repeatedly while the download runs. Each call rewrites the progress row and posts
     * status 5.
     */
    @Override
    public void onTaskRunning(DownloadTask task) {
        if (task == null) {
            return;
        }
        Logger.debug(TAG, "onTaskRunning：key=" + task.getKey() + "，progress=" + task.getCurrentProgress());
        loadCourseInfo(task.getDownloadEntity());
        //保存或者更新进度
        saveProgress("" + task.getCurrentProgress(), "" + task.getFileSize());
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.setStatus(5);
        event.setFileUrl(fileUrl);
        event.setCourseId(courseId);
        event.setFileSize(task.getFileSize());
        event.setProgress(task.getCurrentProgress());
        event.setAudioId(audioId);
        event.setTotalSize(task.getFileSize());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onWait(DownloadTask task) {

    }

    /**
     * Recovers the current download's identity from an Aria record: always the URL, plus the
     * course and audio ids from the JSON that startNextTask stored with setExtendField. When that
     * field is empty, courseId and audioId keep their previous values.
     */
    public final void loadCourseInfo(DownloadEntity downloadEntity) {
        fileUrl = downloadEntity.getUrl();
        String extendField = downloadEntity.getStr();
        if (!StringUtils.isEmptyOrNull(extendField)) {
            ContentEntity content = JsonParser.fromJson(extendField, ContentEntity.class);
            courseId = content.getCourseid();
            audioId = content.getAudioid();
        }
    }

    /**
     * Network watcher registered for the service's lifetime. It stops all downloads when neither
     * mobile nor wifi is connected (a missing info counts as not connected), and resumes them when
     * a network is back only if this receiver stopped running downloads, so downloads the user
     * paused stay paused.
     */
    public static class ConnectivityReceiver extends BroadcastReceiver {
        //是否由断网暂停的下载
        public boolean stoppedOffline = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                //都是无网络情况
                List<DownloadEntity> runnings = Aria.download(this).getDRunningTask();
                if (runnings != null && runnings.size() > 0) {
                    stoppedOffline = true;
                }
                // Stops every task even when none is running. The flag is only set here, never
                // cleared, so an earlier offline stop is still resumed once a network returns.
                Aria.download(this).stopAllTask();
            } else if (stoppedOffline) {
                stoppedOffline = false;
                Aria.download(this).resumeAllTask();
            }
        }
    }

    /**
     * Sets the course room's alert flag for the current user, found through the first inner-course
     * row of this course. With isdelete true, the flag becomes true only when no row of the course
     * has a status other than "0"; otherwise it is false. Example: three rows with one still "2"
     * give false, and once that row is written as "0" the result is true. Nothing happens when the
     * course has no inner row.
     */
    public void updateCourseAlert(String courseId, boolean isdelete) {

        List<CourseInnerEntity> innerEntities = AppApplication.getApp().getInnerModelDao().queryBuilder().
                where(CourseInnerModelDao.Properties.Courseid.eq(courseId)
                        , CourseInnerModelDao.Properties.Userid.eq(AppCacheStore.getUserId()))
                .distinct().build().list();
        List<ContentEntity> contentEntities = AppApplication.getApp().getContentModelDao().queryBuilder()
                .where(CourseContentModelDao.Properties.Courseid.eq(courseId),
                        CourseContentModelDao.Properties.Downstatus.notEq("0")
                        , CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId())).build().list();
        if (innerEntities != null && innerEntities.size() > 0) {
            String courseroomid = innerEntities.get(0).getCourseroomid();
            //查询课程室的提醒记录
            CourseRoomAlert courseRoomAlert = AppApplication.getApp().getRoomAlertDao().queryBuilder()
                    .where(CourseRoomAlertDao.Properties.Courseroomid.eq(courseroomid)
                            , CourseRoomAlertDao.Properties.Userid.eq(AppCacheStore.getUserId()))
                    .build().unique();
            // An existing alert is updated in place; otherwise a new one is inserted under the
            // same flag rule.
            if (courseRoomAlert != null) {
                if (isdelete) {
                    //删除
                    if (contentEntities != null && contentEntities.size() != 0) {
                        courseRoomAlert.setShowAlert(false);
                    } else {
                        courseRoomAlert.setShowAlert(true);
                    }
                } else {
                    //不删除
                    courseRoomAlert.setShowAlert(false);
                }
                AppApplication.getApp().getRoomAlertDao().updateInTx(courseRoomAlert);
            } else {
                courseRoomAlert = new CourseRoomAlert();
                courseRoomAlert.setCourseroomid(courseroomid);
                if (isdelete) {
                    if (contentEntities != null && contentEntities.size() != 0) {
                        courseRoomAlert.setShowAlert(false);
                    } else {
                        courseRoomAlert.setShowAlert(true);
                    }
                } else {
                    //不删除
                    courseRoomAlert.setShowAlert(false);
                }
                courseRoomAlert.setUserid(AppCacheStore.getUserId());
                AppApplication.getApp().getRoomAlertDao().insert(courseRoomAlert);
            }
        }
    }

    /**
     * Leaves the foreground state and cancels notification 335, the id used by
     * showForegroundNotification. Below Android O nothing is posted, so this does nothing there.
     */
    public void cancelNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                stopForeground(true);
                manager.cancel(335);
            }
        }
    }

    /**
     * On Android O and later this creates the channel, which is allowed repeatedly with the same
     * id, then posts notification 335 and enters the foreground. It leaves the foreground 100 ms
     * later, removing the notification. This meets the startForegroundService requirement without
     * keeping the notification up. Earlier versions post nothing.
     */
    public final void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, "一般通知", NotificationManager.IMPORTANCE_MIN);
                manager.createNotificationChannel(channel);
                notificationBuilder = new NotificationCompat.Builder(this, channelId);
                notificationBuilder.setSmallIcon(R.drawable.app_icons);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSound(null);
                notificationBuilder.setContentText("1个文件正在下载中...");
                notification = notificationBuilder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                startForeground(335, notification);
                // The Handler binds to the calling thread's looper, which is the main thread when
                // called from onStartCommand.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                    }
                }, 100);
            }
        }
    }

    /**
     * Rows are keyed by course id, file URL and user, with null ids replaced by empty strings. A
     * first call inserts a row with both values and an empty file path. Later calls update only
     * the progress on every matching row, so the stored size stays the one first inserted.
     * Example: onTaskStart inserts ("0", total), and then onTaskRunning rewrites only the
     * position.
     */
    public void saveProgress(String position, String duration) {
        //保存进度
        List<DownProgressEntity> progressEntities = AppApplication.getApp().getProgressDao().queryBuilder()
                .where(DownProgressModelDao.Properties.Courseid.eq(courseId == null ? "" : courseId),
                        DownProgressModelDao.Properties.Fileurl.eq(fileUrl == null ? "" : fileUrl),
                        DownProgressModelDao.Properties.Userid.eq(AppCacheStore.getUserId()))
                .build().list();
        if (progressEntities == null || progressEntities.size() == 0) {
            DownProgressEntity downProgressEntity = new DownProgressEntity();
            downProgressEntity.setProgress(position);
            downProgressEntity.setAudioid(audioId);
            downProgressEntity.setCourseid(courseId);
            downProgressEntity.setFileSize(duration);
            downProgressEntity.setFileurl(fileUrl);
            downProgressEntity.setFilePath("");
            downProgressEntity.setUserid(AppCacheStore.getUserId());
            AppApplication.getApp().getProgressDao().insertInTx(downProgressEntity);
        } else {
            for (int i = 0; i < progressEntities.size(); i++) {
                DownProgressEntity progressEntity = progressEntities.get(i);
                progressEntity.setProgress(position);
            }
            AppApplication.getApp().getProgressDao().updateInTx(progressEntities);
        }
    }
    /**
     * Maps callback codes to stored statuses: 6 becomes "0", 4 becomes "3", 7 becomes "1", 5
     * becomes "2", and any other code an empty string. Matching rows also get the current time and
     * the given file path, which is empty for every caller except onTaskComplete.
     */
    public final void updateContentStatus(int downState,String filePath){
        // Rows are matched on course, file URL, audio id and user, with nulls as empty strings, so
        // other files of the course are not touched.
        List<ContentEntity> datas = AppApplication.getApp().getContentModelDao().queryBuilder()
                .where(CourseContentModelDao.Properties.Courseid.eq(courseId==null?"":courseId),
                        CourseContentModelDao.Properties.Fileurl.eq(fileUrl==null?"":fileUrl),
                        CourseContentModelDao.Properties.Audioid.eq(audioId==null?"":audioId)
                        ,CourseContentModelDao.Properties.Userid.eq(AppCacheStore.getUserId()))
                .build().list();
        if(datas!=null&&datas.size()!=0){
            //修改状态
            String state = "";
            if(6==downState){
                //下载完毕state = 0;
                state = "0";
            }else if(4==downState){
                state = "3";
            }else if(7== downState){
                //下载失败state = 1;
                state = "1";
            }else if(5== downState){
                //正在下载state = 2;
                state = "2";
            }
            for (int i = 0; i < datas.size(); i++) {
                ContentEntity contentTable = datas.get(i);
                contentTable.setDownstatus(state);
                contentTable.setUpdateTime(System.currentTimeMillis());
                contentTable.setFilePath(filePath);
            }
            AppApplication.getApp().getContentModelDao().updateInTx(datas);
            // Runs after the rows are saved as "0", so the just-finished file counts as complete
            // in updateCourseAlert's query.
            if(6==downState){
                //更新课程的提醒状态
                updateCourseAlert(courseId, true);
            }
        }
    }

}
