package com.dalronia.carrytreasure.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dalronia.carrytreasure.utils.ShareUtils2
import com.dalronia.carrytreasure.utils.Constant
import com.dalronia.saleshelper.R
import org.json.JSONObject
import unnamed.ClickUtils
import unnamed.HttpRequest
import unnamed.ImageLoader
import unnamed.ResponseCallback
import unnamed.StringUtils
import unnamed.ToastUtils
import java.io.File
import java.io.FileOutputStream

/**
 * One greeting card (festival "1", birthday "2" or solar term "3"), opened from the card grids with
 * "picurl", "content", "type", "name", "cardid", and when sent from a customer "custid",
 * "custname", "from". The user edits the wish text and shares the card as a picture through
 * ShareUtils2 (target "greetingcard"), which calls back here: requestSave before the share starts,
 * then deleteFile, judgeCustomer and requestRecord after it succeeded. The card list itself comes
 * from "CST-06-1"; sending is stored with "CST-06-2" and recorded on the customer with "CST-06-3".
 */
class GreetingCardDetailActivity : BaseActivity(), View.OnClickListener {

    private var cardId: String? = ""
    private var cardType: String? = ""
    private var cardName: String? = ""
    private var custId: String? = ""
    private var custName: String? = ""
    private var from: String? = ""
    private var shareFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.greeting_card_detail_activity)
        cardId = intent?.getStringExtra("cardid")
        cardType = intent?.getStringExtra("type")
        cardName = intent?.getStringExtra("name")
        custId = intent?.getStringExtra("custid")
        custName = intent?.getStringExtra("custname")
        from = intent?.getStringExtra("from")

        findViewById<TextView>(R.id.title_tv)?.text = if (StringUtils.isEmptyOrNull(cardName)) "贺卡" else cardName
        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
        findViewById<TextView>(R.id.card_share)?.setOnClickListener(this)
        ImageLoader.loadImage(Constant.getBANNERURL() + intent?.getStringExtra("picurl"), findViewById<ImageView>(R.id.card_picture))
        findViewById<EditText>(R.id.card_content)?.setText(intent?.getStringExtra("content"))
        val toView = findViewById<TextView>(R.id.card_customer)
        if (StringUtils.isEmptyOrNull(custName)) {
            toView?.visibility = View.GONE
        } else {
            toView?.visibility = View.VISIBLE
            toView?.text = "致 $custName"
        }
    }

    private fun content(): String = findViewById<EditText>(R.id.card_content)?.text?.toString() ?: ""

    /** Draws the card (picture, wish and addressee) into a PNG in the cache folder. */
    private fun renderCard(): File? {
        val card = findViewById<View>(R.id.card_layout) ?: return null
        if (card.width <= 0 || card.height <= 0) return null
        findViewById<EditText>(R.id.card_content)?.clearFocus()
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        val file = File(cacheDir, "greetingcard_${System.currentTimeMillis()}.png")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file
        } catch (e: Exception) {
            null
        } finally {
            bitmap.recycle()
        }
    }

    private fun share() {
        if (StringUtils.isEmptyOrNull(content().trim())) {
            ToastUtils.show("请填写祝福语")
            return
        }
        val file = renderCard()
        if (file == null) {
            ToastUtils.show("贺卡生成失败，请稍后重试")
            return
        }
        shareFile = file
        val shareUtils = ShareUtils2(this)
        shareUtils.setTarget("greetingcard")
        shareUtils.setShareContent(cardName ?: "", content(), "", file.absolutePath)
        shareUtils.show()
    }

    /** Stores the card as sent, with the edited wish (called before the share starts). */
    fun requestSave() {
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("cardid", cardId)
        json.put("type", cardType)
        json.put("name", cardName)
        json.put("content", content())
        json.put("custid", custId ?: "")
        HttpRequest.send("CST-06-2", this, json.toString(), object : ResponseCallback {
            override fun onFailure(error: String?) {
                ToastUtils.show("网络连接不可用")
            }
        })
    }

    /** Removes the rendered picture once it has been shared. */
    fun deleteFile() {
        shareFile?.delete()
        shareFile = null
    }

    /** A card sent without a customer may still be recorded on one: the user picks who got it. */
    fun judgeCustomer() {
        if (!StringUtils.isEmptyOrNull(custId)) return
        AlertDialog.Builder(this)
            .setMessage("贺卡已发送，是否记录到客户？")
            .setNegativeButton("取消", null)
            .setPositiveButton("选择客户") { _, _ ->
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(this, ChooseCustActivity::class.java), REQUEST_CUSTOMER)
            }
            .show()
    }

    /** Records the sent card on the customer's follow-up list; nothing to record without one. */
    fun requestRecord() {
        if (StringUtils.isEmptyOrNull(custId)) return
        val json = JSONObject()
        json.put("userid", getUserid())
        json.put("custid", custId)
        json.put("custname", custName ?: "")
        json.put("cardid", cardId)
        json.put("type", cardType)
        json.put("name", cardName)
        json.put("from", from ?: "")
        HttpRequest.send("CST-06-3", this, json.toString(), object : ResponseCallback {
            override fun onSuccess(result: String?) {
                val status = try { JSONObject(result ?: "").optString("status") } catch (e: Exception) { "" }
                if ("0" == status) ToastUtils.show("已记录到客户跟进")
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CUSTOMER && resultCode == Activity.RESULT_OK && data != null) {
            custId = data.getStringExtra("custid")
            custName = data.getStringExtra("custname")
            requestRecord()
        }
    }

    override fun onClick(v: View?) {
        if (v == null || ClickUtils.isFastClick()) return
        when (v.id) {
            R.id.btn_back -> finish()
            R.id.card_share -> share()
        }
    }

    override fun onDestroy() {
        deleteFile()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_CUSTOMER = 100
    }
}
