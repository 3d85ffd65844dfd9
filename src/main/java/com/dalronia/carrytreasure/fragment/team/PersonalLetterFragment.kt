/*
 * Nests a conversation list inside this fragment. onCreateView inflates the layout, stores it in
 * rootView, then has initView put a TUIConversationFragment, given an "ifC2C" flag of true, into
 * the fragmentlist container. A map caches view lookups by id and is cleared in onDestroyView.
 */
package com.dalronia.carrytreasure.fragment.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalronia.saleshelper.R
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment

class PersonalLetterFragment : Fragment() {
    var rootView : View? = null
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * 初始化
     */
    fun initView() {
        // The transaction runs on childFragmentManager, so the conversation list is nested in
        // this fragment and R.id.fragmentlist is looked up in this fragment's view.
        childFragmentManager.beginTransaction().let {
            val fragmentlist: TUIConversationFragment = TUIConversationFragment()
            val args : Bundle = Bundle()
            args.putBoolean("ifC2C",true)
            fragmentlist.arguments = args
            it?.replace(R.id.fragmentlist,fragmentlist)
            it?.commitAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        // With a null parent, the layout's root layout_ parameters are not resolved against any
        // container.
        rootView = View.inflate(activity,R.layout.fragment_personal_letter,null)
        initView()
        return rootView
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun findViewCached(id: Int): View? {
        // Uses the fragment's view, which is null until onCreateView returns, so earlier calls
        // return null and cache nothing.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }
}
