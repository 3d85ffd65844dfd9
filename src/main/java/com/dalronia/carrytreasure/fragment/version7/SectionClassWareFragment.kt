package com.dalronia.carrytreasure.fragment.version7

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.activity.version5.videolive.LiveFileActivity
import com.dalronia.carrytreasure.adapter.version5.videolive.LiveFileAdapter
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.zhibo.Course02
import com.dalronia.saleshelper.R

/**
 * "课件" tab of the course detail screen: the course's slides (Course02.pptlist, in sortweight
 * order). The host passes the course as the "info" argument and calls bindCourse when the course
 * is reloaded. A tap on a slide opens the picture viewer (LiveFileAdapter); "查看完整课件" opens all
 * slides in LiveFileActivity ("piclist").
 */
class SectionClassWareFragment : Fragment() {

    private var course: Course02? = null
    private var adapter: LiveFileAdapter? = null
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.section_class_ware_fragment, container, false)
        adapter = LiveFileAdapter(requireActivity())
        val list = rootView?.findViewById<RecyclerView>(R.id.ware_list)
        list?.layoutManager = LinearLayoutManager(requireActivity())
        list?.adapter = adapter
        rootView?.findViewById<TextView>(R.id.ware_show_all)?.setOnClickListener { openAll() }
        if (course == null) course = arguments?.getSerializable("info") as? Course02
        show()
        return rootView
    }

    /** The course was reloaded; its slides may have changed. */
    fun bindCourse(course: Course02?) {
        this.course = course
        show()
    }

    private fun slideUrls(): ArrayList<String> {
        val urls = ArrayList<String>()
        val slides = course?.pptlist?.sorted() ?: return urls
        for (info in slides) {
            val url = info.imgurl
            if (!url.isNullOrEmpty()) urls.add(url)
        }
        return urls
    }

    private fun show() {
        val adapter = adapter ?: return
        val slides = slideUrls().map { url -> PPTList().also { it.picurl = url } }
        adapter.setData(slides)
        rootView?.findViewById<TextView>(R.id.ware_empty)?.visibility = if (slides.isEmpty()) View.VISIBLE else View.GONE
        rootView?.findViewById<TextView>(R.id.ware_show_all)?.visibility = if (slides.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun openAll() {
        val urls = slideUrls()
        if (urls.isEmpty()) return
        startActivity(Intent(requireActivity(), LiveFileActivity::class.java).putStringArrayListExtra("piclist", urls))
    }
}
