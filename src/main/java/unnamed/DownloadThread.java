/*
 * Downloads one byte range of a file over HTTP into a temporary file in the save directory,
 * resuming after the bytes the thread bean already counts as finished. The constructor fixes the
 * temporary name. run() requests the range, seeks the file to the same offset and copies the body
 * while raising the bean's finished count. Along the way it reports progress, pause or finish to
 * the listener. setPaused only flips a flag that run() checks after each read. reportFailure
 * deletes the temporary file, removes the file id from DownloadService.downloadTasks, calls
 * DownloadService.removeFile and posts a failure event through EventBus.
 */
package unnamed;

import android.util.Log;

import com.dalronia.carrytreasure.service.breakpointsdownload.bean.FileBean;
import com.dalronia.carrytreasure.service.breakpointsdownload.bean.ThreadBean;
import com.dalronia.carrytreasure.service.breakpointsdownload.services.DownloadService;
import com.dalronia.carrytreasure.utils.file.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import org.greenrobot.eventbus.EventBus;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {
    // 线程信息
    public ThreadBean threadBean;
    //下载文件的信息
    public FileBean fileBean;
    // 文件暂停
    public boolean paused = false;
    // 文件名称
    public String fileName = "";

    // 监听
    public DownloadThreadListener progressListener;

    /**
     * Names over 60 characters keep their first 60 characters plus the text from the last dot
     * onward, so a 70-character name ending in .mp3 becomes 64 characters, and then .tmp is
     * appended. An empty or null name gets no .tmp.
     */
    public DownloadThread(FileBean fileBean, ThreadBean threadBean,
                          DownloadThreadListener progressListener) {
        this.fileBean = fileBean;
        this.threadBean = threadBean;
        this.progressListener = progressListener;
        this.fileName = fileBean.getFileName();
        this.paused = false;
        if (!StringUtils.isEmptyOrNull(this.fileName)) {
            if (this.fileName.length() > 60){
                // 截断过长的文件名，保留扩展名
                int dot = this.fileName.lastIndexOf(".");
                String exp = dot >= 0 ? this.fileName.substring(dot) : "";
                this.fileName = this.fileName.substring(0,60)+exp;
            }
            this.fileName = this.fileName + ".tmp";
        }
    }

    @Override
    public void run() {
        HttpURLConnection httpUrlConnection = null;
        RandomAccessFile outputStream = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(threadBean.getUrl());
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection
                    .setConnectTimeout(10 * 1000);
            httpUrlConnection.setRequestMethod("GET");
            // 请求下载部分, 截至最后一个字节
            long startPos = threadBean.getStart()
                    + threadBean.getFinished();
            // The offset skips bytes already written, so start 1000 with 300 finished sends
            // bytes=1300-end; the same startPos is used for the seek below, keeping file position
            // and response body aligned.
            httpUrlConnection.setRequestProperty("Range", "bytes=" + startPos
                    + "-" + threadBean.getEnd());
            FileUtil.createDirectory(fileBean.getSavePath());
            File file = new File(fileBean.getSavePath());
            if (!file.exists()){
                file.mkdirs();
            }
            // 输出文件，以RWD模式打开
            File outputfile = new File(fileBean.getSavePath(), fileName);
            // In rwd mode each write of content goes to storage synchronously, and the file is
            // created if it does not exist.
            outputStream = new RandomAccessFile(outputfile, "rwd");
            // 从startPos处开始写入
            outputStream.seek(startPos);
            // 返回码为206，或从头下载时为200，正常下载
            if (httpUrlConnection.getResponseCode() == 206 || (httpUrlConnection.getResponseCode()==200 && startPos == 0)) {
                // 获取数据流
                inputStream = httpUrlConnection.getInputStream();
                // Reached on 206, or on 200 only when starting at byte 0; a 200 to a resumed
                // request would carry the body from byte 0, which written at startPos would land
                // in the wrong place, so that case goes to reportFailure.
                byte[] buffer = new byte[1024];
                int len = 0;
                // 读取数据流，写到文件中
                while ((len = inputStream.read(buffer)) != -1) {
                    // The pause check sits after a read but before its write, so that chunk is
                    // dropped and not counted in finished; a later resume requests it again.
                    if (paused) {
                        Log.d("BreakDownloadPause","中断啦！！！！！！！！！！isPause="+paused+",interrupted="+Thread.interrupted());
                        progressListener.onPaused(threadBean);
                        return;
                    }
                    // 写到文件中
                    outputStream.write(buffer, 0, len);
                    // 更新已完成的数据量
                    threadBean.setFinished(threadBean.getFinished() + len);
                    // Only the chunk length is passed, so the listener has to add chunks up to get
                    // a total.
                    if (!paused){
                        progressListener.onProgress(len);
                    }
                }
                Log.d("BreakDownloadPause","pause!!!!!===:"+len);
                // A pause set after the last chunk still reports as paused, not finished, and the
                // .tmp name stays in place.
                if (paused) {
                    progressListener.onPaused(threadBean);
                    return;
                }
                //去除文件名中的tmp
                try {
                    // The target name is the bean's untruncated file name, so renaming both strips
                    // .tmp and undoes the constructor's shortening; onFinished follows whether or
                    // not the rename happened.
                    File tmpfile = new File(fileBean.getSavePath(), fileName);
                    File commolFile = new File(fileBean.getSavePath(), fileBean.getFileName());
                    tmpfile.renameTo(commolFile);
                }catch (Exception e){
                    // 忽略重命名失败
                }
                progressListener.onFinished(threadBean);
            }else{
                // 其他返回码时删除临时文件并发送下载失败事件
                reportFailure();
            }
            }catch (Exception e) {
                // 出错时发送下载失败事件；已暂停（或取消）的下载仍按暂停报告
                if (paused) {
                    // After a pause, an exception reports as paused, which keeps the .tmp file and
                    // the finished count instead of deleting them through reportFailure.
                    progressListener.onPaused(threadBean);
                } else {
                    reportFailure();
                }
            }finally {
                // This runs on every exit, including the early returns on pause; if one close
                // throws, the remaining closes and the disconnect are skipped.
                try {
                    if (inputStream != null){
                        inputStream.close();
                    }
                    if (outputStream != null){
                        outputStream.close();
                    }
                    if (httpUrlConnection != null){
                        httpUrlConnection.disconnect();
                    }
                }catch (Exception e){
                    Log.d("BreakDownloadFailed","failed!!!!!===:");
                }
            }
    }

    /**
     * 下载失败时删除临时文件并发送下载失败事件
     */
    public final void reportFailure() {
        // The constructor's .tmp name is used, so only the partial file is deleted.
        File outputfile = new File(fileBean.getSavePath(), fileName);
        outputfile.delete();
        //下载信息
        DownloadData info = new DownloadData();
        info.setCourseid(fileBean.getCourseid());
        info.setUrl(fileBean.getUrl());
        info.setAudioid(fileBean.getAudioid());
        info.setFileid(fileBean.getFileid());
        // Carries the bytes counted before the failure.
        info.setFinished(threadBean.getFinished());
        info.setMessage("文件下载失败，请重新下载");
        //从缓存列表中清除文件信息
        DownloadService.downloadTasks.remove(fileBean.getFileid());
        DownloadService.removeFile(fileBean);
        //发送下载失败事件
        MessageEvent evt = new MessageEvent(7,info);
        EventBus.getDefault().post(evt);
    }

    /**
     * Only sets the flag, and run() acts on it after its next read returns, so a read that blocks
     * delays the pause.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
