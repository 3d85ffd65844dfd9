/*
 * Storage contract for ThreadBean records, each found by URL and file path. A thread id picks out
 * one record for progress updates and existence checks.
 */
package unnamed;

import com.dalronia.carrytreasure.service.breakpointsdownload.bean.ThreadBean;

import java.util.List;

public interface ThreadDao {
    /**插入线程信息*/
    public void insertThread(ThreadBean threadBean);
    /**删除线程信息*/
    public void deleteThreads(String url,String filePath);
    /**更新线程下载进度*/
    public void updateThreadProgress(String url,int threadId,long progress,String filePath);
    /**查询线程信息是否存在*/
    public boolean existsThread(String url,int threadId,String filePath);
    /**查询一个文件的多条线程*/
    public List<ThreadBean> getThreads(String url,String filePath);
}
