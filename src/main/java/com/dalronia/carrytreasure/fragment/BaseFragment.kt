/*
 * Base fragment that stores the user id from AppCacheStore in sessionKey when created and caches
 * views looked up by id, emptying the cache when the view is destroyed.
 */
package com.dalronia.carrytreasure.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import unnamed.AppCacheStore

/**
 * 公共碎片基础类
 */
open class BaseFragment : Fragment() {
    var sessionKey: String? =null
    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionKey = AppCacheStore.getUserId()
    }

    protected open fun findViewCached(id: Int): View? {
        // A missing view, or no view at all, returns null from the method without storing
        // anything, so a later call searches again.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null }
    }

    protected open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
    }
}
