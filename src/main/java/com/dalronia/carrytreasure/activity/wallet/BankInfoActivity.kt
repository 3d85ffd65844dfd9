/*
 * Shows and edits the user's bank card binding. It loads the card details and the bank list from
 * the server, and reads the province and city tree from cached storage. The result decides between
 * a read-only "bound" panel and an editable form. In the form, two bottom popups fill the bank and
 * the address. A commit runs a chain of field checks, posts the form, broadcasts a "BINDBANK"
 * MessageEvent and reloads the details, so the screen reflects the saved state.
 */
package com.dalronia.carrytreasure.activity.wallet

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dalronia.carrytreasure.activity.BaseActivity
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.Province
import com.dalronia.carrytreasure.bean.wallet.BankInfo
import com.dalronia.carrytreasure.bean.wallet.BankListInfo
import com.dalronia.carrytreasure.view.BankCardNumEditText
import com.dalronia.carrytreasure.view.BorderTextView
import com.dalronia.carrytreasure.view.MultiStateView
import com.dalronia.saleshelper.R
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import unnamed.BankChoicePopup
import unnamed.ChangeBankEvent
import unnamed.CityPickerPopup
import unnamed.ClickUtils
import unnamed.DataCallback
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.JsonParser
import unnamed.KeyboardUtils
import unnamed.LogUtil
import unnamed.MessageEvent
import unnamed.MmkvProvider
import unnamed.StringUtils
import unnamed.AreaDataUtils
import unnamed.ViewUtils

/**
 * Handles its own clicks and receives EventBus events on the main thread, so it must be registered
 * before any event arrives.
 */
class BankInfoActivity : BaseActivity(), View.OnClickListener {
    private var provincePopup: CityPickerPopup? = null
    private var bankPopup: BankChoicePopup? = null
    private var bankInfo: BankInfo? = null
    /**
     * Province tree for the address picker, holding each province's code, name and child cities.
     * It starts empty and stays empty unless the cached area string is non-empty.
     */
    private var provinces: List<Province>? = mutableListOf()

    /**
     * The next four fields hold the chosen address. They are filled either by the city picker or
     * by matching the server's saved codes in setDetail. Only the codes are sent on commit.
     */
    private var provinceName: String? = ""
    private var provinceCode: String? = ""
    private var cityName: String? = ""
    private var cityCode: String? = ""
    /**
     * Bank display names gathered by loadBankList, in server order, and handed to the bank popup.
     * It stays empty until that request succeeds.
     */
    private var bankNames: MutableList<String>? = mutableListOf()
    /**
     * Id of the selected bank. It is set from the server in setDetail or by matching a popup
     * choice against bankList, and checked before commit.
     */
    private var bankId: String? = ""
    private var bankList: List<BankListInfo.BankList>? = mutableListOf()
    /**
     * Read from the launching intent. A non-empty value forces the editable form even when a card
     * is already saved. A successful commit clears it.
     */
    var pagetype: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankinfo)
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.title_tv).text = "银行卡信息"

        // Area data comes from the "Commonality" store under key "Common". A missing or empty
        // value leaves provinces as the empty default.
        MmkvProvider.getMmkv("Commonality")?.decodeString("Common", "")?.let {
            if (!StringUtils.isEmptyOrNull(it)) provinces = AreaDataUtils.parseProvinces(it)
        }
        findViewById<TextView>(R.id.exchange_bank).paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //下划线
        findViewById<TextView>(R.id.exchange_bank).paint.isAntiAlias = true //抗锯齿

        // Listeners and the bank list request start before the detail request. The bank names can
        // therefore arrive independently of the detail response.
        initListener()
        loadBankList()
        pagetype = intent?.getStringExtra("pagetype")

        //加载中
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        // Runs after pagetype is read, because setDetail consults pagetype when the response
        // arrives.
        initData()
    }

    /**
     * Fetches the bank list and appends every non-null bank name to bankNames. bankList keeps the
     * full entries, so a chosen name can later be mapped back to its bank id. A failed or empty
     * response leaves both lists as they were.
     */
    @SuppressLint("SetTextI18n")
    fun loadBankList() {
        val postData = JSONObject()
        postData.put("userid", userid)
        HttpRequest.postSignedAction("livenew-127", this, postData.toString(), object : DataCallback {
            override fun onFailure(data: String?) {
            }

            override fun onSuccess(data: String?) {
                if (!StringUtils.isEmptyOrNull(data)) {
                    val bankListInfo = JsonParser.fromJson(data!!, BankListInfo::class.java)
                    bankList = bankListInfo?.banklist
                    for (bank in bankList.orEmpty()) {
                        bank.bankname?.let { bankNames?.add(it) }
                    }
                }
            }
        })

    }

    /**
     * Closes this screen when an event of type "CHANGEBANK" is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeBank(changeBankEvent: ChangeBankEvent) {
        if ("CHANGEBANK" == changeBankEvent.type) {
            finish()
        }
    }


    /**
     * Requests the saved bank details. On any response it leaves the loading state. A status of
     * "0" renders the details through setDetail. An empty body, any other status or a network
     * failure switches to the error view with a retry action.
     */
    @SuppressLint("SetTextI18n")
    fun initData(){
        val postData = JSONObject()
        postData.put("userid", userid)
        HttpRequest.postSignedAction(
            "livenew-125",
            this,
            postData.toString(),
            object : DataCallback {
                override fun onSuccess(data: String?) {
                    //显示内容
                    findViewById<MultiStateView>(R.id.multiStateView).viewState = 0

                    if(!StringUtils.isEmptyOrNull(data)){
                        bankInfo = JsonParser.fromJson(data!!,BankInfo::class.java)
                        if ("0" == bankInfo?.status) {
                            setDetail()
                        } else {
                            bankInfo?.msg?.let { LogUtil.i(it) }
                            setErrorPage()
                        }
                    }else{
                        setErrorPage()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onFailure(data: String?) {
                    setErrorPage()
                }
            }
        )
    }

    /**
     * Every clickable view routes to onClick below.
     */
    fun initListener() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<BorderTextView>(R.id.bankinfo_commit_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.exchange_bank).setOnClickListener(this)
        findViewById<TextView>(R.id.bankaddr_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.bankname_tv).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped before any branch runs.
        if (ClickUtils.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_back -> {
                KeyboardUtils.hideKeyboard(this)
                finish()
            }

            R.id.exchange_bank -> {
                // Changing the bank is refused while hascashin is "Y". Otherwise
                // ChangeBankActivity is opened, and that flow may later post a "CHANGEBANK" event
                // that closes this screen.
                if ("Y" == bankInfo?.hascashin) {
                    LogUtil.i("存在审核中的提现申请，无法更换")
                } else {
                    startActivity(Intent(this, ChangeBankActivity::class.java))
                }
            }

            R.id.bankaddr_tv -> {
                KeyboardUtils.hideKeyboard(this)
                // An empty province list leaves the picker unopened.
                if (provinces?.size == 0) return

                // A new picker is built on each tap and passed the current province and city
                // names. Its callback writes the chosen names into the label.
                provincePopup = CityPickerPopup(
                    provinceName,
                    cityName,
                    provinces,
                    R.layout.pop_choicearea,
                    this
                ) { provinceName, cityName, provinceCode, cityCode, areaCode ->
                    findViewById<TextView>(R.id.bankaddr_tv).text = "$provinceName $cityName"
                    // The lambda parameters shadow the fields, so the `this.` qualifier is needed
                    // to store the selection.
                    this.provinceCode = provinceCode
                    this.cityCode = cityCode
                    this.provinceName = provinceName
                    this.cityName = cityName
                }
                if (provincePopup!!.isShowing) {
                    provincePopup!!.dismiss()
                } else {
                    provincePopup!!.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                }
            }

            R.id.bankname_tv -> {
                KeyboardUtils.hideKeyboard(this)
                // The popup receives the current label text and the names collected by
                // loadBankList. Its callback maps the chosen name back to an id.
                bankPopup = BankChoicePopup("开户行", findViewById<TextView>(R.id.bankname_tv).text.toString().trim { it <= ' ' },bankNames as ArrayList<String>,R.layout.pop_choicearea,this){
                    bankName, bankNumber, bankId, bankImg ->
                    for (bank in bankList!!) {
                        if(bank.bankname == bankName){
                            this.bankId = bank.bankid
                            break
                        }
                    }
                    // Only bank id "011" shows the extra bank-name input. Any other id hides that
                    // input and clears it, so a stale name cannot be submitted.
                    if("011" == this.bankId){
                        findViewById<RelativeLayout>(R.id.input_bank).visibility = View.VISIBLE
                    }else{
                        findViewById<RelativeLayout>(R.id.input_bank).visibility = View.GONE
                        findViewById<EditText>(R.id.input_bankname).setText("")
                    }
                    findViewById<TextView>(R.id.bankname_tv).text = bankName
                }
                if (bankPopup!!.isShowing) {
                    bankPopup!!.dismiss()
                } else {
                    bankPopup!!.showAtLocation(v, Gravity.BOTTOM, 0, 0)
                }
            }

            R.id.bankinfo_commit_btn ->{
                // Checks run in a fixed order, and only the first failing one is logged: card
                // number present, the number accepted by StringUtils.isLuhnValid, bank chosen, a
                // typed name when the id is "011", then an address code. For example, an empty
                // card field stops at the first check even if nothing else is filled in.
                if(StringUtils.isEmptyOrNull(findViewById<BankCardNumEditText>(R.id.bankcard_tv).textWithoutSpace)){
                    LogUtil.i("请输入银行卡号")
                }else if(!StringUtils.isLuhnValid(findViewById<BankCardNumEditText>(R.id.bankcard_tv).textWithoutSpace)){
                    LogUtil.i("请输入正确的银行卡号")
                }else if(StringUtils.isEmptyOrNull(bankId)){
                    LogUtil.i("请选择开户行")
                }else if("011" == bankId && StringUtils.isEmptyOrNull(findViewById<EditText>(R.id.input_bankname).text.toString())){
                    LogUtil.i("请输入银行名称")
                }else if(StringUtils.isEmptyOrNull(provinceCode)){
                    LogUtil.i("请选择开户地址")
                }else{
                    commit()
                }
            }
        }
    }

    /**
     * Sends the form as a signed request. Card spaces are stripped, and the name comes from the
     * typed input for id "011" or from the bank label otherwise.
     */
    @SuppressLint("SetTextI18n")
    fun commit() {
        val postData = JSONObject()
        postData.put("userid", userid)
        postData.put("bankcardno", findViewById<BankCardNumEditText>(R.id.bankcard_tv).textWithoutSpace)
        postData.put("bankid", bankId)
        if("011" == bankId){
            postData.put("bankname",findViewById<EditText>(R.id.input_bankname).text.toString().trim())
        }else{
            postData.put("bankname",findViewById<TextView>(R.id.bankname_tv).text.toString().trim())
        }
        postData.put("province",provinceCode) //开户地址
        postData.put("city",cityCode) //开户地址
        // The branch detail is sent trimmed. It can be empty, since it is not among the validated
        // fields.
        postData.put("subbranch",findViewById<EditText>(R.id.bankaddr_detail_tv).text.toString().trim())
        HttpRequest.postSignedAction(
            "livenew-126",
            this,
            postData.toString(),
            object : DataCallback {
                override fun onSuccess(data: String?) {

                    if (StringUtils.isEmptyOrNull(data)) {
                        LogUtil.i("提交失败")
                    } else {
                        val baseInfo = JsonParser.fromJson(data!!, BaseInfo::class.java)
                        // On status "0" the other screens learn of the new card through the
                        // "BINDBANK" event.
                        if ("0" == baseInfo?.status) {
                            val messageEvent = MessageEvent(true)
                            messageEvent.type = "BINDBANK"
                            messageEvent.bankName = findViewById<TextView>(R.id.bankname_tv).text.toString()
                            messageEvent.bankCardNo = findViewById<BankCardNumEditText>(R.id.bankcard_tv).textWithoutSpace
                            EventBus.getDefault().post(messageEvent)
                            LogUtil.i("提交成功")
                            // Clearing pagetype before reloading lets setDetail switch to the
                            // bound panel when hassavedbank comes back "Y".
                            pagetype = ""
                            initData()
                        } else {
                            baseInfo?.msg?.let { LogUtil.i(it) }
                        }
                    }
                }

                override fun onFailure(data: String?) {

                }

            }
        )
    }

    /**
     * Chooses between the two panels. The bound panel shows the logo, the name and the masked
     * number. The form is prefilled with the name, ID number, card number and branch, and the bank
     * and address choices are rebuilt from the saved codes.
     */
    @SuppressLint("SetTextI18n")
    fun setDetail() {
        if ("Y" == bankInfo?.hassavedbank && StringUtils.isEmptyOrNull(pagetype)) {
            findViewById<ScrollView>(R.id.unbind_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bind_layout).visibility = View.VISIBLE

            ImageLoader.display(bankInfo?.bankimg, R.color.color_f5f5f5, findViewById<CircleImageView>(R.id.bank_image))
            findViewById<TextView>(R.id.bank_name).text = bankInfo?.bankname
            findViewById<TextView>(R.id.bank_number).text = StringUtils.maskBankCardNumber(bankInfo?.bankcardno)
        } else {
            findViewById<ScrollView>(R.id.unbind_layout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bind_layout).visibility = View.GONE

            findViewById<TextView>(R.id.username_tv).text = bankInfo?.realname
            findViewById<TextView>(R.id.idcard_tv).text = bankInfo?.idcardcode
            // A null card number or branch becomes an empty field instead of the text "null".
            findViewById<BankCardNumEditText>(R.id.bankcard_tv).setText(Editable.Factory.getInstance().newEditable(bankInfo?.bankcardno ?: ""))
            findViewById<EditText>(R.id.bankaddr_detail_tv).setText(Editable.Factory.getInstance().newEditable(bankInfo?.subbranch ?: ""))

            // The saved id is restored so that a commit without touching the bank popup still
            // passes the bank check.
            bankId = bankInfo?.bankid
            // For id "011", the label shows the generic "其他银行" text and the input holds the real
            // name, which mirrors how commit picks the name to send.
            if("011" == bankId){
                findViewById<RelativeLayout>(R.id.input_bank).visibility = View.VISIBLE
                findViewById<TextView>(R.id.bankname_tv).text = "其他银行"
                findViewById<EditText>(R.id.input_bankname).setText(bankInfo?.bankname)
            }else{
                findViewById<RelativeLayout>(R.id.input_bank).visibility = View.GONE
                findViewById<TextView>(R.id.bankname_tv).text = bankInfo?.bankname
            }

            //设置开户地址
            provinceCode = bankInfo?.province
            // Saved codes are kept even if no name is found, so the address check can pass on
            // prefilled data.
            cityCode = bankInfo?.city
            // Names are resolved only when both codes are present; otherwise the address label is
            // left unchanged.
            if (!StringUtils.isEmptyOrNull(provinceCode) && !StringUtils.isEmptyOrNull(cityCode)) {
                for (province in provinces!!) {
                    // Provinces match case-insensitively, while cities match exactly within that
                    // province's list. If the city is missing, cityName keeps its earlier value,
                    // which is initially "".
                    if (provinceCode.equals(province.citycode, true)) {
                        provinceName = province.cityname
                        province.list.firstOrNull { cityCode == it.citycode }?.let {
                            cityName = it.cityname
                        }
                        break
                    }
                }
                // For example, if the province matches but the city does not, the label becomes
                // the province name followed by a trailing space.
                findViewById<TextView>(R.id.bankaddr_tv).text = "$provinceName $cityName"
            }
        }
    }

    /**
     * The retry action in the error view re-enters the loading flow through onRetryClick.
     */
    fun setErrorPage() {
        ViewUtils.showErrorView(findViewById<MultiStateView>(R.id.multiStateView)) {
            onRetryClick()
        }
    }

    /**
     * Shows the loading state again and repeats the detail request, which brings the screen back
     * through initData's success or error handling.
     */
    @SuppressLint("SetTextI18n")
    private fun onRetryClick() {
        //加载中
        findViewById<MultiStateView>(R.id.multiStateView).viewState = 3
        initData()
    }
}
