/*
 * Hosts a paged screen of seven document-type tabs where team files are picked for upload. The
 * seven tabs are FileManageFragment instances that share the incoming team and member ids and
 * differ only by a type string. Fragments report each pick or un-pick through callback, which
 * keeps totalList and the selected-count and size label current. Confirming returns totalList to
 * the caller as a result extra. The all-files button instead asks for storage permission, opens an
 * external multi-select file picker and closes this screen.
 */
package com.dalronia.carrytreasure.activity.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dalronia.carrytreasure.activity.PageScrollActivity
import com.dalronia.carrytreasure.bean.team.FileBean
import com.dalronia.carrytreasure.fragment.team.FileManageFragment
import com.dalronia.carrytreasure.utils.file.FileUtil
import com.dalronia.saleshelper.R

import unnamed.ClickUtils
import unnamed.FileSelectorBuilder
import unnamed.PermissionHelper
import unnamed.ToastUtils

class DataLibFileManageActivity : PageScrollActivity() {

    private var allFragment:FileManageFragment?=null
    private var wordFragment:FileManageFragment?=null
    private var excelFragment:FileManageFragment?=null
    private var pdfFragment:FileManageFragment?=null
    private var pptFragment:FileManageFragment?=null
    private var txtFragment:FileManageFragment?=null
    private var imgFragment:FileManageFragment?=null
    var isclick = false
    /**
     * Tab titles, kept in the same order as the fragments added to fragmentList in onCreate, so
     * index i of both lists names the same file type.
     */
    var list: MutableList<String> = mutableListOf<String>().apply {
        add("全部")
        add("WORD")
        add("EXCEL")
        add("PDF")
        add("PPT")
        add("TXT")
        add("图片")
    }
    var fragmentList: MutableList<Fragment> = mutableListOf()
    var teamid: String? = ""
    var memberid: String? = ""
    /**
     * Files currently picked across all tabs; filled only by callback and read by onConfirmClick.
     */
    var totalList: MutableList<FileBean>? = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either id can be null if the extra is absent; it is passed on unchanged to every
        // fragment bundle.
        teamid = intent?.getStringExtra("teamid")
        memberid = intent?.getStringExtra("memberid")
        val bundleAll = Bundle().apply {
            putString("type", "all")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        allFragment = FileManageFragment().apply {
            arguments = bundleAll
        }
        val bundleWord = Bundle().apply {
            putString("type", "word")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        wordFragment = FileManageFragment().apply {
            arguments = bundleWord
        }
        val bundleExcel = Bundle().apply {
            putString("type", "excel")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        excelFragment = FileManageFragment().apply {
            arguments = bundleExcel
        }
        val bundlePdf = Bundle().apply {
            putString("type", "pdf")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        pdfFragment = FileManageFragment().apply {
            arguments = bundlePdf
        }
        val bundlePpt = Bundle().apply {
            putString("type", "ppt")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        pptFragment = FileManageFragment().apply {
            arguments = bundlePpt
        }
        val bundleTxt = Bundle().apply {
            putString("type", "txt")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        txtFragment = FileManageFragment().apply {
            arguments = bundleTxt
        }
        val bundleImg = Bundle().apply {
            putString("type", "img")
            putString("teamid", teamid)
            putString("memberid", memberid)
        }
        imgFragment = FileManageFragment().apply {
            arguments = bundleImg
        }
        // This order must match the titles in list; reordering one without the other mislabels the
        // tabs.
        fragmentList.add(allFragment!!)
        fragmentList.add(wordFragment!!)
        fragmentList.add(excelFragment!!)
        fragmentList.add(pdfFragment!!)
        fragmentList.add(pptFragment!!)
        fragmentList.add(txtFragment!!)
        fragmentList.add(imgFragment!!)
        initView()
    }

    fun onConfirmClick(v:View){
        // Both branches reset isclick before finish, so the flag only blocks re-entry while this
        // call is still running.
        if (isclick) return
        isclick = true
        // With nothing picked the screen closes without setResult, so the caller receives
        // Android's default RESULT_CANCELED and no list.
        if(totalList?.size==0){
            isclick = false
            finish()
        }else {
            isclick = false
            val intent = Intent()
            // 在确认按钮的点击事件中
            intent.putExtra("list", totalList as ArrayList<FileBean>)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun initView() {
        setTitle("上传文档")
        findViewById<TextView>(R.id.all_file).visibility=View.VISIBLE
        findViewById<TextView>(R.id.commit_btn).visibility=View.GONE
        findViewById<RelativeLayout>(R.id.bottom_layout).visibility=View.VISIBLE
        setData(list,fragmentList,false,0)
        isSpecialHandle = false

        findViewById<TextView>(R.id.choice_confrim).setOnClickListener { onConfirmClick(it) }
        findViewById<TextView>(R.id.all_file).setOnClickListener { onAllFileClick(it) }
    }

    fun onAllFileClick(view: View){
        // Rapid repeat taps are dropped so the permission request is not started twice.
        if (ClickUtils.isFastClick()) return
        start()
    }

    fun start(){
        PermissionHelper.requester.requestStorage(this@DataLibFileManageActivity,object : PermissionHelper.ResultCallback{
            override fun onResult(granted: Boolean) {
                // On grant, the external picker is launched and this activity finishes at once, so
                // any files already picked in the tabs are not returned from here.
                if (granted) {
                    FileSelectorBuilder()
                        .setActivity(this@DataLibFileManageActivity)
                        .setTitle("上传文档")
                        .setMultiSelect(true)
                        .setButtonText("上传")
                        .setUpStep(intent.getStringExtra("upStep"))
                        .setColor("#ffffff")
                        .start()
                    finish()
                } else {
                    ToastUtils.show("请允许读取存储权限")
                }
            }
        })
    }

    /**
     * Called by the tab fragments; bean must be non-null in both branches or the !! throws. Adding
     * skips a bean already present by equals, so the same file picked from two tabs is counted
     * once, and removing an absent bean changes nothing.
     */
    fun callback(bean:FileBean?,isAdd:Boolean){
        if (isAdd){
            if (totalList?.contains(bean!!)!!){
                return
            }
            totalList?.add(bean!!)
        }else{
            totalList?.remove(bean!!)
        }
        if(totalList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.team_has_choice).text = "已选0 共0K"
        }else{
            // Any file with a null filesize throws here. For example, two files sized 1024 and
            // 2048 sum to 3072, which FileUtil.formatFileSize turns into the label text.
            val hasChoice = totalList?.sumOf { it.filesize?.toLong()!! }
            findViewById<TextView>(R.id.team_has_choice).text = "已选${totalList?.size} 共${FileUtil.formatFileSize(hasChoice!!,false)}"
        }

    }
}
