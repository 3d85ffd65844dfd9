/*
 * Lets the user pick a company from a three-column grid, search it by name, or type a custom name
 * in a dialog. The grid and the search both read compList, which is parsed from a cached JSON
 * string in MMKV during onCreate. The search must therefore run after onCreate has filled
 * compList. The "type" extra decides how a pick is handled. When it is "mefragment", the pick is
 * posted to the server through saveCompany and the screen closes on success. Otherwise the chosen
 * Comp is returned to the caller under the "comp" extra with RESULT_OK.
 */
package com.dalronia.carrytreasure.activity.version7

import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.adapter.version7.CompanyAdapter
import com.dalronia.carrytreasure.adapter.version7.CompanySearchAdapter
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Comp
import com.dalronia.carrytreasure.bean.Company
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.saleshelper.R

import org.json.JSONObject

import unnamed.AreaDataUtils
import unnamed.DensityUtil
import unnamed.DialogManager
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.Logger
import unnamed.MmkvHelper
import unnamed.OnItemClickListener
import unnamed.RecyclerViewBinder
import unnamed.ResponseCallback
import unnamed.ServerApi
import unnamed.StringUtils
import unnamed.ToastUtils

class ChooseCompanyActivity : BaseActivity() {
    var companyAdapter: CompanyAdapter? = null
    var searchAdapter: CompanySearchAdapter? = null
    /**
     * Starts as the "compcode" extra, which is handed to the grid adapter as the preselection;
     * each grid tap overwrites it.
     */
    var compCode: String? = ""
    /**
     * Only the value "mefragment" changes behaviour: picks are saved to the server instead of
     * being returned as a result.
     */
    var type: String? = ""
    var companyList: List<Company>? = mutableListOf()
    var recentCompanies: List<Company>? = mutableListOf()
    /**
     * Full parsed list. The grid shows a filtered copy of it, while filterCompanies searches every
     * entry.
     */
    var compList: List<Comp>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choosecompany)

        compCode = intent?.getStringExtra("compcode")
        type = intent?.getStringExtra("type")

        // 初始化CompanyAdapter
        companyAdapter = CompanyAdapter(this, object : OnItemClickListener {
            // A grid tap saves the pick in "mefragment" mode unless the code is ZJ00000QT.
            // ZJ00000QT in any mode opens the add dialog by clicking btv_add. Any other pick is
            // returned to the caller.
            override fun onItemClick(position: Int, data: Any) {
                KeyboardUtils.hideKeyboard(this@ChooseCompanyActivity)
                val comp = data as Comp
                compCode = comp.compcode
                Logger.log("CompanyChoose","code=" + comp.compcode + "\n" + "name=" + comp.compname + "\n" + "typecode=" + comp.typecode + "\n" + "desc=" + comp.compdes)
                if ("mefragment" == type && "ZJ00000QT" != comp.compcode) {
                    saveCompany(comp)
                }else{
                    if("ZJ00000QT" == comp.compcode){
                        findViewById<BorderTextView>(R.id.btv_add).performClick()
                    }else{
                        val intent = Intent()
                        intent.putExtra("comp", comp)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        })

        // 配置RecyclerView_all
        RecyclerViewBinder.bindGrid(this, findViewById(R.id.recyclerView_all), companyAdapter, 3)
        // 添加ItemDecoration
        findViewById<RecyclerView>(R.id.recyclerView_all).addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Only the middle column gets horizontal space: positions 1, 4, 7 get 7dp on both
            // sides. Columns one and three sit flush, so the gaps stay even across the three
            // columns.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildAdapterPosition(view)

                // 处理水平间距
                when (position % 3) {
                    1 -> { // 第二列
                        outRect.left = DensityUtil.dp2px(this@ChooseCompanyActivity, 7F)
                        outRect.right = DensityUtil.dp2px(this@ChooseCompanyActivity, 7F)
                    }
                    else -> { // 第一列和第三列
                        outRect.left = 0
                        outRect.right = 0
                    }
                }

                // 处理垂直间距
                val count = parent.adapter?.itemCount!!
                // Items on the last stretch get 27dp of bottom space and the rest get 7dp. With
                // count 9, positions 6 to 8 get 27dp. With count 7, the else branch gives 27dp to
                // positions 5 and 6.
                if (count % 3 == 0) {
                    if (position >= (count - 3) && position <= (count - 1)) {
                        outRect.bottom = DensityUtil.dp2px(this@ChooseCompanyActivity, 27F)
                    } else {
                        outRect.bottom = DensityUtil.dp2px(this@ChooseCompanyActivity, 7F)
                    }
                } else {
                    if (position == (count - 1) || position == (count - 2)) {
                        outRect.bottom = DensityUtil.dp2px(this@ChooseCompanyActivity, 27F)
                    } else {
                        outRect.bottom = DensityUtil.dp2px(this@ChooseCompanyActivity, 7F)
                    }
                }
            }
        })


        // 初始化CompanySearchAdapter
        searchAdapter = CompanySearchAdapter(this, object : OnItemClickListener {
            // Unlike the grid, "mefragment" mode saves every search pick here, ZJ00000QT included.
            // The add dialog is reached only outside that mode.
            override fun onItemClick(position: Int, data: Any) {
                val comp = data as Comp
                if ("mefragment" == type) {
                    saveCompany(comp)
                }else{
                    if("ZJ00000QT" == comp.compcode){
                        findViewById<BorderTextView>(R.id.btv_add).performClick()
                    }else{
                        val intent = Intent()
                        intent.putExtra("comp", comp)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        })


        // 配置RecyclerView_search
        RecyclerViewBinder.bindList(this, findViewById(R.id.recyclerView_search), searchAdapter)

        // Reads the cached JSON string. When it is missing or empty, the grid stays empty and
        // compList keeps its empty initial list, so searching finds nothing.
        var compStr = MmkvHelper.getMmkv("Commonality")?.decodeString("Common", "")
        if(!StringUtils.isEmptyOrNull(compStr)){
            companyList= AreaDataUtils.parseCompanyList(compStr)
            recentCompanies = AreaDataUtils.parseRecentCompanies(compStr)
            compList = AreaDataUtils.parseCompList(compStr)
            // Entries coded BX00000QT or ZJ00000QT are dropped. One fresh ZJ00000QT entry is then
            // appended, so it always appears exactly once, as the last grid cell.
            val newdata: MutableList<Comp> = ArrayList()
            for (comp in compList!!) {
                if ("BX00000QT" != comp.compcode) {
                    if ("ZJ00000QT" != comp.compcode) {
                        newdata.add(comp)
                    }
                }
            }
            val other = Comp()
            other.compcode = "ZJ00000QT"
            other.compname = "其他"
            other.compdes = ""
            newdata.add(other)
            companyAdapter?.setData(newdata)
            // Called after setData so the adapter already holds the entries that compCode is
            // matched against.
            companyAdapter?.selectCompany(compCode)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick()
        }

        // The clear button empties the field, and the resulting text change hides the panels.
        findViewById<ImageView>(R.id.btn_wiper).setOnClickListener {
            onWiperClick()
        }

        findViewById<BorderTextView>(R.id.btv_add).setOnClickListener {
            onAddClick()
        }

        val searchEditText = findViewById<EditText>(R.id.et_search)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The empty check uses the untrimmed text, so a query of only spaces reaches
            // filterCompanies as "". Every entry with a non-null name then matches.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString()
                if (query?.isEmpty() == true) {
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_search_result).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.btn_wiper).visibility = View.VISIBLE
                    filterCompanies(query?.trim()?.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

    }

    // 搜索过滤企业
    fun filterCompanies(query: String?) {
        // Matching is a case-sensitive substring test on compname over the whole compList. The
        // search therefore also lists the codes that the grid filters out.
        val filteredList = mutableListOf<Comp>()
        for (comp in compList!!) {
            if (comp.compname?.contains(query!!)!!) {
                filteredList.add(comp)
            }
        }
        // The result panel or the empty panel is chosen from the adapter's item count after the
        // update. With 0 matches, only ll_empty_layout shows.
        searchAdapter?.updateData(filteredList, query)
        var searchCount = searchAdapter?.itemCount
        if (searchCount!! > 0) {
            findViewById<LinearLayout>(R.id.ll_search_result).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.ll_search_result).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Shows a loading dialog and posts the user id and the company fields as signed JSON to
     * "uc-07". Both callbacks cancel the dialog first.
     */
    fun saveCompany(comp:Comp){
        showLoadingDialog()
        val params = JSONObject()
        params.put("userid", getUserid())
        params.put("compname", comp.compname)
        params.put("compcode", comp.compcode)
        params.put("compdes", comp.compdes)
        ServerApi.postSignedData("uc-07", this, params.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                cancelLoadingDialog()
                if(!StringUtils.isEmptyOrNull(result)){
                    val info = JsonParser.fromJson(result, BaseInfo::class.java)
                    // Only status "0" counts as success. The activity then finishes without
                    // calling setResult, so the caller receives no "comp" extra on this path.
                    if(info?.status == "0"){
                        ToastUtils.showToast("保存成功")
                        finish()
                    }else{
                        // On any other status the server's msg is shown if present; an empty
                        // response falls to the generic failure toast instead.
                        info?.msg?.let { ToastUtils.showToast(it) }
                    }
                }else{
                    ToastUtils.showToast("保存失败")
                }
            }

            override fun onFailure(errorMessage: String?) {
                cancelLoadingDialog()
                ToastUtils.showToast("保存失败")
            }

        })
    }

    private fun onBackClick(){
        finish()
    }

    private fun onWiperClick(){
        findViewById<EditText>(R.id.et_search).setText("")
    }

    private fun onAddClick(){
        KeyboardUtils.hideKeyboard(this@ChooseCompanyActivity)
        // The dialog's text becomes the name of a new Comp coded ZJ00000QT. That Comp goes through
        // the same save-or-return split as a pick from the list.
        DialogManager.getInstance().showAddCompanyDialog(this, object : DialogManager.OnDialogResultListener{
            override fun onCancel(dialog: Dialog?) {

            }

            override fun onConfirm(dialog: Dialog?, result: String?) {
                // Empty or null input closes the flow with no save and no result.
                if(StringUtils.isEmptyOrNull(result)){
                    return
                }
                val comp = Comp()
                comp.compname = result
                comp.compcode = "ZJ00000QT"
                comp.compdes = ""
                // Unlike the list handlers, this branch has no ZJ00000QT check, since every
                // company typed in here carries that code.
                if("mefragment" == type){
                    saveCompany(comp)
                }else{
                    val intent = Intent()
                    intent.putExtra("comp", comp)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }

        })
    }

}
