/*
 * Hosts a FriendAssistSVFragment in the frame container and handles clicks on three header icons:
 * back, search and an upload dialog. Leaving by the back icon or by the system back key clears
 * ActivityCacheHelper with the same empty key before the activity closes.
 */
package com.dalronia.carrytreasure.activity.version7

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.activity.KotlinCommonSearchActivity
import com.dalronia.carrytreasure.fragment.version8.pyq.FriendAssistSVFragment
import com.dalronia.saleshelper.R

import org.jetbrains.anko.startActivity

import unnamed.ActivityCacheHelper
import unnamed.ClickUtils
import unnamed.ConfigUrl
import unnamed.InputDialog

class GetCustomerActivity : BaseActivity(), View.OnClickListener {

    private var dialogHelper: InputDialog? = null
    private var dialog: Dialog? = null
    private var assistFragment : FriendAssistSVFragment? = null

    override fun onBackPressed() {
        ActivityCacheHelper.clear(this, "")
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        // Clicks that ClickUtils reports as too fast are dropped before any branch runs.
        if (ClickUtils.isFastClick())//防止重复点击
        {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                ActivityCacheHelper.clear(this, "")
                finish()
            }
            R.id.bl_search -> {
                startActivity<KotlinCommonSearchActivity>("searchtype" to "secondary")
            }
            R.id.cust_kf->{
                // The dialog gets the short-video upload address built from the configured base
                // URL. If dialogHelper is null, dialog stays null and nothing is shown.
                var url = ConfigUrl.baseUrl() + "/iweb/newvideo/short"
                dialog = null
                dialog = dialogHelper?.showUploadAudioDialog(this@GetCustomerActivity, url)
                dialog?.show()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getcustomer)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.bl_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.cust_kf).setOnClickListener(this)
        dialogHelper = InputDialog.getInstance()

        assistFragment = FriendAssistSVFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frame, assistFragment!!).commitAllowingStateLoss()
    }

    /**
     * Lets other code collapse the hosted fragment's app bar; it does nothing until onCreate has
     * created the fragment.
     */
    fun collaspan(){
        assistFragment?.collapseAppBar()
    }
}
