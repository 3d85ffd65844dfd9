package com.dalronia.carrytreasure.chooseLocalImg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.saleshelper.R
import unnamed.ImageLoader
import unnamed.MediaScanner
import unnamed.ToastUtils

/**
 * Album picker for local pictures (customer follow-up and info pictures, live-room data pictures,
 * the plan web page's file input). Extras: "size" (pictures the caller already holds; with
 * "upStep" "item" or "zbj_datamanage" at most 9 in all may be picked) and "upStep". With upStep
 * "upload" one picture is picked and returned as the String extra "data" (a file path); otherwise
 * the picked paths come back as the String list extra "data". Both with RESULT_OK.
 * "roomid"/"isppt" (live room) are the caller's own and not needed here.
 */
class ChooseAblumPicActivity : BaseActivity(), View.OnClickListener {

    private val images = mutableListOf<ImageModel>()
    private val selected = ArrayList<String>()
    private var single = false
    private var maxCount = MAX_PICTURES
    private val adapter = GridAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_ablum_pic_activity)
        single = "upload" == intent?.getStringExtra("upStep")
        val already = intent?.getIntExtra("size", 0) ?: 0
        maxCount = if (single) 1 else (MAX_PICTURES - already).coerceAtLeast(0)
        findViewById<View>(R.id.pic_close)?.setOnClickListener(this)
        findViewById<TextView>(R.id.choose_done)?.setOnClickListener(this)
        findViewById<GridView>(R.id.pic_grid)?.adapter = adapter
        findViewById<GridView>(R.id.pic_grid)?.setOnItemClickListener { _, _, position, _ -> toggle(position) }
        updateDoneText()
        findViewById<View>(R.id.pic_loading)?.visibility = View.VISIBLE
        MediaScanner.loadImages(this) { list ->
            findViewById<View>(R.id.pic_loading)?.visibility = View.GONE
            images.clear()
            if (list != null) images.addAll(list)
            adapter.notifyDataSetChanged()
            findViewById<View>(R.id.pic_empty)?.visibility = if (images.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun toggle(position: Int) {
        val model = images[position]
        if (model.isChecked) {
            model.isChecked = false
            selected.remove(model.path)
        } else {
            if (single) {
                // One picture only: picking another replaces the earlier pick.
                images.forEach { it.isChecked = false }
                selected.clear()
            } else if (selected.size >= maxCount) {
                ToastUtils.show("最多只能选择${MAX_PICTURES}张图片")
                return
            }
            model.isChecked = true
            selected.add(model.path)
        }
        adapter.notifyDataSetChanged()
        updateDoneText()
    }

    private fun updateDoneText() {
        findViewById<TextView>(R.id.choose_done)?.text = if (single) "完成" else "完成(${selected.size}/$maxCount)"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pic_close -> finish()
            R.id.choose_done -> {
                if (selected.isEmpty()) {
                    ToastUtils.show("请选择图片")
                    return
                }
                val data = Intent()
                if (single) data.putExtra("data", selected[0]) else data.putStringArrayListExtra("data", selected)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    private inner class GridAdapter : BaseAdapter() {
        override fun getCount(): Int = images.size
        override fun getItem(position: Int): Any = images[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater.from(this@ChooseAblumPicActivity)
                .inflate(R.layout.choose_ablum_pic_item, parent, false)
            val model = images[position]
            ImageLoader.loadImage(model.path, view.findViewById<ImageView>(R.id.pic_item_image))
            view.findViewById<ImageView>(R.id.pic_item_check)?.setImageResource(
                if (model.isChecked) R.drawable.photo_sel else R.drawable.photo_nor
            )
            return view
        }
    }

    companion object {
        private const val MAX_PICTURES = 9
    }
}
