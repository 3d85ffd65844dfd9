/*
 * Lists downloads in progress, each made of several files, and keeps each row's state and byte
 * progress in step with download events. Callers push changes through updateStateById, pauseById,
 * updateProgress, removeItem and clearItems. Each of these changes the shared items list in place
 * and then redraws everything. updateProgress also removes an item once it counts as finished and
 * posts a RefreshEvent2. MyHolder.bindItem turns a bean's state, progress, duration and total size
 * into one status line, and its click handler reports the item to the listener.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.orm.DbEntity
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R

import org.greenrobot.eventbus.EventBus
import unnamed.DensityUtil
import unnamed.DownloadProgressEvent
import unnamed.DownloadingBean
import unnamed.Logger
import unnamed.OnItemClickListener
import unnamed.OneDoc
import unnamed.RefreshEvent2
import unnamed.StringUtils
import unnamed.store

class DownloadingAdapter(context: Context, mItemClickListener: OnItemClickListener) :
	RecyclerView.Adapter<DownloadingAdapter.MyHolder>() {
	/**
	 * This is the reference given to setData. Most mutators dereference it with !!, so setData
	 * must run before them.
	 */
	var items: MutableList<DownloadingBean>? = null
	var context: Context = context
	var listener: OnItemClickListener = mItemClickListener
	override fun getItemCount(): Int {
		return items?.size ?: 0
	}

	/**
	 * For the item whose id matches, state 5 becomes 8 and state 8 becomes 5. Every other item in
	 * state 5 is set to 8, so with unique ids at most one item is left in state 5. A null or empty
	 * id returns with no change.
	 */
	fun updateStateById(s: String?) {
		if (StringUtils.isEmptyOrNull(s)) {
			return
		}
		for (i in items!!) {
			if (s == i.id) {
				if (5 == i.state) {
					i.state = 8
				} else if (8 == i.state) {
					i.state = 5
				}
			} else {
				if (5 == i.state) {
					i.state = 8
				}
			}
		}
		notifyDataSetChanged()
	}

	/**
	 * Removes the first item with a matching id, then breaks before the shifted indices are
	 * visited.
	 */
	fun removeItem(info: DownloadProgressEvent) {
		for (i in items!!.indices) {
			if (items!![i].id == info.id) {
				items?.removeAt(i)
				break
			}
		}
		notifyDataSetChanged()

	}
	/**
	 * Sets state 8 on the first item with this id and leaves all others untouched.
	 */
	fun pauseById(id: String?) {
		for (i in items!!.indices) {
			if (items!![i].id == id) {
				items?.get(i)?.state = 8
				break
			}
		}
		notifyDataSetChanged()
	}

	fun updateProgress(info: DownloadProgressEvent) {
		if (StringUtils.isEmptyOrNull(info.id)) {
			return
		}
		// Walks with an explicit iterator so that a finished item can be removed with
		// iterator.remove() during the walk.
		var iterator = items?.iterator()
		while (iterator!!.hasNext()) {
			val item = iterator.next()
			if (item.id == info.id) {
					// info.state must be non-null whenever the id matches.
					item.state = info.state!!
					val urlList = item.docList
					val total = item.totalSize
					var progress=0L
					// Sum the downloaded bytes of every file that belongs to this item
					if (urlList != null && urlList.size > 0) {
						for (od: OneDoc in urlList) {
							// ppt, audio and oneaudio documents live in the audio subfolder and
							// all others in video. The built path has to equal the path the
							// download was saved under, or nothing is counted.
							val dir = if ("ppt" == od.type || "audio" == od.type || "oneaudio" == od.type) {
								"audio"
							} else {
								"video"
							}
							var path = store.getUserDownloadDirectory(context) + StringUtils.buildFileName(od.url, dir)
							// Loads every stored DownloadEntity for each document. It adds the
							// current progress of each entity whose URL and file path both match,
							// so duplicate matching entities add up.
							var entities = DbEntity.findAllData(DownloadEntity::class.java)
							var entity : DownloadEntity?
							if(entities!=null){
								var i = 0
								while(i < entities.size){
									entity= entities.get(i)
									if (entity.getUrl() == od.url){
										if (entity.getFilePath() == path) {
											progress=progress+entity.getCurrentProgress()
										}
									}
									i++
								}
							}
						}
					}
					// Progress only grows: if item.progress is 500 and the new sum is 400, the
					// value stays 500.
					if(progress>=item.progress){
					item.progress = progress}
					Logger.log("DownloadProgress","progress ====="+item.progress+"，total="+total)
					// An item counts as finished at 99.99 percent of totalSize or more. For
					// example, 999950 of 1000000 bytes gives about 99.995, so the event is posted
					// and the item is removed. totalSize must be non-null.
					if(item.progress/(total?.toFloat()!!)*100f>=99.99f){
						EventBus.getDefault().post(RefreshEvent2(true,"mulDownloadFinish"))
						iterator.remove()
					}
				// Only the first item with a matching id is processed.
				break
			}
		}
		notifyDataSetChanged()
	}

	fun clearItems() {
		items?.clear()
		notifyDataSetChanged()
	}

	/**
	 * A null list yields a new empty ArrayList that is not stored, so anything added to it never
	 * reaches the adapter.
	 */
	fun getData(): MutableList<DownloadingBean>? {
		return items ?: ArrayList()
	}

	fun setData(data: MutableList<DownloadingBean>?) {
		items = data
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
		val v = LayoutInflater.from(context).inflate(R.layout.item_downloadmult, parent, false)
		return MyHolder(v)
	}

	override fun onBindViewHolder(holder: MyHolder, position: Int) {
		holder.bindItem(context, position, items)
	}

	/**
	 * Declared inner so that bindItem can reach the adapter's listener.
	 */
	inner class MyHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun bindItem(context: Context, position: Int, dataList: MutableList<DownloadingBean>?) {
			val mItemView = itemView
			val item = dataList!![position]
			// Hides the choose icon and sets a 25dp left margin. The cast requires ll_mult_content
			// to sit inside a RelativeLayout.
			mItemView.findViewById<ImageView>(R.id.iv_download_choose)?.visibility =
				View.GONE
			val mCoursellayoutParams =
				mItemView.findViewById<LinearLayout>(R.id.ll_mult_content).layoutParams
			(mCoursellayoutParams as RelativeLayout.LayoutParams).leftMargin =
				DensityUtil.dip2px(context, 25f)
			mItemView.findViewById<TextView>(R.id.tv_course_inner_title)?.text = item.title
			// A null, empty or "0" duration shows 00'00"; any other value is formatted by
			// formatSecondsQuote.
			val duration = if (!StringUtils.isEmptyOrNull(
					item.duration
				)
			) if ("0" == item.duration) "00'00\"" else StringUtils.formatSecondsQuote(item.duration) else "00'00\""
			var descStr = ""
			// States 7 and 8 show the paused text and state 3 shows the waiting text. Any other
			// state shows a percentage: progress 250 of totalSize 1000 passes 25 to formatFloat.
			if (7 == item.state) {
				descStr = "下载已暂停   "
			} else if (3 == item.state) {
				descStr = "等待下载   "
			} else if (8 == item.state) {
				descStr = "下载已暂停   "
			} else {
				val temp = item.progress.div(item.totalSize!!.toFloat()).times(100)
				descStr = StringUtils.formatFloat(temp) + "%    "
			}
			val desc = descStr + duration + "    " + FileUtil.formatFileSize(
				item.totalSize!!.toLong(), true
			)
			mItemView.findViewById<TextView>(R.id.tv_course_length)?.text = desc
			// Only the percentage case contains "%". There, just the descStr prefix gets the
			// highlight colour; every other case turns the whole text grey.
			if (desc.contains("%")) {
				val start: Int = 0
				val end: Int = descStr.length
				val builder = SpannableString(desc)
				builder.setSpan(
					ForegroundColorSpan(Color.parseColor("#ff662f")),
					start,
					end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				)
				mItemView.findViewById<TextView>(R.id.tv_course_length)?.text = builder
			} else {
				mItemView.findViewById<TextView>(R.id.tv_course_length)
					?.setTextColor(Color.parseColor("#888888"))
			}
			// The listener is told first. An item in state 7 is then moved to 3 on the spot, and
			// its status line is rewritten to the waiting text without a rebind.
			itemView.setOnClickListener {
				listener.onItemClick(position, item)
				if (7 == item.state) {
					item.state = 3
					val desc =
						"等待下载  " + duration + "    " + FileUtil.formatFileSize(
							item.totalSize!!.toLong(),
							true
						)
					mItemView.findViewById<TextView>(R.id.tv_course_length)?.text = desc
				}
			}
		}

	}
}
