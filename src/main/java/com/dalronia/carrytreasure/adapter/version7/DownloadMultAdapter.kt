/*
 * Shows a list of courses for batch downloading, where each row tracks a string selectstatus ("0",
 * "1" or "2") and an integer downstatus. The host activity supplies rows through setData. It
 * changes selection through markSelected, selectAll and toggleSelect, and reads the downloadable
 * rows back with getData. Download events go through updateProgress, which sums the matching
 * tasks' currentProgress read through the Aria DbEntity API into each course's finished count.
 * Every mutator edits the shared list in place and then rebinds the whole list, and bind turns
 * both statuses into the status line and choose icon.
 */
package com.dalronia.carrytreasure.adapter.version7

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.orm.DbEntity
import com.dalronia.carrytreasure.bean.zhibo.CourseItemInfo
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R

import unnamed.ItemClickListener
import unnamed.DownloadProgressEvent
import unnamed.StringUtils
import unnamed.store
import unnamed.Logger

class DownloadMultAdapter(context: Context, mItemClickListener: ItemClickListener) : RecyclerView.Adapter<DownloadMultAdapter.MyHolder>() {
    /**
     * Null until setData runs. getItemCount and getData treat null as empty, but markSelected,
     * selectAll, toggleSelect and updateProgress force-unwrap it, so setData must come first.
     */
    var items:MutableList<CourseItemInfo>? = null
    //定义接口成员变量
    var itemClickListener = mItemClickListener
    var context: Context = context
    fun clear(){
        // The list is the caller's own object stored by setData, so clearing it here also empties
        // the caller's list.
        items?.clear()
        notifyDataSetChanged()
    }
    /**
     * 已选中的要设置状态
     */
    fun markSelected(data:List<CourseItemInfo>){
        // For each given course, only the first row with the same courseid becomes "2". Unknown
        // ids are ignored, and no row is moved back from "2" here.
        for (info in data){
            val courseid = info.courseid
            for (itemInfo in items!!){
                if(courseid == itemInfo.courseid){
                    itemInfo.selectstatus = "2"
                    break
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 未下载的条目全部置为未选中
     */
    fun selectAll(){
        // Rows at "2" keep it, and every other row becomes "1".
        for (info in items!!){
            if("2" != info.selectstatus)
                info.selectstatus = "1"
        }
        notifyDataSetChanged()
    }

    /**
     * 获得可下载数据
     */
    fun getData():List<CourseItemInfo>?{
        // Builds a new list of every row whose selectstatus is not "2", so both "0" and "1" rows
        // are included. A null items yields an empty list, never null.
        val data:MutableList<CourseItemInfo> = ArrayList()
        if(null != items){
            for (info in items!!){
                if("2" != info.selectstatus)
                    data.add(info)
            }
        }
        return data
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_downloadmult, parent, false)
        return MyHolder(view)
    }

    /**
     * 切换选中状态
     */
    fun toggleSelect(courseid:String){
        // An empty or null courseid resets every non-"2" row to "0". Otherwise each matching row
        // flips "0" to "1", and any other value, including "2", becomes "0".
        if(StringUtils.isEmptyOrNull(courseid)){
            for (courseItemInfo in items!!){
                if("2" != courseItemInfo.selectstatus)
                    courseItemInfo.selectstatus = "0"
            }
        }else{
            for (courseItemInfo in items!!){
                if(courseid == courseItemInfo.courseid)
                    courseItemInfo.selectstatus = if("0"==courseItemInfo.selectstatus){
                        "1"
                    }else{
                        "0"
                    }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 更新下载进度
     */
    fun updateProgress(info: DownloadProgressEvent){
        var dir : String
        var downStatus : Int
        var progress: Long
        // Events without a course id are dropped. items must already be set, since its indices are
        // force-unwrapped.
        if(StringUtils.isEmptyOrNull(info.courseId)){
            return
        }
        for (i in items?.indices!!){
            val courseItemInfo = items!![i]
            if(courseItemInfo.courseid == info.courseId){
                // The event's status is stored first and is replaced by 6 below if the download is
                // complete. downStatus must be non-null.
                downStatus = info.downStatus!!
                courseItemInfo.downstatus = downStatus

                progress = 0L
                val total = courseItemInfo.filesize
                //计算progress
                if ("newvideo" == courseItemInfo.coursetype || "courseroom" == courseItemInfo.coursetype||("audio" == courseItemInfo.coursetype && "oneaudio" == courseItemInfo.showtype)) {
                    //单视频、单音频课程
                    dir = if ("newvideo" == courseItemInfo.coursetype || "courseroom" == courseItemInfo.coursetype)
                        "video"
                    else
                        "audio"
                    val fileName = StringUtils.buildFileName(courseItemInfo.fileurl, dir)
                    val directory = store.getUserDownloadDirectory(context)
                    //目标文件路径
                    val getSaveDirectory = directory + fileName
                    // Progress is the total currentProgress of every stored download task whose
                    // url and save path both match this file.
                    val list_bbh_test = DbEntity.findAllData(DownloadEntity::class.java)
                    for (db in list_bbh_test.orEmpty()) {
                        //累加匹配任务的下载进度
                        if (db.url == courseItemInfo.fileurl && db.filePath == getSaveDirectory) {
                            progress += db.currentProgress
                        }
                    }
                    // finished only grows, so a smaller sum keeps the previous value and the shown
                    // percentage never drops.
                    if (progress >= courseItemInfo.finished!!)
                        courseItemInfo.finished = progress
                }else{
                    //按课件音频逐个累计进度
                    val pptList = courseItemInfo.pptlist
                    if(null!=pptList && pptList.size>0){
                        for( pptInfo in pptList){
                            val audio = if(StringUtils.isEmptyOrNull(pptInfo.audioid))
                                ""
                            else
                                pptInfo.audioid!!
                            val audioFileName = StringUtils.buildFileName(pptInfo.fileurl, "audio")
                            val fileUrl = store.getUserDownloadDirectory(context) + audioFileName
                            // The task table is read again for each pptlist entry, and every
                            // entry's matches add to the same running progress.
                            val list = DbEntity.findAllData(DownloadEntity::class.java)
                            if(list!=null){
                                for (db in list) {
                                    //累加匹配任务的下载进度
                                    if (db.url == pptInfo.fileurl && db.filePath == fileUrl) {
                                        progress += db.currentProgress
                                    }
                                }
                            }
                        }
                    }
                    if (progress >= courseItemInfo.finished!!)
                        courseItemInfo.finished = progress
                }

                Logger.log("DownloadProgress", "progress =====" + courseItemInfo.finished + "，total=" + total)
                // For example, finished 99995 of filesize 100000 gives 99.995, which is at least
                // 99.99, so downstatus becomes 6. Both fields must be non-null.
                val pro = courseItemInfo.finished!!.toFloat()
                val tot = courseItemInfo.filesize!!.toFloat()
                //判断是否下载完成
                if (pro / tot * 100 >= 99.99f) {
                    //下载完成
                    courseItemInfo.downstatus = 6
                }
                // Only the first row with this course id is updated.
                break
            }
        }
        // The whole list is rebound even when no row matched.
        notifyDataSetChanged()
    }
    fun setData(c: MutableList<CourseItemInfo>?) {
        // The caller's list is kept as is, so later edits by clear or the status methods also show
        // in that list.
        items = c
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyHolder, i: Int) {
        holder.bind(context,i,items)
    }
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Rebuilds the title, status line, icon and click handler on every bind, because holders
         * are reused for other rows.
         */
        fun bind(context: Context,i: Int, knowledgeClassInfos: List<CourseItemInfo>?) {
            with(itemView) {
                val bean = knowledgeClassInfos!![i]
                itemView.findViewById<TextView>(R.id.tv_course_inner_title)?.text = bean.title
                val times:String = when {
                    // An empty, null or "0" audiotime shows 00'00", and other values go through
                    // formatSecondsQuote.
                    StringUtils.isEmptyOrNull(bean.audiotime)||"0"==bean.audiotime->{
                        "00'00\""
                    }
                    else->{
                        StringUtils.formatSecondsQuote(bean.audiotime)
                    }
                }
                //显示时间和大小和完成率
                var pinjie = ""
                // The prefix is "waiting" for status 3 only when selectstatus is "2", "downloaded"
                // for 6 and "paused" for 7 or 8. For 5 it is finished/filesize*100 via
                // formatFloat, e.g. 50 of 200 gives 25 before %. Any other status leaves it empty.
                when{
                    3==(bean.downstatus) && "2"==bean.selectstatus-> pinjie = "等待下载   "
                    6 == (bean.downstatus)-> pinjie = "已下载    "
                    7 == (bean.downstatus)||8 == (bean.downstatus)-> pinjie = "下载已暂停    "
                    5 == (bean.downstatus)-> pinjie = StringUtils.formatFloat(bean.finished!!.toFloat() / bean.filesize!!.toFloat() * 100) + "%    "
                }
                val len: String = FileUtil.formatFileSize(bean.filesize!!.toLong(), true).toString()
                val pca = "$pinjie$times    $len"

                itemView.findViewById<TextView>(R.id.tv_course_length)?.text = pca
                // The finish icon is set for the downloaded prefix and cleared otherwise, so a
                // recycled view does not keep it.
                if(pca.startsWith("已下载")){
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_download_finish)
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    }
                    itemView.findViewById<TextView>(R.id.tv_course_length)?.setCompoundDrawables(drawable, null, null, null)
                }else{
                    itemView.findViewById<TextView>(R.id.tv_course_length)?.setCompoundDrawables(null, null, null, null)
                }
                // Only the percentage prefix adds a %, so the span covers characters 0 up to the
                // prefix length. Other lines get the grey text color instead.
                if(pca.contains("%")){
                    val length = pinjie.length
                    val ssb = SpannableString(pca)
                    ssb.setSpan(
                        ForegroundColorSpan(Color.parseColor("#ff662f")), 0, length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    itemView.findViewById<TextView>(R.id.tv_course_length)?.text = ssb
                }else{
                    itemView.findViewById<TextView>(R.id.tv_course_length)?.setTextColor(Color.parseColor("#888888"))
                }
                when {
                    "0" == (bean.selectstatus) -> itemView.findViewById<ImageView>(R.id.iv_download_choose)?.setImageResource(R.mipmap.choose_knowledge_sel)
                    "2" == (bean.selectstatus) -> itemView.findViewById<ImageView>(R.id.iv_download_choose)?.setImageResource(R.mipmap.zhibo_pingjia_chakan_nor)
                    else -> itemView.findViewById<ImageView>(R.id.iv_download_choose)?.setImageResource(R.mipmap.choose_knowledge_nor)
                }
                // The listener receives the position captured at bind time, the row's bean and the
                // clicked view.
                this.setOnClickListener{
                    dispatchItemClick(this@DownloadMultAdapter,i, bean,it)
                }

            }
        }
        private fun dispatchItemClick(adapter: DownloadMultAdapter, i: Int, bean: CourseItemInfo, view: View) {
            adapter.itemClickListener.onItemClick(i,bean,view)
        }
    }
}
