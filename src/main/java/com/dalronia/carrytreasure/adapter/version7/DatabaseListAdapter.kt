/*
 * Shows a scrolling list of shared database entries, each with the poster's avatar, text, up to
 * three attachment files, a download count and a save button. Callers fill the list with
 * appendData or resetData; resetData also sets the keyword and category flags that decide what
 * happens when an attachment is tapped. MyHolder.bindItem draws a whole row and wires its click
 * handlers. Tapping save posts the entry to the server, and on success markSaved changes the local
 * item. It then sends a "saveDb" payload, so the payload overload of onBindViewHolder repaints
 * only the download count and the save button.
 */
package com.dalronia.carrytreasure.adapter.version7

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
import com.dalronia.carrytreasure.activity.zhanyetools.BBWebActivity
import com.dalronia.carrytreasure.bean.version7.DbFile
import com.dalronia.carrytreasure.bean.version7.DbInfo
import com.dalronia.carrytreasure.bean.version7.DbList
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.carrytreasure.view.BorderRelativeLayout
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity
import org.json.JSONObject

import unnamed.ClickUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.Logger
import unnamed.OnItemClickListener
import unnamed.PermissionHelper
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils
import unnamed.ViewUtils
import unnamed.AppCacheStore

/*
数据库列表展示
 */
class DatabaseListAdapter(var context: Context) : RecyclerView.Adapter<DatabaseListAdapter.MyHolder>() {
    /**
     * Stays null until the first appendData or resetData call; getItemCount reports 0 while it is
     * null.
     */
    var dataList: MutableList<DbList>? = null
    /**
     * Compared with "Y" when a member-only attachment is tapped: only "Y" lets the file open, and
     * any other value shows an upgrade dialog instead.
     */
    var keyword: String? = ""
    /**
     * Compared with "Y" only to choose which upgrade dialog text and code are shown for a locked
     * attachment.
     */
    var category: String? = ""
    /**
     * Creates the backing list on first use, then appends to it, so later pages add to earlier
     * ones; data must be non-null, and the whole list is redrawn.
     */
    fun appendData(data : List<DbList>?) {
        if (dataList == null) {
            dataList = mutableListOf()
        }
        dataList?.addAll(data!!)
        notifyDataSetChanged()
    }

    /**
     * Replaces the list with the caller's own list object rather than a copy; the tab argument is
     * stored as keyword for the click checks in bindItem.
     */
    fun resetData(
        data : MutableList<DbList>?,
        tab : String?,
        category : String?
    ) {
        dataList = data
        this@DatabaseListAdapter.keyword = tab
        this@DatabaseListAdapter.category = category
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    /**
     * Full bind path, also used as the fallback from the payload overload below.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        Logger.debug("dbListAdapter", position.toString()+"")
        holder.bindItem(context, dataList, position)
    }

    /**
     * Partial bind that markSaved triggers; it leaves the avatar, the text and the attachment list
     * as they are and restyles only the count and the save button.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int, payloads: MutableList<Any>) {
        Logger.debug("dbListAdapter", JsonParser.toJson(payloads))
        // Only the first payload is checked; any other payload, or an empty list, falls through to
        // a full rebind.
        if (payloads.isNotEmpty() && "saveDb" == payloads[0].toString()) {
            val bean = dataList?.get(position)
            val downloads = bean?.downloads?.toString()
            // Unlike bindItem, this always prints a count. After markSaved has added one to
            // downloads, a value of 0 shows as "1次下载".
            var item_download_num = StringUtils.formatWan(downloads) + "次下载"
            if ("1" == bean?.receiveType) {
                item_download_num += " | 畅学会员专享"
            }
            holder.itemView.findViewById<TextView>(R.id.db_download_num).text = item_download_num
            holder.itemView.findViewById<BorderRelativeLayout>(R.id.db_save).setContentColorResource("#f0f0f0")
            holder.itemView.findViewById<TextView>(R.id.tv_db_save).text = "去查看"
            holder.itemView.findViewById<TextView>(R.id.tv_db_save).setTextColor(Color.parseColor("#999999"))
            holder.itemView.findViewById<TextView>(R.id.tv_db_save).setCompoundDrawables(null, null, null, null)
        }else{
            Logger.debug("dbListAdapter",JsonParser.toJson(payloads))
            onBindViewHolder(holder,position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        var v = LayoutInflater.from(context).inflate(R.layout.item_db_list,parent,false)
        return MyHolder(v)
    }

    /**
     * Inner class so the click handlers can read keyword and category and call markSaved on the
     * enclosing adapter.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(context: Context, data: MutableList<DbList>?, position: Int) {
            // Hides the divider under the last row only; INVISIBLE keeps the row height the same
            // as the other rows.
            if (null != data && position == data.size - 1) {
                itemView.findViewById<View>(R.id.viewLine).visibility = View.INVISIBLE
            } else
                itemView.findViewById<View>(R.id.viewLine).visibility = View.VISIBLE

            val bean = data?.get(position)
            // Loads a 35x35 dp avatar with 5 dp rounded corners and falls back to the default team
            // image.
            ImageLoader.loadRoundImage(
                bean?.headUrl,
                R.drawable.team_image_default,
                DensityUtil.dp2px(context, 5F),
                DensityUtil.dp2px(context, 35F),
                DensityUtil.dp2px(context, 35F),
                itemView.findViewById<ImageView>(R.id.db_userhead)
            )
            itemView.findViewById<TextView>(R.id.db_username).text = bean?.userName
            itemView.findViewById<TextView>(R.id.db_content).text = bean?.content

            val fileList = bean?.fileList
            /**
             * 展示附件
             */
            if (!fileList.isNullOrEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.db_recyclerView).visibility = View.VISIBLE
                itemView.findViewById<BorderRelativeLayout>(R.id.db_save).visibility = View.VISIBLE
                // A new inner adapter is made on every bind, so a recycled holder never keeps the
                // click handler or the files of the entry it showed before.
                val adapter = DbInnerListAdapter(context,"",object : OnItemClickListener {
                    override fun onItemClick(pos_inner: Int, data: Any) {
                        val file: DbFile = data as DbFile
                        // For a member-only entry ("1"), the file opens only when keyword is "Y";
                        // otherwise the user gets an upgrade dialog.
                        if ("1" == bean?.receiveType) {
                            if ("Y" == keyword) {
                                // An archive is never opened here: the toast says to save it
                                // first, or, if already saved, to look in the courseware section.
                                if (FileUtil.isArchiveFile(file.fileName)) {
                                    val s: String = if ("Y" != bean?.ifSaved) {
                                        "请保存后查看"
                                    } else {
                                        "请前往“我的课件-资料”查看"
                                    }
                                    ToastUtils.showToast(s)
                                } else {
                                    // Other file types open in OpenFileActivity, but only after
                                    // storage permission is granted.
                                    PermissionHelper.requestStorageIfNeeded(
                                        context,
                                        object : PermissionHelper.ResultCallback {
                                            override fun onResult(granted: Boolean) {
                                                if (granted) {
                                                    context.startActivity<OpenFileActivity>(
                                                        "url" to file.fileUrl,
                                                        "title" to file.fileName
                                                    )
                                                } else {
                                                    ToastUtils.showToast("需允许存储权限")
                                                }
                                            }
                                        })
                                }
                            } else {
                                // The category flag only chooses the dialog text and the code
                                // passed with it ("3" or "2").
                                if ("Y" == category) {
                                    DialogManager.getInstance().showUpgradeDialog(
                                        context,
                                        "升级畅学会员即可查看全部资料。",
                                        "3"
                                    )
                                } else
                                    DialogManager.getInstance().showUpgradeDialog(
                                        context,
                                        "开通畅学会员即可查看全部资料。",
                                        "2"
                                    )
                            }
                        } else {
                            // Entries that are not member-only skip the keyword check and use the
                            // same archive and permission rules as above.
                            if (FileUtil.isArchiveFile(file.fileName)) {
                                val s: String = if ("Y" != bean?.ifSaved) {
                                    "请保存后查看"
                                } else {
                                    "请前往“我的课件-资料”查看"
                                }
                                ToastUtils.showToast(s)
                            } else {//非压缩文件
                                PermissionHelper.requestStorageIfNeeded(
                                    context,
                                    object : PermissionHelper.ResultCallback {
                                        override fun onResult(granted: Boolean) {
                                            if (granted) {
                                                context.startActivity<OpenFileActivity>(
                                                    "url" to file.fileUrl,
                                                    "title" to file.fileName
                                                )
                                            } else {
                                                ToastUtils.showToast("需允许存储权限")
                                            }
                                        }
                                    })
                            }
                        }
                    }
                })
                //取消更新的动画效果
                val animator: RecyclerView.ItemAnimator? = itemView.findViewById<RecyclerView>(R.id.db_recyclerView).getItemAnimator()
                (animator as DefaultItemAnimator).setSupportsChangeAnimations(false)
                // Attaches the fresh inner adapter to the nested list each time the row is bound.
                RecyclerViewBinder.setupRecyclerView(
                    context,
                    itemView.findViewById<RecyclerView>(R.id.db_recyclerView),
                    adapter
                )
                //展示前三个附件
                val subList = mutableListOf<DbFile>()
                // Example: with 5 files, files 0 to 2 are shown and the "all files" button
                // appears; with 3 or fewer, every file is shown and the button is hidden.
                if (fileList.size > 3) {
                    itemView.findViewById<BorderTextView>(R.id.db_allfile).visibility = View.VISIBLE
                    for (i in 0 until 3) {
                        subList.add(fileList[i])
                    }
                } else {
                    itemView.findViewById<BorderTextView>(R.id.db_allfile).visibility = View.GONE
                    subList.addAll(fileList)
                }
                adapter.setData(subList)

                // Expanding shows the full fileList and hides the button; a later rebind of the
                // row collapses it back to three.
                itemView.findViewById<BorderTextView>(R.id.db_allfile).setOnClickListener {
                    // Ignores a tap that comes too soon after the last one.
                    if (ClickUtils.isFastClick()) {
                        return@setOnClickListener
                    }
                    adapter.setData(fileList)
                    itemView.findViewById<BorderTextView>(R.id.db_allfile).visibility = View.GONE
                }

            } else {
                // With no attachments the save button is INVISIBLE rather than GONE, so it still
                // takes up its space in the layout.
                itemView.findViewById<RecyclerView>(R.id.db_recyclerView).visibility = View.GONE
                itemView.findViewById<BorderRelativeLayout>(R.id.db_save).visibility = View.INVISIBLE
            }
            //下载次数
            val itemDownload = bean?.downloads
            var item_download_num = ""
            // Example: downloads 1200 with receiveType "1" gives the formatted count plus the
            // member suffix; 0 or null with "1" gives just the member label; 0 or null otherwise
            // gives an empty line.
            if ((null != itemDownload) && (0 != itemDownload)) {
                item_download_num = StringUtils.formatWan(bean?.downloads?.toString()) + "次下载"
                if ("1" == bean?.receiveType) {
                    item_download_num += " | 畅学会员专享"
                }
            } else {
                if ("1" == bean?.receiveType) {
                    item_download_num = "畅学会员专享"
                }
            }
            itemView.findViewById<TextView>(R.id.db_download_num).text = item_download_num
            //是否保存
            if ("Y" == bean?.ifSaved) {
                // A saved row gets the grey "go and view" style with no icon; an unsaved row gets
                // the orange "save" style with the save icon.
                itemView.findViewById<BorderRelativeLayout>(R.id.db_save).setContentColorResource(
                    "#f0f0f0"
                )
                itemView.findViewById<TextView>(R.id.tv_db_save).text = "去查看"
                itemView.findViewById<TextView>(R.id.tv_db_save).setTextColor(Color.parseColor("#999999"))
                itemView.findViewById<TextView>(R.id.tv_db_save).setCompoundDrawables(null, null, null, null)
            } else {
                itemView.findViewById<BorderRelativeLayout>(R.id.db_save).setContentColorResource(
                    "#ffeae1"
                )
                itemView.findViewById<TextView>(R.id.tv_db_save).text = "保存"
                itemView.findViewById<TextView>(R.id.tv_db_save).setTextColor(Color.parseColor("#ff5b28"))
                val drawable = ContextCompat.getDrawable(context,R.mipmap.iv_db_save)
                // setCompoundDrawables does not size the drawable itself, so the bounds are set to
                // its minimum size first or the icon would not show.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

                itemView.findViewById<TextView>(R.id.tv_db_save).setCompoundDrawables(drawable, null, null, null)
            }

            // A saved entry opens its dataBankUrl in BBWebActivity, with a toast if the URL is
            // empty; an unsaved entry is posted to the server.
            itemView.findViewById<BorderRelativeLayout>(R.id.db_save).setOnClickListener {
                if (ClickUtils.isFastClick()) {
                    return@setOnClickListener
                }
                //已保存
                if ("Y" == bean?.ifSaved) {
                    // ifSaved and dataBankUrl are read when the tap happens, so values that
                    // markSaved changed after the bind are used.
                    val saveurl = bean?.dataBankUrl
                    if (StringUtils.isEmptyOrNull(saveurl)) {
                        ToastUtils.showToast("暂无资料地址")
                    } else {
                        context.startActivity<BBWebActivity>(
                            "title" to "h5page",
                            "url" to saveurl
                        )
                    }
                } else {
                    //未保存 点击保存
                    saveToBank(context, bean?.dbId)
                }
            }
        }

        /**
         * Shows a loading dialog and posts the user id and dbId as signed JSON; the callback
         * closes the dialog on both success and failure.
         */
        private fun saveToBank(context: Context, dbId: Int?) {
            val loadingDialog = ViewUtils.showLoadingDialog(context, "保存中...")
            val jsobj = JSONObject()
            jsobj.put("userId", AppCacheStore.getUserId())
            jsobj.put("dbId", dbId)
            ServerApi.postSignedData(
                "coursenew-17",
                context,
                jsobj.toString(),
                object : ResponseCallback {
                    override fun onSaveSuccess(t: String?) {
                        // The dialog is dismissed before the reply is handled, so a failed parse
                        // does not leave it on screen.
                        ViewUtils.dismissLoadingDialog(context, loadingDialog)
                        if (StringUtils.isEmptyOrNull(t)) {
                            ToastUtils.showToast("保存失败")
                        } else {
                            // A non-empty reply must parse to a DbInfo; the !! below needs a
                            // non-null result.
                            val info = JsonParser.fromJson(t, DbInfo::class.java)
                            // On success the list item is changed through markSaved, and the
                            // adapter repaints the row with the saved style.
                            if (info!!.isSuccess) {
                                //保存成功
                                ToastUtils.showToast("保存成功")
                                //更新UI
                                this@DatabaseListAdapter.markSaved(dbId, info?.dataBankUrl)
                            } else {
                                // Status "1" only shows the server message; any other status
                                // passes the message and status to the upgrade dialog.
                                if ("1" == info.status) {
                                    ToastUtils.showToast(info.msg)
                                } else {
                                    DialogManager.getInstance()
                                        .showUpgradeDialog(context, info.msg, info.status)
                                }
                            }
                        }
                    }

                    // Network or call failure: shows a generic save-failed toast and the item is
                    // not changed.
                    override fun onSaveFailure(e: String?) {
                        ToastUtils.showToast("保存失败")
                        ViewUtils.dismissLoadingDialog(context, loadingDialog)
                    }
                })
        }
    }

    // 保存成功后更新本地数据
    fun markSaved(dbId: Int?, dataBankUrl: String?) {
        // Starts at 0 and holds the position of the first item whose dbId matches.
        var index = 0
        // dataList must be non-null here; the loop stops at the first match, so later items with
        // the same dbId are left alone.
        for (i in dataList?.indices!!) {
            if (dbId == dataList?.get(i)?.dbId) {
                dataList?.get(i)?.ifSaved = "Y"
                dataList?.get(i)?.dataBankUrl = dataBankUrl
                // Adds one download to match the save; a null count stays null because of the safe
                // call.
                dataList?.get(i)?.downloads = dataList?.get(i)?.downloads?.plus(1)
                index = i
                break
            }
        }
        // The "saveDb" payload sends the redraw to the partial-bind overload instead of a full
        // rebind.
        notifyItemChanged(index,"saveDb")
    }
}
