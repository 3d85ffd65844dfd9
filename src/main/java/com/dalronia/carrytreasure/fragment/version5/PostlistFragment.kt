package com.dalronia.carrytreasure.fragment.version5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalronia.carrytreasure.adapter.version5.CardAdapter
import com.dalronia.carrytreasure.bean.version5.Tool03Info
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.AppCacheStore
import unnamed.JsonParser
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils

/**
 * Grid of the posters of one poster class, a page of FriendAssistPostFragment (class without
 * sub-classes) or of PostlistChildFragment (one sub-class). Arguments: "id" (class id), "childid"
 * (sub-class id, absent for a flat class), "classtype", "title" and "adaptertype" ("postlist" or
 * "greetlist", the CardAdapter card shape). The posters come from "tool-07" with classid and
 * classtwoid, like the poster strips on the home and friends pages.
 */
class PostlistFragment : Fragment() {

    private var classId: String? = ""
    private var childId: String? = ""
    private var classType: String? = ""
    private var adapter: CardAdapter? = null
    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.postlist_fragment, container, false)
        classId = arguments?.getString("id")
        childId = arguments?.getString("childid")
        classType = arguments?.getString("classtype")
        val adapterType = arguments?.getString("adaptertype") ?: "postlist"
        adapter = CardAdapter(requireActivity(), adapterType)
        val list = rootView?.findViewById<RecyclerView>(R.id.postlist_recycler)
        list?.layoutManager = GridLayoutManager(requireActivity(), 3)
        list?.adapter = adapter
        loadPosters()
        return rootView
    }

    private fun loadPosters() {
        val json = JSONObject()
        json.put("userid", AppCacheStore.getUserId())
        json.put("classid", classId)
        json.put("classtwoid", childId ?: "")
        ServerApi.postSignedCommand("tool-07", requireActivity(), json.toString(), object : ResponseCallback {
            override fun onSuccess(data: String?) {
                if (!isAdded) return
                val info = if (StringUtils.isEmptyOrNull(data)) null else JsonParser.fromJson(data, Tool03Info::class.java)
                val posters = if ("0" == info?.status) info?.posterlist?.toMutableList() else null
                adapter?.updateData(posters ?: mutableListOf(), classId, classType)
                showEmpty(posters.isNullOrEmpty())
            }

            override fun onFailure(error: String?) {
                if (isAdded) showEmpty(adapter?.itemCount == 0)
            }
        })
    }

    private fun showEmpty(empty: Boolean) {
        rootView?.findViewById<TextView>(R.id.postlist_empty)?.visibility = if (empty) View.VISIBLE else View.GONE
    }
}
