/*
 * Binds search results to a RecyclerView, one row per DbList entry, showing an avatar, a user
 * name, content with the search keyword highlighted, up to three attached files, a download count
 * and a save button. The owner supplies rows and the current keyword, category and subject through
 * replaceData and appendItems. The click listeners read category and subject when tapped, so a
 * later replaceData changes how rows that are already bound behave. Saving runs saveCourse, then
 * SaveCourseCallback, then markDownloaded, which marks the row saved and redraws it. File taps go
 * through ItemClickListener, which shows a tip or an upgrade dialog, or asks for storage
 * permission before opening OpenFileActivity.
 */
package com.dalronia.carrytreasure.adapter.commonsearch

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.OpenFileActivity
import com.dalronia.carrytreasure.activity.version5.elogin.TransitionActivity
import com.dalronia.carrytreasure.adapter.version7.DbInnerListAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.DbFile
import com.dalronia.carrytreasure.bean.version7.DbList
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.EmptyStateEvent
import unnamed.HighlightUtils
import unnamed.HttpRequest
import unnamed.AppSettings
import unnamed.ImageLoader
import unnamed.DensityUtil
import unnamed.RecyclerHelper
import unnamed.StringUtils
import unnamed.ViewUtils
import unnamed.LoadingDialog
import unnamed.LogUtil
import unnamed.JsonParser
import unnamed.DataCallback
import unnamed.InputDialog
import unnamed.OnItemClickListener
import unnamed.PermissionHelper
import java.util.ArrayList
import java.util.Locale

class SearchDbAdapter(var context: Context ) : RecyclerView.Adapter<SearchDbAdapter.MyHolder>() {
    /**
     * Every bound row uses this keyword for highlighting, and it is passed to each inner file
     * adapter, so it must be set before the list is redrawn.
     */
    var keyword:String?=""

    /**
     * Only compared against "Y", when a file in a row with receiveType "1" is tapped.
     */
    var category:String?=""
    var subject:String?=""

    /**
     * Keeps the caller's list itself rather than a copy, so appendItems, clearItems and
     * markDownloaded later change that same list, and then redraws every row.
     */
    fun replaceData(_data:MutableList<DbList>?,keyword:String?,category: String?,subject: String?){
        items=_data
        this.keyword=keyword
        this.category=category
        this.subject=subject
        notifyDataSetChanged()
    }

    /**
     * 追加数据
     */
    fun appendItems(_data: List<DbList>?,keyword:String?) {
        // Updates the keyword before appending, so the rows already shown are highlighted again
        // with the new keyword when the whole list is redrawn.
        this.keyword=keyword
        items?.addAll(_data!!)
        notifyDataSetChanged()
    }

    /**
     * Does nothing to the data while items is still null, but always calls notifyDataSetChanged.
     */
    fun clearItems(){
        items?.clear()
        notifyDataSetChanged()
    }

    /**
     * Null until replaceData runs; getItemCount then reports 0 and appendItems adds nothing.
     */
    var items: MutableList<DbList>? = null

    /**
     * Returns 0 when items is null.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.bindView(context, items,position, keyword)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val inflater = LayoutInflater.from(context)
        return MyHolder(inflater.inflate(R.layout.item_searchdb, parent, false))
    }

    /**
     * Rows are recycled, so bindView sets every changing view in both branches, such as
     * visibility, text, colour and icon. Otherwise a row would keep state from the entry it showed
     * before.
     */
    inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(
            context: Context,
            items: MutableList<DbList>?,
            position: Int,
            keyword: String?
        ): Unit? {
            val data = items?.get(position)
            //用户头像
            ImageLoader.loadRoundImage(data?.headUrl, R.drawable.team_image_default, DensityUtil.dp2px(context,5f), DensityUtil.dp2px(context,35f), DensityUtil.dp2px(context,35f),itemView.findViewById<ImageView>(R.id.db_userhead))
            //用户名
            itemView.findViewById<TextView>(R.id.db_username)?.text = data?.userName
            //知识内容
            val dataStr = data?.content
            // Compares both strings in lower case with the default locale. For example, the
            // keyword "Excel" matches the content "excel basics", so that row gets the highlighted
            // version.
            val isContain =
                keyword!=null&&dataStr!=null&&dataStr.lowercase(Locale.getDefault()).contains(keyword.lowercase(Locale.getDefault()))
            val spannableStringBuilder = if (isContain) {
                HighlightUtils.highlightKeyword(dataStr, keyword, Color.parseColor("#FF2020"), true)
            } else {
                HighlightUtils.colorText(dataStr, Color.parseColor("#333333"))
            }
            itemView.findViewById<TextView>(R.id.db_content)?.text = spannableStringBuilder
            //知识文件列表
            val fileList = data?.fileList
            // A null or empty file list hides the inner list, and the "all files" button is then
            // left in its previous state.
            if (!fileList.isNullOrEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.db_recyclerView)?.visibility = View.VISIBLE
                // A new inner adapter is built on every bind. Its listener captures this row's
                // entry, so taps on a file are judged against the right row.
                val fileAdapter = DbInnerListAdapter(
                    context,
                    keyword,
                    ItemClickListener(context, data, this@SearchDbAdapter)
                )
                //解决列表刷新的时候闪烁的问题
                (itemView.findViewById<RecyclerView>(R.id.db_recyclerView)?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations =
                    false
                RecyclerHelper.setupRecyclerView(
                    context,
                    itemView.findViewById<RecyclerView>(R.id.db_recyclerView),
                    fileAdapter
                )
                val tempList = ArrayList<DbFile>()
                // Shows a preview of at most three files. With 5 files, the first 3 are shown and
                // the button appears; with exactly 3, all of them are shown and the button is
                // hidden.
                if (fileList.size > 3) {
                    itemView.findViewById<BorderTextView>(R.id.db_allfile)?.visibility = View.VISIBLE
                    for (i in 0 until 3) {
                        tempList.add(fileList[i])
                    }
                } else {
                    itemView.findViewById<BorderTextView>(R.id.db_allfile)?.visibility = View.GONE
                    tempList.addAll(fileList)
                }
                fileAdapter.setData(tempList)
                //点击展示全部文件
                itemView.findViewById<BorderTextView>(R.id.db_allfile)?.setOnClickListener {
                    // Ignores taps that isFastClick reports as too fast, here and in the other
                    // click handlers.
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    // Replaces the three-file preview with the full list and then hides the
                    // button. The expansion lasts only until the row is bound again.
                    fileAdapter.setData(fileList)
                    itemView.findViewById<BorderTextView>(R.id.db_allfile)?.visibility = View.GONE
                }
            } else {
                itemView.findViewById<RecyclerView>(R.id.db_recyclerView)?.visibility = View.GONE
            }

            //下载次数和类别
            var saveNum = ""
            // A null or zero count shows only the member label when receiveType is "1", and an
            // empty string otherwise. For example, 0 downloads with receiveType "2" leaves the
            // text empty.
            if (data?.downloads ==null||data?.downloads==0) {
                saveNum = if ("1"==data?.receiveType) {
                    "畅学会员专享"
                } else {
                    ""
                }
            } else {
                // For example, 12 downloads gives formatWan("12") followed by the download suffix,
                // and receiveType "1" then appends " | " and the member label.
                saveNum = StringUtils.formatWan(data?.downloads?.toString()) + "次下载"
                if ("1"==data?.receiveType) {
                    saveNum += " | 畅学会员专享"
                }
            }
            itemView.findViewById<TextView>(R.id.db_download_num)?.text = saveNum
            //是否保存过
            if ("Y" == data?.ifSaved) {
                // The saved style removes the icon. The other branch sets it again, so a recycled
                // row shows the icon that matches its own state.
                itemView.findViewById<BorderRelativeLayout>(R.id.db_save)?.setContentColorResource("#f0f0f0")
                itemView.findViewById<TextView>(R.id.tv_db_save)?.text = "已保存"
                itemView.findViewById<TextView>(R.id.tv_db_save)
                    ?.setTextColor(Color.parseColor("#999999"))
                itemView.findViewById<TextView>(R.id.tv_db_save)?.setCompoundDrawables(null, null, null, null)
            } else {
                itemView.findViewById<BorderRelativeLayout>(R.id.db_save)?.setContentColorResource("#ffeae1")
                itemView.findViewById<TextView>(R.id.tv_db_save)?.text = "保存"
                itemView.findViewById<TextView>(R.id.tv_db_save)?.setTextColor(Color.parseColor("#ff5b28"))
                //处理图片
                val drawable = ContextCompat.getDrawable(context, R.mipmap.iv_db_save)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                ) //必须设置图片大小，否则不显示
                itemView.findViewById<TextView>(R.id.tv_db_save)?.setCompoundDrawables(drawable, null, null, null)
            }
            //点击保存
            return itemView.findViewById<BorderRelativeLayout>(R.id.db_save)?.setOnClickListener {
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                // The event is posted before the login check, so every tap that is not filtered
                // out posts it, even when nothing is saved afterwards.
                val eventMessage = EmptyStateEvent("ok")
                eventMessage.setType("12")
                EventBus.getDefault().post(eventMessage)
                if (StringUtils.isEmptyOrNull(AppSettings.getUserId())) {
                    context.startActivity<TransitionActivity>()
                } else {
                    // Entries that are already saved do not send a second request.
                    if ("Y" == data?.ifSaved ) {
                        return@setOnClickListener
                    }
                    saveCourse(context, data?.dbId)
                }
            }
        }


        /**
         * Shows a loading dialog, then posts the user id and dbId as JSON. The callback must
         * dismiss the dialog on both success and failure.
         */
        fun saveCourse(context: Context, dbId: Int?) {
            val dialog = ViewUtils.showLoading(context, "保存中...")
            val msb = JSONObject()
            msb.put("userId", AppSettings.getUserId())
            msb.put("dbId", dbId)
            HttpRequest.post("coursenew-17", context, msb.toString(),
                SaveCourseCallback(context, dialog, this@SearchDbAdapter, dbId)
            )
        }

        /**
         * Holds the dialog and the dbId so the response can close the dialog and update the row
         * that matches the dbId.
         */
        inner class SaveCourseCallback(
            private val context: Context,
            private val dialog: LoadingDialog,
            private val dataObject: SearchDbAdapter,
            private val dbId: Int?
        ) : DataCallback {
            override fun onSuccess(s: String?) {
                ViewUtils.dismissLoading(context, dialog)
                // An empty body counts as a failure, and the dialog has already been dismissed.
                if (StringUtils.isEmptyOrNull(s)) {
                    LogUtil.showToast("保存失败")
                    return
                }
                val info = JsonParser.fromJson<BaseInfo>(s, BaseInfo::class.java)
                // On success only the local copy is updated through markDownloaded; the list is
                // not fetched again.
                if (info?.isSuccess!!) {
                    LogUtil.showToast("保存成功")
                    dataObject.markDownloaded(dbId)
                } else {
                    // Status "1" only shows the server message as a toast. Any other status shows
                    // the upgrade dialog, with the status passed on.
                    if ("1" == info.status) {
                        LogUtil.showToast(info.msg)
                    } else {
                        InputDialog.getInstance().showUpgradeDialog(context, info.msg, info.status)
                    }
                }
            }

            /**
             * Network failure shows the same message as an empty response.
             */
            override fun onFailure(s: String?) {
                LogUtil.showToast("保存失败")
                ViewUtils.dismissLoading(context, dialog)
            }
        }

        /**
         * The constructor's data is the whole row entry. onItemClick's own data parameter is the
         * file that was tapped, so this.data is used wherever the row is meant.
         */
        inner class ItemClickListener(
            private val context: Context,
            private val data: DbList?,
            private val dataObject: SearchDbAdapter
        ) : OnItemClickListener {
            /**
             * Users who are not logged in are sent to TransitionActivity before anything else is
             * checked.
             */
            override fun onItemClick(position: Int, data: Any) {
                if (StringUtils.isEmptyOrNull(AppSettings.getUserId())) {
                    context.startActivity<TransitionActivity>()
                    return
                }
                val file = data as DbFile
                // Files in rows with receiveType "1" open only when category is "Y". Otherwise
                // subject picks between two upgrade dialogs, with status "3" when subject is "Y"
                // and "2" when it is not.
                if ("1" == this.data?.receiveType) {
                    //会员专享
                    if ("Y" == dataObject.category) {
                        // Archive files are never opened here; the toast points to saving first
                        // when the row is not saved yet.
                        if (FileUtil.isArchiveFile(file.fileName)) {
                            var dataTips = "请前往“我的课件-资料”查看"
                            if ("Y" != this.data?.ifSaved) {
                                dataTips = "请保存后查看"
                            }
                            LogUtil.showToast(dataTips)
                        } else {
                            PermissionHelper.requestStorageIfNeeded(context,StorageGrantFileOpener(context,file))
                        }
                    } else {
                        if ("Y" == dataObject.subject) {
                            InputDialog.getInstance().showUpgradeDialog(context, "升级畅学会员即可查看全部资料。", "3")
                        } else {
                            InputDialog.getInstance().showUpgradeDialog(context, "开通畅学会员即可查看全部资料。", "2")
                        }
                    }
                } else {
                    // Rows with any other receiveType take the same archive-or-open path without
                    // the category check.
                    if (FileUtil.isArchiveFile(file.fileName)) {
                        var dataTips = "请前往“我的课件-资料”查看"
                        if ("Y" != this.data?.ifSaved) {
                            dataTips = "请保存后查看"
                        }
                        LogUtil.showToast(dataTips)
                    } else {
                        PermissionHelper.requestStorageIfNeeded(context,DownloadGrantFileOpener(context,file))
                    }
                }
            }

            /**
             * Opens the file's URL with its name as the title, but only when storage permission
             * was granted.
             */
            inner class StorageGrantFileOpener(private val context: Context, private val file: DbFile): PermissionHelper.PermissionCallback2{
                override fun onResult(granted: Boolean) {
                    if (granted){
                        context.startActivity<OpenFileActivity>("url" to file.fileUrl, "title" to file.fileName)
                    } else {
                        LogUtil.showToast("需允许存储权限")
                    }
                }
            }

            /**
             * Behaves the same as StorageGrantFileOpener; it is used for rows that are not
             * members-only.
             */
            inner class DownloadGrantFileOpener(private val context: Context, private val file: DbFile): PermissionHelper.PermissionCallback2{
                override fun onResult(granted: Boolean) {
                    if (granted){
                        context.startActivity<OpenFileActivity>("url" to file.fileUrl, "title" to file.fileName)
                    } else {
                        LogUtil.showToast("需允许存储权限")
                    }
                }
            }
        }

    }


    /**
     * Stops at the first entry whose dbId matches. When none matches, the data is left unchanged
     * and the list is still redrawn.
     */
    fun markDownloaded(dbId: Int?) {
        for (i in items?.indices!!) {
            val item = items?.get(i)
            if (dbId == item?.dbId) {
                item?.ifSaved = "Y"
                // A null download count stays null, so that row keeps showing no count.
                item?.downloads = item?.downloads?.plus(1)
                break
            }

        }
        notifyDataSetChanged()
    }
}
